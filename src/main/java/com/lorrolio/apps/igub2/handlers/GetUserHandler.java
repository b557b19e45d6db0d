/*
 * SAX callback handler that reads a user-profile XML reply into a request status, a message, a
 * timeout and ten profile strings. characters gathers text, and endElement stores the trimmed text
 * in the field named by the closing tag, then clears the buffer. startElement does nothing, so
 * nesting carries no state, and the fields are read through the getters once parsing ends. Every
 * profile value stays a raw string; no number or flag is parsed here.
 */
package com.lorrolio.apps.igub2.handlers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetUserHandler extends DefaultHandler {

    // ===========================================================
    // Fields
    // ===========================================================

    private static final String TAG = "GetUserHandler";
    StringBuffer buffer = null;
    Boolean buffering = false;

    /**
     * Holds text since the last end tag, because one text node may arrive over several characters
     * calls.
     */
    private StringBuilder content = new StringBuilder();

    private String message;
    private String timeout;
    private boolean error = false;

    /**
     * Each profile value stays null when its tag is absent from the reply.
     */
    private String number_of_tests;
    private String points;
    private String average_score;
    private String plus;
    private String stealth;
    private String all;
    private String mailing_accept;
    private String alias;
    private String face_mask;
    private String avatar;

    public GetUserHandler() {
        super();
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

    public String getNumber_of_tests() {
        return number_of_tests;
    }

    public String getPoints() {
        return points;
    }

    public String getAverage_score() {
        return average_score;
    }

    public String getPlus() {
        return plus;
    }

    public String getStealth() {
        return stealth;
    }

    public String getAll() {
        return all;
    }

    public String getMailing_accept() {
        return mailing_accept;
    }

    public String getAlias() {
        return alias;
    }

    public String getFace_mask() {
        return face_mask;
    }

    public String getAvatar() {
        return avatar;
    }

    @Override
    public void startDocument() throws SAXException {
        // Only the buffer and error flag are reset, so a reused handler keeps profile values from
        // a previous document for tags missing from the new one.
        content = new StringBuilder();
        error = false;
    }

    @Override
    public void startElement(String namespaceURI, String localName,
            String qName, Attributes atts) throws SAXException {
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        // a result_id of 0 signals a failed request
        if (localName.equalsIgnoreCase("result_id")) {
            // Example: "0" sets error true; "1", an empty string or any other trimmed text sets it
            // false.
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

        } else if (localName.equalsIgnoreCase("premium")) {
            // The premium tag is stored in the field exposed by getPlus.
            plus = content.toString().trim();
        } else if (localName.equalsIgnoreCase("stealth")) {
            stealth = content.toString().trim();
        } else if (localName.equalsIgnoreCase("mailing_accept")) {
            mailing_accept = content.toString().trim();
        } else if (localName.equalsIgnoreCase("alias")) {
            alias = content.toString().trim();
        } else if (localName.equalsIgnoreCase("face_mask")) {
            face_mask = content.toString().trim();
        } else if (localName.equalsIgnoreCase("avatar")) {
            avatar = content.toString().trim();
        } else if (localName.equalsIgnoreCase("all")) {
            // Tags are matched ignoring case, and unknown tags are skipped apart from clearing the
            // buffer below.
            all = content.toString().trim();
        }
        // Resetting here keeps whitespace and text from earlier siblings out of the next element's
        // value.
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
