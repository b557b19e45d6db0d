/*
 * Shows a list of questions handed in as a serializable argument, or an empty-state message when
 * that list is null or empty. Tapping a question stores it and opens a confirmation dialog. A
 * positive answer opens an email to the contact address whose subject names the app and the
 * question's id and title. A negative answer only drops the stored question.
 */
package com.lorrolio.apps.igub2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Question;
import com.lorrolio.apps.igub2.rvas.RVA_Questions;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class FRAG_C_QUESTIONS extends Fragment implements
        RVA_Questions.OnListFragmentInteractionListener,
        FRAG_DIALOG.OnFragmentDialogInteractionListener {
    private RecyclerView recyclerView;
    private RelativeLayout empty_content;
    private TextView empty_text;
    /**
     * Taken from the arguments and possibly null; it is passed to the adapter as it is.
     */
    private ArrayList<Question> questions;
    /**
     * The question awaiting the dialog's answer; it is set on tap and cleared by either button.
     */
    private Question item;

    public FRAG_C_QUESTIONS() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The list is stored with putSerializable, so it travels in the arguments bundle and comes
     * back through a cast in onCreate.
     */
    public static FRAG_C_QUESTIONS newInstance(ArrayList<Question> questions) {
        FRAG_C_QUESTIONS fragment = new FRAG_C_QUESTIONS();
        Bundle args = new Bundle();
        args.putSerializable("questions", questions);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            questions = (ArrayList<Question>) getArguments().getSerializable("questions");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_correction_questions, container, false);

        recyclerView = view.findViewById(R.id.list);
        recyclerView.setAdapter(new RVA_Questions(questions, this));

        empty_content = view.findViewById(R.id.empty_content);
        empty_text = empty_content.findViewById(R.id.empty_text);
        // Null and empty lists both show the no_questions text; otherwise the empty view is
        // hidden.
        if (questions == null || questions.size() == 0) {
            empty_text.setText(getString(R.string.no_questions));
            empty_content.setVisibility(View.VISIBLE);
        } else {
            empty_content.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onListFragmentInteraction(Question item, int position) {
        this.item = item;
        // The stored item is read later in onDialogPositiveClick, after the user answers.
        showMyDialog(Utils.DIALOG.IMPUGN, getText(R.string.impugn_title).toString(), getText(R.string.impugn_text).toString(), false, null, getText(R.string.impugn_ok).toString(), getText(R.string.impugn_ko).toString());
    }

    public void showMyDialog(int id, String title, String text, boolean oneButton, ArrayList<String> items, String textOK, String textKO) {
        FRAG_DIALOG mFragmentDialog = FRAG_DIALOG.newInstance(id, title, text, oneButton, items, textOK, textKO);
        mFragmentDialog.setCancelable(false);
        mFragmentDialog.setListener(this);
        // The dialog id is also its tag in the child fragment manager.
        mFragmentDialog.show(getChildFragmentManager(), String.valueOf(id));
    }

    @Override
    public void onDialogPositiveClick(int id) {
        if (id == Utils.DIALOG.IMPUGN) {
            // The subject reads "<app name> | Impugnar pregunta: <id> - <title>" with an empty
            // body; for example, a question with id 12 and title "Q" gives "… Impugnar pregunta:
            // 12 - Q".
            Utils.email(getActivity(), getText(R.string.contact).toString(), String.format(Locale.getDefault(), "%s | Impugnar pregunta: %s - %s", getText(R.string.app_name).toString(), item.id, item.title), "");
            item = null;
        }
    }

    @Override
    public void onDialogNegativeClick(int id) {
        if (id == Utils.DIALOG.IMPUGN) {
            item = null;
        }
    }

    @Override
    public void onDialogInputClick(int id, String t1, String t2) {

    }

    @Override
    public void onDialogNeutralClick(int id) {

    }

    @Override
    public void onDialogItemClick(int id, int which) {

    }
}
