/**
 * Exposes one boolean flag. DecrementSpectrumFrame always returns true.
 */
public interface IDecrementable {
	public boolean isDecrement();
}
