/*
 * Shows a list of Payment rows in a RecyclerView, striping even and odd rows with swapped colours
 * and marking each payment green or red by whether it is enabled. The caller's list is kept, not
 * copied: update, clear, addElemento and setElemento change it in place and then send the matching
 * RecyclerView notification, so changes made to it elsewhere reach the screen only after a
 * notification. Binding fills the uppercased title, the price, the two dates and a circle-cropped
 * module icon loaded with Glide.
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
import com.lorrolio.apps.igub2.objects.Payment;
import com.lorrolio.apps.igub2.ui.MyCircleTransform;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class RVA_Payments extends RecyclerView.Adapter<RVA_Payments.ViewHolder> {
    private static final String TAG = "RVA_Payments";
    /**
     * Shared with the caller that built the adapter; each mutator below edits it directly.
     */
    private final ArrayList<Payment> mValues;
    private final OnListFragmentInteractionListener mListener;

    public RVA_Payments(ArrayList<Payment> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    public void update(ArrayList<Payment> items){
        // The old count is read before addAll, since afterwards it would already include the new
        // items; with 10 rows and 5 new ones, rows 10 to 14 are announced as inserted.
        final int positionStart = getItemCount();
        mValues.addAll(items);
        notifyItemRangeInserted(positionStart, items.size());
        Log.e(TAG, "Updated");
    }

    public void clear() {
        // Read before clearing, because getItemCount returns 0 once the list is empty and the
        // removal would then cover no rows.
        int size = getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, size);
        Log.e(TAG, "Cleared");
    }
    public void addElemento(Payment elemento) {
        mValues.add(0, elemento);
        notifyItemInserted(0);
        // Inserting at the top shifts every later row by one, flipping its parity, so all rows
        // from 1 to the end are rebound to swap their stripe colours; with 3 rows before the call,
        // rows 1 to 3 are refreshed.
        notifyItemRangeChanged(1, getItemCount() - 1);
    }

    public void setElemento(int position, Payment elemento) {
        // ArrayList.set replaces the item and throws IndexOutOfBoundsException when the position
        // is outside the list.
        mValues.set(position, elemento);
        notifyItemChanged(position);
    }

    @Override
    public RVA_Payments.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both branches inflate row_payments_1, so even and odd rows share one layout but sit in
        // separate recycling pools because their view types differ.
        switch(viewType){
            case 0: return new RVA_Payments.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_payments_1, parent, false));
            default: return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_payments_1, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Gives 0 for even positions and 1 for odd ones, the same parity that onBindViewHolder
        // uses for its colours.
        return position % 2;
    }

    @Override
    public void onBindViewHolder(final RVA_Payments.ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        // Even rows get a row_1_color strip with a row_2_color circle; odd rows swap the two
        // colours.
        if (position % 2 == 0) {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color), PorterDuff.Mode.SRC_ATOP);
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color));
        } else {
            holder.mCircleView.getBackground().setColorFilter(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_1_color), PorterDuff.Mode.SRC_ATOP);
            holder.mB.setBackgroundColor(ContextCompat.getColor(holder.mCircleView.getContext(), R.color.row_2_color));
        }
        holder.mNameView.setText(mValues.get(position).getModule_title().toUpperCase(Locale.getDefault()));
        // Two decimals in the default locale followed by the euro sign, so a price of 12.5 shows
        // as "12.50 €" in a locale that uses a decimal point.
        holder.mPrice.setText(String.format(Locale.getDefault(), "%1$.2f €", holder.mItem.getPrice()));
        // The circle background is replaced here, after the colour filter above was applied to the
        // previous background drawable. A recycled row keeps the same drawable, so the filter is
        // then cleared to let the green or red show.
        if(holder.mItem.isEnabled()){
            holder.mCircleView.setBackgroundResource(R.drawable.circle_green);
            holder.mObsView.setTextColor(ContextCompat.getColor(holder.mObsView.getContext(), R.color.green));
            // Both timestamps go through Long.valueOf, which throws NumberFormatException if a
            // value is not a whole number, and are formatted by Utils.format_4 and Utils.format_5
            // into the valido string.
            holder.mObsView.setText(String.format(Locale.getDefault(), holder.mObsView.getContext().getString(R.string.valido), Utils.format_4.format(Long.valueOf(holder.mItem.getCreated_at())), Utils.format_5.format(Long.valueOf(holder.mItem.getExpired_at()))));
        } else {
            holder.mCircleView.setBackgroundResource(R.drawable.circle_red);
            holder.mObsView.setTextColor(ContextCompat.getColor(holder.mObsView.getContext(), R.color.red));
            holder.mObsView.setText(String.format(Locale.getDefault(), holder.mObsView.getContext().getString(R.string.expirado), Utils.format_4.format(Long.valueOf(holder.mItem.getCreated_at())), Utils.format_5.format(Long.valueOf(holder.mItem.getExpired_at()))));
        }
        holder.mCircleView.getBackground().clearColorFilter();

        holder.mView.setOnClickListener(view -> {
            // The position is read when the click happens, so it reflects rows inserted or removed
            // since binding.
            if (null != mListener)
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition());
        });
        // The circle transform is applied to the icon before the 500 ms cross-fade shows it.
        RequestOptions options = new RequestOptions();
        options.transform(new MyCircleTransform());
        Glide.with(holder.mLetterView.getContext())
                .load(holder.mItem.getModule_icon())
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .apply(options)
                .into(holder.mLetterView);
    }

    @Override
    public int getItemCount() {
        // Also guards against a null list, which the constructor accepts without a check.
        if(mValues == null || mValues.size() == 0)
            return 0;
        return mValues.size();
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Payment item, int posicion_item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mLetterView;

        public final RelativeLayout mCircleView;
        public final TextView mNameView;
        public final TextView mObsView;
        public final TextView mPrice;
        /**
         * Set again on every bind, so it always holds the item currently shown in this row.
         */
        public Payment mItem;
        /**
         * The lateral strip whose background carries the stripe colour.
         */
        public final RelativeLayout mB;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mB = view.findViewById(R.id.lateral);
            mCircleView = view.findViewById(R.id.content_icon);
            mLetterView = view.findViewById(R.id.icon_item);
            mNameView = view.findViewById(R.id.name);
            mObsView = view.findViewById(R.id.obs);
            mPrice = view.findViewById(R.id.price);

            // Disables the root view. setOnClickListener in onBindViewHolder makes it clickable
            // again, but a disabled view performs no click, so taps on a row do nothing.
            view.setEnabled(false);
            view.setClickable(false);
        }
    }
}
