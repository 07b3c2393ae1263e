// Stand-in for the Tencent ad SDK's InterstitialAD (ads are not rebuilt here): loadAD() readies
// one placeholder ad (a solid colour view with the word "AD") and reports onADReceive(); show()
// puts that ad in a dialog over the activity and reports onADExposure(); closing the dialog
// reports onADClosed(). Each loaded ad shows once. All callbacks run on the main looper, and a
// destroyed ad loads, shows and reports nothing.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.qq.e.comm.util.AdPlaceholder;

public class InterstitialAD {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private AbstractInterstitialADListener listener;
    private Dialog dialog;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                loaded = true;
                if (listener != null) {
                    listener.onADReceive();
                }
            }
        });
    }

    public void show() {
        if (destroyed || !loaded || dialog != null || activity.isFinishing()) {
            return;
        }
        loaded = false;
        TextView ad = AdPlaceholder.create(activity);
        ad.setMinimumWidth((int) (300 * activity.getResources().getDisplayMetrics().density));
        ad.setMinimumHeight((int) (250 * activity.getResources().getDisplayMetrics().density));
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onADClicked();
                }
            }
        });
        final Dialog shown = new Dialog(activity);
        shown.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shown.setContentView(ad);
        shown.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (dialog == shown) {
                    dialog = null;
                }
                if (!destroyed && listener != null) {
                    listener.onADClosed();
                }
            }
        });
        dialog = shown;
        shown.show();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && dialog == shown && listener != null) {
                    listener.onADExposure();
                }
            }
        });
    }

    public void showAsPopupWindow() {
        show();
    }

    public void closePopupWindow() {
        if (dialog != null) {
            Dialog shown = dialog;
            dialog = null;
            shown.dismiss();
        }
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        handler.removeCallbacksAndMessages(null);
        closePopupWindow();
    }
}
