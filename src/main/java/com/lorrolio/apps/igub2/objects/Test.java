/*
 * Represents one test attempt: metadata and scores as strings, the list of questions, the current
 * question position and remaining time, plus the related Topic and Module. Questions are added in
 * order through addQuestion. checkAnswers then marks each question blank, correct or wrong from
 * its selected answer and builds a compact string of the choices. MODE lists the play mode
 * numbers.
 */
package com.lorrolio.apps.igub2.objects;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class Test implements Serializable {

    /**
     * Starts false, and nothing in this class changes it.
     */
    public boolean nou = false;

    public String id;
            public String created_at;
            public String number_of_questions;
                    public String points;
                    public String corrects;
                    public String blanks;
                    public String wrongs;
    public String total_time;
                    public String used_time;
                    public String grade;
            public String playmode_id;
                    public String playmode_text;
            public String topic_id;
                    public String topic_text;
            public String module_id;
                    public String module_text;
            public String purged;


    private ArrayList<Question> questions;
    /**
     * Index of the current question and time left in milliseconds; both start at 0 and are only
     * stored and returned here.
     */
    private int position = 0;
    private long millisUntilFinished = 0;

    public Topic topic;
    public Module module;


    /**
     * Play mode numbers from 1 to 9; nothing in this class reads them.
     */
    public static class MODE {

        public static final int NORMAL = 1;
        public static final int TRAINING = 2;
        public static final int DEATH = 3;
        public static final int DIFFICULT = 4;
        public static final int SIMULACRE = 5;
        public static final int RECENTS = 6;
        public static final int LESS_VIEW = 7;
        public static final int CRIPTO = 8;
        public static final int NO_TIME = 9;
    }

    public Test () {

        this.questions = new ArrayList<>();
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public long getMillisUntilFinished() {
        return millisUntilFinished;
    }

    public void setMillisUntilFinished(long millisUntilFinished) {
        this.millisUntilFinished = millisUntilFinished;
    }

    public void addQuestion (Question question) {
        questions.add(question);
    }

    /**
     * Returns the list itself, so changes made by the caller affect this test.
     */
    public ArrayList<Question> getQuestions() {
        return questions;
    }

    /**
     * Returns null when there are no questions. Otherwise each question adds id,0,selected,order
     * and a #, and the last # is cut off; for example, ids 10 and 11 with selections 2 and 0 and
     * orders a and b give 10,0,2,a#11,0,0,b. As a side effect it also overwrites each question's
     * result field.
     */
    public String checkAnswers() {
        StringBuilder tally = new StringBuilder();

        if (questions != null && questions.size() > 0) {
            Iterator<Question> iterator = questions.iterator();
            while (iterator.hasNext()) {
                Question question = iterator.next();
                // 0 means no choice was made; the comparison calls getCorrectAnswer, which parses
                // correct_answer and throws if it is not a number.
                if (question.getSelected() == 0) question.result = "blank";
                else if (question.getSelected() == question.getCorrectAnswer()) question.result = "correct";
                else question.result = "wrong";

                if (question.getSelected() == 0)
                    Log.e("Pregunta", question.title + ", correcta:" + question.getCorrectAnswer() + ") " + question.result);
                else
                    Log.e("Pregunta", question.title + " (" + question.getSelected() + " - " + question.getCorrectAnswer() + ") " + question.result);
                for (int i = 0; i < question.getAnswersSize(); i++) {
                    Log.e("q" + (i + 1), question.getAnswer(i).toString());
                }
                // The second value of each entry is always the literal 0.
                tally.append(question.id)
                        .append(",")
                        .append("0")
                        .append(",")
                        .append(question.getSelected())
                        .append(",")
                        .append(question.getOrder())
                        .append("#");

            }
            // The loop ran at least once, so the builder ends with a #, and dropping one char
            // removes exactly that #.
            return tally.substring(0, tally.length() - 1);
        }
        return null;
    }

    private String showQuestions() {
        StringBuilder sb = new StringBuilder();
        // Writes one line per question; only toString uses it.
        for (Question q : questions) sb.append(q.toString()).append("\n");

        return sb.toString();
    }

    @Override
    public String toString() {
        // Embeds every question through showQuestions, so the text grows with the size of the
        // test.
        return "Test{" +
                "nou=" + nou +
                ", id='" + id + '\'' +
                ", created_at='" + created_at + '\'' +
                ", number_of_questions='" + number_of_questions + '\'' +
                ", points='" + points + '\'' +
                ", corrects='" + corrects + '\'' +
                ", blanks='" + blanks + '\'' +
                ", wrongs='" + wrongs + '\'' +
                ", total_time='" + total_time + '\'' +
                ", used_time='" + used_time + '\'' +
                ", grade='" + grade + '\'' +
                ", playmode_text='" + playmode_text + '\'' +
                ", topic_text='" + topic_text + '\'' +
                ", module_text='" + module_text + '\'' +
                ", purged='" + purged + '\'' +
                ", questions=" + showQuestions() +
                '}';
    }
}
