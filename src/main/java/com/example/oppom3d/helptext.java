package com.example.oppom3d;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class helptext {
	 static BannerView bannerView;
	    static ViewGroup bannerContainer;
		public static FrameLayout mframe;
	public static void sethelptext(Activity mActivity ){
		String mtext = "  尊敬的用户您好，难点提示，在编辑功能中，如果您想编辑身体各个部位之间的部分（或相连的部分），比如右臂和身体相之间的部分，可按照如下步骤进行编辑：\r\n"
				+ "1、在编辑功能界面中，点击“可见性”按钮后，点击人物的右胳膊，将人物右臂隐藏掉；\r\n"
				+ "2、点击“右”按钮，让人物右转，这样就暴露出右臂和身体之间的部分；\r\n"
				+ "3、绘制右臂与身体之间的部分，绘制完后，重新点击可见性，选中右臂，右臂就又可见了。\r\n"
				+ "*如果您手机上我的世界游戏版本为1.8以上，保存时请选择1.8+皮肤，在我的世界自定义皮肤选项中，可将自己制作的皮肤导入进我的世界中。";
	TextView mtextview = (TextView) mActivity.findViewById(2131624177);
	mtextview.setText(mtext);
	showhelpban(mActivity);
	}
	public static void showhelpban(Activity mactivity) {
		com.zalvatro.heziskined.helptext.sethelptext(mactivity);
		mframe=(FrameLayout)mactivity.findViewById(2131624415);
		bannerContainer =mframe;
		if(cityget.qq){
			inittenBanner(mactivity);
		}

	}
	
	private static void inittenBanner(Activity mactivity) {
		bannerView = new BannerView(mactivity, ADSize.BANNER, "1106193264",
				"2000823337472421");
		// 设置广告轮播时间
		bannerView.setRefresh(30);
		bannerView.setADListener(new AbstractBannerADListener() {

			@Override
			public void onNoAD(AdError error) {
				Log.i("AD_DEMO", "BannerNoAD，eCode=" + error);
				Log.i("tiaoguo", "跳过");
			}

			@Override
			public void onADReceiv() {
				Log.i("AD_DEMO", "ONBannerReceive");

			}
		});
		bannerContainer.addView(bannerView);
		bannerView.loadAD();
	}
}
