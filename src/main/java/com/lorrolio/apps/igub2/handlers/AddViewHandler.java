/*
 * Turns an XML reply into a few fields by buffering each element's text and reading it when the
 * element closes. startDocument clears the buffer and the error flag, characters appends text, and
 * endElement stores the text of result_id, result_text, timeout or count before emptying the
 * buffer. The getters are read after the parse ends; startElement and endDocument only log.
 */
package com.lorrolio.apps.igub2.handlers;

import android.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the reply to a news view; getData returns the count the server sends back, 0 if no count
 * element arrives.
 */
public class AddViewHandler extends DefaultHandler {

    private static final String TAG = "AddViewHandler";

    private StringBuilder content = new StringBuilder();

    private int count;
    private String message;
    private String timeout;
    private boolean error = false;

    public AddViewHandler() {
        super();
    }

    public int getData() {
        return count;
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
        // Only the buffer and the error flag are reset here; count, message and timeout keep
        // whatever an earlier parse with this handler left.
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

        // a result_id of 0 signals a failed request
        if (localName.equalsIgnoreCase("result_id")) {
            // Set to true only when the trimmed text is exactly "0", so " 0 " counts as an error
            // but "00" or "1" does not.
            error = "0".equals(content.toString().trim());
        } else if (localName.equalsIgnoreCase("result_text")) {
            message = content.toString().trim();
        } else if (localName.equalsIgnoreCase("timeout")) {
            timeout = content.toString().trim();
        } else if (localName.equalsIgnoreCase("count")) {
            // Integer.valueOf throws NumberFormatException on text that is not a whole number,
            // empty text included, and that ends the parse.
            count = Integer.valueOf(content.toString().trim());
        }
        // Emptied after every closing tag, known or not, so one element's text never carries into
        // the next.
        content.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // A SAX parser may deliver one element's text over several calls, so the pieces are
        // appended and only read in endElement.
        content.append(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        Log.v(TAG, "error " + error + " count " + count);
    }
}
