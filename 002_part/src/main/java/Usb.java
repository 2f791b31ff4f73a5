import java.io.UnsupportedEncodingException;

class Usb extends UsbDriverCaller {
    /** 0 - вызов IoControl, чтение данных из bulk IN */
    public static final int VENDOR_START_BULK = 0;

    /** 
     * 1 - вызов IoControl, чтение спецификации (тип, версия, серийный # прибора)
     * (3 слова: имя, версия ПО, серийный номер)
     */
    public static final int VENDOR_GET_PRODUCT_SPECIFICATION = 1;

    /** 
     * 2 - вызов WriteFile, запись данных для параметра 
     */
    public static final int VENDOR_SET_COMMAND_DATA = 2;         


    /** 
     * 3 - вызов IoControl, чтение длины названия объекта 
     */
    public static final int VENDOR_GET_OBJECT_LENGTH = 3;

    /** 
     * 4 - вызов IoControl, чтение названия объекта
     */
    public static final int VENDOR_GET_OBJECT = 4;

    /** 
     * 5 - вызов IoControl, запись названия объекта
     */
    public static final int VENDOR_SET_OBJECT = 5;

    /**
     * 6 - Установка диапазона измерения
     */
    public static final int VENDOR_SET_RANGE = 6;

    /** 
     * 7 - вызов IoControl, получение статуса квантования
     */
    public static final int VENDOR_GET_QUANTIZATION = 7;

    /** 
     * 8 - Установка активных каналов
     */
    public static final int VENDOR_SET_ACTIVE_CHANNELS = 8;

    /** 
     * 9 - Получение кол-ва точек одного измерения
     */
    public static final int VENDOR_GET_MSR_NUMBER_OF_DOTS = 9;

    /** 
     * 10- Получение коэфициентов для пересчета точек в float в проивольных единицах
     */
    public static final int VENDOR_GET_MSR_K = 10;

    /** 
     * 11 - Получение минимального времени на измерение на диапазоне 100Гц float
     */
    public static final int VENDOR_GET_SCANTIME_RANGE_100_MIN = 11;


    /** 
     * 12 - Получение максимального времени на измерение на диапазоне 100Гц float
     */
    public static final int VENDOR_GET_SCANTIME_RANGE_100_MAX = 12;

    /** 
     * 13 - Получение минимального времени на измерение на диапазоне 1000Гц float
     */
    public static final int VENDOR_GET_SCANTIME_RANGE_1000_MIN = 13;

    /** 
     * 14 - Получение максимального времени на измерение на диапазоне 1000Гц float
     */
    public static final int VENDOR_GET_SCANTIME_RANGE_1000_MAX = 14;

    /** 
     * 15 - Установка времени измерения на диапазоне 100Гц float
     */
    public static final int VENDOR_SET_SCANTIME_RANGE_100 = 15;

    /** 
     * 16 - Установка времени измерения на диапазоне 1000Гц float
     */
    public static final int VENDOR_SET_SCANTIME_RANGE_1000 = 16;

    /** 
     * 17 - Получение измеренных точек
     */
    public static final int VENDOR_GET_MSR_DOTS = 17;

    /**
     * 18 - Установка уровня сигнала
     */
    public static final int VENDOR_SET_SIGNAL_LEVEL = 18;

    /**
     * 19 - Запуск процесса измерения
     */
    public static final int VENDOR_MEASURE = 19;  

    /** 
     * 20 - Получение всего набора данных
     */
    public static final int VENDOR_GET_ALL_DATA = 20;

    /**
     * 21 - Получение части данных
     */
    public static final int VENDOR_GET_DATA_PART = 21;

    /**
     * 22 - Остановка передачи
     */
    public static final int VENDOR_ABORT_DATA_TRANSFER = 22;


    // --- старый вариант регистратора

    /** 
     * 23 - вызов IoControl, получение кол-во ячеек регистратора
     */
    public static final int VENDOR_GET_CELLS_COUNT = 23;

    /** 
     * 24 - вызов IoControl, получение кол-ва ячеек регистратора с уменьшением указателя
     */
    public static final int VENDOR_GET_DECREMENT_CELLS_COUNT = 24;

    /** 
     * 25 - вызов IoControl, получение блока данных регистратора с уменьшением указателя
     */
    public static final int VENDOR_GET_DECREMENT_DATA_PART = 25;

