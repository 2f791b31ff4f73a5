/**
 * Static numeric helpers for spectra. They build one-period cosine and sine tables and unit-sum
 * window weights (Blackman, Hann, or boxcar otherwise). A radix-2 FFT uses these tables and
 * returns per-bin amplitudes. Other helpers correlate a signal with a single harmonic, rebuild a
 * signal from coefficient tables, and divide amplitudes by 2πf in place.
 */
class Fft {
	
	/**
	 * Entry i is cos(2πi/length). With length 8, entry 2 is cos(π/2) = 0.
	 */
	public static float[] buildCosTable(int length) {
		float[] result = new float[length];
		for(int i = 0; i < length; i++) {
			result[i] = (float)Math.cos(i * 2.0 * Math.PI / length);
		}
		return result;
	}
	
	public static float[] buildSinTable(int length) {
		float[] result = new float[length];
		for(int i = 0; i < length; i++) {
			result[i] = (float)Math.sin(i * 2.0 * Math.PI / length);
		}
		return result;
	}
	
	public static float[] buildSignal(float[] cosTable, float[] sinTable, int length) {
		float[] result = new float[length];
		for(int i = 0; i < length; i++) {
			// The two tables are treated as Fourier coefficients a_j and b_j, with a_0/2 as the
			// constant term. Each point sums all terms, so the cost grows with length times table
			// size.
			float xr = cosTable[0] / 2.0f;
			for(int j = 1; j < cosTable.length; j++) {
				double angle = Math.toRadians(i * j * 360.0f / length);
				xr += cosTable[j] * Math.cos(angle);
				xr += sinTable[j] * Math.sin(angle);
			}
			result[i] = xr;
		}
		return result;
	}
	
	public static float calculateHarmonic(int harmonic, short[] points, float[] sinTable) {
		int signal_length = points.length;
		int sin_table_length = sinTable.length;
		float sum = 0.0f;
		for(int i = 0; i < signal_length; i++) {
			// The long cast keeps harmonic*i*tableLength from overflowing int. With harmonic 3, i
			// = 5, table 1024 and signal 2048, the index is 15360/2048 = 7.
			int angle  = (int)(((long)harmonic * i * sin_table_length / signal_length) % sin_table_length);
			sum += points[i] * sinTable[angle];
		}
		// Scaling by 2/N turns the correlation into the amplitude of that sine component.
		return 2 * sum / signal_length;
	}
	
	public static float[] buildBoxcarWindow(int length) {
		float[] result = new float[length];
		for(int i = 0; i < length; i++) {
			result[i] = 1.0f;
		}
		// After normalising, a boxcar of length 4 holds 0.25 in every entry.
		normalizeWindow(result);
		return result;
	}
	
	public static float[] buildHannWindow(int length) {
		float[] result = new float[length];
		for(int i = 0; i < length; i++) {
			// This divides by length rather than length-1, which gives the periodic form of the
			// window.
			result[i] = 0.5f - 0.5f * (float)Math.cos((i * 2 * Math.PI) / length);
		}
		normalizeWindow(result);
		return result;
	}
	
	public static float[] buildBlackmanWindow(int length) {
		float[] result = new float[length];
		for(int i = 0; i < length; i++) {
			result[i] = (float)(0.42 - 0.5 * Math.cos((i * 2 * Math.PI) / length)
					+ 0.08 * Math.cos((i * 4 * Math.PI) / length));
		}
		normalizeWindow(result);
		return result;
	}
	
	public static float[] buildWindow(int windowType, int length) {
		switch(windowType) {
			case Data.WINDOWTYPE_BLACKMAN:
				return buildBlackmanWindow(length);
			case Data.WINDOWTYPE_HANN:
				return buildHannWindow(length);
			default:
				return buildBoxcarWindow(length);
		}
	}
	
	private static void normalizeWindow(float[] window) {
		float sum = 0.0f;
		for(int i = 0; i < window.length; i++) {
			sum += window[i];
		}
		for(int i = 0; i < window.length; i++) {
			// If the weights sum to zero, the division gives NaN. A Hann window of length 1 is one
			// such case, since its only value is 0.
			window[i] /= sum;
		}
	}
	
	public static float[] fft(float[] signal, float[] window, float[] cosTable, float[] sinTable) {
		
		int i, j, l, le, le2;
		float ur, ui, sr, si, ti, tr;
		
		// The butterfly passes halve le from N down to 2 and pair i with i+le2. This requires N to
		// be a power of two, window to have at least N entries, and tables built for length N.
		int N = signal.length;
		
		float x_real[] = new float[N];
		float x_imag[] = new float[N];
		
		for(i = 0; i < N; i++) {
			x_real[i] = (window[i] * signal[i]);
			x_imag[i] = 0;
		}
		
		le = N;
		l = 1;
		
		while(le >= 2) {
			le2 = le / 2;
			for(j = 0; j < le2; j++) {
				// The twiddle index j*l stays below N/2, because l*le2 is always N/2.
				i = (j * l) % N;
				ur = cosTable[i];
				// The sine is negated so that the twiddle is e^(-iθ), which makes this the forward
				// transform.
				ui = -sinTable[i];
				
				for(i = j; i < N; i += le) {
					sr = x_real[i] + x_real[i + le2];
					si = x_imag[i] + x_imag[i + le2];
					tr = x_real[i] - x_real[i + le2];
					ti = x_imag[i] - x_imag[i + le2];
					x_real[i + le2] = tr * ur - ti * ui;
					x_imag[i + le2] = tr * ui + ti * ur;
					x_real[i] = sr;
					x_imag[i] = si;
				}
			}
			le = le / 2;
			l = l * 2;
		}
		
		// bit reversal
		j = 0;
		// The passes leave the output in bit-reversed order, and this loop swaps it back. For N =
		// 8, index 1 swaps with 4 and 3 swaps with 6.
		for(i = 0; i < N - 1; i++) {
			if(i > j) {
				tr = x_real[j];
				x_real[j] = x_real[i];
				x_real[i] = tr;
				ti = x_imag[j];
				x_imag[j] = x_imag[i];
				x_imag[i] = ti;
			}
			
			for(l = N / 2; j >= l; l = l / 2) {
				j -= l;
			}
			j = j + l;
		}
		
		// Amplitude
		// |Xn| = 2*sqrt(|real|^2 + |imag|^2);
		for(i = 0; i < N; i++) {
			// The window weights sum to 1, so a sine of amplitude A lands in its bin as A/2, and
			// doubling gives A. All N bins are returned, and the upper half mirrors the lower
			// half.
			x_real[i] = 2 * 
					(float)Math.sqrt(x_real[i] * x_real[i] + x_imag[i] * x_imag[i]);
		}
		
		return x_real;
	}
	
	public static void vSpectrumToSSpectrum(Spectrum[] vSpectrum) {
		if(vSpectrum == null) {
			return;
		}
		
		for(int i = 0; i < vSpectrum.length; i++) {
			// The array is changed in place. An entry with frequency 0 becomes infinite, or NaN if
			// its amplitude is 0.
			vSpectrum[i].amplitude *= (1.0 / (2.0 * Math.PI * vSpectrum[i].frequency));
		}
	}
	
}
