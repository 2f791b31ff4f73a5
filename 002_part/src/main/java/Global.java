/*
 * Holds the program's shared static state: settings, the main, decrement and registrator data
 * sets, open frames and panels, and print page geometry. It also provides helpers for text
 * formatting, signal timing arithmetic, spectrum analysis, XML save and load, and paths for
 * per-recording binary files. The static block sets defaults when the class loads. load() then
 * overrides settings from a config file in the user's home folder, and save() writes them back.
 * saveData and loadData move the three data sets to and from one XML document with a fixed root
 * and three sections, in a fixed order. Registrator samples go to a side folder named after the
 * XML file. Displayed text comes from languageResource, looked up by numeric id through
 * getResourceText.
 */
import java.awt.Color;
import java.awt.Frame;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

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

/**
 * Every member is static, so the whole program shares one copy of each value, and each window
 * reads and writes the same fields.
 */
class Global
{
    /**
     * load and save join this name under CONFIG_DIR_NAME in the user's home folder to form the
     * config file path.
     */
    public static final String CONFIG_FILE_NAME = "Vibran.config";
    /**
     * loadData requires the document's first element to have this name; otherwise it returns
     * false.
     */
    private static final String ROOT_ELEMENT_NAME = "VIBRAN-3.1";
    /**
     * The next three names head the three sections under the root. loadData expects them in this
     * order: VIBRAN, then DECREMENT, then REGISTRATOR.
     */
    private static final String VIBRAN_ELEMENT_NAME = "VIBRAN";
    private static final String DECREMENT_ELEMENT_NAME = "DECREMENT";
    private static final String REGISTRATOR_ELEMENT_NAME = "REGISTRATOR";
    
    public static final String CONFIG_DIR_NAME = "Vibran3";
    
    public static final boolean DEVICE_DECREMENT_ENABLE = true;
    public static final boolean DEVICE_REGISTRATOR_ENABLE = true;
    
    public static final boolean DEBUG = false;
    
    /**
     * Sizes channelColor, so load and save handle exactly this many colour keys, channel1Color up
     * to channel4Color.
     */
    public static final int CHANNELS_COUNT = 4;
    
    /**
     * calculateDecrement scans upward from the peak up to this index, so a channel spectrum must
     * be at least this long unless a half-power crossing is found earlier.
     */
    public static final int SPECTRUM_LINES_COUNT = 1000;
    
    public static final int DECREMENT_SPECTRUM_LINES_COUNT = 1000;
    
    /**
     * Persisted under the keys mainFrameWidth and mainFrameHeight. load keeps the current value
     * when a key is missing.
     */
    public static int mainFrameWidth = 600;
    
    public static int mainFrameHeight = 600;
    
    /**
     * Every getResourceText call looks text up here. load() sets its language before loading it,
     * so lookups made before load() see whatever state the constructor leaves.
     */
    public static LanguageResource languageResource = new LanguageResource();
    
    public static boolean startupDialogEnabled = true;
    
    /**
     * One colour per channel. The static block sets each to opaque red, and the config stores each
     * as the decimal string of its signed ARGB int.
     */
    public static Color channelColor[] = new Color[CHANNELS_COUNT];
    
    /**
     * Superscript digit characters. Only UPPER_2 is used in this class, appended after resource
     * text in measureParamToStr, formatSquareAverage1ByParam and formYAxisText.
     */
    public static final String UPPER_0 = "\u2070";
    public static final String UPPER_1 = "\u00B9";
    public static final String UPPER_2 = "\u00B2";
    public static final String UPPER_3 = "\u00B3";
    public static final String UPPER_4 = "\u2074";
    public static final String UPPER_5 = "\u2075";
    public static final String UPPER_6 = "\u2076";
    public static final String UPPER_7 = "\u2077";
    public static final String UPPER_8 = "\u2078";
    public static final String UPPER_9 = "\u2079";
    
    /**
     * resetAllDataReaded sets this back to null, so any loaded block is dropped before a new file
     * is read.
     */
    public static byte [] memory = null;
    
    /**
     * The MRU slots are persisted as keys mru0 to mru7. An empty string marks an unused slot, both
     * by default and when a key is missing from the config.
     */
    public static final int MRU_COUNT = 8;

    public static String[] mru = new String[MRU_COUNT];

    public static boolean objFilterEnabled = false;
    
    public static boolean calendarFilterEnabled = false;
    
    public static GregorianCalendar dateFrom = null;
    
    public static GregorianCalendar timeFrom = null;
    
    public static GregorianCalendar dateTo = null;
    
    public static GregorianCalendar timeTo = null;
    
    /**
     * This is the same folder that holds the config file. load falls back to it, rather than to
     * the current value, when currentPath is missing from the config.
     */
    public static final String DEFAULT_CURRENT_PATH = System.getProperty("user.home") + File.separator + CONFIG_DIR_NAME;

    public static String currentPath = DEFAULT_CURRENT_PATH;
    
    public static boolean dataFileOpened = false;
    
    public static boolean dataFileEdited = false;
    
    public static String dataFileName = "";
    
    public static String strCurrentDataFileName = "";
    
    /**
     * Assigned as a side effect of getTmpDataFileBinFileName, so it holds the last temporary bin
     * folder that method computed.
     */
    public static String strTmpRegDataFileDir = "";
    
    public static boolean dataFileNameEnabled = false;
    
    /**
     * generateNewDataFileName pre-increments this counter, so the first generated name ends in 1.
     */
    public static int newDataFileNameCount = 0;

    /**
     * The nine read/added/matched counters are zeroed together by resetAllDataReaded.
     */
    public static int dataRead = 0;
    
    public static int dataAdded = 0;
    
    public static int dataMatched = 0;
    
    public static int decrementDataRead = 0;
    
    public static int decrementDataAdded = 0;
    
    public static int decrementDataMatched = 0;
    
    public static int decrementRegistratorRead = 0;
    
    public static int decrementRegistratorAdded = 0;
    
    public static int decrementRegistratorMatched = 0;
    
    public static boolean registratorReportTableSignalChoosed = false;
    
    public static boolean registratorReportChartSignalChoosed = false;
    
    public static boolean registratorReportAllChoosed = true;
    
    public static boolean registratorReportMeasureOnNewPage = false;
    
    public static int registratorExportFileNameIndex = 1;
    
    /**
     * The registrator spectrum settings are small indices, not physical values, and each is
     * persisted under a config key with its own name. For example, LinesCount 1 maps to 200
     * through linesCountToCount and to 512 through linesCountToN.
     */
    public static int registratorSpectrumParameterWindowType = 0;
    
    public static int registratorSpectrumParameterOverlapping = 0;
    
    public static int registratorSpectrumParameterSpectrumType = 0;
    
    public static int registratorSpectrumParameterMeasureParam = 1;
    
    public static int registratorSpectrumParameterLinesCount = 1;
    
    public static int registratorSpectrumParameterRange = 0;
    
    public static int registratorSpectrumParameterDumpsCount = 1;
    
    public static boolean registratorExcelSignalChoosed = false;
    
    public static boolean registratorExcelAllChoosed = true;
    
    public static boolean useAdcCode = false;
    
    /**
     * Written into the VIBRAN section by saveData and refilled from it by loadData.
     */
    public static Data data = new Data();
    
    /**
     * resetAllDataReaded does not clear this set, so its contents outlive loading a new file.
     */
    public static Data deletedData = new Data();
    