    // --- почти нтовый регистратор

    /** 
     * 26 - вызов IoControl, получение количество данных для регистратора
     */
    public static final int VENDOR_GET_REGISTRATOR_DECREMENT_CELLS_COUNT = 26;

    /** 
     * 27 - вызов IoControl, получение размер блока данных для выгрузки
     */
    public static final int VENDOR_GET_REGISTRATOR_DECREMENT_DATA_SIZE = 27;

    /** 
     * 28 - вызов IoControl, получение времени ячейки
     */
    public static final int VENDOR_DECREMENT_REGISTRATOR_GET_CELL_DATE = 28;

    /** 
     * 29 - вызов IoControl, получение метаданных ячейки
     */
    public static final int VENDOR_DECREMENT_REGISTRATOR_GET_CELL_METADATA = 29;

    /** 
     * 30 - вызов IoControl, получение количества точек в ячейке
     */
    public static final int VENDOR_DECREMENT_REGISTRATOR_GET_CELL_DOTS_COUNT = 30;

    /** 
     * 31 - вызов IoControl, получение данных ячейки
     */
    public static final int VENDOR_DECREMENT_REGISTRATOR_GET_DATA = 31;

    // ---- dpg old:

    /** 
     * 32 - получение всех параметров ДПГ
     */
    public static final int VENDOR_GET_OBJECTS = 32;

    /** 
     * 33 - получение времени измерения
     */
    public static final int VENDOR_GET_CELL_DATE = 33;

    /** 
     * 34 - получение времени измерения регистратора с уменьшением указателя
     */
    public static final int VENDOR_GET_DECREMENT_CELL_DATE = 34;

    /** 
     * 35 - получение блока метаданных регистратора
     */
    public static final int VENDOR_GET_METADATA_PART = 35;

    /** 
     * 36 - получение блока метаданных регистратора с уменьшением указателя
     */
    public static final int VENDOR_GET_DECREMENT_METADATA_PART = 36;

    /** 
     * 37 - получение низкой частоты
     */
    public static final int VENDOR_GET_LOW_FREQUENCY = 37;

    /** 
     * 40 - вызов IoControl, получение скриншота
     */
    public static final int VENDOR_GET_SCREENSHOT = 40;

    /** 
     * 41 - вызов IoControl, получение измененного фласка
     */
    public static final int VENDOR_GET_FLASH_CHANGED = 41;

    // --- errors
    public static final int ERROR_NO = 0;
    public static final int ERROR_TIMEOUT = 1;
    public static final int ERROR_UNKNOWN = 2;


    // ----------------- methods -----------------

    /**
     * Сбросить bulk IN
     * @param usb
     * @param addr bulk in address
     * @return
     */
    public static int resetBulk(Handle usb, int addr) {
        // The bulk IN address goes out in two 16-bit halves: the low half as the first parameter
        // and the high half as the second. For example, 0x00010081 is sent as 0x0081 and 0x0001.
        // The timeout is a fixed 500 ms, not IOCTL_TIMEOUT.
        int rc = executeCommand(usb, VENDOR_START_BULK, addr & 0xffff, addr>>>16, 500);
        if (rc < 0) {
            return -1;
        }        
        
        return 0;
    }

    /**
     * получение спецификации прибора
     * @param usb
     * @return
     */
    public static int[] getProductSpecification(Handle usb) {
        // The reply is three little-endian 16-bit words in this order: name, software version and
        // serial number. The buffer holds exactly those 6 bytes, and any other read count returns
        // null.
        byte[] buff = new byte[6];

        int rc = executeCommand(usb, VENDOR_GET_PRODUCT_SPECIFICATION, 0, 0, IOCTL_TIMEOUT);
        if (rc <  0) {
            return null;
        }

        rc = readCommandData(usb, buff, buff.length, READ_TIMEOUT);
        if (rc != buff.length) {
            return null;
        }

        int[] result = new int[3];
        // bytesToInt masks each byte, so each word comes out unsigned. For example, the bytes
        // 0x34, 0x12 give 0x1234.
        result[0] = bytesToInt(buff[0],buff[1],    0,    0);
        result[1] = bytesToInt(buff[2],buff[3],    0,    0);
        result[2] = bytesToInt(buff[4],buff[5],    0,    0);
            
        return result;
    }

