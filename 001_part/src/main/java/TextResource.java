/*
 * Keeps string key/value pairs that are read from and written to a text file where each entry is
 * <key><value></key>, with '<', '>' and '%' escaped by a preceding '%'. Entries sit in an inner
 * List of Item objects. While the list's sorted flag is set, entries stay ordered by a
 * locale-aware Collator and lookups use binary search. When the flag is cleared, entries keep
 * insertion order and lookups scan linearly. load clears the entries and parses a class-path
 * resource in the UnicodeBig charset, adding each entry. save writes all entries to the file
 * system path fileName. The public methods otherwise delegate to the List.
 */
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Locale;

public class TextResource {

    private String fileName = "";
    /**
     * The inner List class below, not java.util.List.
     */
    private List list = new List();
    /**
     * Every key comparison builds its Collator from this locale.
     */
    private Locale locale = Locale.ENGLISH;

    /**
     * Class init
     */
    public TextResource() {
        this("");
    }

    public TextResource(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets file name
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns count
     */
    public int getCount() {
        return list.getCount();
    }

    /**
     * Returns sorted flag
     */
    public boolean isSorted() {
        return list.isSorted();
    }

    /**
     * Sets sorted flag
     */
    public void setSorted(boolean sorted) {
        list.setSorted(sorted);
    }

    /**
     * Returns key of item with specified index
     */
    public String getKey(int index) {
        return list.getKey(index);
    }

    /**
     * Sets key of item with specified index (returns index of resorted item)
     */
    public int setKey(int index, String key) {
        return list.setKey(index, key);
    }

    /**
     * Returns value of item with specified index
     */
    public String getValue(int index) {
        return list.getValue(index);
    }

    /**
     * Returns value of item with specified key
     */
    public String getValue(String key) {
        return list.getValue(key);
    }

    /**
     * Sets value of item with specified index
     */
    public void setValue(int index, String value) {
        list.setValue(index, value);
    }

    /**
     * Sets value of item with specified key (returns list index of changed, added or resorted item)
     */
    public int setValue(String key, String value) {
        return list.setValue(key, value);
    }

    /**
     * Adds new item (returns index of added item; if list is sorted then this is sorted index)
     */
    public int add(String key, String value) {
        return list.add(key, value);
    }

    /**
     * Returns index of the first found item with specified key
     */
    public int find(String key) {
        return list.find(key);
    }

    /**
     * Removes item
     */
    public void remove(int index) {
        list.remove(index);
    }

    /**
     * Removes the first found item with specified key
     */
    public void remove(String key) {
        list.remove(key);
    }

    /**
     * Clears all items
     */
    public void clear() {
        list.clear();
    }

    /**
     * Returns locale of list
     */
    public Locale getLocale() {
        // Returns a clone so a caller cannot change the locale used for comparisons.
        return (Locale) locale.clone();
    }

    /**
     * Sets locale of list
     */
    public void setLocale(Locale locale) {
        // Existing items are not reordered when the locale changes.
        this.locale = (Locale) locale.clone();
    }

    /**
     * Loads file
     */
    public boolean load() {
        // Entries parsed before a format error stay in the list even though load then returns
        // false.
        clear();

        BufferedReader reader = null;
        try {
            // The leading "/" resolves fileName from the class-path root. If the resource cannot
            // be opened, reader stays null, the first read below throws inside the try, and load
            // returns false.
            reader = new BufferedReader(new InputStreamReader(getClass().getResource("/" + fileName).openStream(), "UnicodeBig"));
        } catch (Exception exception) {
        }

        // Parser keeps a one-character lookahead. lastChar holds the peeked character until
        // resetChar consumes it. Once error is nonzero, every read method returns "" at once, so a
        // failed step makes the rest of the entry a no-op.
        class Parser {

            private BufferedReader reader;
            private int lastChar = -1;
            private int error = 0;

            public Parser(BufferedReader reader) {
                this.reader = reader;
            }

            public int getError() {
                return error;
            }

            public void setError(int value) {
                error = value;
            }

            public int getLastChar() {
                return lastChar;
            }

            // >=0 - read character, -1 - end of stream
            private int readChar() throws IOException {
                // Returns the still-unconsumed character, so repeated peeks see the same character
                // until resetChar is called.
                if (lastChar != -1) {
                    return lastChar;
                }
                return lastChar = reader.read();
            }

            private void resetChar() {
                lastChar = -1;
            }

            public void skipSpaces() throws IOException {
                if (error != 0) {
                    return;
                }
                while (true) {
                    if (readChar() == -1) {
                        break;
                    }
                    // Only space, CR, LF and tab are consumed; any other character stays buffered
                    // for the next read.
                    switch ((char) lastChar) {
                        case ' ':
                        case '\r':
                        case '\n':
                        case '\t':
                            resetChar();
                            break;
                        default:
                            return;
                    }
                }
            }

            /**
             * Reads up to an unescaped '>' and leaves that '>' unconsumed for the caller. '%'
             * makes the next character literal, so "a%>b>" yields "a>b". End of stream right after
             * '%' sets the error.
             */
            private String readString() throws IOException {
                if (error != 0) {
                    return "";
                }
                StringBuffer s = new StringBuffer(128);
                while (readChar() != -1) {
                    char c = (char) lastChar;
                    if (c == '>') {
                        break;
                    }
                    if (c == '%') {
                        resetChar();
                        if (readChar() == -1) {
                            error = -1;
                            break;
                        }
                        c = (char) lastChar;
                    }
                    s.append(c);
                    resetChar();
                }
                return new String(s);
            }

            /**
             * Expects '<', the key and then '>'; if either bracket is missing, the error is set.
             */
            public String readKeyBegin() throws IOException {
                if (error != 0) {
                    return "";
                }
                char c = (char) readChar();
                if (c != '<') {
                    error = -1;
                    return "";
                }
                resetChar();
                String key = readString();
                c = (char) readChar();
                if (c != '>') {
                    error = -1;
                    return key;
                }
                resetChar();
                return key;
            }

            public String readValue() throws IOException {
                if (error != 0) {
                    return "";
                }
                char c = (char) readChar();
                if (c != '<') {
                    error = -1;
                    return "";
                }
                resetChar();
                String value = readString();
                c = (char) readChar();
                if (c != '>') {
                    error = -1;
                    return value;
                }
                resetChar();
                return value;
            }

            /**
             * Expects "</", the key and then '>'; the key is returned so the caller can compare it
             * with the opening key.
             */
            public String readKeyEnd() throws IOException {
                if (error != 0) {
                    return "";
                }
                char c = (char) readChar();
                if (c != '<') {
                    error = -1;
                    return "";
                }
                resetChar();

                c = (char) readChar();
                if (c != '/') {
                    error = -1;
                    return "";
                }
                resetChar();

                String key = readString();
                c = (char) readChar();
                if (c != '>') {
                    error = -1;
                    return key;
                }
                resetChar();
                return key;
            }
        }

        Parser parser = new Parser(reader);
        boolean b = false;
        try {
            // Each pass skips whitespace, stops cleanly at end of stream and parses one triple;
            // e.g. "<title><Hello></title>" adds ("title", "Hello").
            while (parser.getError() == 0) {
                parser.skipSpaces();
                if (parser.getLastChar() == -1) {
                    break;
                }
                String keyBegin = parser.readKeyBegin();
                String value = parser.readValue();
                String keyEnd = parser.readKeyEnd();
                // Mismatched opening and closing keys, e.g. <a><x></b>, fail the whole load.
                if (!keyBegin.equals(keyEnd)) {
                    parser.setError(-1);
                }
                if (parser.getError() == 0) {
                    // Goes through the sorted-aware add, so entries are ordered on load and
                    // duplicate keys are kept.
                    add(keyBegin, value);
                }
            }
            // True only when the stream ended with no parse error.
            b = parser.getError() == 0;
        } catch (Exception ex) {
        }
        try {
            reader.close();
        } catch (Exception ex) {
        }
        return b;
    }

    /**
     * Saves file
     */
    public boolean save() {
        boolean b = false;
        OutputStreamWriter writer = null;
        try {
            // Writes to a file system path, while load reads a class-path resource with the same
            // name.
            writer = new OutputStreamWriter(new FileOutputStream(fileName), "UnicodeBig");
        } catch (Exception exception) {
            return false;
        }
        try {
            int count = list.getCount();
            for (int i = 0; i < count; i++) {
                String key = list.getKey(i);
                String value = list.getValue(i);
                writer.write(EncodeKeyBegin(key));
                writer.write(EncodeValue(value));
                writer.write(EncodeKeyEnd(key));
                // Entries are separated by newlines with none after the last one; load's
                // skipSpaces accepts either layout.
                if (i != count - 1) {
                    writer.write("\n");
                }
                // Set only after an item is written, so saving an empty list returns false.
                b = true;
            }
        } catch (Exception ex) {
            b = false;
        }
        try {
            writer.close();
            return b;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Prefixes each '<', '>' and '%' with '%', so "a<b" becomes "a%<b"; this is the inverse of
     * Parser.readString.
     */
    private String EncodeString(String s) {
        StringBuffer ss = new StringBuffer(128);
        for (int i = 0, n = s.length(); i < n; i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<':
                case '>':
                case '%':
                    ss.append('%');
                    break;
            }
            ss.append(c);
        }
        return new String(ss);
    }

    private String EncodeKeyBegin(String s) {
        return "<" + EncodeString(s) + ">";
    }

    private String EncodeKeyEnd(String s) {
        return "</" + EncodeString(s) + ">";
    }

    private String EncodeValue(String s) {
        return "<" + EncodeString(s) + ">";
    }

    /**
     * Resource item
     */
    private class Item {

        String key = "";
        String value = "";

        /**
         * Class init
         */
        public Item() {
            this("", "");
        }

        public Item(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Resource list
     */
    private class List {

        /**
         * Starts sorted, so an empty list built through add stays in collation order.
         */
        private boolean sorted = true;
        private ArrayList list = new ArrayList();

        /**
         * Class init
         */
        public List() {
        }

        /**
         * Returns count
         */
        public int getCount() {
            return list.size();
        }

        /**
         * Clears all items
         */
        public void clear() {
            list.clear();
        }

        /**
         * Returns item with specified index
         */
        private Item getItem(int index) {
            return (Item) list.get(index);
        }

        /**
         * Returns key of item with specified index
         */
        private String getKey(int index) {
            return getItem(index).key;
        }

        /**
         * Sets key of item with specified index (returns index of resorted item)
         */
        public int setKey(int index, String key) {
            // When unsorted, the key changes in place. When sorted, the item is removed and
            // reinserted at its new position, and that index is returned.
            if (!sorted) {
                getItem(index).key = key;
                return index;
            }
            Item item = getItem(index);
            remove(index);
            item.key = key;
            return add(item.key, item.value);
        }

        /**
         * Returns value of item with specified index
         */
        public String getValue(int index) {
            return getItem(index).value;
        }

        /**
         * Returns value of item with specified key
         */
        public String getValue(String key) {
            // A missing key yields "", which cannot be told apart from a stored empty value.
            int index = find(key);
            if (index < 0) {
                return "";
            }
            return getValue(index);
        }

        /**
         * Sets value of item with specified index
         */
        public void setValue(int index, String value) {
            getItem(index).value = value;
        }

        /**
         * Sets value of item with specified key (returns list index of changed, added or resorted item)
         */
        public int setValue(String key, String value) {
            // Updates the first matching item or adds a new one, which is placed in sorted
            // position when the flag is set.
            int index = find(key);
            if (index >= 0) {
                setValue(index, value);
                return index;
            }
            return add(key, value);
        }

        /**
         * Returns sorted flag
         */
        public boolean isSorted() {
            return sorted;
        }

        /**
         * Sets sorted flag
         */
        public void setSorted(boolean sorted) {
            // Clearing the flag keeps the current order; setting it runs sort, which sets the flag
            // itself.
            if (!sorted) {
                this.sorted = false;
            }
            else {
                sort();
            }
        }

        /**
         * Removes item
         */
        public void remove(int index) {
            list.remove(index);
        }

        /**
         * Removes the first encountered item with specified key
         */
        public void remove(String key) {
            int index = find(key);
            if (index >= 0) {
                remove(index);
            }
        }

        /**
         * Returns index of the first found item with specified key
         */
        public int find(String key) {
            if (sorted) {
                return findSorted(key);
            }
            return findNotSorted(key);
        }

        /**
         * Collator results are squashed to -1, 0 or 1 because the switch statements in findSorted
         * and addSorted match only those three values.
         */
        private int compare(String key1, String key2) {
            Collator collator = Collator.getInstance(locale);
            int n = collator.compare(key1, key2);
            if (n == 0) {
                return 0;
            }
            else if (n < 0) {
                return -1;
            }
            return 1;
        }

        /**
         * Binary search. On a hit it walks left to the first equal key, so among duplicates the
         * lowest index is returned; e.g. keys [a,b,b,b,c] and key b: middle 2 steps back to 1.
         */
        private int findSorted(String key) {
            int left = 0;
            int right = getCount() - 1;
            while (true) {
                if (left > right) {
                    return -1;
                }
                int middle = (left + right) / 2;
                switch (compare(key, getItem(middle).key)) {
                    case 0:
                        while (middle > 0 && (compare(key, getItem(middle - 1).key) == 0)) {
                            middle--;
                        }
                        return middle;
                    case -1:
                        right = middle - 1;
                        break;
                    case 1:
                        left = middle + 1;
                        break;
                }
            }
        }

        private int findNotSorted(String key) {
            for (int i = 0, n = getCount(); i < n; i++) {
                if (compare(key, getItem(i).key) == 0) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Adds item at sorted or at last index depending on sorted flag (returns index of added item; if list is sorted then this is sorted index)
         */
        public int add(String key, String value) {
            if (sorted) {
                return addSorted(key, value);
            }
            return addNotSorted(key, value);
        }

        /**
         * Adds item at specified index
         */
        public void add(int index, String key, String value) {
            // Inserting at an arbitrary index can break the order, so the list is marked unsorted.
            list.add(index, new Item(key, value));
            sorted = false;
        }

        /**
         * Adds item at sorted index (returns index of added item; if already exists then it is placed before the first of existing items)
         */
        public int addSorted(String key, String value) {
            // On a miss, left is the insertion point; e.g. keys [a,c,e] and key d: middle 1 (c<d)
            // gives left 2, middle 2 (e>d) gives right 1, so d goes in at 2. A duplicate is
            // inserted before the first equal key.
            int left = 0;
            int right = getCount() - 1;
            int i = 0;
            while (true) {
                if (left > right) {
                    list.add(i, new Item(key, value));
                    return left;
                }
                int middle = (left + right) / 2;
                switch (compare(key, getItem(middle).key)) {
                    case 0:
                        while (middle > 0 && (compare(key, getItem(middle - 1).key) == 0)) {
                            middle--;
                        }
                        list.add(middle, new Item(key, value));
                        return middle;
                    case -1:
                        right = middle - 1;
                        i = middle;
                        break;
                    case 1:
                        left = middle + 1;
                        i = left;
                        break;
                }
            }
        }

        /**
         * Adds item at last index (returns index of added item)
         */
        public int addNotSorted(String key, String value) {
            list.add(new Item(key, value));
            return getCount() - 1;
        }

        /**
         * Exchanges items with specified indexes (does not sort list)
         */
        private void exchange(int index1, int index2) {
            Object obj = list.get(index1);
            list.set(index1, list.get(index2));
            list.set(index2, obj);
            // Clears the flag; sort sets it back once it has finished.
            sorted = false;
        }

        /**
         * Sorts list
         */
        public void sort() {
            // Skips the work when the flag says the list is already ordered.
            if (sorted) {
                return;
            }
            int n = getCount();
            // O(n²) exchange sort: for each i, any later key that collates lower is swapped in, so
            // position i ends with the minimum of the remaining keys.
            for (int i = 0; i < n - 1; ++i) {
                for (int j = i + 1; j < n; ++j) {
                    if (compare(getKey(i), getKey(j)) > 0) {
                        exchange(i, j);
                    }
                }
            }
            sorted = true;
        }
    }
}
