// Stand-in for the Tencent ad SDK's BannerView (ads are not rebuilt here): a frame that, on
// loadAD(), shows one placeholder banner (a solid colour view with the word "AD", 50 dp high)
// and reports onADReceiv() on the main looper. The refresh interval is kept but nothing refreshes.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdPlaceholder;

public class BannerView extends FrameLayout {

    private static final int BANNER_HEIGHT_DP = 50;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AbstractBannerADListener listener;
    private int refreshSeconds;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showPlaceholder();
                if (listener != null) {
                    listener.onADReceiv();
                }
            }
        });
    }

    private void showPlaceholder() {
        TextView ad = AdPlaceholder.create(getContext());
        int height = (int) (BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
        removeAllViews();
        addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }
}
