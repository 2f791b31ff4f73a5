/*
 * Keeps an ordered in-memory list of string key/value pairs and moves it to and from a text file
 * of "key=value" lines. The typed write overloads turn values into text, and the typed read
 * overloads parse it back, returning the caller's default when the key is absent or the text does
 * not parse. load empties the list and then appends one entry per file line. save rewrites the
 * whole file from the list in list order. All lookups go through the nested List, which scans
 * linearly and stops at the first entry whose key matches.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

public class ConfigFile {
	
	private String fileName = "";
	private List list = new List();

	public ConfigFile() {
		this("");
	}
	
	public ConfigFile(String fileName) {
		this.fileName = fileName;
	}
	
	public String getFileName() {
		return fileName;
	}
	
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public void clear() {
		list.clear();
	}
	
	public void write(String key, String value) {
		// An existing key keeps its position and only its value changes, so saved order follows
		// first insertion.
		int index = list.find(key);
		if(index < 0) {
			list.add(key, value);
		}
		else {
			list.setValue(index, value);
		}
	}
	
	public void write(String key, boolean value) {
		write(key, "" + value);
	}
	
	public void write(String key, int value) {
		write(key, "" + value);
	}
	
	public void write(String key, float value) {
		write(key, "" + value);
	}
	
	public String read(String key, String def) {
		int index = list.find(key);
		if(index < 0) {
			return def;
		}
		// Values are trimmed on read but stored as given, and keys are never trimmed, so the line
		// "a =1" yields key "a " and not "a".
		return list.getValue(index).trim();
	}
	
	public boolean read(String key, boolean def) {
		// An absent key comes back as "", which matches neither literal, so def is returned.
		String value = read(key, "");
		if(value.equalsIgnoreCase("true")) {
			return true;
		}
		if(value.equalsIgnoreCase("false")) {
			return false;
		}
		return def;
	}
	
	public int read(String key, int def) {
		String value = read(key, "");
		int result = def;
		try {
			// A value such as "12.5" or "" makes parseInt throw, and result keeps def.
			result = Integer.parseInt(value);
		}
		catch(Exception exception) {
		}
		return result;
	}
	
	public float read(String key, float def) {
		String value = read(key, "");
		float result = def;
		try {
			result = Float.parseFloat(value);
		}
		catch(Exception exception) {
		}
		return result;
	}
	
	public boolean load() {
		// The list is emptied before the file is opened, so an unopenable file leaves no entries.
		clear();
		BufferedReader reader = null;
		try{
			reader = new BufferedReader(new FileReader(fileName));
		}
		catch(Exception exception) {
			return false;
		}
		boolean done = false;
		try{
			String line = null;
			while((line = reader.readLine()) != null) {
				int n = line.length();
				int pos = 0;
				while(pos < n) {
					if(line.charAt(pos) == '=') {
						break;
					}
					pos++;
				}
				// Each line is split at its first '='. "a=b=c" gives key "a" and value "b=c". "=x"
				// gives key "" and value "x". "abc" stops at pos 3 == n, giving key "abc" and
				// value "". Repeated keys are all kept, and reads see the first one.
				String key = ((pos < 1) ? "" : line.substring(0, pos));
				String value = ((++pos >= n) ? "" : line.substring(pos));
				list.add(key, value);
			}
			done = true;
		}
		catch(Exception exception) {
		}
		try{
			reader.close();
		}
		catch(Exception exception) {
		}
		// A read error partway through returns false but keeps the lines already added.
		return done;
	}
	
	public boolean save() {
		FileWriter writer = null;
		try{
			writer = new FileWriter(fileName);
		}
		catch(Exception exception) {
			return false;
		}
		int count = list.getCount();
		boolean done = false;
		try{
			for(int i = 0; i < count; i++) {
				Item item = list.getItem(i);
				String key = item.key;
				String value = item.value;
				String line = key + "=" + value + System.getProperty("line.separator");
				writer.write(line);
			}
			done = true;
		}
		catch(Exception exception) {
		}
		try{
			writer.close();
		}
		catch(Exception exception) {
			// FileWriter buffers data, so a failed close can mean lost output and is reported as
			// false.
			return false;
		}
		return done;
	}
	
	private static class Item {
		String key = "";
		String value = "";
		
		public Item() {
			this("", "");
		}
		
		public Item(String key, String value) {
			this.key = key;
			this.value = value;
		}
		
		public Item(Item item) {
			this(item.key, item.value);
		}
	}
	
	private static class List {
		private ArrayList list = new ArrayList();
		
		public int getCount() {
			return list.size();
		}
		
		public void add(String key, String value) {
			list.add(new Item(key, value));
		}
		
		public Item getItem(int index) {
			return (Item)list.get(index);
		}
		
		/**
		 * Stores a copy, so later changes to the caller's Item do not reach the list.
		 */
		public void setItem(int index, Item item) {
			list.set(index, new Item(item));
		}
		
		public void setItem(int index, String key, String value) {
			setItem(index, new Item(key, value));
		}
		
		public String getKey(int index) {
			return getItem(index).key;
		}
		
		public String getValue(int index) {
			return getItem(index).value;
		}
		
		public void setValue(int index, String value) {
			getItem(index).value = value;
		}
		
		public int find(String key) {
			int n = getCount();
			for(int i = 0; i < n; i++) {
				// key must not be null, because equals is called on it.
				if(key.equals(getKey(i))) {
					return i;
				}
			}
			return -1;
		}
		
		public void clear() {
			list.clear();
		}
	}
}
