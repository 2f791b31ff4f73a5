/*****本class用於計算1000Hz量程的Octave頻譜 (1/1 and 1/3 octave bands, range 1000 Hz)******/
/*
 * Same filters as OctaveRange100 (6th-order Butterworth band-pass, designed by
 * OctaveRange100.Bands), other bands and sampling rates.
 * Band n has the exact centre fm=10^(n/10) Hz; the reported Spectrum.frequency
 * is the nominal centre (8, 16, 31.5, 63, 125, 250, 500...).
 */
class OctaveRange1000
{
	/* 1/1 octave: nominal centres and band numbers n (exact centre 10^(n/10) Hz) */
	static final double[] OCTAVE1_FREQ={8,16,31.5,63,125,250,500};
	static final int[] OCTAVE1_BAND={9,12,15,18,21,24,27};
	/* 1/3 octave: nominal centres 6.3 ... 1000 Hz and band numbers n */
	static final double[] OCTAVE3_FREQ={
		6.3,8,10,12.5,16,20,25,31.5,40,50,
		63,80,100,125,160,200,250,315,400,500,
		630,800,1000};
	static final int[] OCTAVE3_BAND={
		8,9,10,11,12,13,14,15,16,17,
		18,19,20,21,22,23,24,25,26,27,
		28,29,30};
	
	/*****量化1: 2560Hz sampling******/
	static class NormalQuantization
	{
		private static final OctaveRange100.Bands OCTAVE1=new OctaveRange100.Bands(2560,1,OCTAVE1_FREQ,OCTAVE1_BAND);
		private static final OctaveRange100.Bands OCTAVE3=new OctaveRange100.Bands(2560,3,OCTAVE3_FREQ,OCTAVE3_BAND);
		
		static Spectrum[] calculateOctave1( short[] signal )
		{
			return OCTAVE1.calculate(signal);
		}
		static Spectrum[] calculateOctave3( short[] signal )
		{
			return OCTAVE3.calculate(signal);
		}
	}
	
	/*****量化2: 5120Hz sampling******/
	static class DoubleQuantization
	{
		private static final OctaveRange100.Bands OCTAVE1=new OctaveRange100.Bands(5120,1,OCTAVE1_FREQ,OCTAVE1_BAND);
		private static final OctaveRange100.Bands OCTAVE3=new OctaveRange100.Bands(5120,3,OCTAVE3_FREQ,OCTAVE3_BAND);
		
		static Spectrum[] calculateOctave1( short[] signal )
		{
			return OCTAVE1.calculate(signal);
		}
		static Spectrum[] calculateOctave3( short[] signal )
		{
			return OCTAVE3.calculate(signal);
		}
	}
}
