/*
 * Lists ExtraCode rows with a text filter and reports taps together with the from value given at
 * construction. The Filter subclass starts with the adapter's own list as its source. Each pass
 * builds a new list of the items whose T contains the query, and on publish it makes that list the
 * adapter's data and redraws every row. update, clear and addElemento also change the filter's
 * source whenever it is a different list from the one on screen, so the next filter pass sees
 * them. The row's body text depends on the current User.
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
import com.lorrolio.apps.igub2.objects.ExtraCode;
import com.lorrolio.apps.igub2.objects.User;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ExtraCode} and makes a call to the
 * specified {@link RVA_Codes.OnListFragmentInteractionListener}.
 */
public class RVA_Codes extends RecyclerView.Adapter<RVA_Codes.ViewHolder> {

	private static final String TAG = "RVA_Codes";

	/**
	 * Replaced by setList when a filter is published, so bind then works on the filtered list;
	 * update, clear and addElemento also change the filter's source.
	 */
	private ArrayList<ExtraCode> mValues;
	private OnListFragmentInteractionListener mListener;
	/**
	 * Not used by binding; it is only handed back to the listener with each tap.
	 */
	private int from;


	private YourFilterClass filter;

	/**
	 * Holds the adapter and its source list; filtering runs off the main thread and publishing
	 * runs on it, as android.widget.Filter arranges.
	 */
	static class YourFilterClass extends Filter {

		private RVA_Codes adapter;
		/**
		 * The same object as the adapter's first list, so until a filter is published, edits to
		 * mValues already reach it.
		 */
		private ArrayList<ExtraCode> elements;
		/**
		 * A new list for every pass, handed to the adapter as its new data, so the list on
		 * screen is never changed from the filter's thread.
		 */
		private ArrayList<ExtraCode> filteredElements;

		YourFilterClass(ArrayList<ExtraCode> elements, RVA_Codes adapter) {
			this.adapter = adapter;
			this.elements = elements;
			this.filteredElements = new ArrayList<>();
		}

		public int getFiteretItemCount() {
			// Size of the last pass's result; 0 before any filter has run.
			return filteredElements.size();
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			filteredElements = new ArrayList<>();
			final FilterResults results = new FilterResults();

			Log.e(TAG, "filter: "+ constraint);

			for (final ExtraCode element: elements) {
				// T is lowercased and trimmed, and the query only lowercased: "ab" matches " xAbc
				// ", " ab" does not, and an empty query matches every element.
				if (element.T.toLowerCase().trim().contains(constraint.toString().toLowerCase())){
					filteredElements.add(element);
				}
			}

			results.values = filteredElements;
			results.count = filteredElements.size();

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// From here on mValues is the filtered list, so later edits and binds act on it.
			adapter.setList((ArrayList<ExtraCode>) results.values);
			adapter.notifyDataSetChanged();
		}
	}

	public int getFilterCount(){
		return filter.getFiteretItemCount();
	}

	public void setList(ArrayList<ExtraCode> list) {
		this.mValues = list;
	}

	/**
	 * The result arrives later, so getFilterCount called right after still returns the previous
	 * pass's count.
	 */
	public void filterList(String filteret) {
		filter.filter(filteret);
	}


	public RVA_Codes(ArrayList<ExtraCode> items, int from, OnListFragmentInteractionListener listener) {
		mValues = items;
		mListener = listener;
		this.from = from;
		// The filter gets the same list object that mValues now points to.
		filter = new YourFilterClass(mValues, this);
	}

	public void update(ArrayList<ExtraCode> items) {

		int last = getItemCount();
		mValues.addAll(items);
		// Before any filter, mValues and elements are one list, so adding to both would insert
		// each item twice; after a filter, new items go into the view even if they don't match the
		// query.
		if (mValues != filter.elements) filter.elements.addAll(items);
		this.notifyItemRangeInserted(last, items.size());

		Log.e(TAG, "Updated");
	}

	public void clear() {

		int last = getItemCount();
		mValues.clear();
		if (mValues != filter.elements) filter.elements.clear();
		this.notifyItemRangeRemoved( 0,	last);

		Log.e(TAG, "Cleared");
	}

	public void addElemento(ExtraCode elemento) {
		mValues.add(0, elemento);
		if (mValues != filter.elements) filter.elements.add(0, elemento);
		notifyItemInserted(0);
		notifyItemRangeChanged(1, getItemCount()-1);
	}

	/**
	 * Unlike the other edits this changes only the list on screen; after a filter, the filter's
	 * source keeps the earlier element.
	 */
	public void setElemento(int position, ExtraCode elemento) {
		mValues.set(position, elemento);
		notifyItemChanged(position);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// Both view types use the same layout; the parity from getItemViewType only keeps even and
		// odd rows in separate recycling pools.
		switch (viewType){
			case 0:{
				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.row_codes_1, parent, false);
				return new ViewHolder(view);
			}
			default: {
				View view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.row_codes_1, parent, false);
				return new ViewHolder(view);
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		return (position % 2);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {

		holder.mItem = mValues.get(position);


		// Even rows tint the circle with row_2_color over a row_1_color stripe, and odd rows swap
		// the two; SRC_ATOP keeps the drawable's shape.
		if(position % 2 == 0){
			holder.mCircleView.getBackground().setColorFilter(
					ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color),
					PorterDuff.Mode.SRC_ATOP
			);
			holder.mB.setBackgroundColor(
					ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color)
			);
		} else {
			holder.mCircleView.getBackground().setColorFilter(
					ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color),
					PorterDuff.Mode.SRC_ATOP
			);
			holder.mB.setBackgroundColor(
					ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color)
			);
		}

		holder.mNameView.setText(holder.mItem.T);

		// When algunComprat() is true, the body shows D, or T if D is empty; otherwise it shows
		// the sus_content string.
		if(User.getInstance().algunComprat()){
			holder.mObsView.setText(
					!TextUtils.isEmpty(holder.mItem.D)? holder.mItem.D : holder.mItem.T
			);
		} else {
			holder.mObsView.setText(
					holder.mObsView.getContext().getString(R.string.sus_content)
			);
		}

		holder.mView.setOnClickListener(view -> {
			if (null != mListener) {
				mListener.onListFragmentInteraction(holder.mItem, from, holder.getBindingAdapterPosition());
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so RecyclerView sees 0 rows rather than a crash.
		if (mValues != null && mValues.size() != 0) {
			return mValues.size();
		} else {
			return 0;
		}
	}

	/**
	 * The icon and arrow tints don't depend on the item, so they are set once here instead of on
	 * every bind.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		public final View mView;
		public final RelativeLayout mB;
		public final ImageView mLetterView;
		public final RelativeLayout mCircleView;
		public final TextView mGradeView;
		public final ImageView mArrow;
		public final TextView mNameView;
		public final TextView mObsView;
		public final TextView mCreatedView;
		public ExtraCode mItem;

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

			mLetterView.setColorFilter(ContextCompat.getColor(mLetterView.getContext(), R.color.white));
			mArrow.setColorFilter(ContextCompat.getColor(mArrow.getContext(), R.color.gray_light));
		}

	}

	/**
	 * Callback for clicks on a code row.
	 */
	public interface OnListFragmentInteractionListener {
		void onListFragmentInteraction(ExtraCode item, int from, int pos);
	}
}
