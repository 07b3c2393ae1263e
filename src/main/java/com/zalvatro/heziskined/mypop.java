/*
 * Keeps one interstitial ad at a time, tied to the class of the activity that created it. creatpop
 * builds a new InterstitialAD only when none exists or the activity class has changed, and its
 * listener shows the ad as soon as it is received. loadpop requests a load 1.5 s later, but only
 * while cityget.qq and ifpop are both true. After each shown ad, ifpop stays false for 30 s.
 */
package com.zalvatro.heziskined;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

public class mypop {

    public static InterstitialAD mmpop;
    public static boolean ifpop=true;

    public static Activity runningAc=null;

    public static void creatpop(Activity aactivity){
        if (runningAc==null){
            runningAc=aactivity;
        }

        // Classes are compared by name. Another call from the same class reuses the existing ad,
        // while a call from a different class destroys that ad and builds one for the new
        // activity.
        if (!runningAc.getClass().getName().equals(aactivity.getClass().getName())||mmpop==null){
            if (mmpop!=null)mmpop.destroy();
            runningAc=aactivity;
            mmpop = new InterstitialAD(aactivity, "1106193264", "1010725387477422");
            ifpop=true;
            mmpop.setADListener(new AbstractInterstitialADListener() {

                @Override
                public void onNoAD(AdError error) {
                    Log.i("gdt_ad_mob", String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                            error.getErrorCode(), error.getErrorMsg()));
                }

                @Override
                public void onADReceive() {
                    mmpop.show();
                    ifpop=false;

                    // new Handler() binds to the calling thread's Looper, so this code and loadpop
                    // must run on a thread that has one, such as the main thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ifpop=true;
                        }
                    },30*1000);


                }
            });
        }

    }


    public static void loadpop(){
        if (cityget.qq && ifpop){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //LoadInterstitialAD 获取插屏广告
                    if (mmpop!=null)mmpop.loadAD();
                }
            },1500);
        }
    }

    public static void destroypop(){
        // The reference is dropped after destroy, so creatpop for the same activity class builds
        // a new one.
        if (mmpop!=null)mmpop.destroy();
        mmpop=null;
        runningAc=null;
    }
}
