/*
 * Wraps one interstitial ad that is kept in static fields, so that static helpers can reload or
 * destroy it later. The constructor must run first. It stores the activity, creates the ad and
 * installs a listener. When a load fails with no network, the listener shows a dialog that
 * finishes the activity. After the ad is closed, it reloads 500 ms later. Each new instance
 * replaces the shared ad and activity. The static helpers act on the latest one and throw
 * NullPointerException if no instance has been created.
 */
package com.example.oppom3d;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

public class teninstantial {

	public static InterstitialAD iad;
	/**
	 * Read by tenspla.showBackspla as the context for starting activities, so that method depends
	 * on this constructor having run.
	 */
	public static Activity tenacActivity;
	public static Boolean isloading=false;
	public static int interval=15000;
    String appid="APP_ID_PLACEHOLDER";
    String adid="INTERSTITIAL_POS_ID_PLACEHOLDER";
	public teninstantial(final Activity mactivity) {
		tenacActivity = mactivity;
		iad = new InterstitialAD(mactivity, appid, adid);
		iad.setADListener(new AbstractInterstitialADListener() {
			@Override
			public void onADReceive() {
			}

			@Override
			public void onNoAD(AdError error) {
				// Only complain when the failure is caused by a missing network
				if (!isNetworkConnected(mactivity)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							mactivity);
					builder.setMessage("网络不可用，请连接网络，并重新启动本程序！");
					builder.setTitle("提示");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Finishing the activity means the user must restart, as the
									// dialog text asks.
									mactivity.finish();
								}
							});
					builder.show();
				}
			}

			@Override
			public void onADClicked() {
				super.onADClicked();
			}

			@Override
			public void onADClosed() {
				super.onADClosed();
				// Preload the next ad shortly after this one is closed
				new Handler().postDelayed(new Runnable(){
					@SuppressLint("NewApi")
					public void run() {
						// The isDestroyed check keeps the delayed reload from touching an ad whose
						// activity is gone. The annotation silences the API-level lint warning for
						// that call.
						if(!mactivity.isDestroyed()){
					    	iad.loadAD();}
					}
				},500);							
			}

			@Override
			public void onADLeftApplication() {
				super.onADLeftApplication();
			}

			@Override
			public void onADExposure() {
				super.onADExposure();
			}
		});
	}


	/**
	 * Returns true only when the context is non-null and an active network reports itself
	 * available. A null context or no active network gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	public static void tenresumeload(Activity macitivity){
		// Starts a fresh load on the shared ad created by the constructor.
		iad.loadAD();
	}
	public static void tendestroy(){
		iad.destroy();
	}
	public static void tenOndestroy(){
		// Closes any popup still on screen before destroying, which tendestroy does not do.
		iad.closePopupWindow();
		iad.destroy();
	}
}
