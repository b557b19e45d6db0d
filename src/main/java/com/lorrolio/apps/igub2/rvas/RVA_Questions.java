/*
 * Shows each Question as a row with its number, title and two to four answers, colouring the
 * correct answer green and a different selected answer red. Answer indices are 1-based, with 0
 * meaning nothing was selected, and map onto the four answer text views in order. A justification
 * with its label appears only when present, and rows alternate background colours by position.
 */
package com.lorrolio.apps.igub2.rvas;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Question;

import java.util.ArrayList;

public class RVA_Questions extends RecyclerView.Adapter<RVA_Questions.ViewHolder> {

    private final ArrayList<Question> mValues;
    private final OnListFragmentInteractionListener mListener;

    public RVA_Questions(ArrayList<Question> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public RVA_Questions.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_question, parent, false);
        return new RVA_Questions.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RVA_Questions.ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // String.valueOf turns the number into text; passing the int to setText directly would be
        // read as a resource id.
        holder.mLetterView.setText(String.valueOf(holder.mItem.n));
        holder.mNameView.setText(holder.mItem.title);
        // Index 0 to 3 holds answers 1 to 4, which lets the 1-based answer numbers below pick a
        // view by subtracting one.
        TextView[] textViews = {holder.mObsView, holder.mObsView2, holder.mObsView3, holder.mObsView4};
        for (TextView textView : textViews) {
            // A recycled row may still be hidden, coloured green or red, or hold old text, so all
            // four views are reset before filling.
            textView.setVisibility(View.VISIBLE);
            textView.setTextColor(ContextCompat.getColor(textView.getContext(), R.color.colorTextTerciary));
            textView.setText(null);
        }

        // The first two answers are read without a size check, so every question needs at least
        // two.
        holder.mObsView.setText(holder.mItem.getAnswer(0).getTitle());
        holder.mObsView2.setText(holder.mItem.getAnswer(1).getTitle());
        if(holder.mItem.getAnswersSize() >= 3){
            holder.mObsView3.setText(holder.mItem.getAnswer(2).getTitle());
            if(holder.mItem.getAnswersSize() >= 4){
                holder.mObsView4.setText(holder.mItem.getAnswer(3).getTitle());
            } else {
                // With three answers the fourth slot is hidden; with two, both are.
                holder.mObsView4.setVisibility(View.GONE);
            }
        } else {
            holder.mObsView3.setVisibility(View.GONE);
            holder.mObsView4.setVisibility(View.GONE);
        }

        // getCorrectAnswer is 1-based: a correct answer of 3 colours textViews[2], the third
        // answer, green.
        textViews[holder.mItem.getCorrectAnswer()-1].setTextColor(ContextCompat.getColor(textViews[holder.mItem.getCorrectAnswer()-1].getContext(), R.color.green));
        // 0 means no selection; a selection equal to the correct answer stays green, any other
        // turns red, so selecting 2 with 3 correct colours the second answer red.
        if(holder.mItem.getSelected() != 0 && holder.mItem.getSelected() != holder.mItem.getCorrectAnswer()) {
            textViews[holder.mItem.getSelected() - 1].setTextColor(ContextCompat.getColor(textViews[holder.mItem.getSelected()-1].getContext(), R.color.red));
        }

        if(!TextUtils.isEmpty(holder.mItem.justification)){
            holder.mObsView5.setText(holder.mItem.justification);
            holder.mObsView5.setTextColor(ContextCompat.getColor(holder.mObsView5.getContext(), R.color.black));
            // The just label is shown or hidden together with the justification text.
            holder.just.setVisibility(View.VISIBLE);
            holder.mObsView5.setVisibility(View.VISIBLE);
        } else {
            holder.mObsView5.setVisibility(View.GONE);
            holder.just.setVisibility(View.GONE);
        }
        // Even positions use bg_row_1 and odd ones bg_row_2.
        if (position % 2 == 0) {
            holder.mView.setBackgroundColor(ContextCompat.getColor(holder.mView.getContext(), R.color.bg_row_1));
        } else {
            holder.mView.setBackgroundColor(ContextCompat.getColor(holder.mView.getContext(), R.color.bg_row_2));
        }

        holder.mView.setOnClickListener(view -> {
            // The position captured is the one from binding, not the row's current position when
            // clicked.
            if (null != mListener)
                mListener.onListFragmentInteraction(holder.mItem, position);
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Question item, int posicion_item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mLetterView;

        public final TextView mNameView;
        public final TextView mObsView;
        public final TextView mObsView2;
        public final TextView mObsView3;
        public final TextView mObsView4;
        public final TextView mObsView5;
        public final TextView just;
        public Question mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mLetterView = view.findViewById(R.id.content_icon);
            mNameView = view.findViewById(R.id.name);
            mObsView = view.findViewById(R.id.obs);
            mObsView2 = view.findViewById(R.id.obs2);
            mObsView3 = view.findViewById(R.id.obs3);
            mObsView4 = view.findViewById(R.id.obs4);
            just = view.findViewById(R.id.just);
            mObsView5 = view.findViewById(R.id.obs5);

            // Rows are at least App.getRowHeight tall.
            view.setMinimumHeight(App.getRowHeight());
        }
    }
}
