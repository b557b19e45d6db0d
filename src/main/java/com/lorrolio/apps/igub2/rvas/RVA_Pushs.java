/*
 * Shows Push messages in a RecyclerView as striped rows with the title, message and a shortened
 * creation time. The caller's list is kept, not copied, and update, clear, addElemento and
 * setElemento edit it in place before sending the matching notification. The icon and arrow tints
 * and the minimum row height are set once when a holder is created; everything that depends on the
 * item is set on each bind.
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
import com.lorrolio.apps.igub2.objects.Push;

import java.util.ArrayList;

public class RVA_Pushs extends RecyclerView.Adapter<RVA_Pushs.ViewHolder> {
    private static final String TAG = "RVA_Pushs";
    private final ArrayList<Push> mValues;
    private final OnListFragmentInteractionListener mListener;

    public RVA_Pushs(ArrayList<Push> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    public void update(ArrayList<Push> items){
        // Captured before addAll so the inserted range starts at the first new row; 4 rows plus 3
        // new ones announce rows 4 to 6.
        final int positionStart = getItemCount();
        mValues.addAll(items);
        notifyItemRangeInserted(positionStart, items.size());
        Log.e(TAG, "Updated");
    }

    public void clear() {
        // Must be read before the list is emptied, or the removed range would be zero rows.
        int size = getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, size);
        Log.e(TAG, "Cleared");
    }
    public void addElemento(Push elemento) {
        mValues.add(0, elemento);
        notifyItemInserted(0);
        // Every row after the new top one changes parity, so they are rebound to pick up the
        // swapped stripe colours.
        notifyItemRangeChanged(1, getItemCount() - 1);
    }

    public void setElemento(int position, Push elemento) {
        mValues.set(position, elemento);
        notifyItemChanged(position);
    }

    @Override
    public RVA_Pushs.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch(viewType){
            // Even and odd view types inflate the same row_news_1 layout and differ only in their
            // recycling pool.
            case 0: return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_news_1, parent, false));
            default: return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_news_1, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public void onBindViewHolder(final RVA_Pushs.ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // Even rows: row_1_color strip and row_2_color circle; odd rows use the reverse.
        if (position % 2 == 0) {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color));
        } else {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color));
        }
        // toUpperCase without an argument uses the default locale.
        holder.mNameView.setText(holder.mItem.getTitle().toUpperCase());
        holder.mObsView.setText(holder.mItem.getMessage());

        // Drops the last three characters, so "12:30:45" becomes "12:30"; a value shorter than
        // three characters makes substring throw.
        holder.mCreatedView.setText(holder.mItem.getCreated_at().substring(0, holder.mItem.getCreated_at().length() - 3));
        // Hidden on every bind, so a recycled row never shows the arrow.
        holder.mArrow.setVisibility(View.GONE);
        holder.mView.setOnClickListener(view -> {
            if (null != mListener)
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        if(mValues == null || mValues.size() == 0)
            return 0;
        return mValues.size();
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Push item, int posicion_item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mLetterView;
        public final RelativeLayout mCircleView;
        public final TextView mCreatedView;
        public final TextView mNameView;
        public final TextView mObsView;
        public final ImageView mArrow;

        public Push mItem;
        public RelativeLayout mB;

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


            // Tints do not depend on the item, so they are applied once per holder rather than on
            // each bind.
            mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
            mArrow.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.gray_light));

            // The height comes from App.getRowHeight, so every row is at least that tall.
            view.setMinimumHeight(App.getRowHeight());

            // With the root disabled, the click listener set during binding produces no click.
            view.setEnabled(false);
            view.setClickable(false);
        }
    }
}
