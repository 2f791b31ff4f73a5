/*
 * Holds one vibration dataset: a free-text description, measurement items with per-channel signals
 * and spectra, numbered objects, and recorder items. It reads and writes the dataset as XML. load
 * clears everything first, checks the root element, then hands each child element to the matching
 * part loader by tag name. save builds the same structure in memory and writes it out. Arrays of
 * floats and samples are stored as hex text followed by a checksum, which the loaders verify
 * before decoding. Static helpers rebuild an item's spectrum and octave bands from its raw entry
 * signal, using FFT tables held in static fields shared by every call.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

// класс Data - хранит все данные
class Data {
  // тип режима измерений виброперемещение с переключением
  public static final int SPE_MEASUREPARAM_VIBROMOTION = 0;
  // тип режима измерений виброскорость с переключением
  public static final int SPE_MEASUREPARAM_VIBROVELOCITY = 1;
  // тип режима измерений логарифмический декремент 
  public static final int SPE_MEASUREPARAM_DECREMENT = 2;
  // тип режима измерений напряжение
  public static final int SPE_MEASUREPARAM_VOLTAGE = 3;
  // тип режима измерений виброускорение
  public static final int SPE_MEASUREPARAM_VIBROACCELERATION = 4;
  
  // типы датчиков
  public static final int SENSOR_TYPE_VOLTAGE = 0;
  public static final int SENSOR_TYPE_ACCELERATION = 1;
  public static final int SENSOR_TYPE_VELOCITY = 2;
  
  // количество точек на спектре 200
  public static final int SPE_LINESCOUNT_200 = 1;
  // количество точек на спектре 400
  public static final int SPE_LINESCOUNT_400 = 2;
  // количество точек на спектре 800
  public static final int SPE_LINESCOUNT_800 = 3;
  // количество точек на спектре 1600
  public static final int SPE_LINESCOUNT_1600 = 4;
  // количество точек на спектре 3200
  public static final int SPE_LINESCOUNT_3200 = 5;
  // количество точек на спектре 6400
  public static final int SPE_LINESCOUNT_6400 = 6;
  // количество точек на спектре 12800
  public static final int SPE_LINESCOUNT_12800 = 7;
  /**
   * The line-count codes run from 1 to 7, so this count is one past the largest code, not the
   * number of codes. calculateSpectrum and checkAndCorrectDumpsLinesCount act only on codes 1 to
   * 3.
   */
  public static final int SPE_LINESCOUNT_COUNT = 8;
  
  // код режима с переключением между виброперемещением и виброскоростью
  public static final int MEASUREPARAM_COUNT = 2;
  /**
   * These codes have the same values as the SPE_MEASUREPARAM constants above. calculateSpectrum
   * and the octave methods test item.measureParam against SPE_MEASUREPARAM_VIBROMOTION, so the two
   * groups must keep equal values.
   */
  public static final int MEASUREPARAM_VIBROMOTION = 0;
  public static final int MEASUREPARAM_VIBROVELOCITY = 1;
  public static final int MEASUREPARAM_DECREMENT = 2;
  public static final int MEASUREPARAM_VOLTAGE = 3;
  public static final int MEASUREPARAM_VIBROACCELERATION = 4;
  // тип вычисления спектра по нескольким вычислениям - усредненнный
  public static final int SPECTRUMTYPE_COUNT = 2;
  public static final int SPECTRUMTYPE_AVERAGE = 0;
  // тип вычисления спектра по нескольким вычислениям - максимальный
  public static final int SPECTRUMTYPE_MAXIMUM = 1;
  // типы окон
  public static final int WINDOWTYPE_COUNT = 3;
  public static final int WINDOWTYPE_BOXCAR = 0;
  public static final int WINDOWTYPE_BLACKMAN = 1;
  public static final int WINDOWTYPE_HANN = 2;
  // коды диапазонов - для рабочего диапазона
  public static final int RANGE_COUNT = 2;
  /**
   * These hold 0, 1 and 2, the same values as RANGE_1x2, RANGE_1x3 and RANGE_1x4 below.
   * calculateSpectrum switches on the 1xN names but passes item.range to
   * getSpectrumFrequencyOfRange, which switches on these names, so both groups must keep matching
   * values.
   */
  public static final int RANGE_100 = 0;
  public static final int RANGE_1000 = 1;
  public static final int RANGE_10000 = 2;
  // коды диапазонов - для входного сигнала
  public static final int SIGNALLEVEL_COUNT = 5;
  public static final int SIGNALLEVEL_1 = 0;
  public static final int SIGNALLEVEL_5 = 1;
  public static final int SIGNALLEVEL_20 = 2;
  public static final int SIGNALLEVEL_100 = 3;
  public static final int SIGNALLEVEL_500 = 4;
  
  // типы окон
  public static final int SPE_WINDOWTYPE_BOXCAR = 0;
  /**
   * Same values as the WINDOWTYPE codes above; calculateSpectrum switches on the WINDOWTYPE names.
   */
  public static final int SPE_WINDOWTYPE_BLACKMAN = 1;
  public static final int SPE_WINDOWTYPE_HANN = 2;
  public static final int SPE_WINDOWTYPE_COUNT = 3;
  // тип перекрытия выборок спектра
  public static final int SPE_OVERLAPPING_0x4 = 0;
  public static final int SPE_OVERLAPPING_1x4 = 1;
  public static final int SPE_OVERLAPPING_2x4 = 2;
  public static final int SPE_OVERLAPPING_3x4 = 3;
  public static final int SPE_OVERLAPPING_COUNT = 4;
  // тип вычисления спектра по нескольким вычислениям - усредненнный
  public static final int SPE_SPECTRUMTYPE_AVERAGE = 0;
  // тип вычисления спектра по нескольким вычислениям - максимальный
  public static final int SPE_SPECTRUMTYPE_MAXIMUM = 1;
  public static final int SPE_SPECTRUMTYPE_COUNT = 2;
  /**
   * Range codes that calculateSpectrum, calculateOctave1 and calculateOctave3 switch on; see the
   * RANGE_100 group for the values they must share.
   */
  public static final int RANGE_1x2 = 0;
  public static final int RANGE_1x3 = 1;
  public static final int RANGE_1x4 = 2;
  
  /**
   * In this position-to-code table each position equals its code, so a position can be stored
   * directly as the code.
   */
  public static final int[] windowTypeId = {
    WINDOWTYPE_BOXCAR, 
    WINDOWTYPE_BLACKMAN, 
    WINDOWTYPE_HANN
  };
  public static final int[] spectrumTypeId = {
    SPECTRUMTYPE_AVERAGE,
    SPECTRUMTYPE_MAXIMUM
  };
  public static final int[] overlappingId = {
    SPE_OVERLAPPING_0x4,
    SPE_OVERLAPPING_1x4,
    SPE_OVERLAPPING_2x4,
    SPE_OVERLAPPING_3x4  
  };
  /**
   * The order is reversed against the codes: position 0 gives MEASUREPARAM_VIBROVELOCITY (1) and
   * position 1 gives MEASUREPARAM_VIBROMOTION (0). A position must therefore be mapped through
   * this table and never stored as it is.
   */
  public static final int[] measureParamId = {
    MEASUREPARAM_VIBROVELOCITY,
    MEASUREPARAM_VIBROMOTION
  };
  /**
   * Position 0 holds code 1, so position p maps to code p+1; for example, position 2 gives
   * SPE_LINESCOUNT_800 (3).
   */
  public static final int[] linesCountId = {
    SPE_LINESCOUNT_200,
    SPE_LINESCOUNT_400,
    SPE_LINESCOUNT_800,
    SPE_LINESCOUNT_1600,
    SPE_LINESCOUNT_3200,
    SPE_LINESCOUNT_6400,
    SPE_LINESCOUNT_12800
  };
  public static final int[] rangeId = {
    RANGE_1x2,
    RANGE_1x3,
    RANGE_1x4
  };
  
  /**
   * The four parts of the dataset. load fills description, dataList and objList, and save writes
   * those same three. registratorList is emptied by clear but is otherwise not touched by load or
   * save.
   */
  public Description description = new Description();
  public DataList dataList = new DataList();
  public ObjList objList = new ObjList();
  public RegistratorList registratorList = new RegistratorList();
  
  // Функция получения частоты линии спектра
  // Параметры:
  // 1. индекс 
  // 2. тип диапазона
  // 3. размер спектра
  public static float getSpectrumFrequencyOfRange(int i, int range, int nspln) {
	// Divides the 1-based line index by nspln/100, which is an integer division, then scales by 10
	// or 100 for the wider ranges. Example: i=199, nspln=200, RANGE_1000 gives 200/2 = 100, times
	// 10 = 1000. With nspln below 100 the divisor is 0 and the float division yields Infinity. An
	// unknown range code keeps the RANGE_100 scale.
	float f = ((float)i+1) / (nspln / 100);
	switch (range) {
	case RANGE_100:
	  break;
	case RANGE_1000:
	 f *= 10;  
	 break;
	case RANGE_10000:
      f *= 100;  
      break;
	default:
		break;
	}
	return f;
  }
  
  
  /**
   * Linear scale of 0.01 per line for RANGE_100 and 0.1 per line for RANGE_1000, counting from
   * index 0; for example, i=9 with RANGE_1000 gives 1.0. Any other range code returns 0.
   */
  public static float getDecrementSpectrumFrequencyOfRange(int i, int range) {
	    float f = 0;
		switch (range) {
		case RANGE_100:
		  f = 0.01f * (i+1);
		  break;
		case RANGE_1000:
		  f = 0.1f * (i+1);
		  break;
		default:
		  break;
		}
		return f;
	  }
  
  
  /**
   * Empties the four parts in place; the part objects stay the same, so other code holding
   * references to them sees the emptied contents.
   */
  public void clear() {
    description.clear();
    dataList.clear();
    objList.clear();
    registratorList.clear();
  }
  
  /**
   * Only the object list is ordered, by id through Obj.compareTo, which ObjList.find(int) needs
   * for its binary search. dataList is left in its current order.
   */
  public void sort() {
    objList.sort();
  }
  
  public boolean load(String fileName) {
    // Clearing first means every failing return below leaves the dataset empty rather than holding
    // old data. The description text and the list entries are appended during loading, so without
    // this a reload would add to the previous contents.
    clear();
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // внешние сущности и DTD не загружаются
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch(Exception ex) {
    }
    factory.setExpandEntityReferences(false);
    DocumentBuilder builder = null;
    Document doc = null;
    try {
      builder = factory.newDocumentBuilder();
    }
    catch(Exception ex) {
      return false;
    }
    try {
      doc = builder.parse(new File(fileName));
    }
    catch(Exception ex) {
      return false;
    }
    Element rootElement;
    // The first Element child of the document is taken as the root; comments or processing
    // instructions before it are skipped.
    NodeList nl = doc.getChildNodes();
    int len = nl.getLength();
    Node el = null;
    rootElement = null;
    for(int i=0; i<len; i++) {
      Node t = nl.item(i);
      if(t instanceof Element) {
        el = t;
        rootElement = (Element)el;
        break;
      }
    }
    // A document with no element child is rejected. So is any root whose name differs from the one
    // save writes, and in both cases the parts stay empty.
    if(rootElement == null) return false;
    if(rootElement.getNodeName().equals("VIBRAN-3.0") == false) return false;
    nl = rootElement.getChildNodes();
    len = nl.getLength();
    // Children are dispatched by tag name in document order. Unknown tags are ignored, and
    // repeated OBJECT or DATA elements append their items to the same lists.
    for(int i=0; i<len; i++) {
      Node t = nl.item(i);
      if(t instanceof Element) {
        Element e = (Element)t;
        String nn = e.getNodeName();
        if(nn.equals("OBJECT")) objList.loadFromXml(e);
        if(nn.equals("DESCRIPTION")) description.loadFromXml(e);
        if(nn.equals("DATA")) dataList.loadFromXml(e);
      }
    }
    // true only means that the file parsed and had the right root; bad individual fields have
    // already been skipped by the part loaders without notice.
    return true;
  }

  public boolean save(String fileName) {
    // Builds a new document under the root name load checks for, then adds the description,
    // objects and data in that order. load dispatches by tag name, so reading back does not depend
    // on this order.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder builder = null;
    try {
      builder = factory.newDocumentBuilder();
    }
    catch(Exception ex) {
      return false;
    }
    Document doc = builder.newDocument();
    Element rootElement = doc.createElement("VIBRAN-3.0");
    doc.appendChild(rootElement);
    description.addToXml(doc, rootElement);
    objList.addToXml(doc, rootElement);
    dataList.addToXml(doc, rootElement);
    Transformer transformer = null;
    try {
      // Writes with a default transformer, so the only line breaks in the output are the newline
      // text nodes the part writers insert. Any failure, such as a path that cannot be opened,
      // returns false.
      transformer = TransformerFactory.newInstance().newTransformer();
      transformer.transform(
        new DOMSource(doc), 
        new StreamResult(new FileOutputStream(fileName))
      );
      return true;
    }
    catch(Exception ex) {
      return false;
    }
  }
  
  public Data makeQuery(Filterable filter) {
    // Returns a new Data that shares this description object and the same Item and Obj instances
    // rather than copies, so editing an item through the query also edits it here. A null filter
    // accepts every data item, and all objects are copied over whatever the filter says.
    Data query = new Data();
    query.description = description;
    int count = dataList.getCount();
    for(int i=0; i<count; i++) {
      Item item = dataList.getItem(i);
      boolean f = true;
      if(filter != null) f = filter.accept(item);
      if(f) query.dataList.add(item);
    }
    count = objList.getCount();
    for(int i=0; i<count; i++) query.objList.add(objList.getItem(i));
    return query;
  }
  
  public Data makeRegQuery(Filterable filter) {
    // Works like makeQuery but filters registratorList; the query's dataList stays empty.
    Data query = new Data();
    query.description = description;
    int count = registratorList.getCount();
    for(int i=0; i<count; i++) {
      Item item = registratorList.getItem(i);
      boolean f = true;
      if(filter != null) f = filter.accept(item);
      if(f) query.registratorList.add(item);
    }
    count = objList.getCount();
    for(int i=0; i<count; i++) query.objList.add(objList.getItem(i));
    return query;
  }
  
  public static String floatToHexString(float value) {
    // Encodes the raw IEEE bits, so negative zero and NaN bit patterns come back unchanged through
    // hexStringToFloat.
    return intToHexString(Float.floatToRawIntBits(value));
  }
  
  public static String intToHexString(int value) {
    // Emits exactly 8 uppercase hex digits, least significant nibble first, so 0x1A2 gives
    // "2A100000". Adding 48 maps 0-9 to '0'-'9' and adding 55 maps 10-15 to 'A'-'F'. The
    // arithmetic shift does no harm, because only 8 nibbles are taken.
    StringBuffer sb = new StringBuffer(8);
    for(int i=0; i<8; i++) {
      int b = value & 0xF;
      if(b < 10) b += 48;
      else b += 55;
      sb.append((char)b);
      value >>= 4;
    }
    return sb.toString();
  }
  
  public static String shortToHexString(short value) {
    // Same nibble order as intToHexString, but with 4 digits; (short)0xF3 gives "3F00".
    StringBuffer sb = new StringBuffer(4);
    for(int i=0; i<4; i++) {
      int b = value & 0xF;
      if(b < 10) b += 48;
      else b += 55;
      sb.append((char)b);
      value >>= 4;
    }
    return sb.toString();
  }
  
  /**
   * Inverse of floatToHexString; it expects at least 8 digits in the order that method writes
   * them.
   */
  public static float hexStringToFloat(String text) {
    return Float.intBitsToFloat(hexStringToInt(text));
  } 

  public static int hexStringToInt(String text) {
    // Reads the 8 digits from last to first and shifts each one in, so the last character becomes
    // the top nibble and "2A100000" decodes back to 0x1A2. Characters after the eighth are
    // ignored. Only '0'-'9' and 'A'-'F' decode to their nibble values.
    int value = 0;
    for(int i=0; i<8; i++) {
      char ch = text.charAt(7-i);
      if(ch <= '9') ch -= 48;
      else ch -= 55;
      value <<= 4;
      value |= ch;
    }
    return value;
  }

  public static short hexStringToShort(String text) {
    // Same reversed order over 4 digits: "3F00" gives 0xF3. The compound shift and OR narrow the
    // result back to short, so "FFFF" yields -1.
    short value = 0;
    for(int i=0; i<4; i++) {
      char ch = text.charAt(3-i);
      if(ch <= '9') ch -= 48;
      else ch -= 55;
      value <<= 4;
      value |= ch;
    }
    return value;
  }
  
  public static int calcCheckSum(String bytes) {
    // Sums the character codes of the hex text itself, not the decoded values, and wraps on int
    // overflow; for example, "A1" gives 65+49 = 114.
    int sum = 0;
    int n = bytes.length();
    for(int i=0; i<n; i++) sum += bytes.charAt(i);
    return sum;
  }
  
  public static String cleanHexString(String text) {
    // Keeps only '0'-'9' and 'A'-'F', so whitespace, line breaks and lowercase letters are dropped
    // before any length check or checksum.
    int n = text.length();
    StringBuffer sb = new StringBuffer(n);
    for(int i=0; i<n; i++) {
      char ch = text.charAt(i);
      if((('0' <= ch) && (ch <= '9')) ||
         (('A' <= ch) && (ch <= 'F'))) sb.append(ch);
    }
    return sb.toString();
  }
  
  public static boolean checkCheckSum(String text) {
    // The last 8 characters must be the intToHexString form of the sum of all earlier character
    // codes, which is exactly what the writers append. For example, "A1" with a sum of 114 (0x72)
    // must read "A127000000". Text shorter than 8 characters fails.
    int n = text.length();
    if(n < 8) return false;
    int sum = 0;
    for(int i=0; i<n-8; i++) sum += (int)text.charAt(i);
    return text.substring(n-8).compareTo(intToHexString(sum)) == 0;
  }
  
  /**
   * A decrement and period pair, stored inside a channel's DECREMENT element as two 8-digit hex
   * floats followed by a checksum.
   */
  public static class Decrement {
    public float decrement = 0;
    public float period = 0;
  }
  
  /**
   * Per-channel data: the spectrum, the two octave arrays, the raw entry signal and an optional
   * signal, and the factor measureK by which calculateSpectrum and the octave methods multiply
   * amplitudes. It also holds two values written to XML as VRMS and SRMS.
   */
  public static class Channel {
    public Spectrum[] spectrum = null;
    public Spectrum[] octave1 = null;
    public Spectrum[] octave3 = null;
    public short[] entrySignal = null;
    public float measureK = 0;
    public Decrement decrement = null;
    public short[] signal = null;
    public float vrms = 0.0f;
    public float srms = 0.0f;
    
    /**
     * spectrum and entrySignal must be non-null, because both are read without checks. Spectrum
     * entries and both sample arrays are copied element by element. The octave arrays are new
     * arrays holding the same Spectrum objects, so changing an octave amplitude in the clone also
     * changes this channel.
     */
    public Channel clone() {
      Channel channel = new Channel();
      channel.spectrum = new Spectrum[spectrum.length];
      for(int i=0; i<spectrum.length; i++) {
        channel.spectrum[i] = new Spectrum();
        channel.spectrum[i].amplitude = spectrum[i].amplitude;
        channel.spectrum[i].frequency = spectrum[i].frequency;
      }
      if(octave1 != null) {
        channel.octave1 = new Spectrum[octave1.length];
        for(int i=0; i<octave1.length; i++) {
          channel.octave1[i] = octave1[i];
        }
      }
      if(octave3 != null) {
        channel.octave3 = new Spectrum[octave3.length];
        for(int i=0; i<octave3.length; i++) {
          channel.octave3[i] = octave3[i];
        }
      }
      channel.entrySignal = new short[entrySignal.length];
      for(int i=0; i<entrySignal.length; i++) {
        channel.entrySignal[i] = entrySignal[i];
      }
      channel.measureK = measureK;
      if(decrement != null) {
        channel.decrement = new Decrement();
        channel.decrement.decrement = decrement.decrement;
        channel.decrement.period = decrement.period;
      }
      if(signal != null) {
        channel.signal = new short[signal.length];
        for(int i=0; i<signal.length; i++) channel.signal[i] = signal[i];
      }
      channel.vrms = vrms;
      channel.srms = srms;
      return channel;
    }
  }
  
  /**
   * One measurement: date and number identify it, the setting codes (where -1 means unset) drive
   * calculateSpectrum, and channels holds four slots in which null marks an inactive channel.
   */
  public static class Item implements Comparable {
    public GregorianCalendar date = null;
    public int number = 0;
    public int objEng = 0;
    public int objRus = 0;
    public String comments = "";
    public float period = 0;
    public float lowFrequency = 0;
    public int linesCount = -1;
    public int dumpsCount = -1;
    public int overlapping = -1;
    public int measureParam = -1;
    public int spectrumType = -1;
    public int windowType = -1;
    public int range = -1;
    public int quantization = 1;
    public Channel[] channels = new Channel[4];
    // Флаг логарифмического декремента
    public boolean decrement;
    public boolean saved;
    public float squareAverageV;
    public float squareAverageS;
    public int sensorType;
    
    /**
     * Orders items by date, then by number when the dates are equal; both items need a non-null
     * date. DataList.sort and List.sort rely on this ordering.
     */
    public int compareTo(Object obj) {
      int i = date.getTime().compareTo(((Item)obj).date.getTime());
      if(i == 0) {
        if(this.number > ((Item)obj).number) i = +1;
        else 
        if(this.number < ((Item)obj).number) i = -1;
      }
      return i;
    }
    
    public Item() {
      // Starts with every channel inactive, decrement false, saved true and sensorType -1.
      for(int i=0; i<channels.length; i++) channels[i] = null;
      decrement = false;
      saved = true;
      this.squareAverageV = 0.0f;
      this.squareAverageS = 0.0f;
      this.sensorType = -1;
    }
    
    public int getActiveChannelsCount() {
      int count = 0;
      for(int i=0; i<channels.length; i++) {
        if(channels[i] != null) count++;
      }
      return count;
    }
    
    /**
     * An index past the four slots reports inactive instead of throwing; a negative index still
     * throws.
     */
    public boolean isChannelActive(int channelIndex) {
      if(channelIndex < channels.length) return channels[channelIndex] != null;
      else return false;
    }
  }
  
  /**
   * Measurement items kept in insertion order until sort is called; find(GregorianCalendar)
   * depends on that sorted order.
   */
  public static class DataList {
    private ArrayList list = new ArrayList();

    public int getCount() { return list.size(); }
    
    public void add(Item item) {
      list.add(item);
    }
    
    public void remove(int index) {
      list.remove(index);
    }

    public void remove(Object item) {
      list.remove(item);
    }
    
    public Item getItem(int index) { return (Item)list.get(index); }
    
    public void clear() { list.clear(); }
    
    public void exchange(int index1, int index2) {
      Object obj = list.get(index1);
      list.set(index1, list.get(index2));
      list.set(index2, obj);
    }
    
    /**
     * Binary search on date alone, so the list must be sorted first. When several items share a
     * date, it returns whichever one the halving reaches first. Returns -1 when the date is
     * absent.
     */
    public int find(GregorianCalendar date) {
      int i, L, R;
      L = 0;
      R = getCount() - 1;
      while(L <= R) {
        i = (L + R) / 2;
        Item item = this.getItem(i);
        int result = item.date.getTime().compareTo(date.getTime());
        if(result == 0) return i;
        else
        if(result < 0) L = i + 1;
        else R = i - 1;
      }
      return -1;
    }
    
    /**
     * A linear scan for the exact date and number, so it works on an unsorted list and returns the
     * first match.
     */
    public int find(GregorianCalendar date, int number) {
      int n = getCount();
      for(int i=0; i<n; i++) {
        Item item = getItem(i);
        if((item.date.getTime().compareTo(date.getTime()) == 0) &&
           (item.number == number)) return i;
      }
      return -1;
    }
    
    /**
     * Returns 0 for an empty list, or when every number is 0 or below.
     */
    public int getMaxNumber() {
      int maxNumber = 0;
      for(int i=0; i<list.size(); i++) {
        Item item = getItem(i);
        if(item.number > maxNumber) maxNumber = item.number;
      }
      return maxNumber;
    }
    
    /**
     * Exchange sort: each pass swaps position i with any later item that compares smaller, which
     * leaves the minimum at i. It takes O(n²) comparisons and is not stable, though ties happen
     * only for equal date and number.
     */
    public void sort() {
      int count = getCount();
      for(int i=0; i<count-1; i++) for(int j=i+1; j<count; j++)
        if(getItem(i).compareTo(getItem(j)) > 0) exchange(i,j);      
    }
    
    /**
     * Wraps every item in an ITEM element inside one DATA element. The newline text nodes only
     * format the output; the loaders skip them because they act only on Element children.
     */
    public void addToXml(Document doc, Element rootElement) {
      rootElement.appendChild(doc.createTextNode("\n"));
      Element localRootElement = doc.createElement("DATA");
      rootElement.appendChild(localRootElement);
      localRootElement.appendChild(doc.createTextNode("\n"));
      int count = getCount();
      for(int i=0; i<count; i++) {
        Element element = doc.createElement("ITEM");
        localRootElement.appendChild(element);
        element.appendChild(doc.createTextNode("\n"));
        addItemToXml(doc, element, i);
        localRootElement.appendChild(doc.createTextNode("\n"));
      }
      rootElement.appendChild(doc.createTextNode("\n"));
    }
    
    protected void addItemToXml(Document doc, Element rootElement, int index) {
      Item item = getItem(index);
      Element element;
      NumberFormat nf = null;
      StringBuffer sb = null;
      
      // The date is written in the English long-date, medium-time form. assignItemFromXml parses
      // with the identical format, so changing one side breaks loading on the other.
      element = doc.createElement("DATE");
      DateFormat df = 
        DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, Locale.ENGLISH);
      element.appendChild(doc.createTextNode(df.format(item.date.getTime())));
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));

      element = doc.createElement("NUMBER");
      element.appendChild(doc.createTextNode(""+item.number));
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));
      
      element = doc.createElement("OBJECT_ENG");
      element.appendChild(doc.createTextNode(""+item.objEng));
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));

      element = doc.createElement("OBJECT_RUS");
      element.appendChild(doc.createTextNode(""+item.objRus));
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));

      element = doc.createElement("MEASURE_PARAM");
      element.appendChild(doc.createTextNode(""+item.measureParam));
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));
      
      element = doc.createElement("COMMENTS");
      element.appendChild(doc.createTextNode(item.comments));
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));

      element = doc.createElement("PERIOD");
      // The default English format keeps at most three fraction digits and inserts grouping
      // commas, so 1234.5678 is written "1,234.568". The loader parses with the same format.
      nf = NumberFormat.getInstance(Locale.ENGLISH);
      element.appendChild(doc.createTextNode(nf.format(item.period)));
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));
      
      element = doc.createElement("SPECTRUM_TYPE");
      element.appendChild(doc.createTextNode(""+item.spectrumType));
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));
      
      element = doc.createElement("LINES_COUNT");
      element.appendChild(doc.createTextNode(Integer.toString(item.linesCount)));
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));

      element = doc.createElement("DUMPS_COUNT");
      element.appendChild(doc.createTextNode(Integer.toString(item.dumpsCount)));
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));

      element = doc.createElement("WINDOW_TYPE");
      element.appendChild(doc.createTextNode(""+item.windowType));
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));

      element = doc.createElement("RANGE");
      element.appendChild(doc.createTextNode(""+item.range));
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));

      element = doc.createElement("QUANTIZATION");
      element.appendChild(doc.createTextNode(""+item.quantization));
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));

      // Only active channels get a CHANNELn element, numbered from 1, so a lone CHANNEL3 means
      // slot 2 was the only active one.
      element = doc.createElement("CHANNELS");
      element.appendChild(doc.createTextNode("\n"));
      for(int i=0; i<item.channels.length; i++) {
        if(!item.isChannelActive(i)) continue;
        Channel channel = item.channels[i];
        Element re = doc.createElement("CHANNEL"+Integer.toString(i+1));
        re.appendChild(doc.createTextNode("\n"));
        Element e = null;

        e = doc.createElement("MEASURE_K");
        // Up to 15 fraction digits keep the float's precision in decimal text; grouping commas are
        // still added for values of 1000 or more.
        nf = NumberFormat.getInstance(Locale.ENGLISH);
        nf.setMaximumFractionDigits(15);
        e.appendChild(doc.createTextNode(nf.format(channel.measureK)));
        re.appendChild(e);
        re.appendChild(doc.createTextNode("\n"));
          
        e = doc.createElement("VRMS");
        nf = NumberFormat.getInstance(Locale.ENGLISH);
        nf.setMaximumFractionDigits(15);
        e.appendChild(doc.createTextNode(nf.format(channel.vrms)));
        re.appendChild(e);
        re.appendChild(doc.createTextNode("\n"));

        e = doc.createElement("SRMS");
        nf = NumberFormat.getInstance(Locale.ENGLISH);
        nf.setMaximumFractionDigits(15);
        e.appendChild(doc.createTextNode(nf.format(channel.srms)));
        re.appendChild(e);
        re.appendChild(doc.createTextNode("\n"));
        
        // Each Spectrum becomes two 8-digit floats, frequency then amplitude, so 16 digits per
        // line, followed by an 8-digit checksum over all the digits before it. For example, 200
        // lines give 3208 characters.
        if(channel.spectrum != null) {
          e = doc.createElement("SPECTRUM");
          sb = new StringBuffer();
          for(int j=0; j<channel.spectrum.length; j++) {
            sb.append(floatToHexString(channel.spectrum[j].frequency));
            sb.append(floatToHexString(channel.spectrum[j].amplitude));
          }
          sb.append(intToHexString(calcCheckSum(sb.toString())));
          e.appendChild(doc.createTextNode(sb.toString()));
          re.appendChild(e);
          re.appendChild(doc.createTextNode("\n"));
        }

        if(channel.octave1 != null) {
          e = doc.createElement("OCTAVE1");
          sb = new StringBuffer();
          for(int j=0; j<channel.octave1.length; j++) {
            sb.append(floatToHexString(channel.octave1[j].frequency));
            sb.append(floatToHexString(channel.octave1[j].amplitude));
          }
          sb.append(intToHexString(calcCheckSum(sb.toString())));
          e.appendChild(doc.createTextNode(sb.toString()));
          re.appendChild(e);
          re.appendChild(doc.createTextNode("\n"));
        }
        
        if(channel.octave3 != null) {
          e = doc.createElement("OCTAVE3");
          sb = new StringBuffer();
          for(int j=0; j<channel.octave3.length; j++) {
            sb.append(floatToHexString(channel.octave3[j].frequency));
            sb.append(floatToHexString(channel.octave3[j].amplitude));
          }
          sb.append(intToHexString(calcCheckSum(sb.toString())));
          e.appendChild(doc.createTextNode(sb.toString()));
          re.appendChild(e);
          re.appendChild(doc.createTextNode("\n"));
        }
        
        // Four hex digits per sample plus the checksum, so 8192 samples give 32776 characters.
        if(channel.entrySignal != null) {
          e = doc.createElement("ENTRY_SIGNAL");
          sb = new StringBuffer();
          for(int j=0; j<channel.entrySignal.length; j++) 
          sb.append(shortToHexString(channel.entrySignal[j]));
          sb.append(intToHexString(calcCheckSum(sb.toString())));
          e.appendChild(doc.createTextNode(sb.toString()));
          re.appendChild(e);
          re.appendChild(doc.createTextNode("\n"));
        }
        
        // A fixed 16 digits, decrement then period, plus the checksum: 24 characters in all.
        if(channel.decrement != null) {
          e = doc.createElement("DECREMENT");
          sb = new StringBuffer();
          sb.append(floatToHexString(channel.decrement.decrement));
          sb.append(floatToHexString(channel.decrement.period));
          sb.append(intToHexString(calcCheckSum(sb.toString())));
          e.appendChild(doc.createTextNode(sb.toString()));
          re.appendChild(e);
          re.appendChild(doc.createTextNode("\n"));
        }
        
        
        element.appendChild(re);
        element.appendChild(doc.createTextNode("\n"));
      }
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));
    }
    
    /**
     * Only ITEM children are read. Each becomes a new Item appended to the list, so loading twice
     * without clear duplicates the entries.
     */
    public void loadFromXml(Element rootElement) {
      NodeList nl = rootElement.getChildNodes();
      int len = nl.getLength();
      for(int i=0; i<len; i++) {
        Node item = nl.item(i);
        if(item instanceof Element) {
          Element e = (Element)item;
          String nn = e.getNodeName();
          if(nn.equals("ITEM")) loadItemFromXml(e);
        }
      }
    }
    
    /**
     * Every child element is offered to assignItemFromXml, then missing counts are filled in. The
     * item is kept only if a DATE parsed.
     */
    protected void loadItemFromXml(Element rootElement) {
      NodeList nl = rootElement.getChildNodes();
      Item item;
      int len = nl.getLength();
      item = createItem();
      for(int i=0; i<len; i++) {
        Node el = nl.item(i);
        if(el instanceof Element) assignItemFromXml(item, (Element)el);
      }

      // коррекция неизв. параметров
      checkAndCorrectDumpsLinesCount( item );
      
      if(item.date != null) add(item);
    }
    
    /**
     * Fills in linesCount and dumpsCount for files that lack them, using the first active channel.
     * Spectrum lengths 200, 400 and 800 map to codes 1, 2 and 3 and to window sizes 512, 1024 and
     * 2048. For example, 400 lines with 8192 entry samples give linesCount 2 and dumpsCount 8.
     * That channel must have both spectrum and entrySignal loaded. Any other spectrum length keeps
     * linesCount -1 and divides by 512.
     */
    private void checkAndCorrectDumpsLinesCount(Item item) {
      // проверяем количество линий
      if( item.linesCount == -1 ) {
        for( int i = 0; i < 4; i++ ) {
          if( item.channels[i] == null ) {
            continue;
          }
          int n2 = item.channels[i].spectrum.length;
          int nDSize = 512;
          if(n2 == 200)
          { item.linesCount = SPE_LINESCOUNT_200; nDSize = 512; }
          else if (n2 == 400)
          { item.linesCount = SPE_LINESCOUNT_400; nDSize =1024; }
          else if (n2 == 800)
          { item.linesCount = SPE_LINESCOUNT_800; nDSize =2048; }
        
          // Количество выборок в одном замере на данной накладке,
          // соответствует избранному кол-ву линий
          item.dumpsCount = item.channels[i].entrySignal.length / nDSize;
          break;
        }
      }
      // Runs when dumpsCount is still unknown, which after the block above means linesCount came
      // from the file or no channel is active. Unknown codes fall back to 512-sample windows; a
      // 4096-sample channel with linesCount 3 gets dumpsCount 2.
      if( item.dumpsCount == -1 ) {
        for( int i = 0; i < 4; i++ ) {
          if( item.channels[i] == null )
            continue;
          int nDSize = 512;  // Размер выборки данных для одного окна в канале
          if( item.linesCount == SPE_LINESCOUNT_200 ) // 200 линий
            nDSize = 512;
          else if( item.linesCount == SPE_LINESCOUNT_400 ) // 400 линий
            nDSize = 1024;
          else if( item.linesCount == SPE_LINESCOUNT_800 )
            nDSize = 2048;     // 800 линий
          // Количество выборок в одном замере на данной накладке
          item.dumpsCount = item.channels[i].entrySignal.length / nDSize;
          break;
        }
      }
    }
    
    /**
     * Reads only the first child, cast to Text, so a field whose first child is an element or a
     * comment throws ClassCastException, and an empty element is ignored. Numbers that fail to
     * parse leave the field at its default. A bad DATE leaves date null, so the item is dropped
     * afterwards.
     */
    protected void assignItemFromXml(Item item, Element el) {
      String nn = el.getNodeName();
      Text tf = (Text)el.getFirstChild();
      if(tf == null) return;
      String s = tf.getData();
      if(s == null) return;     
      if(nn.equals("DATE")) {
        try {
          DateFormat df = 
            DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, Locale.ENGLISH);
          Date date = df.parse(s.trim());
          GregorianCalendar calendar = new GregorianCalendar();
          calendar.setTime(date);
          item.date = calendar;
        }
        catch(Exception ex) {
        }
        return;
      }
      if(nn.equals("NUMBER")) {
        try {
          item.number = Integer.parseInt(s.trim());
        }
        catch(Exception ex) {
        }
        return;      
      }
      if(nn.equals("OBJECT_ENG")) {
        try {
          item.objEng = Integer.parseInt(s.trim());
        }
        catch(Exception ex) {
        }
        return;      
      }
      if(nn.equals("OBJECT_RUS")) {
        try {
          item.objRus = Integer.parseInt(s.trim());
        }
        catch(Exception ex) {
        }
        return;      
      }
      if(nn.equals("MEASURE_PARAM")) {
        try {
          item.measureParam = Integer.parseInt(s.trim());
        }
        catch(Exception ex) {
        }
        return;      
      }
      if(nn.equals("COMMENTS")) {
        // s is already known to be non-null here. The comment text is stored untrimmed, unlike the
        // numeric fields.
        if(s != null) item.comments = s;
        return;
      }
      if(nn.equals("PERIOD")) {
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);          
        try {
          item.period = nf.parse(s.trim()).floatValue();
        }
        catch(Exception ex) {
        }
        return;
      }
      if(nn.equals("SPECTRUM_TYPE")) {
        try {
          item.spectrumType = Integer.parseInt(s.trim());
        }
        catch(Exception ex) {
        }
        return;      
      }
      if(nn.equals("LINES_COUNT")) {
        try {
          item.linesCount = Integer.parseInt(s.trim());
        }
        catch(Exception ex) {
        }
        return;      
      }
      if(nn.equals("DUMPS_COUNT")) {
        try {
          item.dumpsCount = Integer.parseInt(s.trim());
        }
        catch(Exception ex) {
        }
        return;      
      }
      if(nn.equals("WINDOW_TYPE")) {
        try {
          item.windowType = Integer.parseInt(s.trim());
        }
        catch(Exception ex) {
        }
        return;      
      }
      if(nn.equals("RANGE")) {
        try {
          item.range = Integer.parseInt(s.trim());
        }
        catch(Exception ex) {
        }
        return;      
      }
      if(nn.equals("QUANTIZATION")) {
        try {
          item.quantization = Integer.parseInt(s.trim());
        }
        catch(Exception ex) {
        }
        return;      
      }
      if(nn.equals("CHANNELS")) {
        loadChannelsFromXml(item.channels, el);
        return;
      }
    }
    
    /**
     * CHANNEL1 to CHANNEL4 fill slots 0 to 3. Other names are ignored, and a repeated tag replaces
     * the channel built earlier.
     */
    protected void loadChannelsFromXml(Channel[] channels, Element rootElement) {
      NodeList nl = rootElement.getChildNodes();
      int len = nl.getLength();
      for(int i=0; i<len; i++) {
        Node item = nl.item(i);
        if(item instanceof Element) {
          Element e = (Element)item;
          String nn = e.getNodeName();
          for(int j=0; j<4; j++) if(nn.equals("CHANNEL"+Integer.toString(j+1))) {
            channels[j] = new Channel();
            loadOneChannelFromXml(channels[j], e);
            break;
          }
        }
      }
    }

    private void loadOneChannelFromXml(Channel channel, Element rootElement) {
      NodeList nl = rootElement.getChildNodes();
      int len = nl.getLength();
      for(int i=0; i<len; i++) {
        Node el = nl.item(i);
        if(el instanceof Element) assignChannelFromXml(channel, (Element)el);
      }
    }
    
    /**
     * Hex blocks are cleaned, length-checked and checksum-verified before anything is allocated. A
     * damaged block therefore leaves its field untouched rather than partly filled.
     */
    private void assignChannelFromXml(Channel channel, Element el) {
      String nn = el.getNodeName();
      Text tf = (Text)el.getFirstChild();
      if(tf == null) return;
      String s = tf.getData();
      if(s == null) return;     
      if(nn.equals("MEASURE_K")) {
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);          
        try {
          channel.measureK = nf.parse(s.trim()).floatValue();
        }
        catch(Exception ex) {
        }
        return;
      }
      if(nn.equals("VRMS")) {
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);          
        try {
          channel.vrms = nf.parse(s.trim()).floatValue();
        }
        catch(Exception ex) {
        }
        return;
      }
      if(nn.equals("SRMS")) {
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);          
        try {
          channel.srms = nf.parse(s.trim()).floatValue();
        }
        catch(Exception ex) {
        }
        return;
      }
      if(nn.equals("ENTRY_SIGNAL")) {
        s = cleanHexString(s); 
        // Removes the 8 checksum digits, then counts whole 4-digit samples: two samples make 16
        // characters, so n = (16-8)/4 = 2. Stray digits short of a full sample are dropped by the
        // integer division.
        int n = s.length() - 8;
        if(n <= 0) return;
        n /= 4;
        if(checkCheckSum(s) == false) return;
        channel.entrySignal = new short[n];
        for(int i=0; i<n; i++) {
          channel.entrySignal[i] = hexStringToShort(s.substring(i*4, (i+1)*4));
        }
        return;
      }
      if(nn.equals("SPECTRUM")) {
        s = cleanHexString(s); 
        int n = s.length() - 8;
        if(n <= 0) return;
        // Sixteen digits per Spectrum, so n counts whole frequency/amplitude pairs.
        n /= 16;
        if(checkCheckSum(s) == false) return;
        channel.spectrum = new Spectrum[n];
        for(int i=0; i<n; i++) {
          channel.spectrum[i] = new Spectrum();
          channel.spectrum[i].frequency = hexStringToFloat(s.substring(i*16, i*16+8));
          channel.spectrum[i].amplitude = hexStringToFloat(s.substring(i*16+8, (i+1)*16));
        }
        return;
      }
      if(nn.equals("OCTAVE1")) {
        s = cleanHexString(s); 
        int n = s.length() - 8;
        if(n <= 0) return;
        n /= 16;
        if(checkCheckSum(s) == false) return;
        channel.octave1 = new Spectrum[n];
        for(int i=0; i<n; i++) {
          channel.octave1[i] = new Spectrum();
          channel.octave1[i].frequency = hexStringToFloat(s.substring(i*16, i*16+8));
          channel.octave1[i].amplitude = hexStringToFloat(s.substring(i*16+8, (i+1)*16));
        }
        return;
      }
      if(nn.equals("OCTAVE3")) {
        s = cleanHexString(s); 
        int n = s.length() - 8;
        if(n <= 0) return;
        n /= 16;
        if(checkCheckSum(s) == false) return;
        channel.octave3 = new Spectrum[n];
        for(int i=0; i<n; i++) {
          channel.octave3[i] = new Spectrum();
          channel.octave3[i].frequency = hexStringToFloat(s.substring(i*16, i*16+8));
          channel.octave3[i].amplitude = hexStringToFloat(s.substring(i*16+8, (i+1)*16));
        }
        return;
      }
      if(nn.equals("DECREMENT")) {
        s = cleanHexString(s); 
        int n = s.length() - 8;
        if(n <= 0) return;
        // n is only checked for being positive; the two floats are always taken from the first 16
        // digits.
        n /= 16;
        if(checkCheckSum(s) == false) return;
        channel.decrement = new Decrement();
        channel.decrement.decrement = hexStringToFloat(s.substring(0, 8));
        channel.decrement.period = hexStringToFloat(s.substring(8, 16));        
        return;
      }
    }
    
    /**
     * loadItemFromXml gets each new item from here.
     */
    protected Item createItem() {
      Item item = new Item();
      return item;
    }
  }
  
  /**
   * An Item extended with the recorded signal's length and id, its storage object, and a
   * bTemporary flag that the file-aware loader clears. s1, s2, s3 and savr start at
   * Float.MIN_VALUE, which is the smallest positive float, not a negative value.
   */
  public static class RegistratorItem extends Data.Item {
    public int signalLength = 0;
    public int signalId = -1;
    public boolean bTemporary = true;
    public RegistratorItemStorage storage = null;
    public float s1 = Float.MIN_VALUE;
    public float s2 = Float.MIN_VALUE;
    public float s3 = Float.MIN_VALUE;
    public float savr = Float.MIN_VALUE;
  }
  
  /**
   * Base list for recorder items. It has a linear search by date and the same exchange sort as
   * DataList, and its addToXml and loadElement hooks do nothing until a subclass overrides them.
   */
  public static class List {
    private ArrayList list = new ArrayList();

    public int getCount() { return list.size(); }
    
    public void add(Item item) {
      list.add(item);
    }
    
    public void remove(int index) {
      list.remove(index);
    }

    public void remove(Object item) {
      list.remove(item);
    }
    
    public Item getItem(int index) { return (Item)list.get(index); }
    
    public void clear() { list.clear(); }
    
    public void exchange(int index1, int index2) {
      Object obj = list.get(index1);
      list.set(index1, list.get(index2));
      list.set(index2, obj);
    }
    
    /**
     * A linear scan that works on an unsorted list and returns the first item with that date;
     * every item needs a non-null date.
     */
    public int find(GregorianCalendar date) {
      int n = getCount();
      for(int i=0; i<n; i++) {
        Item item = (Item)list.get(i);
        if(item.date.getTime().compareTo(date.getTime()) == 0) return i;
      }
      return -1;
    }
    
    public void sort() {
      int count = getCount();
      for(int i=0; i<count-1; i++) for(int j=i+1; j<count; j++)
        if(getItem(i).compareTo(getItem(j)) > 0) exchange(i,j);      
    }
    
    public void addToXml(Document doc, Element rootElement) {
    }
    
    /**
     * Writes the shared fields through addContents, so the values read back exactly with parseInt,
     * parseFloat and parseDate.
     */
    protected void addItemToXml(Document doc, Element rootElement, int index) {
      Item item = getItem(index);
      addContents(doc, rootElement, "DATE", item.date);
      addContents(doc, rootElement, "OBJECT_ENG", item.objEng);
      addContents(doc, rootElement, "OBJECT_RUS", item.objRus);
      addContents(doc, rootElement, "RANGE", item.range);
      addContents(doc, rootElement, "LOW_FREQUENCY", item.lowFrequency);
      addContents(doc, rootElement, "COMMENTS", item.comments);
    }
    
    /**
     * Elements other than ITEM go to the loadElement hook; this is how RegistratorList picks up
     * SIGNAL_NEXT_ID.
     */
    public void loadFromXml(Element rootElement) {
      NodeList nl = rootElement.getChildNodes();
      int len = nl.getLength();
      for(int i=0; i<len; i++) {
        Node item = nl.item(i);
        if(item instanceof Element) {
          Element e = (Element)item;
          String nn = e.getNodeName();
          if(nn.equals("ITEM") == false) loadElement(e); 
          else loadItemFromXml(e);
        }
      }
    }
    
    protected void loadElement(Element el) {
    }
    
    protected void loadItemFromXml(Element rootElement) {
      NodeList nl = rootElement.getChildNodes();
      Item item;
      int len = nl.getLength();
      item = createItem();
      for(int i=0; i<len; i++) {
        Node el = nl.item(i);
        if(el instanceof Element) assignItemFromXml(item, (Element)el);
      }
      // An item is kept only when its DATE parsed.
      if(item.date != null) add(item);
    }
    
    protected void assignItemFromXml(Item item, Element el) {
      String nn = el.getNodeName();
      Text tf = (Text)el.getFirstChild();
      if(tf == null) return;
      String s = tf.getData();
      if(s == null) return;     

      // Matches one tag per call; MEASURE_K matches but is ignored at item level. Any parse
      // exception, including a bad date, is printed and leaves the field as it was. An item whose
      // DATE fails is then dropped by loadItemFromXml.
      try {
      if(nn.equals("DATE")) item.date = parseDate(s.trim()); else
      if(nn.equals("OBJECT_ENG")) item.objEng = parseInt(s.trim()); else
      if(nn.equals("OBJECT_RUS")) item.objRus = parseInt(s.trim()); else
      if(nn.equals("MEASURE_K")) ; else
      if(nn.equals("RANGE")) item.range = parseInt(s.trim()); else
      if(nn.equals("LOW_FREQUENCY")) item.lowFrequency = parseFloat(s.trim()); else
      if(nn.equals("COMMENTS")) item.comments = s == null ? "" : s; else
      ;
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }
    }
    
    protected Item createItem() {
      Item item = new Item();
      return item;
    }
  }

  public static class RegistratorList extends List {
    /**
     * Static, so every RegistratorList in the program shares it. loadElement overwrites it from
     * SIGNAL_NEXT_ID, and addToXml writes its current value.
     */
    public static int signalNextId = 1;
    
    /**
     * SIGNAL_NEXT_ID is written before the items inside the DATA element; since it is not an ITEM,
     * loadFromXml routes it to loadElement.
     */
    public void addToXml(Document doc, Element rootElement) {
      rootElement.appendChild(doc.createTextNode("\n"));
      Element localRootElement = doc.createElement("DATA");
      rootElement.appendChild(localRootElement);
      localRootElement.appendChild(doc.createTextNode("\n"));
      addContents(doc, localRootElement, "SIGNAL_NEXT_ID", signalNextId);
      int count = getCount();
      for(int i=0; i<count; i++) {
        Element element = doc.createElement("ITEM");
        localRootElement.appendChild(element);
        element.appendChild(doc.createTextNode("\n"));
        addItemToXml(doc, element, i);
        localRootElement.appendChild(doc.createTextNode("\n"));
      }
      rootElement.appendChild(doc.createTextNode("\n"));
    }
    
    /**
     * A missing or unparsable value leaves signalNextId unchanged, because the exception is caught
     * before the assignment.
     */
    protected void loadElement(Element el) {
      String nn = el.getNodeName();
      Text tf = (Text)el.getFirstChild();
      if(tf == null) return;
      String s = tf.getData();
      try {
      if(nn.equals("SIGNAL_NEXT_ID")) {
        RegistratorList.signalNextId = parseInt(s.trim());
      } else
      ;
      }
      catch(Exception ex) {
      }
    }
    
    /**
     * Every item must be a RegistratorItem or the cast fails; items made by createItem are.
     * Channels are written with MEASURE_K only, so the spectra and signals of recorder items are
     * not stored in this XML.
     */
    protected void addItemToXml(Document doc, Element rootElement, int index) {
      super.addItemToXml(doc, rootElement, index);
      RegistratorItem item = (RegistratorItem)getItem(index);
      addContents(doc, rootElement, "SIGNAL_LENGTH", item.signalLength);
      addContents(doc, rootElement, "SIGNAL_ID", item.signalId);
      // Here DECREMENT is the item's boolean flag, written as true or false; inside a channel the
      // same tag holds hex data.
      addContents(doc, rootElement, "DECREMENT", item.decrement);
      Element element = doc.createElement("CHANNELS");
      element.appendChild(doc.createTextNode("\n"));
      Element e = null;
      for(int i=0; i<item.channels.length; i++) {
        if(!item.isChannelActive(i)) continue;
        Channel channel = item.channels[i];
        Element re = doc.createElement("CHANNEL"+Integer.toString(i+1));
        re.appendChild(doc.createTextNode("\n"));
        e = doc.createElement("MEASURE_K");
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        nf.setMaximumFractionDigits(15);
        e.appendChild(doc.createTextNode(nf.format(channel.measureK)));
        re.appendChild(e);
        re.appendChild(doc.createTextNode("\n"));
        
        element.appendChild(re);
        element.appendChild(doc.createTextNode("\n"));
      }
      rootElement.appendChild(element);
    }
    /**
     * Handles the recorder-only tags and passes all others to List's version; the cast needs a
     * RegistratorItem. SIGNAL_ID both stores the id and asks RegistratorItemStorage for storage
     * keyed by that id.
     */
    protected void assignItemFromXml(Item item, Element el) {
      String nn = el.getNodeName();
      Text tf = (Text)el.getFirstChild();
      if(tf == null) return;
      String s = tf.getData();
      if(s == null) return;     
      RegistratorItem xItem = (RegistratorItem)item;
      try {
      if(nn.equals("SIGNAL_LENGTH")) xItem.signalLength = parseInt(s.trim()); else
      if(nn.equals("SIGNAL_ID")) {
        xItem.signalId = parseInt(s.trim());
        xItem.storage = 
          RegistratorItemStorage.createRegistratorItemStorage(xItem.signalId);
      } else      
      if(nn.equals("DECREMENT")) xItem.decrement = parseBool(s.trim()); else
      if(nn.equals("CHANNELS")) loadChannelsFromXml(item.channels, el); else
      super.assignItemFromXml(item, el);
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }
    }
    
    /**
     * Mirrors DataList's channel loading, because this class extends List rather than DataList and
     * the DataList readers are private.
     */
    protected void loadChannelsFromXml(Channel[] channels, Element rootElement) {
      NodeList nl = rootElement.getChildNodes();
      int len = nl.getLength();
      for(int i=0; i<len; i++) {
        Node item = nl.item(i);
        if(item instanceof Element) {
          Element e = (Element)item;
          String nn = e.getNodeName();
          for(int j=0; j<4; j++) if(nn.equals("CHANNEL"+Integer.toString(j+1))) {
            channels[j] = new Channel();
            loadOneChannelFromXml(channels[j], e);
            break;
          }
        }
      }
    }

    private void loadOneChannelFromXml(Channel channel, Element rootElement) {
      NodeList nl = rootElement.getChildNodes();
      int len = nl.getLength();
      for(int i=0; i<len; i++) {
        Node el = nl.item(i);
        if(el instanceof Element) assignChannelFromXml(channel, (Element)el);
      }
    }
    
    /**
     * Same hex format and checks as DataList's channel reader, except that VRMS and SRMS are not
     * read.
     */
    private void assignChannelFromXml(Channel channel, Element el) {
      String nn = el.getNodeName();
      Text tf = (Text)el.getFirstChild();
      if(tf == null) return;
      String s = tf.getData();
      if(s == null) return;     
      if(nn.equals("MEASURE_K")) {
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);          
        try {
          channel.measureK = nf.parse(s.trim()).floatValue();
        }
        catch(Exception ex) {
        }
        return;
      }
      if(nn.equals("ENTRY_SIGNAL")) {
        s = cleanHexString(s); 
        int n = s.length() - 8;
        if(n <= 0) return;
        n /= 4;
        if(checkCheckSum(s) == false) return;
        channel.entrySignal = new short[n];
        for(int i=0; i<n; i++) {
          channel.entrySignal[i] = hexStringToShort(s.substring(i*4, (i+1)*4));
        }
        return;
      }
      if(nn.equals("SPECTRUM")) {
        s = cleanHexString(s); 
        int n = s.length() - 8;
        if(n <= 0) return;
        n /= 16;
        if(checkCheckSum(s) == false) return;
        channel.spectrum = new Spectrum[n];
        for(int i=0; i<n; i++) {
          channel.spectrum[i] = new Spectrum();
          channel.spectrum[i].frequency = hexStringToFloat(s.substring(i*16, i*16+8));
          channel.spectrum[i].amplitude = hexStringToFloat(s.substring(i*16+8, (i+1)*16));
        }
        return;
      }
      if(nn.equals("OCTAVE1")) {
        s = cleanHexString(s); 
        int n = s.length() - 8;
        if(n <= 0) return;
        n /= 16;
        if(checkCheckSum(s) == false) return;
        channel.octave1 = new Spectrum[n];
        for(int i=0; i<n; i++) {
          channel.octave1[i] = new Spectrum();
          channel.octave1[i].frequency = hexStringToFloat(s.substring(i*16, i*16+8));
          channel.octave1[i].amplitude = hexStringToFloat(s.substring(i*16+8, (i+1)*16));
        }
        return;
      }
      if(nn.equals("OCTAVE3")) {
        s = cleanHexString(s); 
        int n = s.length() - 8;
        if(n <= 0) return;
        n /= 16;
        if(checkCheckSum(s) == false) return;
        channel.octave3 = new Spectrum[n];
        for(int i=0; i<n; i++) {
          channel.octave3[i] = new Spectrum();
          channel.octave3[i].frequency = hexStringToFloat(s.substring(i*16, i*16+8));
          channel.octave3[i].amplitude = hexStringToFloat(s.substring(i*16+8, (i+1)*16));
        }
        return;
      }
      if(nn.equals("DECREMENT")) {
        s = cleanHexString(s); 
        int n = s.length() - 8;
        if(n <= 0) return;
        n /= 16;
        if(checkCheckSum(s) == false) return;
        channel.decrement = new Decrement();
        channel.decrement.decrement = hexStringToFloat(s.substring(0, 8));
        channel.decrement.period = hexStringToFloat(s.substring(8, 16));        
        return;
      }
    }
    
    /**
     * Returns a RegistratorItem, so the casts in the overriding methods succeed for loaded items.
     */
    protected Item createItem() {
      Item item = new RegistratorItem();
      return item;
    }
    
    /**
     * File-aware variant with the same routing as List.loadFromXml. Items are marked
     * non-temporary, and SIGNAL_ID storage is created from the file name as well as the id. The
     * one-argument version leaves bTemporary true.
     */
    public void loadFromXml(Element rootElement, String strFileName) {
      NodeList nl = rootElement.getChildNodes();
      int len = nl.getLength();
      for(int i=0; i<len; i++) {
        Node item = nl.item(i);
        if(item instanceof Element) {
          Element e = (Element)item;
          String nn = e.getNodeName();
          if(nn.equals("ITEM") == false) loadElement(e); 
          else loadItemFromXml(e, strFileName);
        }
      }
    }
    
    private void loadItemFromXml(Element rootElement, String strFileName) {
      NodeList nl = rootElement.getChildNodes();
      RegistratorItem item;
      int len = nl.getLength();
      item = (RegistratorItem)createItem();
      item.bTemporary = false;
      for(int i=0; i<len; i++) {
        Node el = nl.item(i);
        if(el instanceof Element) assignItemFromXml(item, (Element)el, strFileName);
      }
      if(item.date != null) add(item);
    }

    /**
     * Same as the single-argument assignItemFromXml, except that storage is created from
     * strFileName and the signal id.
     */
    private void assignItemFromXml(Item item, Element el, String strFileName) {
      String nn = el.getNodeName();
      Text tf = (Text)el.getFirstChild();
      if(tf == null) return;
      String s = tf.getData();
      if(s == null) return;     
      RegistratorItem xItem = (RegistratorItem)item;
      try {
      if(nn.equals("SIGNAL_LENGTH")) xItem.signalLength = parseInt(s.trim()); else
      if(nn.equals("SIGNAL_ID")) {
        xItem.signalId = parseInt(s.trim());
        xItem.storage =  RegistratorItemStorage.createRegistratorItemStorage(strFileName, xItem.signalId);
      } else
      if(nn.equals("DECREMENT")) xItem.decrement = parseBool(s.trim()); else
      if(nn.equals("CHANNELS")) loadChannelsFromXml(item.channels, el); else
      super.assignItemFromXml(item, el);
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Numbered objects, each with a name, a language and a checked flag. They stay in insertion
   * order until sort orders them by id, which find(int) needs.
   */
  public static class ObjList {
    private ArrayList list;

    public ObjList() { list = new ArrayList(); }
    
    public int getCount() { return list.size(); }
    
    public void remove(int index) { list.remove(index); }
    
    public void add(Obj obj) { list.add(obj); }
    
    public void clear() { list.clear(); }
    
    public Obj getItem(int index) { return (Obj)list.get(index); }
    
    public void addToXml(Document doc, Element rootElement) {
      rootElement.appendChild(doc.createTextNode("\n"));
      Element localRootElement = doc.createElement("OBJECT");
      rootElement.appendChild(localRootElement);
      localRootElement.appendChild(doc.createTextNode("\n"));
      int count = getCount();
      for(int i=0; i<count; i++) {
        Element element = doc.createElement("ITEM");
        localRootElement.appendChild(element);
        element.appendChild(doc.createTextNode("\n"));
        addItemToXml(doc, element, i);
        localRootElement.appendChild(doc.createTextNode("\n"));
      }
      rootElement.appendChild(doc.createTextNode("\n"));
    }
    
    /**
     * ID is written in decimal and CHECKED as true or false. NAME and LANGUAGE are written as
     * stored, and the loader trims them.
     */
    protected void addItemToXml(Document doc, Element rootElement, int index) {
      Obj item = getItem(index);
      Element element = null;

      element = doc.createElement("ID");
      element.appendChild(doc.createTextNode(""+item.id));
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));

      element = doc.createElement("NAME");
      element.appendChild(doc.createTextNode(item.name));
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));

      element = doc.createElement("LANGUAGE");
      element.appendChild(doc.createTextNode(item.language));
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));
      
      element = doc.createElement("CHECKED");
      element.appendChild(doc.createTextNode(item.checked+""));
      rootElement.appendChild(element);
      rootElement.appendChild(doc.createTextNode("\n"));
      
    }
    
    /**
     * Every ITEM becomes an Obj and is appended, even when its ID is missing or unparsable, in
     * which case id stays -1.
     */
    public void loadFromXml(Element rootElement) {
      NodeList nl = rootElement.getChildNodes();
      int len = nl.getLength();
      for(int i=0; i<len; i++) {
        Node item = nl.item(i);
        if(item instanceof Element) {
          Element e = (Element)item;
          String nn = e.getNodeName();
          if(nn.equals("ITEM")) {
            Obj obj = loadItemFromXml(e);
            add(obj);
          }
        }
      }
    }
    
    /**
     * Values are trimmed. CHECKED is true only for "true" in any letter case, and the first child
     * of each field must be text.
     */
    protected Obj loadItemFromXml(Element rootElement) {
      Obj obj = new Obj();
      NodeList nl = rootElement.getChildNodes();
      int len = nl.getLength();
      for(int i=0; i<len; i++) {
        Node item = nl.item(i);
        if(item instanceof Element) {
          Element e = (Element)item;
          String nn = e.getNodeName();
          Text tf = (Text)e.getFirstChild();
          if(tf == null) continue;
          String s = tf.getData();
          if(s == null) continue;
          String name = tf.getData().trim();
          if(nn.equals("ID")) {
            try { obj.id = Integer.parseInt(name); } catch(Exception ex) { }
            continue;
          }
          if(nn.equals("NAME")) { obj.name = name; continue; }
          if(nn.equals("LANGUAGE")) { obj.language = name; continue; }
          if(nn.equals("CHECKED")) { obj.checked = name.equalsIgnoreCase("true") ? true : false; continue; }
        }
      }
      return obj;
    }
    
    public void exchange(int index1, int index2) {
      Object obj = list.get(index1);
      list.set(index1, list.get(index2));
      list.set(index2, obj);
    }
    
    public void sort() {
      int count = getCount();
      for(int i=0; i<count-1; i++) for(int j=i+1; j<count; j++)
        if(getItem(i).compareTo(getItem(j)) > 0) exchange(i,j);      
    }

    /**
     * Binary search by id, valid only after sort; returns -1 when the id is missing.
     */
    public int find(int id) {
      int i, L, R;
      L = 0;
      R = getCount() - 1;
      while(L <= R) {
        i = (L + R) / 2;
        Obj obj = this.getItem(i);
        if(obj.id == id) return i;
        else
        if(obj.id < id) L = i + 1;
        else R = i - 1;
      }
      return -1;
    }
    
    /**
     * An unknown id returns "", which cannot be told apart from a stored empty name.
     */
    public String getNameById(int id) {
      int index = find(id);
      if(index < 0) return "";
      return getItem(index).name;
    }
    
    /**
     * Linear, case-insensitive match on both name and language; returns the first match.
     */
    public int find(String name, String language) {
      for(int i=0; i<getCount(); i++) {
        if(getItem(i).name.compareToIgnoreCase(name) != 0) continue;
        if(getItem(i).language.compareToIgnoreCase(language) != 0) continue;
        return i;
      }
      return -1;
    }
    
    /**
     * Returns -1 for an empty list, or when every id is -1 or below.
     */
    public int getLastId() {
      int id = -1;
      for(int i=0; i<getCount(); i++) {
        if(getItem(i).id > id) id = getItem(i).id;
      }
      return id;
    }
  }
  
  public static class Obj implements Comparable {
    public int id = -1;
    public String name = "";
    public String language = "";
    public boolean checked = false;
    
    /**
     * Ascending by id; returns 0 only for equal ids.
     */
    public int compareTo(Object obj) {
      if(((Obj)obj).id == id) return 0;
      return ((Obj)obj).id < id ? +1 : -1;
    }
  }
  
  /**
   * Predicate used by makeQuery and makeRegQuery; it is handed each Item in turn.
   */
  public interface Filterable {
    public boolean accept(Object item);
  }
  
  public static class Description {
    public String text;
     
    public Description() {
      text = "";
    }
    
    public void clear() {
      text = "";
    }
    
    public void addToXml(Document doc, Element rootElement) {
      rootElement.appendChild(doc.createTextNode("\n"));
      Element element = doc.createElement("DESCRIPTION");
      rootElement.appendChild(element);
      element.appendChild(doc.createTextNode(text));
      rootElement.appendChild(doc.createTextNode("\n"));
    }
    
    /**
     * Appends rather than replaces, relying on Data.clear before load. Only the first text child
     * is taken, so text interrupted by another node is cut off there.
     */
    public void loadFromXml(Element rootElement) {
      Text tf = (Text)rootElement.getFirstChild();
      if(tf != null) {
        if(tf.getData() != null) text += tf.getData();
      }
    }
  }
  
  /**
   * Writes one element holding the text, followed by a newline. The int, float, boolean and date
   * overloads convert first, matching parseInt, parseFloat, parseBool and parseDate on the way
   * back.
   */
  protected static void addContents(Document doc, Element rootElement, String name, String value) {
    Element element = doc.createElement(name);
    element.appendChild(doc.createTextNode(value));
    rootElement.appendChild(element);
    rootElement.appendChild(doc.createTextNode("\n"));
  }

  protected static void addContents(Document doc, Element rootElement, String name, int value) {
    addContents(doc, rootElement, name, Integer.toString(value));
  }  

  protected static void addContents(Document doc, Element rootElement, String name, float value) {
    addContents(doc, rootElement, name, Float.toString(value));
  }

  protected static void addContents(Document doc, Element rootElement, String name, boolean value) {
    addContents(doc, rootElement, name, Boolean.toString(value));
  }

  protected static void addContents(Document doc, Element rootElement, String name, GregorianCalendar value) {
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, Locale.ENGLISH);
    addContents(doc, rootElement, name, df.format(value.getTime()));
  }

  protected static int parseInt(String text) {
    return Integer.parseInt(text);
  }
  
  protected static float parseFloat(String text) {
    return Float.parseFloat(text);
  }

  /**
   * Anything other than "true" in any letter case, including "1" or "yes", reads as false.
   */
  protected static boolean parseBool(String text) {
    return text.equalsIgnoreCase("true");
  }

  /**
   * Throws on text not in the writer's date format; the callers catch the exception.
   */
  protected static GregorianCalendar parseDate(String text) throws Exception {
    DateFormat df = 
      DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, Locale.ENGLISH);
    Date date = df.parse(text);
    GregorianCalendar calendar = new GregorianCalendar();
    calendar.setTime(date);
    return calendar;
  }
  
  /**
   * Reads the whole file as four consecutive channel blocks of 16-bit little-endian samples. With
   * L = file length / 8 samples per channel, channel c starts at byte c*L*2. A 16-byte file gives
   * 2 samples per channel, with channel 1 starting at byte 4. channel must be from 0 to 3.
   */
  public static short[] loadSignal(
    String fileName, int channel
  ) throws FileNotFoundException, IOException {
    short[] result = null;
    FileInputStream stream = null;
    try {
      File file = new File(fileName);
      stream = new FileInputStream(fileName);
      byte[] data = new byte[(int)file.length()]; 
      stream.read(data);
      stream.close();
      result = new short[(int)file.length() / 8];
      for(int i=0; i<result.length; i++) {
        result[i] = readShort(data, channel*result.length*2+i*2);
      }
    }
    finally {
      try {
        if(stream != null) stream.close();
      }
      catch(Exception ex) {      
      } 
    }
    return result;
  } 

  /**
   * Low byte first, so bytes 0x34, 0x12 give 0x1234. The 0xFF mask stops each byte from
   * sign-extending into the other.
   */
  private static short readShort(byte[] data, int indx) {
    short result = 0;
    for(int i=0; i<2; i++) {
      result |= (0xFF & data[indx+i]) << (i*8);
    }
    return result;
  }
  
  /**
   * The three calculations do not depend on each other's results; each reads entrySignal, measureK
   * and the item's setting codes.
   */
  public static void calculateAll(Data.Item item) {
    calculateSpectrum(item);
    calculateOctave1(item);
    calculateOctave3(item);
  }
  
  public static void calculateSpectrum(Data.Item item) {
    if(item == null) return;
    int n, spectrumSize, divider;
    // Maps linesCount to the FFT size, the number of lines kept and a divider for the window
    // count. Unknown codes use the 800-line settings.
    switch(item.linesCount) {
      case SPE_LINESCOUNT_200: n = 512; spectrumSize = 200; divider = 1; break; 
      case SPE_LINESCOUNT_400: n = 1024; spectrumSize = 400; divider = 2; break; 
      case SPE_LINESCOUNT_800: n = 2048; spectrumSize = 800; divider = 4; break;
      default: n = 2048; spectrumSize = 800; divider = 4;
    }
    // These static tables are replaced on every call and shared by every caller of this class.
    cosTable = Fft.buildCosTable(n);
    sinTable = Fft.buildSinTable(n);
    float[] window = null;
    switch(item.windowType) {
      case WINDOWTYPE_BLACKMAN:
        window = Fft.buildBlackmanWindow(n);
        break;
      case WINDOWTYPE_HANN:
        window = Fft.buildHannWindow(n);
        break;
      default:
        window = Fft.buildBoxcarWindow(n);
    }
    // The window count comes from period scaled by the range, divided by the divider, minus one.
    // Period 8 with RANGE_1x2 and 200 lines gives 8/1 - 1 = 7. Period 0.8 with RANGE_1x3 and 400
    // lines gives 8/2 - 1 = 3. Any other range leaves steps at 0, so no window is processed.
    int steps = 0;
    switch(item.range) {
      case RANGE_1x2: steps = (int)item.period/divider - 1; break;
      case RANGE_1x3: steps = (int)(item.period * 10)/divider - 1; break;
      case RANGE_1x4: steps = (int)(item.period * 100)/divider - 1; break;
    }
    for(int i=0; i<item.channels.length; i++) {
      Data.Channel channel = item.channels[i];
      if(channel == null) continue;
      // Clearing first means a channel without entrySignal ends with no spectrum rather than an
      // old one.
      channel.spectrum = null;
      if(channel.entrySignal != null) {
        float[] spectrum = new float[n/2];
        for(int j=0; j<spectrum.length; j++) spectrum[j] = 0;
        // Window k starts at sample k*n/2, so consecutive windows overlap by half, and every
        // quantization-th sample is taken. With n=512, quantization 2 and k=1, the window reads
        // indices 512, 514 and so on. An index past the end throws inside the try; it is printed
        // and that sample stays 0.
        for(int k=0; k<steps; k++) {
          float []signal = new float[n];
          for(int j=0; j<n; j++) {
            try {
              signal[j] = (float)channel.entrySignal[item.quantization*(j+k*n/2)];
            }
            catch(Exception ex) {
              ex.printStackTrace();
            }
          }
          float[] s = Fft.fft(signal, window, cosTable, sinTable);
          // Average mode sums each bin across windows, and maximum mode keeps the largest value.
          // Any other spectrumType leaves the bins at 0.
          switch(item.spectrumType) {
            case SPECTRUMTYPE_AVERAGE:
              for(int j=0; j<spectrum.length; j++) spectrum[j] += s[j];
              break; 
            case SPECTRUMTYPE_MAXIMUM:
              for(int j=0; j<spectrum.length; j++) {
                if(spectrum[j] < s[j]) spectrum[j] = s[j];
              }              
              break;
          }
        }
        // With steps 0, this divides 0 by 0 and gives NaN in every bin.
        if(item.spectrumType == SPECTRUMTYPE_AVERAGE) {
          // для усредненного спектра результаты делятся на количество окон
          for(int j=0; j<spectrum.length; j++) spectrum[j] /= steps;
        }
        // Bin 0 is skipped: line j takes bin j+1, so 200 lines from a 512-point transform use bins
        // 1 to 200 of 256.
        channel.spectrum = new Spectrum[spectrumSize];
        for(int j=0; j<channel.spectrum.length; j++) {
          channel.spectrum[j] = new Spectrum();
          channel.spectrum[j].frequency = getSpectrumFrequencyOfRange(j, item.range, spectrumSize);
          
          // Lines below lowFrequency are set to 0; the others are scaled by measureK.
          if(channel.spectrum[j].frequency < item.lowFrequency) {
            channel.spectrum[j].amplitude = 0.0f;
          }
          else {
            channel.spectrum[j].amplitude = channel.measureK * spectrum[j+1];
          }
        }
        // For vibromotion, each scaled amplitude is passed with its frequency through Global.vToS.
        if(item.measureParam == Data.SPE_MEASUREPARAM_VIBROMOTION) {
          for(int j=0; j<channel.spectrum.length; j++) {
            channel.spectrum[j].amplitude = Global.vToS(channel.spectrum[j].amplitude,
              channel.spectrum[j].frequency
            );
          }
        }
      }
    }
  }
  
  public static void zeroCorrectSpectrum(Data.Item item) {
  }
  
  /**
   * Only RANGE_1x2 and RANGE_1x3 with quantization 1 or 2 select a calculator. Any other
   * combination, or a missing entrySignal, leaves octave1 null. Band amplitudes are then scaled by
   * measureK and, for vibromotion, converted with Global.vToS at each band's frequency.
   */
  public static void calculateOctave1(Data.Item item) {
    if(item == null) return;
    for(int i=0; i<item.channels.length; i++) {
      Data.Channel channel = item.channels[i];
      if(channel == null) continue;
      channel.octave1 = null;
      short[] signal = channel.entrySignal;
      if(signal != null) switch(item.range) {
        case RANGE_1x2: 
          switch(item.quantization) {
            case 1:
              channel.octave1 = OctaveRange100.NormalQuantization.calculateOctave1(signal); 
              break;
            case 2:
              channel.octave1 = OctaveRange100.DoubleQuantization.calculateOctave1(signal);
              break;
          }
          break;
        case RANGE_1x3:
          switch(item.quantization) {
            case 1:
              channel.octave1 = OctaveRange1000.NormalQuantization.calculateOctave1(signal);
              break;
            case 2:
              channel.octave1 = OctaveRange1000.DoubleQuantization.calculateOctave1(signal);
              break;
          }
          break;
      }
      if(channel.octave1 != null) {
        for(int j=0; j<channel.octave1.length; j++) {
          channel.octave1[j].amplitude *= channel.measureK;
        }
        if(item.measureParam == Data.SPE_MEASUREPARAM_VIBROMOTION) {
          for(int j=0; j<channel.octave1.length; j++) {
            channel.octave1[j].amplitude = Global.vToS(
              channel.octave1[j].amplitude, channel.octave1[j].frequency
            );
          }
        }
      }
    }
  }
  
  /**
   * Same selection and scaling as calculateOctave1, but the result goes to octave3.
   */
  public static void calculateOctave3(Data.Item item) {
    if(item == null) return;
    for(int i=0; i<item.channels.length; i++) {
      Data.Channel channel = item.channels[i];
      if(channel == null) continue;
      channel.octave3 = null;
      short[] signal = channel.entrySignal;
      if(signal != null) switch(item.range) {
        case RANGE_1x2: 
          switch(item.quantization) {
            case 1:
              channel.octave3 = OctaveRange100.NormalQuantization.calculateOctave3(signal); 
              break;
            case 2:
              channel.octave3 = OctaveRange100.DoubleQuantization.calculateOctave3(signal);
              break;
          }
          break;
        case RANGE_1x3:
          switch(item.quantization) {
            case 1:
              channel.octave3 = OctaveRange1000.NormalQuantization.calculateOctave3(signal);
              break;
            case 2:
              channel.octave3 = OctaveRange1000.DoubleQuantization.calculateOctave3(signal);
              break;
          }
          break;
      }
      if(channel.octave3 != null) {
        for(int j=0; j<channel.octave3.length; j++) {
          channel.octave3[j].amplitude *= channel.measureK;
        }
        if(item.measureParam == Data.SPE_MEASUREPARAM_VIBROMOTION) {
          for(int j=0; j<channel.octave3.length; j++) {
            channel.octave3[j].amplitude = Global.vToS(
              channel.octave3[j].amplitude, channel.octave3[j].frequency
            );
          }
        }
      }
    }
  }
  
  /**
   * Filled by calculateSpectrum for its FFT size and replaced on each call.
   */
  private static float[] cosTable = null;
  private static float[] sinTable = null;
}
