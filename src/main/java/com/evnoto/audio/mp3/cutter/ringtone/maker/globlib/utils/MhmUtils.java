package com.evnoto.audio.mp3.cutter.ringtone.maker.globlib.utils;

import android.content.Context;
import android.os.Environment;

import com.torridex.ringtonemaker.audiorecorder.CommonDefine;

public class MhmUtils {

	/**
	 * @return "mm:ss"; minutes keep counting past 59, e.g. 3600 gives "60:00"
	 */
	public static String formatTime2String(int seconds) {
		// Fields are zero-padded to two digits, so 65 gives "01:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * @return the recorder's folder on external storage, with a trailing slash
	 */
	public static String getDataStorageDir(Context context) {
		// The folder is not created here.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ CommonDefine.APP_SD_DIR_NAME + "/";
	}
}
