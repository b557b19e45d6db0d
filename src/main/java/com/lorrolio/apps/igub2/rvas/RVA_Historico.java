/*
 * Shows a list of Test results as alternating-colour rows with topic, module, date and a
 * colour-coded grade, and passes the tapped item with its current position to a listener. The list
 * given to the constructor is kept and changed in place by update, clear, addElemento and
 * setElemento, and each of these sends the matching RecyclerView notification.
 */
package com.lorrolio.apps.igub2.rvas;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.ArrayList;

public class RVA_Historico extends RecyclerView.Adapter<RVA_Historico.ViewHolder> {

    private final ArrayList<Test> mValues;
    private final OnListFragmentInteractionListener mListener;
    private static final String TAG = RVA_Historico.class.getSimpleName();

    public RVA_Historico(ArrayList<Test> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    /**
     * The old count is read first so the inserted rows start at the previous end; for example, 4
     * rows plus 3 items notifies positions 4 to 6.
     */
    public void update(ArrayList<Test> items){
        int size = getItemCount();
        mValues.addAll(items);
        notifyItemRangeInserted(size, items.size());
        Log.e(TAG, "Updated");
    }

    /**
     * The count is read before clearing because afterwards it would be 0 and the removal range
     * would be empty.
     */
    public void clear(){
        int size = getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, size);
        Log.e(TAG, "Cleared");
    }

    /**
     * Every row after the new first one changes parity, so those rows are rebound to swap their
     * alternating colours.
     */
    public void addElemento(Test item){
        mValues.add(0, item);
        notifyItemInserted(0);
        notifyItemRangeChanged(1, getItemCount() - 1);
    }

    public void setElemento(int pos, Test item){
        mValues.set(pos, item);
        notifyItemChanged(pos);
    }

    /**
     * Both branches inflate row_historico_1, so the even/odd type only separates recycling pools.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                final View view1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_historico_1, parent, false);
                return new ViewHolder(view1);
        }
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_historico_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int pos){
        return pos%2;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        holder.mItem = mValues.get(pos);

        // Even rows tint the circle with row_2_color and paint the strip row_1_color, and odd rows
        // use the reverse.
        if((pos & 1) == 0){
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mB.getContext(), R.color.row_1_color));
        }else{
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mB.getContext(), R.color.row_2_color));
        }

        holder.mNameView.setText(holder.mItem.topic_text);
        holder.mObsView.setText(holder.mItem.module_text);
        holder.mCreatedView.setText(Utils.MyDate.getDate(holder.mItem.created_at));

        // grade must hold a numeric string; Float.parseFloat throws NumberFormatException for
        // other text and NullPointerException for null.
        float nota = Float.parseFloat(holder.mItem.grade);

        // Whole grades drop the decimal, so "8.0" shows "8". Other grades, such as "6.75", go
        // through Utils.RoundDecimal with 1 as its second argument.
        if(nota == Math.round(nota)){
            holder.mGradeView.setText(String.valueOf((int) nota));
        }else{
            holder.mGradeView.setText(String.valueOf(Utils.RoundDecimal(nota, 1)));
        }

        // Grades below 5 show red, 5 up to but not including 7 show orange, and 7 or above show
        // green; for example, 4.9 is red, 6.99 is orange and 7.0 is green.
        if(nota < 5){
            holder.mGradeView.setTextColor(ContextCompat.getColor(holder.mGradeView.getContext(), R.color.red));
        }else if(nota < 7){
            holder.mGradeView.setTextColor(ContextCompat.getColor(holder.mGradeView.getContext(), R.color.orange));
        }else{
            holder.mGradeView.setTextColor(ContextCompat.getColor(holder.mGradeView.getContext(), R.color.green));
        }

        // The position is read when the row is tapped, not at bind time, because inserts at the
        // top shift rows after binding.
        holder.mView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mValues != null && mValues.size() != 0) {
            return mValues.size();
        }else{
            return 0;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final ImageView mLetterView;
        public final TextView mNameView, mObsView, mGradeView;
        public final TextView mCreatedView;
        public final ImageView mArrow;
        public final RelativeLayout mCircleView, mB;
        public Test mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mB = view.findViewById(R.id.lateral);
            mCircleView = view.findViewById(R.id.content_icon);
            mLetterView = view.findViewById(R.id.icon_item);
            mCreatedView = view.findViewById(R.id.created_at);
            mNameView = view.findViewById(R.id.name);
            mObsView = view.findViewById(R.id.obs);
            mGradeView = view.findViewById(R.id.grade);
            mArrow = view.findViewById(R.id.arrow);

            mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
            mArrow.setColorFilter(ContextCompat.getColor(mArrow.getContext(), R.color.gray_light));

            // Each row is at least App.getRowHeight() tall, whatever its content.
            view.setMinimumHeight(App.getRowHeight());
        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Test item, int position);
    }
}
