import ch.ntb.usb.Device;
import ch.ntb.usb.LibusbJava;
import ch.ntb.usb.USB;
import ch.ntb.usb.USBException;
import ch.ntb.usb.USBTimeoutException;
import ch.ntb.usb.Usb_Bus;
import ch.ntb.usb.Usb_Device;
import ch.ntb.usb.Usb_Device_Descriptor;

import java.io.UnsupportedEncodingException;

/** Az USB eszközzel való kommunikációhoz tartozó metódusok. 
 */
public class USBHandler implements Runnable
{



    /**
     * Vendor and product pairs accepted by checkDevice and initialize.
     */
    public static final int VID_VIBRAN31 = 0x3EB;

    public static final int PID_VIBRAN31 = 0x301;

    public static final int VID_VIBRAN4 = 0x483; 

    public static final int PID_VIBRAN4 = 0x320;

    /**
     * Endpoint addresses with bit 7 set (0x82, 0x81) are IN endpoints used for reading. 0x01 is
     * the OUT endpoint used for writing.
     */
    private final static int READ_ENDPOINT_ID = 0x82;

    private final static int WRITE_ENDPOINT_ID = 0x01;

    private final static int READ_ENDPOINT_ID2 = 0x81;

    private final static int WRITE_ENDPOINT_ID2 = 0x01;

    /**
     * Overwritten by every read and write, so getError only describes the most recent transfer,
     * not a whole command and reply exchange.
     */
    private int m_iError = 0;

    private Device m_usbDevice = null;

    private Thread m_thread; 

    private boolean m_bCancel = false;

    /**
     * Chosen by initialize according to which model was opened. Every read and write uses these
     * values.
     */
    private int m_iReadEndpoint;

    private int m_iWriteEndpoint;

    /** Az osztály példánya. */
    private static USBHandler m_instance = new USBHandler();

    /**
     * Private constructor: the only instance is m_instance, and getInstance returns it.
     */
    private USBHandler()
    {
    }

    /** Visszaadja az osztály példányát. 
    *
    * @return Az osztály példánya
    */
    public static USBHandler getInstance()
    {
        return m_instance;
    }

    /**
     * Hiba kód kérése.
     * @return Hiba kód
     * <dl compact> 
     * <li>   0 - Nincs hiba</li>
     * <li>   1 - Timeout</li>
     * <li>   2 - Egyéb hiba</li>
     * </dl>
     */
    public int getError()
    {
        return m_iError;
    }

    /**
     * Megállítja az adatfeldolgozást
     */
    public void abortDataTransfer()
    {
        byte[] arbData = new byte[1];
        
        arbData[0] = 0x16;
        // The write result is not returned. Callers can only see a failure through getError.
        this.write(arbData,1,100);
        
    }
    
    /**
     * Alaphelyzetbe állítja a port adatfeldolgozását
     */
    public boolean resetBulk(int iAddress)
    {
        byte[] arbData = new byte[5];
        
        arbData[0] = 0x0; // resetelni 
        // The address takes bytes 1 to 4 after the command byte. The one-byte reply is only
        // checked for success, and its value is not inspected.
        UsbDriverCaller.intToBytes(iAddress, arbData, 1, 4);
        if ( write(arbData,5,100) < 0)
            return false;
        if ( this.read(arbData,1,500) < 0)
            return false;
        return true;
    }

    /** Megadja, hogy az eszköz meg van-e nyitva
     * @return Ha megnyitott true egyébként false
     */
    public boolean isOpened()
    {
        // No device has been assigned before the first initialize.
        if(m_usbDevice == null)
            return false;
        
        return m_usbDevice.isOpen();
    }
    
    /** Megnyitja az eszközt
     * @throws USBException Ha hiba merül fel parancs közben
     * @throws Exception Ha nem talál csatlakoztatott eszközt
     */
    public void open() throws USBException, Exception
    {
        initialize();
    }

    public boolean checkDevice()
    {
        // Go through possible busses and fetch devices
        LibusbJava.usb_init();
        
        /* find all busses */
        LibusbJava.usb_find_busses();
        
        /* find all connected devices */
        LibusbJava.usb_find_devices();
            
        Usb_Bus bus = null;
        Usb_Device dev = null;
            
        try
        {
            bus = USB.getBus();
            for ( ; bus != null; bus = bus.getNext())
            {
                for (dev = bus.getDevices(); dev != null; dev = dev.getNext())
                {
                    Usb_Device_Descriptor desc = dev.getDescriptor();
                
                    // Returns on the first device matching either vendor and product pair. A
                    // USBException while walking the buses gives false.
                    if( (desc.getIdVendor() == VID_VIBRAN31 && desc.getIdProduct() == PID_VIBRAN31)
                        || (desc.getIdVendor() == VID_VIBRAN4 && desc.getIdProduct() == PID_VIBRAN4))
                    {
                        return true;
                    }
                }
            }
        }
        catch (USBException e1)
        {
            e1.printStackTrace();
        }
        return false;
    }
    