    /**
     * Получить длину объекта
     * @param usb
     * @return
     */
    public static int getObjLength(Handle usb) {
        byte[] buff = new byte[6];

        int rc = executeCommand(usb, VENDOR_GET_OBJECT_LENGTH, 0, 0, IOCTL_TIMEOUT);
        if (rc < 0) {
            return -1;
        }

        rc = readCommandData(usb, buff, buff.length, READ_TIMEOUT);
        // The length arrives as a single byte, so success gives 0..255. Any other byte count gives
        // -1, the same as a command failure.
        if (rc != 1) {
            return -1;
        }

        return bytesToInt(buff[0],    0,    0,    0); 
    }


    /**
     * Получить обьект
     * @param usb
     * @param lang язык, 0 - русский, 1 - английский
     * @param obj тип объекта. от 0 до 62
     * @return
     */
    public static String getObj(Handle usb, int lang, int obj) {
        byte[] buff = new byte[256];

        int rc = executeCommand(usb, VENDOR_GET_OBJECT, lang, obj, IOCTL_TIMEOUT);
        if (rc < 0) {
            return null;
        }

        rc = readCommandData(usb, buff, buff.length, READ_TIMEOUT);
        if (rc < 0) {
            return null;
        }

        // A leading 0xff byte means the object has no name. setObj writes the same marker for an
        // empty string.
        if (buff[0] == (byte)0xff) {
            return "";
        }

        // Language 0 is decoded as Cp1251 and every other value as Cp1250. setObj picks the
        // charset the same way, so names written there read back with the same charset.
        String charset = "Cp1250";
        switch (lang) {
        case 0:
            charset = "Cp1251";
            break;
        default:
            break;
        }

        String result = "";
        try {
            // Only the rc bytes actually read are decoded. trim() strips the space padding that
            // setObj adds and any trailing characters at or below U+0020.
            result = new String(buff, 0, rc, charset).trim();
        } catch (UnsupportedEncodingException e) {
            // очень странно
        }

        return result; 
    }


    /**
     * Ввести обьект
     * @param usb
     * @param objStr - название
     * @param size - размер обьекта
     * @param type - тип. 0 - ru, 1 - eng
     * @param num - номер обьекта
     * @return
     */
    public static boolean setObj(Handle usb, String objStr, int size, int type, int num) {
        byte[] buff = new byte[256];

        // Writes follow a fixed sequence: announce command data, write the payload, then run the
        // command that consumes it. If any step fails, the rest is skipped.
        int rc = executeCommand(usb, VENDOR_SET_COMMAND_DATA, 0, 0, IOCTL_TIMEOUT);
        if (rc < 0) {
            return false;
        }

        // The name is trimmed first, so a name of only spaces is sent as the 0xff empty marker.
        objStr = objStr.trim();

        if (objStr.length() == 0) {
            buff[0] = (byte)0xff;
        } else {
            String charset = "Cp1250";
            switch (type) {
            case 0:
                charset = "Cp1251";
                break;
            default:
                break;
            }

            byte[] b = null; 
            try {
                b = objStr.getBytes(charset);
            } catch (UnsupportedEncodingException e) {
                // очень странно
            }

            int len = (b == null ? 0 : b.length);
            // Encoded bytes past size are cut off. The name is also padded with spaces up to size,
            // and the device receives exactly size bytes. size must not exceed the 256-byte
            // buffer.
            if (len > size) len = size;

            for (int i = 0; i < len; ++i)
                buff[i] = b[i];
            for (int i = b.length; i < size; ++i)
                buff[i] = 0x20;
        }

        // size bytes are written even for an empty name. In that case only the first byte is 0xff
        // and the rest stay zero.
        rc = writeCommandData(usb, buff, size, READ_TIMEOUT);
        if (rc < 0) {
            return false;
        }


        // The second command carries the language (type) and object number. It applies the bytes
        // just written as that object's name.
        rc = executeCommand(usb, VENDOR_SET_OBJECT, type, num, IOCTL_TIMEOUT);
        if (rc < 0) {
            return false;
        }

        return true; 
    }


