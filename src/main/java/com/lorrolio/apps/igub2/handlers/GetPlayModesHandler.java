package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.PlayMode;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds the play-mode list; getData is null until a play_modes element opens.
 */
public class GetPlayModesHandler extends DefaultHandler {

	StringBuffer buffer = null;
	Boolean buffering = false;

	private PlayMode element;
	private ArrayList<PlayMode> elements;
	private StringBuilder content = new StringBuilder();
	private String message, timeout;
	private boolean error = false;

	public ArrayList<PlayMode> getData() {
		return elements;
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

		if (localName.equalsIgnoreCase("play_modes")) {
			elements = new ArrayList<PlayMode> ();
		} else if (localName.equalsIgnoreCase("play_mode")) {
			element = new PlayMode();
		} 
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		// The status comes from the result tag, and only "0" counts as an error.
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
		} 
		else if (localName.equalsIgnoreCase("id")) {
			element.id = content.toString().trim();
		} else if (localName.equalsIgnoreCase("title")) {
			element.title = content.toString().trim();
		} else if (localName.equalsIgnoreCase("description")) {
			element.description = content.toString().trim();
		} else if (localName.equalsIgnoreCase("icon")) {
			element.icon = content.toString().trim();
		} 
		else if (localName.equalsIgnoreCase("play_mode")) {
			elements.add(element);
		} 
		
		content.setLength(0);
	}

	public void characters(char[] ch, int start, int length) {
		content.append(ch, start, length);
	}
}