    /** Rákeres az eszközre és megpróbálja megnyitni. Ha a VIBRAN31 nem nyitható meg, a VIBRAN4 eszközzel próbálkozik.
     * Beállítja az m_iWriteEndpoint, m_iReadEndpoint mezőket.
     * @throws USBException Ha hiba merül fel az elérés közben
     * @throws Exception Ha nem talál csatlakoztatott eszközt
     */
    private void initialize() throws USBException, Exception
    {
        boolean bSuccess = false;
        // Go through possible busses and fetch devices
        LibusbJava.usb_init();
        
        /* find all busses */
        LibusbJava.usb_find_busses();
        
        /* find all connected devices */
        LibusbJava.usb_find_devices();
        
        m_usbDevice = USB.getDevice((short)VID_VIBRAN31, (short)PID_VIBRAN31);
        
        if(m_usbDevice == null)
        {
            throw new Exception();
        }
        
        try
        {
            /* open device */
            m_usbDevice.open(1, 0, -1);
            m_iWriteEndpoint = WRITE_ENDPOINT_ID;
            
            m_iReadEndpoint = READ_ENDPOINT_ID;
            bSuccess = true;
        }
        catch(USBException e1)
        {
            e1.printStackTrace();
        }
        // The second model is tried only when opening the first one throws a USBException. A null
        // lookup result for the first model ends the method at once with an exception.
        if(bSuccess == false)
        {
            m_usbDevice = USB.getDevice((short)VID_VIBRAN4, (short)PID_VIBRAN4);
            
            if(m_usbDevice == null)
            {
                throw new Exception();
            }
            /* open device */
            m_usbDevice.open(1, 0, -1);
            m_iWriteEndpoint = WRITE_ENDPOINT_ID2;
            m_iReadEndpoint = READ_ENDPOINT_ID2;
            
        } 
    }

    /** Bezárja az eszközt
     * @throws USBException Ha hiba merül fel a bezáráskor
     */
    public void close() throws USBException
    {
        m_usbDevice.close();
    }
    
    /** Beolvassa a mérési eredményt. Handshake-el tartva a kommunikációt
     * 
     * @param arbData A olvasott adatok helyére vezet a referencia, amibe bele is kerülnek az adatok
     * @param iDataLength Hány bájtot asképp olvasson, hány bájt fér el a tömbben
     * @param iTimeout Milyen idő alatt hajtsa végre a műveletet
     * @return A parancs lezárása után az USBHandler.read() metódus hívja, ennek visszatérési érteke
     */
    public int doReadTranzaction(byte[] arbData, int iDataLength, int iTimeout)
    {
        int iRet = -1;		//hibakod beallitas
        
        // The one-byte request overwrites arbData[0]. The reply is then read into the same array.
        arbData[0] = 0x15;	// jel lekerdezese
        
        iRet = write(arbData,1,100);
        if(iRet < 0)
        {
            return iRet;
        }
        iRet = read(arbData,iDataLength,500);
        
        return iRet;
    }

    /** Beolvassa a mérési eredményt. Handshake-el tartva a kommunikációt
     * 
     * @param arbData A olvasott adatok helyére vezet a referencia, amibe bele is kerülnek az adatok
     * @param iDataLength Hány bájtot asképp olvasson, hány bájt fér el a tömbben
     * @param iTimeout Milyen idő alatt hajtsa végre a műveletet
     * @param iCellIdx Melyik cellát kérjük le
     * @return A parancs lezárása után az USBHandler.read() metódus hívja, ennek visszatérési érteke
     */
    public int doReadTranzaction(byte[] arbData, int iDataLength, int iTimeout, int iCellIdx, int iReadStage)
    {
        int iRet = -1;		//hibakod beallitas
        
        // arbData serves as both the request and the reply buffer. It needs at least 6 bytes: the
        // command, a 4-byte cell index from offset 1, and the stage byte at offset 5. The reply
        // overwrites the request.
        arbData[0] = 0x15;	// jel lekerdezese
        UsbDriverCaller.intToBytes(iCellIdx, arbData, 1, 4);
        arbData[5] = (byte) iReadStage;
        iRet = write(arbData,6,100);
        if(iRet < 0)
        {
            return iRet;
        }
        iRet = read(arbData,iDataLength,500);
        
        return iRet;
    }
    
    /** Beolvassa a mérési eredményt. Handshake-el tartva a kommunikációt
     * 
     * @param arbData A olvasott adatok helyére vezet a referencia, amibe bele is kerülnek az adatok
     * @param iDataLength Hány bájtot asképp olvasson, hány bájt fér el a tömbben
     * @param iTimeout Milyen idő alatt hajtsa végre a műveletet
     * @param iCellIdx Melyik cellát kérjük le
     * @param iReadStage olvasási lépés 0 - metadata, 1 - adatgörbe
     * @return A parancs lezárása után az USBHandler.read() metódus hívja, ennek visszatérési érteke
     */
    public int doDecrementReadTranzaction(byte[] arbData, int iDataLength, int iTimeout, int iCellIdx, int iReadStage)
    {
        int iRet = -1;		//hibakod beallitas
        
        arbData[0] = 0x19;	// jel lekerdezese
        UsbDriverCaller.intToBytes(iCellIdx, arbData, 1, 4);
        arbData[5] = (byte) iReadStage;
        iRet = write(arbData,6,100);
        if(iRet < 0)
        {
            return iRet;
        }
        iRet = read(arbData,iDataLength,500);
        
        return iRet;
    }

