package com.fr.base.xml;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads XML into XMLReadable objects.
 * <p/>
 * The document is parsed with StAX into a light element tree; the reader is a cursor over it,
 * standing on the root element after creation. readXMLObject(r) hands the current element to r:
 * once with isAttr() (getTagName/getAttr name the element itself), then each child element with
 * isChildNode() and each non-blank text with isCharacters() (getTagName names the enclosing
 * element, getContent gives the text). A child that r neither reads with readXMLObject nor with
 * getElementValue is not skipped: its own children and text reach r in the same way. An element
 * that r reads itself while given its attributes is read: its content is not handed over again.
 * After any call the cursor is back where it was, so an element can be read more than once.
 */
public class XMLableReader {

	private static final int NONE = 0;
	private static final int ATTR = 1;
	private static final int CHILD = 2;
	private static final int CHARACTERS = 3;

	private Reader source;

	// the element the cursor stands on
	private Node current;
	// the text handed over when the state is CHARACTERS
	private String text;
	private int state = NONE;

	private XMLableReader(Reader source, Node root) {
		this.source = source;
		this.current = root;
	}

	/**
	 * Creates a reader on the root element of the XML read from reader; null gives null.
	 * A document without a root element gives a reader whose getTagName() is null.
	 * A byte order mark before the XML (files saved by some editors) is skipped.
	 */
	public static XMLableReader createXMLableReader(Reader reader) throws XMLStreamException {
		if (reader == null) {
			return null;
		}

		PushbackReader in = new PushbackReader(reader, 1);
		try {
			int first = in.read();
			if (first != -1 && first != '\uFEFF') {
				in.unread(first);
			}
		} catch (IOException e) {
			throw new XMLStreamException(e.getMessage(), e);
		}
		return new XMLableReader(reader, parse(in));
	}

	public static XMLableReader createXMLableReader(String xml) throws XMLStreamException {
		if (xml == null) {
			return null;
		}

		return createXMLableReader(new StringReader(xml));
	}

	private static Node parse(Reader reader) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

