// Stand-in for the Tencent ad SDK's AbstractInterstitialADListener (ads are not rebuilt here):
// the callbacks an InterstitialAD reports to. Receiving and failing must be handled; the rest
// do nothing unless overridden.
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {

    public abstract void onADReceive();

    public abstract void onNoAD(AdError error);

    public void onADExposure() {
    }

    public void onADClicked() {
    }

    public void onADLeftApplication() {
    }

    public void onADClosed() {
    }
}
