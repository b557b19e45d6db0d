/*
 * Builds a single Test with its question items and answers from a SAX parse, and records the
 * reply's status, message and timeout. startElement creates the Test and each Question and sets
 * the inTest and inItems flags. endElement routes the buffered text by tag name and flag state to
 * the test, the current question or the status fields, and adds each question to the test when its
 * item tag closes. The tags id and result mean different things depending on those flags, so the
 * points where the flags change matter.
 */
package com.lorrolio.apps.igub2.handlers;

import android.util.Log;

import com.lorrolio.apps.igub2.objects.Answer;
import com.lorrolio.apps.igub2.objects.Question;
import com.lorrolio.apps.igub2.objects.Test;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetTestHandler extends DefaultHandler {

	private Test test;
	private Question question;



	// Used to parse the xml
	StringBuffer buffer = null;
	Boolean buffering = false;
	private StringBuilder content = new StringBuilder();
	private boolean error = false;
	private String message;
	private String timeout;
	/**
	 * Becomes true only after the test tag closes, so a result tag inside the test is not taken as
	 * the reply status.
	 */
	private boolean inResponse = false;
	/**
	 * True from the test start tag to its end tag; together with inItems it tells a test id apart
	 * from a question id.
	 */
	private boolean inTest = false;
	private boolean inItems = false;

	public Test getData(){
		return test;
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

		if (localName.equalsIgnoreCase("test")) {
			test = new Test();
			inTest = true;
		}else if (localName.equalsIgnoreCase("items")) {
			inItems = true;
		}else if (localName.equalsIgnoreCase("item")) {
			question = new Question();
		}

	}

	/*** Called on the end of a tag in the XML file */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		Log.v("endElement",localName);
		if (localName.equalsIgnoreCase("test")) {
			inResponse = true;
			inTest = false;
		}else if (localName.equalsIgnoreCase("items")) {
			inItems = false;
		}
		
		else if (localName.equalsIgnoreCase("result") && inResponse){
			// Here a trimmed "1" sets the error flag and anything else clears it, the reverse of
			// the sibling handlers, which treat "0" as failure.
			if ("1".equals(content.toString().trim())){
				error = true;
			}else{
				error = false;
			}

		}else if (localName.equalsIgnoreCase("result_text")){
			message = content.toString().trim();
		}else if (localName.equalsIgnoreCase("timeout")){
			timeout = content.toString().trim();
		}

		else if (localName.equalsIgnoreCase("id") && inTest && !inItems){
			// An id inside the test but outside items is the test's own id; ids within items fall
			// through to the question branch further down.
			test.id = content.toString().trim();
		}else if (localName.equalsIgnoreCase("created_at")){
			test.created_at = content.toString().trim();
		}else if (localName.equalsIgnoreCase("questions")){
			// The plural questions tag holds the question count, while the singular question tag
			// is handled below as a question title.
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
		}else if (localName.equalsIgnoreCase("total_time")){
			test.total_time = content.toString().trim();
		}else if (localName.equalsIgnoreCase("used_time")){
			test.used_time = content.toString().trim();
		}else if (localName.equalsIgnoreCase("play_mode")){
			test.playmode_text = content.toString().trim();
		}else if (localName.equalsIgnoreCase("purged")){
			test.purged = content.toString().trim();
		}else if (localName.equalsIgnoreCase("module")){
			test.module_text = content.toString().trim();
		}else if (localName.equalsIgnoreCase("topic")){
			test.topic_text = content.toString().trim();
		}

		
		
		else if (localName.equalsIgnoreCase("question")){
			question.title = content.toString().trim();
		}else if (localName.equalsIgnoreCase("justification")){
			question.justification = content.toString().trim();
		}else if (localName.contains("answer")){
			// Any tag not matched above whose name contains "answer" (case-sensitive, unlike the
			// other checks) adds one Answer, in the order the tags close.
			question.addAnswer(new Answer(content.toString().trim()));
		}else if (localName.equalsIgnoreCase("order")){
			question.order = content.toString().trim();
		}else if (localName.equalsIgnoreCase("correct")){
			question.correct_answer = content.toString().trim();
		}
		
		
		else if (localName.equalsIgnoreCase("select")){
			// Integer.parseInt throws NumberFormatException on empty or non-numeric text, and the
			// exception propagates out of endElement.
			question.setSelected(Integer.parseInt(content.toString().trim()));
		}
		

		
		

		else if (localName.equalsIgnoreCase("result") && inItems){
			// This branch is reached only while inResponse is false, because the earlier result
			// branch wins once the test has closed.
			question.result = content.toString().trim();
			
		}
		else if (localName.equalsIgnoreCase("id") && inItems){
			question.id = content.toString().trim();
			
		}
		
		else if (localName.equalsIgnoreCase("item")) {
			// Attaches the question filled since its item tag opened; test must already exist from
			// a test start tag.
			test.addQuestion(question);
		}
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
