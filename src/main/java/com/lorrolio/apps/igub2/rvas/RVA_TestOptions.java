/*
 * Lists test options in a RecyclerView with two row layouts, chosen per row by whether the option
 * has an icon. getItemViewType marks each row as type 0 or 1, onCreateViewHolder inflates the
 * matching layout, and bindOption fills that layout's views, loading the icon with Glide. A
 * selected option gets a highlight background instead of the alternating row colour. A tap passes
 * the bound option, its current position and the type value fixed at construction to the listener.
 */
package com.lorrolio.apps.igub2.rvas;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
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
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.TestOptions;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display a {@link TestOptions} and makes a call to the
 * specified {@link OnListFragmentInteractionListener}.
 */
public class RVA_TestOptions extends RecyclerView.Adapter<RVA_TestOptions.ViewHolder> {

    private final ArrayList<TestOptions.Option> mValues;
    private final OnListFragmentInteractionListener mListener;
    private static final String TAG = "RVA_News";
    /**
     * Plays no part in layout; it is only handed on with each listener call.
     */
    private int type=0;

    public RVA_TestOptions(ArrayList<TestOptions.Option> items, OnListFragmentInteractionListener listener, int type) {
        mValues = items;
        mListener = listener;
        this.type=type;
    }


    public void update(ArrayList<TestOptions.Option> elementos) {
        // Read before addAll so the insert notice starts at the old end; for example, 4 rows plus
        // 2 new ones gives positions 4 and 5.
        int posicionIni = getItemCount();
        mValues.addAll(elementos);
        notifyItemRangeInserted(posicionIni, elementos.size());
        Log.e(TAG, "Updated");

    }

    public void clear() {

        // Read first because getItemCount is 0 after clearing.
        int size = getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, size);
        Log.e(TAG, "Cleared");

    }

    public void addElemento(TestOptions.Option elemento) {

        mValues.add(0, elemento);
        notifyItemInserted(0);
        // Shifted rows rebind so their alternating background follows their new position.
        notifyItemRangeChanged(1, getItemCount() - 1);

    }

    public void setElemento(int posicion, TestOptions.Option elemento){

        mValues.set(posicion,elemento);
        notifyItemChanged(posicion);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        // Type 0 gets the layout without an icon; type 1 and any other value get the icon layout.
        switch (viewType){
            case 1:{
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_test_option, parent, false);
                break;
            }
            case 0:{
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_test_option_noicon, parent, false);
                break;
            }
            default:{
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_test_option, parent, false);
                break;

            }

        }

        return new ViewHolder(view);
    }

    /**
     * TextUtils.isEmpty treats a null icon like an empty one, so both give type 0 and never reach
     * the Glide load.
     */
    @Override
    public int getItemViewType(int position) {

        // Options without an icon use the plain layout
        if (TextUtils.isEmpty(mValues.get(position).getIcon())) return 0;
        else return 1;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        holder.mItem = mValues.get(position);

        // Selection overrides alternation: a selected option is transparent_blue on even and odd
        // rows alike.
        if (position % 2 == 0) {
            if (holder.mItem.isSelected()) holder.mView.setBackgroundColor(ContextCompat.getColor(holder.mView.getContext(), R.color.transparent_blue));
            else holder.mView.setBackgroundColor(ContextCompat.getColor(holder.mView.getContext(), R.color.bg_row_2));
        } else {
            if (holder.mItem.isSelected()) holder.mView.setBackgroundColor(ContextCompat.getColor(holder.mView.getContext(), R.color.transparent_blue));
            else   holder.mView.setBackgroundColor(ContextCompat.getColor(holder.mView.getContext(), R.color.bg_row_1));
        }

        bindOption(holder, position);


        holder.mView.setOnClickListener(view -> {
            if (null != mListener) {
                // Position is read at click time, so it follows later inserts; type is the
                // constructor value and is the same for every row.
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition(), type);
            }
        });
    }

    private void bindOption(ViewHolder holder, int position) {

        // The type is computed again from the holder's binding position so this branch matches the
        // layout the holder was inflated with.
        if (getItemViewType(holder.getBindingAdapterPosition())==1){

            holder.title.setText(mValues.get(position).getText());

            // Without a description the icon is hidden too, even on the icon layout.
            if (TextUtils.isEmpty(holder.mItem.getDesc())) {
                holder.desc.setVisibility(View.GONE);
                holder.img.setVisibility(View.GONE);
            }else{
                holder.desc.setVisibility(View.VISIBLE);
                holder.desc.setText(holder.mItem.getDesc());
                holder.img.setVisibility(View.VISIBLE);
                // Glide shows the avatar drawable if the icon fails to load.
                RequestOptions requestOptions = new RequestOptions().error(R.drawable.avatar);
                // The icon string is parsed as a URI and faded in over 500 ms; both listener
                // callbacks return false, which lets Glide go on to set the loaded image or the
                // error drawable on img itself.
                Glide.with(holder.img).load(Uri.parse(holder.mItem.getIcon())).transition(DrawableTransitionOptions.withCrossFade(500)) .apply(requestOptions).listener(
                        new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).into(holder.img);
            }

        }else{

            // The no-icon layout shows the option text in desc; title and img are not touched for
            // these rows.
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText(holder.mItem.getText());

        }


    }

    @Override
    public int getItemCount() {
        return (mValues==null || mValues.size()==0 ? 0 : mValues.size());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final RelativeLayout black_layout;
        public final TextView title;
        public final TextView desc;
        public final ImageView img;
        public TestOptions.Option mItem;


        public ViewHolder(View view) {
            super(view);
            mView = view;

            black_layout = view.findViewById(R.id.black_layout);
            title = view.findViewById(R.id.title);
            desc= view.findViewById(R.id.desc);
            img = view.findViewById(R.id.img);

        }
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(TestOptions.Option item, int position, int type);
    }
}