    public int doDecrementReadTranzaction(byte[] arbData, int iDataLength, int iTimeout)
    {
        int iRet = -1;		//hibakod beallitas
        
        arbData[0] = 0x19;	// jel lekerdezese
        
        iRet = write(arbData,1,100);
        if(iRet < 0)
        {
            return iRet;
        }
        iRet = read(arbData,iDataLength,500);
        
        return iRet;
    }

    /** Olvas az eszközből
     * 
     * @param arbData A referencia melyik tömbbe szeretnénk felpakolni a kiolvasott értéket
     * @param iDataLength Hány bájtot olvasson ki
     * @param iTimeout Milyen hosszú ideig tarthat a kommunikáció, illetve mikor számít a kommunikáció elszállottnak
     * @return Hiba esetén -1, egyébként a beolvasott bájtok száma
     */
    public int read(byte[] arbData, int iDataLength, int iTimeout)
    {
        int ret = -1;
        
        try
        {
            // Any USBException resets the device and returns -1; the read is not retried, and a
            // failed reset is ignored. The return value is otherwise the byte count from readBulk,
            // which can be shorter than iDataLength, so callers compare it with the length they
            // expect.
            ret = m_usbDevice.readBulk(m_iReadEndpoint, arbData, iDataLength, iTimeout, false);
            m_iError = 0;
        }
        catch (USBException ex)
        {
            if(ex instanceof USBTimeoutException)
            {
                m_iError = 1;
            }
            else
                m_iError = 2;
            try{
            m_usbDevice.reset();
            }catch(USBException ig){}
            ex.printStackTrace();
        }
        
        return ret;
    }

    /** Ír az eszközre
     * 
     * @param arbData A referencia melyik tömbből szeretnénk az értéket elküldeni
     * @param iDataLength Hány bájtot írjon ki
     * @param iTimeout Milyen hosszú ideig tarthat a kommunikáció, illetve mikor számít a kommunikáció elszállottnak
     * @return Hiba esetén -1, egyébként a kiírt bájtok száma
     */
    public int write(byte[] arbData, int iDataLength, int iTimeout)
    {
        int ret = -1;
        
        try
        {
            // Same error handling as read: m_iError becomes 1 on timeout or 2 on any other USB
            // error, the device is reset and -1 is returned.
            ret = m_usbDevice.writeBulk(m_iWriteEndpoint, arbData, iDataLength, iTimeout, false);
            m_iError = 0;
        }
        catch (USBException ex)
        {
            if(ex instanceof USBTimeoutException)
            {
                m_iError = 1;
            }
            else
                m_iError = 2;
            try{
            m_usbDevice.reset();
            }catch(USBException ig){}
            ex.printStackTrace();
        }
        
        return ret;
    }
    
    /** Beolvassa az eszköz modelljét, típusát, verzioját. Sorrend BE_GROUPID, BE_ID, BE_VERSION
     * 
     * @return Sikeres művelet után az adatokat tartalmazó három elemű tömb. Hiba esetén null
     */
    public int[] getProductSpecification()
    {
        byte[] arbData = new byte[6];
        
        if(write(new byte[]{0x1}, 1, 100) < 0)
            return null;
        
        if(read(arbData, arbData.length, 500) != 6)
            return null;
        
        // The six reply bytes give three values, each built from two consecutive bytes with the
        // upper two bytes zero.
        int[] temp_int = {UsbDriverCaller.bytesToInt(arbData[0], arbData[1], 0, 0)
                ,UsbDriverCaller.bytesToInt(arbData[2], arbData[3], 0, 0)
                ,UsbDriverCaller.bytesToInt(arbData[4], arbData[5], 0, 0)};
        return temp_int;
    }
    
 
    
    /** Beolvassa az adott sorhoz tartozo szöveget
     * 
     * @param iTableID - 0-russian 1-ascii
     * @param iLabelID- a sor indexe
     * @return Egysoros formátumban tartalmazza az eszközben tárolt objektet
     */
    public String getObj(int iTableID, int iLabelID)
    {
        //iTableID - 0-russian 1-ascii
        if(write(new byte[]{0x4, (byte)iTableID, (byte)iLabelID}, 3, 100) < 0)
            return null;
        
        byte[] arbData = new byte[16];
        
        int l = read(arbData, arbData.length, 500); 
        if(l < 0)
            return null;
        
        if((int)arbData[0] == -1)
            return new String("");
        
        String codeType = "Cp1250";
        
        // Table 0 is decoded as Cp1251 and every other table as Cp1250. setObj encodes with the
        // same rule.
        if(iTableID == 0)
            codeType = "Cp1251";
        
        String ret_data_as_string = "";
        
        try
        {
            // Only the l bytes actually received are decoded. Padding spaces are removed by trim.
            ret_data_as_string = new String(arbData, 0,l, codeType).trim();
        }
        catch (UnsupportedEncodingException uee) {}
        
        return ret_data_as_string;
    }
    
