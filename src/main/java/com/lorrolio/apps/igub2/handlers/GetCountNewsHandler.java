/*
 * Reads one integer from the text of a count element in an XML reply. getData() returns it, or 0
 * if no count element was seen. endElement() never sets error, message or timeout here, so
 * getError() returns false after startDocument().
 */
package com.lorrolio.apps.igub2.handlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetCountNewsHandler extends DefaultHandler {

	StringBuffer buffer = null;
	Boolean buffering = false;

	private int count;
	private StringBuilder content = new StringBuilder();
	private String message, timeout;
	private boolean error = false;

	public int getData() {
		return count;
	}

	public String getMessage() {
		return message;
	}

	public String getTimeout() {
		return timeout;
	}

	public boolean getError() {
		return error;
	}

	public void startDocument() throws SAXException {
		content = new StringBuilder();
		error = false;
	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		
		if (localName.equalsIgnoreCase("count")) {
			// Integer.valueOf throws NumberFormatException on empty or non-numeric text such as ""
			// or "3a", which aborts the parse; " 7 " works because of trim().
			count = Integer.valueOf(content.toString().trim());
		}
		
		content.setLength(0);
	}

	public void characters(char[] ch, int start, int length) {
		content.append(ch, start, length);
	}
}
