package com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class MhmAppWall {

	/**
	 * True when the package manager knows the package, that is when it is installed.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flags 0 ask for no extra data; only whether the lookup throws matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