    /** Beolvassa az objektum hosszát
     * 
     * @return Az objektum hossza, hiba esetén -1
     */
    public int getObjLength()
    {
        byte[] arbData;
        
        if(write(new byte[]{0x3}, 1, 100) < 0)
            return -1;
        
        arbData = new byte[1];
        if(read(arbData, arbData.length, 500) != 1)
            return -1;
          
        return UsbDriverCaller.bytesToInt(arbData[0], (byte)0, (byte)0, (byte)0);
        
    }
    
    /** Beolvassa a cellák darabszámát
     * 
     * @return Cellák darabszáma
     */
    public int getCellsCount()
    {
        byte[] arbData;
        
        if(write(new byte[]{0x17}, 1, 100) < 0)
            return -1;
        
        arbData = new byte[4];
        if(read(arbData, arbData.length, 500) != 4)
            return -1;
        
        int ret_data = UsbDriverCaller.bytesToInt(arbData[0], arbData[1]
        , arbData[2], arbData[3]);
        
        return ret_data;
    }
    
    public int getDecrementCellsCount()
    {
        byte[] arbData;
        
        if(write(new byte[]{0x18}, 1, 100) < 0)
            return -1;
        
        arbData = new byte[4];
        if(read(arbData, arbData.length, 500) != 4)
            return -1;
        
        int ret_data = UsbDriverCaller.bytesToInt(arbData[0], arbData[1]
                , arbData[2], arbData[3]);
        
        return ret_data;
    }

    public int getRegistratorDecrementCellsCount()
    {
        byte[] arbData;
        
        if(write(new byte[]{0x1a}, 1, 100) < 0)
            return -1;
        
        arbData = new byte[4];
        if(read(arbData, arbData.length, 500) != 4)
            return -1;
        
        int ret_data = UsbDriverCaller.bytesToInt(arbData[0], arbData[1]
                , arbData[2], arbData[3]);
        
        return ret_data;
    }

    public int getRegistratorDecrementDataSize()
    {
        byte[] arbData;
        
        if(write(new byte[]{0x1b}, 1, 100) < 0)
            return -1;
        
        arbData = new byte[4];
        // This reply is allowed 2000 ms, longer than the 500 ms used for the other reads.
        if(read(arbData, arbData.length, 2000) != 4)
            return -1;
        
        int ret_data = UsbDriverCaller.bytesToInt(arbData[0], arbData[1]
                , arbData[2], arbData[3]);
        
        return ret_data;
    }

    public boolean setObj(String sObjValue, int iMaxObjSize, int iTableID,
    int iLabelID)
    {
        byte[] arbData = new byte[256];
        
        arbData[0] = 0x05;
        // Length byte equals the text field size plus two. For example, iMaxObjSize 16 gives 18
        // here and a 20-byte frame: command, length, table, label and 16 text bytes.
        arbData[1] = (byte)(iMaxObjSize + 2); /* Max obj name size + 2
                                                    (obj type + obj number) */
        arbData[2] = (byte)(iTableID);
        
        arbData[3] = (byte)(iLabelID);
        
        String temp2 = sObjValue.trim();
        
        if(temp2.length() == 0)
        {
            // An empty name is sent as a single 0xFF byte. getObj maps a reply starting with 0xFF
            // (read as -1) back to "".
            arbData[4] = (byte)0xff;
        }
        else
        {
            String codeType = "Cp1250";
        
            if(iTableID == 0)
                codeType = "Cp1251";
            
            byte[] temp;
            
            temp = null;
            
            try
            {
                temp = temp2.getBytes(codeType);
            }
            catch (UnsupportedEncodingException uee) {}
            
            int l = (temp == null) ? 0 : temp.length;
            
            // Text longer than the field is cut to iMaxObjSize bytes, and shorter text is padded
            // with spaces (0x20). The 256-byte buffer limits iMaxObjSize to 252.
            if(l > iMaxObjSize)
                l = iMaxObjSize;
            for(int i = 0; i < l; ++i)
                arbData[i + 4] = temp[i];
            for(int i = temp.length; i < iMaxObjSize; ++i)
                arbData[i + 4] = 0x20;
        }
        
        if(write(arbData, iMaxObjSize + 4, 500) < 0)
            return false;
        
        if(this.read(arbData, 1, 100) < 0)
            return false;
        // The device confirms the write with the single byte 0x02. Any other reply counts as
        // failure.
        if((int)arbData[0] != 0x02)
            return false;
        
        return true;
    }

    public boolean setRange(int iMsrRangeIdx)
    {
        if(write(new byte[]{(byte)0x6, (byte)iMsrRangeIdx}, 2, 100) < 0)
            return false;
        
        return true;
    }

