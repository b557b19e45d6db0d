/*
 * Turns a SAX parse of a list reply into a list of Test summaries, plus the reply's status,
 * message and timeout. startElement creates the list on the tests tag and a new Test on each test
 * tag. endElement stores the buffered text in the current Test's field named by the closing tag,
 * and appends the Test when its own tag closes. The buffer is cleared after each end tag, so only
 * leaf text reaches a field.
 */
package com.lorrolio.apps.igub2.handlers;

import com.lorrolio.apps.igub2.objects.Test;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetTestsHandler extends DefaultHandler {

	private ArrayList<Test> tests;
	private Test test;


	// Used to parse the xml
	StringBuffer buffer = null;
	Boolean buffering = false;
	private StringBuilder content = new StringBuilder();
	private boolean error = false;
	private String message;
	private String timeout;

	public ArrayList<Test> getData(){
		return tests;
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

		if (localName.equalsIgnoreCase("tests")) {
			tests = new ArrayList<Test>();
		}else if (localName.equalsIgnoreCase("test")) {
			test = new Test();
		}

	}

	/*** Called on the end of a tag in the XML file */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		if (localName.equalsIgnoreCase("result_id")){
			// Only a trimmed "0" marks failure; any other text, including none, clears the flag.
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
			// Every id end tag, at any depth, is written to the current Test.
			test.id = content.toString().trim();
		}else if (localName.equalsIgnoreCase("created_at")){
			test.created_at = content.toString().trim();
		}else if (localName.equalsIgnoreCase("questions")){
			// Here questions is read as a count, not as a container of question elements.
			test.number_of_questions = content.toString().trim();
		}else if (localName.equalsIgnoreCase("blanks")){
			test.blanks = content.toString().trim();
		}else if (localName.equalsIgnoreCase("wrongs")){
			test.wrongs = content.toString().trim();
		}else if (localName.equalsIgnoreCase("corrects")){
			test.corrects = content.toString().trim();
		}else if (localName.equalsIgnoreCase("grade")){
			test.grade = content.toString().trim();
		}else if (localName.equalsIgnoreCase("points")){
			test.points = content.toString().trim();
		}else if (localName.equalsIgnoreCase("play_mode")){
			test.playmode_text = content.toString().trim();
		}else if (localName.equalsIgnoreCase("purged")){
			test.purged = content.toString().trim();
		}else if (localName.equalsIgnoreCase("module")){
			test.module_text = content.toString().trim();
		}else if (localName.equalsIgnoreCase("topic")){
			test.topic_text = content.toString().trim();
		}else if (localName.equalsIgnoreCase("test")) {
			// Needs the tests start tag to have come first, since tests is null until then.
			tests.add(test);
		}
		
		// Without this reset, text from earlier siblings would leak into the next field.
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
