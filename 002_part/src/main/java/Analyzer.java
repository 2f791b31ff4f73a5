/*
 * Decodes data from a byte image of device memory: little-endian integers and floats, channel bit
 * masks, and a table of object names stored in two languages. The public constants fix the memory
 * map, including the byte offsets of fields inside one cell and of its spectrum and signal blocks.
 * Object names are read from Global.memory (cached in mem on first use) at base 0 or at a
 * caller-given base, or from a separate byte array. makeObjArray then maps each name slot to an id
 * in a Data.ObjList, adding new objects for names the list does not return.
 */
import java.io.UnsupportedEncodingException;

class Analyzer {
	/**
	 * Two language slots per object; 20 objects x 2 languages x 16 bytes give a 640-byte name
	 * table, the same as METADATA_PART_SIZE.
	 */
	private static final int LANG_COUNT = 2;
	public static final int LANG_RUS = 0;
	public static final int LANG_ENG = 1;	
	public static final int OBJECTS_COUNT = 20;
	private static final int OBJECT_STR_LEN = 16;
	private static final int MEM_OBJECT_STR_ADDRESS = 0;
	
	private static final int MEM_SYS_ADDR = 1000;
	private static final int MEM_USED_CELLS = 3;
	private static final int MEM_CELL_FIRST = 5;
	private static final int MEM_CELL_SYS_SIZE = 1000;
	
	public static final int MEM_DATES_ADDR = 11200;
	public static final int MEM_CELLS_ADDR = 13400;
	public static final int MEM_CELLS_SIZE = 1000;
	public static final int MEM_CELL_SIZE = 97989;

	public static final int METADATA_PART_SIZE = 640;
	public static final int DATA_SPECTRUM_SIZE = 12069;
	public static final int DATA_SPECTRUM_SIGNAL_SIZE = 14240;
	public static final int SIGNAL_SIZE = 10240;
	public static final int SPECTRUM_SIZE = 4000;
	
	//Смещения в ячейке	
	public static final int MEM_CELL_OWNER = 0;
	/**
	 * Cell header offsets in bytes, each adding the width of the previous field: prev at 1, next
	 * at 3, number at 5, time at 7, giving a 10-byte base header.
	 */
	public static final int MEM_CELL_PREV = MEM_CELL_OWNER + 1;
	public static final int MEM_CELL_NEXT = MEM_CELL_PREV + 2;
	public static final int MEM_CELL_NUMBER = MEM_CELL_NEXT + 2;
	public static final int MEM_CELL_TIME = MEM_CELL_NUMBER + 2;

	public static final int MEM_BASE_CELL_SIZE = MEM_CELL_TIME + 3;
	public static final int MEM_CELL_OBJECT = MEM_BASE_CELL_SIZE;

	/**
	 * Measurement fields follow the header: object 10, measure param 11, range 12, scan time 13,
	 * dots 15, window type 17, spectrum type 18, channel mask 19, four 4-byte coefficients at 20,
	 * 24, 28, 32, line count 36 and RMS data from 37.
	 */
	public static final int MEM_CELL_MEASUREPARAM = MEM_CELL_OBJECT + 1;
	public static final int MEM_CELL_RANGE = MEM_CELL_MEASUREPARAM + 1;
	public static final int MEM_CELL_SCANTIME = MEM_CELL_RANGE + 1;

	public static final int MEM_CELL_N_OF_DOTS = MEM_CELL_SCANTIME + 2;
	public static final int MEM_CELL_WINDOW_TYPE = MEM_CELL_N_OF_DOTS + 2;
	public static final int MEM_CELL_SPECTRUM_TYPE = MEM_CELL_WINDOW_TYPE + 1;
	public static final int MEM_CELL_ACTIVE_CHANNELS = MEM_CELL_SPECTRUM_TYPE + 1;

	public static final int MEM_CELL_K0 = MEM_CELL_ACTIVE_CHANNELS + 1;
	public static final int MEM_CELL_K1 = MEM_CELL_K0 + 4;
	public static final int MEM_CELL_K2 = MEM_CELL_K1 + 4;
	public static final int MEM_CELL_K3 = MEM_CELL_K2 + 4;
	public static final int MEM_LINES_COUNT = MEM_CELL_K3+ 4;
	public static final int MEM_RMS_DATA = MEM_LINES_COUNT + 1;

