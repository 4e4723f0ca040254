package com.torridex.ringtonemaker.audiorecorder.fft;

/**
 * Recursive radix-2 FFT.
 */
public class FFT {

	/**
	 * @param x input whose length is a power of two
	 * @return the discrete Fourier transform of x, X[k] = sum of x[n] * e^(-2*pi*i*k*n/N)
	 * @throws IllegalArgumentException if the length is not a power of two
	 */
	public static Complex[] fft(Complex[] x) {
		int n = x.length;
		// n & (n - 1) clears the lowest set bit, so it is 0 only for powers of two: 8 & 7 = 0, but
		// 6 & 5 = 4.
		if (n == 0 || (n & (n - 1)) != 0) {
			throw new IllegalArgumentException("length " + n + " is not a power of 2");
		}
		if (n == 1) {
			return new Complex[] { x[0] };
		}

		Complex[] half = new Complex[n / 2];
		for (int k = 0; k < n / 2; k++) {
			half[k] = x[2 * k];
		}
		Complex[] even = fft(half);
		for (int k = 0; k < n / 2; k++) {
			// Reusing half is fine: the even transform already lives in its own returned array.
			half[k] = x[2 * k + 1];
		}
		Complex[] odd = fft(half);

		Complex[] y = new Complex[n];
		for (int k = 0; k < n / 2; k++) {
			double angle = -2 * Math.PI * k / n;
			Complex t = new Complex(Math.cos(angle), Math.sin(angle)).times(odd[k]);
			y[k] = even[k].plus(t);
			y[k + n / 2] = even[k].minus(t);
		}
		return y;
	}
}
