// Stand-in for the Tencent ad SDK's AbstractBannerADListener (ads are not rebuilt here): the
// callbacks a BannerView reports to.
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {

    public abstract void onNoAD(AdError error);

    public abstract void onADReceiv();
}
