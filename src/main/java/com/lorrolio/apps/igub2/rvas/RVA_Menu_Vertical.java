/*
 * Shows a vertical list of Menu entries, each row loading its image with Glide and filling two
 * string resources with numbers from the item. Taps are reported through
 * OnListFragmentInteractionListener together with the from value given at construction. The
 * adapter keeps the caller's ArrayList by reference, and getElementos returns that same list.
 * update, clear, addElemento and setElemento each change the list and then send the matching
 * RecyclerView notification, so a change made to the list from outside without a notification
 * leaves the shown rows out of step.
 */
package com.lorrolio.apps.igub2.rvas;

import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.github.saran2020.dragrating.DragRatingView;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Menu;

import java.util.ArrayList;
import java.util.Locale;

public class RVA_Menu_Vertical extends RecyclerView.Adapter<RVA_Menu_Vertical.MainViewHolder> {

    private static final String TAG = "RVA_Menu_Vertical";
    private final OnListFragmentInteractionListener mListener;
    private final ArrayList<Menu> mValues;

    private int bar_width;
    private int width;
    private int height;
    private int lastAnimatedPosition = -1;
    private int itemsCount = 0;
    private static final int ANIMATED_ITEMS_COUNT = 6;
    /**
     * Value supplied by the caller and passed back unchanged in every click callback, so the
     * listener receives whichever value this adapter was built with.
     */
    int from =0;

    public RVA_Menu_Vertical(ArrayList<Menu> items, OnListFragmentInteractionListener listener,int from) {
        mValues = items;
        mListener = listener;
        this.from = from;
    }


    /**
     * Appends after the current last row and notifies only the inserted range, starting at the old
     * count; with 5 rows and 3 new items, positions 5 to 7 are inserted. values must not be null,
     * since addAll throws on null.
     */
    public void update(ArrayList<Menu> values) {
        int itemCount = getItemCount();
        mValues.addAll(values);
        notifyItemRangeInserted(itemCount, values.size());
        Log.e(TAG, "Updated");
    }

    /**
     * The count is taken before clearing so the removal notice covers every row that was shown;
     * read afterwards it would be 0.
     */
    public void clear() {
        int itemCount = getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, itemCount);
        Log.e(TAG, "Cleared");
    }

    /**
     * Inserts at the top, then marks every row that moved down as changed; with 3 rows before, the
     * count becomes 4 and positions 1 to 3 are rebound.
     */
    public void addElemento(Menu e) {
        mValues.add(0, e);
        notifyItemInserted(0);
        notifyItemRangeChanged(1, getItemCount()-1);

    }
    /**
     * Replaces the item in place and rebinds only that row; an index outside 0..size-1 throws from
     * ArrayList.set.
     */
    public void setElemento(int index, Menu e) {
        mValues.set(index, e);
        notifyItemChanged(index);
    }
    public ArrayList<Menu> getElementos(){
        return mValues;
    }

    @Override
    public MainViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Half of the screen height that remains after removing the action bar, the status bar and
        // 48dp in pixels, recomputed each time a holder is created. For example, a 1920 px screen
        // with a 168 px bar, a 72 px status bar and 48dp at density 3 (144 px) gives
        // (1920-168-72-144)/2 = 768.
        height = ((App.getScreen_height() - App.getActionbar_height() - App.getStatusbar_height()) - Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, parent.getContext().getResources().getDisplayMetrics())))/2;
        width = App.getScreen_width();
        return new ViewHolder1(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.row_vertical_data, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(final MainViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns ViewHolder1.
        ViewHolder1 h = (ViewHolder1) holder;
        h.mItem = mValues.get(position);
        RequestOptions requestOptions = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(10));
        // The load is posted to the view's queue, and the lambda reads h.mItem when it runs, so it
        // loads whichever item the holder carries at that moment. The image string is parsed as a
        // Uri, cropped to fill, given 10 px rounded corners and cross-faded over one second.
        h.imageView.post(() -> Glide.with(h.imageView.getContext())
                        .load(Uri.parse(h.mItem.image))
                        .transition(DrawableTransitionOptions.withCrossFade(1000))
                        .apply(requestOptions)
                        .into(h.imageView));
        // The rating view is hidden on every bind, and the separator line takes the primary
        // colour.
        h.starts.setVisibility(View.INVISIBLE);
        int color = ContextCompat.getColor(h.starts.getContext(), R.color.colorPrimary);
        h.textView1.setText(h.mItem.title);
        h.textView1.setVisibility(View.VISIBLE);
        // Both texts fill a localized format string with a number from the item, using the device
        // locale.
        h.textView2.setText(String.format(Locale.getDefault(), h.textView2.getContext().getText(R.string.bono_gradle).toString(), h.mItem.requied_bonus));
        h.textView3.setText(String.format(Locale.getDefault(), h.textView2.getContext().getText(R.string.delivered_hours).toString(), h.mItem.delivered_hours));
        h.line.setBackgroundColor(color);
        // Only the overlay view takes taps. The position is read at tap time so that it reflects
        // inserts made since binding, and a null listener turns the tap into a no-op.
        h.mTransp2.setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onListFragmentInteraction(h.mItem, holder.getBindingAdapterPosition(),from);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView sees 0 rows instead of a
        // NullPointerException.
        return (mValues == null || mValues.size() == 0) ? 0 : mValues.size();
    }

    /**
     * Row tap callback that receives the tapped item, its current adapter position and this
     * adapter's from value.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Menu elemento, int position,int from);
    }

    /**
     * Base holder type that the adapter is declared against; binding itself works on the
     * ViewHolder1 subclass.
     */
    public static class MainViewHolder extends RecyclerView.ViewHolder {
        public MainViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Holds the views of one row_vertical_data row, looked up once on creation, plus the item last
     * bound to it; the click handler and the posted image load both read that item.
     */
    public static class ViewHolder1 extends MainViewHolder {
        public final View mView;
        public final ImageView imageView;
        public RelativeLayout content;
        public final TextView textView1;
        public final TextView textView2;
        public final TextView textView3;
        public final DragRatingView starts;
        public final View line;
        public final RelativeLayout mTransp2;
        public Menu mItem;

        private ViewHolder1(View view) {
            super(view);
            mView = view;
            imageView = view.findViewById(R.id.image_bg);
            content = view.findViewById(R.id.content);
            textView1 = view.findViewById(R.id.text_1);
            textView2 = view.findViewById(R.id.text_2);
            textView3 = view.findViewById(R.id.text_3);
            starts = view.findViewById(R.id.slide_rating);
            line = view.findViewById(R.id.line);
            mTransp2 = view.findViewById(R.id.transp2);
        }
    }
}
