/*
 * Shows a test's questions as numbered rows in a RecyclerView, each with its title and a 1-based
 * number. onBindViewHolder tints the num_layout background from the question's selected and
 * correct answers according to playmode_id, and highlights the row at my_position, which is set
 * once in the constructor. update, clear, addElemento and setElemento change the shared mValues
 * list in place and then send the matching RecyclerView notice. A tap passes the bound question
 * and its current position to the listener.
 */
package com.lorrolio.apps.igub2.rvas;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Question;
import com.lorrolio.apps.igub2.objects.Test;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Question} and makes a call to the
 * specified {@link OnListFragmentInteractionListener}.
 */
public class RVA_TestMap extends RecyclerView.Adapter<RVA_TestMap.ViewHolder> {

    private final ArrayList<Question> mValues;
    private final OnListFragmentInteractionListener mListener;
    private static final String TAG = "RVA_TestMap";
    private int playmode_id;
    /**
     * Row index drawn with the highlight colour; inserts do not shift it, so after addElemento it
     * marks the same index rather than the same question.
     */
    private int my_position;


    public RVA_TestMap(ArrayList<Question> items, int my_position, int playmode_id, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        this.playmode_id= playmode_id;
        this.my_position = my_position;
    }

    public void update(ArrayList<Question> elementos) {
        // Read before addAll so the notice starts at the old end: with 5 rows and 3 new ones,
        // positions 5 to 7 are reported as inserted.
        int posicionIni = getItemCount();
        mValues.addAll(elementos);
        notifyItemRangeInserted(posicionIni, elementos.size());
        Log.e(TAG, "Updated");

    }

    public void clear() {

        // Read before clearing, because getItemCount is 0 afterwards.
        int size = getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, size);
        Log.e(TAG, "Cleared");

    }

    public void addElemento(Question elemento) {

        mValues.add(0, elemento);
        notifyItemInserted(0);
        // Shifted rows are rebound because their number and background depend on position; with 3
        // rows before the insert, positions 1 to 3 are refreshed.
        notifyItemRangeChanged(1, getItemCount() - 1);

    }

    public void setElemento(int posicion, Question elemento){

        mValues.set(posicion,elemento);
        notifyItemChanged(posicion);

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_question_map, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Stored so the click listener reports the question last bound to this holder.
        holder.mItem = mValues.get(position);


        // These play modes show whether the chosen answer was correct
        if (playmode_id == Test.MODE.TRAINING || playmode_id == Test.MODE.DIFFICULT || playmode_id == Test.MODE.RECENTS || playmode_id == Test.MODE.LESS_VIEW) {
            // A selected value of 0 means nothing was chosen and gets the neutral tint; otherwise
            // the tint tells whether the choice equals the correct answer.
            if (holder.mItem.getSelected() == 0) holder.num_layout.getBackground().setColorFilter(ContextCompat.getColor(holder.num_layout.getContext(), R.color.answer_normal), PorterDuff.Mode.SRC_ATOP);
            else if (holder.mItem.getSelected() == holder.mItem.getCorrectAnswer())
                holder.num_layout.getBackground().setColorFilter(ContextCompat.getColor(holder.num_layout.getContext(), R.color.answer_correct), PorterDuff.Mode.SRC_ATOP);
            else
                holder.num_layout.getBackground().setColorFilter(ContextCompat.getColor(holder.num_layout.getContext(), R.color.answer_incorrect), PorterDuff.Mode.SRC_ATOP);
        } else {
            // Other modes show only whether an answer was chosen, not whether it is right.
            if (holder.mItem.getSelected() == 0)
                holder.num_layout.getBackground().setColorFilter(ContextCompat.getColor(holder.num_layout.getContext(), R.color.answer_normal), PorterDuff.Mode.SRC_ATOP);
            else
                holder.num_layout.getBackground().setColorFilter(ContextCompat.getColor(holder.num_layout.getContext(), R.color.answer_selected), PorterDuff.Mode.SRC_ATOP);
        }


        holder.title.setText(mValues.get(position).title);
        // 1-based: position 0 shows "1".
        holder.n.setText(String.valueOf(position+1));

        // The highlight wins over the alternating colours; otherwise even rows get bg_row_2 and
        // odd rows bg_row_1.
        if (my_position == position){
            holder.mView.setBackgroundColor(ContextCompat.getColor(holder.mView.getContext(), R.color.colorPrimaryLight1));
        }else{
            if (position % 2 == 0) {
                holder.mView.setBackgroundColor(ContextCompat.getColor(holder.mView.getContext(), R.color.bg_row_2));
            } else {
                holder.mView.setBackgroundColor(ContextCompat.getColor(holder.mView.getContext(), R.color.bg_row_1));
            }
        }

        holder.mView.setOnClickListener(view -> {
            if (null != mListener) {
                // Read at click time, so it follows inserts made after binding; it can be
                // RecyclerView.NO_POSITION for a row that is no longer bound.
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty.
        return (mValues==null || mValues.size()==0 ? 0 : mValues.size());

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView title;
        public final TextView n;
        public Question mItem;
        RelativeLayout num_layout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            num_layout = view.findViewById(R.id.num_layout);
            title = view.findViewById(R.id.title);
            n = view.findViewById(R.id.content_icon);
        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Question item, int position);
    }
}