    /** A méréshez nyilvántartani az aktív csatornákat
     * 
     * @param aiActiveChannelList mérésre kiválasztott csatornák tömbje
     * @return Ha sikeres true-el tér vissza
     */
    public boolean setActiveChannels(boolean[] aiActiveChannelList)
    {
        byte[] arbData = new byte[] 
        {(byte)0x08, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};
        
        // The frame has four flag bytes after the command, so at most four channels fit. A null
        // list sends all channels as inactive.
        if(aiActiveChannelList != null)
            for(int i = 0; i < aiActiveChannelList.length; ++i)
                if(aiActiveChannelList[i])
                    arbData[i + 1] = (byte)1;
        
        if(write(arbData, arbData.length, 100) < 0)
            return false;
        
        return true;
        
    }

    /** A méréshez hozzá tartozó szignál szintek kezelése
     * 
     * @param aiSignalLevel A beállított szintek
     * @return Ha sikeres true-el tér vissza
     */
    public boolean setSignalLevel(int[] aiSignalLevel)
    {
        byte[] arbData = new byte[aiSignalLevel.length + 1];
        
        for(int i = 0; i < aiSignalLevel.length; ++i)
            arbData[i + 1] = (byte)aiSignalLevel[i];
        
        arbData[0] = 0x12;
        
        if(write(arbData, arbData.length, 100) < 0)
            return false;
        
        return true;
    }

    /** A függvény lekérdezi a 100Hz-es frekvenciához tartozó szkennelési ideje minimmumát
     * 
     * @return A szkennelési időt és mérések között eltelt időt is beleszámolva
     */
    public float getScanTimeRange100Min()
    {
        // -1.0f marks failure. A successful reply is four bytes converted by bytesToFloat.
        if(write(new byte[]{(byte)0xb}, 1, 100) < 0)
            return -1.0f;
        
        byte[] arbData = new byte[4];
        if(read(arbData, arbData.length, 500) != 4)
            return -1.0f;
          
        return UsbDriverCaller.bytesToFloat(arbData[0], arbData[1], arbData[2], arbData[3]);
    }

    /** A függvény lekérdezi a 1Hz-es frekvenciához tartozó szkennelési ideje minimmumát
     * 
     * @return A szkennelési időt és mérések között eltelt idő is beleszámolva
     */
    public float getScanTimeRange1000Min()
    {
        if(write(new byte[]{(byte)0xd}, 1, 100) < 0)
            return -1.0f;
        
        byte[] arbData = new byte[4];
        if(read(arbData, arbData.length, 500) != 4)
            return -1.0f;
          
        return UsbDriverCaller.bytesToFloat(arbData[0], arbData[1], arbData[2], arbData[3]);
    }

    /**  A függvény lekérdezi a 100Hz-es frekvenciához tartozó szkennelési ideje maximmumát
     * 
     * @return A szkennelési időt és mérések között eltelt idő is beleszámolva
     */  
    public float getScanTimeRange100Max()
    {
        if(write(new byte[]{(byte)0xc}, 1, 100) < 0)
            return -1.0f;
        
        byte[] arbData = new byte[4];
        if(read(arbData, arbData.length, 500) != 4)
            return -1.0f;
          
        return UsbDriverCaller.bytesToFloat(arbData[0], arbData[1], arbData[2], arbData[3]);
    }

    /** A függvény lekérdezi az 1Hz-es frekvenciához tartozó szkennelési ideje maximmumát
     * 
     * @return A szkennelési időt és mérések között eltelt idő is beleszámolva
     */  
    public float getScanTimeRange1000Max()
    {
        if(write(new byte[]{(byte)0xe}, 1, 100) < 0)
            return -1.0f;
        
        byte[] arbData = new byte[4];
        if(read(arbData, arbData.length, 500) != 4)
            return -1.0f;
          
        return UsbDriverCaller.bytesToFloat(arbData[0], arbData[1], arbData[2], arbData[3]);
    }

    /** Beállítja a foglalkozáskor elpazarolt dumpokat
     * 
     * @param iDumpsCount Hány dump fügvény megvárása után kezdjen el mérése
     * @return Ha nem sikerül beállítani hamissal tér vissza
     */
    public boolean setScanTimeRange100(int iDumpsCount)
    {
        // The count is sent as one byte. For example, 300 is transmitted as 44.
        byte[] arbData = new byte[]{(byte)0xf, (byte)iDumpsCount};
        
        if(write(arbData, arbData.length, 100) < 0)
            return false;
        
        return true;
    }

    /** Beállítja a foglalkozáskor elpazarolt dumpokat
     * 
     * @param iDumpsCount Hány dump fügvény megvárása után kezdjen el mérése
     * @return Ha nem sikerül beállítani hamissal tér vissza
     */
    public boolean setScanTimeRange1000(int iDumpsCount)
    {
        byte[] arbData = new byte[]{(byte)0x10, (byte)iDumpsCount};
        
        if(write(arbData, arbData.length, 100) < 0)
            return false;
        
        return true;
    }

    /** A mérési parancs kiadására szolgál
     * 
     * @return Ha sikerült a parancsot elküldeni, akkor true-el tér vissza
     */
    public boolean measure()
    {
        // Fire-and-forget command; no reply is read.
        if(write(new byte[]{19}, 1, 100) < 0)
            return false;
        
        return true;
    }
    
