/*
 * Maps the seven quality levels, 0 for highest through 6 for lowest, to a localized label and to a
 * sample rate and bit rate pair. Callers hold only the int level; both lookups rebuild their
 * answer on each call. A level outside 0..6 falls back to the high label and to 44100 Hz at 32
 * kbps, the same values QUALITY_HIGH gives.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.content.Context;

import com.evnoto.audio.mp3.cutter.ringtone.maker.R;

public class RecordQuality {
	/**
	 * Plain mutable holder; getQualityPair returns a new one on each call, so callers may change
	 * it freely.
	 */
	public static class QualityPair {
		public int mSampleRate;
		public int mBitRate;
	}
	
	public static final int QUALITY_HIGHEST = 0;
	public static final int QUALITY_HIGHER = 1;
	public static final int QUALITY_HIGH = 2;
	public static final int QUALITY_MEDIUM = 3;
	public static final int QUALITY_LOW = 4;
	public static final int QUALITY_LOWER = 5;
	public static final int QUALITY_LOWEST = 6;
	
	public static String getQualityString(Context cxt, int qualityLevel) {
		// Starting from the high label means any unknown level shows that text instead of failing.
		int resId = R.string.record_quality_high;
		switch (qualityLevel) {
			case QUALITY_LOWEST:
				resId = R.string.record_quality_lowest;
				break;
			case QUALITY_LOWER:
				resId = R.string.record_quality_lower;
				break;
			case QUALITY_LOW:
				resId = R.string.record_quality_low;
				break;
			case QUALITY_MEDIUM:
				resId = R.string.record_quality_medium;
				break;
			case QUALITY_HIGHER:
				resId = R.string.record_quality_higher;
				break;
			case QUALITY_HIGHEST:
				resId = R.string.record_quality_highest;
				break;
			default:
				break;
		}
		return cxt.getString(resId);
	}
	
	/**
	 * Example: QUALITY_MEDIUM (3) yields 22050 Hz at 24 kbps, while QUALITY_LOWER (5) keeps 16
	 * kbps but drops the sample rate to 11025 Hz.
	 */
	public static QualityPair getQualityPair(int quality) {
		QualityPair qualityPair = new QualityPair();
		switch (quality) {
			case QUALITY_HIGHEST:
				qualityPair.mSampleRate = 44100;
				// Bit rates are in kbps, the unit SimpleLame.init hands to LAME.
				qualityPair.mBitRate = 128;
				break;
			case QUALITY_HIGHER:
				qualityPair.mSampleRate = 44100;
				qualityPair.mBitRate = 64;
				break;
			case QUALITY_HIGH:
				qualityPair.mSampleRate = 44100;
				qualityPair.mBitRate = 32;
				break;
			case QUALITY_MEDIUM:
				qualityPair.mSampleRate = 22050;
				qualityPair.mBitRate = 24;
				break;
			case QUALITY_LOW:
				qualityPair.mSampleRate = 16000;
				qualityPair.mBitRate = 16;
				break;
			case QUALITY_LOWER:
				qualityPair.mSampleRate = 11025;
				qualityPair.mBitRate = 16;
				break;
			case QUALITY_LOWEST:
				qualityPair.mSampleRate = 8000;
				qualityPair.mBitRate = 8;
				break;
			default:
				// Same pair as QUALITY_HIGH, matching the label fallback in getQualityString.
				qualityPair.mSampleRate = 44100;
				qualityPair.mBitRate = 32;
				break;
		}
		return qualityPair;
	}
}
