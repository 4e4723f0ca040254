/*
 * Holds the data for one promoted app row: a drawable resource id, a name, a description and the
 * store link opened when the row is tapped.
 */
package com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.ui;

public class AppWallItem {

	private int mAppIconResId = 0;
	private String mAppName = "";
	private String mAppDescription = "";
	private String mAppLinkInGooglePlay = "";

	/**
	 * Values are stored as given, so a null argument replaces the empty-string default rather than
	 * being kept out.
	 */
	public AppWallItem(int appIconResId, String appName, String appDescription, String appLink) {
		this.mAppIconResId = appIconResId;
		this.mAppName = appName;
		this.mAppDescription = appDescription;
		this.mAppLinkInGooglePlay = appLink;
	}

	public int getAppIconResId() {
		return mAppIconResId;
	}

	public String getAppName() {
		return mAppName;
	}
	
	public String getAppDescription() {
		return mAppDescription;
	}

	public String getAppLinkInGooglePlay() {
		return mAppLinkInGooglePlay;
	}
}