    /** Beolvassa az eszköz kvantálási számát
     * 
     * @return Kvantálási szám
     */
    public int getQuantization()
    {
        
        if(write(new byte[]{7}, 1, 100) < 0)
            return -1;
        
        // Only the first byte is requested and used, and the other three bytes passed to
        // bytesToInt are zero.
        byte[] arbData = new byte[4];
        if(read(arbData, 1, 500) != 1)
            return -1;
          
        return UsbDriverCaller.bytesToInt(arbData[0], (byte)0, (byte)0, (byte)0);
    }

    /** Lekérdezi a mérési pontok számát
     * 
     * @return A mérési pontok száma, hiba esetén -1
     */
    public int getMsrNumberOfDots()
    {
        if(write(new byte[]{0x9}, 1, 100) < 0)
            return -1;
        
        byte[] arbData = new byte[4];
        
        if(read(arbData, arbData.length, 500) != 4)
            return -1;
        
        return UsbDriverCaller.bytesToInt(arbData[0], arbData[1]
        , arbData[2], arbData[3]);
    }

    /** A függvény visszatéríti a még meg nem változtatott kalibráció szorozitó konstansokat
     * 
     * @return Milyen kalibrációs szorzó konstanokkal kalibráltuk a beolvasott értéket, ha hibát olvas
     * null-al tér vissza
     */
    public float[] getMsrK()
    {
        byte[] arbData = new byte[16];
        
        if(write(new byte[]{0xa}, 1, 100) < 0)
            return null;
        
        if(read(arbData, arbData.length, 500) != 16)
            return null;
        
        // The 16 reply bytes give four floats, four bytes each in order.
        float[] ret_data = 
        {
            UsbDriverCaller.bytesToFloat(arbData[0], arbData[1], arbData[2], arbData[3]) 
            , UsbDriverCaller.bytesToFloat(arbData[4], arbData[5], arbData[6], arbData[7]) 
            , UsbDriverCaller.bytesToFloat(arbData[8], arbData[9], arbData[10], arbData[11]) 
            , UsbDriverCaller.bytesToFloat(arbData[12], arbData[13], arbData[14], arbData[15]) 
        };
        return ret_data;

    }

    /** Lekérdezi az adott csatorna mért pontjait
     * 
     * @param iChannelID - A csatorna indexe
     * @param iDotsCount - A lekérdezett pontok száma
     * @return A csatorna mért pontjai, hiba esetén null
     */
    public short[] getMsrDots(int iChannelID, int iDotsCount)
    {        
        byte[] barr_data;
        short[] scmd_data;
        
        // a parancs es a valasz ugyanabban a pufferben van
        barr_data = new byte[iDotsCount * 2];
        
        scmd_data = new short[iDotsCount];
        
        barr_data[0] = 0x11;
        barr_data[1] = (byte)iChannelID;
        
        UsbDriverCaller.intToBytes(iDotsCount, barr_data, 2, 4);
        
        if(write(barr_data, 6, 100) < 0)
            return null;
            
        if(read(barr_data, barr_data.length, 500) != barr_data.length)
            return null;
        
        for(int j = 0; j < scmd_data.length; ++j)
        {
            // Each dot is built from two reply bytes with the upper two bytes zero. The cast to
            // short keeps only the low 16 bits.
            scmd_data[j] = (short)(UsbDriverCaller.bytesToInt(barr_data[j * 2], barr_data[j * 2 + 1], (byte)0, (byte)0));
        }
        
        return scmd_data;
    }
    

    byte[] getRegistratorDecrementCellDateTime(int iCellIdx)
    {
        byte[] arbData;
        
        arbData = new byte[6];
        
        arbData[0] = 0x1c;
        UsbDriverCaller.intToBytes(iCellIdx, arbData, 1, 4);
        if(write(arbData, 5, 100) < 0)
            return null;
        
        if(read(arbData, arbData.length, 500) != 6)
            return null;
        
        return arbData;
    }

    /** Passzív regisztrátorhoz szükséges metódus
     * 
     * @param iCellIdx Melyik cellát kérdezzük le
     * @return Sikeres művelet után a cella metaadatai bájtokban. Hiba esetén null
     */
    public byte[] getDecrementRegistratorCellMetadata(int iCellIdx)
    {
        byte[] arbData;
        
        arbData = new byte[19];
        
        arbData[0] = 0x1d;
        UsbDriverCaller.intToBytes(iCellIdx, arbData, 1, 4);
        
        if(write(arbData, 5, 100) < 0)
            return null;
        
        if(read(arbData, arbData.length, 500) != 19)
            return null;
        
        return arbData;
    }

    public byte[] getDecrementRegistratorCellMetadataEx(int iCellIdx)
    {
        byte[] arbData;
        
        // Same command as getDecrementRegistratorCellMetadata, but 20 reply bytes are required
        // instead of 19.
        arbData = new byte[20];
        
        arbData[0] = 0x1d;
        UsbDriverCaller.intToBytes(iCellIdx, arbData, 1, 4);
        
        if(write(arbData, 5, 100) < 0)
            return null;
        
        if(read(arbData, arbData.length, 500) != 20)
            return null;
        
        return arbData;
    }

