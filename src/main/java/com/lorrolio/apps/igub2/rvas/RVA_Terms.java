/*
 * Presents ExtraTerm items in a RecyclerView with alternating row colours and filters them by a
 * typed query. mValues is what the adapter binds, and the nested filter's originalList is what it
 * searches. The two are one list until a filter run publishes a fresh filtered list. From then on,
 * update, clear and addElemento keep each list in step. Clicks pass the item, its position and the
 * constructor's from value to the listener.
 */
package com.lorrolio.apps.igub2.rvas;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.ExtraTerm;
import com.lorrolio.apps.igub2.objects.User;

import java.util.ArrayList;

public class RVA_Terms extends RecyclerView.Adapter<RVA_Terms.ViewHolder>
{
    private int from;
    private static final String TAG = "RVA_Terms";
    private ArrayList<ExtraTerm> mValues;
    private final OnListFragmentInteractionListener mListener;

    /**
     * Starts out wrapping the same list instance as mValues, so searches cover the full list.
     */
    private YourFilterClass filter;

    /**
     * Result size of the latest filter run, 0 before any; since the run finishes asynchronously, a
     * call just after filterList may return the earlier count.
     */
    public int getFilterCount(){return filter.getFiteretItemCount();}

    public RVA_Terms(ArrayList<ExtraTerm> items, int from, OnListFragmentInteractionListener listener)
    {
        mValues = items;
        mListener = listener;
        this.from = from;
        filter = new YourFilterClass(mValues, this);
    }

    /**
     * No notification here; publishResults follows the swap with notifyDataSetChanged.
     */
    public void setList(ArrayList<ExtraTerm> mValues){this.mValues = mValues;}

    public void filterList(String filterBy) {
        filter.filter(filterBy);
    }

    /**
     * The pre-add count is where the new rows start: 10 shown plus 1 new gives
     * notifyItemRangeInserted(10, 1). When a filter is active, added items show even if they do
     * not match it.
     */
    public void update(ArrayList<ExtraTerm> data)
    {
        int size = this.getItemCount();
        mValues.addAll(data);
        // Skipped while both fields are the same list, which would otherwise receive the data
        // twice.
        if (mValues != filter.originalList) filter.originalList.addAll(data);
        notifyItemRangeInserted(size, data.size());
        Log.e(TAG, "Updated");
    }

    /**
     * The count is read before clearing because afterwards getItemCount is 0 and nothing would be
     * reported removed.
     */
    public void clear() {
        int size = this.getItemCount();
        mValues.clear();
        if (mValues != filter.originalList) filter.originalList.clear();
        notifyItemRangeRemoved(0, size);
        Log.e(TAG, "Cleared");
    }

    public void addElemento(ExtraTerm elemento)
    {
        mValues.add(0, elemento);
        if (mValues != filter.originalList) filter.originalList.add(0, elemento);
        notifyItemInserted(0);
        // The insert shifts each old row by one and flips its parity-based colours; with 3 rows
        // afterwards this rebinds positions 1 and 2.
        notifyItemRangeChanged(1, getItemCount()-1);
    }

    /**
     * Only the shown list changes; when filtered, position counts within the filtered list, and
     * only that row is redrawn.
     */
    public void setElemento(int position, ExtraTerm elemento)
    {
        mValues.set(position, elemento);
        notifyItemChanged(position);
    }
    
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        switch (viewType){
            default:return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_terms_1, parent, false));
            case 0: return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_terms_1, parent, false));
        }
    }

    /**
     * 0 for even and 1 for odd positions, giving even and odd rows their own recycle pools; both
     * inflate the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        // The item is read at the bound position and kept on the holder, so the click handler
        // reports the item that was bound.
        holder.mItem = mValues.get(position);

        // Circle and side bar take opposite colours, swapping between even and odd rows; position
        // 0 gets a row_2_color circle and a row_1_color bar.
        if (position % 2 == 0){
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color));
        }else{
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color));
        }

        holder.mNameView.setText(holder.mItem.T);

        // Without algunComprat() the sus_content string is shown; with it, D is shown, or T when D
        // is null or empty.
        if(User.getInstance().algunComprat())
        {
            holder.mObsView.setText(!TextUtils.isEmpty(holder.mItem.D) ? holder.mItem.D : holder.mItem.T);
        }else{
            holder.mObsView.setText(holder.mObsView.getContext().getString(R.string.sus_content));
        }

        // The position comes from getBindingAdapterPosition at click time and is NO_POSITION (-1)
        // once the row has left the adapter.
        holder.mView.setOnClickListener
        (
            view -> {
                if (null != mListener)
                    mListener.onListFragmentInteraction(holder.mItem, from, holder.getBindingAdapterPosition());
            }
        );
    }

    @Override
    public int getItemCount()
    {
        return (mValues!=null && mValues.size() != 0) ? mValues.size() : 0;
    }

    /**
     * Views are found once per holder; the icon and arrow tints do not vary by item, so they are
     * applied here.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View mView;
        public final TextView mCreatedView;
        public final TextView mNameView;
        public final TextView mObsView;
        public final TextView mGradeView;
        public final ImageView mLetterView;
        public final RelativeLayout mCircleView;
        public final RelativeLayout mB;
        public final ImageView mArrow;
        public ExtraTerm mItem;

        public ViewHolder(View view)
        {
            super(view);
            mView = view;
            mB =  view.findViewById(R.id.lateral);
            mLetterView = view.findViewById(R.id.icon_item);
            mCircleView = view.findViewById(R.id.content_icon);
            mArrow = view.findViewById(R.id.arrow);
            mCreatedView = view.findViewById(R.id.created_at);
            mNameView = view.findViewById(R.id.name);
            mObsView = view.findViewById(R.id.obs);
            mGradeView = view.findViewById(R.id.grade);

            mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
            mArrow.setColorFilter(ContextCompat.getColor(mArrow.getContext(), R.color.gray_light));
        }
    }

    public interface OnListFragmentInteractionListener
    {
        void onListFragmentInteraction(ExtraTerm item, int from, int position);
    }

    /**
     * performFiltering runs on a background thread and publishResults on the main thread, which
     * gives the adapter the new list.
     */
    static class YourFilterClass extends Filter
    {
        private RVA_Terms adapter;
        private ArrayList<ExtraTerm> originalList;
        private ArrayList<ExtraTerm> filteredList;

        YourFilterClass(ArrayList<ExtraTerm> originalList, RVA_Terms adapter) {
            this.adapter = adapter;
            this.originalList = originalList;
            this.filteredList = new ArrayList<ExtraTerm>();
        }

        public int getFiteretItemCount(){return filteredList.size();}

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            filteredList = new ArrayList<>();
            final FilterResults results = new FilterResults();

            Log.e(TAG, "filter: " + constraint);

            for (final ExtraTerm mWords : originalList) {
                // Matching ignores case and trims T but not the query, so a T of "Term " matches
                // "erm" yet not "m "; an empty query matches everything.
                if (mWords.T.toLowerCase().trim().contains(constraint.toString().toLowerCase())) {
                    filteredList.add(mWords);
                }
            }
            // A new filteredList on each run, so the list on screen is never changed from here.
            results.values = filteredList;
            results.count = filteredList.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The adapter now shows this run's results.
            adapter.setList((ArrayList<ExtraTerm>) results.values);
            adapter.notifyDataSetChanged();
        }

    }
}
