/*
 * Fills one InfoApp, created in the constructor, by passing the trimmed text of every url element
 * to addBg(). It also records the error flag, message and timeout. Every start tag, end tag and
 * text chunk is written to the error log. infoApp is made once per handler and is not reset in
 * startDocument(), so parsing twice with the same handler adds the second document's urls to the
 * first.
 */
package com.lorrolio.apps.igub2.handlers;

import android.util.Log;

import com.lorrolio.apps.igub2.objects.InfoApp;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetAppHandler extends DefaultHandler {

	private static final String TAG = "GetAppHandler";
	StringBuffer buffer = null;
	Boolean buffering = false;
	private StringBuilder content = new StringBuilder();
	private String message, timeout;
	private boolean error = false;
	private InfoApp infoApp;

	public GetAppHandler() {
		infoApp = new InfoApp();
	}

	public InfoApp getData() {
		return infoApp;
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
		Log.e(TAG, localName);
		// The bgs and module branches are empty, so start tags change no state here.
		if (localName.equalsIgnoreCase("bgs")) {

		} else if (localName.equalsIgnoreCase("module")) {

		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		Log.e(TAG, localName);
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
		} else if (localName.equalsIgnoreCase("url")) {
			// Each url is added in document order, once per url element, including duplicates.
			infoApp.addBg(content.toString().trim());
			Log.e(TAG, "Insertem " + content.toString().trim());
		}
		content.setLength(0);
	}

	public void characters(char[] ch, int start, int length) {
		content.append(ch, start, length);
		// Logs the whole text gathered so far for the current element, not just the new chunk.
		Log.e(TAG, content.toString());
	}
}