    /** Passzív regisztrátorhoz szükséges metódus. Megadja hány pontos decrement regisztrációnak a pontjait kérjük le.
     * 
     * @param iCellIdx - a cella indexe
     * @return Ha hibás -1-al tér vissza, egyébként a cella adatpontjainak száma
     */
    public int getDecrementRegistratorCellDotsCount(int iCellIdx)
    {
        byte[] temp_2_arr;
        
        temp_2_arr = new byte[5];
        
        temp_2_arr[0] = 0x1e;
        UsbDriverCaller.intToBytes(iCellIdx, temp_2_arr, 1, 4);
        
        if(write(temp_2_arr, 5, 100) < 0)
            return -1;
        
        // The 4-byte reply reuses the request buffer. The fifth byte still holds the last request
        // byte and is not used.
        if(read(temp_2_arr, 4, 500) != 4)
            return -1;

        return UsbDriverCaller.bytesToInt(temp_2_arr[0], temp_2_arr[1], temp_2_arr[2], temp_2_arr[3]);
    }

    /** Olvassa a képeket indexüket
     * 
     * @param adata Tömb, amibe a szükséges információ bele kerül
     * @return A beolvasott bájtok száma, hiba esetén -1
     */
    public int getObjects(byte [] adata)
    {
        final int iDataSize = 640;		//meddig tart a kep

        adata[0] = 0x20;

        if(this.write(adata, 1, 100) < 0)
            return -1;

        // The caller's array must hold at least 640 bytes. Its first byte is overwritten by the
        // command.
        if(this.read(adata, iDataSize, 500) != iDataSize)
            return -1;

        return iDataSize;
    }

    /** Visszatéríti a képek metadatatjait
     * 
     * @return A cellák metaadatai bájtokban, hiba esetén null
     */
    public byte[] getCellsMetadata()
    {
        byte[] abtemp = new byte[640];
        int iRet = -1;

        abtemp[0] = 0x23;
        // The 5-byte request always carries index 0. A reply shorter than 640 bytes is still
        // accepted, and the rest of the buffer keeps its earlier contents.
        UsbDriverCaller.intToBytes(0, abtemp, 1, 4);
        iRet = write(abtemp,5,100);
        if(iRet < 0)
            return null;

        iRet = read(abtemp,640,500);
        if(iRet < 0)
            return null;

        return abtemp;

    }

    /** Visszatéríti a decrements cellák metaadatjait
     * 
     * @return A decrement cellák metaadatai bájtokban, hiba esetén null
     */
    public byte[] getDecrementCellsMetadata()
    {
        byte[] abtemp = new byte[640];
        int iRet = -1;

        abtemp[0] = 0x24;
        UsbDriverCaller.intToBytes(0, abtemp, 1, 4);
        iRet = write(abtemp,5,100);
        if(iRet < 0)
            return null;

        iRet = read(abtemp,640,500);
        if(iRet < 0)
            return null;

        return abtemp;
    }

    /** Beolvassa az adott cella date time-ját 
     * 
     * @param iCellIdx Melyik cellát kérdezzük le
     * @return Visszatériti a cella dtatimejét
     */
    public byte[] getCellDateTime(int iCellIdx)
    {

        byte[] ret_data;


        byte[] temp_2_arr = new byte[8];
        temp_2_arr[0] = 0x21;
        UsbDriverCaller.intToBytes(iCellIdx, temp_2_arr, 1, 4);

        // The request is 5 bytes: the command and a 4-byte index. The reply overwrites the same
        // array and is returned as raw bytes.
        if(this.write(temp_2_arr, 5, 100) < 0)
            return null;

        if(this.read(temp_2_arr, temp_2_arr.length, 500) != 8)
            return null;

        ret_data = temp_2_arr; 
 
        return ret_data;


    }

    /** Beolvassa az adott decrement cella date time-ját
     * 
     * @param iCellIdx - A cella indexe
     * @return A cella date time-ja bájtokban, ha hibát olvas null-al tér vissza
     */
    public byte[] getDecrementCellDateTime(int iCellIdx)
    {
        byte[] ret_data;

        byte[] temp_2_arr = new byte[6];
        temp_2_arr[0] = 0x22;
        UsbDriverCaller.intToBytes(iCellIdx, temp_2_arr, 1, 4);

        if(this.write(temp_2_arr, 5, 100) < 0)
            return null;

        if(this.read(temp_2_arr, temp_2_arr.length, 500) != 6)
            return null;

        ret_data = temp_2_arr; 

        return ret_data;
    }

    public byte[] getDecrementCellDateTimeEx(int iCellIdx)
    {
        byte[] ret_data;


        // Same command as getDecrementCellDateTime, but 8 reply bytes are expected instead of 6.
        byte[] temp_2_arr = new byte[8];
        temp_2_arr[0] = 0x22;
        UsbDriverCaller.intToBytes(iCellIdx, temp_2_arr, 1, 4);

        if(this.write(temp_2_arr, 5, 100) < 0)
            return null;

        if(this.read(temp_2_arr, temp_2_arr.length, 500) != 8)
            return null;

        ret_data = temp_2_arr; 

        return ret_data;


    }   

