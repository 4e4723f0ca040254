package com.torridex.ringtonemaker.audiorecorder.lame;

/**
 * MP3 encoder over LAME through the native glue in src/main/c/simplelame.c (library "mp3lame",
 * loaded by RecMicToMp3). One encoder at a time: init, encode..., flush, close.
 */
public class SimpleLame {

	/**
	 * Applies the recording volume: gain = volume + 1 (the level the settings label shows), so the
	 * default 0 leaves the samples as they are; results are clipped to 16 bits.
	 */
	public static void trick(short[] buffer, int samples, int volume) {
		// Negative volumes also leave the samples unchanged.
		if (volume <= 0) {
			return;
		}
		int gain = volume + 1;
		for (int i = 0; i < samples; i++) {
			// The product is an int, so it can pass 16 bits before clamping: 20000 at gain 2 gives
			// 40000, stored as 32767.
			int value = buffer[i] * gain;
			if (value > Short.MAX_VALUE) {
				value = Short.MAX_VALUE;
			} else if (value < Short.MIN_VALUE) {
				value = Short.MIN_VALUE;
			}
			buffer[i] = (short) value;
		}
	}

	public static native void init(int inSampleRate, int outChannels,
			int outSampleRate, int outBitRate);

	/**
	 * @return the number of MP3 bytes written to mp3buf, or a negative LAME error code
	 */
	public static native int encode(short[] left, short[] right, int samples,
			byte[] mp3buf);

	/**
	 * @return the number of MP3 bytes written to mp3buf, or a negative LAME error code
	 */
	public static native int flush(byte[] mp3buf);

	public static native void close();
}
