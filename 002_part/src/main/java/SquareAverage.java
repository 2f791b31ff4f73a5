/**
 * Returns the square root of half the sum of squared values, and 0 for a null array.
 */
public class SquareAverage {
    public static float calculate(float[] spectrum) {
        if (spectrum == null)
            return 0;

        double sum = 0;
        for (int i = 0; i < spectrum.length; i++)
            sum += spectrum[i] * spectrum[i];

        return (float) Math.pow(sum / 2, 0.5);
    }
}
