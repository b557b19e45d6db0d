/*
 * SAX callback handler that turns an update-check XML reply into a status flag, a message, a
 * timeout string and one Update object. The parser feeds text to characters, and endElement reads
 * that text by tag name and then clears it, so each leaf value is seen alone. Results are read
 * through the getters once parsing ends.
 */
package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.Update;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetUpdateHandler extends DefaultHandler {

    // ===========================================================
    // Fields
    // ===========================================================

    private static final String TAG = "GetUpdateHandler";
    StringBuffer buffer = null;
    Boolean buffering = false;

    /**
     * Text gathered since the last end tag; the parser may split one text node over several
     * characters calls, so the chunks are appended here.
     */
    private StringBuilder content = new StringBuilder();

    private Update update;

    private String message;
    private String timeout;
    private boolean error = false;

    public GetUpdateHandler() {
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
        // Only the buffer and error flag are reset, so a reused handler keeps update, message and
        // timeout from the previous document.
        content = new StringBuilder();
        error = false;
    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {

        // Each app start tag replaces the Update, so with several app elements only the last one
        // is returned by getData.
        if (localName.equalsIgnoreCase("app")) {
            update = new Update();
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        // a result_id of 0 signals a failed request
        if (localName.equalsIgnoreCase("result_id")) {
            // Example: text " 0 " trims to "0" and sets error true; "1" or any other text sets it
            // false.
            error = ("0".equals(content.toString().trim()));
        } else if (localName.equalsIgnoreCase("result_text")) {
            message = content.toString().trim();
        } else if (localName.equalsIgnoreCase("timeout")) {
            timeout = content.toString().trim();

        } else if (localName.equalsIgnoreCase("update_available")) {
            // The Update fields need an app element to have opened first, else update is null and
            // this call throws NullPointerException; only the exact trimmed text "1" gives true.
            update.setUpdate_available(content.toString().trim().equals("1"));
        } else if (localName.equalsIgnoreCase("android_update_express")) {
            update.setAndroid_update_express(content.toString().trim().equals(
                    "1"));
        } else if (localName.equalsIgnoreCase("last_version")) {
            update.setLast_version(content.toString().trim());
        } else if (localName.equalsIgnoreCase("app_url")) {
            update.setApp_url(content.toString().trim());
        } else if (localName.equalsIgnoreCase("app_update")) {
            update.setApp_update(content.toString().trim());
        }

        // Clearing after every end tag keeps whitespace between child tags out of the next
        // element's text.
        content.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        content.append(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
    }

}
