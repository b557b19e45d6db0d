/*
 * SAX callback handler for a set-update reply that logs each start tag, end tag and gathered text
 * but stores no values. Because endElement only clears the text buffer, after a parse getError
 * reports false as startDocument set it, and getData, getMessage and getTimeout return whatever
 * the fields held before, null for a new handler.
 */
package com.lorrolio.apps.igub2.handlers;

import android.util.Log;

import com.lorrolio.apps.igub2.objects.Update;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SetUpdateHandler extends DefaultHandler {

    // ===========================================================
    // Fields
    // ===========================================================

    private static final String TAG = "SetUpdateHandler";
    StringBuffer buffer = null;
    Boolean buffering = false;

    private StringBuilder content = new StringBuilder();

    private Update update;

    private String message;
    private String timeout;
    private boolean error = false;


    public SetUpdateHandler() {
        super();
    }

    public Update getData() {
        return update;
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
        // The buffer is cleared on every end tag without being read, so gathered text reaches only
        // the log.
        content.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        content.append(ch, start, length);
        // Logs the whole text collected since the last end tag, so one split text node is logged
        // once per chunk with growing length.
        Log.e(TAG, content.toString());
    }

    @Override
    public void endDocument() throws SAXException {
    }

}
