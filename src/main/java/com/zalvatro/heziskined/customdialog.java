/*
 * Builds an exit dialog in code: a white vertical column holding a frame for a native express ad
 * and a row with an exit and a cancel text button. The constructor lays out the views first, then
 * creates the NativeExpressAD and requests one ad. When the SDK calls onADLoaded, the ad view is
 * put into the frame and rendered. The loader and the loaded ad view are static, so every instance
 * shares them and a newer dialog replaces what an older one set. Both buttons destroy the current
 * ad view before dismissing, and exit also finishes the activity.
 */
package com.zalvatro.heziskined;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class customdialog extends Dialog implements NativeExpressAD.NativeExpressADListener{


    public LinearLayout mlinearLayout;
    public FrameLayout mframeLayout;

    public static NativeExpressAD nativeExpressAD;
    public static NativeExpressADView nativeExpressADView;

    Activity mactivity;

    ADSize adSize;


    public customdialog(Activity activity) {
        super(activity);
        this.mactivity=activity;
        // creatdialog has to run first because it assigns adSize; if the two lines were swapped,
        // NativeExpressAD would receive null.
        creatdialog(activity);
         nativeExpressAD = new NativeExpressAD(mactivity, adSize,"1105819678", "9070523960045246", this); // 传入Activity
        nativeExpressAD.loadAD(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView adds content, or Android
        // throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mlinearLayout);

    }

    public void creatdialog(final Activity mactivity){
       DisplayMetrics dm=mactivity.getResources().getDisplayMetrics();
        final int width=dm.widthPixels;
        int height=dm.heightPixels;


        mlinearLayout=new LinearLayout(mactivity);
        mlinearLayout.setOrientation(LinearLayout.VERTICAL);
        mlinearLayout.setBackgroundColor(Color.parseColor("#ffffffff"));
        LinearLayout.LayoutParams mparams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        mlinearLayout.setLayoutParams(mparams);

        mframeLayout=new FrameLayout(mactivity);

        adSize=new ADSize(ADSize.FULL_WIDTH,ADSize.AUTO_HEIGHT);

        LinearLayout.LayoutParams frapa=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mlinearLayout.addView(mframeLayout,frapa);

        //2个按钮
        LinearLayout btlinear=new LinearLayout(mactivity);
        btlinear.setOrientation(LinearLayout.HORIZONTAL);
        // The button row is 3.9% of the screen height in pixels, truncated: on a 1920 px tall
        // screen, 1920 × 0.039 = 74.88, so the row is 74 px.
        LinearLayout.LayoutParams btparams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)((height)*0.039 ));
        mlinearLayout.addView(btlinear,btparams);

        final TextView mtextview1=new TextView(mactivity);
        mtextview1.setTextSize(9);
        mtextview1.setTextColor(Color.parseColor("#ffcccccc"));
        mtextview1.setGravity(Gravity.CENTER);
        mtextview1.setText("退出");
        LinearLayout.LayoutParams frapa1=new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT);
        frapa1.weight=1;

        btlinear.addView(mtextview1,frapa1);

        View mline1=new View(mactivity);
        mline1.setBackgroundColor(Color.parseColor("#FFdddddd"));
        LinearLayout.LayoutParams lineparamas1=new LinearLayout.LayoutParams(1,50);
        lineparamas1.gravity=Gravity.CENTER;
        btlinear.addView(mline1,lineparamas1);

        final TextView mtextview2=new TextView(mactivity);
        mtextview2.setTextSize(9);
        mtextview2.setTextColor(Color.parseColor("#ff888888"));
        mtextview2.setGravity(Gravity.CENTER);
        mtextview2.setText("取消");
        LinearLayout.LayoutParams frapa2=new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT);
        frapa2.weight=1;

        btlinear.addView(mtextview2,frapa2);

        // Back presses and outside touches no longer close the dialog, so only the two buttons
        // dismiss it.
        setCancelable(false);

        //按钮监听
        mtextview1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad view is still null if no ad has loaded yet, and the dialog then just
                // closes.
                if (nativeExpressADView != null) {
                    nativeExpressADView.destroy();
                }
                customdialog.this.dismiss();
                mactivity.finish();
            }
        });

        mtextview2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeExpressADView != null) {
                    nativeExpressADView.destroy();
                }
                customdialog.this.dismiss();
            }
        });
    }

    //获取assets文件夹下的图片，return：返回Bitmap
    private Bitmap getImageFromAssetsFile(String fileName) {
        // Returns null when the asset cannot be opened, because the IOException is only printed;
        // decodeStream also yields null for data it cannot decode.
        Bitmap image = null;
        AssetManager am = mactivity.getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;
    }


    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // 释放前一个NativeExpressADView的资源
        if (nativeExpressADView != null) {
            // The shared view from an earlier load is destroyed before it is replaced, and that
            // load may have come from another instance.
            nativeExpressADView.destroy();
        }

            // Only the first ad is used, since loadAD(1) asks for one. An empty list would make
            // get(0) throw IndexOutOfBoundsException.
            nativeExpressADView = list.get(0);
            mframeLayout.addView(nativeExpressADView);
            // render is called after the view is attached to the frame. Success or failure is
            // reported to onRenderSuccess or onRenderFail, which do nothing here.
            nativeExpressADView.render();



    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }

    /**
     * With no ad the frame stays empty and the dialog shows only the buttons.
     */
    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    protected void onStop() {
        super.onStop();


    }

    /**
     * Reuses the static loader to request another ad, which goes to the instance whose constructor
     * built that loader. If no customdialog has been constructed yet, nativeExpressAD is null and
     * this throws a NullPointerException.
     */
    public static void loadNa(){
        nativeExpressAD.loadAD(1);
    };

    public static void customstop(){
    }


}