    /** 
     * Установить диапазон измерения
     * @param usb
     * @param range 0 - для диапазона в 100 Гц. 1 - в 1000Гц
     * @return
     */
    public static boolean setRange(Handle usb, int range) {

        int rc = executeCommand(usb, VENDOR_SET_COMMAND_DATA, 0, 0, IOCTL_TIMEOUT);
        if (rc < 0) {
            return false;
        }

        byte[] buff = new byte[1];
        // The range goes out as one byte: 0 selects 100 Hz and 1 selects 1000 Hz.
        buff[0] = (byte)range;

        rc = writeCommandData(usb, buff, 1, READ_TIMEOUT);
        if (rc != 1) {
            return false;
        }

        rc = executeCommand(usb, VENDOR_SET_RANGE, 0, 0, IOCTL_TIMEOUT);
        // The final command must return exactly ERROR_NO. A positive code such as ERROR_TIMEOUT
        // also counts as failure here, unlike the rc < 0 checks before it.
        if (rc != ERROR_NO) {
            return false;
        }

        return true; 
    }

    /**
     * Получить статус квантования  
     * @param usb
     * @return 0 - квантование прошло успешно. 1 - таймаут
     */
    public static int getQuantization(Handle usb) {
        byte[] buff = new byte[6];

        int rc = executeCommand(usb, VENDOR_GET_QUANTIZATION, 0, 0, IOCTL_TIMEOUT);
        if (rc < 0) {
            return -1;
        }

        rc = readCommandData(usb, buff, buff.length, READ_TIMEOUT);
        if (rc != 1) {
            return -1;
        }

        return bytesToInt(buff[0],    0,    0,    0);
    }

    /**
     * Установить активные каналы
     * @param usb
     * @param chans активные каналы. 0 - канал 0, 1 - канал 1, 2 - канал 2
     * @return
     */
    public static boolean setActiveChannels(Handle usb, boolean[] chans) {
        int rc = executeCommand(usb, VENDOR_SET_COMMAND_DATA, 0, 0, IOCTL_TIMEOUT);
        if (rc < 0) {
            return false;
        }

        byte[] buff = new byte[1];
        // The channel mask is one byte, with bit i set when chans[i] is true. For example, {true,
        // false, true} gives 0b101 = 5. A null array sends 0, and bits for indexes 8 and above
        // fall outside the byte.
        buff[0] = 0;

        if (chans != null) {
            for (int i = 0; i < chans.length; ++i) {
                if (chans[i] == true) {
                    buff[0] |= (1 << i);
                }
            }
        }

        rc = writeCommandData(usb, buff, 1, READ_TIMEOUT);
        if (rc != 1) {
            return false;
        }

        rc = executeCommand(usb, VENDOR_SET_ACTIVE_CHANNELS, 0, 0, IOCTL_TIMEOUT);
        if (rc != ERROR_NO) {
            return false;
        }

        return true; 
    }

    /**
     * Получить кол-во точек одного измерения 
     * @param usb
     * @return
     */
    public static int getMsrNumberOfDots(Handle usb) {
        byte[] buff = new byte[6];

        int rc = executeCommand(usb, VENDOR_GET_MSR_NUMBER_OF_DOTS, 0, 0, IOCTL_TIMEOUT);
        if (rc < 0) {
            return -1;
        }

        rc = readCommandData(usb, buff, buff.length, READ_TIMEOUT);
        // The dot count is exactly two little-endian bytes, an unsigned 0..65535. Any other length
        // gives -1.
        if (rc != 2) {
            return -1;
        }

        return bytesToInt(buff[0],buff[1],    0,    0);
    }

    /**
     * Получить коэффициенты K для четырех каналов
     * @param usb
     * @return null в случае ошибки.
     */
    public static float[] getMsrK(Handle usb) {
        byte[] buff = new byte[18];

        int rc = executeCommand(usb, VENDOR_GET_MSR_K, 0, 0, IOCTL_TIMEOUT);
        if (rc < 0) {
            return null;
        }

        rc = readCommandData(usb, buff, buff.length, READ_TIMEOUT);
        // Four channels each send one 4-byte little-endian IEEE float, so exactly 16 bytes are
        // required. The 18-byte buffer only leaves room to spare.
        if (rc != 16) {
            return null;
        }

        float[] result = new float[4];
        result[0] = bytesToFloat(buff[0],  buff[1],  buff[2],  buff[3]);
        result[1] = bytesToFloat(buff[4],  buff[5],  buff[6],  buff[7]);
        result[2] = bytesToFloat(buff[8],  buff[9],  buff[10], buff[11]);
        result[3] = bytesToFloat(buff[12], buff[13], buff[14], buff[15]);

        return result; 
    }

