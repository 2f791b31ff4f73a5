import java.awt.Frame;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JOptionPane;

/**
 * Класс, обеспечивающий хранение сигналов по 4 каналам одной активной 
 * записи системы регистрации и доступ к ним, а также сохранение сигналов
 * в виде файлов, которые можно подцепить к БД так же, как сигналы 
 * обучающих наборов. Файлы сигналов хранятся во временной папке либо
 * в папке записи БД.
 */
public class RegistratorItemStorage 
{
	private final int m_iId; // Идентификатор записи в БД, к которой относятся сигналы
	private int m_iDataSize = 0; // Размер файлов в данных сигнала
	private int m_iPackedDataSize = 0; // Размер файлов данных вибросигнала по максимумам и минимумам
	private final RandomAccessFile[] m_arFiles = new RandomAccessFile[4];
	private final RandomAccessFile[] m_arFilesPacked = new RandomAccessFile[4];
	private final File[] m_arSignalFiles = new File[4];
	private final File[] m_arSignalPackedFiles = new File[4];
	
	private RegistratorItemStorage(int iId) throws IOException
	{
		m_iId = iId;
		// createTempFile creates each empty file at once and needs a prefix of at least three
		// characters, which "vib" guarantees. The suffix has no dot, so names end directly in ch1,
		// ch1p and so on.
		m_arSignalFiles[0] = File.createTempFile("vib" + Integer.toString(iId), "ch1");
		m_arSignalFiles[1] = File.createTempFile("vib" + Integer.toString(iId), "ch2");
		m_arSignalFiles[2] = File.createTempFile("vib" + Integer.toString(iId), "ch3");
		m_arSignalFiles[3] = File.createTempFile("vib" + Integer.toString(iId), "ch4");
		m_arSignalPackedFiles[0] = File.createTempFile("vib" + Integer.toString(iId), "ch1p");
		m_arSignalPackedFiles[1] = File.createTempFile("vib" + Integer.toString(iId), "ch2p");
		m_arSignalPackedFiles[2] = File.createTempFile("vib" + Integer.toString(iId), "ch3p");
		m_arSignalPackedFiles[3] = File.createTempFile("vib" + Integer.toString(iId), "ch4p");
	}
	
	private RegistratorItemStorage(String strFileName, int iId) throws IOException
	{
		m_iId = iId;
		File dirFile = new File(Global.getDataFileBinFolder(strFileName));
		for (int i = 0; i < 4; i++)
		{
			// Only builds paths in the record's data folder; no file is created here. For id 17
			// and channel index 0 the names are 17ch1 and 17ch1p, matching formStoreFileName.
			m_arSignalFiles[i] = new File(dirFile.getAbsolutePath() + File.separator + m_iId + "ch" + (i + 1));
			m_arSignalPackedFiles[i] = new File(m_arSignalFiles[i].getAbsolutePath() + "p");
		}
	}
	
	public int getId()
	{
		return m_iId;
	}
	
	public static RegistratorItemStorage createRegistratorItemStorage(int iId) throws IOException
	{
		return new RegistratorItemStorage(iId);
	}
	
	public static RegistratorItemStorage createRegistratorItemStorage(String strFileName, int iId) throws IOException
	{
		return new RegistratorItemStorage(strFileName, iId);
	}

	private static void sortByChannel(byte[] buffer, int size)
	{
		byte[] arTmp = new byte[size];
		System.arraycopy(buffer, 0, arTmp, 0, arTmp.length);
		int iChannelSize = size / 8;
		// Байты по 4 канала
		for (int channel = 0; channel < 4; channel++)
		{
			// Собираем значения канала подряд, каналы в обратном порядке
			int iCurChannel = 3 - channel;
			for (int i = 0; i < iChannelSize; i++)
			{
				// Frames are 8 bytes, 2 per channel, and frame channel 0 lands in the last block.
				// For size 16, iChannelSize is 2 samples, so channel 0 goes to bytes 12..15 and
				// channel 3 to bytes 0..3. Bytes past the last whole frame stay where they were.
				buffer[iCurChannel * iChannelSize * 2 + i * 2] = arTmp[i * 8 + channel * 2];
				buffer[iCurChannel * iChannelSize * 2 + i * 2 + 1] = arTmp[i * 8 + 1 + channel * 2];
			}
		}
	}
	
