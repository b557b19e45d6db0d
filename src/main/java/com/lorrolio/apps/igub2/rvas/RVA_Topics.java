/*
 * Lists topics in a RecyclerView and narrows them by title through the nested Filter. filterList
 * starts a run that matches against the list given at construction. publishResults then swaps
 * mValues for the result list and redraws every row, and update, clear and addElemento write to
 * both lists whenever they differ. Each row shows the title, the description or the title again, a
 * marker for new questions, and a lock or arrow image chosen by from. A tap sends the topic, from
 * and the current position to the listener.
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
import com.lorrolio.apps.igub2.objects.Topic;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display a {@link Topic} and makes a call to the
 * specified {@link OnListFragmentInteractionListener}.
 */
public class RVA_Topics extends RecyclerView.Adapter<RVA_Topics.ViewHolder> {

    private OnListFragmentInteractionListener mListener;
    private static final String TAG = "RVA_Topics";
    private int from;
    private ArrayList<Topic> mValues;
    /**
     * Created once with the constructor's list as its source, so every filter run starts from the
     * full list, not from the previous result.
     */
    private YourFilterClass filter;



    /**
     * Size of the last filter result; it is 0 until a run has reached performFiltering.
     */
    public int getFilterCount() { return filter.getFiteretItemCount();}

    public RVA_Topics(ArrayList<Topic> items, int from, OnListFragmentInteractionListener listener) {



        this.mValues = items;
        this.mListener = listener;
        this.from = from;

        filter = new YourFilterClass(mValues, this);

    }

    /**
     * Sends no notice itself; publishResults calls notifyDataSetChanged right after.
     */
    public void setList(ArrayList<Topic> filteredElements) {

        this.mValues = filteredElements;

    }

    public void filterList(String s){

        // Android's Filter matches on a worker thread and publishes on the UI thread, so the shown
        // list changes after this call returns.
        filter.filter(s);

    }


    public void update(ArrayList<Topic> elementos) {
        int posicionIni = getItemCount();
        // After a filter, mValues is the filter's result list, so items added here also go into
        // the filter's source, or the next filter run would drop them.
        mValues.addAll(elementos);
        if (mValues != filter.elements) filter.elements.addAll(elementos);
        notifyItemRangeInserted(posicionIni, elementos.size());
        Log.e(TAG, "Updated");

    }

    public void clear() {

        // Read first because getItemCount is 0 after clearing.
        int size = getItemCount();
        mValues.clear();
        if (mValues != filter.elements) filter.elements.clear();
        notifyItemRangeRemoved(0, size);
        Log.e(TAG, "Cleared");

    }

    public void addElemento(Topic elemento) {

        mValues.add(0, elemento);
        if (mValues != filter.elements) filter.elements.add(0, elemento);
        notifyItemInserted(0);
        // Shifted rows rebind so their alternating colours follow their new positions.
        notifyItemRangeChanged(1, getItemCount() - 1);

    }

