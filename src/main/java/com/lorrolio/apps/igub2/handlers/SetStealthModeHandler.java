/*
 * SAX callback handler that turns a set-stealth-mode reply into a single applied-or-not result
 * taken from result_id. Text gathered by characters is read in endElement only for the result_id
 * tag, and the buffer is cleared after each end tag. Every start tag, end tag and growing text
 * chunk is logged.
 */
package com.lorrolio.apps.igub2.handlers;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SetStealthModeHandler extends DefaultHandler {

    // ===========================================================
    // Fields
    // ===========================================================

    private static final String TAG = "SetStealthModeHandler";
    StringBuffer buffer = null;
    Boolean buffering = false;

    private StringBuilder content = new StringBuilder();

    /**
     * Default false; only the result_id branch below changes it, and getData returns it as a
     * Boolean.
     */
    private boolean applied;

    private String message;
    private String timeout;
    private boolean error = false;

    public SetStealthModeHandler() {
        super();
    }

    public Boolean getData() {
        return applied;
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
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        Log.v("endElement", localName);
        // a result_id of 0 signals a failed request
        if (localName.equalsIgnoreCase("result_id")) {

            // Example: trimmed " 0 " gives error true and applied false, while "1" or any other
            // text gives error false and applied true.
            if ("0".equals(content.toString().trim())) {
                error = true;
                applied = false;
            } else {
                error = false;
                applied = true;
            }
        } 
        // Clearing at each end tag starts the next element with empty text.
        content.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        content.append(ch, start, length);
        Log.e(TAG, content.toString());
    }

    @Override
    public void endDocument() throws SAXException {
    }

}
