/*
 * Shows one multiple-choice question from a Question passed in the arguments, with two to four
 * answer buttons lettered A to D, and stores the user's pick on that same Question through
 * setSelected. onCreate reads the arguments. onCreateView builds the tint lists, redraws any
 * earlier pick, and wires the click handlers; answer text and button heights are filled in only
 * after the first layout pass. In NORMAL and SIMULACRE the user can toggle a single choice, while
 * TRAINING, DIFFICULT, RECENTS, LESS_VIEW, CRIPTO and NO_TIME reveal right and wrong at once and
 * lock every answer. Results go to the host through OnQuestionFragmentInteractionListener, which
 * onAttach requires and onDetach clears.
 */
package com.lorrolio.apps.igub2.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.button.MaterialButton;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Question;
import com.lorrolio.apps.igub2.objects.Test;

/**
 * A fragment showing a single question with up to four answers.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnQuestionFragmentInteractionListener}
 * interface.
 */
public class FRAG_QUESTION extends Fragment implements FRAG_DIALOG.OnFragmentDialogInteractionListener {
    /**
     * Log tag used for the question title and answer count written at error level.
     */
    private static final String TAG = "FRAG_QUESTION";
    /**
     * Question being shown, read back from the "question" argument. Its selected value (0 for
     * none, 1 to 4 for answers A to D) is both read and written by this fragment.
     */
    private Question question;
    /**
     * Value of the "last" argument, passed unchanged as the second argument of every
     * onQuestionFragmentInteraction call.
     */
    private boolean last;
    /**
     * One of the Test.MODE constants. It picks the branch in both the restore switch and every
     * click handler; a value matching no case leaves the buttons untinted by selection and makes
     * clicks do nothing.
     */
    private int mode;

    /**
     * Answer buttons A to D, assigned in onCreateView. disableAllAnswers and the layout listener
     * reach them through these fields, so neither may run before the view is created.
     */
    private MaterialButton answerButton1, answerButton2, answerButton3, answerButton4;

    /**
     * Host callback, non-null only between onAttach and onDetach. Every click path calls it
     * without a null check.
     */
    private OnQuestionFragmentInteractionListener mListener;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public FRAG_QUESTION() {
    }