    public void setElemento(int posicion, Topic elemento){

        mValues.set(posicion,elemento);
        notifyItemChanged(posicion);

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate row_topic_1, so the type only keeps even and odd rows in
        // separate recycle pools.
        if (viewType==0) return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_topic_1, parent, false));
        else return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_topic_1, parent, false));
    }

    @Override
    public int getItemViewType(int position) {

        return position % 2;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Reads the item at the position being bound.
        holder.mItem = mValues.get(position);



        // Locked topics are shown but can't be opened
        if (from==17){
            // from is fixed for the adapter, so either all rows are locked or none are; a disabled
            // view does not deliver clicks to the listener set below.
            holder.mView.setClickable(false);
            holder.mView.setEnabled(false);
            holder.mArrow.setImageResource(R.drawable.locked);
        }else{
            holder.mView.setClickable(true);
            holder.mView.setEnabled(true);
            holder.mArrow.setImageResource(R.drawable.arrow);
        }


        // Even rows tint the circle row_2_color and give mB row_1_color; odd rows swap the two, so
        // neighbouring rows alternate.
        if (position % 2 == 0){

            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mB.getContext(), R.color.row_1_color));
        }else{

            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mB.getContext(), R.color.row_2_color));
        }




        holder.mNameView.setText(holder.mItem.title);

        // Falls back to the title when the description is null or empty.
        holder.mObsView.setText(!TextUtils.isEmpty(holder.mItem.description) ? holder.mItem.description : holder.mItem.title);

        // isEmpty guards the equals call against null; only the exact string "1" shows mObs2View.
        if (!TextUtils.isEmpty(holder.mItem.new_questions) && holder.mItem.new_questions.equals("1")) holder.mObs2View.setVisibility(View.VISIBLE);
        else holder.mObs2View.setVisibility(View.GONE);

        holder.mView.setOnClickListener(view -> {
            if (null != mListener) {
                // Position is read at click time, so it indexes whichever list is shown, filtered
                // or not.
                mListener.onListFragmentInteraction(holder.mItem, from, holder.getBindingAdapterPosition());
            }
        });
    }



    @Override
    public int getItemCount() {

        return (mValues==null || mValues.size()==0 ? 0 : mValues.size());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mLetterView;
        public final ImageView mArrow;
        public final RelativeLayout mCircleView;

        public final TextView mObsView;
        public final TextView mObs2View;

        public final TextView mNameView;
        public final TextView mCreatedView;
        public final TextView mGradeView;
        public Topic mItem;
        public final RelativeLayout mB;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mB = view.findViewById(R.id.lateral);
            mLetterView = view.findViewById(R.id.icon_item);
            mCircleView= view.findViewById(R.id.content_icon);
            mArrow = view.findViewById(R.id.arrow);

            mCreatedView = view.findViewById(R.id.created_at);
            mNameView = view.findViewById(R.id.name);
            mObsView = view.findViewById(R.id.obs);
            mObs2View= view.findViewById(R.id.obs2);
            mGradeView = view.findViewById(R.id.grade);

            // Set once per holder because these tints do not depend on the bound topic.
            mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
            mArrow.setColorFilter(ContextCompat.getColor(mArrow.getContext(), R.color.gray_light));
        }

    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Topic item, int from, int position);
    }


   /**
    * Holds the source list and the latest result separately, and hands each result to the adapter
    * it was built with.
    */
   static class YourFilterClass extends Filter
    {
        private RVA_Topics adapter;
        /**
         * The same list object the adapter was constructed with.
         */
        private ArrayList<Topic> elements;
        private ArrayList<Topic> filteredElements;


    YourFilterClass(ArrayList<Topic> elements, RVA_Topics adapter)
        {
            this.adapter= adapter;
            this.elements = elements;
            this.filteredElements = new ArrayList<Topic>();
        }




        public int getFiteretItemCount() {

        return filteredElements.size();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            // A new list object on each run, so the adapter's current list is not emptied while
            // filtering runs.
            filteredElements = new ArrayList<>();
            final FilterResults results = new FilterResults();

            Log.e(TAG, "filter: " + constraint);


            // Titles are lowercased and trimmed but the constraint is only lowercased, so "alg"
            // matches "  Algebra " while " alg" does not; an empty constraint keeps every topic.
            for (Topic topic : elements) {
                if (topic.title.toLowerCase().trim().contains(constraint.toString().toLowerCase())) {
                    filteredElements.add(topic);
                }
            }

            // results.values and filteredElements are the same list, so getFiteretItemCount gives
            // the size the adapter will show.
            results.values = filteredElements;
            results.count = filteredElements.size();

            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {

            // Publishes this run's results.values, which later runs leave alone.
            adapter.setList((ArrayList<Topic>) results.values);
            // A full refresh, since the result may differ from the previous list at any position.
            adapter.notifyDataSetChanged();
        }
    }


}