    /** Az opc alatt játszik szerepet. Beolvassa az opc alsó szabályozási frekvenciáját
     * 
     * @return A beolvasott frekvencia 
     */
    public float getLowFrequency()
    {
        byte[] arbData = { 0x25 };

        if(write(arbData, 1, 100) < 0)		/* opc frekvencia lekérdése */
            return 0;				//ha hibával tér vissza visszatér 0-val, ha jól "f" értékével
        arbData = new byte[4];
        if(read(arbData, 4, 500) != 4)
            return 0;

        // The four reply bytes are combined into an int, and its bits are read as an IEEE 754
        // float.
        return Float.intBitsToFloat(Usb.makeInt(arbData));
    }
    /** Jelzi az eszköz detekció threadnek, hogy álljon le
     */
    public void checkThreadCancel()
    {
        m_bCancel = true;
    }

    /** Állapot lekérdező, hogy az eszköz detekció thread él-e vagy sem
     * 
     * @return Mindig false
     */
    public boolean isCheckThreadAlive()
    {
        return false;
    }

    /** Eszközdektektálásért felelős thread inditása
     */
    public void startCheckThread()
    {
        if(m_thread != null && m_thread.isAlive())
        {
            // Stops any running detection thread and waits for it before creating a new one, so
            // this method never leaves two detection threads running.
            m_bCancel = true;
            while(m_thread.isAlive())
            {
                try
                {
                    Thread.sleep(1);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        // The flag must be cleared before start, or the new thread would leave its loop at once.
        m_bCancel = false;
        m_thread = new Thread(this);
        m_thread.start();
    }

    /** Thread kikapcsolása. Vár addig a függvény, amig a thread le nem áll. A leállítást
     * egy változón keresztül jelzi a threadnek
     */
    public void stopCheckThread()
    {
        // Blocks until the detection thread ends. It must not be called from that thread, because
        // it would then wait for itself forever.
        if(m_thread != null && m_thread.isAlive())
        {
            m_bCancel = true;
            while(m_thread.isAlive())
            {
                try
                {
                    Thread.sleep(1);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        m_thread = null;
    }

    /** Eszköz detekció. Periodikusan ellenőrzi, hogy az eszköz csatlakoztatva van-e.
     * Ha igen és nincs megnyitva, megnyitja, ha nincs csatlakoztatva, bezárja
     */
    @Override
    public void run()
    {
        try
        {
            boolean bChecked = false;
            
            while(!m_bCancel)
            {
                // libusb is initialised again and the buses are rescanned on every poll, so
                // devices plugged in after start-up are found.
                bChecked = checkDevice();
                
                if(bChecked)
                {
                    System.out.println("PODKLUCHEN");
                    try
                    {
                        // Opens only when nothing is open yet. A failed open resets the device if
                        // one was assigned.
                        if(!isOpened())
                        {
                            initialize();
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                        if(m_usbDevice != null)
                            m_usbDevice.reset();
                    }
                }
                else
                {
                    System.out.println("NE PODKLUCHEN");
                    try
                    {
                        // Any exception from close is printed, and the loop keeps polling.
                        this.close();
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                // Waits about 500 ms between polls in 1 ms steps, so a cancel request is seen
                // within a few milliseconds instead of after the whole interval.
                for(int i = 0; i < 500 && !m_bCancel; ++i)
                    Thread.sleep(1);
            }
            
            
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        
    }

    public void reset()
    {
        try
        {
            m_usbDevice.reset();
            // Waits 250 ms between the reset and reopening. initialize rescans the bus before it
            // looks for the device again.
            Thread.sleep(250);
            initialize();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Megkérdezi, hogy az eszközben változott-e az objektumok tartalma, illetve változott-e egyáltalán.
     * A választ egy bájtot adja vissza, amit a függvény true, false érékké alakít.
     * @return true - az objektum tartalma megváltozott, false egyébként, hiba esetén null
     */
    public Boolean isFlashChanged()
    {
        byte[] arbData = new byte[1];

        if(write(new byte[]{41}, 1, 100) < 0)
            return null;

        arbData[0] = 0;
        if(read(arbData, 1, 500) != 1)
            return null;

        // Returns null on any transfer failure, so callers must check it before unboxing.
        return new Boolean(arbData[0] != 0);
    }

    public boolean readScreenRow(byte[] arbData, int iRow, int iLineSize)
    {
        //--------------------------------Parancs elkuldese----------------------------
        byte[] temp = new byte[5];

        temp[0] = 40;
        UsbDriverCaller.intToBytes(iRow, temp, 1, 4);
        if(write(temp, 5, 100) < 0)
            return false;

        // arbData must hold at least iLineSize bytes. A reply shorter than iLineSize counts as
        // failure.
        if(read(arbData, iLineSize, 100) != iLineSize)
            return false;

        return true;
    }
}
