package com.example.oppom3d;

import android.app.Activity;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class mshowban {
	BannerView bv;
	static Activity mactivity;
	static ViewGroup bannerContainer;

	public mshowban(Activity sactivity) {
		mactivity = sactivity;

		FrameLayout mframeLayout = new FrameLayout(sactivity);
		DisplayMetrics dm = new DisplayMetrics();
		mactivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightPixels = dm.heightPixels;
		int widthPixels = dm.widthPixels;
		int mbanid = sactivity.getResources().getIdentifier("ad_wrapper",
				"id", sactivity.getPackageName());
		RelativeLayout banLinearLayout = (RelativeLayout) sactivity
				.findViewById(mbanid);
		bannerContainer = banLinearLayout;
		new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					inittenBanner();
				}
			}, 700);

	}

	private void inittenBanner() {
		bv = new BannerView(mactivity, ADSize.BANNER, "1106193264",
				"2000823337472421");
		// 设置广告轮播时间
		bv.setRefresh(30);
		bv.setADListener(new AbstractBannerADListener() {

			@Override
			public void onNoAD(AdError error) {

			}

			@Override
			public void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");

			}
		});
		bannerContainer.addView(bv);
		bv.loadAD();
	}
}
