/*
 * Wraps one libusb device connection, shared through the getInstance object, and offers bulk reads
 * and writes plus small command/reply exchanges. open initializes libusb, scans the buses and
 * looks for the first vendor/product pair. If that device is absent, open throws. If the device is
 * found but cannot be opened, open falls back to the second pair and its own read endpoint. read
 * and write return the byte count or -1. Each exchange method writes a short command starting with
 * a fixed byte, reads a fixed-size reply and treats any failed or short transfer as failure.
 */
import ch.ntb.usb.Device;
import ch.ntb.usb.LibusbJava;
import ch.ntb.usb.USB;
import ch.ntb.usb.USBException;
import ch.ntb.usb.USBTimeoutException;

import java.io.UnsupportedEncodingException;

public class USBHandler {
    public static final int VID_VIBRAN31 = 1003;
    public static final int PID_VIBRAN31 = 769;
    public static final int VID_VIBRAN4 = 1155;
    public static final int PID_VIBRAN4 = 800;
    private static final int READ_ENDPOINT_ID = 130;
    private static final int WRITE_ENDPOINT_ID = 1;
    private static final int READ_ENDPOINT_ID2 = 129;
    private static final int WRITE_ENDPOINT_ID2 = 1;
    private Device m_usbDevice = null;
    /**
     * Created eagerly and, with the private constructor, the only instance.
     */
    private static USBHandler m_instance = new USBHandler();
    /**
     * Set only by read: 0 after success, 1 after a timeout, 2 after any other USB error.
     */
    private int m_iError = 0;
    private int m_iReadEndpoint;
    private int m_iWriteEndpoint;

    private USBHandler() {

    }

    public static USBHandler getInstance() {
        return m_instance;
    }

    public boolean isOpened() {
        if (m_usbDevice == null)
            return false;
        return m_usbDevice.isOpen();
    }

    public void open() throws USBException, Exception {
        initialize();
    }

    private void initialize() throws USBException, Exception {

        // Calling open on an already open device does nothing.
        if (m_usbDevice != null && m_usbDevice.isOpen()) return;

        LibusbJava.usb_init();

        // identify busses
        LibusbJava.usb_find_busses();

        // find all connected devices
        LibusbJava.usb_find_devices();

        m_usbDevice = USB.getDevice((short) VID_VIBRAN31, (short) PID_VIBRAN31);
        if (m_usbDevice == null) {
            throw new Exception();
        }

        boolean bSuccess;
        try {
            // Opens configuration 1, interface 0 and alternate setting -1; a failure here falls
            // through to the second device.
            m_usbDevice.open(1, 0, -1);
            m_iWriteEndpoint = WRITE_ENDPOINT_ID;
            m_iReadEndpoint = READ_ENDPOINT_ID;
            bSuccess = true;
        } catch (USBException e) {
            e.printStackTrace();
            bSuccess = false;
        }
        if (!bSuccess) {
            m_usbDevice = USB.getDevice((short) VID_VIBRAN4, (short) PID_VIBRAN4);
            if (m_usbDevice == null) {
                throw new Exception();
            }
            // If the second device also fails to open, the exception propagates to the caller.
            m_usbDevice.open(1, 0, -1);
            m_iWriteEndpoint = WRITE_ENDPOINT_ID2;
            m_iReadEndpoint = READ_ENDPOINT_ID2;
        }
    }

    public void close() throws USBException {
        m_usbDevice.close();
    }

    public int read(byte[] arbData, int iSize, int iTimeout) {
        int iReturn = -1;

        try {
            // The final false asks the library not to reopen the device on timeout; recovery is
            // done by the reset below.
            iReturn = m_usbDevice.readBulk(m_iReadEndpoint, arbData, iSize, iTimeout, false);
            m_iError = 0;
        } catch (USBException ex) {
            if (ex instanceof USBTimeoutException)
                m_iError = 1;
            else
                m_iError = 2;
            // Any read error resets the device; a failing reset is ignored so read still returns
            // -1.
            try {
                m_usbDevice.reset();
            } catch (USBException e) {
            }
            ex.printStackTrace();
        }

        return iReturn;
    }

