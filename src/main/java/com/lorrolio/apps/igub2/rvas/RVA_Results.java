/*
 * Shows DoubleResults entries as rows with a title and a second text line, using alternating
 * background colours by position. Colours are resolved through the Context passed to the
 * constructor rather than through each row's view.
 */
package com.lorrolio.apps.igub2.rvas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.DoubleResults;

import java.util.List;

public class RVA_Results extends RecyclerView.Adapter<RVA_Results.ViewHolder> {

    /**
     * Used only to resolve row background colours.
     */
    private Context ctx;
    private final List<DoubleResults> mValues;

    public RVA_Results(Context context, List<DoubleResults> items) {
        mValues = items;
        ctx = context;
    }

    @Override
    public RVA_Results.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_results, parent, false);
        return new RVA_Results.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RVA_Results.ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        // Even positions use bg_row_1 and odd ones bg_row_2, so adjacent rows always differ.
        if (position % 2 == 0) {
            holder.mView.setBackgroundColor(ContextCompat.getColor(ctx, R.color.bg_row_1));
        } else {
            holder.mView.setBackgroundColor(ContextCompat.getColor(ctx, R.color.bg_row_2));
        }

        holder.title.setText(holder.mItem.title);
        holder.obs.setText(holder.mItem.obs);

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final AppCompatTextView title;
        public final AppCompatTextView obs;

        /**
         * Set on each bind to the entry this row shows.
         */
        public DoubleResults mItem;



        public ViewHolder(View view) {
            super(view);
            mView = view;

            title = view.findViewById(R.id.title);
            obs = view.findViewById(R.id.obs);
        }
    }
}
