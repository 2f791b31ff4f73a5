/*****本class用於計算100Hz量程的Octave頻譜 (1/1 and 1/3 octave bands, range 100 Hz)******/
/*
 * Every band is a 6th-order Butterworth band-pass (IEC 61260 practice), designed
 * by design() below with the bilinear transform and pre-warping, and run by
 * Octave.calculateOctave as three sections H(z)=(1-z^-2)/(1+a1*z^-1+a2*z^-2).
 * Band n has the exact centre fm=10^(n/10) Hz (base-10 series, 1 kHz = band 30);
 * the reported Spectrum.frequency is the nominal centre (1, 2, 4, 8, 16, 31.5, 63...).
 * OctaveRange1000 uses the same Bands with its own bands and sampling rates.
 */
class OctaveRange100
{
	/* 1/1 octave: nominal centres and band numbers n (exact centre 10^(n/10) Hz) */
	static final double[] OCTAVE1_FREQ={1,2,4,8,16,31.5,63};
	static final int[] OCTAVE1_BAND={0,3,6,9,12,15,18};
	/* 1/3 octave: nominal centres 0.8 ... 80 Hz and band numbers n */
	static final double[] OCTAVE3_FREQ={
		0.8,1,1.25,1.6,2,2.5,3.15,4,5,6.3,
		8,10,12.5,16,20,25,31.5,40,50,63,
		80};
	static final int[] OCTAVE3_BAND={
		-1,0,1,2,3,4,5,6,7,8,
		9,10,11,12,13,14,15,16,17,18,
		19};
	
	/*****量化1: 256Hz sampling******/
	static class NormalQuantization
	{
		private static final Bands OCTAVE1=new Bands(256,1,OCTAVE1_FREQ,OCTAVE1_BAND);
		private static final Bands OCTAVE3=new Bands(256,3,OCTAVE3_FREQ,OCTAVE3_BAND);
		
		static Spectrum[] calculateOctave1( short[] signal )
		{
			return OCTAVE1.calculate(signal);
		}
		static Spectrum[] calculateOctave3( short[] signal )
		{
			return OCTAVE3.calculate(signal);
		}
	}
	
	/*****量化2: 512Hz sampling******/
	static class DoubleQuantization
	{
		private static final Bands OCTAVE1=new Bands(512,1,OCTAVE1_FREQ,OCTAVE1_BAND);
		private static final Bands OCTAVE3=new Bands(512,3,OCTAVE3_FREQ,OCTAVE3_BAND);
		
		static Spectrum[] calculateOctave1( short[] signal )
		{
			return OCTAVE1.calculate(signal);
		}
		static Spectrum[] calculateOctave3( short[] signal )
		{
			return OCTAVE3.calculate(signal);
		}
	}
	
	/* the filters of one set of bands at one sampling rate */
	static class Bands
	{
		private final double[] freq;
		private final double[] gain;
		private final double[][][] den;
		private final double[][][] delay;
		
		Bands( double fs,int fraction,double[] freq,int[] band )
		{
			this.freq=freq;
			gain=new double[band.length];
			den=new double[band.length][3][2];
			delay=new double[band.length][3][3];
			design(fs,fraction,band,gain,den,delay);
		}
		
		Spectrum[] calculate( short[] signal )
		{
			return Octave.calculateOctave(signal,freq,gain,den,delay);
		}
	}
	
	/*
	 * Designs the band-pass filters for Octave.calculateOctave (shared with OctaveRange1000).
	 * fs       sampling rate, Hz
	 * fraction 1 for 1/1 octave, 3 for 1/3 octave
	 * band     band numbers n, exact centre fm=10^(n/10) Hz
	 * gain     out: [nb], input scale giving unity gain at fm
	 * den      out: [nb][3][2], {a2,a1} of each section, sorted by a2
	 * delay    out: [nb][3][3], initial state per unit of the first sample
	 */
	static void design( double fs,int fraction,int[] band,double[] gain,double[][][] den,double[][][] delay )
	{
		final double g=Math.pow(10,0.3);
		/* 3rd-order Butterworth low-pass prototype poles: -1/2+-j*sqrt(3)/2, -1 */
		final double[][] proto={{-0.5,Math.sqrt(3)/2},{-0.5,-Math.sqrt(3)/2},{-1,0}};
		
		int i,j,k;
		for( i=0;i<band.length;++i )
		{
			double fm=Math.pow(10,band[i]/10.0);
			double f1=fm*Math.pow(g,-1.0/(2*fraction));
			double f2=fm*Math.pow(g,1.0/(2*fraction));
			/* pre-warped edges */
			double w1=2*fs*Math.tan(Math.PI*f1/fs);
			double w2=2*fs*Math.tan(Math.PI*f2/fs);
			double w0sq=w1*w2;
			double b=w2-w1;
			
			/* band-pass poles s=(p*B+-sqrt(p^2*B^2-4*w0^2))/2, keep the 3 with Im>0 */
			double[][] z=new double[3][];
			int nz=0;
			for( j=0;j<proto.length;++j )
			{
				double pr=proto[j][0]*b;
				double pim=proto[j][1]*b;
				double[] root=csqrt(pr*pr-pim*pim-4*w0sq,2*pr*pim);
				for( k=-1;k<=1;k+=2 )
				{
					double sr=(pr+k*root[0])/2;
					double si=(pim+k*root[1])/2;
					if ( si>0 && nz<3 )
					{
						/* bilinear transform z=(2fs+s)/(2fs-s) */
						double nr=2*fs+sr, dr=2*fs-sr;
						double dd=dr*dr+si*si;
						z[nz++]=new double[]{(nr*dr-si*si)/dd,(nr*si+si*dr)/dd};
					}
				}
			}
			for( j=0;j<3;++j )
			{
				den[i][j][0]=z[j][0]*z[j][0]+z[j][1]*z[j][1];
				den[i][j][1]=-2*z[j][0];
			}
			java.util.Arrays.sort(den[i],new java.util.Comparator<double[]>()
			{
				public int compare( double[] p,double[] q )
				{
					return Double.compare(p[0],q[0]);
				}
			});
			
			/* |H(e^jw)| at the centre, each section (1-z^-2)/(1+a1*z^-1+a2*z^-2) */
			double w=2*Math.PI*fm/fs;
			double mag=1;
			for( j=0;j<3;++j )
			{
				double a2=den[i][j][0], a1=den[i][j][1];
				double numr=1-Math.cos(2*w), numi=Math.sin(2*w);
				double denr=1+a1*Math.cos(w)+a2*Math.cos(2*w);
				double deni=-a1*Math.sin(w)-a2*Math.sin(2*w);
				mag*=Math.hypot(numr,numi)/Math.hypot(denr,deni);
			}
			gain[i]=1/mag;
			
			/* steady state of section 0 for a constant input (the first sample), no start-up transient from DC */
			double c=gain[i]/(1+den[i][0][1]+den[i][0][0]);
			for( j=0;j<3;++j )
			{
				for( k=0;k<3;++k )
				{
					delay[i][j][k]=(j==0)?c:0;
				}
			}
		}
	}
	/* principal square root of re+j*im */
	private static double[] csqrt( double re,double im )
	{
		double r=Math.hypot(re,im);
		double sr=Math.sqrt((r+re)/2);
		double si=Math.sqrt((r-re)/2);
		return new double[]{sr,(im<0)?-si:si};
	}
}