	/**
	 * Data blocks start at 69: four 4000-byte spectra end at 16069, then four signals of 2 * 10240
	 * bytes each; the last ends at 77509 + 20480 = 97989, which equals MEM_CELL_SIZE.
	 */
	public static final int MEM_CELL_SPECTRUM0 = 69;
	public static final int MEM_CELL_SPECTRUM1 = MEM_CELL_SPECTRUM0 + SPECTRUM_SIZE;	
	public static final int MEM_CELL_SPECTRUM2 = MEM_CELL_SPECTRUM1 + SPECTRUM_SIZE;
	public static final int MEM_CELL_SPECTRUM3 = MEM_CELL_SPECTRUM2 + SPECTRUM_SIZE;
	public static final int MEM_CELL_SIGNAL4X0 = MEM_CELL_SPECTRUM3 + SPECTRUM_SIZE;
	public static final int MEM_CELL_SIGNAL4X1 = MEM_CELL_SIGNAL4X0 + 2 * SIGNAL_SIZE;
	public static final int MEM_CELL_SIGNAL4X2 = MEM_CELL_SIGNAL4X1 + 2 * SIGNAL_SIZE;
	public static final int MEM_CELL_SIGNAL4X3 = MEM_CELL_SIGNAL4X2 + 2 * SIGNAL_SIZE;
	
	/**
	 * Aliases: the two 2-channel signals start where 4-channel signals 0 and 2 start, and the
	 * 1-channel signal starts where 4-channel signal 1 starts.
	 */
	public static final int MEM_CELL_SIGNAL2X0 = MEM_CELL_SIGNAL4X0;
	public static final int MEM_CELL_SIGNAL2X1 = MEM_CELL_SIGNAL4X2;
	
	public static final int MEM_CELL_SIGNAL1X0 = MEM_CELL_SIGNAL4X1;
	
	public static final int DECREMENT_DATA_SPECTRUM_SIGNAL_SIZE = 12032;
	public static final int DECREMENT_SIGNAL_SIZE = 16288;
	public static final int DECREMENT_SIGNAL_LAST_SIZE = 4096;
	public static final int DECREMENT_MEM_CELL_SIZE = 32416;
	
	/**
	 * The decrement layout follows the same scheme: spectra from 36 to 16036, then signal blocks
	 * 4096 bytes apart at 16036, 20132, 24228 and 28324.
	 */
	public static final int MEM_CELL_SPECTRUM0_DECREMENT = 36;
	public static final int MEM_CELL_SPECTRUM1_DECREMENT = MEM_CELL_SPECTRUM0_DECREMENT + SPECTRUM_SIZE;	
	public static final int MEM_CELL_SPECTRUM2_DECREMENT = MEM_CELL_SPECTRUM1_DECREMENT + SPECTRUM_SIZE;
	public static final int MEM_CELL_SPECTRUM3_DECREMENT = MEM_CELL_SPECTRUM2_DECREMENT + SPECTRUM_SIZE;
	public static final int MEM_CELL_SIGNAL4X0_DECREMENT = MEM_CELL_SPECTRUM3_DECREMENT + SPECTRUM_SIZE;
	public static final int MEM_CELL_SIGNAL4X1_DECREMENT = MEM_CELL_SIGNAL4X0_DECREMENT + DECREMENT_SIGNAL_LAST_SIZE;
	public static final int MEM_CELL_SIGNAL4X2_DECREMENT = MEM_CELL_SIGNAL4X1_DECREMENT + DECREMENT_SIGNAL_LAST_SIZE;
	public static final int MEM_CELL_SIGNAL4X3_DECREMENT = MEM_CELL_SIGNAL4X2_DECREMENT + DECREMENT_SIGNAL_LAST_SIZE;	
	public static final int MEM_CELL_SIGNAL2X0_DECREMENT = MEM_CELL_SIGNAL4X0_DECREMENT;
	public static final int MEM_CELL_SIGNAL2X1_DECREMENT = MEM_CELL_SIGNAL4X2_DECREMENT;
	public static final int MEM_CELL_SIGNAL1X0_DECREMENT = MEM_CELL_SIGNAL4X1_DECREMENT;
	
