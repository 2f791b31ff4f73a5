/*
 * Chooses one of two interface languages and delegates every lookup and edit to a TextResource set
 * up for it. setLanguage only fixes the locale and the resource file name, so load must be called
 * afterwards to read the texts.
 */
import java.util.Locale;

class LanguageResource {

    public static int LANGUAGE_COUNT = 2;
    public static final String RUSSIAN = "russian";
    public static final String ENGLISH = "english";

    private String language = ENGLISH;
    private TextResource resource = new TextResource();


    public LanguageResource() {
        this(ENGLISH);
    }

    public LanguageResource(String language) {
        setLanguage(language);
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {

        // Input is normalised first, so " Russian " becomes "russian" and is accepted.
        language = language.trim().toLowerCase();
        String languageTemp = null;

        if (language.equals(RUSSIAN)) {
            languageTemp = RUSSIAN;
        }
        if (language.equals(ENGLISH)) {
            languageTemp = ENGLISH;
        }
        // Any other value, including an empty string, falls back to Russian when the default JVM
        // locale's language is "ru" and to English otherwise.
        if (languageTemp == null) {

            languageTemp = ENGLISH;
            Locale locale = Locale.getDefault();
            if (locale.getLanguage().equals("ru")) {
                languageTemp = RUSSIAN;
            }
        }

        this.language = languageTemp;
        // The locale and the file name are both derived from the final key, so they always agree
        // with getLanguage.
        resource.setLocale(createLocale());
        resource.setFileName(createFileName());
    }

    public boolean load() {
        return resource.load();
    }

    public boolean save() {
        return resource.save();
    }

    private Locale createLocale() {

        if (language.equals(RUSSIAN)) {
            // Russian maps to the language-only locale "ru", and every other key maps to "en".
            return new Locale("ru", "");
        }
        return new Locale("en", "");
    }

    private String createFileName() {
        // For English this gives resources/resource_english.txt.
        return "resources/resource_" + language + ".txt";
    }

    public int getCount() {
        return resource.getCount();
    }

    public boolean isSorted() {
        return resource.isSorted();
    }

    public void setSorted(boolean sorted) {
        resource.setSorted(sorted);
    }

    public String getFileName() {
        return resource.getFileName();
    }

    public String getKey(int index) {
        return resource.getKey(index);
    }

    public int setKey(int index, String key) {
        return resource.setKey(index, key);
    }

    public String getValue(int index) {
        return resource.getValue(index);
    }

    /**
     * String-key lookup used by Global.getResourceText.
     */
    public String getValue(String key) {
        return resource.getValue(key);
    }

    public void setValue(int index, String value) {
        resource.setValue(index, value);
    }

    public void setValue(String key, String value) {
        resource.setValue(key, value);
    }

    public int add(String key, String value) {
        return resource.add(key, value);
    }

    public void clear() {
        resource.clear();
    }

    public void remove(int index) {
        resource.remove(index);
    }

    public void remove(String key) {
        resource.remove(key);
    }

    public Locale getLocale() {
        return resource.getLocale();
    }
}
