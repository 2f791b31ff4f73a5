/**
 * Declares static native calls into a USB driver plus byte-packing helpers for device commands. A
 * Handle holds four native handle numbers, each starting at the invalid value reported by native
 * code, and counts as valid by its read-command handle alone. bytesToInt and bytesToFloat rebuild
 * little-endian values from received bytes, and intToBytes splits an int back out.
 */
public class UsbDriverCaller {
    public static final int IOCTL_TIMEOUT = 100;
    public static final int READ_TIMEOUT = 500;
    public static final int WRITE_TIMEOUT = 500;
    public static final int LONG_READ_TIMEOUT = 2000;

    public static native int getDebugValue();
    public static native String getDebugString();
    public static native int getInvalidHandleValue();
    public static native int getError();

    public static native Handle open(int[] params);
    public static native void close(Handle handle);
    public static native int read(Handle handle, byte[] buff, int size, int timeout);
    public static native int write(Handle handle, byte[] buff, int size, int timeout);

    public static native int executeCommand(Handle handle, int cmd, int param, int param2, int timeout);
    public static native int readCommandData(Handle handle, byte[] buff, int size, int timeout);
    public static native int writeCommandData(Handle handle, byte[] buff, int size, int timeout);

    public static class Handle {
        /**
         * Set by a native call when Handle is first initialized, so the native library must
         * already be linked then or class initialization fails.
         */
        private final static int INVALID_HANDLE = getInvalidHandleValue(); 

        private int readCommandHandle = INVALID_HANDLE;
        private int writeCommandHandle = INVALID_HANDLE;
        private int readHandle = INVALID_HANDLE;
        private int writeHandle = INVALID_HANDLE;

        public boolean isValid() {
            return this.readCommandHandle != INVALID_HANDLE;
        }
    }  

    protected static int bytesToInt(int b0, int b1, int b2, int b3) {
        // Shifts bind tighter than &, so each byte is shifted then masked, dropping sign
        // extension; bytes 0x34, 0x12, 0, 0 give 0x1234.
        return
              (0x000000FF & b0)        |
              (0x0000FF00 & b1 << 8)   |
              (0x00FF0000 & b2 << 16)  |
              (0xFF000000 & b3 << 24)  ;
        
    }

    protected static float bytesToFloat(int b0, int b1, int b2, int b3) {
        return Float.intBitsToFloat(bytesToInt(b0, b1, b2, b3));
    }

    public static void intToBytes(int iValue, byte[] arrbtDestination, int iStartPos, int iLength) {
        int iEndPos = iStartPos + iLength;

        if(iEndPos > arrbtDestination.length) {
            throw new IllegalArgumentException();
        }

        // Writes the low byte first and throws if the range runs past the array end.
        for(int iIdx = iStartPos; iIdx < iEndPos; iIdx++) {
            arrbtDestination[iIdx] = (byte)(iValue & 0x000000FF);
            iValue >>= 8;
        }
    }
}
