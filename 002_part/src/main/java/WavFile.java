import java.io.DataOutputStream;
import java.io.FileOutputStream;

public class WavFile {
    private short[] data = null;
    private int frequency = 0;
    
    public short[] getData() {
        return this.data;
    }
    
    public void setData(short[] data) {
        this.data = data;
    }

    public int getFrequency() {
        return this.frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * Writes a 44-byte mono 16-bit PCM header followed by signal.getLength() samples. The signal
     * is rewound first so reading always starts at its beginning.
     */
    public boolean save(String filename, ISignal signal) {
        try{
            int len = (signal == null ? 0 : signal.getLength());
            
            DataOutputStream dos = new DataOutputStream(new FileOutputStream(filename));
    
            // "RIFF" header
            dos.writeBytes("RIFF");
    
            // укажем размер файла int,..размер данных+36 байт заголовок или без "RIFF" + 4 байта
            dos.write(intToBytes(36 + 2 * len)); // WAVE (16 бит - 1 промер);
    
            // Вот и сам заголовок
            dos.writeBytes("WAVE"); 
            dos.writeBytes("fmt "); // - сигнатура формата
            dos.write(intToBytes(16));       // 2+2+4+4+2+2 = 16 байт для PCM (дальше идут служебные данные)
    
            dos.write(shortToBytes(1));      // - тэг формата - 2 байта, 1 - PCM
            dos.write(shortToBytes(1));      // - число каналов - 2 байта, 1 - моно
            dos.write(intToBytes(frequency));     // - Sample Rate - 4 байта, число аикликов в сек.
            // Mono 16-bit means 2 bytes per sample, so the byte rate is twice the frequency. For
            // example, 8000 Hz gives 16000.
            dos.write(intToBytes(2 * frequency)); // - Byte Rate - 4 байта, = (NumChannels * BitsPerSample * SampleRate) / 8
            dos.write(shortToBytes(2));      // - Block Align - 2 байта, = NumChannels * BitsPerSample / 8
            dos.write(shortToBytes(16));     // - BitsPerSample - 2 байта, число бит в отсчете
    
            // Перейдем к данным
            dos.writeBytes("data");     // 4 байта сигнатура data
            dos.write(intToBytes(2 * len)); // 4 байта = NumSamples * NumChannels * BitsPerSample/8 - число байт в области данных. 
    
            if (signal != null) {
                signal.rewind();
                
                short val;
                byte[] lo = new byte[2];

                for(int i = 0; i < len; i++) {
                    val = signal.next();
                    
                    // Samples are written little-endian, low byte first, as WAV requires.
                    lo[0] = (byte)val;
                    lo[1] = (byte)(val >> 8);
                    dos.write(lo);
                }                 
            }
    
            dos.flush();
            dos.close();
        }
        catch(Exception e){
            e.printStackTrace();
            return false;
        }
        
        return true;
    }
    
    /**
     * Same layout as save(filename, signal), but takes samples from data. A null data array
     * produces a header with zero data length.
     */
    public boolean save(String filename) {
        DataOutputStream dos;
        boolean bSuccess = false;
        
        try {
            dos = new DataOutputStream(new FileOutputStream(filename));
            dos.writeBytes("RIFF");
            dos.write(intToBytes(36 + (this.data == null ? 0 : 2 * this.data.length)));
            dos.writeBytes("WAVE");
            dos.writeBytes("fmt ");
            dos.write(intToBytes(16));          // 2+2+4+4+2+2 = 16 байт для PCM (дальше идут служебные данные)
    
            dos.write(shortToBytes(1));         // - тэг формата - 2 байта, 1 - PCM
            dos.write(shortToBytes(1));         // - число каналов - 2 байта, 1 - моно
            dos.write(intToBytes(this.frequency));     // - Sample Rate - 4 байта, число аикликов в сек.
            dos.write(intToBytes(2 * this.frequency)); // - Byte Rate - 4 байта, = (NumChannels * BitsPerSample * SampleRate) / 8
            dos.write(shortToBytes(2));         // - Block Align - 2 байта, = NumChannels * BitsPerSample / 8
            dos.write(shortToBytes(16));        // - BitsPerSample - 2 байта, число бит в отсчете
    
            // Перейдем к данным
            dos.writeBytes("data");     // 4 байта сигнатура data
            dos.write(intToBytes(this.data == null ? 0 : 2 * this.data.length)); // 4 байта = NumSamples * NumChannels * BitsPerSample/8 - число байт в области данных.
    
            if(this.data != null) {
                byte[] bytedata = new byte[2 * this.data.length];
    
                for(int i = 0; i < this.data.length; i++) {
                    bytedata[i * 2] = (byte)this.data[i];
                    bytedata[(i * 2) + 1] = (byte)(this.data[i] >> 8);
                }
                
                dos.write(bytedata);
            }
    
            dos.flush();
            dos.close();
            bSuccess = true;
        } catch(Exception e) {}
        
        return bSuccess;
    }

    /**
     * Both helpers produce little-endian bytes. shortToBytes keeps only the low 16 bits of its
     * argument.
     */
    protected byte[] intToBytes(int a) {
        byte[] ret = {(byte)a, (byte)(a >> 8), (byte)(a >> 16), (byte)(a >> 24)};
        return ret;
    }
    
    protected byte[] shortToBytes(int a) {
        byte[] ret = {(byte)a, (byte)(a >> 8)};
        return ret;
    }
}
