/*
 * Parses a payments XML reply into an ArrayList of Payment. The payments start tag creates the
 * list, and each payment start tag a Payment. Typed setters receive values parsed from leaf end
 * tags, and the payment end tag appends the Payment. id, price, the three times and module_id are
 * parsed into numbers, so a blank or malformed value throws and stops the parse. The error flag,
 * message and timeout are read from result_id, result_text and timeout.
 */
package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.Payment;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetPaymentsHandler extends DefaultHandler {

	private static final String TAG = "GetPaymentsHandler";
	StringBuffer buffer = null;
	Boolean buffering = false;
	private StringBuilder content = new StringBuilder();
	private String message, timeout;
	private boolean error = false;
	private Payment object;
	private ArrayList<Payment> objects;

	public ArrayList<Payment> getData() {
		return objects;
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
		if (localName.equalsIgnoreCase("payments")) {
			objects = new ArrayList<Payment>();
		} else if (localName.equalsIgnoreCase("payment")) {
			object = new Payment();
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if (localName.equalsIgnoreCase("result_id")) {
			// error is true only for the exact trimmed text "0".
			error = "0".equals(content.toString().trim());
		} else if (localName.equalsIgnoreCase("result_text")) {
			message = content.toString().trim();
		} else if (localName.equalsIgnoreCase("timeout")) {
			timeout = content.toString().trim();
		} 
		
		else if (localName.equalsIgnoreCase("id")) {
			// Long.parseLong accepts values such as "42" but throws on empty text.
			object.setId(Long.parseLong(content.toString().trim()));
		} else if (localName.equalsIgnoreCase("price")) {
			// Float.parseFloat accepts "9.99" but throws on an empty string.
			object.setPrice(Float.parseFloat(content.toString().trim()));
		} else if (localName.equalsIgnoreCase("created_at")) {
			// Scaled by 1000 in long arithmetic, e.g. 1700000000 becomes 1700000000000; start_at
			// and expired_at are scaled the same way.
			object.setCreated_at(Long.parseLong(content.toString().trim()) * 1000);
		} else if (localName.equalsIgnoreCase("start_at")) {
			object.setStart_at(Long.parseLong(content.toString().trim()) * 1000);
		} else if (localName.equalsIgnoreCase("expired_at")) {
			object.setExpired_at(Long.parseLong(content.toString().trim()) * 1000);
		} else if (localName.equalsIgnoreCase("module_id")) {
			object.setModule_id(Integer.parseInt(content.toString().trim()));
		} else if (localName.equalsIgnoreCase("module_identifier")) {
			object.setModule_identifier(content.toString().trim());
		} else if (localName.equalsIgnoreCase("module_title")) {
			object.setModule_title(content.toString().trim());
		} else if (localName.equalsIgnoreCase("module_icon")) {
			object.setModule_icon(content.toString().trim());
		} else if (localName.equalsIgnoreCase("enabled")) {
			// Only the exact text "1" enables the payment; "0", "true" or empty all give false.
			object.setEnabled(content.toString().trim().equals("1")? true:false);
		} else if (localName.equalsIgnoreCase("payment")) {			
			// A payment joins the list only at its end tag, after its fields are filled.
			objects.add(object);
		}
		content.setLength(0);
	}

	public void characters(char[] ch, int start, int length) {
		content.append(ch, start, length);
	}
}
