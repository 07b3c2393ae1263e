// Stand-in for the Tencent ad SDK's SplashAD (ads are not rebuilt here): building one shows a
// placeholder ad (a solid colour view with the word "AD") in the given container, then counts
// down and dismisses itself after the fetch delay. All callbacks run on the main looper.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdPlaceholder;

public class SplashAD {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewGroup container;
    private final View skipContainer;
    private final SplashADListener listener;
    private final int fetchDelay;
    private boolean dismissed;

    public SplashAD(Activity activity, ViewGroup container, View skipContainer, String appId,
            String posId, SplashADListener listener, int fetchDelay) {
        this.container = container;
        this.skipContainer = skipContainer;
        this.listener = listener;
        this.fetchDelay = Math.max(0, fetchDelay);
        handler.post(new Runnable() {
            @Override
            public void run() {
                present();
            }
        });
    }

    private void present() {
        View ad = AdPlaceholder.create(container.getContext());
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!dismissed) {
                    listener.onADClicked();
                }
            }
        });
        container.addView(ad, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (skipContainer != null) {
            skipContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        listener.onADPresent();
        // One tick per second with the time left, then the dismissal when none is left.
        for (long left = fetchDelay; left > 0; left -= 1000) {
            final long millisLeft = left;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onADTick(millisLeft);
                }
            }, fetchDelay - left);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, fetchDelay);
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        listener.onADDismissed();
    }
}