	/**
	 * Reference to Global.memory, taken by the first getObj call that reads it; the byte[]
	 * overload of getObj never uses it.
	 */
	private static byte[] mem = null;

	
	/**
	 * Byte i is shifted left by 8*i, so bytes 0x34, 0x12 with nLen 2 give 0x1234; masking with
	 * 0xFF stops sign extension, so 0xFF, 0xFF gives 65535, not -1. With nLen 4 the top byte lands
	 * in the sign bit.
	 */
	public static int readInt(byte[] arData, int nOffset, int nLen) {
		int nValue = 0;
		for(int i = 0; i < nLen; i++) {
			nValue |= (0xFF & arData[nOffset + i]) << 8 * i;
		}
		return nValue;
	}
	
	/**
	 * Reinterprets four little-endian bytes as IEEE 754 bits; bytes 00 00 80 3F give 1.0f.
	 */
	public static float readFloat(byte[] arData, int nOffset) {
		return Float.intBitsToFloat(readInt(arData, nOffset, 4));
	}
	
	/**
	 * Reads eight 4-bit digits from the most significant nibble down, so 0x00001234 becomes
	 * decimal 1234.
	 */
	private static int bdToD(int b) {
		int v = 0;
		for(int i = 7; i >= 0; i--) {
			v = 10 * v + (0x0F & (b >>> 4 * i));
		}
		return v;
	}
	
	
	/**
	 * Bit nIndex of the mask stands for channel nIndex; mask 0b0101 has channels 0 and 2 active.
	 */
	public static boolean isChannelActive(int nActiveChannels, int nIndex) {
		return (nActiveChannels & (1 << nIndex)) != 0;
	}
	
	/**
	 * Only bits 0 to 3 are counted: mask 0b1011 gives 3, and higher bits are ignored.
	 */
	public static int getActiveChannelsCount(int nActiveChannels) {
		int n = 0;
		for(int i = 0; i < 4; i++) {
			if (isChannelActive(nActiveChannels, i)) {
				n++;
			}
		}
		return n;
	}
	
	
	/**
	 * Reads the name table at address 0; a language or object index at or beyond its limit yields
	 * an empty string.
	 */
	private static String getObj(int nLang, int nObj) {
		if (mem == null) mem = Global.memory;

		if (nLang >= LANG_COUNT) {
			return "";
		}
		if (nObj >= OBJECTS_COUNT) {
			return "";
		}
		
		// Example: object 3 in English starts at 16 * (3 * 2 + 1) = 112.
		int nStartAddress = MEM_OBJECT_STR_ADDRESS + OBJECT_STR_LEN * (nObj * LANG_COUNT + nLang);
		
		// A first byte of 0xFF marks a slot with no stored name, and a 1-based generated name is
		// returned instead, e.g. object 3 gives Noname-4.
		if (mem[nStartAddress] == (byte)0xFF) {
			switch (nLang) {
				case LANG_RUS:
					return "Без имени-" + (nObj + 1);
					
				case LANG_ENG:
				default:
					return "Noname-" + (nObj + 1);
			}
		}
		else {
			String s = "";
			try {
				// Russian names decode as Cp1251 and every other language as Cp1250; if the
				// charset is unavailable, the result stays empty.
				String strEncoding = "Cp1250";
				switch (nLang) {
				case LANG_RUS:
					strEncoding = "Cp1251";
					break;
				
				default:
					break;
				}
				s = new String(mem, nStartAddress, OBJECT_STR_LEN, strEncoding);
			}
			catch(UnsupportedEncodingException ex) {
			}
			// trim drops padding at both ends of the fixed 16-byte field.
			return s.trim();
		}
	}
	
	
	/**
	 * Same lookup as the two-argument form, but with the name table based at numRec instead of 0.
	 */
	private static String getObj(int nLang, int nObj,int numRec) {
		if (mem == null) mem = Global.memory;

		if (nLang >= LANG_COUNT) {
			return "";
		}
		if (nObj >= OBJECTS_COUNT) {
			return "";
		}
		
		int nStartAddress = numRec + OBJECT_STR_LEN * (nObj * LANG_COUNT + nLang);
		
		if (mem[nStartAddress] == (byte)0xFF) {
			switch (nLang) {
				case LANG_RUS:
					return "Без имени-" + (nObj + 1);
					
				case LANG_ENG:
				default:
					return "Noname-" + (nObj + 1);
			}
		}
		else {
			String s = "";
			try {
				String strEncoding = "Cp1250";
				switch (nLang) {
				case LANG_RUS:
					strEncoding = "Cp1251";
					break;
				
				default:
					break;
				}
				s = new String(mem, nStartAddress, OBJECT_STR_LEN, strEncoding);
			}
			catch(UnsupportedEncodingException ex) {
			}
			return s.trim();
		}
	}
	
