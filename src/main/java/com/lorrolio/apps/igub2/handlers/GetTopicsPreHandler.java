/*
 * Reads a topics reply through SAX into a list of Topic objects and keeps the reply's status,
 * message and timeout, parsing the same tags in the same way as GetTopicsHandler. startElement
 * opens the list and each Topic; endElement assigns the text gathered since the last end tag to
 * the matching Topic field or status field, and adds the Topic to the list when its tag closes.
 * Tags, chunks and the buffer are logged at error level throughout.
 */
package com.lorrolio.apps.igub2.handlers;

import android.util.Log;

import com.lorrolio.apps.igub2.objects.Topic;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetTopicsPreHandler extends DefaultHandler {
	private final static String TAG = "G.T.Anon.Hand.";

	private ArrayList<Topic> topics;
	private Topic topic;


	// Used to parse the xml
	StringBuffer buffer = null;
	Boolean buffering = false;
	/**
	 * Text gathered since the last end tag; it is read and then cleared in endElement.
	 */
	private StringBuilder content = new StringBuilder();
	private boolean error = false;
	private String message;
	private String timeout;

	public ArrayList<Topic> getData(){
		return topics;
	}


	public String getMessage(){
		return message;
	}
	public String getTimeout(){
		return timeout;
	}

	public boolean getError(){
		return error;
	}

	@Override
	public void startDocument() throws SAXException {
		content = new StringBuilder();
		// The error flag starts false for each document, so a reply with no result tag reads as no
		// error.
		error = false;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	/*** Called on the beginning of a tag in the XML file */
	// Nomes ens volen per editar o afegir nous atributs
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		Log.e(TAG, "startElement: "+localName);
		if (localName.equalsIgnoreCase("topics")) {
			topics = new ArrayList<Topic>();
		}else if (localName.equalsIgnoreCase("topic")) {
			topic = new Topic();
		}

	}

	/*** Called on the end of a tag in the XML file */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		Log.e(TAG, "endElement: "+localName);
		if (localName.equalsIgnoreCase("result")){
			// A result of exactly "0" after trimming sets the error flag; other values clear it.
			if ("0".equals(content.toString().trim())){
				error = true;
			}else{
				error = false;
			}

		}else if (localName.equalsIgnoreCase("result_text")){
			message = content.toString().trim();
		}else if (localName.equalsIgnoreCase("timeout")){
			timeout = content.toString().trim();
		}

		else if (localName.equalsIgnoreCase("id")){
			// Each field tag assumes a topic start tag has already created topic.
			topic.id = content.toString().trim();
		}else if (localName.equalsIgnoreCase("title")){
			topic.title = content.toString().trim();
		}else if (localName.equalsIgnoreCase("description")){
			topic.description = content.toString().trim();
		}else if (localName.equalsIgnoreCase("exam")){
			topic.exam = content.toString().trim();
		}else if (localName.equalsIgnoreCase("simulation")){
			topic.simulation = content.toString().trim();
		}else if (localName.equalsIgnoreCase("new_questions")){
			topic.new_questions = content.toString().trim();
		}
		else if (localName.equalsIgnoreCase("topic")) {
			// Adds the completed Topic once all its field tags have closed; topics must exist from
			// the topics start tag.
			topics.add(topic);
		}
		// Emptying the buffer here limits each field to its own element's text.
		content.setLength(0);
	}

	/** 
	 * Called to get tag characters 
	 * ch -> the characters from the XML file
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		content.append(ch, start, length);
		// Each chunk triggers a log of the full accumulated buffer, not only the new characters.
		Log.e(TAG, content.toString());

	}

}