    /**
     * Получить минимальное время измерения на диапазоне 100Гц
     * @param usb
     * @return время в мс
     */
    public static float getScanTimeRange100Min(Handle usb) {
        byte[] buff = new byte[6];

        int rc = executeCommand(usb, VENDOR_GET_SCANTIME_RANGE_100_MIN, 0, 0, IOCTL_TIMEOUT);
        // -1 on failure comes back in the same float as the measured time, so callers cannot tell
        // it apart from a device value of -1.
        if (rc < 0) {
            return -1;
        }

        rc = readCommandData(usb, buff, buff.length, READ_TIMEOUT);
        // The time is one little-endian IEEE float of exactly 4 bytes.
        if (rc != 4) {
            return -1;
        }

        return bytesToFloat(buff[0], buff[1], buff[2], buff[3]);
    }

    /**
     * Получить максимальное время измерения на диапазоне 100Гц
     * @param usb
     * @return время в мс
     */
    public static float getScanTimeRange100Max(Handle usb) {
        byte[] buff = new byte[6];

        int rc = executeCommand(usb, VENDOR_GET_SCANTIME_RANGE_100_MAX, 0, 0, IOCTL_TIMEOUT);
        if (rc < 0) {
            return -1;
        }

        rc = readCommandData(usb, buff, buff.length, READ_TIMEOUT);
        if (rc != 4) {
            return -1;
        }

        return bytesToFloat(buff[0], buff[1], buff[2], buff[3]);
    }

    /**
     * Получить минимальное время измерения на диапазоне 1000Гц
     * @param usb
     * @return время в мс
     */
    public static float getScanTimeRange1000Min(Handle usb) {
        byte[] buff = new byte[6];

        int rc = executeCommand(usb, VENDOR_GET_SCANTIME_RANGE_1000_MIN, 0, 0, IOCTL_TIMEOUT);
        if (rc < 0) {
            return -1;
        }

        rc = readCommandData(usb, buff, buff.length, READ_TIMEOUT);
        if (rc != 4) {
            return -1;
        }

        return bytesToFloat(buff[0], buff[1], buff[2], buff[3]);
    }

    /**
     * Получить максимальное время измерения на диапазоне 1000Гц
     * @param usb
     * @return время в мс
     */
    public static float getScanTimeRange1000Max(Handle usb) {
        byte[] buff = new byte[6];

        int rc = executeCommand(usb, VENDOR_GET_SCANTIME_RANGE_1000_MAX, 0, 0, IOCTL_TIMEOUT);
        if (rc < 0) {
            return -1;
        }

        rc = readCommandData(usb, buff, buff.length, READ_TIMEOUT);
        if (rc != 4) {
            return -1;
        }

        return bytesToFloat(buff[0], buff[1], buff[2], buff[3]);
    }

    /**
     * Установить время измерения на диапазоне 100Гц
     * @param usb
     * @param scantime время в мс
     * @return
     */
    public static boolean setScanTimeRange100(Handle usb, float scantime) {
        int rc = executeCommand(usb, VENDOR_SET_COMMAND_DATA, 0, 0, IOCTL_TIMEOUT);
        if (rc < 0) {
            return false;
        }

        byte[] buff = new byte[4];
        // The float is sent as its raw IEEE bits, low byte first. For example, 1.0f is 0x3F800000
        // and is sent as 00 00 80 3F.
        int x = Float.floatToRawIntBits(scantime); 
        buff[0] = (byte) (x >>> 0);
        buff[1] = (byte) (x >>> 8);
        buff[2] = (byte) (x >>> 16);
        buff[3] = (byte) (x >>> 24);

        rc = writeCommandData(usb, buff, buff.length, READ_TIMEOUT);
        if (rc != 4) {
            return false;
        }

        rc = executeCommand(usb, VENDOR_SET_SCANTIME_RANGE_100, 0, 0, IOCTL_TIMEOUT);
        if (rc != ERROR_NO) {
            return false;
        }

        return true; 
    }