	/**
	 * Разбираем перемешанные байты по каналам в прямом порядке каналов
	 */
	private static void sortByChannelOld(byte[] buffer, int size)
	{
		byte[] arTmp = new byte[size];
		System.arraycopy(buffer, 0, arTmp, 0, arTmp.length);
		// Байты по 4 канала
		int iChannelSize = size / 8;
		for (int channel = 0; channel < 4; channel++)
		{
			// Собираем значения канала подряд
			int iCurChannel = channel;
			for (int i = 0; i < iChannelSize; i++)
			{
				buffer[iCurChannel * iChannelSize * 2 + i * 2] = arTmp[i * 8 + channel * 2];
				buffer[iCurChannel * iChannelSize * 2 + i * 2 + 1] = arTmp[i * 8 + 1 + channel * 2];
			}
		}
	}
	
	/**
	 * При передаче данных по 3 байта на канал
	 */
	private static void sortByChannel2(byte[] buffer, int size)
	{
		byte[] arTmp = new byte[size];
		System.arraycopy(buffer, 0, arTmp, 0, arTmp.length);
		int iChannelSize = size / 12;
		for (int channel = 0; channel < 4; channel++)
		{
			// Собираем значения канала подряд, каналы в обратном порядке
			int iCurChannel = 3 - channel;
			for (int i = 0; i < iChannelSize; i++)
			{
				// Each 12-byte frame holds 4 channels of 3 bytes. For each channel, the first byte
				// becomes the high byte and the second the low byte of a little-endian short, and
				// the third is dropped. Channels are stored in reverse order: for size 24,
				// iChannelSize is 2 and channel 0 fills bytes 12..15.
				buffer[iCurChannel * iChannelSize * 2 + i * 2] = arTmp[i * 12 + channel * 3 + 1];
				buffer[iCurChannel * iChannelSize * 2 + i * 2 + 1] = arTmp[i * 12 + channel * 3];
			}
		}
	}
	
	public void storeBuffer(byte[] buffer, int iSize) throws FileNotFoundException, IOException
	{
		// Разбираем байты по каналам
		sortByChannel(buffer, iSize);
		// Byte count per channel. iSize must be a multiple of 8, or the blocks no longer line up
		// with the reordered samples. The files must already be open through openChannelsFiles,
		// and each write goes at the file's current pointer.
		int iChannelSize = iSize / 4;
		// Эти значения переданы по 4 канала
		storeChannel(m_arFiles[0], buffer, 0, iChannelSize);
		storeChannel(m_arFiles[1], buffer, iChannelSize, iChannelSize);
		storeChannel(m_arFiles[2], buffer, 2 * iChannelSize, iChannelSize);
		storeChannel(m_arFiles[3], buffer, 3 * iChannelSize, iChannelSize);
	}

	public void storeBuffer2(byte[] buffer, int iSize) throws FileNotFoundException, IOException
	{
		// Разбираем байты по каналам
		sortByChannel2(buffer, iSize);
		// Input has 3 bytes per channel sample but output has 2, so each channel block is iSize /
		// 6 bytes. 24 input bytes give four 4-byte blocks, and only the first 16 bytes of buffer
		// are written. iSize must be a multiple of 12.
		int iChannelSize = iSize / 6; // Тут длина по-2 байта
		// Эти значения переданы по 4 канала, начиная с конца
		storeChannel(m_arFiles[0], buffer, 0 * iChannelSize, iChannelSize);
		storeChannel(m_arFiles[1], buffer, 1 * iChannelSize, iChannelSize);
		storeChannel(m_arFiles[2], buffer, 2 * iChannelSize, iChannelSize);
		storeChannel(m_arFiles[3], buffer, 3 * iChannelSize, iChannelSize);
	}
	
