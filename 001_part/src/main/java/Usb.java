/*
 * Wraps vendor control requests to a USB device into typed operations. Each method first issues
 * executeCommand with one of the VENDOR_* request codes and then, where data flows, reads or
 * writes the command data block. Any negative driver result becomes -1, null or false. getObj and
 * setObj exchange fixed-length text objects, encoded with a code page picked by language index,
 * and use a first byte of 255 to mark an empty object.
 */
import java.io.UnsupportedEncodingException;

//-----------------------------------------------------------------------------
//-----------------------------------------------------------------------------

class Usb extends UsbDriverCaller
{
  //---------------------------------------------------------------------------
  public static final int VENDOR_START_BULK = 0;
  public static final int VENDOR_GET_PRODUCT_SPECIFICATION = 1;
  public static final int VENDOR_SET_COMMAND_DATA = 2;
  public static final int VENDOR_GET_OBJECT_LENGTH = 3;
  public static final int VENDOR_GET_OBJECT = 4;
  public static final int VENDOR_SET_OBJECT = 5;
  public static final int VENDOR_SET_RANGE = 6;  
  public static final int VENDOR_GET_QUANTIZATION = 7;
  public static final int VENDOR_SET_ACTIVE_CHANNELS = 8;
  public static final int VENDOR_GET_MSR_NUMBER_OF_DOTS = 9;
  public static final int VENDOR_GET_MSR_K = 10;
  public static final int VENDOR_GET_SCANTIME_RANGE_100_MIN = 11;
  public static final int VENDOR_GET_SCANTIME_RANGE_100_MAX = 12;
  public static final int VENDOR_GET_SCANTIME_RANGE_1000_MIN = 13;
  public static final int VENDOR_GET_SCANTIME_RANGE_1000_MAX = 14;
  public static final int VENDOR_SET_SCANTIME_RANGE_100 = 15;
  public static final int VENDOR_SET_SCANTIME_RANGE_1000 = 16;
  public static final int VENDOR_GET_MSR_DOTS = 17;
  public static final int VENDOR_SET_SIGNAL_LEVEL = 18;
  public static final int VENDOR_MEASURE = 19;

  public static final int ERROR_NO = 0;
  public static final int ERROR_TIMEOUT = 1;  
  public static final int ERROR_UNKNOWN = 2;

  //---------------------------------------------------------------------------

  public static int resetBulk(Handle handle, int address)
  {
    // The 32-bit address is split across the request's two 16-bit parameters: the low half goes as
    // wVal and the high half, via unsigned shift, as wIndex, so 0x00012345 sends 0x2345 and
    // 0x0001. This call uses a fixed 500 timeout rather than IOCTL_TIMEOUT.
    if(executeCommand(handle, VENDOR_START_BULK, address & 0xffff, address >>> 16, 500) < 0) return(-1);
    return(0);
  }

  //---------------------------------------------------------------------------

  public static int[] getProductSpecification(Handle handle)
  {
    byte[] buffer = new byte[6];
    // The request must succeed before the reply is read, and the reply must be exactly 6 bytes;
    // any other count yields null.
    if(executeCommand(handle, VENDOR_GET_PRODUCT_SPECIFICATION, 0, 0, IOCTL_TIMEOUT) < 0) return(null);
    if(readCommandData(handle, buffer, buffer.length, READ_TIMEOUT) != 6) return(null);
    // The reply holds three little-endian 16-bit values, so bytes 0x00, 0x04 give 1024;
    // WriteDialog reads them in order as id, version and model.
    int[] res = {bytesToInt(buffer[0], buffer[1], 0, 0), bytesToInt(buffer[2], buffer[3], 0, 0), bytesToInt(buffer[4], buffer[5], 0, 0)};
    return(res);
  }

  //---------------------------------------------------------------------------

  public static int getObjLength(Handle handle)
  {
    byte[] buffer = new byte[6];
    if(executeCommand(handle, VENDOR_GET_OBJECT_LENGTH, 0, 0, IOCTL_TIMEOUT) < 0) return(-1);
    // Only a reply of exactly one byte is accepted, and that unsigned byte, 0 to 255, is the
    // object length.
    if(readCommandData(handle, buffer, buffer.length, READ_TIMEOUT) != 1) return(-1);
    return(bytesToInt(buffer[0], 0, 0, 0));
  }

  //---------------------------------------------------------------------------

  public static String getObj(Handle handle, int langIndex, int objIndex)
  {
    byte[] buffer = new byte[256];
    if(executeCommand(handle, VENDOR_GET_OBJECT, langIndex, objIndex, IOCTL_TIMEOUT) < 0) return(null);
    int n = readCommandData(handle, buffer, buffer.length, READ_TIMEOUT);
    if(n < 0) return(null);
    // A first byte of 255 is the empty-object marker that setObj writes for blank text.
    if(buffer[0] == (byte) 255) return("");
    // Language index 0 selects Cp1251, and every other index, including -1, falls back to Cp1250.
    String charset = "Cp1250";
    switch(langIndex)
    {
      case 0: // Russian uses the Cyrillic code page
        charset = "Cp1251";
      break;
    }
    String text = "";
    try
    {
      // Trim drops the space padding that setObj adds up to the object length; if the code page is
      // unavailable the result stays empty.
      text = new String(buffer, 0, n, charset).trim();
    }
    catch(UnsupportedEncodingException e)
    {}
    return(text);
  }

  //---------------------------------------------------------------------------

  public static boolean setObj(Handle handle, String text, int objLength, int langIndex, int objIndex)
  {
    byte[] buffer = new byte[256];
    // SET_COMMAND_DATA, then the data block, then SET_OBJECT with the language and object index
    // run in this order, and any negative result stops the sequence with false.
    if(executeCommand(handle, VENDOR_SET_COMMAND_DATA, 0, 0, IOCTL_TIMEOUT) < 0) return(false);
    // text must not be null, since trim is called on it.
    if((text = text.trim()).length() != 0)
    {
      String charset = "Cp1250";
      switch(langIndex)
      {
        case 0: // Russian uses the Cyrillic code page
          charset = "Cp1251";
        break;
      }
      byte[] textBytes = null;
      try
      {
        textBytes = text.getBytes(charset);
      }
      catch(UnsupportedEncodingException e)
      {}
      int n;
      // Encoded text longer than objLength is cut to objLength bytes.
      if((n = textBytes == null ? 0 : textBytes.length) > objLength) n = objLength;
      for(int i = 0; i < n; i++) buffer[i] = textBytes[i];
      // Positions after the text up to objLength become spaces, so "ab" with objLength 5 gives a,
      // b, 32, 32, 32; text already as long as objLength gets no padding.
      for(int i = textBytes.length; i < objLength; i++) buffer[i] = (byte) 32;
    }
    else
    {
      // Blank text is sent as the 255 marker that getObj turns back into an empty string.
      buffer[0] = (byte) 255;
    }
    // Exactly objLength bytes of the 256-byte buffer are written, so objLength is expected to be
    // at most 256.
    if(writeCommandData(handle, buffer, objLength, WRITE_TIMEOUT) < 0) return(false);
    if(executeCommand(handle, VENDOR_SET_OBJECT, langIndex, objIndex, IOCTL_TIMEOUT) < 0) return(false);
    return(true);
  }

  //---------------------------------------------------------------------------
}

//-----------------------------------------------------------------------------
