package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.Push;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a list of Push objects from a "pushs" response, plus the global result
 * flag, message and timeout.
 */
public class GetPushsHandler extends DefaultHandler {

	private ArrayList<Push> pushes;
	private Push push;


	// XML node keys for global
	private String message;
	private String timeout;
	

	// Used to parse the xml
	StringBuffer buffer = null;
	Boolean buffering = false;
	private StringBuilder content = new StringBuilder();
	private boolean error = false;


	public ArrayList<Push> getData(){
		return pushes;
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

		// The list exists only once a "pushs" element opens; without one, getData returns null.
		if (localName.equalsIgnoreCase("pushs")) {
			pushes = new ArrayList<Push>();
		}else if (localName.equalsIgnoreCase("push")) {
			push = new Push();
		}

	}

	/*** Called on the end of a tag in the XML file */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		if (localName.equalsIgnoreCase("result")){
			// A result of exactly "0" marks an error; any other text, including empty, clears it.
			if ("0".equals(content.toString().trim())){
				error = true;
			}else{
				error = false;
			}

		}else if (localName.equalsIgnoreCase("result_text")){
			message = content.toString().trim();
		}else if (localName.equalsIgnoreCase("timeout")){
			timeout = content.toString().trim();
		}else if (localName.equalsIgnoreCase("id")){
			// Long.parseLong throws NumberFormatException on empty or non-numeric text, which
			// aborts the parse.
			push.setId(Long.parseLong(content.toString().trim()));
		}else if (localName.equalsIgnoreCase("title")){
			push.setTitle(content.toString().trim());
		}else if (localName.equalsIgnoreCase("message")){
			push.setMessage(content.toString().trim());
		}else if (localName.equalsIgnoreCase("json_message")){
			push.setJson_message(content.toString().trim());
		}else if (localName.equalsIgnoreCase("created_at")){
			push.setCreated_at(content.toString().trim());
		}else if (localName.equalsIgnoreCase("push")) {
			// A push is added only when its closing tag is seen, so a truncated document loses the
			// last item.
			pushes.add(push);
		}
		// Clearing here keeps text from one element from leaking into the next; whitespace between
		// tags is still collected, hence the trim on every read.
		content.setLength(0);
	}

	/** 
	 * Called to get tag characters 
	 * ch -> the characters from the XML file
	 */
	@Override
	public void characters(char[] ch, int start, int length) {
		// SAX may deliver one element's text in several chunks, so it is appended rather than
		// assigned.
		content.append(ch, start, length);
	}

}