	/**
	 * Вариант записи с прямым порядком каналов
	 */
	public void storeBufferOld(byte[] buffer, int iSize) throws FileNotFoundException, IOException
	{
		// Разбираем байты по каналам
		sortByChannelOld(buffer, iSize);
		int iChannelSize = iSize / 4;
		// Эти значения переданы по 4 канала
		storeChannel(m_arFiles[0], buffer, 0 * iChannelSize, iChannelSize);
		storeChannel(m_arFiles[1], buffer, 1 * iChannelSize, iChannelSize);
		storeChannel(m_arFiles[2], buffer, 2 * iChannelSize, iChannelSize);
		storeChannel(m_arFiles[3], buffer, 3 * iChannelSize, iChannelSize);
	}

	private void storeChannel(RandomAccessFile file, byte[] buffer, int iOffset, int iSize) throws IOException
	{
		file.write(buffer, iOffset, iSize);
	}
	
	public int getSignalLength()
	{
		if (m_iDataSize == 0)
		{
			// Sample count of channel 0 at 2 bytes per sample, cached once nonzero. An empty file
			// is measured again on every call, and setSignalFile does not reset the cache.
			m_iDataSize = (int)m_arSignalFiles[0].length() / 2;
		}

		return m_iDataSize;
	}
	
	public int getPackedSignalLength()
	{
		if (m_iPackedDataSize == 0)
		{
			m_iPackedDataSize = (int)m_arSignalPackedFiles[0].length() / 2;
		}

		return m_iPackedDataSize;
	}
	
	/**
	 * Сигнал упаковывается полностью, 
	 * по парам минимум/максимум
	 * 
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public void storePackedSignal() throws FileNotFoundException, IOException
	{
		byte[] buff = new byte[2];
		FileOutputStream stream = null;
		for (int channel = 0; channel < 4; channel++)
		{
			// Opens the packed file for reading before the stream below truncates and rewrites it.
			// The file must already exist, which the temp-file constructor ensures, and this read
			// handle stays open after the method returns.
			this.initChannelPackedFile(channel);
			try
			{
				stream = new FileOutputStream(this.m_arSignalPackedFiles[channel]);
				SignalLoader signal = new SignalLoader(channel, this, false);
				// Сигнал еще не уплотнен
				int packedSignalRatio = calcPackedSignalRatio();
				signal.open();
				// Упакуем сигнал
				short[] packedSignal = packSignal(signal, 0, signal.getLength(), packedSignalRatio);
				for (int i = 0; i < packedSignal.length; i++)
				{
					// Written low byte first, the same order in which packSignal reads samples.
					buff[0] = (byte)(packedSignal[i] & 0xff);
					buff[1] = (byte)((packedSignal[i] >> 8) & 0xff);
					stream.write(buff);
				}
			}
			finally
			{
				if (stream != null)
				{
					try
					{
						stream.close();
					}
					catch (Exception ignory){}
				}
			}
		}
	}
	
	/**
	 * Вычисляем уплотнение упакованного сигнала
	 *  
	 * @return коэфициент уплотнения
	 */
	public int calcPackedSignalRatio()
	{
		return Global.calcPackedSignalRatio(getSignalLength());
	}
	
