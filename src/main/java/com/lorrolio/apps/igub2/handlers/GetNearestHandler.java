/*
 * Collects the users in an XML reply into an ArrayList of NearestUser. The users start tag creates
 * the list, each user start tag a new NearestUser, and leaf end tags pass trimmed text to its
 * setters. The user end tag appends the finished user to the list. All user fields are kept as
 * strings, so no number parsing happens here. getData() returns null if the reply had no users
 * element, and an empty list if the element held no users. The result_id, result_text and timeout
 * elements fill the error flag, message and timeout.
 */
package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.NearestUser;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetNearestHandler extends DefaultHandler {

	StringBuffer buffer = null;
	Boolean buffering = false;

	private NearestUser nearestUser;
	private ArrayList<NearestUser> nearestUsers;
	private StringBuilder content = new StringBuilder();
	private String message, timeout;
	private boolean error = false;

	public ArrayList<NearestUser> getData() {
		return nearestUsers;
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

		// Each users start tag makes a new list, so only users after the last such tag are
		// returned.
		if (localName.equalsIgnoreCase("users")) {
			nearestUsers = new ArrayList<NearestUser>();
		} else if (localName.equalsIgnoreCase("user")) {
			nearestUser = new NearestUser();
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if (localName.equalsIgnoreCase("result_id")) {
			// Only the trimmed text "0" sets error; any other value, including an empty one,
			// clears it.
			if ("0".equals(content.toString().trim())) {
				error = true;
			} else {
				error = false;
			}
		} else if (localName.equalsIgnoreCase("result_text")) {
			message = content.toString().trim();
		} else if (localName.equalsIgnoreCase("timeout")) {
			timeout = content.toString().trim();
		} else if (localName.equalsIgnoreCase("id")) {
			nearestUser.setId(content.toString().trim());
		} else if (localName.equalsIgnoreCase("alias")) {
			nearestUser.setAlias(content.toString().trim());
		} else if (localName.equalsIgnoreCase("avatar")) {
			nearestUser.setAvatar(content.toString().trim());
		} else if (localName.equalsIgnoreCase("number_of_tests")) {
			nearestUser.setNumber_of_tests(content.toString().trim());
		} else if (localName.equalsIgnoreCase("points")) {
			nearestUser.setPoints(content.toString().trim());
		} else if (localName.equalsIgnoreCase("average_score")) {
			nearestUser.setAverage_score(content.toString().trim());
		} else if (localName.equalsIgnoreCase("last_lat")) {
			nearestUser.setLast_lat(content.toString().trim());
		} else if (localName.equalsIgnoreCase("last_lon")) {
			nearestUser.setLast_lon(content.toString().trim());
		} else if (localName.equalsIgnoreCase("online_from")) {
			nearestUser.setOnline_from(content.toString().trim());
		} else if (localName.equalsIgnoreCase("last_connection")) {
			nearestUser.setLast_connection(content.toString().trim());
		} else if (localName.equalsIgnoreCase("user")) {
			// A new NearestUser is made at the next user start tag, so each list entry is a
			// separate object.
			nearestUsers.add(nearestUser);
		} 
		
		// Emptying the builder keeps the text of one field from leaking into the next, e.g.
		// last_lat and last_lon stay separate.
		content.setLength(0);
	}

	public void characters(char[] ch, int start, int length) {
		content.append(ch, start, length);
	}
}
