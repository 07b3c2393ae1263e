/*
 * Fills the help screen's tip text with fixed editing instructions. When cityget.qq is true, it
 * also adds an auto-refreshing banner ad to the R.id.froban frame. sethelptext calls showhelpban,
 * which finds the container, and inittenBanner then creates the BannerView, attaches it and starts
 * loading. All state is static and reflects the most recent call.
 */
package com.zalvatro.heziskined;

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

    static BannerView bv;
   public static FrameLayout mframe;
    static ViewGroup bannerContainer;

    public static void sethelptext(Activity activity){
        TextView mtextview=(TextView)activity.findViewById(R.id.texttip);
        String text="  尊敬的用户您好，难点提示，在编辑功能中，如果您想编辑身体各个部位之间的部分（或相连的部分），比如右臂和身体相之间的部分，可按照如下步骤进行编辑：\r\n" +
                "1、在编辑功能界面中，点击“可见性”按钮后，点击人物的右胳膊，将人物右臂隐藏掉；\r\n" +
                "2、点击“右”按钮，让人物右转，这样就暴露出右臂和身体之间的部分；\r\n" +
                "3、绘制右臂与身体之间的部分，绘制完后，重新点击可见性，选中右臂，右臂就又可见了。";
        mtextview.setText(text);
        showhelpban(activity);
    }

    public static void showhelpban(Activity activity){
        mframe=(FrameLayout)activity.findViewById(R.id.froban);
        bannerContainer=mframe;
        // Each call made while cityget.qq is true creates another BannerView and adds it to the
        // frame, and bv keeps only the latest one.
        if (cityget.qq)inittenBanner(activity);
    }
    private static void inittenBanner(final Activity activity) {
       bv = new BannerView(activity, ADSize.BANNER, "1106193264", "2000823337472421");
        bv.setRefresh(30);
        // The listener only writes log lines, so neither a received banner nor a failure changes
        // the layout.
        bv.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.i(
                        "AD_DEMO",
                        "BannerNoAD，eCode=" + error);
                Log.i("tiaoguo","跳过");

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
