// Stand-in for the Tencent ad SDK's SplashADListener (ads are not rebuilt here): the callbacks a
// SplashAD reports to.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {

    void onADPresent();

    void onADTick(long millisUntilFinished);

    void onADClicked();

    void onADDismissed();

    void onNoAD(AdError error);
}
