/*
 * Builds a Test of Questions from an XML reply while SAX walks it. A questions start tag creates
 * the Test, and each question start tag creates a fresh Question. Leaf end tags copy trimmed text
 * into that current Question, and the question end tag adds it to the Test. The error flag,
 * message and timeout are captured from the result elements along the way. getData() is meaningful
 * only after the parse and stays null if no questions element appeared.
 */
package com.lorrolio.apps.igub2.handlers;

import android.text.TextUtils;
import android.util.Log;

import com.lorrolio.apps.igub2.objects.Answer;
import com.lorrolio.apps.igub2.objects.Question;
import com.lorrolio.apps.igub2.objects.Test;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GenerateTestHandler extends DefaultHandler {

	StringBuffer buffer = null;
	Boolean buffering = false;

	private StringBuilder content = new StringBuilder();
	private String message, timeout;
	private boolean error = false;

	private Test test;
	private Question question;
	private boolean inTest = false, inQuestion = false;

	public Test getData() {
		return test;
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

	public void startDocument() throws SAXException {
		content = new StringBuilder();
		error = false;
	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {

		// The Test and each Question are created on their opening tags so that the leaf end tags
		// that follow have an object to fill.
		if (localName.equalsIgnoreCase("questions")) {
			test = new Test();
		} else if (localName.equalsIgnoreCase("question")) {
			question = new Question();
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if (localName.equalsIgnoreCase("result_id")) {
			// Only the trimmed text "0" sets error; any other result_id value clears it.
			if ("0".equals(content.toString().trim())) {
				error = true;
			} else {
				error = false;
			}
		} else if (localName.equalsIgnoreCase("result_text")) {
			message = content.toString().trim();
		} else if (localName.equalsIgnoreCase("timeout")) {
			timeout = content.toString().trim();
		} else if (localName.equalsIgnoreCase("answer_order")) {
			question.order = content.toString().trim();
			Log.v("question.order", question.order);
		} else if (localName.equalsIgnoreCase("id")) {
			question.id = content.toString().trim();
		} else if (localName.equalsIgnoreCase("title")) {
			question.title = content.toString().trim();
		} else if (localName.equalsIgnoreCase("justification")) {
			question.justification = content.toString().trim();
		} else if (localName.equalsIgnoreCase("created_at")) {
			question.created_at = content.toString().trim();
		} else if (localName.equalsIgnoreCase("updated_at")) {
			question.updated_at = content.toString().trim();
		} else if (localName.equalsIgnoreCase("correct_answer")) {
			question.correct_answer = content.toString().trim();
		} else if (localName.equalsIgnoreCase("random_answers")) {
			question.random = content.toString().trim();
		} else if (localName.contains("answer")
				&& !TextUtils.isEmpty(content.toString().trim())) {
			// An element whose name contains "answer" and has non-blank text becomes an Answer,
			// but only after the exact names above fail to match. The branch order matters:
			// answer_order, correct_answer and random_answers also contain "answer" and must be
			// caught first. An empty answer element adds no choice.
			question.addAnswer(new Answer(content.toString().trim()));
		} else if (localName.equalsIgnoreCase("question")) {
			// Each finished question enters the Test with its selection set to 0.
			question.setSelected(0);
			test.addQuestion(question);
		} else if (localName.equalsIgnoreCase("questions")) {

		}

		// The builder is cleared after every end tag so the next element starts empty; otherwise
		// an id "12" followed by a title "Q" would read "12Q".
		content.setLength(0);
	}

	public void characters(char[] ch, int start, int length) {
		content.append(ch, start, length);
	}
}