    /**
     * objToStr reads query.objList without a null check, so this must be assigned before objToStr
     * is called.
     */
    public static Data query = null;
    
    /**
     * Items loaded into this set are all flagged as decrement items by loadData.
     */
    public static Data decrementData = new Data();
    
    public static Data decrementQuery = null;

    public static Data registratorData = new Data();
    
    public static Data registratorQuery = null;
    
    /**
     * getPageFormat builds this lazily and caches it. save writes page geometry only while it is
     * non-null.
     */
    public static PageFormat pageFormat = null;
    
    /**
     * Default portrait page geometry in the 1/72-inch units that java.awt.print.Paper uses. load
     * overrides it from the config, and getPageFormat swaps axes for landscape.
     */
    private static double pageWidth = 595.2756;
    
    private static double pageHeight = 841.8898;

    private static String pageOrientation = "portrait";
 
    private static double pageImageableX = 56.692913;

    private static double pageImageableY = 14.173237;

    private static double pageImageableWidth = 524.4094;

    private static double pageImageableHeight = 813.54333;
            
    public static MainFrame mainFrame = null;
    
    public static SpectrumFrame spectrumFrame = null;
    
    public static SignalFrame signalFrame = null;
    
    public static RegistratorSignalFrame registratorSignalFrame = null;
    
    public static RegistratorSpectrumFrame registratorSpectrumFrame = null;

    public static SlaveFrame slaveFrame = null;
    
    public static int registratorItemIndex = -1;
    
    public static DescriptionPanel descriptionPanel = null;
    
    public static SpectrumPanel spectrumPanel = null;
    
    public static RegistratorPanel registratorPanel = null;
    
    public static int imageWidth = 320;
    
    public static int imageHeight = 240;
    
    public static int imageScale = 1;
    
    public static byte deviceImageData[] = null;
    
    public static Color foregroundImageColor = Color.BLACK;
    
    public static Color backgroundImageColor = Color.WHITE;
    
    /**
     * Running total of bytes copied by copyFileBuffered. Nothing in this class resets it.
     */
    static public int m_iStoredDataSize;
    
    /**
     * Chunk size for copyFileBuffered. A buffer of 4,096,000 bytes is allocated on every call.
     */
    private static final int MINBLOCKSIZE = 4096000;

    /**
     * Runs once when the class loads, after the field initializers. It reassigns the same defaults
     * and replaces each Data instance the initializers created. The repeated values must stay in
     * step with the field declarations.
     */
    static
    {
        // Each channel starts opaque red. load later replaces these from the config, using the
        // current colour as the fallback.
        for (int i = 0; i < channelColor.length; i++)
            channelColor[i] = new Color(255, 0, 0);

        memory = null;
        
        for (int i = 0; i< MRU_COUNT; i++) {
            mru[i] = "";
        }
        objFilterEnabled = false;
        calendarFilterEnabled = false;
        dateFrom = null;
        timeFrom = null;
        dateTo = null;
        timeTo = null;
        currentPath = DEFAULT_CURRENT_PATH;
        dataFileOpened = false;
        dataFileEdited = false;
        dataFileName = "";
        strCurrentDataFileName = "";
        strTmpRegDataFileDir = "";
        dataFileNameEnabled = false;
        newDataFileNameCount = 0;

        dataRead = 0;
        
        dataAdded = 0;
        
        dataMatched = 0;
        
        decrementDataRead = 0;
        
        decrementDataAdded = 0;
        
        decrementDataMatched = 0;
        
        decrementRegistratorRead = 0;
        
        decrementRegistratorAdded = 0;
        
        decrementRegistratorMatched = 0;
        
        registratorReportTableSignalChoosed = false;
        
        registratorReportChartSignalChoosed = false;
        
        registratorReportAllChoosed = true;
        
        registratorReportMeasureOnNewPage = false;
        
        registratorExportFileNameIndex = 1;
        
        registratorSpectrumParameterWindowType = 0;
        
        registratorSpectrumParameterOverlapping = 0;
        
        registratorSpectrumParameterSpectrumType = 0;
        
        registratorSpectrumParameterMeasureParam = 1;
        
        registratorSpectrumParameterLinesCount = 1;
        
        registratorSpectrumParameterRange = 0;
        
        registratorSpectrumParameterDumpsCount = 1;
        
        registratorExcelSignalChoosed = false;
        
        registratorExcelAllChoosed = true;
        
        data = new Data();
        
        deletedData = new Data();
        
        query = null;
        
        decrementData = new Data();
        
        decrementQuery = null;

        registratorData = new Data();
        
        registratorQuery = null;

        pageFormat = null;
        
        pageWidth = 595.2756;
        
        pageHeight = 841.8898;
        
        pageOrientation = "portrait";
     
        pageImageableX = 56.692913;
        
        pageImageableY = 14.173237;
        
        pageImageableWidth = 524.4094;
        
        pageImageableHeight = 813.54333;
        
        mainFrame = null;
        
        spectrumFrame = null;
        
        signalFrame = null;
        
        registratorSignalFrame = null;
        
        registratorSpectrumFrame = null;
    
        slaveFrame = null;
        
        registratorItemIndex = -1;
        
        descriptionPanel = null;
        
        spectrumPanel = null;
        
        registratorPanel = null;
        
        imageWidth = 320;
        
        imageHeight = 240;
        
        imageScale = 1;
        
        deviceImageData = null;
        
        foregroundImageColor = Color.BLACK;
        backgroundImageColor = Color.WHITE;
        
        // Seeds the main data set with two items, each dated at class-load time. They remain until
        // resetAllDataReaded or loadData clears data.
        Data.Item item = null;
        item = new Data.Item();
        item.date = new GregorianCalendar();
        data.dataList.add(item);
        item = new Data.Item();
        item.date = new GregorianCalendar();
        data.dataList.add(item);
    }
    
    /**
     * Zeroes every read counter and empties data, decrementData, registratorData and, when
     * present, the two query sets. query and deletedData are left untouched. loadData calls this
     * first, so a file that fails to parse still leaves these sets empty.
     */
    public static void resetAllDataReaded()
    {
        memory = null;

        dataRead = 0;
        
        dataAdded = 0;
        
        dataMatched = 0;
        
        decrementDataRead = 0;
        
        decrementDataAdded = 0;
        
        decrementDataMatched = 0;
        
        decrementRegistratorRead = 0;
        
        decrementRegistratorAdded = 0;
        
        decrementRegistratorMatched = 0;
        
        // Null checks are needed because the query sets start out null, and the others are public
        // and can be reassigned.
        if (data != null)
            data.clear();
        
        if (decrementData != null)
            decrementData.clear();
        
        if (decrementQuery != null)
            decrementQuery.clear();
        
        if (registratorData != null)
            registratorData.clear();
        
        if (registratorQuery != null)
            registratorQuery.clear();
    }
    