	/**
	 * Упаковка всего сигнала в пары минимум/максимум: на каждые ratio отсчетов
	 * сохраняются минимум и максимум в порядке их появления в сигнале.
	 * 
	 * @param signal упаковываемый сигнал
	 * @param ratio выборка отсчетов сигнала
	 * @return массив минимумов/максимумов
	 */
	public static short[] packSignal(SignalLoader signal, int ratio)
	{	
		// Определим длину сигнала
		if (signal == null) return null;
		if (ratio < 1) ratio = 1;
		int n = signal.getLength();
		if (n == 0) return null;
		signal.open();
		signal.rewind();
		int buffSize = 1048576;
		byte[] buff = new byte[buffSize];
		int buffBytes = 0;
		int buffPos = 0;
		// По два значения на каждые ratio отсчетов
		short[] packedSignal = new short[2 * (n / ratio)];
		int index = 0;
		for (int i = 0; i < packedSignal.length / 2; i++)
		{
			if (buffBytes == buffPos)
			{
				// Rounded down to whole samples so buffPos + 1 stays inside the data read. At end
				// of stream, where -1 also rounds to 0, the method returns early and the unfilled
				// pairs stay 0.
				buffBytes = 2 * (signal.read(buff, buffSize) / 2);
				if (buffBytes == 0) return packedSignal;
				buffPos = 0;
			}
			int indexMin, indexMax;
			indexMin = indexMax = index;
			short min, max;
			// Samples are signed 16-bit values, low byte first.
			min = max = (short)((buff[buffPos] & 0xff) | ((buff[buffPos + 1] & 0xff) << 8));
			buffPos += 2;
			for (int j = 1; j < ratio; j++)
			{
				if (buffBytes == buffPos)
				{
					buffBytes = 2 * (signal.read(buff, buffSize) / 2);
					// If the signal ends mid-block, the pair is still stored from the samples seen
					// so far.
					if (buffBytes == 0) break;
					buffPos = 0;
				}
				short value = (short)((buff[buffPos] & 0xff) | ((buff[buffPos + 1] & 0xff) << 8));
				buffPos += 2;
				if (value < min)
				{
					indexMin = index + j;
					min = value;
				}
				else
				if (value > max)
				{
					indexMax = index + j;
					max = value;
				}
			}
			index += ratio;
			// The pair keeps the order in which min and max occurred, so the direction of a spike
			// survives packing. In a flat block both indices are equal and the same value is
			// stored twice.
			if (indexMin < indexMax)
			{
				packedSignal[i * 2] = min;
				packedSignal[i * 2 + 1] = max;
			}
			else
			{
				packedSignal[i * 2] = max;
				packedSignal[i * 2 + 1] = min;
			}
		}

		return packedSignal;
	}
	
	/**
	 * @param signal сигнал, по которому создается сжатая картина
	 * @param from начальная позиция отсчета в сигнале
	 * @param to конечная позиция - непосредственно за последним читаемым
	 * @param ratio степень сжатия
	 * @return сжатые с сохранением характерных выбросов данные сигнала
	 */
	public static short[] packSignal(ISignal signal, int from, int to, int ratio)
	{
		if (signal == null) return null;
		if (ratio < 1) ratio = 1;
		int signalLength = signal.getLength();
		// to is exclusive and is clamped to the signal length. An empty or reversed range gives
		// null, not an empty array.
		if (signalLength < to) to = signalLength;
		int n = to - from;
		if (n <= 0) return null;
		// Packing reads sequentially from sample position from, with the same block rules as the
		// overload above.
		signal.setPosition(from);
		int buffSize = 1048576;
		byte[] buff = new byte[buffSize];
		int buffBytes = 0;
		int buffPos = 0;
		int i;
		int j;
		// По два значения на каждые ratio отсчетов
		short[] packedSignal = new short[2 * (n / ratio)];
		int index = 0;
		for (i = 0; i < packedSignal.length / 2; i++)
		{
			if (buffBytes == buffPos)
			{
				buffBytes = 2 * (signal.read(buff, buffSize) / 2);
				if (buffBytes == 0) return packedSignal;
				buffPos = 0;
			}
			int indexMin, indexMax;
			indexMin = indexMax = index;
			short min, max;
			min = max = (short)((buff[buffPos] & 0xff) | ((buff[buffPos + 1] & 0xff) << 8));
			buffPos += 2;
			for (j = 1; j < ratio; j++)
			{
				if (buffBytes == buffPos)
				{
					buffBytes = 2 * (signal.read(buff, buffSize) / 2);
					if (buffBytes == 0) break;
					buffPos = 0;
				}
				short value = (short)((buff[buffPos] & 0xff) | ((buff[buffPos + 1] & 0xff) << 8));
				buffPos += 2;
				if (value < min)
				{
					indexMin = index + j;
					min = value;
				}
				else
				if (value > max)
				{
					indexMax = index + j;
					max = value;
				}
			}
			index += ratio;
			if (indexMin < indexMax)
			{
				packedSignal[i * 2] = min;
				packedSignal[i * 2 + 1] = max;
			}
			else
			{
				packedSignal[i * 2] = max;
				packedSignal[i * 2 + 1] = min;
			}
		}

		return packedSignal;
	}
	
