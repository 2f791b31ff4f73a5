/*
 * Reads one channel of 16-bit samples from a RegistratorItemStorage. The packed flag, fixed at
 * construction, picks the packed or plain storage method on each storage call. The constructor
 * calls open at once, and open closes the channel before initialising its file again. next builds
 * one sample from two bytes fetched through read, and setPosition turns a sample index into a byte
 * offset by doubling it. Storage exceptions are printed, and the methods that return a value then
 * return 0.
 */
import java.io.FileNotFoundException;
import java.io.IOException;

public class SignalLoader implements ISignal
{
	private final int m_iChannel;
	private final RegistratorItemStorage m_storage;
	private final boolean m_bPacked; 

	public SignalLoader(int iChannel, RegistratorItemStorage storage, boolean bPacked)
	{
		m_iChannel=iChannel;
		m_storage=storage;
		m_bPacked=bPacked;
		open();
	}

	public int getLength() 
	{
		if(m_bPacked)
    		return m_storage.getPackedSignalLength();
		
		return m_storage.getSignalLength();
	}

	public int read(byte[] buff, int n) 
	{
		int result=0;
		try 
		{
			if(m_bPacked)
				result=m_storage.readPacked(m_iChannel, buff, n);
			else
				result=m_storage.read(m_iChannel, buff, n);
		} 
		catch (IOException ignory) 
		{
			ignory.printStackTrace();
		}
		
		return result;
	}
	
	public void open() 
	{
		close();
		try 
		{
			if(m_bPacked)
				m_storage.initChannelPackedFile(m_iChannel);
			else
				m_storage.initChannelFile(m_iChannel);
		} 
		catch (FileNotFoundException ignory) 
		{
			ignory.printStackTrace();
		}
	}

	public void close() 
	{
		if(m_bPacked)
			m_storage.closePacked(m_iChannel);
		else
			m_storage.close(m_iChannel);
	}

	public void rewind() 
	{
		try
		{
			if(m_bPacked)
				m_storage.rewindPacked(m_iChannel);
			else
				m_storage.rewind(m_iChannel);
		} 
		catch (IOException ignory)
		{
			ignory.printStackTrace();
		}
	}

	public short next() 
	{
		short value=0;
		
		try 
		{
			byte[] buff=new byte[2];
			int n=read(buff,2);
			if(n==2)
				value=(short)((buff[0]&0xff)|((buff[1]<<8)&0xff00));
		} 
		catch (Exception exception) 
		{
			exception.printStackTrace();
		}
	
		return value;
	}

	public void setPosition(int pos)
	{
		try 
		{
			if(m_bPacked)
				m_storage.seekPacked(m_iChannel, pos*2);
			else
				m_storage.seek(m_iChannel, pos*2);
		} 
		catch (Exception exception) 
		{
			exception.printStackTrace();
		}
	}

	public int getPosition() 
	{
		int pos=0;
		
		try 
		{
			if(m_bPacked)
				pos=m_storage.getPositionPacked(m_iChannel);
			else
				pos=m_storage.getPosition(m_iChannel);
		} 
		catch (Exception exception) 
		{
			exception.printStackTrace();
		}
		
		return pos;
	}

	public int getChannel()
	{
		return m_iChannel;
	}
}
