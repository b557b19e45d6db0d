/*
 * Parses a modules XML reply straight into the shared User singleton. The modules start tag
 * replaces User.getInstance().modules with a new empty list, and each module start tag creates a
 * Module. Leaf end tags fill that Module, and the module end tag appends it to the list.
 * User-level totals (number_of_tests, points, average_score, and the plus element stored as
 * premium) and the result fields stay in this handler for the caller to read through getters.
 * Other code reading the singleton list sees it emptied as soon as the modules tag is parsed.
 */
package com.lorrolio.apps.igub2.handlers;

import android.util.Log;

import com.lorrolio.apps.igub2.objects.Module;
import com.lorrolio.apps.igub2.objects.User;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetModulesHandler extends DefaultHandler {

	private static final String TAG = "GetModulesHandler";
	StringBuffer buffer = null;
	Boolean buffering = false;
	private StringBuilder content = new StringBuilder();
	private String message, timeout, number_of_tests, points, average_score, premium;
	private boolean error = false;
	private Module module;

	public String getMessage() {
		return message;
	}

	public String getTimeout() {
		return timeout;
	}

	public boolean getError() {
		return error;
	}

	public String getNumber_of_tests() {
		return number_of_tests;
	}

	public String getPoints() {
		return points;
	}

	public String getAverage_score() {
		return average_score;
	}

	public String getPremium() {
		return premium;
	}

	public void startDocument() throws SAXException {
		content = new StringBuilder();
		error = false;
	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		Log.e(TAG, localName);
		// The list is replaced rather than cleared, so any reference taken earlier to the old list
		// keeps the old modules.
		if (localName.equalsIgnoreCase("modules")) {
			User.getInstance().modules = new ArrayList<Module>();
		}
		else if (localName.equalsIgnoreCase("module")) {
			module = new Module();
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		Log.e(TAG, localName);
		// Element names are matched without regard to nesting, so id, title and the other module
		// fields always go to the current module.
		if (localName.equalsIgnoreCase("result_id")) {
			if ("0".equals(content.toString().trim())) {
				error = true;
			} else {
				error = false;
			}
		} else if (localName.equalsIgnoreCase("result_text")) {
			message = content.toString().trim();
		} else if (localName.equalsIgnoreCase("timeout")) {
			timeout = content.toString().trim();
		} else if (localName.equalsIgnoreCase("number_of_tests")) {
			number_of_tests = content.toString().trim();
		} else if (localName.equalsIgnoreCase("points")) {
			points = content.toString().trim();
		} else if (localName.equalsIgnoreCase("average_score")) {
			average_score = content.toString().trim();
		} else if (localName.equalsIgnoreCase("plus")) {
			premium = content.toString().trim();
		} 
		
		else if (localName.equalsIgnoreCase("id")) {
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text, which
			// stops the whole parse. The same holds for every numeric field below.
			module.id = Integer.parseInt(content.toString().trim());
		} else if (localName.equalsIgnoreCase("identifier")) {
			module.identifier = content.toString().trim();
		} else if (localName.equalsIgnoreCase("title")) {
			module.title = content.toString().trim();
		} else if (localName.equalsIgnoreCase("description")) {
			module.description = content.toString().trim();
		} else if (localName.equalsIgnoreCase("offer")) {
			module.offer = Integer.parseInt(content.toString().trim());
		} else if (localName.equalsIgnoreCase("offer_title")) {
			module.setOffer_title(content.toString().trim());
		} else if (localName.equalsIgnoreCase("offer_start_at")) {
			// The parsed value is scaled by 1000 in long arithmetic, e.g. 1500000000 becomes
			// 1500000000000; int arithmetic would overflow here. offer_expire_at and expired_at
			// are scaled the same way.
			module.setOffer_start_at(Long.parseLong(content.toString().trim()) * 1000);
		} else if (localName.equalsIgnoreCase("offer_expire_at")) {
			module.setOffer_expire_at(Long.parseLong(content.toString().trim()) * 1000);
		} else if (localName.equalsIgnoreCase("offer_duration")) {
			module.setOffer_months(Integer.parseInt(content.toString().trim()));
		} else if (localName.equalsIgnoreCase("icon")) {
			module.setIcon(content.toString().trim());
		} else if (localName.equalsIgnoreCase("image")) {
			module.setImage(content.toString().trim());
		} else if (localName.equalsIgnoreCase("price")) {
			module.price = content.toString().trim();
		} else if (localName.equalsIgnoreCase("required_bonus")) {
			module.required_bonus = Integer.parseInt(content.toString().trim());
		} else if (localName.equalsIgnoreCase("delivered_hours")) {
			module.delivered_hours = Integer.parseInt(content.toString().trim());
		} 
		else if (localName.equalsIgnoreCase("type")) {
			module.type = Integer.parseInt(content.toString().trim());
		} else if (localName.equalsIgnoreCase("beta")) {
			module.beta = Integer.parseInt(content.toString().trim());
		} else if (localName.equalsIgnoreCase("enabled")) {
			module.enabled = Integer.parseInt(content.toString().trim());
		} else if (localName.equalsIgnoreCase("expired_at")) {
			module.setExpired_at(Long.parseLong(content.toString().trim()) * 1000);
		} 
		else if (localName.equalsIgnoreCase("module")) {
			// A module is added only at its end tag, once all its fields have been set.
			User.getInstance().modules.add(module);
		}
		
		content.setLength(0);
	}

	public void characters(char[] ch, int start, int length) {
		content.append(ch, start, length);
		// Logs the whole text gathered so far for the current element, not just the new chunk.
		Log.e(TAG, content.toString());
	}
}