	/**
	 * Same lookup over a caller-given array with the table at index 0.
	 */
	private static String getObj(int nLang, int nObj, byte[] arr) {
		if (nLang >= LANG_COUNT) {
			return "";
		}
		if (nObj >= OBJECTS_COUNT) {
			return "";
		}
		int nStartAddress1 = MEM_OBJECT_STR_ADDRESS + OBJECT_STR_LEN * (nObj * LANG_COUNT + nLang);
		
		
		if (arr[nStartAddress1] == (byte)0xFF) {
			switch (nLang) {
				case LANG_RUS:
					return "Без имени-" + (nObj + 1);
					
				case LANG_ENG:
				default:
					return "Noname-" + (nObj + 1);
			}
		}
		else {
			String s = "";
			try {
				String strEncoding = "Cp1250";
				switch (nLang) {
				case LANG_RUS:
					strEncoding = "Cp1251";
					break;
				
				default:
					break;
				}
				s = new String(arr, nStartAddress1, OBJECT_STR_LEN, strEncoding);
			}
			catch(UnsupportedEncodingException ex) {
			}
			return s.trim();
		}
	}

	
	/**
	 * Fills arObjs[i] with the list id for name slot i. A non-negative find result is reused; any
	 * other name becomes a new Obj numbered upward from getLastId, so last id 7 and two unknown
	 * names give ids 8 and 9. The list is sorted once, after all slots.
	 */
	public static void makeObjArray(Data.ObjList objList, int[] arObjs, int nLang, String strLang) {
		int nIdSys = objList.getLastId();
		for(int nObj = 0; nObj < arObjs.length; nObj++) {
			String s = getObj(nLang, nObj);
			int nId = objList.find(s, strLang);
			if (nId >= 0) {
				arObjs[nObj] = nId;
			}
			else {
				Data.Obj obj = new Data.Obj();
				obj.name = s;
				obj.language = strLang;
				obj.id = ++nIdSys;
				objList.add(obj);
				arObjs[nObj] = obj.id;
			}
		}
		objList.sort();
	}
	/**
	 * Variant that reads the names from the table at base numRec.
	 */
	public static void makeObjArray(Data.ObjList objList, int[] arObjs, int nLang, String strLang, int numRec) {
		int nIdSys = objList.getLastId();
		
		for(int nObj = 0; nObj < arObjs.length; nObj++) {
			String s = getObj(nLang, nObj, numRec);
			
			int nId = objList.find(s, strLang);
			if (nId >= 0) {
				arObjs[nObj] = nId;
			}
			else {
				Data.Obj obj = new Data.Obj();
				obj.name = s;
				obj.language = strLang;
				obj.id = ++nIdSys;
				objList.add(obj);
				arObjs[nObj] = obj.id;
			}
		}
		objList.sort();
	}
	
	/**
	 * Variant that reads the names from arr.
	 */
	public static void makeObjArray(Data.ObjList objList, int[] arObjs, int nLang, String strLang, byte[] arr) {
		int nIdSys = objList.getLastId();		
		for(int nObj = 0; nObj < arObjs.length; nObj++) {			
			String s = getObj(nLang, nObj, arr);			
			int nId = objList.find(s, strLang);
			if (nId >= 0) {
				arObjs[nObj] = nId;
			}
			else {
				Data.Obj obj = new Data.Obj();
				obj.name = s;
				obj.language = strLang;
				obj.id = ++nIdSys;
				objList.add(obj);
				arObjs[nObj] = obj.id;
			}
		}
		objList.sort();
	}

	public static void parseRegistratorDecrement() {
		throw new UnsupportedOperationException("Not yet implemented");
	}
	
}