	/**
	 * Читаем 2 байта в значение short
	 * 
	 * @return прочитанное значение
	 */
	private static short readShort(byte[] array, int offset)
	{
		short result = 0;
		for (int i = 0; i < 2; i++)
			result |= ((0xff & array[offset + i])) << (i * 8);
		return result;
	}
	
	/**
	 * Упаковываем текущий сигнал
	 *  
	 * @param signal массив значений сигнала
	 * @return массив минимумов/максимумов
	 * @throws IOException 
	 * @throws FileNotFoundException 
	 */
	public short[] packSignal(short[] signal) throws FileNotFoundException, IOException
	{	
		int ratio = calcPackedSignalRatio();
		// With ratio 1 or less the argument array itself is returned. The ratio comes from channel
		// 0's stored file length, not from signal.length.
		if (ratio <= 1) return signal;
		if (signal == null) return signal;
		int indexMin, indexMax;
		indexMin = indexMax = 0;
		short min, max;
		min = max = 0;
		// По два значения на каждые ratio отсчетов
		int n = signal.length;
		// The last signal.length % ratio samples are dropped, as in the streaming overloads.
		short[] packedSignal = new short[2 * (n / ratio)];
		int index = 0;
		for (int i = 0; i < packedSignal.length / 2; i++)
		{
			indexMin = indexMax = index;
			min = max = signal[index];
			for (int j = 1; j < ratio; j++)
			{
				if (signal[index + j] < min)
				{
					indexMin = index + j;
					min = signal[indexMin];
				}
				else
				if (signal[index + j] > max)
				{
					indexMax = index + j;
					max = signal[indexMax];
				}
			}
			index += ratio;
			if (indexMin < indexMax)
			{
				packedSignal[i * 2] = min;
				packedSignal[i * 2 + 1] = max;
			}
			else
			{
				packedSignal[i * 2] = max;
				packedSignal[i * 2 + 1] = min;
			}
		}
		
		return packedSignal;
	}
	
	/* ************** Далее идут методы для работы самого устройства с файлами сигналов *******************************/
	
	
	/**
	 * Открыть рабочие файлы для чтения/записи
	 *  
	 * @throws FileNotFoundException 
	 */
	public void openChannelsFiles() throws FileNotFoundException
	{
		try
		{
			// Mode "rw" creates a missing file, so this fails only when the path cannot be opened.
			for (int i = 0; i < 4; i++)
				m_arFiles[i] = new RandomAccessFile(this.m_arSignalFiles[i], "rw");
		}
		catch (FileNotFoundException ex)
		{
			// Closes the channels that opened before the failure, then rethrows. The array still
			// holds those closed handles.
			for (int i = 0; i < 4; i++)
				try
				{
					if (m_arFiles[i] != null) m_arFiles[i].close();
				}
				catch (IOException ignory){}
			throw ex;
		}
	}

	/**
	 * Закрыть рабочие файлы для чтения/записи
	 */
	public void closeChannelsFiles()
	{
		for (int i = 0; i < 4; i++)
		{
			try
			{
				if (m_arFiles[i] != null) m_arFiles[i].close();
			}
			catch (IOException ignory){}
		}
	}

	/**
	 * Получить файл сигнала для данного канала
	 * 
	 * @param iChannel номер канала
	 * @return файл
	 */
	public RandomAccessFile getChannelFile(int iChannel)
	{
		return m_arFiles[iChannel];
	}

