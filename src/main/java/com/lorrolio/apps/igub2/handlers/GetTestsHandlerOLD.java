/*
 * Parses a list of tests, each with nested questions and answers, into Test objects held in a
 * list, and keeps the reply's status, message and timeout. startElement creates the list, each
 * Test and each Question, and sets the inTest and inQuestion flags. endElement writes the buffered
 * text into the Test, the current Question or the status fields according to the tag name. It then
 * attaches a finished question to its test and a finished test to the list. The two flags serve
 * only to send the first id after a test or question start to the right object.
 */
package com.lorrolio.apps.igub2.handlers;

import android.util.Log;

import com.lorrolio.apps.igub2.objects.Answer;
import com.lorrolio.apps.igub2.objects.Question;
import com.lorrolio.apps.igub2.objects.Test;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetTestsHandlerOLD extends DefaultHandler {

	private ArrayList<Test> tests;
	private Test test;
	private Question question;

	private String average_score;
	private String points;
	private String number_of_tests;
	private String premium;
	
	private boolean inTest = false;
	private boolean inQuestion = false;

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
	
	public String getNumber_of_tests(){
		return number_of_tests;
	}
	public String getPoints(){
		return points;
	}
	public String getAverage_score(){
		return average_score;
	}
	
	public String getPremium(){
		return premium;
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
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		// Logs each start tag name at verbose level as parsing proceeds.
		Log.v("startElement", localName);
		//Nomes ens volen per editar o afegir nous atributs
		if (localName.equalsIgnoreCase("tests")) {
			tests = new ArrayList<Test>();
		}else if (localName.equalsIgnoreCase("questions")) {
			// The questions container needs no object of its own
		}
		else if (localName.equalsIgnoreCase("test")) {
			// Entering a test clears inQuestion, so the next id to close belongs to this test.
			inTest = true;
			inQuestion = false;
			test = new Test();
		}else if (localName.equalsIgnoreCase("question")) {
			// A question start swaps the flags, so its id goes to the question rather than to the
			// enclosing test.
			inTest = false;
			inQuestion = true;
			question = new Question();
		}
		

	}

	/*** Called on the end of a tag in the XML file */
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {

		Log.v("endElement", localName);

		// Only a trimmed "0" marks failure; any other value clears the flag.
		if (localName.equalsIgnoreCase("result_id")){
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
			
			// Each flag is cleared once used, so only the first id after a test or question start
			// is stored and later ids are dropped.
			if (inTest) {
				test.id = content.toString().trim();
				inTest = false;
			}	
			if (inQuestion) {
				question.id = content.toString().trim();
				inQuestion = false;
			}	
		}else if (localName.equalsIgnoreCase("created_at")){
			// Fields from created_at to topic_text always go to the current Test, whether or not a
			// question is open.
			test.created_at = content.toString().trim();
		}else if (localName.equalsIgnoreCase("number_of_questions")){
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
		}else if (localName.equalsIgnoreCase("playmode_id")){
			test.playmode_id = content.toString().trim();
		}else if (localName.equalsIgnoreCase("playmode_text")){
			test.playmode_text = content.toString().trim();
		}else if (localName.equalsIgnoreCase("purged")){
			test.purged = content.toString().trim();
		}else if (localName.equalsIgnoreCase("module_id")){
			test.module_id = content.toString().trim();
		}else if (localName.equalsIgnoreCase("module_text")){
			test.module_text = content.toString().trim();
		}else if (localName.equalsIgnoreCase("topic_id")){
			test.topic_id = content.toString().trim();
		}else if (localName.equalsIgnoreCase("topic_text")){
			test.topic_text = content.toString().trim();
		}
		
		else if (localName.equalsIgnoreCase("selected")){
			// Integer.valueOf throws NumberFormatException on empty or non-numeric text, and the
			// exception propagates out of endElement.
			question.setSelected(Integer.valueOf(content.toString().trim()));
		}else if (localName.equalsIgnoreCase("order")){
			question.order = content.toString().trim();
		}else if (localName.equalsIgnoreCase("title")){
			question.title = content.toString().trim();
		}else if (localName.equalsIgnoreCase("correct_answer")){
			// correct_answer is matched before the broader contains("answer") test below; if that
			// test came first, the correct answer would be added as an ordinary answer.
			question.correct_answer = content.toString().trim();
		}else if (localName.equalsIgnoreCase("difficulty")){
			question.difficulty = content.toString().trim();
		}else if (localName.contains("answer")){
			// Any remaining tag whose name contains "answer" (case-sensitive) adds one Answer, in
			// the order the tags close.
			question.addAnswer(new Answer(content.toString().trim()));
		}else if (localName.equalsIgnoreCase("question")) {
			// Attaches the finished question to the current test, which must exist from an earlier
			// test start tag.
			test.addQuestion(question);
		}else if (localName.equalsIgnoreCase("test")) {
			// Appends the test with its attached questions; the tests start tag must have come
			// first so that the list exists.
			tests.add(test);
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
