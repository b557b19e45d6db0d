/*
 * Turns an XML news reply into an ArrayList of New items. The news start tag creates the list, and
 * each new start tag a New. The title, text, link, date and id end tags store trimmed text in its
 * fields, and the new end tag appends it. The error flag here comes from an element named result,
 * while message and timeout come from result_text and timeout. date and id stay plain strings, so
 * nothing here parses numbers.
 */
package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.New;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetNewsHandler extends DefaultHandler {

	StringBuffer buffer = null;
	Boolean buffering = false;

	private New aNew;
	private ArrayList<New> news;
	private StringBuilder content = new StringBuilder();
	private String message, timeout;
	private boolean error = false;

	public ArrayList<New> getData() {
		return news;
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

		if (localName.equalsIgnoreCase("news")) {
			news = new ArrayList<New> ();
		} else if (localName.equalsIgnoreCase("new")) {
			aNew = new New();
		} 
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		// Only the trimmed text "0" sets error; any other text, including empty, clears it.
		if (localName.equalsIgnoreCase("result")) {
			if ("0".equals(content.toString().trim())) {
				error = true;
			} else {
				error = false;
			}
		} else if (localName.equalsIgnoreCase("result_text")) {
			message = content.toString().trim();
		} else if (localName.equalsIgnoreCase("timeout")) {
			timeout = content.toString().trim();
		} else if (localName.equalsIgnoreCase("title")) {
			aNew.title = content.toString().trim();
		} else if (localName.equalsIgnoreCase("text")) {
			aNew.text = content.toString().trim();
		} else if (localName.equalsIgnoreCase("link")) {
			aNew.link = content.toString().trim();
		} else if (localName.equalsIgnoreCase("date")) {
			aNew.date = content.toString().trim();
		} 
		else if (localName.equalsIgnoreCase("id")) {
			aNew.id = content.toString().trim();
		} else if (localName.equalsIgnoreCase("new")) {
			// The item is appended only at its own end tag, after all its fields are set.
			news.add(aNew);
		} 
		
		// Clearing after each end tag keeps whitespace and text of one element out of the next.
		content.setLength(0);
	}

	public void characters(char[] ch, int start, int length) {
		content.append(ch, start, length);
	}
}
