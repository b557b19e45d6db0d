/*
 * Lists Module entries in rows whose side bar and icon circle alternate colours by position
 * parity. The status text, circle drawable and tappability of each row depend on the module's
 * price, expiry time and beta flag, all decided in onBindViewHolder. Taps on enabled rows go to
 * OnListFragmentInteractionListener. The list passed to the constructor is kept by reference and
 * changed in place by update, clear, addElemento and setElemento, each followed by the matching
 * RecyclerView notification. The icon is loaded with Glide through MyCircleTransform.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Module;
import com.lorrolio.apps.igub2.ui.MyCircleTransform;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RVA_Modules extends RecyclerView.Adapter<RVA_Modules.ViewHolder> {

    private static final String TAG = "RVA_Modules";
    private final OnListFragmentInteractionListener mListener;
    private final ArrayList<Module> mValues;

    public RVA_Modules(ArrayList<Module> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }


    /**
     * Appends after the last row and notifies only the new range, starting at the old count;
     * values must not be null.
     */
    public void update(ArrayList<Module> values) {
        int itemCount = getItemCount();
        mValues.addAll(values);
        notifyItemRangeInserted(itemCount, values.size());
        Log.e(TAG, "Updated");
    }

    /**
     * The count is read before clearing so the removal notice spans every row that was shown.
     */
    public void clear() {
        int itemCount = getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, itemCount);
        Log.e(TAG, "Cleared");
    }

    /**
     * Inserting at the top shifts every other row by one and flips its parity. All rows from 1 on
     * are therefore rebound to repaint their alternating colours; with 4 rows before, positions 1
     * to 4 are marked changed.
     */
    public void addElemento(Module e) {
        mValues.add(0, e);
        notifyItemInserted(0);
        notifyItemRangeChanged(1, getItemCount()-1);
    }
    /**
     * Replaces the item and rebinds that row only; an out-of-range index throws from
     * ArrayList.set.
     */
    public void setElemento(int index, Module e) {
        mValues.set(index, e);
        notifyItemChanged(index);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same row_module_1 layout; the split by type only keeps
        // holders for even and odd positions in separate recycling pools.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_module_1, parent, false);
            return new ViewHolder(view);
        } else
            return new ViewHolder(
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.row_module_1, parent, false)
            );
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for even positions and 1 for odd positions, matching the colour alternation in
        // onBindViewHolder.
        return position % 2;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // The colour filter is applied here, but the branches below replace the background, so the
        // circle ends up with the new drawable; a recycled row keeps its drawable, whose filter is
        // cleared below.
        if (position % 2 == 0) {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
            // Even rows give the side bar row_1_color and odd rows give it row_2_color; the circle
            // filter takes the opposite colour.
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color));
        } else {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color));
        }
        // The title is upper-cased under the device locale.
        holder.mNameView.setText(mValues.get(position).title.toUpperCase(Locale.getDefault()));

        // A price of exactly "0" gives circle_1, the fixed normal_module text in the secondary
        // colour, no arrow and a disabled row. price must not be null, since equals is called on
        // it.
        if (holder.mItem.price.equals("0")) {
            holder.mCircleView.setBackgroundResource(R.drawable.circle_1);
            holder.mObsView.setText(holder.mObsView.getContext().getString(R.string.normal_module));
            holder.mObsView.setTextColor(ContextCompat.getColor(holder.mObsView.getContext(), R.color.colorTextSecondary));
            holder.mArrow.setVisibility(View.INVISIBLE);
            holder.mView.setEnabled(false);
            holder.mView.setClickable(false);
        } else {
            // The row turns red when the expiry time, taken as epoch milliseconds, lies within 7
            // whole days of now on either side, because the difference is truncated to days and
            // made absolute. An expiry 3 days ahead gives 3 and 7 days 23 hours gives 7, both red;
            // 8 days ahead or 10 days past gives 8 or 10, both green. The two branches also format
            // the date with different Utils formatters.
            if (Math.abs(TimeUnit.MILLISECONDS.toDays(holder.mItem.getExpired_at() - System.currentTimeMillis())) <= 7) {
                holder.mCircleView.setBackgroundResource(R.drawable.circle_red);
                holder.mObsView.setTextColor(ContextCompat.getColor(holder.mObsView.getContext(), R.color.red));
                holder.mObsView.setText(String.format(Locale.getDefault(), holder.mObsView.getContext().getString(R.string.off_module), Utils.format_2.format(holder.mItem.getExpired_at())));
            } else {
                holder.mCircleView.setBackgroundResource(R.drawable.circle_green);
                holder.mObsView.setTextColor(ContextCompat.getColor(holder.mObsView.getContext(), R.color.green));
                holder.mObsView.setText(String.format(Locale.getDefault(), holder.mObsView.getContext().getString(R.string.off_module), Utils.format_3.format(holder.mItem.getExpired_at())));
            }
            // Among paid modules, only those with beta equal to 0 show the arrow and stay enabled;
            // any other beta value hides the arrow and disables the row.
            if (holder.mItem.beta == 0) {
                holder.mArrow.setVisibility(View.VISIBLE);
                holder.mView.setEnabled(true);
                holder.mView.setClickable(true);
            } else {
                holder.mArrow.setVisibility(View.INVISIBLE);
                holder.mView.setEnabled(false);
                holder.mView.setClickable(false);
            }
        }
        holder.mCircleView.getBackground().clearColorFilter();

        // The listener is set on every bind, and the position is read at tap time so it follows
        // later inserts; a null listener makes the tap a no-op.
        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition());
            }
        });

        RequestOptions requestOptions = new RequestOptions()
                .transform(new MyCircleTransform());

        // The icon is cropped to a circle by MyCircleTransform and faded in over half a second.
        Glide.with(holder.mLetterView.getContext())
                .load(holder.mItem.getIcon())
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .apply(requestOptions)
                .into(holder.mLetterView);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving 0 rows.
        return (mValues == null || mValues.size() == 0) ? 0 : mValues.size();
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Module elemento, int position);
    }

    /**
     * Holds the views of one row_module_1 row, found once per holder; the arrow's grey tint is set
     * here because binding never changes it. mItem is the module last bound, which the click
     * listener reads.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView mNameView;
        public final TextView mCreatedView;
        public final TextView mObsView;
        public final ImageView mLetterView;
        public final RelativeLayout mCircleView;
        public final ImageView mArrow;
        public final TextView mGradeView;
        public final RelativeLayout mB;
        public Module mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mB = view.findViewById(R.id.lateral);
            mLetterView = view.findViewById(R.id.icon_item);
            mCircleView = view.findViewById(R.id.content_icon);
            mArrow = view.findViewById(R.id.arrow);
            mArrow.setColorFilter(ContextCompat.getColor(mArrow.getContext(), R.color.gray_light));
            mCreatedView = view.findViewById(R.id.created_at);
            mNameView = view.findViewById(R.id.name);
            mObsView = view.findViewById(R.id.obs);
            mGradeView = view.findViewById(R.id.grade);
        }
    }
}