		XMLStreamReader stream = factory.createXMLStreamReader(reader);
		Node root = null;
		List stack = new ArrayList();
		try {
			while (stream.hasNext()) {
				int event = stream.next();
				if (event == XMLStreamConstants.START_ELEMENT) {
					Node node = new Node(stream.getLocalName());
					int count = stream.getAttributeCount();
					if (count > 0) {
						node.attrs = new String[count * 2];
						for (int i = 0; i < count; i++) {
							node.attrs[i * 2] = stream.getAttributeLocalName(i);
							node.attrs[i * 2 + 1] = stream.getAttributeValue(i);
						}
					}
					if (stack.isEmpty()) {
						root = node;
					} else {
						((Node) stack.get(stack.size() - 1)).add(node);
					}
					stack.add(node);
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					stack.remove(stack.size() - 1);
					if (stack.isEmpty()) {
						break;
					}
				} else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA
						|| event == XMLStreamConstants.SPACE || event == XMLStreamConstants.ENTITY_REFERENCE) {
					if (!stack.isEmpty()) {
						((Node) stack.get(stack.size() - 1)).addText(stream.getText());
					}
				}
			}
		} catch (XMLStreamException e) {
			// a document in which no element starts has no root: the reader then answers no tag name
			if (root != null) {
				throw e;
			}
		} finally {
			stream.close();
		}

		return root;
	}

	/**
	 * The tag name of the current element; while text is handed over (isCharacters),
	 * the name of the element that holds the text.
	 */
	public String getTagName() {
		return current == null ? null : current.name;
	}

	/**
	 * The value of the named attribute of the current element, or null.
	 */
	public String getAttr(String name) {
		if (current == null || current.attrs == null || name == null) {
			return null;
		}

		String[] attrs = current.attrs;
		for (int i = 0; i < attrs.length; i += 2) {
			if (name.equals(attrs[i])) {
				return attrs[i + 1];
			}
		}
		return null;
	}

	public boolean isAttr() {
		return state == ATTR;
	}

	public boolean isChildNode() {
		return state == CHILD;
	}

	public boolean isCharacters() {
		return state == CHARACTERS;
	}

	/**
	 * The text handed over while isCharacters(), else the text of the current element.
	 */
	public String getContent() {
		if (state == CHARACTERS) {
			return text;
		}

		return current == null ? null : current.getText();
	}

	/**
	 * The text of the current element, or null when it holds none.
	 * This reads the element: its children are not handed on afterwards.
	 */
	public String getElementValue() {
		if (current == null) {
			return null;
		}

		current.reads++;
		String value = current.getText();
		return value == null || value.length() == 0 ? null : value;
	}

	/**
	 * Hands the current element to readable: first its attributes, then its content.
	 * Gives back readable.
	 */
	public Object readXMLObject(XMLReadable readable) {
		if (current == null || readable == null) {
			return readable;
		}

		Node node = current;
		node.reads++;
		int oldState = state;
		String oldText = text;
		try {
			int reads = node.reads;
			state = ATTR;
			text = null;
			readable.readXML(this);
			current = node;

			// a readable that read its own element while given the attributes has read it all
			if (node.reads == reads) {
				readContent(node, readable);
			}
		} finally {
			current = node;
			state = oldState;
			text = oldText;
		}
		return readable;
	}

	/**
	 * Hands each child element and text of node to readable. A child the readable did not read
	 * (with readXMLObject or getElementValue) has its own content handed over the same way.
	 * Reading node itself meanwhile (getElementValue while given its text) ends its content.
	 */
	private void readContent(Node node, XMLReadable readable) {
		List children = node.children;
		if (children == null) {
			return;
		}

		int nodeReads = node.reads;
		boolean hasElements = node.hasElements();
		for (int i = 0; i < children.size() && node.reads == nodeReads; i++) {
			Object child = children.get(i);
			if (child instanceof Node) {
				Node childNode = (Node) child;
				int childReads = childNode.reads;

				current = childNode;
				state = CHILD;
				text = null;
				readable.readXML(this);

				current = childNode;
				if (childNode.reads == childReads) {
					// not read by the readable: what it holds reaches the same readable
					readContent(childNode, readable);
				}
			} else {
				String str = (String) child;
				if (hasElements && str.trim().length() == 0) {
					continue;
				}

				current = node;
				state = CHARACTERS;
				text = str;
				readable.readXML(this);
			}
		}
		current = node;
	}

	/**
	 * Closes the source the XML was read from.
	 */
	public void close() {
		if (source != null) {
			try {
				source.close();
			} catch (IOException e) {
				// nothing left to read
			}
			source = null;
		}
	}

	private static class Node {
		private String name;
		private String[] attrs;
		// how often the element was read (readXMLObject, getElementValue)
		private int reads = 0;
		// Node and String (text) items, in document order
		private List children;

		Node(String name) {
			this.name = name;
		}

		void add(Node node) {
			if (children == null) {
				children = new ArrayList(4);
			}
			children.add(node);
		}

		void addText(String str) {
			if (str == null || str.length() == 0) {
				return;
			}
			if (children == null) {
				children = new ArrayList(1);
			}
			int last = children.size() - 1;
			if (last >= 0 && children.get(last) instanceof String) {
				children.set(last, (String) children.get(last) + str);
			} else {
				children.add(str);
			}
		}

		boolean hasElements() {
			if (children != null) {
				for (int i = 0; i < children.size(); i++) {
					if (children.get(i) instanceof Node) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * The text directly inside this element; the layout blanks between child elements are left out.
		 */
		String getText() {
			if (children == null) {
				return null;
			}

			boolean hasElements = hasElements();
			StringBuffer sb = null;
			for (int i = 0; i < children.size(); i++) {
				Object child = children.get(i);
				if (child instanceof String) {
					String str = (String) child;
					if (hasElements && str.trim().length() == 0) {
						continue;
					}
					if (sb == null) {
						sb = new StringBuffer();
					}
					sb.append(str);
				}
			}
			return sb == null ? null : sb.toString();
		}
	}
}
