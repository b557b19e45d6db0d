/*
 * Shows a list of ExtraWeight rows in a RecyclerView and lets a text filter narrow it. Rows are
 * read from mValues, which starts as the constructor's list and is replaced by a new result list
 * each time the nested filter publishes. The filter keeps the full list in its elements field.
 * update, clear and addElemento change both lists when they differ, so later filter runs still see
 * those rows. A click passes the row's item, the from value and the current position to the
 * listener.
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
import com.lorrolio.apps.igub2.objects.ExtraWeight;
import com.lorrolio.apps.igub2.objects.User;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ExtraWeight} and makes a call to the
 * specified {@link OnListFragmentInteractionListener}.
 *
 */
public class RVA_Weights extends RecyclerView.Adapter<RVA_Weights.ViewHolder> {
    private static final String TAG = "RVA_Weights";
    private ArrayList<ExtraWeight> mValues;
    private OnListFragmentInteractionListener mListener;
    /**
     * Not read here; it is passed back unchanged to the listener on every click.
     */
    private int from;

    /**
     * Keeps the full source list, which is the same object as mValues until the first filter run,
     * and the latest filter result.
     */
    private YourFilterClass filter;

    /**
     * Size of the last filter result. It is 0 before any filter has run, because the result list
     * starts empty.
     */
    public int getFilterCount(){
        return filter.getFiteretItemCount();
    }

    public RVA_Weights(ArrayList<ExtraWeight> items, int from, OnListFragmentInteractionListener listener) {
        this.mValues = items;
        this.mListener = listener;
        this.from = from;
        filter = new YourFilterClass(mValues, this);
    }

    /**
     * Only swaps the list reference; the caller must notify the adapter, as publishResults does.
     */
    public void setList(ArrayList<ExtraWeight> listToSet){
        this.mValues = listToSet;
    }

    /**
     * android.widget.Filter matches on a worker thread and publishes later on the main thread, so
     * mValues is still unchanged when this returns.
     */
    public void filterList(String filterWord){
        filter.filter(filterWord);
    }


    public void update(ArrayList<ExtraWeight> mValues){
        // The parameter shadows the field, so the insert range is the new rows. Example: with 5
        // rows shown and 3 added, this calls notifyItemRangeInserted(5, 3).
        int lastPosit = getItemCount();
        // Appends to whatever list is current, which after filtering is the filter's result list,
        // and to the source list too.
        this.mValues.addAll(mValues);
        if (this.mValues != filter.elements) filter.elements.addAll(mValues);
        notifyItemRangeInserted(lastPosit, mValues.size());
        Log.e(TAG, "Updated");
    }

    public void clear(){
        // The count is taken before clearing so the removal notice covers every row that was
        // shown.
        int tamano = getItemCount();
        this.mValues.clear();
        if (this.mValues != filter.elements) filter.elements.clear();
        this.notifyItemRangeRemoved(0, tamano);
        Log.e(TAG, "Cleared");
    }

    public void addElemento(ExtraWeight elemento){
        mValues.add(0, elemento);
        if (mValues != filter.elements) filter.elements.add(0, elemento);
        notifyItemInserted(0);
        // Each later row moves down one place, which flips the parity that sets its colours.
        // Example: with 4 rows after the insert, rows 1 to 3 are rebound.
        notifyItemRangeChanged(1, (getItemCount()-1) );
    }

    public void setElemento(int position, ExtraWeight elemento){
        // Changes only the list currently shown; a position outside it makes ArrayList.set throw
        // IndexOutOfBoundsException.
        mValues.set(position, elemento);
        notifyItemChanged(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both branches inflate the same layout, so the two view types only keep even and odd rows
        // in separate recycling pools.
        switch (viewType) {
            case 0:
                return new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_weights_1, parent, false));

            default:
                return new ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_weights_1, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        // Even rows use row_2 on the circle and row_1 on the side bar, and odd rows swap them, so
        // neighbouring rows alternate.
        if(position % 2 == 0){
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color),
                    PorterDuff.Mode.SRC_ATOP);
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color));
        }else{
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color),
                    PorterDuff.Mode.SRC_ATOP);
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color));
        }
        holder.mNameView.setText(holder.mItem.T);

        // When algunComprat() is true the row shows D, or T if D is empty; otherwise it shows the
        // fixed sus_content text.
        if(User.getInstance().algunComprat()){
            holder.mObsView.setText( (!TextUtils.isEmpty(holder.mItem.D)) ? holder.mItem.D: holder.mItem.T);
        }else{
            holder.mObsView.setText(holder.mObsView.getContext().getString(R.string.sus_content));
        }


        // The position is read at click time, so it reflects inserts made since binding. It can be
        // RecyclerView.NO_POSITION when the row is no longer bound.
        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                // Notify the listener that an item has been selected.
                mListener.onListFragmentInteraction(holder.mItem, from, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        if(mValues != null && mValues.size()!= 0){
            return mValues.size();
        }

        return 0;
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final RelativeLayout mB;
        public final ImageView  mLetterView;
        public final RelativeLayout mCircleView;
        public final ImageView  mArrow;
        public final TextView mCreatedView;
        public final TextView mNameView;
        public final TextView mObsView;
        public final TextView mGradeView;
        public ExtraWeight mItem;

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
            mGradeView = view.findViewById(R.id.grade);

            // These tints do not depend on the row, so they are set once per holder instead of on
            // every bind.
            mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
            mArrow.setColorFilter(ContextCompat.getColor(mArrow.getContext(), R.color.gray_light));
        }

    }

    /**
     * Callback invoked when a row of this adapter is clicked.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ExtraWeight item, int from, int position);
    }



    static class YourFilterClass extends Filter {
        private ArrayList<ExtraWeight> elements;
        private ArrayList<ExtraWeight> filteredElements;
        private RVA_Weights adapter;

        YourFilterClass(ArrayList<ExtraWeight> elements, RVA_Weights adapter) {
            this.adapter = adapter;
            this.elements = elements;
            filteredElements = new ArrayList<>();
        }

        public int getFiteretItemCount() {
            return filteredElements.size();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A new list object on each run, as the adapter may be holding the last one as mValues.
            filteredElements = new ArrayList<>();
            final FilterResults results = new FilterResults();
            Log.e(TAG, "filter: " + constraint);

            // Matching is a case-insensitive substring test: T is lowercased and trimmed, but the
            // query is only lowercased. Example: ' Bench Press ' matches 'press' but not 'press '
            // with a trailing space. An empty query matches every row.
            for (ExtraWeight elemento : elements) {
                if (elemento.T.toLowerCase().trim().contains(constraint.toString().toLowerCase())) {
                    filteredElements.add(elemento);
                }
            }

            results.values = filteredElements;
            results.count = filteredElements.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This run's results; a later run fills another list.
            adapter.setList((ArrayList<ExtraWeight>) results.values);
            // The whole list is redrawn because the new result can differ from the old one
            // anywhere.
            adapter.notifyDataSetChanged();
        }
    }



}
