/*
 * Holds a language name, a comment text and a fixed-size table of object names, and reads or
 * writes them as an XML file whose root element is VIBRAN-3.0-OBJECTS. load clears every part,
 * parses the file and hands each LANGUAGE, COMMENTS and OBJECT child of the root to the matching
 * part's loadFromXml. save builds a fresh DOM by calling each part's addToXml in that same order
 * and serializes it. Both methods report the exceptions they catch by returning false rather than
 * throwing.
 */
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

class Data {

	public static String RUSSIAN = "russian";
	public static String ENGLISH = "english";
	public static String DEFAULT_LANGUAGE = ENGLISH;

	public static int LANGUAGE_COUNT = 2;

	public Language language = new Language();
	public Comments comments = new Comments();
	public ObjList objList = new ObjList();

	public Data() {
	}

	public void clear() {

		language.clear();
		comments.clear();
		objList.clear();
	}

	public boolean load(String fileName) {

		// Clearing first means any object slot the file does not fill keeps an empty name, instead
		// of a value left over from an earlier load.
		clear();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		Document doc = null;

		// do not resolve external entities
		try {
			// A parser that rejects one of these features still goes on to load, because the
			// exception is swallowed.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch(ParserConfigurationException e) {
		}

		try {
			builder = factory.newDocumentBuilder();
		}
		catch(ParserConfigurationException e) {

			return false;
		}

		try {
			doc = builder.parse(new File(fileName));
		}
		catch(IOException e) {

			return false;
		}
		catch(SAXException e) {

			return false;
		}

		// find the root element
		NodeList children = doc.getChildNodes();
		int count = children.getLength(), i;
		Node node;
		Element rootElement = null;
		Element element;
		String nodeName;

		// The first Element among the document's children is taken as the root, so comments or
		// processing instructions before it are skipped.
		for(i = 0; i < count; i++) {

			node = children.item(i);

			if( node instanceof Element ) {

				rootElement = (Element)node;

				break;
			}
		}

		if( rootElement == null ) {
			return false;
		}

		// The name check is exact and case-sensitive; any other root makes load fail even though
		// the parts were already cleared.
		if( !rootElement.getNodeName().equals("VIBRAN-3.0-OBJECTS") ) {
			return false;
		}

		children = rootElement.getChildNodes();
		count = children.getLength();

		for(i = 0; i < count; i++) {

			node = children.item(i);

			if( node instanceof Element ) {

				element = (Element)node;
				nodeName = element.getNodeName();

				// A repeated LANGUAGE element overwrites the name, a repeated COMMENTS element
				// appends to the text, and a repeated OBJECT element refills the slots starting
				// again from index 0. Unknown element names are ignored.
				if( nodeName.equals("LANGUAGE") ) {

					language.loadFromXml(element);
				}

				if( nodeName.equals("COMMENTS") ) {

					comments.loadFromXml(element);
				}

				if( nodeName.equals("OBJECT") ) {

					objList.loadFromXml(element);
				}
			}
		}

		// The name is compared without trimming, so "English" passes but " english" fails, and the
		// whole load returns false.
		boolean r = language.name.equalsIgnoreCase(RUSSIAN) || language.name.equalsIgnoreCase(ENGLISH);

		return r;
	}

	public boolean save(String fileName) {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;

		try {
			builder = factory.newDocumentBuilder();
		}
		catch(ParserConfigurationException e) {

			return false;
		}

		Document doc = builder.newDocument();
		// The root gets the same name that load checks for, so a saved file can be loaded back.
		Element rootElement = doc.createElement("VIBRAN-3.0-OBJECTS");
		doc.appendChild(rootElement);

		language.addToXml(doc, rootElement);
		comments.addToXml(doc, rootElement);
		objList.addToXml(doc, rootElement);

		Transformer transformer = null;

		try {

			transformer = TransformerFactory.newInstance().newTransformer();

			// The default transformer adds no indentation, so the newline text nodes inserted by
			// each part are the only line breaks in the file.
			transformer.transform(new DOMSource(doc), new StreamResult(new FileOutputStream(fileName)));
		}
		catch(FileNotFoundException e) {

			return false;
		}
		catch(TransformerException e) {

			return false;
		}

		return true;
	}

	public static class Language {

		public String name = "";

		public void clear() {
			name = "";
		}

