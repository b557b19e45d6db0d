/*
 * Lists New items, showing each item's title, its text and a date formatted by
 * Utils.MyDate.getDate. Side bar and circle colours alternate by position parity, and taps are
 * forwarded to OnListFragmentInteractionListener. The caller's ArrayList is kept by reference.
 * update, clear, addElemento and setElemento change that list and send the matching notification
 * so RecyclerView stays in step.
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

import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.New;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.ArrayList;

public class RVA_News extends RecyclerView.Adapter<RVA_News.ViewHolder> {

    private static final String TAG = "RVA_News";
    private final OnListFragmentInteractionListener mListener;
    private final ArrayList<New> mValues;

    public RVA_News(ArrayList<New> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }


    /**
     * Appends after the last row and notifies only the new range from the old count; values must
     * not be null.
     */
    public void update(ArrayList<New> values) {
        int itemCount = getItemCount();
        mValues.addAll(values);
        notifyItemRangeInserted(itemCount, values.size());
        Log.e(TAG, "Updated");
    }

    /**
     * The count is read before clearing so the removal notice covers every row that was shown.
     */
    public void clear() {
        int itemCount = getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, itemCount);
        Log.e(TAG, "Cleared");
    }

    /**
     * Inserting at the top flips the parity of every later row, so positions 1 to count-1 are
     * rebound to repaint their alternating colours; with 2 rows before, positions 1 and 2 change.
     */
    public void addElemento(New e) {
        mValues.add(0, e);
        notifyItemInserted(0);
        notifyItemRangeChanged(1, getItemCount()-1);
    }
    /**
     * Replaces the item and rebinds that row; an out-of-range index throws from ArrayList.set.
     */
    public void setElemento(int index, New e) {
        mValues.set(index, e);
        notifyItemChanged(index);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate row_news_1, so the parity split only separates the recycling
        // pools.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_news_1, parent, false);
            return new ViewHolder(view);
        } else
            return new ViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_news_1, parent, false)
            );
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // The circle background is never replaced here, so the parity filter set now stays until
        // the next bind overwrites it. Even rows get a row_2_color circle and a row_1_color side
        // bar, and odd rows get the reverse.
        if (position % 2 == 0) {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color));
        } else {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color));
        }

        holder.mNameView.setText(mValues.get(position).title);
        holder.mObsView.setText(mValues.get(position).text);
        // The date text comes from Utils.MyDate.getDate applied to the item's date field.
        holder.mCreatedView.setText(Utils.MyDate.getDate(holder.mItem.date));

        // The position is read at tap time so it follows later inserts, and a null listener is
        // ignored.
        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving 0 rows.
        return (mValues == null || mValues.size() == 0) ? 0 : mValues.size();
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(New item, int position);
    }

    /**
     * Holds the views of one row_news_1 row. The icon is tinted white and the arrow light grey
     * once here, since binding never changes them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView mNameView;
        public final TextView mCreatedView;
        public final TextView mObsView;
        public final ImageView mLetterView;
        public final RelativeLayout mCircleView;
        public final ImageView mArrow;
        public final RelativeLayout mB;
        public New mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mB = view.findViewById(R.id.lateral);
            mLetterView = view.findViewById(R.id.icon_item);
            mCircleView = view.findViewById(R.id.content_icon);
            mArrow = view.findViewById(R.id.arrow);
            mCreatedView = view.findViewById(R.id.created_at);
            mNameView = view.findViewById(R.id.name);
            mObsView = view.findViewById(R.id.obs);
            mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
            mArrow.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.gray_light));
        }
    }
}
