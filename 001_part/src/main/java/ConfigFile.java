import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * A class for getting options from the configuration file and writing them to
 * it.
 *
 */
public class ConfigFile {

	private String fileName = "";
	/**
	 * This is the nested List class below, not java.util.List.
	 */
	private List list = new List();

	/**
	 * Constructor.
	 */
	public ConfigFile() {
		this("");
	}

	/**
	 * Constructor.
	 *
	 * @param fileName the name of the file that will be loaded, saved
	 */
	public ConfigFile(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Returns the name of the file that will be loaded, saved.
	 *
	 * @return the name of the file that will be loaded, saved
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * Sets the name of the file that will be loaded, saved.
	 *
	 * @param fileName the name of the file that will be loaded, saved
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Clears all data.
	 */
	public void clear() {
		list.clear();
	}

	/**
	 * Adds to the list a "key" element with a "value" value.
	 *
	 * @param key the element keyword to set
	 * @param value the value of the element to set
	 */
	public void write(String key, String value) {
		// Keys match case-sensitively; an existing key keeps its position and only its value
		// changes.
		int index = list.find(key);

		if( index < 0 ) {
			list.add(key, value);
		}
		else {
			list.setValue(index, value);
		}
	}

	/**
	 * Adds to the list a "key" element with a value equal to "true" or "false".
	 *
	 * @param key the element keyword to set
	 * @param value the value of the element to set
	 */
	public void write(String key, boolean value) {
		write(key, value + "");
	}

	/**
	 * Adds to the list a "key" element with a value equal to "value".
	 *
	 * @param key the element keyword to set
	 * @param value the value of the element to set
	 */
	public void write(String key, int value) {
		write(key, value + "");
	}

	/**
	 * Adds to the list a "key" element with a value equal to "value".
	 *
	 * @param key the element keyword to set
	 * @param value the value of the element to set
	 */
	public void write(String key, float value) {
		write(key, value + "");
	}

	/**
	 * Retrieves the value of the "key" element from the list. If the "key"
	 * element was not found, then the default value is returned:
	 * defaultValue.
	 *
	 * <p>
	 * Returns the value of the "key" element, <br>
	 *         "defaultValue" - if the "key" element was not found
	 * </p>
	 *
	 * @param key the element keyword to get
	 * @param defaultValue default item value
	 */
	public String read(String key, String defaultValue) {
		int index = list.find(key);

		if( index < 0 ) {
			return defaultValue;
		}

		// Values are trimmed on read, so "size= 10" reads as "10".
		return list.getValue(index).trim();
	}

	/**
	 * Recovers the value of the "key" element from the list. If the "key"
	 * element was not found, then the default value is returned:
	 * defaultValue.
	 *
	 * <p>
	 * Returns the value of the "key" element, converted to boolean, <br>
	 *         "defaultValue" - if the "key" element was not found
	 * </p>
	 *
	 * @param key the element keyword to get
	 * @param defaultValue default item value
	 */
	public boolean read(String key, boolean defaultValue) {
		String value = read(key, "");

		// Case is ignored, so "TRUE" and "False" are accepted; any other text, or a missing key,
		// yields defaultValue.
		if( value.equalsIgnoreCase("true") ) {
			return true;
		}

		if( value.equalsIgnoreCase("false") ) {
			return false;
		}

		return defaultValue;
	}

	/**
	 * Recovers the value of the "key" element from the list. If the "key"
	 * element was not found, then the default value is returned:
	 * defaultValue.
	 *
	 * <p>
	 * Returns the value of the "key" element, converted to an integer number, <br>
	 *         "defaultValue" - if the "key" element was not found
	 * </p>
	 *
	 * @param key the element keyword to get
	 * @param defaultValue default item value
	 */
	public int read(String key, int defaultValue) {
		String value = read(key, "");

		// A missing key and an unparseable value both fall back to defaultValue.
		int r = defaultValue;

		try {
			r = Integer.parseInt(value);
		}
		catch(Exception e) {
		}

		return r;
	}

	/**
	 * Recovers the value of the "key" element from the list. If the "key"
	 * element was not found, then the default value is returned:
	 * defaultValue.
	 *
	 * <p>
	 * Returns the value of the "key" element, converted to a real number, <br>
	 *         "defaultValue" - if the "key" element was not found
	 * </p>
	 *
	 * @param key the element keyword to get
	 * @param defaultValue default item value
	 */
	public float read(String key, float defaultValue) {
		String value = read(key, "");

		float r = defaultValue;

		try {
			r = Float.parseFloat(value);
		}
		catch(Exception e) {
		}

		return r;
	}

	/**
	Loads a list of elements from a configuration file.

	<p>
	Returns Are there absolutely no errors?
	</p>
	*/
	public boolean load() {
		// The list is cleared before the file is opened, so a missing or unreadable file leaves it
		// empty.
		clear();

		BufferedReader reader = null;

		try {
			reader = new BufferedReader(new FileReader(fileName));
		}
		catch(Exception e) {
			return false;
		}

		boolean r = false;

		try {

			String s;
			int n, i;

			while( (s = reader.readLine()) != null ) {
				n = s.length();

				// split the line at the first '='
				for(i = 0; i < n; i++) {
					if( s.charAt(i) == '=' ) {
						break;
					}
				}

				// Keys are kept untrimmed, so "size = 10" stores key "size " and read("size", ...)
				// will not find it.
				String key = i < 1 ? "" : s.substring(0, i);
				String value = (++i) >= n ? "" : s.substring(i);

				// Duplicate keys are all kept; find() returns the first, so reads see the earliest
				// entry while save writes every entry back in order.
				list.add(key, value);
			}

			// A read error midway returns false but keeps the lines already read.
			r = true;
		}
		catch(Exception e) {
		}

		try {
			reader.close();
		}
		catch(Exception e) {
		}

		return r;
	}

	/**
	Saves a list of elements to a configuration file.

	<p>
	Returns Are there absolutely no errors?
	</p>
	*/
	public boolean save() {
		FileWriter writer = null;

		try {
			// FileWriter truncates an existing file before anything is written.
			writer = new FileWriter(fileName);
		}
		catch(Exception e) {
			return false;
		}

		int n = list.getCount(), i;
		boolean r = false;

		try {

			Item item;

			for(i = 0; i < n; i++) {

				item = list.getItem(i);

				String key = item.key, value = item.value;

				// A blank input line loads as empty key and empty value and is written back as
				// "=".
				String s = key + "=" + value + System.getProperty("line.separator");

				writer.write(s);
			}

			r = true;
		}
		catch(Exception e) {
		}

		try {
			writer.close();

			// The loop result is reported only when close() also succeeds.
			return r;
		}
		catch(Exception e) {
			return false;
		}
	}

	private static class Item {

		String key = "";
		String value = "";

		/**
		Constructor.
		*/
		public Item() {
			this("", "");
		}

		/**
		Constructor.

		key, value, initializes the structure fields
		*/
		public Item(String key, String value) {
			this.key = key;
			this.value = value;
		}

		/**
		Constructor.
		*/
		public Item(Item item) {
			this(item.key, item.value);
		}
	}

	private static class List {

		private ArrayList list = new ArrayList();

		/**
		Constructor
		*/
		public List() {
		}

		/**
		Returns a number of items in the list.
		*/
		public int getCount() {
			return list.size();
		}

		/**
		Adds an element to the list.
		*/
		public void add(String key, String value) {
			list.add(new Item(key, value));
		}

		/**
		Gives the item at the index location index.
		*/
		public Item getItem(int index) {
			return (Item)list.get(index);
		}

		/**
		Sets the item at the index location index.
		*/
		public void setItem(int index, Item item) {
			// Stores a copy, so later changes to the caller's Item do not reach the list.
			list.set(index, new Item(item));
		}

		/**
		Sets the item at the index location index.
		*/
		public void setItem(int index, String key, String value) {
			setItem(index, new Item(key, value));
		}

		/**
		Gives the "key" of the item at the index location index.
		*/
		public String getKey(int index) {
			return getItem(index).key;
		}

		/**
		Gives the "value" of the item at the index location index.
		*/
		public String getValue(int index) {
			return getItem(index).value;
		}

		/**
		Sets the item value at the index location index.
		*/
		public void setValue(int index, String value) {
			// Changes the stored Item in place.
			getItem(index).value = value;
		}

		/**
		Looks for an item with the specified key.

		<p>
		Returns the index, if the element is found, <br>
		-1 if no item was found.
		</p>
		*/
		public int find(String key) {
			int n = getCount(), i;

			for(i = 0; i < n; i++) {
				// key must not be null, since equals is called on it.
				if( key.equals(getKey(i)) ) {
					return i;
				}
			}

			return -1;
		}

		/**
		Delete all items.
		*/
		public void clear() {
			list.clear();
		}
	}
}