    /**
     * Reads settings from the config file. Each read passes the current value as the default, so a
     * missing key or missing file leaves the field as it was. It must run before the first
     * getPageFormat call, because that call caches the page geometry it builds.
     */
    static public void load()
    {
        String strConfigFileName = System.getProperty("user.home") + File.separator + CONFIG_DIR_NAME + File.separator + CONFIG_FILE_NAME;
        
        ConfigFile config = new ConfigFile(strConfigFileName);
        config.load();
        mainFrameWidth = config.read("mainFrameWidth", mainFrameWidth);
        mainFrameHeight = config.read("mainFrameHeight", mainFrameHeight);
        // The language is read and applied before languageResource.load(), so resources are loaded
        // for the configured language. An empty string is passed when the key is absent.
        String language = config.read("language", "");
        languageResource.setLanguage(language);
        languageResource.load();
  
        // Page values go through float on both read and write, so they keep only float precision.
        // For example, 595.2756 is stored as the nearest float.
        pageWidth = config.read("pageWidth", (float)pageWidth);
        pageHeight = config.read("pageHeight", (float)pageHeight);
        pageOrientation = config.read("pageOrientation", pageOrientation);
        pageImageableX = config.read("pageImageableX", (float)pageImageableX);
        pageImageableY = config.read("pageImageableY", (float)pageImageableY);
        pageImageableWidth = config.read("pageImageableWidth", (float)pageImageableWidth);
        pageImageableHeight = config.read("pageImageableHeight", (float)pageImageableHeight);

        startupDialogEnabled = config.read("startupDialogEnabled", startupDialogEnabled);
        currentPath = config.read("currentPath", DEFAULT_CURRENT_PATH);
        
        for (int i = 0; i < channelColor.length; i++)
            channelColor[i] = new Color(config.read("channel" + Integer.toString(i + 1) + "Color", channelColor[i].getRGB()));
        
        for (int i = 0; i < MRU_COUNT; i++)
            mru[i] = config.read("mru" + i, "");

        registratorSpectrumParameterWindowType = config.read("registratorSpectrumParameterWindowType", registratorSpectrumParameterWindowType);
        registratorSpectrumParameterOverlapping = config.read("registratorSpectrumParameterOverlapping", registratorSpectrumParameterOverlapping);
        registratorSpectrumParameterRange = config.read("registratorSpectrumParameterRange", registratorSpectrumParameterRange);
        registratorSpectrumParameterLinesCount = config.read("registratorSpectrumParameterLinesCount", registratorSpectrumParameterLinesCount);
        registratorSpectrumParameterSpectrumType = config.read("registratorSpectrumParameterSpectrumType", registratorSpectrumParameterSpectrumType);
        registratorSpectrumParameterMeasureParam = config.read("registratorSpectrumParameterMeasureParam", registratorSpectrumParameterMeasureParam);
        registratorSpectrumParameterDumpsCount = config.read("registratorSpectrumParameterDumpsCount", registratorSpectrumParameterDumpsCount);
    }
    
    /**
     * Writes settings to the config file, creating the config folder first when needed. File.mkdir
     * creates only the last path level, so the user's home folder must already exist.
     */
    static public void save()
    {
        String strFileName = System.getProperty("user.home") + File.separator + Global.CONFIG_DIR_NAME;
        File dir = new File(strFileName);
        if (!dir.exists())
            dir.mkdir();
        
        strFileName += File.separator + Global.CONFIG_FILE_NAME;
        ConfigFile config = new ConfigFile(strFileName);
        config.write("mainFrameWidth", mainFrameWidth);
        config.write("mainFrameHeight", mainFrameHeight);
        config.write("language", languageResource.getLanguage());

        // Page keys are written only after a page format has been built or set. Otherwise no page
        // key is written in this call.
        if (pageFormat != null)
        {
            PageFormat pf = pageFormat;
            config.write("pageWidth", (float)pf.getWidth());
            config.write("pageHeight", (float)pf.getHeight());

            // Only LANDSCAPE and PORTRAIT write a pageOrientation value. getPageFormat recognizes
            // just these two strings.
            switch (pf.getOrientation())
            {
                case PageFormat.LANDSCAPE:
                config.write("pageOrientation", "landscape");
                break;

                case PageFormat.PORTRAIT:
                config.write("pageOrientation", "portrait");
                break;

                case PageFormat.REVERSE_LANDSCAPE:
                break;
            }

            config.write("pageImageableX", (float)pf.getImageableX());
            config.write("pageImageableY", (float)pf.getImageableY());
            config.write("pageImageableWidth", (float)pf.getImageableWidth());
            config.write("pageImageableHeight", (float)pf.getImageableHeight());
        }

        config.write("startupDialogEnabled", startupDialogEnabled);
        config.write("currentPath", currentPath);
        
        config.write("registratorSpectrumParameterWindowType", registratorSpectrumParameterWindowType);
        config.write("registratorSpectrumParameterOverlapping", registratorSpectrumParameterOverlapping);
        config.write("registratorSpectrumParameterRange", registratorSpectrumParameterRange);
        config.write("registratorSpectrumParameterLinesCount", registratorSpectrumParameterLinesCount);
        config.write("registratorSpectrumParameterSpectrumType", registratorSpectrumParameterSpectrumType);
        config.write("registratorSpectrumParameterMeasureParam", registratorSpectrumParameterMeasureParam);
        config.write("registratorSpectrumParameterDumpsCount", registratorSpectrumParameterDumpsCount);
        
        for (int i = 0; i < channelColor.length; i++)
            config.write("channel" + Integer.toString(i + 1) + "Color", Integer.toString(channelColor[i].getRGB()));

        for (int i = 0; i< MRU_COUNT; i++) {
            config.write("mru" + i, mru[i]);
        }
 
        // Nothing reaches the disk until this call, after every key has been set.
        config.save();
    }

    /**
     * The array holds (resource id, window type) pairs read by getAssocResourceStr. For example,
     * window_type 1 yields the text of resource 1187, and an unknown type yields an empty string.
     */
    static public String windowToStr(int window_type)
    {
        int [] res =
        {
            1186, 0,
            1187, 1,
            1188, 2
        };

        return getAssocResourceStr(res, window_type);
    }

    /**
     * Overlapping indices 0 to 3 map to resources 1189 to 1192. These are the same indices that
     * scanTimeCalc and getDotsCount accept.
     */
    static public String overlappingToStr(int overlapping)
    {
        int [] res =
        {
            1189, 0,
            1190, 1,
            1191, 2,
            1192, 3
        };

        return getAssocResourceStr(res, overlapping);
    }

    /**
     * Splits whole seconds into hours, minutes and seconds, then adds the fractional part back
     * onto the seconds. For example, 3725.5 gives hours 1, minutes 2 and seconds 5, printed as 1,
     * text 1253, 2, text 1254, then 5.50 and text 1255.
     */
    static public String durationToStr(double duration)
    {
        int d = (int)duration;
        int seconds = d % 60;
        d /= 60;
        int minutes = d % 60;
        d /= 60;
        int hours = d;
        StringBuffer sb = new StringBuffer();
        if (hours > 0)
        {
            sb.append(Integer.toString(hours));
            sb.append(getResourceText(1253));
        }
        // Minutes appear whenever hours were printed, even when they are zero. An input of 3600
        // therefore gives hours, 0 minutes and 0.00 seconds.
        if (minutes > 0 || sb.length() > 0)
        {
            if (sb.length() > 0)
                sb.append(' ');
            sb.append(Integer.toString(minutes));
            sb.append(getResourceText(1254));
        }
        if (sb.length() > 0)
            sb.append(' ');
        // Seconds always get exactly two fraction digits in the default locale's format.
        DecimalFormat df = new DecimalFormat();
        df.setMinimumFractionDigits(2);
        df.setMaximumFractionDigits(2);
        sb.append(df.format(seconds + (duration - (int)duration)));
        sb.append(getResourceText(1255));

        return sb.toString();
    }