		public void addToXml(Document doc, Element rootElement) {

			// Every part writes a newline both before and after its element, so two newlines
			// separate consecutive elements in the saved file.
			rootElement.appendChild(doc.createTextNode("\n"));

			Element element = doc.createElement("LANGUAGE");
			rootElement.appendChild(element);
			element.appendChild(doc.createTextNode(name));

			rootElement.appendChild(doc.createTextNode("\n"));
		}

		public void loadFromXml(Element rootElement) {

			rootElement.getChildNodes();
			// Only the first child is read; an empty LANGUAGE element has no child, which leaves
			// the name unchanged ("" after clear).
			Text textNode = (Text)rootElement.getFirstChild();

			if( textNode != null && textNode.getData() != null ) {
				name = textNode.getData();
			}
		}
	}

	public static class Comments {

		public String text = "";

		public void clear() {
			text = "";
		}

		public void addToXml(Document doc, Element rootElement) {

			rootElement.appendChild(doc.createTextNode("\n"));

			Element element = doc.createElement("COMMENTS");
			rootElement.appendChild(element);
			element.appendChild(doc.createTextNode(text));

			rootElement.appendChild(doc.createTextNode("\n"));
		}

		public void loadFromXml(Element rootElement) {

			rootElement.getChildNodes();
			Text textNode = (Text)rootElement.getFirstChild();

			if( textNode != null && textNode.getData() != null ) {
				// The text is appended rather than assigned, so several COMMENTS elements are
				// joined in document order.
				text += textNode.getData();
			}
		}
	}

	public static class Obj {

		public String name = "";

		public Obj() {
		}

		public Obj(String name) {

			this.name = name;
		}
	}

	public static class ObjList {

		/**
		 * The capacity is fixed at Global.OBJECTS_COUNT when the object is built, and getCount
		 * returns that capacity, not the number of names loaded.
		 */
		private Obj[] items = new Obj[Global.OBJECTS_COUNT];

		public ObjList() {

			int i;

			// The constructor fills every slot with an empty Obj, and clear does the same, so
			// getItem returns null only if setItem has stored null.
			for(i = items.length - 1; i >= 0; i--) {

				items[i] = new Obj();
			}
		}

		public int getCount() {
			return items.length;
		}

		public Obj getItem(int index) {
			return items[index];
		}

		public void setItem(int index, Obj obj) {
			items[index] = obj;
		}

		public void clear() {

			int i, n;

			for(i = 0, n = getCount(); i < n; i++) {

				items[i] = new Obj();
			}
		}

		/**
		 * Every slot is written, empty ones included. With capacity 3 and names a, b and "", the
		 * output is <OBJECT>, a newline, <ITEM>a</ITEM>, <ITEM>b</ITEM> and <ITEM></ITEM>, each
		 * followed by a newline, and then </OBJECT>.
		 */
		public void addToXml(Document doc, Element rootElement) {

			rootElement.appendChild(doc.createTextNode("\n"));

			Element localRootElement = doc.createElement("OBJECT");
			rootElement.appendChild(localRootElement);
			localRootElement.appendChild(doc.createTextNode("\n"));

			int count = getCount(), i;

			for(i = 0; i < count; i++) {

				Element element = doc.createElement("ITEM");
				localRootElement.appendChild(element);
				element.appendChild(doc.createTextNode(getItem(i).name));
				localRootElement.appendChild(doc.createTextNode("\n"));
			}

			rootElement.appendChild(doc.createTextNode("\n"));
		}

		public void loadFromXml(Element rootElement) {

			NodeList children = rootElement.getChildNodes();
			int count = children.getLength(), i;
			int objIndex = 0;
			Node node;
			Element element;
			String nodeName;

			for(i = 0; i < count; i++) {

				node = children.item(i);

				// Whitespace text nodes between ITEM elements fail this check and are skipped, so
				// slots are filled purely in ITEM order.
				if( node instanceof Element ) {

					element = (Element)node;
					nodeName = element.getNodeName();

					if( nodeName.equals("ITEM") ) {

						String text = null;

						Text textNode = (Text)element.getFirstChild();

						if( textNode != null ) {
							text = textNode.getData();
						}

						// An empty ITEM has no first child, so it loads as "", which matches what
						// addToXml writes for an empty name.
						if( text == null ) {
							text = "";
						}

						// The name is trimmed on load, so leading and trailing spaces saved in a
						// name do not survive a round trip.
						Obj obj = new Obj(text.trim());

						setItem(objIndex, obj);

						objIndex++;

						// ignore items beyond the fixed capacity
						if( objIndex == getCount() ) {
							break;
						}
					}
				}
			}
		}
	}
}