    public int write(byte[] arbData, int iSize, int iTimeout) {
        int iReturn = -1;

        try {
            iReturn = m_usbDevice.writeBulk(m_iWriteEndpoint, arbData, iSize, iTimeout, false);
        } catch (USBException ex) {
            ex.printStackTrace();
        }

        return iReturn;
    }

    public int[] getProductSpecification() {
        int iResult;

        final int iAnswerSize = 6;
        byte[] buffer = new byte[iAnswerSize];
        byte[] c = new byte[1];
        c[0] = 1;

        iResult = write(c, 1, 100);
        if (iResult < 0) return null;

        int n = read(buffer, buffer.length, 500);
        if (n != iAnswerSize) return null;

        // Builds three values from consecutive byte pairs of the six-byte reply.
        int[] r = {
                UsbDriverCaller.bytesToInt(buffer[0], buffer[1], 0, 0),
                UsbDriverCaller.bytesToInt(buffer[2], buffer[3], 0, 0),
                UsbDriverCaller.bytesToInt(buffer[4], buffer[5], 0, 0),
        };

        return r;
    }

    public String getObj(int iLanguage, int iIndex) {
        int iResult;
        String r;

        byte[] c = {4, (byte) iLanguage, (byte) iIndex};
        iResult = write(c, c.length, 100);
        if (iResult < 0) return null;

        byte[] buffer = new byte[16];
        int n = read(buffer, buffer.length, 500);
        if (n != buffer.length) return null;

        // A first byte of 0xFF marks an empty entry, matching what setObj writes for a blank name.
        if (buffer[0] == -1) return "";

        String charset = "Cp1250";
        // Language 0 uses Cp1251 and every other language Cp1250; setObj applies the same rule.
        if (iLanguage == 0) charset = "Cp1251";
        try {
            // trim strips the space padding that setObj writes.
            r = (new String(buffer, 0, n, charset)).trim();
        } catch (UnsupportedEncodingException e) {
            r = "";
        }

        return r;
    }

    public int getObjLength() {
        int iResult;

        byte[] c = {3};
        iResult = write(c, c.length, 100);
        if (iResult < 0) return -1;

        final int iAnswerSize = 6;
        byte[] buffer = new byte[iAnswerSize];
        // Only one byte is requested, even though the buffer holds six.
        iResult = read(buffer, 1, 500);
        if (iResult != 1) return -1;

        return UsbDriverCaller.bytesToInt(buffer[0], 0, 0, 0);
    }

    boolean setObj(String name, int iLength, int iLanguage, int iIndex) {
        int iResult;

        byte[] buffer = new byte[256];
        buffer[0] = 5;
        // The length byte is the field length plus 2; e.g. iLength 12 sends 14.
        buffer[1] = (byte) (iLength + 2);
        buffer[2] = (byte) iLanguage;
        buffer[3] = (byte) iIndex;

        name = name.trim();
        if (name.length() != 0) {
            String charset = "Cp1250";
            if (iLanguage == 0) charset = "Cp1251";
            byte[] b = null;
            try {
                b = name.getBytes(charset);
            } catch (UnsupportedEncodingException ignore) {
            }
            int n = b == null ? 0 : b.length;
            // The name is cut to iLength bytes and padded with spaces; e.g. "Cat" with iLength 5
            // sends C, a, t and two spaces, 9 bytes in all.
            if (n > iLength) n = iLength;
            for (int i = 0; i < n; i++) buffer[i + 4] = b[i];
            for (int i = b.length; i < iLength; i++) buffer[i + 4] = (byte) ' ';
        } else buffer[4] = (byte) 0xFF;

        iResult = write(buffer, 4 + iLength, 500);
        if (iResult < 0) return false;

        iResult = read(buffer, 1, 100);
        if (iResult < 0) return false;

        // Succeeds only when the first reply byte equals 2.
        if (buffer[0] != 2) return false;

        return true;
    }
}
