// Stand-in for the Tencent ad SDK's banner ADSize (ads are not rebuilt here): the banner size
// asked for; only the standard banner is used.
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
