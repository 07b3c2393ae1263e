package com.zalvatro.heziskined;

/**
 * Ad placement IDs for the ad service, one per ad format. All are fields with no logic and are
 * read elsewhere; each value must match the placement registered for that format with the service.
 */
public class Constants {

	// Ad service application ID
	public static final String APPID = "YOUR_APP_ID";

	// Splash ad
	public static final String SplashPosID = "YOUR_SPLASH_POS_ID";

	// Banner ad
	public static final String BannerPosID = "YOUR_BANNER_POS_ID";

	// Interstitial ad
	public static final String InterteristalPosID = "YOUR_INTERSTITIAL_POS_ID";

	// Native express ad
	public static final String NativeExpressPosID = "YOUR_NATIVE_EXPRESS_POS_ID";

	// Native express ad with video
	public static final String NativeExpressSupportVideoPosID = "YOUR_NATIVE_EXPRESS_VIDEO_POS_ID";

	// Native express ad on exit
	public static final String NativeexitID = "YOUR_NATIVE_EXIT_POS_ID";

	// Native ad
	public static final String NativePosID = "YOUR_NATIVE_POS_ID";

	// Native video ad
	public static final String NativeVideoPosID = "YOUR_NATIVE_VIDEO_POS_ID";

	// Native content ad
	public static final String ContentADPosID = "YOUR_CONTENT_AD_POS_ID";

}