    /**
     * Static creator for the fragment
     */
    @SuppressWarnings("unused")
    public static FRAG_QUESTION newInstance(Question question, int position, boolean last, int mode) {
        // Packs every value into the argument Bundle so that a fragment recreated through the
        // empty constructor gets them back in onCreate. The Question is stored as Serializable, so
        // the recreated fragment may hold a different Question object from the caller's.
        FRAG_QUESTION fragment = new FRAG_QUESTION();
        Bundle bundle = new Bundle();
        bundle.putSerializable("question",question);
        bundle.putInt("position", position);
        bundle.putBoolean("last", last);
        bundle.putInt("mode", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be built through
        // newInstance or given an equivalent Bundle. Missing keys fall back to null, 0 and false.
        question = (Question) getArguments().getSerializable("question");
        mode = getArguments().getInt("mode");
        last = getArguments().getBoolean("last");
    }

    /**
     * Fills the question text view. When the "id_visu_test" default preference is true it switches
     * the text to the medium font resource first; otherwise the layout's font is kept.
     */
    private void setQuestion(String question, TextView button) {
        // Set font type
        if (PreferenceManager.getDefaultSharedPreferences(button.getContext()).getBoolean("id_visu_test",false)) {
            button.setTypeface(ResourcesCompat.getFont(button.getContext(), R.font.helvetica_neue_medium));
        }
        button.setText(question);
        // Click listener for question
        button.setOnClickListener(v -> {
            // Tapping the question text is passed straight to the host; the fragment changes no
            // state of its own.
            mListener.onQuestionClick();
        });
        Log.e(TAG,question);
    }

    /**
     * Sets the label and a minimum height. Because it is a minimum, a long label can still make
     * the button grow taller.
     */
    private void setAnswer(String a, MaterialButton button, int height) {
        button.setText(a);
        button.setMinHeight(height);
    }

    /**
     * Reports the "last" argument. It is used only as the second parameter of the host callback.
     */
    private boolean isLastQuestion() {
        return last;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.question, container, false);

        // The answer buttons and the A to D letter views all live inside content_answers, whose
        // measured height later sizes the buttons.
        TextView t = view.findViewById(R.id.question);
        LinearLayout content_answers = view.findViewById(R.id.content_answers);
        answerButton1 = content_answers.findViewById(R.id.t1);
        answerButton2 = content_answers.findViewById(R.id.t2);
        answerButton3 = content_answers.findViewById(R.id.t3);
        answerButton4 = content_answers.findViewById(R.id.t4);
        final TextView l1 = content_answers.findViewById(R.id.l1);
        final TextView l2 = content_answers.findViewById(R.id.l2);
        final TextView l3 = content_answers.findViewById(R.id.l3);
        final TextView l4 = content_answers.findViewById(R.id.l4);
        // The question title is set now, but answer text waits for layout, so for one frame the
        // answer buttons show whatever text the layout gives them.
        setQuestion(question.title,t);
        // The container's measured height is 0 until the first layout pass. The answers are
        // therefore sized from a global layout listener rather than here.
        final ViewTreeObserver vto = content_answers.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Run only once, after the first layout pass
                    content_answers.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    Log.e(TAG, question.getAnswersSize() + "_");
                    // Each button gets one sixth of the container height as its minimum. For
                    // example, a 600 px container gives each answer at least 100 px. Answers 0 and
                    // 1 are read without a size check, so every question needs at least two
                    // answers.
                    setAnswer(question.getAnswer(0).getTitle(),answerButton1, content_answers.getMeasuredHeight() / 6);
                    setAnswer(question.getAnswer(1).getTitle(),answerButton2, content_answers.getMeasuredHeight() / 6);
                    // With only two or three answers, the unused buttons and their letters are set
                    // to GONE, which also frees their space in the LinearLayout. A question with
                    // three answers hides only C's partner D.
                    if (question.getAnswersSize() >= 3) {
                        setAnswer(question.getAnswer(2).getTitle(),answerButton3, content_answers.getMeasuredHeight() / 6);
                    } else {
                        l3.setVisibility(View.GONE);
                        answerButton3.setVisibility(View.GONE);
                    }
                    if (question.getAnswersSize() >= 4) {
                        setAnswer(question.getAnswer(3).getTitle(),answerButton4, content_answers.getMeasuredHeight() / 6);
                    } else {
                        l4.setVisibility(View.GONE);
                        answerButton4.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Add letters
        l1.setText("A");
        l2.setText("B");
        l3.setText("C");
        l4.setText("D");

        // Change colors
        int answerNormalColor = ContextCompat.getColor((getContext() != null ? getContext() : App.getContext()), R.color.answer_normal);
        int answerDisabledColor = ContextCompat.getColor((getContext() != null ? getContext() : App.getContext()), R.color.answer_disabled_g2);
        int answerSelectedColor = ContextCompat.getColor((getContext() != null ? getContext() : App.getContext()), R.color.answer_selected);
        int answerCorrectColor = ContextCompat.getColor((getContext() != null ? getContext() : App.getContext()), R.color.answer_correct);
        int answerIncorrectColor = ContextCompat.getColor((getContext() != null ? getContext() : App.getContext()), R.color.answer_incorrect);

        // ColorStateList
        int[][] fixedStates = {
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_checked}, // checked
                new int[]{-android.R.attr.state_checked},  // unchecked
                new int[]{android.R.attr.state_pressed} // pressed
        };
        // ColorStateList takes the first entry that matches, so the order matters. Enabled and not
        // pressed splits on selected; enabled and pressed comes next; any disabled state takes the
        // last color.
        int[][] selectableStates = {
                new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed ,-android.R.attr.state_selected},
                new int[]{android.R.attr.state_enabled, -android.R.attr.state_pressed, android.R.attr.state_selected},
                new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_enabled}
        };

        // Default tint for an answer. Normal when idle or pressed, the selected color while the
        // view is in the selected state, and the disabled color once disabled. So
        // setSelected(true) alone already shows the selected color under this list.
        ColorStateList activatedNormalColors = new ColorStateList(
                selectableStates,
                new int[]{
                        answerNormalColor,
                        answerSelectedColor,
                        answerNormalColor,
                        answerDisabledColor
                }
        );
        // Tint for the chosen answer. It keeps the selected color whether pressed or not and
        // changes only when the button is disabled.
        ColorStateList selectedColors = new ColorStateList(
                selectableStates,
                new int[]{
                        answerSelectedColor,
                        answerSelectedColor,
                        answerSelectedColor,
                        answerDisabledColor
                }
        );
        // All five entries hold one color, so the button stays green even after disableAllAnswers
        // turns it off. Under activatedNormalColors it would turn to the disabled color instead.
        ColorStateList correctColors = new ColorStateList(
                fixedStates,
                new int[]{
                        answerCorrectColor,
                        answerCorrectColor,
                        answerCorrectColor,
                        answerCorrectColor,
                        answerCorrectColor
                }
        );
        // Same idea as correctColors. A wrongly chosen answer stays red in every state, including
        // after being disabled.
        ColorStateList incorrectColors = new ColorStateList(
                fixedStates,
                new int[]{
                        answerIncorrectColor,
                        answerIncorrectColor,
                        answerIncorrectColor,
                        answerIncorrectColor,
                        answerIncorrectColor
                }
        );

        // Set the normal color state list to the 4 answers
        answerButton1.setBackgroundTintList(activatedNormalColors);
        // Every button starts on the default tint; the restore switch below then overrides only
        // the buttons involved in an earlier pick.
        answerButton2.setBackgroundTintList(activatedNormalColors);
        answerButton3.setBackgroundTintList(activatedNormalColors);
        answerButton4.setBackgroundTintList(activatedNormalColors);

        // Already Selected correct, Selected incorrect and correct must be shown in red and green
        int selectedAttempt = question.getSelected();
        // Redraws a pick made before this view existed, for example when the user returns to the
        // question. A value of 0 or anything outside 1 to 4 matches no case, so all buttons stay
        // at the default tint and enabled.
        switch (selectedAttempt) {
            case 1:
                // NORMAL redraws the choice as selected and editable; TRAINING, DIFFICULT and
                // RECENTS to NO_TIME show the result and lock the answers; SIMULACRE marks the
                // choice without the selected tint; any other mode does nothing.
                switch (mode) {
                    // Shows A as chosen and leaves it clickable, so a second tap can clear it
                    // through the click handler.
                    case Test.MODE.NORMAL:
                        answerButton1.setBackgroundTintList(selectedColors);
                        answerButton1.setSelected(true);
                        answerButton1.setClickable(true);
                        break;
                    case Test.MODE.TRAINING:
                    case Test.MODE.DIFFICULT:
                    case Test.MODE.RECENTS:
                    case Test.MODE.LESS_VIEW:
                    case Test.MODE.CRIPTO:
                    case Test.MODE.NO_TIME:
                        // getCorrectAnswer is a 1-based position. For example, a correct answer of
                        // 3 with a pick of A paints A red and answers[2], which is button C,
                        // green.
                        if (question.getCorrectAnswer() == 1) {
                            answerButton1.setBackgroundTintList(correctColors);
                        } else {
                            answerButton1.setBackgroundTintList(incorrectColors);
                            MaterialButton[] answers = {answerButton1, answerButton2, answerButton3, answerButton4};
                            // A correct answer outside 1 to 4 would fall outside this four-element
                            // array.
                            answers[question.getCorrectAnswer() - 1].setBackgroundTintList(correctColors);
                        }
                        // Locks every button. It runs after the tints are set, and the fixed lists
                        // keep the red and green visible while the buttons are disabled.
                        disableAllAnswers();
                        break;
                    // Only the selected state is restored. Under activatedNormalColors that state
                    // already paints A in the selected color.
                    case Test.MODE.SIMULACRE:
                        answerButton1.setSelected(true);
                        answerButton1.setClickable(true);
                        break;
                }
                break;
            // Cases 2 to 4 repeat case 1 for buttons B, C and D; only the button being marked
            // changes.
            case 2:
                switch (mode) {
                    case Test.MODE.NORMAL:
                        answerButton2.setBackgroundTintList(selectedColors);
                        answerButton2.setSelected(true);
                        answerButton2.setClickable(true);
                        break;
                    case Test.MODE.TRAINING:
                    case Test.MODE.DIFFICULT:
                    case Test.MODE.RECENTS:
                    case Test.MODE.LESS_VIEW:
                    case Test.MODE.CRIPTO:
                    case Test.MODE.NO_TIME:
                        if (question.getCorrectAnswer() == 2) {
                            answerButton2.setBackgroundTintList(correctColors);
                        } else {
                            answerButton2.setBackgroundTintList(incorrectColors);
                            MaterialButton[] answers = {answerButton1, answerButton2, answerButton3, answerButton4};
                            answers[question.getCorrectAnswer() - 1].setBackgroundTintList(correctColors);
                        }
                        disableAllAnswers();
                        break;
                    case Test.MODE.SIMULACRE:
                        answerButton2.setSelected(true);
                        answerButton2.setClickable(true);
                        break;
                }
                break;
            case 3:
                switch (mode) {
                    case Test.MODE.NORMAL:
                        answerButton3.setBackgroundTintList(selectedColors);
                        answerButton3.setSelected(true);
                        answerButton3.setClickable(true);
                        break;
                    case Test.MODE.TRAINING:
                    case Test.MODE.DIFFICULT:
                    case Test.MODE.RECENTS:
                    case Test.MODE.LESS_VIEW:
                    case Test.MODE.CRIPTO:
                    case Test.MODE.NO_TIME:
                        if (question.getCorrectAnswer() == 3) {
                            answerButton3.setBackgroundTintList(correctColors);
                        } else {
                            answerButton3.setBackgroundTintList(incorrectColors);
                            MaterialButton[] answers = { answerButton1, answerButton2, answerButton3, answerButton4 };
                            answers[question.getCorrectAnswer() - 1].setBackgroundTintList(correctColors);
                        }
                        disableAllAnswers();
                        break;
                    case Test.MODE.SIMULACRE:
                        answerButton3.setSelected(true);
                        answerButton3.setClickable(true);
                        break;
                }
                break;
            case 4:
                switch (mode) {
                    case Test.MODE.NORMAL:
                        answerButton4.setBackgroundTintList(selectedColors);
                        answerButton4.setSelected(true);
                        answerButton4.setClickable(true);
                        break;
                    case Test.MODE.TRAINING:
                    case Test.MODE.DIFFICULT:
                    case Test.MODE.RECENTS:
                    case Test.MODE.LESS_VIEW:
                    case Test.MODE.CRIPTO:
                    case Test.MODE.NO_TIME:
                        if (question.getCorrectAnswer() == 4) {
                            answerButton4.setBackgroundTintList(correctColors);
                        } else {
                            answerButton4.setBackgroundTintList(incorrectColors);
                            MaterialButton[] answers = { answerButton1, answerButton2, answerButton3, answerButton4 };
                            answers[question.getCorrectAnswer() - 1].setBackgroundTintList(correctColors);
                        }
                        disableAllAnswers();
                        break;
                    case Test.MODE.SIMULACRE:
                        answerButton4.setSelected(true);
                        answerButton4.setClickable(true);
                        break;
                }
                break;
        }

        /* onClickListener */
        answerButton1.setOnClickListener((View v) -> {
            // Click handling depends on mode. A mode that appears in neither group ignores the
            // click entirely.
            switch (mode) {
                case Test.MODE.NORMAL:
                case Test.MODE.SIMULACRE:
                    // If it was not previously selected
                    if (question.getSelected() != 1) {
                        // The new pick is saved on the Question before the host is told, so the
                        // host already sees the updated selected value.
                        answerButton1.setBackgroundTintList(selectedColors);
                        answerButton1.setSelected(true);
                        question.setSelected(1);
                        // Select answer and trigger submission
                        mListener.onQuestionFragmentInteraction(!answerButton2.isSelected() && !answerButton3.isSelected() && !answerButton4.isSelected(), isLastQuestion());
                    } else {
                        // A second tap on the chosen answer clears it and stores 0 on the
                        // Question. The host is not notified in this case.
                        answerButton1.setBackgroundTintList(activatedNormalColors);
                        answerButton1.setSelected(false);
                        question.setSelected(0);
                    }
                    // The other three buttons are reset whichever way the toggle went, so at most
                    // one answer is ever shown as chosen.
                    answerButton2.setBackgroundTintList(activatedNormalColors);
                    answerButton2.setSelected(false);
                    answerButton3.setBackgroundTintList(activatedNormalColors);
                    answerButton3.setSelected(false);
                    answerButton4.setBackgroundTintList(activatedNormalColors);
                    answerButton4.setSelected(false);
                    break;
                case Test.MODE.TRAINING:
                case Test.MODE.DIFFICULT:
                case Test.MODE.RECENTS:
                case Test.MODE.LESS_VIEW:
                case Test.MODE.CRIPTO:
                case Test.MODE.NO_TIME:
                    // The pick is stored on the Question even when it is wrong, so the restore
                    // switch can repaint the result later.
                    question.setSelected(1);
                    // The tint compares positions: the stored pick against the 1-based correct
                    // answer.
                    if (question.getCorrectAnswer() == question.getSelected()) {
                        answerButton1.setBackgroundTintList(correctColors);
                    } else {
                        answerButton1.setBackgroundTintList(incorrectColors);
                        MaterialButton[] answers = { answerButton1, answerButton2, answerButton3, answerButton4 };
                        // On a wrong pick the correct answer is painted green too, so both colors
                        // are visible together.
                        answers[question.getCorrectAnswer() - 1].setBackgroundTintList(correctColors);
                    }
                    // Notify only when the chosen answer is the correct one
                    if (question.getAnswer(question.getSelected() - 1).getMyId() == question.getCorrectAnswer()) {
                        // This check compares the answer's getMyId() at index selected-1, not its
                        // position, with the correct answer. Only when that matches does the host
                        // receive next=true; a wrong pick sends nothing.
                        mListener.onQuestionFragmentInteraction(true, isLastQuestion());
                    }
                    // Disabling all buttons means this handler can fire once per view; the result
                    // can change only after a new view is built.
                    disableAllAnswers();
                    break;
            }
        });
        // Mirror of the A handler for B. Only the index stored and the button treated as chosen
        // differ.
        answerButton2.setOnClickListener((View v) -> {
            switch (mode) {
                case Test.MODE.NORMAL:
                case Test.MODE.SIMULACRE:
                    // If it was not previously selected
                    if (question.getSelected() != 2) {
                        answerButton2.setBackgroundTintList(selectedColors);
                        answerButton2.setSelected(true);
                        question.setSelected(2);
                        // Select answer and trigger submission
                        mListener.onQuestionFragmentInteraction(!answerButton1.isSelected() && !answerButton3.isSelected() && !answerButton4.isSelected(), isLastQuestion());
                    } else {
                        answerButton2.setBackgroundTintList(activatedNormalColors);
                        answerButton2.setSelected(false);
                        question.setSelected(0);
                    }
                    answerButton1.setBackgroundTintList(activatedNormalColors);
                    answerButton1.setSelected(false);
                    answerButton3.setBackgroundTintList(activatedNormalColors);
                    answerButton3.setSelected(false);
                    answerButton4.setBackgroundTintList(activatedNormalColors);
                    answerButton4.setSelected(false);
                    break;
                case Test.MODE.TRAINING:
                case Test.MODE.DIFFICULT:
                case Test.MODE.RECENTS:
                case Test.MODE.LESS_VIEW:
                case Test.MODE.CRIPTO:
                case Test.MODE.NO_TIME:
                    question.setSelected(2);
                    if (question.getCorrectAnswer() == question.getSelected()) {
                        answerButton2.setBackgroundTintList(correctColors);
                    } else {
                        answerButton2.setBackgroundTintList(incorrectColors);
                        MaterialButton[] answers = { answerButton1, answerButton2, answerButton3, answerButton4 };
                        answers[question.getCorrectAnswer() - 1].setBackgroundTintList(correctColors);
                    }
                    // Notify only when the chosen answer is the correct one
                    if (question.getAnswer(question.getSelected() - 1).getMyId() == question.getCorrectAnswer()) {
                        mListener.onQuestionFragmentInteraction(true, isLastQuestion());
                    }
                    disableAllAnswers();
                    break;
            }
        });
        // Mirror of the A handler for C. It stores 3 and treats the other three buttons as the
        // ones to reset.
        answerButton3.setOnClickListener((View v) -> {
            switch (mode) {
                case Test.MODE.NORMAL:
                case Test.MODE.SIMULACRE:
                    // If it was not previously selected
                    if (question.getSelected() != 3) {
                        answerButton3.setBackgroundTintList(selectedColors);
                        answerButton3.setSelected(true);
                        question.setSelected(3);
                        // Select answer and trigger submission
                        mListener.onQuestionFragmentInteraction(!answerButton1.isSelected() && !answerButton2.isSelected() && !answerButton4.isSelected(), isLastQuestion());
                    } else {
                        answerButton3.setBackgroundTintList(activatedNormalColors);
                        answerButton3.setSelected(false);
                        question.setSelected(0);
                    }
                    answerButton1.setBackgroundTintList(activatedNormalColors);
                    answerButton1.setSelected(false);
                    answerButton2.setBackgroundTintList(activatedNormalColors);
                    answerButton2.setSelected(false);
                    answerButton4.setBackgroundTintList(activatedNormalColors);
                    answerButton4.setSelected(false);
                    break;
                case Test.MODE.TRAINING:
                case Test.MODE.DIFFICULT:
                case Test.MODE.RECENTS:
                case Test.MODE.LESS_VIEW:
                case Test.MODE.CRIPTO:
                case Test.MODE.NO_TIME:
                    question.setSelected(3);
                    if (question.getCorrectAnswer() == question.getSelected()) {
                        answerButton3.setBackgroundTintList(correctColors);
                    } else {
                        answerButton3.setBackgroundTintList(incorrectColors);
                        MaterialButton[] answers = { answerButton1, answerButton2, answerButton3, answerButton4 };
                        answers[question.getCorrectAnswer() - 1].setBackgroundTintList(correctColors);
                    }
                    // Notify only when the chosen answer is the correct one
                    if (question.getAnswer(question.getSelected() - 1).getMyId() == question.getCorrectAnswer()) {
                        mListener.onQuestionFragmentInteraction(true, isLastQuestion());
                    }
                    disableAllAnswers();
                    break;
            }
        });
        // Mirror of the A handler for D. It stores 4 and treats A, B and C as the ones to reset.
        answerButton4.setOnClickListener((View v) -> {
            switch (mode) {
                case Test.MODE.NORMAL:
                case Test.MODE.SIMULACRE:
                    // If it was not previously selected
                    if (question.getSelected() != 4) {
                        answerButton4.setBackgroundTintList(selectedColors);
                        answerButton4.setSelected(true);
                        question.setSelected(4);
                        // Select answer and trigger submission
                        mListener.onQuestionFragmentInteraction(!answerButton1.isSelected() && !answerButton2.isSelected() && !answerButton3.isSelected(), isLastQuestion());
                    } else {
                        answerButton4.setBackgroundTintList(activatedNormalColors);
                        answerButton4.setSelected(false);
                        question.setSelected(0);
                    }
                    answerButton1.setBackgroundTintList(activatedNormalColors);
                    answerButton1.setSelected(false);
                    answerButton2.setBackgroundTintList(activatedNormalColors);
                    answerButton2.setSelected(false);
                    answerButton3.setBackgroundTintList(activatedNormalColors);
                    answerButton3.setSelected(false);
                    break;
                case Test.MODE.TRAINING:
                case Test.MODE.DIFFICULT:
                case Test.MODE.RECENTS:
                case Test.MODE.LESS_VIEW:
                case Test.MODE.CRIPTO:
                case Test.MODE.NO_TIME:
                    question.setSelected(4);
                    if (question.getCorrectAnswer() == question.getSelected()) {
                        answerButton4.setBackgroundTintList(correctColors);
                    } else {
                        answerButton4.setBackgroundTintList(incorrectColors);
                        MaterialButton[] answers = { answerButton1, answerButton2, answerButton3, answerButton4 };
                        answers[question.getCorrectAnswer() - 1].setBackgroundTintList(correctColors);
                    }
                    // Notify only when the chosen answer is the correct one
                    if (question.getAnswer(question.getSelected() - 1).getMyId() == question.getCorrectAnswer()) {
                        mListener.onQuestionFragmentInteraction(true, isLastQuestion());
                    }
                    disableAllAnswers();
                    break;
            }
        });
        return view;
    }

    /**
     * Locks the whole answer set. Callers set the result tints first, because clearing the
     * selected state and disabling move each button to a different entry of its tint list.
     */
    private void disableAllAnswers() {
        // Turning off clickability stops further taps from reaching the click handlers above.
        answerButton1.setClickable(false);
        answerButton2.setClickable(false);
        answerButton3.setClickable(false);
        answerButton4.setClickable(false);

        // Clearing the selected state here means a default-tinted button falls back to its normal
        // or disabled entry rather than the selected one.
        answerButton1.setSelected(false);
        answerButton2.setSelected(false);
        answerButton3.setSelected(false);
        answerButton4.setSelected(false);

        // Disabling puts every button in the disabled state. Buttons still on
        // activatedNormalColors take the disabled color; red and green buttons keep theirs.
        answerButton1.setEnabled(false);
        answerButton2.setEnabled(false);
        answerButton3.setEnabled(false);
        answerButton4.setEnabled(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity itself must implement the listener. A host that does not makes
        // onAttach throw, so the fragment cannot be attached to it.
        if (context instanceof OnQuestionFragmentInteractionListener) {
            mListener = (OnQuestionFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference after detach keeps the fragment from holding on to the activity.
        mListener = null;
    }

    /**
     * The dialog callbacks are accepted but do nothing in this fragment.
     */
    @Override
    public void onDialogPositiveClick(int dialogId) {

    }

    @Override
    public void onDialogNegativeClick(int dialogId) {

    }

    @Override
    public void onDialogNeutralClick(int dialogId) {

    }

    @Override
    public void onDialogItemClick(int dialogId, int listId) {

    }

    @Override
    public void onDialogInputClick(int dialogType, String email, String password) {
    }

    /**
     * Contract the host activity must implement to receive question taps and answer results.
     */
    public interface OnQuestionFragmentInteractionListener {
        /**
         * next is true after a pick with no other answer still selected in NORMAL and SIMULACRE,
         * or after a correct pick in the revealing modes. last is the value given at creation.
         */
        void onQuestionFragmentInteraction(boolean next, boolean last);
        void onQuestionClick();
    }
}
