/*
 * Immutable complex number: each operation returns a new Complex, so values can be shared across
 * FFT stages.
 */
package com.torridex.ringtonemaker.audiorecorder.fft;

/**
 * Immutable complex number with the arithmetic FFT needs.
 */
public class Complex {
	private final double mRe;
	private final double mIm;

	public Complex(double re, double im) {
		mRe = re;
		mIm = im;
	}

	public double re() {
		return mRe;
	}

	public double im() {
		return mIm;
	}

	public Complex plus(Complex b) {
		return new Complex(mRe + b.mRe, mIm + b.mIm);
	}

	public Complex minus(Complex b) {
		return new Complex(mRe - b.mRe, mIm - b.mIm);
	}

	/**
	 * (a+bi)(c+di) = (ac−bd) + (ad+bc)i.
	 */
	public Complex times(Complex b) {
		return new Complex(mRe * b.mRe - mIm * b.mIm, mRe * b.mIm + mIm * b.mRe);
	}
}
