package com.evnoto.audio.mp3.cutter.ringtone.maker;

import android.graphics.drawable.Drawable;

/**
 * One row of the file browser: its text, its icon, and whether a tap on it does anything.
 */
public class IconifiedText {

	private String mText;
	/**
	 * Null for the path row, which has no icon.
	 */
	private Drawable mIcon;
	/**
	 * False only for the path row, which ignores taps.
	 */
	private boolean mSelectable;

	public IconifiedText(String text, Drawable icon, boolean selectable) {
		mText = text;
		mIcon = icon;
		mSelectable = selectable;
	}

	public String getText() {
		return mText;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public boolean isSelectable() {
		return mSelectable;
	}
}
