/*****本class用於計算Octave頻譜******/
class Octave
{
	/**
	 * Filters the input through three cascaded second-order sections and returns an RMS-style
	 * level of the result; each section uses feedback weights den[i][0..1] and fixed feedforward
	 * weights 1, 0, -1.
	 */
	public static double calculateSingleOctave( final short[] input,double gain,double[][] den,double[][] delay0 )
	{
		int n=input.length;
		double[] output=new double[n];
		// Only the first section's state is seeded, from delay0[0] scaled by the first sample; the
		// other two sections start from zero.
		double[][] delay={
			{delay0[0][0]*input[0],delay0[0][1]*input[0],delay0[0][2]*input[0]},
			{0,0,0},
			{0,0,0}};
		final int[] numor={2,2,2};
		final double[][] num={{-1,0},{-1,0},{-1,0}};
		final int[] denor={2,2,2};
		
		int i,j,k;
		double newin,sumnum,sumden;
		for( k=0;k<n;++k )
		{
			newin=gain*input[k];
			for( i=0;i<3;++i )
			{
				sumden=0;
				sumnum=0;
				for( j=0;j<2;++j )
				{
					// Shifting left leaves the two previous states in slots 0 and 1, so slot 2 can
					// take the new state.
					delay[i][j]=delay[i][j+1];
					sumden+=delay[i][j]*den[i][j];
					sumnum+=delay[i][j]*num[i][j];
				}
				delay[i][2]=newin-sumden;
				sumnum+=delay[i][denor[i]];
				newin=sumnum;
			}
			output[k]=newin;
		}
		
		return calculateSummaryVer2(output);
	}
	private static double calculateSummaryVer1( double[] signal )
	{
		int n=signal.length;
		if ( n<=0 )
		{
			return 0;
		}
		
		int i;
		double sum=0;
		for( i=0;i<n;++i )
		{
			sum+=signal[i]*signal[i];
		}
		sum=Math.sqrt(sum/n);
		return sum;
	}
	private static double calculateSummaryVer2( double[] signal )
	{
		int n=signal.length;
		if ( n<=0 )
		{
			return 0;
		}
		
		int i;
		double sum=0;
		double y,y1,y2;
		for( i=0;i<n;++i )
		{
			y1=signal[i];
			// The last sample pairs with the first, wrapping around.
			y2=(i==n-1)?signal[0]:signal[i+1];
			if ( y1*y2>=0 )
			{
				y=(y1+y2)/2;
			}
			else
			{
				// Across a sign change the pair becomes (y1²+y2²)/(|y1|+|y2|); for example, 3 and
				// -1 give 10/4 = 2.5.
				y=(y1*y1+y2*y2)/(Math.abs(y1)+Math.abs(y2));
			}
			sum+=y*y;
		}
		sum=Math.sqrt(sum/n);
		return sum;
	}
	/**
	 * gain, den and delay are indexed in step with frequency, so each needs at least
	 * frequency.length entries.
	 */
	public static Spectrum[] calculateOctave( final short[] input,double[] frequency,double[] gain,double[][][] den,double[][][] delay )
	{
		int n=frequency.length;
		Spectrum[] spectrum=new Spectrum[n];
		for( int i=0;i<n;++i )
		{
			spectrum[i]=new Spectrum();
			spectrum[i].frequency=(float)frequency[i];
			spectrum[i].amplitude=(float)calculateSingleOctave(input,gain[i],den[i],delay[i]);
		}
		return spectrum;
	}
}
