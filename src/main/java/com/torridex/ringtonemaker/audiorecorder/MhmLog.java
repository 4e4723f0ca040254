/*
 * Static log entry points, one taking a tag, beside a fixed default tag and switch.
 */
package com.torridex.ringtonemaker.audiorecorder;

public class MhmLog {
	private static final String DEFAULT_TAG = "MHM_AudioRecorder";
	private static final boolean IS_LOG_OPENED = false;

	public static void log(String msg) {
	}
	
	public static void log(String tag, String msg) {
	}
}
