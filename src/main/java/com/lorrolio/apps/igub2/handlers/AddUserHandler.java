/*
 * SAX handler that reads a flat XML reply and keeps four values from it: an error flag from
 * result_id, the message text, a key and a timeout. Text chunks from characters() collect in one
 * shared builder. endElement() reads the trimmed text of the element just closed and then empties
 * the builder, so each value holds only its own text. Callers run the parse first and then read
 * the getters.
 */
package com.lorrolio.apps.igub2.handlers;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AddUserHandler extends DefaultHandler {

	StringBuffer buffer = null;
	Boolean buffering = false;

	private StringBuilder content = new StringBuilder();
	private String message, timeout, key;
	private boolean error = false;

	public String getMessage() {
		return message;
	}

	public String getKey() {
		return key;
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
		Log.v("startElement", localName);
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if (localName.equalsIgnoreCase("result_id")) {
			// Only the exact text "0", after trimming, marks an error; "1", "" or any other value
			// clears the flag.
			if ("0".equals(content.toString().trim())) {
				error = true;
			} else {
				error = false;
			}
		} else if (localName.equalsIgnoreCase("result_text")) {
			message = content.toString().trim();
		} else if (localName.equalsIgnoreCase("key")) {
			key = content.toString().trim();
		} else if (localName.equalsIgnoreCase("timeout")) {
			timeout = content.toString().trim();
		}
		content.setLength(0);
	}

	public void characters(char[] ch, int start, int length) {
		content.append(ch, start, length);
	}
}