	/**
	 * Чтение из файла
	 * 
	 * @param iChannel номер канала
	 * @param buff буфер для чтения
	 * @param n число байтов
	 * @return число прочитанных байтов
	 * @throws IOException
	 */
	public int read(int iChannel, byte[] buff, int n) throws IOException 
	{
		// Returns the byte count, or -1 at end of file. The channel must be opened first.
		return m_arFiles[iChannel].read(buff, 0, n);
	}
	
	/**
	 * Чтение из упакованного файла
	 * 
	 * @param iChannel номер канала
	 * @param buff буфер для чтения
	 * @param n число байтов
	 * @return число прочитанных байтов
	 * @throws IOException
	 */
	public int readPacked(int iChannel, byte[] buff, int n) throws IOException 
	{
		return m_arFilesPacked[iChannel].read(buff, 0, n);
	}
	
	/**
	 * Инициализировать канал для чтения (открыть файл на чтение)
	 * 
	 * @throws FileNotFoundException 
	 */
	public void initChannelFile(int iChannel) throws FileNotFoundException
	{
		m_arFiles[iChannel] = new RandomAccessFile(m_arSignalFiles[iChannel], "r");
	}

	/**
	 * Инициализировать упакованный канал для чтения (открыть файл на чтение)
	 * 
	 * @throws FileNotFoundException 
	 */
	public void initChannelPackedFile(int iChannel) throws FileNotFoundException
	{
		m_arFilesPacked[iChannel] = new RandomAccessFile(m_arSignalPackedFiles[iChannel], "r");
	}

