/*
 * Builds the same code-made dialog as customdialog, with a frame for a native express ad and an
 * exit and a cancel text button, but with its own ad slot and a fixed-size ad frame. onADLoaded
 * here only keeps the first loaded ad in the static nativeExpressADView and neither attaches nor
 * renders it. mbackad reads that static field, adds the view to a customdialog frame and renders
 * it there. Because the loader and view are static, each new instance replaces the loader and each
 * load destroys the previously kept view.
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

public class customdialog01 extends Dialog implements NativeExpressAD.NativeExpressADListener{


    public LinearLayout mlinearLayout;
    public FrameLayout mframeLayout;

    public static NativeExpressAD nativeExpressAD;
    public static NativeExpressADView nativeExpressADView;

    Activity mactivity;

    ADSize adSize;


    public customdialog01(Activity activity) {
        super(activity);
        this.mactivity=activity;
        creatdialog(activity);
        // adSize is only assigned inside creatdialog, so this line must come after that call or it
        // passes null.
        nativeExpressAD = new NativeExpressAD(mactivity, adSize,"1105819678", "3080924878548497", this); // 传入Activity
        nativeExpressAD.loadAD(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // The ad frame is 90% of the screen width and 1.5 times as tall as it is wide, truncated
        // to pixels. On a 1080 px wide screen that gives 972 × 1458 px.
        LinearLayout.LayoutParams frapa=new LinearLayout.LayoutParams(((int)(width*0.9)),((int)(width*0.9*1.5)));

        mlinearLayout.addView(mframeLayout,frapa);

        //2个按钮
        LinearLayout btlinear=new LinearLayout(mactivity);
        btlinear.setOrientation(LinearLayout.HORIZONTAL);
        // The button row height is 3.9% of the screen height, truncated: a 2340 px tall screen
        // gives 91.26, so 91 px.
        LinearLayout.LayoutParams btparams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)((height)*0.039));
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

        // With the dialog not cancelable, the back key and outside touches are ignored, and only
        // the two buttons close it.
        setCancelable(false);

        //按钮监听
        mtextview1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared view is null until some instance has loaded an ad.
                if (nativeExpressADView != null) {
                    nativeExpressADView.destroy();
                }
                customdialog01.this.dismiss();
                // Exit also finishes the activity that was passed in, which cancel does not do.
                mactivity.finish();
            }
        });

        mtextview2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nativeExpressADView != null) {
                    nativeExpressADView.destroy();
                }
                customdialog01.this.dismiss();
            }
        });
    }


    //获取assets文件夹下的图片，return：返回Bitmap
    private Bitmap getImageFromAssetsFile(String fileName) {
        // Yields null if the asset cannot be opened or decoded, and the IOException is only
        // printed.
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
            // The previous shared view is destroyed here, even though mbackad may already have
            // attached it to a customdialog frame.
            nativeExpressADView.destroy();
        }

        // Stored without being attached or rendered, so whoever shows it must add it to a parent
        // and call render. An empty list would make get(0) throw.
        nativeExpressADView = list.get(0);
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
     * When no ad arrives, nativeExpressADView keeps whatever value it had before.
     */
    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    protected void onStop() {
        super.onStop();


    }

    /**
     * Throws a NullPointerException unless a customdialog01 has been constructed, because the
     * static loader is only set there.
     */
    public static void loadNa(){
        nativeExpressAD.loadAD(1);
    };

    public static void customstop(){
    }


}