    /**
     * Range indices 0, 1 and 2 map to resources 1257, 1259 and 1262. Any other index gives an
     * empty string.
     */
    static public String rangeToStr(int range)
    {
        int [] res =
        {
            1257, 0,
            1259, 1,
            1262, 2
        };

        return getAssocResourceStr(res, range);
    }

    /**
     * Decrement ranges have only two settings, 0 and 1. Index 1 shares resource 1257 with range 0
     * of rangeToStr.
     */
    static public String decrementRangeToStr(int range)
    {
        int [] res =
        {
            1256, 0,
            1257, 1
        };

        return getAssocResourceStr(res, range);
    }

    /**
     * A null signal gives 0.0. Otherwise the sample count and the index named discrete go to
     * calcDuration(int, int), where that index acts as the range.
     */
    static public double calcDuration(short [] signal, int discrete)
    {
        if (signal == null)
            return 0.0;
        return calcDuration(signal.length, discrete);
    }

    static public double calcDuration(ISignal signal, int discrete)
    {
        if (signal == null)
            return 0.0;
        return calcDuration(signal.getLength(), discrete);
    }
    
    /**
     * With bDecrement true, the length goes to calcDecrementDuration, which uses a slower base
     * rate. Otherwise it uses the regular range timing.
     */
    static public double calcDuration(ISignal signal, int discrete, boolean bDecrement)
    {
        if (signal == null)
            return 0.0;
        if (bDecrement)
            return calcDecrementDuration(signal.getLength(), discrete);
        return calcDuration(signal.getLength(), discrete);
    }

    /**
     * An out-of-range index makes linesCountToCount return 0, which this method turns into an
     * empty string instead of "0".
     */
    static public String linesCountToStr(int lines_count)
    {
        int count = linesCountToCount(lines_count);

        if (count > 0) return Integer.toString(count);

        return "";
    }

    /**
     * Index i maps to 100 times 2 to the power i, so 0 gives 100 and 7 gives 12800. Any index
     * outside 0 to 7 gives 0.
     */
    static public int linesCountToCount(int lines_count)
    {
        int [] counts =
        {
            100, 200, 400, 800, 1600, 3200, 6400, 12800
        };

        if (lines_count >= 0 && lines_count < counts.length)
            return counts[lines_count];
        return 0;
    }

    /**
     * Scales 2048 samples by 100/2048. This yields 100.0 for range 1's opposite (every range
     * except 1) and 10.0 for range 1, matching calcDecrementDuration for 2048 dots.
     */
    static public float decrementScanTimeCalc(int range)
    {
        float range_k = 100.0F / 2048;
        switch(range)
        {
        case 1:
            range_k *= 0.1F;
            break;
        }
        
        return 1.0F * range_k * 2048;
    }
    
    /**
     * Returns range factor times 2^lines_count times ((dumps_count - 1) * overlap factor + 1). For
     * range 0, lines index 1, 3 dumps and overlapping 1, that is 1 * 2 * (2 * 0.75 + 1) = 5.0.
     * This matches calcDuration(getDotsCount(1, 3, 1), 0).
     */
    static public float scanTimeCalc(int range, int lines_count, int dumps_count, int dumps_overlapping)
    {
        float range_k = 0.0F;
        float lines_count_k = 0.0F;
        float dumps_overlapping_k = 0.0F;

        // An unknown range leaves the factor at 0, so the result is 0. An unknown overlapping
        // value leaves its factor at 0, so only the first dump counts.
        switch (range)
        {
            case 0:
                range_k = 1.0F;
                break;
            case 1:
                range_k = 0.1F;
                break;
            case 2:
                range_k = 0.01F;
                break;
        }

        // Uses an int shift, so the factor doubles with each lines index, in step with
        // linesCountToN (256 times 2^index samples at 256 per second).
        lines_count_k = 1 << lines_count;

        switch (dumps_overlapping)
        {
            case 0:
                dumps_overlapping_k = 1.0F;
                break;
            case 1:
                dumps_overlapping_k = 0.75F;
                break;
            case 2:
                dumps_overlapping_k = 0.5F;
                break;
            case 3:
                dumps_overlapping_k = 0.25F;
                break;
        }

        return 1.0F * range_k * lines_count_k * ((dumps_count - 1) * dumps_overlapping_k + 1.0F);
    }

    /**
     * Regular timing is 256 samples per second at range 0, 2560 at range 1 and 25600 at range 2.
     * For example, 512 dots at range 1 gives 0.2. Any other range gives 0.0.
     */
    static public double calcDuration(int dots_count, int range)
    {
        double duration = dots_count / 256.0;

        switch(range)
        {
            case 0:
            break;

            case 1:
            duration /= 10.0;
            break;

            case 2:
            duration /= 100.0;
            break;

            default:
            duration = 0.0;
            break;
        }

        return duration;
    }
    
    /**
     * The sampling rate that calcDuration divides by: 256, 2560 or 25600. Unlike calcDuration, an
     * unknown range falls back to 256.
     */
    static public float rangeToFreq(int range)
    {
        float fResult =  256.0F;
        
        switch(range)
        {
            
        case 1:
            fResult = 256.0F * 10.0F;
            break;
        case 2:
            fResult = 256.0F * 100.0F; 
            break;
        }
        
        return fResult;
    }

    
    /**
     * Decrement timing is 20.48 samples per second at range 0 and ten times faster at range 1. For
     * example, 2048 dots gives 100.0 at range 0 and 10.0 at range 1. Other ranges give 0.0.
     */
    static public double calcDecrementDuration(int dots_count, int range)
    {
        double duration = dots_count / 20.48;

        switch(range)
        {
            case 0:
            break;

            case 1:
            duration /= 10.0;
            break;

            default:
            duration = 0.0;
            break;
        }

        return duration;
    }

    /**
     * Reads the array as consecutive (resource id, key) pairs and returns the text for the first
     * pair whose key matches. A trailing unpaired element is ignored, and no match gives an empty
     * string.
     */
    static private String getAssocResourceStr(int [] assoc, int resource_id)
    {
        for (int i = 0; i < assoc.length / 2; i++)
        {
            int index = 2 * i;
            if (assoc[index + 1] == resource_id) return getResourceText(assoc[index]);
        }
        
        return "";
    }

    /**
     * The numeric id is turned into its decimal string, which is the key format languageResource
     * uses.
     */
    static public String getResourceText(int id)
    {
        return languageResource.getValue("" + id);
    }

    /**
     * Pre-increment means the first call produces resource 1157's text followed by 1.xml, the next
     * by 2.xml, and so on for the rest of the run.
     */
    static public String generateNewDataFileName()
    {
        return getResourceText(1157) + ++newDataFileNameCount + ".xml";
    }

