package com.zalvatro.heziskined;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.example.oppom3d.backtenspla;
import com.example.oppom3d.tenspla;

import java.util.ArrayList;

/**
 * The launcher: tenspla's splash screen, with ads decided by this package's cityget.
 */
public class mysplash extends tenspla {

	@Override
	protected void locate() {
		new cityget(this);
	}

	public static void showtenspla(mysplash macActivity) {
		com.example.oppom3d.cityget.qq = cityget.qq;
		tenspla.showtenspla(macActivity);
		cityget.qq = com.example.oppom3d.cityget.qq;
	}

	public static void showBackspla(Activity activity) {
		backtimes++;
		if (cityget.qq) {
			activity.startActivity(new Intent(activity, backtenspla.class));
		} else {
			activity.startActivity(new Intent(activity, SplashActivity.class));
		}
	}

	/**
	 * Asks for the dangerous permissions of the manifest that are not granted yet.
	 */
	public static void mypermisioncheck(Activity activity) {
		ArrayList<String> missing = new ArrayList<>();
		PackageManager packageManager = activity.getPackageManager();
		PackageInfo info;
		try {
			info = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		for (String permission : info.requestedPermissions) {
			try {
				PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, 0);
				if ((permissionInfo.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS
						&& ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			} catch (PackageManager.NameNotFoundException e) {
				// a permission the system does not define (e.g. the store's billing) is not asked for
			}
		}
		if (!missing.isEmpty()) {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), 0);
		}
	}
}
