/*
 * SAX callback handler that reads a submitted test's reply into a request status, message, timeout
 * and one Results object. A test_result start tag creates the Results that the id, points,
 * corrects, blanks, wrongs and grade tags then fill, while the remaining known tags go to handler
 * fields. characters gathers text and endElement stores and clears it, logging tags and text along
 * the way.
 */
package com.lorrolio.apps.igub2.handlers;

import android.util.Log;

import com.lorrolio.apps.igub2.objects.Results;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SetTestHandler extends DefaultHandler {

    // ===========================================================
    // Fields
    // ===========================================================

    StringBuffer buffer = null;
    Boolean buffering = false;

    private StringBuilder content = new StringBuilder();

    /**
     * Null until a test_result start tag is seen; each such tag replaces it.
     */
    private Results results;

    private String message;
    private String timeout;
    private boolean error = false;

    public SetTestHandler() {
        super();
    }

    public Results getData() {
        return results;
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

    @Override
    public void startDocument() throws SAXException {
        content = new StringBuilder();
        error = false;
    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
        Log.v("startElement", localName);
        // The score tags rely on this: an id or score tag outside test_result finds results null
        // and throws NullPointerException.
        if (localName.equalsIgnoreCase("test_result")) {
            results = new Results();
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        Log.v("endElement", localName);
        // a result_id of 0 signals a failed request
        if (localName.equalsIgnoreCase("result_id")) {

            // Example: "0" marks the request failed; "1" or any other trimmed text clears error.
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
            // Matched by whole tag name ignoring case, so result_id is caught by the first branch
            // and never lands here.
            results.id = content.toString().trim();
        } else if (localName.equalsIgnoreCase("points")) {
            results.points = content.toString().trim();
        } else if (localName.equalsIgnoreCase("corrects")) {
            results.corrects = content.toString().trim();
        } else if (localName.equalsIgnoreCase("blanks")) {
            results.blanks = content.toString().trim();
        } else if (localName.equalsIgnoreCase("wrongs")) {
            results.wrongs = content.toString().trim();
        } else if (localName.equalsIgnoreCase("grade")) {
            results.grade = content.toString().trim();
        }

        // Clearing per end tag keeps each value limited to its own element's text.
        content.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        content.append(ch, start, length);
        Log.e("CHARS", content.toString());
    }

    @Override
    public void endDocument() throws SAXException {
    }

}
