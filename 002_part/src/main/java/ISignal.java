/**
 * A sample source for one channel that can be read by position, as a byte block, or one short at a
 * time.
 */
public interface ISignal {
	public int getChannel();
	public int getLength();
	public void rewind();
	public int getPosition();
	public void setPosition(int position);
	public int read(byte[] buffer, int length);
	public void open();
	public void close();
	short next();
}
