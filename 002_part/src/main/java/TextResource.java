/*
 * Keeps an ordered list of string key/value pairs. The pairs are read from a classpath resource
 * and written to a file path, both in the UnicodeBig charset. Every public accessor hands off to
 * the inner List, which holds Item records either in collator order for the current locale,
 * searched by binary search, or in insertion order, searched linearly. The text form is a series
 * of <key><value></key> triples separated by whitespace, where '%' escapes '%', '<' and '>'. save
 * writes that form, and load parses it back through a local Parser, adding each triple in turn.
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
	// construction
	public TextResource() {
		this("");
	}
	public TextResource(String fileName) {
		this.fileName = fileName;
	}
	
	// data
	private String fileName = "";
	/**
	 * The inner List reads locale in compare on every call, so setLocale changes later searches
	 * and inserts but does not reorder items already stored.
	 */
	private List list = new List();
	private Locale locale = Locale.ENGLISH;

	// public
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}	
	public int getCount() {
		return list.getCount();
	}
	public boolean isSorted() {
		return list.isSorted();
	}
	public void setSorted(boolean sorted) {
		list.setSorted(sorted);
	}
	public String getKey(int index) {
		return list.getKey(index);
	}
	/**
	 * Returns the item's new position, which can differ from index when the list is sorted,
	 * because the item is removed and reinserted.
	 */
	public int setKey(int index, String key) {
		return list.setKey(index, key);
	}
	public String getValue(int index) {
		return list.getValue(index);
	}
	/**
	 * Returns the empty string when the key is absent, so an absent key and an empty value look
	 * the same to the caller.
	 */
	public String getValue(String key) {
		return list.getValue(key);
	}
	public void setValue(int index, String value) {
		list.setValue(index, value);
	}
	/**
	 * Replaces the value of the first item whose key collates equal, or adds a new pair when none
	 * does; returns that item's position.
	 */
	public int setValue(String key, String value) {
		return list.setValue(key, value);
	}

	/**
	 * Duplicate keys are allowed; in a sorted list the new pair goes before any existing equal
	 * keys.
	 */
	public int add(String key, String value) {
		return list.add(key, value);
	}

	public int find(String key) {
		return list.find(key);
	}

	public void remove(int index) {
		list.remove(index);
	}	
	public void remove(String key) {
		list.remove(key);
	}	
	public void clear() {
		list.clear();
	}

	// locale
	public Locale getLocale() {
		return (Locale)locale.clone();
	}
	public void setLocale(Locale locale) {
		this.locale = (Locale)locale.clone();
	}
	
	// read write
	public boolean load() {
		// Existing entries are dropped first, so a failed load keeps only the pairs parsed before
		// the error.
		clear();

		BufferedReader reader = null;
		try {
			// The name is resolved from the classpath root; a failure to open leaves reader null,
			// the first read then throws, and load returns false.
			reader = new BufferedReader(new InputStreamReader(getClass().getResource("/"+fileName).openStream(), "UnicodeBig"));
		} catch (Exception exception) {
		}

		// One-character lookahead parser: readChar keeps returning the buffered char until
		// resetChar consumes it. Any error sets error to -1, after which every read method returns
		// the empty string without reading.
		class Parser {
			public Parser(BufferedReader reader) {
				this.reader = reader;
			}

			private BufferedReader reader;
			private int bufferedChar = -1;
			private int error = 0;

			public int getError() {
				return error;
			}
			public void setError(int error) {
				this.error = error;
			}
			public int getLastChar() {
				return bufferedChar;
			}

			private int readChar() throws IOException {
				if (bufferedChar != -1) return bufferedChar;
				return bufferedChar = reader.read();
			}
			private void resetChar() {
				bufferedChar = -1;
			}
			// stop at EOF or at the first non-space character
			public void skipSpaces() throws IOException {
				if (error != 0)	return;
				while (true) {
					int ch = readChar();
					if (ch == -1) return;
					char ch1 = (char)ch;
					switch (ch1) {
					// Space, tab, carriage return and line feed are consumed; the first other
					// character stays buffered for the next read.
					case ' ': case 9:
					case 13: case 10:
						break;
					default:
						return;
					}
					resetChar();
				}
			}
			/**
			 * Reads up to, but not consuming, the closing '>' or end of stream. A '%' is dropped
			 * and the next character is taken literally, so '%>' yields '>'. A '%' at end of
			 * stream sets the error.
			 */
			private String readString() throws IOException {
				if (error != 0) return "";
				StringBuffer sb = new StringBuffer(128);
				while (true) {
					int ch2 = readChar();
					if (ch2 == -1) {
						break;
					}
					char ch1 = (char)ch2;
					if (ch1 == '>') 
						break;
					if (ch1 == '%') {
						resetChar();
						int ch3 = readChar();
						if (ch3 == -1) {
							error = -1;
							break;
						}
						ch1 = (char)ch3;
					}
					sb.append(ch1);
					resetChar();
				}
				return new String(sb);
			}
			public String readKeyBegin() throws IOException {
				if (error != 0) return "";
				// End of stream (-1) casts to a char that is not '<', so a truncated triple is
				// reported as an error.
				char ch = (char)readChar();
				if (ch != '<') {
					error = -1;
					return "";
				}
				resetChar();

				String key = readString();
				ch = (char)readChar();
				if (ch != '>') {
					error = -1;
					return key;
				}
				resetChar();
				return key;
			}
			public String readValue() throws IOException {
				if (error != 0) return "";
				char ch = (char)readChar();
				if (ch != '<') {
					error = -1;
					return "";
				}
				resetChar();

				String value = readString();
				ch = (char)readChar();
				if (ch != '>') {
					error = -1;
					return value;
				}
				resetChar();
				return value;
			}
			/**
			 * The closing tag must start with '</'; the name inside is returned so the caller can
			 * compare it with the opening key.
			 */
			public String readKeyEnd() throws IOException {
				if (error != 0) return "";
				char ch = (char)readChar();
				if (ch != '<') {
					error = -1;
					return "";
				}
				resetChar();

				ch = (char)readChar();
				if (ch != '/') {
					error = -1;
					return "";
				}
				resetChar();
				
				String key = readString();
				ch = (char)readChar();
				if (ch != '>') {
					error = -1;
					return key;
				}
				resetChar();
				return key;
			}
		}

		Parser parser = new Parser(reader);
		boolean result = false;
		try {
			// For input <a><1%>></a> one pass reads key a, value 1> and end key a, then adds the
			// pair. The loop stops when skipSpaces reaches end of stream or after the first error.
			while (parser.getError() == 0) {
				parser.skipSpaces();
				// getLastChar is -1 only when skipSpaces hit end of stream, which is the one way
				// out of the loop without an error.
				if (parser.getLastChar() == -1) break;
				String key_begin = parser.readKeyBegin();
				String value = parser.readValue();
				String key_end = parser.readKeyEnd();

				// A mismatched closing name makes the whole load return false, but pairs added
				// from earlier triples stay in the list.
				if (!key_begin.equals(key_end)) {
					parser.setError(-1);
				}

				if (parser.getError() == 0) {
					this.add(key_begin, value);
				}
			}
			result = parser.getError() == 0;
		} catch (Exception exception) {}

		try {
			reader.close();
		} catch (Exception exception) {
		}

		return result;
	}

	public boolean save() {
		OutputStreamWriter writer = null;
		try {
			// Writes to fileName as a filesystem path, whereas load reads it from the classpath,
			// so a saved file loads back only if it lies on the classpath root.
			writer = new OutputStreamWriter(new FileOutputStream(fileName), "UnicodeBig");
		} catch (Exception Exception) {
			return false;
		}
		boolean result = false;
		try {
			int count = list.getCount();
			for (int i = 0; i < count; i++) {
				String key = list.getKey(i);
				String value = list.getValue(i);
				writer.write(EncodeKeyBegin(key));
				writer.write(EncodeValue(value));
				writer.write(EncodeKeyEnd(key));
				
				// Triples are separated by newlines, with none after the last. result turns true
				// only once a pair is written, so saving an empty list returns false.
				if (i != count - 1)
					writer.write("\n");
				result = true;
			}
		} catch (Exception exception) {
			result = false;
		}
		try {
			writer.close();
		} catch (Exception exception) {
			return false;
		}
		return result;
	}
	/**
	 * Prefixes each '%', '<' and '>' with '%', so a<b becomes a%<b, which readString turns back
	 * into a<b.
	 */
	private String EncodeString(String string) {
		StringBuffer sb = new StringBuffer(128);
		int n = string.length();
		for (int i = 0; i < n; i++) {
			char ch = string.charAt(i);
			switch (ch) {
			case '%' : sb.append('%'); break;
			case '<' : sb.append('%'); break; 
			case '>' : sb.append('%'); break;
			}
			sb.append(ch);
		}
		return new String(sb);
	}
	private String EncodeKeyBegin(String key) {
		return "<" + EncodeString(key) + ">";
	}
	private String EncodeKeyEnd(String key) {
		return "</" + EncodeString(key) + ">";
	}
	private String EncodeValue(String value) {
		return "<" + EncodeString(value) + ">";
	}

	// private classes
	private class Item {
		public Item() {
			this("", "");
		}
		public Item(String key, String value) {
			this.key = key;
			this.value = value;
		}
		String key = "";
		String value = "";
	}

	/**
	 * Stores Item objects in an ArrayList. The sorted flag selects binary or linear search, and
	 * ordered or appended insertion.
	 */
	private class List {		
		public List() {
		}

		private boolean sorted = true;
		private ArrayList list = new ArrayList();

		public int getCount() {
			return list.size();
		}
		public void clear() {
			list.clear();
		}
		private Item getItem(int index) {
			return (Item) list.get(index);
		}		

		private String getKey(int index) {
			return getItem(index).key;
		}
		/**
		 * A sorted list pulls the item out and reinserts it with addSorted to keep collator order;
		 * an unsorted list changes the key in place.
		 */
		public int setKey(int index, String key) {
			if (!sorted) {
				getItem(index).key = key;
				return index;
			} else {
				Item tmp = getItem(index);
				remove(index);
				tmp.key = key;
				return add(tmp.key, tmp.value);
			}
		}

		public String getValue(int index) {
			return getItem(index).value;
		}	
		public String getValue(String key) {
			int index = find(key);
			if (index < 0)
				return "";
			return getValue(index);
		}

		public void setValue(int index, String value) {
			getItem(index).value = value;
		}
		public int setValue(String key, String value) {
			int index = find(key);
			if (index >= 0) {
				setValue(index, value);
				return index;
			}
			return add(key, value);
		}

		public boolean isSorted() {
			return sorted;
		}
		/**
		 * Turning sorting on runs sort, which returns at once if the list is already sorted;
		 * turning it off only clears the flag and leaves the order as it is.
		 */
		public void setSorted(boolean sorted) {
			if (!sorted) {
				this.sorted = false;
			} else {
				sort();
			}
		}

		public void remove(int index) {
			list.remove(index);
		}
		public void remove(String key) {
			int index = find(key);
			if (index >= 0) {
				remove(index);
			}
		}

		// select
		public int find(String key) {
			if (sorted)	return findSorted(key); else return findNotSorted(key);
		}

		/**
		 * Normalises the collator result to -1, 0 or 1 so that findSorted and addSorted can switch
		 * on it; a Collator for the current locale is fetched on each call.
		 */
		private int compare(String a, String b) {
			Collator collator = Collator.getInstance(locale);
			int result = collator.compare(a, b);
			if (result == 0) return 0;
			return (result < 0)? -1 : 1;
		}
		/**
		 * Binary search for the lowest index whose key collates equal. With keys a,b,b,c and key
		 * b, the first probe hits m=1, the leftward scan stops because a differs, and it returns
		 * 1; a missing key returns -1.
		 */
		private int findSorted(String key) {
			// logarithmic
			int L = 0;
			int R = getCount() - 1;
			while (L <= R) {
				int m = (L + R) / 2;
				// if key < mkey then r = m - 1
				// if key > mkey then l = m + 1
				// if key == mkey then break and scan left till not equal 
				switch (compare(key, getItem(m).key)) {
				case -1: 
					R = m - 1;
					break;
				case 0: 
					// Scan left till not equal 
					while ((m > 0) && (compare(key, getItem(m-1).key) == 0)) 
						m--;
					return m;
				case 1:
					L = m + 1;
					break;
				}
			}
			return -1;
		}
		private int findNotSorted(String key) {
			int count = getCount();
			for (int i = 0; i < count; i++) {
				if (compare(key, getItem(i).key) == 0) {
						return i;
				}
			}
			return -1;
		}

		// add

		public int add(String key, String value) {
			if (sorted)	return addSorted(key, value); else return addNotSorted(key, value);
		}
		/**
		 * Inserting at an arbitrary index gives up the ordering guarantee, so the list is marked
		 * unsorted.
		 */
		public void add(int index, String key, String value) {
			list.add(index, new Item(key, value));
			sorted = false;
		}
		/**
		 * When the loop ends, result equals L, the insertion point for a missing key. For keys a,c
		 * and key b: m=0 gives L=1, m=1 gives R=0, and b is inserted at 1. An equal key is
		 * inserted before the first equal one.
		 */
		public int addSorted(String key, String value) {
			int result = 0;
			int L = 0;
			int R = getCount() - 1;
			while (L <= R) {
				int m = (L + R) / 2;
				switch (compare(key, getItem(m).key)) {
				case -1:
					result = m;
					R = m - 1;
					break;
				case 0:
					// Scan left till not equal 
					while ((m > 0) && (compare(key, getItem(m-1).key) == 0)) 
						m--;
					
					list.add(m, new Item(key, value));
					return m;
				case 1:
					result = m + 1;
					L = m + 1;
					break;
				}				
			}

			list.add(result, new Item(key, value));
			return L;
		}		
		public int addNotSorted(String key, String value) {
			list.add(new Item(key, value));
			return getCount() - 1;
		}

		// swapping items leaves the list marked as not sorted
		private void exchange(int i, int j) {
			Object tmp = list.get(i);
			list.set(i, list.get(j));
			list.set(j, tmp);
			sorted = false;
		}

		/**
		 * Exchange sort using O(n²) comparisons. exchange clears sorted, so the flag is set back
		 * only after the last pass.
		 */
		public void sort() {
			if (sorted)	return;
			// exchange sort
			int n = getCount();
			for (int i = 0; i < n - 1; i++) {
				for (int j = i + 1; j < n; j++) {
					if (compare(getKey(i), getKey(j)) > 0) {
						exchange(i, j);
					}
				}
			}
			sorted = true;
		}
	}
}
