/*
 * Binds Menu entries into image tiles with a title, and the entry's type field decides the extra
 * state shown: none, a lock, or a lock plus an expiry countdown and a flashing offer badge. Each
 * holder sizes its tile from the screen width when it is created, and images load through Glide
 * with a crossfade. Each bind first hides the lock, offer and expiry views so a recycled holder
 * starts clean, and then the type branch turns on whatever applies. Taps pass the item, its
 * current position and its image view to the listener.
 */
package com.lorrolio.apps.igub2.rvas;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appolica.flubber.Flubber;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Menu;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RVA_Menu extends RecyclerView.Adapter<RVA_Menu.ViewHolder>{

    private final ArrayList<Menu> mValues;
    private final OnListFragmentInteractionListener mListener;
    private static final String TAG = RVA_Menu.class.getSimpleName();
    int height;

    public RVA_Menu(ArrayList<Menu> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        // Half of the screen height minus the action bar and status bar heights, plus the
        // navigation bar height; for example, (1920 - 168 - 72 + 144) / 2 = 912.
        this.height = (App.getScreen_height() - App.getActionbar_height() - App.getStatusbar_height() + App.getNavigation_height()) / 2;
    }

    /**
     * Every view type inflates row_menu, so the type only affects which recycling pool a holder
     * belongs to.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_menu, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The old count is read before appending so the inserted range starts at the previous end.
     */
    public void update(ArrayList<Menu> items){
        int size = getItemCount();
        mValues.addAll(items);
        notifyItemRangeInserted(size, items.size());
        Log.e(TAG, "Updated");
    }

    /**
     * The size is read before clearing because afterwards the count is 0.
     */
    public void clear(){
        int size = getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, size);
        Log.e(TAG, "Cleared");
    }

    /**
     * Every later row moves down one position, so the range change asks RecyclerView to rebind
     * those rows.
     */
    public void addElemento(Menu item){
        mValues.add(0, item);
        notifyItemInserted(0);
        notifyItemRangeChanged(1, getItemCount() - 1);
    }

    public void setElemento(int pos, Menu item){
        mValues.set(pos, item);
        notifyItemChanged(pos);
    }

    /**
     * The view type comes from type_menu, while onBindViewHolder chooses its branch from the type
     * field.
     */
    @Override
    public int getItemViewType(int pos){
        return mValues.get(pos).type_menu;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int pos) {
        holder.mItem = mValues.get(pos);

        // These three views start hidden on every bind, so a holder reused from a locked or
        // expiring tile does not keep showing them.
        holder.mImageLocked.setVisibility(View.GONE);
        holder.mImageOffer.setVisibility(View.GONE);
        holder.mCC.setVisibility(View.GONE);

        holder.mView.setOnClickListener(view -> {
            if(null != mListener){
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition(), holder.mImageView);
            }
        });

        // Type values other than 0, 1 and 2 match no case and get only the resets and the click
        // listener above.
        switch (holder.mItem.type){
            case 0:
                holder.mTitle.setText(holder.mItem.title);

                // With an image URL, Glide loads it with a 500 ms crossfade and a centre crop.
                if(!TextUtils.isEmpty(holder.mItem.image)){
                    Glide.with(holder.mImageView.getContext())
                            .load(holder.mItem.image)
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .apply(RequestOptions.centerCropTransform())
                            .into(holder.mImageView);
                }else{
                    // Clearing cancels any pending Glide load for the holder's previous item so it
                    // cannot land in this view later, and setImageResource(0) then leaves the view
                    // empty.
                    holder.mImageLocked.setVisibility(View.GONE);
                    Glide.with(holder.mImageView.getContext()).clear(holder.mImageView);
                    holder.mImageView.setImageResource(0);
                }

		        // Type 0 never locks, so the Utils.setBW flag is always false here.
		        Utils.setBW(holder.mImageView, false);
                break;
            case 2:
                holder.mTitle.setText(holder.mItem.title);

                if(!TextUtils.isEmpty(holder.mItem.image)){
                    Glide.with(holder.mImageView.getContext())
                            .load(holder.mItem.image)
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .apply(RequestOptions.centerCropTransform())
                            .into(holder.mImageView);
                }else{
                    holder.mImageLocked.setVisibility(View.GONE);
                    Glide.with(holder.mImageView.getContext()).clear(holder.mImageView);
                    holder.mImageView.setImageResource(0);
                }

		        // The flag is set to false before the enabled check so a holder reused from a
		        // locked tile does not keep the true setting.
		        Utils.setBW(holder.mImageView, false);
		        if(!holder.mItem.enabled){
                    holder.mImageLocked.setVisibility(View.VISIBLE);
                    Utils.setBW(holder.mImageView, true);
                }
                break;
            case 1:
                holder.mTitle.setText(holder.mItem.title);

                if(!TextUtils.isEmpty(holder.mItem.image)){
                    Glide.with(holder.mImageView.getContext())
                            .load(holder.mItem.image)
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .apply(RequestOptions.centerCropTransform())
                            .into(holder.mImageView);

                }else{
                    holder.mImageLocked.setVisibility(View.GONE);
                    Glide.with(holder.mImageView.getContext()).clear(holder.mImageView);
                    holder.mImageView.setImageResource(0);
                }

                // A tile locks when it is disabled or when caducidad is -1 or lower; a locked tile
                // gets no expiry label, and only the offer badge may appear on it.
                if(!holder.mItem.enabled || holder.mItem.caducidad <= -1){
                    holder.mImageLocked.setVisibility(View.VISIBLE);
                    Utils.setBW(holder.mImageView, true);

                    if(holder.mItem.offer){
                        holder.mImageOffer.setVisibility(View.VISIBLE);

                        Flubber.with()
                                // Set animation preset.
                                .animation(Flubber.AnimationPreset.FLASH)
                                // Set desired interpolator.
                                .interpolator(Flubber.Curve.BZR_EASE_IN)
                                // Set duration.
                                .duration(1000)
                                // Start animation.
                                .autoStart(true)
                                .createFor(holder.mImageOffer);
                    }
                }else{
                    Log.e(TAG, holder.mItem.title + ": " + Utils.format_2.format(holder.mItem.caducidad));
                    // Days and hours both come from the absolute gap, so a date already past is
                    // treated the same as one ahead. hours is the total number of hours; for
                    // example, 3 days and 5 hours ahead gives numero 3 and hours 77.
                    long diff = holder.mItem.caducidad - System.currentTimeMillis();
                    long numero = TimeUnit.MILLISECONDS.toDays(Math.abs(diff));
                    long hours = TimeUnit.MILLISECONDS.toHours(Math.abs(diff));

                    // The label appears only when the gap is within 7 days. Up to 24 total hours
                    // it shows hours, so 20 hours ahead shows 20; beyond that it shows whole days.
                    if(numero <= 7){
                        holder.mCC.setVisibility(View.VISIBLE);

                        if(hours <= 24){
                            holder.mTitle2.setText(String.format(Locale.getDefault(), holder.mTitle2.getContext().getString(R.string.caduca_hora), String.valueOf(hours)));
                        }else{
                            holder.mTitle2.setText(String.format(Locale.getDefault(), holder.mTitle2.getContext().getString(R.string.caduca_dias), String.valueOf(numero)));
                        }

                        if(holder.mItem.offer){
                            holder.mImageOffer.setVisibility(View.VISIBLE);

                            Flubber.with()
                                    // Set animation preset.
                                    .animation(Flubber.AnimationPreset.FLASH)
                                    // Set desired interpolator.
                                    .interpolator(Flubber.Curve.BZR_EASE_IN)
                                    // Set duration.
                                    .duration(1000)
                                    // Start animation.
                                    .autoStart(true)
                                    .createFor(holder.mImageOffer);
                        }
                    }
		            // Unlocked tiles go back to full colour whether or not the expiry label is
		            // shown.
		            Utils.setBW(holder.mImageView, false);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mValues != null && mValues.size() > 0 ? mValues.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public Menu mItem;
        public final ImageView mImageView, mImageOffer;
        public final RelativeLayout mImageLocked, mBlackContentView, mCC;
        public final TextView mTitle, mTitle2;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageView = view.findViewById(R.id.image);
            mImageLocked = view.findViewById(R.id.locked);
            mImageOffer = view.findViewById(R.id.icon_offer);
            mBlackContentView = view.findViewById(R.id.black_content);
            // The image and the dark overlay are both set to half the screen width in height, so a
            // screen 1080 px wide gives tiles 540 px tall.
            mImageView.getLayoutParams().height = App.getScreen_width()/2;
            mBlackContentView.getLayoutParams().height = App.getScreen_width()/2;
            mTitle = view.findViewById(R.id.title);
            mTitle2 = view.findViewById(R.id.title_2);
            mCC = view.findViewById(R.id.content_cad);
        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(Menu item, int position, View imageView);
    }
}