    /**
     * Built once from the printer's default page, then cached. Saved values read by load() after
     * this point are not applied unless setPageFormat resets the cache.
     */
    static public PageFormat getPageFormat()
    {
        if (pageFormat == null)
        {
            PrinterJob job = PrinterJob.getPrinterJob();
            pageFormat = job.defaultPage();
            PageFormat pf = pageFormat;

            try
            {
                // Only the strings landscape and portrait, ignoring case, change the orientation.
                // Any other value keeps the default page's orientation.
                if (pageOrientation.equalsIgnoreCase("landscape"))
                    pf.setOrientation(PageFormat.LANDSCAPE);
                if (pageOrientation.equalsIgnoreCase("portrait"))
                    pf.setOrientation(PageFormat.PORTRAIT);
                
                Paper paper = new Paper();
	
                // Saved geometry is always portrait. For landscape, the sizes are swapped and the
                // imageable rectangle is mapped: x' = Y, y' = width - X - imageableWidth, w' =
                // imageableHeight and h' = imageableWidth. With the defaults, y' = 595.2756 -
                // 56.692913 - 524.4094, which is about 14.1733.
                if (pf.getOrientation() == PageFormat.PORTRAIT)
                {
                    paper.setSize(pageWidth, pageHeight);
                    paper.setImageableArea(pageImageableX, pageImageableY, pageImageableWidth, pageImageableHeight);
                }
                else
                {
                    paper.setSize(pageHeight, pageWidth);
                    paper.setImageableArea(pageImageableY, pageWidth - pageImageableX - pageImageableWidth, pageImageableHeight, pageImageableWidth);
                }

                pf.setPaper(paper);

            }
            catch (Exception exception){}
        }
        return pageFormat;
    }

    static public void setPageFormat(PageFormat pf)
    {
        pageFormat = pf;
    }

    /**
     * Uses the default locale's MEDIUM date style, the same style that calendarFromDateTime
     * parses, so the output can be read back.
     */
    static public String dateToStr(GregorianCalendar calendar)
    {
        if (calendar == null) return "";

        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        return df.format(calendar.getTime());
    }

    /**
     * A 24-hour clock without a leading zero on the hour, such as 9:05:07. calendarFromDateTime
     * parses the same pattern.
     */
    static public String timeToStr(GregorianCalendar calendar)
    {
        if (calendar == null) return "";

        SimpleDateFormat df = new SimpleDateFormat("H:mm:ss");
        return df.format(calendar.getTime());
    }

    /**
     * Prints exactly n fraction digits with the default locale's separators and grouping. For
     * example, 12.5 with n = 2 prints as 12.50 in an English locale.
     */
    static public String frequencyToStr(float frequency, int n)
    {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(n);
        nf.setMaximumFractionDigits(n);
        return nf.format(frequency);
    }

    static public String amplitudeToStr(float amplitude)
    {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(3);
        nf.setMaximumFractionDigits(3);
        return nf.format(amplitude);
    }
    
    /**
     * Scientific notation with two decimals. For example, 12345 prints as 1.23E4, with the default
     * locale's decimal separator.
     */
    static public String signalToStr(float signal)
    {
        DecimalFormat df = new DecimalFormat("0.00E0");
        return df.format(signal);
    }

    /**
     * One or two fraction digits. For example, 0.5 prints as 0.5 and 0.125 as 0.12, because
     * DecimalFormat rounds half to even by default.
     */
    static public String periodToStr(float period)
    {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(2);
        return nf.format(period);
    }

    /**
     * Formats exactly like periodToStr.
     */
    static public String periodToStrEx(float period)
    {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(2);
        return nf.format(period);
    }
    
    static public String spectrumTypeToStr(int spectrumType)
    {
        switch (spectrumType)
        {
            case 0: return Global.getResourceText(1211);
            case 1: return Global.getResourceText(1212);
        }

        return "";
    }
    
    /**
     * The resource ids differ from windowToStr's (1208 to 1210 rather than 1186 to 1188), although
     * both accept window types 0 to 2.
     */
    static public String windowTypeToStr(int windowType)
    {
        switch (windowType)
        {
            case 0: return Global.getResourceText(1208);
            case 1: return Global.getResourceText(1209);
            case 2: return Global.getResourceText(1210);
        }
        
        return "";
    }
    
    /**
     * Chooses the English or Russian object id by the current language name, ignoring case, and
     * looks it up in query.objList. Any other language yields an empty string.
     */
    static public String objToStr(Data.Item item)
    {
        if (languageResource.getLanguage().compareToIgnoreCase("english") == 0)
            return query.objList.getNameById(item.objEng);
        else if (languageResource.getLanguage().compareToIgnoreCase("russian") == 0)
            return query.objList.getNameById(item.objRus);
        else
            return "";
    }

    /**
     * Prints one decimal place. For example, 2.25 prints as 2.2 because of half-even rounding.
     */
    static public String timeToStr(float value)
    {
        DecimalFormat df = new DecimalFormat("0.0");
        return df.format(value);
    }

    /**
     * Index 3 deliberately maps to an empty string. Index 4 appends a superscript two and a
     * closing parenthesis to resource 1272's text.
     */
    static public String measureParamToStr(int param)
    {
        switch (param)
        {
            case 0:
                return getResourceText(1221);
            case 1:
                return getResourceText(1222);
            case 2:
                return getResourceText(1251);
            case 3:
                return "";
            case 4:
                return getResourceText(1272) + UPPER_2 + ")";
        }
        
        return "";
    }
    
    static public String measureParamToShortStr(int param)
    {
        switch (param)
        {
            case 0:
                return getResourceText(1226);
            case 1:
                return getResourceText(1227);
        }
        
        return "";
    }
    
    /**
     * Returns v / (2 * pi * f). For example, v = 6.2832 and f = 1 give about 1.0. A zero f returns
     * 0 instead of dividing.
     */
    static public float vToS(float v, float f)
    {
        if (f == 0.0f)
            return 0.0f;
        else
            return (float)(v / (2 * Math.PI * f));
    }

    /**
     * Builds the XML tree first, then saves the registrator binary files, then writes the XML. If
     * any binary save throws, the method returns false before the XML file is written. The parent
     * frame is passed only to the storage save.
     */
    public static boolean saveData(String strFileName, Frame parent)
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        try { builder = factory.newDocumentBuilder(); }
        catch (Exception exception) { return false; }
        
        Document doc = builder.newDocument();
        
        Element rootElement = doc.createElement(Global.ROOT_ELEMENT_NAME);
        doc.appendChild(rootElement);

        Element vibranElement = doc.createElement(Global.VIBRAN_ELEMENT_NAME);
        rootElement.appendChild(vibranElement);
        
        // The main and decrement sections each get description, object list and data list, in that
        // order. The registrator section gets only its registrator list.
        data.description.addToXml(doc, vibranElement);

        data.objList.addToXml(doc, vibranElement);

        data.dataList.addToXml(doc, vibranElement);

        Element decrementElement = doc.createElement(Global.DECREMENT_ELEMENT_NAME);
        rootElement.appendChild(decrementElement);

        decrementData.description.addToXml(doc, decrementElement);

        decrementData.objList.addToXml(doc, decrementElement);

        decrementData.dataList.addToXml(doc, decrementElement);

        Element registratorElement = doc.createElement(Global.REGISTRATOR_ELEMENT_NAME);
        rootElement.appendChild(registratorElement);

        registratorData.registratorList.addToXml(doc, registratorElement);
        
        try {
            // saveBinData clears each item's temporary flag as it saves, so items saved before a
            // failure are no longer marked temporary.
            saveBinData(registratorData.registratorList, strFileName, parent);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return false;
        }

