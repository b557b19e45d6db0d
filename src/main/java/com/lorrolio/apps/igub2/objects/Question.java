/*
 * Models one test question: its text fields as sent by the server and an ordered list of answers.
 * addAnswer numbers the answers 1, 2, 3 in the order they are added. selected holds the chosen
 * number, with 0 meaning no answer, and Test.checkAnswers compares it with getCorrectAnswer.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;
import java.util.ArrayList;

//Questions del test
public class Question implements Serializable {

    public int n;
    public String id;
    public String title;
    public String result;
    public String order;
    public String correct_answer;
    public String difficulty;
    public String justification;
    public String random;
    public String created_at;
    public String updated_at;
    private ArrayList<Answer> answers = null;
    private int selected = 0;
    /**
     * Next id to hand out; it starts at 1 so that 0 stays free to mean unanswered.
     */
    private int my_answer_id = 1;

    public Question() {
        answers = new ArrayList<>();
    }

    public void addAnswer (Answer answer) {
        answer.setMyId(my_answer_id);
        answers.add(answer);
        my_answer_id++;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public int getCorrectAnswer () {
        // Parses correct_answer on each call, so "2" gives 2, while a null or non-numeric value
        // throws NumberFormatException.
        return Integer.valueOf(correct_answer);
    }

    public int getAnswersSize () {
        return answers.size();
    }

    public Answer getAnswer (int i) {
        // i is zero-based, so the answer with myId k sits at index k-1.
        return answers.get(i);
    }

    public String getOrder() {
        return order;
    }

    @Override
    public String toString() {
        return "Question{" +
                "n=" + n +
                ", id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", result='" + result + '\'' +
                ", order='" + order + '\'' +
                ", selected=" + selected +
                ", correct_answer='" + correct_answer + '\'' +
                ", difficulty='" + difficulty + '\'' +
                ", random='" + random + '\'' +
                ", my_answer_id=" + my_answer_id +
                ", answers=" + answers +
                '}';
    }
}
