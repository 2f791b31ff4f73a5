//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------

public class UsbDriverCaller
{
  //---------------------------------------------------------------------------
  // Variables
  //---------------------------------------------------------------------------

  public static final int IOCTL_TIMEOUT = 100;
  /**
   * Usb passes IOCTL_TIMEOUT to executeCommand, READ_TIMEOUT to readCommandData and WRITE_TIMEOUT
   * to writeCommandData, in whatever unit the native side expects.
   */
  public static final int READ_TIMEOUT = 500;
  public static final int WRITE_TIMEOUT = 500;

  //---------------------------------------------------------------------------
  // Native methods
  //---------------------------------------------------------------------------

  public static native int getDebugValue();
  public static native String getDebugString();
  public static native int getInvalidHandleValue();
  public static native int getError();
  public static native Handle open(int[] devices);
  public static native void close(Handle handle);
  public static native int read(Handle handle, byte[] buffer, int bytesToRead, int timeout);
  public static native int write(Handle handle, byte[] buffer, int bytesToWrite, int timeout);
  /**
   * bRequest carries one of Usb's VENDOR_* codes, and wVal and wIndex carry its two parameters;
   * callers treat a negative return as failure.
   */
  public static native int executeCommand(Handle handle, int bRequest, int wVal, int wIndex, int timeout);
  /**
   * Returns the number of bytes read, which Usb compares with the size it expects, or a negative
   * value on failure.
   */
  public static native int readCommandData(Handle handle, byte[] buffer, int bytesToRead, int timeout);
  public static native int writeCommandData(Handle handle, byte[] buffer, int bytesToWrite, int timeout);

  //---------------------------------------------------------------------------
  // Class Handle
  //---------------------------------------------------------------------------

  public static class Handle
  {
    //-------------------------------------------------------------------------

    private static final int INVALID_HANDLE = UsbDriverCaller.getInvalidHandleValue();

    /**
     * Each handle starts at the invalid value supplied by the native layer when Handle is first
     * loaded, so the native library must already be loaded by then.
     */
    private int readCommandHandle = INVALID_HANDLE;
    private int writeCommandHandle = INVALID_HANDLE;
    private int readHandle = INVALID_HANDLE;
    private int writeHandle = INVALID_HANDLE;

    //-------------------------------------------------------------------------

    public boolean isValid()
    {
      // Validity rests on readCommandHandle alone; the other three handles are not checked.
      if(readCommandHandle == INVALID_HANDLE) return(false);
      return(true);
    }

    //-------------------------------------------------------------------------
  }

  //---------------------------------------------------------------------------
  // Static b2i et al
  //---------------------------------------------------------------------------

  public static int bytesToInt(int byte0, int byte1, int byte2, int byte3)
  {
    // Assembles a little-endian int; the masks discard sign extension from negative byte
    // arguments, so (byte)0xFF, 0x01, 0, 0 gives 0x1FF, that is 511.
    return 0xff & byte0 | 0xff00 & (byte1 << 8) | 0xff0000 & (byte2 << 16) | 0xff000000 & (byte3 << 24);
  }

  //---------------------------------------------------------------------------

  protected static float bytesToFloat(int byte0, int byte1, int byte2, int byte3)
  {
    // Reinterprets the four bytes as IEEE 754 float bits rather than converting a numeric value.
    return Float.intBitsToFloat(bytesToInt(byte0, byte1, byte2, byte3));
  }

  //---------------------------------------------------------------------------
}

//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------
