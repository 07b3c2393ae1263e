/*
 * Shows an exit confirmation as a DialogFragment pinned to the bottom of the screen, with a native
 * express ad above a confirm button and a cancel button. exiting shows it only when cityget.qq is
 * true and otherwise finishes the activity straight away. onCreateView builds the layout in code
 * and starts the ad request, and onADLoaded later puts the first ad into the frame and renders it.
 * The loader, ad view and activity are static and shared across instances, and onDestroy releases
 * the ad view and clears that reference.
 */
package com.zalvatro.heziskined;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class myexit extends DialogFragment implements NativeExpressAD.NativeExpressADListener{


    public static NativeExpressAD nativeExpressAD;
    static public NativeExpressADView nativeExpressADView;

    public FrameLayout mframe;

    /**
     * Serves as the context for every view and for the display metrics. init or exiting must set
     * it before onCreateView runs, or it is null.
     */
    public static Activity myactivity;

    static public void init(Activity activity){
        myactivity=activity;
    }

    public static void exiting(AppCompatActivity appCompatActivity){
        if (cityget.qq){
            myactivity=appCompatActivity;
            myexit mexit=new myexit();
            mexit.show(appCompatActivity.getSupportFragmentManager(),"ddfdfd");
        }else{
            appCompatActivity.finish();
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            //创建竖直LinearLayout
        LinearLayout mlinearLayout=new LinearLayout(myactivity);
        mlinearLayout.setBackgroundColor(Color.parseColor("#fff2f3f8"));

        mlinearLayout.setOrientation(LinearLayout.VERTICAL);

        //设置宽度
        LinearLayout.LayoutParams mpar1=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        mlinearLayout.setLayoutParams(mpar1);

        //创建framelayout放广告
        mframe=new FrameLayout(myactivity);

        //设置framelayout大小并加入到竖直LinearLayout
        LinearLayout.LayoutParams mpar2=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        mpar2.gravity=Gravity.CENTER_HORIZONTAL;
        mlinearLayout.addView(mframe,mpar2);

        //加载广告开始----------------------------
        DisplayMetrics dm=myactivity.getResources().getDisplayMetrics();
        float density=dm.density;
        int windowwidth=dm.widthPixels;
        int windoheight=dm.heightPixels;
        // The ad width is given in dp, as the screen width in pixels divided by density: 1080 /
        // 3.0 = 360 dp. The SDK chooses the height.
        ADSize adSize=new ADSize((int)(windowwidth/density),ADSize.AUTO_HEIGHT);
        nativeExpressAD = new NativeExpressAD(myactivity, adSize,"1106193264", "4010348709665029", this); // 传入Activity
        // The request is made each time the view is created, so a recreated fragment asks for a
        // new ad, and the result arrives in onADLoaded.
        nativeExpressAD.loadAD(1);
        //加载广告结束------------------


        Button btonok=new Button(myactivity);
        btonok.setText("确定退出程序");
        btonok.setTextSize(16f);
        LinearLayout.LayoutParams mpar3=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dip2px( 40f));
        int mvalue=0;
        // The confirm button's top margin is 0 dp when cityget.qq is true and 10 dp otherwise.
        // exiting only shows this dialog in the first case.
        if (cityget.qq)mvalue=0;else mvalue=10;
        mpar3.setMargins(dip2px(20f),dip2px(mvalue),dip2px(20f),dip2px(10f));
        mpar3.gravity=Gravity.CENTER;
        mlinearLayout.addView(btonok,mpar3);

        btonok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myexit.this.dismiss();
                // getActivity() is the activity hosting the fragment, which can differ from the
                // static myactivity.
                getActivity().finish();
            }
        });

        Button btoncancel=new Button(myactivity);
        btoncancel.setText("取消");
        btoncancel.setTextSize(16f);
        LinearLayout.LayoutParams mpar4=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dip2px( 40f));
        mpar4.setMargins(dip2px(20f),dip2px(1f),dip2px(20f),dip2px(10f));
        mpar4.gravity=Gravity.CENTER;
        mlinearLayout.addView(btoncancel,mpar4);

        btoncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myexit.this.dismiss();
            }
        });

        return mlinearLayout;
    }

    private int dip2px( float dpValue) {
        // Converts dp to pixels with myactivity's density and truncates: 40 dp at density 3.0
        // gives 120 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, myactivity.getResources().getDisplayMetrics());
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // super.onStart shows the dialog, and after that the dialog and its window are
        // null-checked before the window is adjusted.
        Dialog mdi=getDialog();
        if (mdi!=null){
            Window mwindow=mdi.getWindow();
            if (mwindow!=null){
                // Pins the window to the bottom edge and stretches it across the full screen
                // width, with the height fitting the content.
                mwindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                mwindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }

    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        // Only the first ad is used, since loadAD(1) requests one. An empty list would make get(0)
        // throw.
        nativeExpressADView = adList.get(0); // 取数组中返回的第一条广告数据，简单处理下
        // An ad that arrives after the activity is destroyed is kept but not attached or rendered.
        // isDestroyed needs API level 17 or later.
        if (!myactivity.isDestroyed()) {
            mframe.addView(nativeExpressADView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            nativeExpressADView.render(); // 渲染广告
        }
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
        // A click on the ad closes the exit dialog without finishing the activity.
        myexit.this.dismiss();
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

    @Override
    public void onNoAD(AdError adError) {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the shared ad view and nulls the static reference, so a later onADLoaded has
        // nothing old to destroy.
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
        nativeExpressADView = null;
    }
}
