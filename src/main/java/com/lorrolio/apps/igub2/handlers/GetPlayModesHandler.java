/*
 * Reads play modes from an XML reply into an ArrayList of PlayMode. The play_modes start tag
 * creates the list, and each play_mode start tag a new PlayMode. The id, title, description and
 * icon end tags store trimmed text, and the play_mode end tag appends the mode. The error flag
 * comes from an element named result, and message and timeout from result_text and timeout.
 * getData() returns null when no play_modes element was present.
 */
package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.PlayMode;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetPlayModesHandler extends DefaultHandler {

	StringBuffer buffer = null;
	Boolean buffering = false;

	private PlayMode playMode;
	private ArrayList<PlayMode> playModes;
	private StringBuilder content = new StringBuilder();
	private String message, timeout;
	private boolean error = false;

	public ArrayList<PlayMode> getData() {
		return playModes;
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
			playModes = new ArrayList<PlayMode> ();
		} else if (localName.equalsIgnoreCase("play_mode")) {
			playMode = new PlayMode();
		} 
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		// Only the trimmed text "0" sets error; any other value clears it.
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
			playMode.id = content.toString().trim();
		} else if (localName.equalsIgnoreCase("title")) {
			playMode.title = content.toString().trim();
		} else if (localName.equalsIgnoreCase("description")) {
			playMode.description = content.toString().trim();
		} else if (localName.equalsIgnoreCase("icon")) {
			playMode.icon = content.toString().trim();
		} 
		else if (localName.equalsIgnoreCase("play_mode")) {
			// The mode is appended once, at its own end tag, after its fields are set.
			playModes.add(playMode);
		} 
		
		// Emptying after each end tag keeps whitespace and text from one element out of the next.
		content.setLength(0);
	}

	public void characters(char[] ch, int start, int length) {
		content.append(ch, start, length);
	}
}
