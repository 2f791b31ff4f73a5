/**
 * Pairs one frequency with its amplitude, both starting at zero.
 */
class Spectrum 
{
	public float frequency=0;
	public float amplitude=0;
}
