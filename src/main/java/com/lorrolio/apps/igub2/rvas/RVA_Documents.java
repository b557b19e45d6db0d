/*
 * Feeds a RecyclerView with ExtraDoc entries, one alternating-colour row each, and reports row
 * taps to a listener together with the caller-supplied from code. The adapter shows whatever list
 * mValues points to, while the nested Filter keeps the constructor's list as the full set. A
 * filter run swaps mValues for a fresh subset, so the mutators mirror inserts and clears into the
 * full set whenever the two lists differ. Download events arrive by id or by name; they update
 * flags on the first matching entry and rebind only that row.
 */
package com.lorrolio.apps.igub2.rvas;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.ExtraDoc;
import com.lorrolio.apps.igub2.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class RVA_Documents extends RecyclerView.Adapter<RVA_Documents.ViewHolder> {

    private ArrayList<ExtraDoc> mValues;
    private final OnListFragmentInteractionListener mListener;
    private int from;
    private static final String TAG = RVA_Documents.class.getSimpleName();
    private YourFilterClass filter;

    /**
     * Gives the size of the last completed filter run, or 0 before any run. Filter.filter works
     * asynchronously, so a call made right after filterList can still see the previous run's
     * count.
     */
    public int getFilterCount(){
        return filter.getFiteretItemCount();
    }

    public RVA_Documents(ArrayList<ExtraDoc> items, int from, OnListFragmentInteractionListener listener) {
        mValues = items;
        // The filter keeps this same list object as its full set, so until the first filter run
        // mValues and filter.elements are one list.
        filter = new YourFilterClass(mValues, this);
        mListener = listener;
        this.from = from;
    }

    /**
     * Only swaps the reference and sends no change notification, so the caller must notify
     * afterwards, as publishResults does.
     */
    public void setList(ArrayList<ExtraDoc> list){
        mValues = list;
    }

    public void filterList(String query){
        filter.filter(query);
    }

    /**
     * The old count is read before appending so the inserted range starts at the previous end; for
     * example, 10 rows plus 5 items notifies positions 10 to 14. The identity check keeps the full
     * set in step while a filtered subset is shown, and it stops the same items being appended
     * twice when both references are the same list.
     */
    public void update(ArrayList<ExtraDoc> items){
        int size = getItemCount();
        mValues.addAll(items);
        if (mValues != filter.elements) filter.elements.addAll(items);
        notifyItemRangeInserted(size, items.size());
        Log.e(TAG, "Updated");
    }

    /**
     * The size is read before clearing because afterwards getItemCount returns 0, which would make
     * the removal range empty.
     */
    public void clear(){
        int size = getItemCount();
        mValues.clear();
        if (mValues != filter.elements) filter.elements.clear();
        notifyItemRangeRemoved(0, size);
        Log.e(TAG, "Cleared");
    }

    /**
     * Besides the insert at 0, every later row moves down one place and flips parity, so the range
     * change rebinds those rows to swap their alternating colours.
     */
    public void addElemento(ExtraDoc item){
        mValues.add(0, item);
        if (mValues != filter.elements) filter.elements.add(0, item);
        notifyItemInserted(0);
        notifyItemRangeChanged(1, getItemCount() - 1);
    }

    /**
     * Replaces the entry only in the list currently displayed; the filter's full set keeps its old
     * entry.
     */
    public void setElemento(int pos, ExtraDoc item){
        mValues.set(pos, item);
        notifyItemChanged(pos);
    }

    /**
     * Scans in order and stops at the first entry whose downloadId matches. It marks that entry
     * downloaded and resets its downloadId to 0, which hides the progress bar on rebind. If
     * nothing matches, no entry or row changes.
     */
    public void searchAndChangeToDownloaded(long id){
        int pos = 0;
        int s = mValues.size();
        boolean changed = false;
        while(pos < s && !changed){
            if(mValues.get(pos).downloadId == id){
                mValues.get(pos).downloaded = true;
                mValues.get(pos).downloadId = 0;
                notifyItemChanged(pos);
                changed = true;
            }else{
                pos++;
            }
        }
    }

    /**
     * Changes no data and only rebinds the first row whose downloadId matches, so that row shows
     * its progress bar for the nonzero id.
     */
    public void searchAndChangeToDownloading(long id){
        int pos = 0;
        int s = mValues.size();
        boolean changed = false;
        while(pos < s && !changed){
            if(mValues.get(pos).downloadId == id){
                notifyItemChanged(pos);
                changed = true;
            }else{
                pos++;
            }
        }
    }

    /**
     * Finds the entry by comparing its name with path rather than by download id, then clears the
     * downloaded flag and the id on the first match and rebinds that row.
     */
    public void searchAndChangeToDeleted(String path){
        int pos = 0;
        int s = mValues.size();
        boolean changed = false;
        while(pos < s && !changed){
            if(mValues.get(pos).name.equals(path)){
                mValues.get(pos).downloaded = false;
                mValues.get(pos).downloadId = 0;
                notifyItemChanged(pos);
                changed = true;
            }else{
                pos++;
            }
        }
    }


    /**
     * Does the same reset as the name-based overload but finds the entry by its downloadId.
     */
    public void searchAndChangeToDeleted(long id){
        int pos = 0;
        int s = mValues.size();
        boolean changed = false;
        while(pos < s && !changed){
            if(mValues.get(pos).downloadId == id){
                mValues.get(pos).downloaded = false;
                mValues.get(pos).downloadId = 0;
                notifyItemChanged(pos);
                changed = true;
            }else{
                pos++;
            }
        }
    }

    /**
     * Both view types inflate row_docs_1, so the type from getItemViewType only keeps even and odd
     * rows in separate recycling pools.
     */
    @Override
    public ViewHolder  onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                final View view1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_docs_1, parent, false);
                return new ViewHolder(view1);
        }
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_docs_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemViewType(int pos){
        return pos%2;
    }

    /**
     * Sets every visual property on each call because a holder is reused for different positions
     * and would otherwise keep stale state.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        holder.mItem = mValues.get(pos);

        // Even rows tint the circle with row_2_color and paint the side strip row_1_color, and odd
        // rows swap the two colours.
        if((pos & 1) == 0){
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color));
        }else{
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color));
        }

        try {
            // Shows the name up to its first dot, so "report.final.pdf" becomes "report". With no
            // dot, indexOf gives -1, substring throws, and the catch shows the whole name instead.
            holder.mNameView.setText(holder.mItem.name.substring(0, holder.mItem.name.indexOf(".")));
        } catch (Exception e) {
            holder.mNameView.setText(holder.mItem.name);
        }
        holder.mObsView.setText(String.format(Locale.getDefault(), holder.mObsView.getContext().getString(R.string.file), holder.mItem.type));
        holder.mCreatedView.setText(Utils.format_docs.format(holder.mItem.timestamp_creation));
        // Shows the size divided by 1000, formatted with the default locale's number format and
        // followed by a Kb suffix.
        holder.mSizeView.setText(NumberFormat.getInstance(Locale.getDefault()).format(holder.mItem.size/1000) + " Kb");

        if(holder.mItem.downloaded){
            holder.mDownloadedView.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the label's space, so the row layout does not shift
            // when the flag changes.
            holder.mDownloadedView.setVisibility(View.INVISIBLE);
        }

        // A downloadId of 0 means no download is running; the search methods set it back to 0 when
        // a download finishes or the file is deleted.
        if(holder.mItem.downloadId == 0){
            holder.mProgress.setVisibility(View.GONE);
        }else{
            holder.mProgress.setVisibility(View.VISIBLE);
        }

        // The position is read at tap time rather than captured at bind time because rows can move
        // after they are bound.
        holder.mView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onListFragmentInteraction(holder.mItem, from, holder.getBindingAdapterPosition());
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
        public final TextView mNameView;
        public final TextView mObsView, mSizeView, mCreatedView, mDownloadedView;
        public final ImageView mArrow;
        public ExtraDoc mItem;
        public final RelativeLayout mCircleView, mB;
        public final ProgressBar mProgress;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mB = view.findViewById(R.id.lateral);
            mLetterView = view.findViewById(R.id.icon_item);
            mCircleView = view.findViewById(R.id.content_icon);
            mArrow = view.findViewById(R.id.arrow);
            mNameView = view.findViewById(R.id.name);
            mObsView = view.findViewById(R.id.obs);
            mSizeView = view.findViewById(R.id.obs_size);
            mProgress = view.findViewById(R.id.progress);
            mCreatedView = view.findViewById(R.id.obs_createdat);
            mDownloadedView = view.findViewById(R.id.obs_downloaded);

            mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
            mArrow.setColorFilter(ContextCompat.getColor(mArrow.getContext(), R.color.gray_light));

        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ExtraDoc item, int from, int pos);
    }

    /**
     * Under android.widget.Filter, performFiltering runs on a worker thread and publishResults
     * runs on the UI thread.
     */
    static class YourFilterClass extends Filter
    {
        private ArrayList<ExtraDoc> elements;
        private ArrayList<ExtraDoc> filteredElements;
        private RVA_Documents adapter;

        YourFilterClass(ArrayList<ExtraDoc> elements, RVA_Documents adapter)
        {
            this.adapter = adapter;
            this.elements=elements;
            filteredElements=new ArrayList<>();
        }

        public int getFiteretItemCount(){
            return filteredElements.size();
        }

        /**
         * Keeps each entry whose lowercased, trimmed name contains the lowercased query. The query
         * itself is not trimmed, and an empty query matches every entry.
         */
        @Override
        protected FilterResults performFiltering(CharSequence filterString)
        {
            // A new result list on every run, so the one on screen is left alone.
            filteredElements = new ArrayList<>();
            final FilterResults results = new FilterResults();

            Log.e(TAG, "filter: " + filterString);

            for (ExtraDoc extra : elements) {
                if (extra.name.toLowerCase().trim().contains(filterString.toString().toLowerCase())) {
                    filteredElements.add(extra);
                }
            }

            results.values = filteredElements;
            results.count = filteredElements.size();

            return results;
        }

        /**
         * After this call mValues is the filtered list, a separate object from the full set, which
         * is the condition the identity checks in update, clear and addElemento test for.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Shows this run's results and redraws everything, since the row set can change
            // arbitrarily.
            adapter.setList((ArrayList<ExtraDoc>) results.values);
            adapter.notifyDataSetChanged();
        }
    }
}