    /**
     * Установить время измерения на диапазоне 1000Гц
     * @param usb
     * @param scantime время в мс
     * @return
     */
    public static boolean setScanTimeRange1000(Handle usb, float scantime) {
        int rc = executeCommand(usb, VENDOR_SET_COMMAND_DATA, 0, 0, IOCTL_TIMEOUT);
        if (rc < 0) {
            return false;
        }

        byte[] buff = new byte[4];
        // Same encoding as setScanTimeRange100, only the final command differs.
        int x = Float.floatToRawIntBits(scantime); 
        buff[0] = (byte) (x >>> 0);
        buff[1] = (byte) (x >>> 8);
        buff[2] = (byte) (x >>> 16);
        buff[3] = (byte) (x >>> 24);

        rc = writeCommandData(usb, buff, buff.length, READ_TIMEOUT);
        if (rc != 4) {
            return false;
        }

        rc = executeCommand(usb, VENDOR_SET_SCANTIME_RANGE_1000, 0, 0, IOCTL_TIMEOUT);
        if (rc != ERROR_NO) {
            return false;
        }

        return true; 
    }

    /**
     * Установить уровень сигнала на каналах
     * @param usb
     * @param sig уровни сигнала по каналам
     * @return
     */
    public static boolean setSignalLevel(Handle usb, int[] sig) {
        int rc = executeCommand(usb, VENDOR_SET_COMMAND_DATA, 0, 0, IOCTL_TIMEOUT);
        if (rc < 0) {
            return false;
        }

        // Each level is cut to one byte. Success needs the write to report 4 bytes, so sig must
        // hold four levels.
        byte[] buff = new byte[sig.length];
        for (int i = 0; i < sig.length; ++i) {
            buff[i] = (byte)sig[i];
        }

        rc = writeCommandData(usb, buff, buff.length, READ_TIMEOUT);
        if (rc != 4) {
            return false;
        }

        rc = executeCommand(usb, VENDOR_SET_SIGNAL_LEVEL, 0, 0, IOCTL_TIMEOUT);
        if (rc != ERROR_NO) {
            return false;
        }

        return true; 
    }

    /**
     * 
     * @param usb
     * @param chan номер канала 0 - 3. Если 3, то берем частотные
     * @param numofdots всего точек
     * @return
     */
    public static short[] getMsrDots(Handle usb, int chan, int numofdots) {
        // Dots are fetched in blocks of 32 16-bit values, with the start index i passed as the
        // second parameter. Each reply must be exactly 64 bytes.
        byte[] buff = new byte[32 * 4];
        short[] result = new short[numofdots];

        int rc;

        for (int i = 0; i < numofdots; i += 32) {
            // For example, numofdots = 70 takes three requests at offsets 0, 32 and 64, and the
            // last one keeps only 6 values.
            rc = executeCommand(usb, VENDOR_GET_MSR_DOTS, chan, i, IOCTL_TIMEOUT);
            if (rc < 0) {
                return null;
            }

            // The read uses the short IOCTL_TIMEOUT (100 ms), not READ_TIMEOUT.
            rc = readCommandData(usb, buff, buff.length, IOCTL_TIMEOUT);
            if (rc != 32 * 2) {
                return null;
            }

            for (int j = 0; j < 32 && i + j < numofdots; ++j) {
                // Two little-endian bytes are cast to short, so values 0x8000 and above become
                // negative.
                result[i + j] = (short)bytesToInt(buff[j * 2],buff[j * 2 + 1],    0,    0);
            }
        }

        return result; 
    }

    /**
     * Запустить процесс измерения
     * @param usb
     * @return
     */
    public static boolean measure(Handle usb) {
        // Only a negative rc counts as failure here. A positive error code from the device still
        // returns true.
        int rc = executeCommand(usb, VENDOR_MEASURE, 0, 0, IOCTL_TIMEOUT);
        if (rc < 0) {
            return false;
        }

        return true; 
    }

    /**
     * Получить int
     * @param data
     * @return
     */
    public static int makeInt(byte[] data) {
        int res = 0;

        for (int i = 0; i < data.length; ++i) {
            // Bytes are combined low byte first. For example, {0x34, 0x12} gives 0x1234. Beyond 4
            // bytes, Java takes the shift distance mod 32, so byte 4 is ORed into the low byte
            // again.
            res |= (data[i] & 0xff) << (8 * i); 
        }

        return res;
    }
}
