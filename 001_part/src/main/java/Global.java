/*
 * Holds application-wide settings and shared state as static fields and persists part of them to a
 * config file in a folder under the user's home directory. load reads the interface language first
 * and loads its resources before the other values, so getResourceText works once it returns; save
 * writes the same keys back.
 */
import java.io.File;

class Global {

    public static boolean DEBUG = false;

    public static final int CC_CONNECT = 11;
    public static final int CC_ANSWER = 12;
    public static final int CC_MATERIALS_WRITE = 31;
    public static final int CC_MATERIALS_READ = 32;
    public static final int CC_MATERIALS_STATUS = 33;

    public static final int OBJECTS_COUNT = 20;
    public static final int[] DEVICES = null;
    public static final String CONFIG_DIR_NAME = "Vibran3";
    public static final String CONFIG_FILE_NAME = "VibranObjects.config";

    public static int mainFrameWidth = 400;
    public static int mainFrameHeight = 400;

    public static LanguageResource languageResource = new LanguageResource();
    public static boolean startupDialogEnabled = true;

    public static final String DEFAULT_CURRENT_PATH = System.getProperty("user.home") + File.separator + CONFIG_DIR_NAME;
    public static String currentPath = DEFAULT_CURRENT_PATH;

    public static boolean dataFileOpened = false;
    public static boolean dataFileEdited = false;
    public static boolean dataFileNameEnabled = false;
    public static String dataFileName = "";
    public static int newDataFileNameCount = 0;
    public static String dataFileLanguage = "";

    public static Data data = new Data();

    public static final int MRU_COUNT = 8;
    /**
     * A fixed-length list of most-recently-used entries, stored under keys mru0 to mru7. The
     * static block fills it with empty strings so that no slot is null before load runs.
     */
    static String[] mru = new String[MRU_COUNT];


    static {
        for (int i = 0; i < MRU_COUNT; i++) {
            mru[i] = "";
        }
    }


    public static void load() {

        String strVibranConfDir = System.getProperty("user.home") + File.separator + CONFIG_DIR_NAME;
        String strFileName =  strVibranConfDir + File.separator + CONFIG_FILE_NAME;

        ConfigFile config = new ConfigFile(strFileName);
        config.load();

        String language = config.read("language", "");
        languageResource.setLanguage(language);
        languageResource.load();

        // Each read passes the current value as its default, so a missing key keeps the built-in
        // size or flag.
        mainFrameWidth = config.read("mainFrameWidth", mainFrameWidth);
        mainFrameHeight = config.read("mainFrameHeight", mainFrameHeight);
        startupDialogEnabled = config.read("startupDialogEnabled", startupDialogEnabled);

        dataFileLanguage = config.read("dataFileLanguage", "");
        // Any stored value other than the two known languages, compared without regard to case, is
        // replaced by Data.DEFAULT_LANGUAGE.
        boolean languageValid = dataFileLanguage.equalsIgnoreCase(Data.RUSSIAN) || dataFileLanguage.equalsIgnoreCase(Data.ENGLISH);
        if (!languageValid) {
            dataFileLanguage = Data.DEFAULT_LANGUAGE;
        }

        currentPath = config.read("currentPath", DEFAULT_CURRENT_PATH);

        for (int i = 0; i < MRU_COUNT; i++) {
            mru[i] = config.read("mru" + i, "");
        }
    }

    public static void save() {

        String strFileName = System.getProperty("user.home") + File.separator + CONFIG_DIR_NAME;
        File dir = new File(strFileName);
        // mkdir creates only the last directory level below the home directory.
        if (!dir.exists()) {
            dir.mkdir();
        }
        strFileName += File.separator + CONFIG_FILE_NAME;

        ConfigFile config = new ConfigFile(strFileName);
        config.write("mainFrameWidth", mainFrameWidth);
        config.write("mainFrameHeight", mainFrameHeight);
        config.write("language", languageResource.getLanguage());
        config.write("startupDialogEnabled", startupDialogEnabled);
        config.write("dataFileLanguage", dataFileLanguage);
        config.write("currentPath", currentPath);

        for (int i = 0; i < MRU_COUNT; i++) {
            config.write("mru" + i, mru[i]);
        }

        config.save();
    }

    public static String getResourceText(int id) {
        // Resource keys are the decimal text of the numeric id, so id 1700 looks up the key
        // "1700".
        return languageResource.getValue(id + "");
    }

    public static String generateNewDataFileName() {
        // The counter is incremented before use, so the first generated name is the resource text
        // followed by "1.xml" and the next is followed by "2.xml".
        return getResourceText(1151) + (++newDataFileNameCount) + ".xml";
    }
}
