// Stand-in for the Tencent ad SDK's NativeExpressADView (ads are not rebuilt here): a frame
// holding one placeholder ad. render() fills it with a solid colour view with the word "AD" and
// reports onRenderSuccess then onADExposure on the main looper; a click on it reports
// onADClicked. A destroyed view is emptied and reports nothing more.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdPlaceholder;

public class NativeExpressADView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ADSize size;
    private final NativeExpressAD.NativeExpressADListener listener;
    private boolean destroyed;

    NativeExpressADView(Context context, ADSize size,
            NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.size = size;
        this.listener = listener;
    }

    public void render() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                showPlaceholder();
                listener.onRenderSuccess(NativeExpressADView.this);
                listener.onADExposure(NativeExpressADView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    private void showPlaceholder() {
        TextView ad = AdPlaceholder.create(getContext());
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!destroyed) {
                    listener.onADClicked(NativeExpressADView.this);
                }
            }
        });
        removeAllViews();
        addView(ad, new FrameLayout.LayoutParams(toPixels(size == null ? ADSize.FULL_WIDTH
                : size.getWidth()), toPixels(size == null ? ADSize.AUTO_HEIGHT : size.getHeight())));
    }

    private int toPixels(int dp) {
        if (dp == ADSize.FULL_WIDTH) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (dp == ADSize.AUTO_HEIGHT) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