	/**
	 * Внешнее закрытие файла
	 * 
	 * @param iChannel номер канала
	 */
	public void close(int iChannel)
	{
		try
		{
			if (m_arFiles[iChannel] != null) m_arFiles[iChannel].close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// Set to null so that later close calls and deleteTemproryFiles skip this channel.
		m_arFiles[iChannel] = null;
	}

	/**
	 *Внешнее открытие файла (например, после записи данных)
	 * 
	 * @param iChannel номер канала
	 */
	public void open(int iChannel)
	{
		try
		{
			m_arFiles[iChannel] = new RandomAccessFile(m_arSignalFiles[iChannel], "rw");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 *открытие упакованного файла (например, после записи данных)
	 * 
	 * @param iChannel номер канала
	 */
	public void openPacked(int iChannel)
	{
		try
		{
			m_arFilesPacked[iChannel] = new RandomAccessFile(m_arSignalPackedFiles[iChannel], "rw");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 *Внешнее закрытие упакованного файла
	 * 
	 * @param iChannel номер канала
	 */
	public void closePacked(int iChannel)
	{
		try
		{
			if (m_arFilesPacked[iChannel] != null) m_arFilesPacked[iChannel].close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		m_arFilesPacked[iChannel] = null;
	}

	/**
	 * Возврат канала сигнала в начало для чтения
	 * 
	 * @throws IOException 
	 */
	public void rewind(int iChannel) throws IOException
	{
		m_arFiles[iChannel].seek(0);
	}
	
	/**
	 * Возврат канала упакованного сигнала в начало для чтения
	 * 
	 * @throws IOException 
	 */
	public void rewindPacked(int iChannel) throws IOException
	{
		m_arFilesPacked[iChannel].seek(0);
	}

	/**
	 * Переместить файл канала на заданную позицию
	 * 
	 * @param iChannel номер канала
	 * @param iPos позиция в файле
	 * @throws IOException 
	 */
	public void seek(int iChannel, int iPos) throws IOException
	{
		// iPos is a byte offset, while getPosition returns a sample index (bytes / 2).
		m_arFiles[iChannel].seek(iPos);
	}
	
	/**
	 * Переместить файл упакованного канала на заданную позицию
	 * 
	 * @param iChannel номер канала
	 * @param iPos позиция в файле
	 * @throws IOException 
	 */
	public void seekPacked(int iChannel, int iPos) throws IOException
	{
		m_arFilesPacked[iChannel].seek(iPos);
	}

	/**
	 * Получить позицию файла для канала
	 * 
	 * @param iChannel номер канала
	 * @return позиция для чтения
	 * @throws IOException 
	 */
	public int getPosition(int iChannel) throws IOException
	{
		// Не забываем, что данные используются в виде short!
		return (int)m_arFiles[iChannel].getFilePointer() / 2;
	}
	
	/**
	 * Получить позицию упакованного файла для канала
	 * 
	 * @param iChannel номер канала
	 * @return позиция для чтения
	 * @throws IOException 
	 */
	public int getPositionPacked(int iChannel) throws IOException
	{
		// Не забываем, что данные используются в виде short!
		return (int)m_arFilesPacked[iChannel].getFilePointer() / 2;
	}

	/**
	 * Удалить все временные файлы
	 */
	public void deleteTemproryFiles()
	{
		for (int i = 0; i < 4; i++)
		{
			// Handles are closed before deleting, since an open file may not be deletable on some
			// platforms. This deletes whichever files are assigned now, including ones set through
			// setSignalFile.
			close(i);
			closePacked(i);
			m_arSignalFiles[i].delete();
			m_arSignalPackedFiles[i].delete();
		}
	}

	/**
	 * Сохранить файлы данных вибросигнала в папке записи БД диагностирования
	 * 
	 * @param strFileName путь записи БД диагностирования
	 * @throws Exception 
	 */
	public void saveDataFiles(String strFileName, Frame parent, boolean bTemp) throws Exception
	{
	    SaveDataDialog dlg = new SaveDataDialog(parent);
	    dlg.setDialogParams(this, strFileName, bTemp);
		dlg.setVisible(true);
		if (!dlg.isDone())
		{
		    JOptionPane optionPane = null;
		    Object[] buttons = new Object[]{Global.getResourceText(1006)}; 
			// IO_ERROR shows the dialog's own message; any other error shows a generic text.
			switch (dlg.getError())
			{
			case SaveDataDialog.IO_ERROR:
			    {
			        optionPane = new JOptionPane(
			                dlg.getErrorMessage(),
			                JOptionPane.ERROR_MESSAGE, 
			                JOptionPane.DEFAULT_OPTION, 
			                null,
			                buttons, 
			                buttons[0]);
			        optionPane.createDialog(parent, Global.getResourceText(2103)).setVisible(true);
				}
				break;
			default:
			    {
	                optionPane = new JOptionPane(
	                		Global.getResourceText(4610),
	                        JOptionPane.ERROR_MESSAGE, 
	                        JOptionPane.DEFAULT_OPTION, 
	                        null,
	                        buttons, 
	                        buttons[0]);
	                optionPane.createDialog(parent, Global.getResourceText(2103)).setVisible(true);
		   		}
		    	break;
			}
			return;
		}
	}
	
	public String getSourceSignalFileName(int iChannel)
	{
		return m_arSignalFiles[iChannel].getAbsolutePath();
	}

	public String formStoreFileName(File dirFile, int iChannel)
	{
		// Same naming as the record-folder constructor; channel numbers in the name start at 1.
		return dirFile.getAbsolutePath() + File.separator + m_iId + "ch" + (iChannel + 1);
	}

	public void deleteSignalFile(int iChannel)
	{
		m_arSignalFiles[iChannel].delete();
	}
	
	public void setSignalFile(int iChannel, String strFileName)
	{
		m_arSignalFiles[iChannel] = new File(strFileName);
	}
	
	public void deletePackedSignalFile(int iChannel)
	{
		m_arSignalPackedFiles[iChannel].delete();
	}

	public String getSourcePackedSignalFileName(int iChannel)
	{
		return m_arSignalPackedFiles[iChannel].getAbsolutePath();
	}
	
	public void setPackedSignalFile(int iChannel, String strFileName)
	{
		m_arSignalPackedFiles[iChannel] = new File(strFileName);
	}
}
