/*
 * Collects ranking entries from a SAX parse into a list of Classification objects, along with the
 * reply's status flag, message and timeout. startElement creates the list on the classifications
 * tag and a fresh entry on each classification tag. endElement copies the text gathered by
 * characters into the field named by the closing tag, and appends the entry when its
 * classification tag closes.
 */
package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.Classification;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetRankHandler extends DefaultHandler {

	private ArrayList<Classification> ranks;
	private Classification rank;


	// XML node keys for global
	private String message;
	private String timeout;
	

	// Used to parse the xml
	StringBuffer buffer = null;
	Boolean buffering = false;
	/**
	 * Holds the text received since the last end tag; characters may deliver one element's text in
	 * several chunks, so the text is only read in endElement.
	 */
	private StringBuilder content = new StringBuilder();
	private boolean error = false;


	public ArrayList<Classification> getData(){
		return ranks;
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
		// Resetting the buffer and flag lets one instance run a second parse, though ranks,
		// message and timeout keep their earlier values until overwritten.
		content = new StringBuilder();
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

		if (localName.equalsIgnoreCase("classifications")) {
			ranks = new ArrayList<Classification>();
		}else if (localName.equalsIgnoreCase("classification")) {
			rank = new Classification();
		}

	}

	/*** Called on the end of a tag in the XML file */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		if (localName.equalsIgnoreCase("result_id")){
			// Only a result_id of exactly "0" after trimming marks failure; any other text,
			// including empty text, clears the flag.
			if ("0".equals(content.toString().trim())){
				error = true;
			}else{
				error = false;
			}

		}else if (localName.equalsIgnoreCase("result_text")){
			message = content.toString().trim();
		}else if (localName.equalsIgnoreCase("timeout")){
			timeout = content.toString().trim();
		}else if (localName.equalsIgnoreCase("alias")){
			rank.alias = content.toString().trim();
		}else if (localName.equalsIgnoreCase("position")){
			rank.position = content.toString().trim();
		}else if (localName.equalsIgnoreCase("avatar")){
			rank.avatar = content.toString().trim();
		}else if (localName.equalsIgnoreCase("average_score")){
			rank.average_score = content.toString().trim();
		}else if (localName.equalsIgnoreCase("points")){
			rank.points = content.toString().trim();
		}else if (localName.equalsIgnoreCase("tests")){
			rank.number_of_tests = content.toString().trim();
		}else if (localName.equalsIgnoreCase("me")){
			rank.me = content.toString().trim();
		}else if (localName.equalsIgnoreCase("stealth")){
			rank.stealth = content.toString().trim();
		}else if (localName.equalsIgnoreCase("classification")) {
			// The entry is added once all its child fields are filled, and ranks must already
			// exist from a classifications start tag.
			ranks.add(rank);
		}
		// Clearing after every end tag means each field sees only the text of its own leaf
		// element.
		content.setLength(0);
	}

	/** 
	 * Called to get tag characters 
	 * ch -> the characters from the XML file
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		content.append(ch, start, length);
	}

}