        Transformer transformer = null;
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
            // The identity transformer serializes the DOM directly to strFileName, replacing any
            // existing file. Any exception returns false.
            transformer.transform(new DOMSource(doc), new StreamResult(new FileOutputStream(strFileName)));
            return true;
        }
        catch (Exception exception) { return false; }
    }

    /**
     * Resets all loaded data first, then parses strFileName and fills the three sets section by
     * section. A false return after a section was read leaves the earlier sections loaded.
     */
    static public boolean loadData(String strFileName)
    {
        resetAllDataReaded();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        Document doc = null;

        try {
            // Asks the parser to reject any DOCTYPE declaration. A parser that does not support
            // this feature throws here, and that is ignored, so parsing continues without the
            // restriction.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception exception) { }

        try {
            builder = factory.newDocumentBuilder();
        } catch (Exception exception) { return false; }

        try {
            doc = builder.parse(new File(strFileName));
        } catch (Exception exception) { return false; }

        NodeList children = doc.getChildNodes();

        int count = children.getLength();
        Element rootElement = null;
        // The first element child of the document is taken as the root, skipping comments and
        // processing instructions.
        for (int i = 0; i < count; i++) {
            Node node = children.item(i);
            if (node instanceof Element) {
                rootElement = (Element)node;
                break;
            }
        }
        if (!Global.ROOT_ELEMENT_NAME.equals(rootElement.getNodeName())) return false;

        children = rootElement.getChildNodes();
        count = children.getLength();

        Element vibranElement = null;
        Element decrementElement = null;
        Element registratorElement = null;

        // Sections are chosen by position, not by name: the first three element children are taken
        // in order. Their names are checked one by one below.
        for (int i = 0; i < count; i++) {
            Node node = children.item(i);
            if (node instanceof Element) {
                if (vibranElement == null) {
                    vibranElement = (Element)node;
                }
                else if (decrementElement == null) {
                    decrementElement = (Element)node;
                }
                else if (registratorElement == null) {
                    registratorElement = (Element)node;
                    break;
                }
            }
        }
        
        if (!Global.VIBRAN_ELEMENT_NAME.equals(vibranElement.getNodeName())) return false;
        
        children = vibranElement.getChildNodes();
        count = children.getLength();
        // Child elements are dispatched by name, so their order does not matter and unknown names
        // are ignored.
        for (int i = 0; i < count; i++)
        {
            Node node = children.item(i);
            if (node instanceof Element) {
                Element element = (Element)node;
                String strNodeName = element.getNodeName();
                if (strNodeName.equals("OBJECT"))
                    data.objList.loadFromXml(element);
                if (strNodeName.equals("DESCRIPTION"))
                    data.description.loadFromXml(element);
                if (strNodeName.equals("DATA"))
                    data.dataList.loadFromXml(element);
            }
        }
        
        if (!Global.DECREMENT_ELEMENT_NAME.equals(decrementElement.getNodeName())) return false;

        children = decrementElement.getChildNodes();
        count = children.getLength();
        for (int i = 0; i < count; i++)
        {
            Node node = children.item(i);
            if (node instanceof Element) {
                Element element = (Element)node;
                String strNodeName = element.getNodeName();
                if (strNodeName.equals("OBJECT"))
                    decrementData.objList.loadFromXml(element);
                if (strNodeName.equals("DESCRIPTION"))
                    decrementData.description.loadFromXml(element);
                if (strNodeName.equals("DATA"))
                    decrementData.dataList.loadFromXml(element);
            }
        }
        // After loading, every decrement item is flagged, so later code can tell decrement items
        // apart from main ones.
        for (int i = 0; i < decrementData.dataList.getCount(); i++)
            decrementData.dataList.getItem(i).decrement = true;
        
        if (!Global.REGISTRATOR_ELEMENT_NAME.equals(registratorElement.getNodeName())) return false;

        children = registratorElement.getChildNodes();
        count = children.getLength();
        for (int i = 0; i < count; i++)
        {
            Node node = children.item(i);
            if (node instanceof Element) {
                Element element = (Element)node;
                String strNodeName = element.getNodeName();
                
                if (strNodeName.equals("DESCRIPTION"))
                    registratorData.description.loadFromXml(element);
                if (strNodeName.equals("DATA"))
                    registratorData.registratorList.loadFromXml(element, strFileName);
            }
        }

        return true;
    }
    
    // Decrement from the half-power bandwidth around the spectrum peak
    static public Data.Decrement calculateDecrement(Data.Channel channel)
    {
        // Finds the highest amplitude. The strict comparison keeps the first index on ties. The
        // spectrum must have at least one line.
        float max = channel.spectrum[0].amplitude;
        int iIdxOfMax = 0;
        for (int i = 1; i < channel.spectrum.length; i++)
        {
            float value = channel.spectrum[i].amplitude;

            if (value > max)
            {
                max = value;
                iIdxOfMax = i;
            }
        }

        // Walks down from the peak to the first line whose amplitude is below half the peak.
        // iIdxXak is that line and iIdxXak1 the line above it. If none is found before index 0,
        // both stay at the peak, and index 0 is never tested.
        int iIdxXak1 = iIdxOfMax;
        int iIdxXak = iIdxOfMax;
        int iCurIdx = iIdxOfMax;
        for (; iCurIdx > 0; iCurIdx--) {
            if (channel.spectrum[iCurIdx].amplitude / max < 0.5) {
                iIdxXak = iCurIdx;
                iIdxXak1 = iCurIdx + 1;
                break;
            }
        }
        
        // Walks up from the peak in the same way. iIdxXbm1 is the first line below half the peak
        // and iIdxXbm the line just before it. If there is no crossing, both stay at the peak.
        int iIdxXbm1 = iIdxOfMax;
        int iIdxXbm = iIdxOfMax;
        iCurIdx = iIdxOfMax;
        for (; iCurIdx < Global.SPECTRUM_LINES_COUNT; iCurIdx++) {
            if (channel.spectrum[iCurIdx].amplitude / max < 0.5) {
                iIdxXbm1 = iCurIdx;
                iIdxXbm = iCurIdx - 1;
                break;
            }
        }
        
        
        
        float flow;
        float fup;
        float fi;

        fi = channel.spectrum[iIdxOfMax].frequency;

        // When no crossing was found, the boundary frequency is just the frequency of that line.
        if (iIdxXak == iIdxXak1) {
            flow = channel.spectrum[iIdxXak].frequency;
        }
        else {
            // The two indices differ by one, so the index expression is 0 and
            // spectrum[0].frequency serves as the step. For example, with max 1, amplitudes 0.4
            // and 0.8, a line frequency of 2.0 and a step of 0.1, flow = 0.1 / 0.4 * 0.1 + 2.0 =
            // 2.025.
            flow = channel.spectrum[iIdxXak1 - iIdxXak - 1].frequency /
            ((channel.spectrum[iIdxXak1].amplitude - channel.spectrum[iIdxXak].amplitude) /
            max) * (0.5f - channel.spectrum[iIdxXak].amplitude / max) + channel.spectrum[iIdxXak].frequency;
        }

        if (iIdxXbm == iIdxXbm1) {
            fup = channel.spectrum[iIdxXbm].frequency;
        }
        else {
            // The same expression for the upper side. Both amplitude differences are negative, so
            // the offset is positive. For example, amplitudes 0.7 then 0.3, a frequency of 3.0 and
            // a step of 0.1 give fup = 0.1 / -0.4 * -0.2 + 3.0 = 3.05.
            fup = channel.spectrum[iIdxXbm1 - iIdxXbm - 1].frequency /
            ((channel.spectrum[iIdxXbm1].amplitude - channel.spectrum[iIdxXbm].amplitude) /
            max) * (0.5f - channel.spectrum[iIdxXbm].amplitude / max) + channel.spectrum[iIdxXbm].frequency;
        }

        Data.Decrement result = new Data.Decrement();
        // The period is the reciprocal of the peak frequency. The decrement is pi times the
        // bandwidth divided by the peak frequency. With fi = 2.5 and the bounds above, that gives
        // a period of 0.4 and a decrement of pi * 1.025 / 2.5, about 1.288.
        result.period = 1.0f / fi;
        result.decrement = (float)Math.PI * (fup - flow) / fi;

        return result;
    }

    /**
     * A null signal counts as 0 samples, which gives a ratio of 1, meaning no packing.
     */
    static public int calcPackedSignalRatio(short [] signal)
    {
        int count = 0;
        if (signal != null)
            count = signal.length;
            
        return calcPackedSignalRatio(count);
    }

    /**
     * Reduces each block of ratio samples to two values, its minimum and maximum, in the order
     * they occur. For example, ratio 4 and block [3, 1, 5, 2] give [1, 5]. The output length is 2
     * * (n / ratio), so the last n % ratio samples are dropped. If ratio is 1 or less, or the
     * signal is null, the input array itself is returned.
     */
    static public short [] packSignal(short [] signal, int ratio)
    {
        if (ratio > 1 && signal != null)
        {
            int indexMin = 0;
            int indexMax = 0;

            short min = 0;
            short max = 0;
            int n = signal.length;
            short [] packedSignal = new short[2 * (n / ratio)];

            int index = 0;

            for (int i = 0; i < packedSignal.length / 2; i++)
            {
                indexMin = indexMax = index;
                min = max = signal[index];

                // The else-if means one sample updates either the minimum or the maximum, never
                // both. The block's first sample already set both.
                for (int j = 1; j < ratio; j++)
                {
                    if (signal[index + j] < min)
                    {
                        indexMin = index + j;
                        min = signal[indexMin];
                    }
                    else if(signal[index + j] > max)
                    {
                        indexMax = index + j;
                        max = signal[indexMax];
                    }
                }

                index += ratio;

                // For a constant block, the two indices are equal, so the else branch writes the
                // same value twice.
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
        
        return signal;

    }

    /**
     * Divides the sample count by 2048 and rounds down to an even number. Any result of 2 or less
     * means no packing. For example, 10000 samples give 4, while 6000 and 7000 samples both give
     * 1.
     */
    static public int calcPackedSignalRatio(long count)
    {
        int screenWidth = 2048;
        
        int ratio = (int)(count / screenWidth);
        ratio = 2 * (ratio / 2);

        if (ratio <= 2)
            return 1;

        return ratio;
    }

    /**
     * Joins the system temp directory property directly to fileName, then replaces a trailing xml
     * with bin, so rec.xml becomes rec.bin. Names without .xml get .bin appended. The suffix check
     * is case-sensitive.
     */
    static public String getTmpDataFileBinFolder(String fileName)
    {
        fileName = System.getProperty("java.io.tmpdir") + fileName;
        if (fileName.endsWith(".xml"))
            return fileName.substring(0, fileName.length() - 3) + "bin";
        else
            return fileName + ".bin";
    }
    
    /**
     * The same renaming as the temp version, but kept beside the given path. For example,
     * /d/rec.xml becomes /d/rec.bin.
     */
    static public String getDataFileBinFolder(String fileName)
    {
        if (fileName.endsWith(".xml"))
            return fileName.substring(0, fileName.length() - 3) + "bin";
        else
            return fileName + ".bin";
    }

    /**
     * Sets strTmpRegDataFileDir as a side effect and creates the folder when it is missing (one
     * level only). Returns the folder's absolute path with the decimal id as the file name.
     */
    static public String getTmpDataFileBinFileName(String fileName, int id)
    {
        strTmpRegDataFileDir = getTmpDataFileBinFolder(fileName);
        File file = new File(strTmpRegDataFileDir);
        if (!file.exists())
            file.mkdir();
        
        return file.getAbsolutePath() + File.separator + Integer.toString(id);
    }

    /**
     * Until the XML file exists on disk, binary files go to the temp folder. Afterwards they go to
     * the folder beside it, so /d/rec.xml with id 7 gives /d/rec.bin/7.
     */
    static public String getDataFileBinFileName(String fileName, int id)
    {
        File file = new File(fileName);
        if (!file.exists())
        {
            return getTmpDataFileBinFileName(fileName, id);
        }
        
        file = new File(getDataFileBinFolder(fileName));
        if (!file.exists())
            file.mkdir();
        
        return file.getAbsolutePath() + File.separator + Integer.toString(id);
    }
    
    /**
     * Packed files share the unpacked files' folder, with p added to the id, so id 7 gives 7p.
     * Unlike the unpacked version, the returned folder path is not made absolute.
     */
    static public String getTmpDataFilePackedBinFileName(String fileName, int id)
    {
        File file = new File(getTmpDataFileBinFolder(fileName));
        if (!file.exists() || !file.isDirectory())
            file.mkdir();
        
        return getTmpDataFileBinFolder(fileName) + File.separator + Integer.toString(id) + 'p';
    }

    /**
     * Follows the same temp-or-beside rule as getDataFileBinFileName, so a packed name is always
     * the matching unpacked name plus p.
     */
    static public String getDataFilePackedBinFileName(String fileName, int id)
    {
        File file = new File(fileName);
        if (!file.exists())
        {
            return getTmpDataFilePackedBinFileName(fileName, id);
        }
        
        return getDataFileBinFileName(fileName, id) + 'p';
    }
    
    /**
     * Line index i maps to (i + 1) / (line count / 100), scaled by 10 or 100 for ranges 1 and 2.
     * For example, index 99 with lines index 1 (200 lines) gives 50.0, or 500.0 at range 1. An
     * invalid lines index divides by zero and gives Infinity.
     */
    static public float getFrequency(int index, int range, int lines_count)
    {
        float frequency = (float)(index + 1) / ((float)linesCountToCount(lines_count) / 100);
        switch (range)
        {
        case 1:
            frequency *= 10.0F;
            break;
        case 2:
            frequency *= 100.0F;
            break;
        }

        return frequency;
    }

    /**
     * Ignores lines_count. Index i gives (i + 1) / 100, so index 0 is 0.01. Range 1 multiplies
     * this by 10, and every other range leaves it unscaled.
     */
    static public float getDecrementFrequency(int index, int range, int lines_count)
    {
        float frequency = (float)(index + 1) / (100);
        switch (range)
        {
        case 1:
            frequency *= 10.0F;
            break;
        }
        
        return frequency;
    }

    /**
     * Computes N + N * m * (dumps - 1) / 4, where N = linesCountToN and m = 4, 3, 2 or 1 for
     * overlapping 0 to 3. Integer math multiplies before dividing. For example, (1, 3, 1) gives
     * 512 * 3 * 2 / 4 + 512 = 1280. An unknown overlapping value or a single dump gives just N.
     */
    static public int getDotsCount(int linesCount, int dumpsCount, int overlapping)
    {
        int overlappingM = 0;

        switch (overlapping)
        {
            case 0:
                overlappingM = 4;
                break;
            case 1:
                overlappingM = 3;
                break;
            case 2:
                overlappingM = 2;
                break;
            case 3:
                overlappingM = 1;
                break;
        }

        return ((Global.linesCountToN(linesCount) * overlappingM) * (dumpsCount - 1)) / 4 + Global.linesCountToN(linesCount);
    }
    
    /**
     * Index i maps to 256 times 2 to the power i, which is 2.56 times linesCountToCount for the
     * same index. Any index outside 0 to 7 gives 0.
     */
    static public int linesCountToN(int lines_count)
    {
        int [] n =
        {
            256, 512, 1024, 2048, 4096, 8192, 16384, 32768
        };

        if (lines_count >= 0 && lines_count < n.length)
            return n[lines_count];
        return 0;
    }
    
    /**
     * Synchronized on the class, so concurrent copies also serialize their updates to
     * m_iStoredDataSize. The destination is created or truncated before copying.
     */
    static public synchronized void copyFileBuffered(String source, String destination) throws Exception
    {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source); 
            out = new FileOutputStream(destination);
            
            int count = 0;
            byte b [] = new byte[MINBLOCKSIZE];
            while( (count = in.read(b)) != -1)
            {
                out.write(b, 0, count);
                m_iStoredDataSize += count;
            }
         }finally{
             Exception ex = null;
            if(in != null){
                try{ in.close(); }
                catch(Exception e){ ex = e; }
            }
            if(out != null){
                try{ out.flush(); }
                catch(Exception e){ ex = e; }
                try{ out.close(); }
                catch(Exception e){ ex = e; }
            }
            if (ex != null)
                throw ex;
        }
    }
    
    /**
     * Saves each registrator item's storage against the XML file name. The item's previous
     * temporary flag tells the storage where its data currently is, and the flag is cleared
     * afterwards. If one item throws, later items are not saved and that item stays temporary.
     */
    static public void saveBinData(Data.RegistratorList regList, String strFileName, Frame parent) throws Exception
    {
        int iCount = regList.getCount();
        
        for (int i = 0; i < iCount; i++) {
            Data.RegistratorItem item = ((Data.RegistratorItem)regList.getItem(i));
            item.storage.saveDataFiles(strFileName, parent, item.bTemporary);
            item.bTemporary = false;
        }
    }
    
    /**
     * Only items still flagged temporary have their files deleted, so items written by saveBinData
     * keep their files.
     */
    static public void deleteRegistratorTemproryFiles(Data.RegistratorList regList) throws Exception
    {
        int iCount = regList.getCount();
        
        for (int i = 0; i < iCount; i++)
        {
            Data.RegistratorItem item = ((Data.RegistratorItem)regList.getItem(i));
            if(item.bTemporary)
            {
                item.storage.deleteTemproryFiles();
            }
        }
    }
    
    /**
     * Parses the date in the MEDIUM style and the time in the H:mm:ss pattern that dateToStr and
     * timeToStr produce. It combines year, month and day with hour, minute and second into a new
     * calendar with zero milliseconds. If either parse fails, it prints the trace and returns
     * null.
     */
    static public GregorianCalendar calendarFromDateTime(String strDate, String strTime)
    {
        Date date = null;
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        try {
            date = df.parse(strDate);
        } catch (ParseException e1) {
            e1.printStackTrace();
            return null;
        }
        
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);

        int iYear = calendar.get(Calendar.YEAR);
        int iMonth = calendar.get(Calendar.MONTH);
        int iDay = calendar.get(Calendar.DATE);
        
        df = new SimpleDateFormat("H:mm:ss");
        Date time = null;
        try {
            time = df.parse(strTime);
        } catch (ParseException e1) {
            e1.printStackTrace();
            return null;
        }
        calendar.setTime(time);
        int iHour = calendar.get(Calendar.HOUR_OF_DAY);
        int iMin = calendar.get(Calendar.MINUTE);
        int iSec = calendar.get(Calendar.SECOND);
        
        return new GregorianCalendar(iYear, iMonth, iDay, iHour, iMin, iSec);
    }
    
    /**
     * Scans only the first iLength entries. iLength must be at least 1 and no more than the array
     * length. A length of 1 or less simply returns element 0.
     */
    static public float findMinValue(float [] arrfValues, int iLength)
    {
        float fResult = arrfValues[0];
        
        for (int i = 1; i < iLength; i++) {
            if (arrfValues[i] < fResult)
                fResult = arrfValues[i];
        }
        return fResult;
    }
    
    /**
     * Builds prefix text + value + space + unit text. Each prefix id n pairs with unit id n + 4.
     * Parameter 0 with sensor type 1 uses the same pair as parameter 1. Parameter 2 and unknown
     * values give an empty string.
     */
    static public String formatSquareAverage1ByParam(String strSquareAverage, int iMeasureParam, int iSensorType) {
        String strResult = "";
        
        switch (iMeasureParam) {
            case 0:
                if(iSensorType == 1)
                    strResult = Global.getResourceText(2528) + strSquareAverage + " " + Global.getResourceText(2532);
                else
                    strResult = Global.getResourceText(2525) + strSquareAverage + " " + Global.getResourceText(2529);
                break;
            case 1:
                strResult = Global.getResourceText(2528) + strSquareAverage + " " + Global.getResourceText(2532);
                break;
            case 2:
                break;
            case 3:
                strResult = Global.getResourceText(2526) + strSquareAverage + " " + Global.getResourceText(2530);
                break;
            case 4:
                strResult = Global.getResourceText(2527) + strSquareAverage + " " + Global.getResourceText(2531) + UPPER_2;
                break;
        }
        return strResult;
    }

    /**
     * The second line of the same display. It is non-empty only for parameter 0 with sensor type
     * 1, parameter 1 and parameter 4. For parameter 0 with sensor type 1 it uses the pair that
     * parameter 1 uses here.
     */
    static public String formatSquareAverage2ByParam(String strSquareAverage, int iMeasureParam, int iSensorType) {
        String strResult = "";
        
        switch (iMeasureParam) {
            case 0:
                if(iSensorType == 1)
                    strResult = Global.getResourceText(2525) + strSquareAverage + " " + Global.getResourceText(2529);
                else
                    strResult = "";
                break;
            case 1:
                strResult = Global.getResourceText(2525) + strSquareAverage + " " + Global.getResourceText(2529);
                break;
            case 2:
                break;
            case 3:
                strResult = "";
                break;
            case 4:
                strResult = Global.getResourceText(2528) + strSquareAverage + " " + Global.getResourceText(2532);
                break;
        }
        return strResult;
    }
    
    /**
     * Exactly three fraction digits with the default locale's grouping. For example, 1234.5 prints
     * as 1,234.500 in an English locale.
     */
    static public String squareAverageToStr(float square_average)
    {
        DecimalFormat df = new DecimalFormat();
        df.setMinimumFractionDigits(3);
        df.setMaximumFractionDigits(3);
        return df.format(square_average);
    }
    
    static public String formYAxisText(int iMeasureParam, boolean bSignalChart) {
        // This literal is returned unchanged for parameter 2 and for any value without a case.
        String strResult = "Неизвестный";
        
        switch (iMeasureParam) {
            case 0:
                // For parameter 0, the signal chart and the other chart get different axis texts.
                // Parameter 1 always uses the signal chart's text.
                strResult = bSignalChart ? Global.getResourceText(1224) : Global.getResourceText(1223);
                break;
            case 1:
                strResult = Global.getResourceText(1224);
                break;
            case 2:
                break;
            case 3:
                strResult = Global.getResourceText(2533);
                break;
            case 4:
                strResult = Global.getResourceText(2534) + UPPER_2;
                break;
        }
        
        return strResult;
    }
    
}
