/*
 * Lists chat users one per row, each with a name and a circular avatar loaded by Glide. update
 * replaces the whole content and redraws every row. addElemento and setElemento change single rows
 * and notify only those rows. A click on a row passes the user and its current position to the
 * optional listener.
 */
package com.lorrolio.apps.igub2.rvas;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.ChatUser;
import com.lorrolio.apps.igub2.ui.MyCircleTransform;

import java.util.ArrayList;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ChatUser} and makes a call to the
 * specified {@link OnListFragmentInteractionListener}.
 */
public class RVA_ChatUsers extends RecyclerView.Adapter<RVA_ChatUsers.ViewHolder> {
    private static final String TAG = "RVA_ChatUsers";

    /**
     * The caller's list is held directly, so changes made outside these methods need their own
     * notify call.
     */
    private final ArrayList<ChatUser> mValues;
    private final OnListFragmentInteractionListener mListener;

    public RVA_ChatUsers(ArrayList<ChatUser> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    public void update(ArrayList<ChatUser> items) {
        // The list is cleared before copying, so passing the adapter's own list as items leaves it
        // empty.
        mValues.clear();
        mValues.addAll(items);
        notifyDataSetChanged();
        Log.e(TAG, "Updated");
    }

    public void clear() {
        // No removal is notified, so call update() or notify the adapter afterwards to keep the
        // view in step with the list.
        mValues.clear();
        Log.e(TAG, "Cleared");
    }

    public void addElemento(ChatUser e) {
        mValues.add(e);
        // The new user is appended, so the inserted position is the last index.
        notifyItemInserted(mValues.size() - 1);
    }

    public void setElemento(int position, ChatUser e) {
        // The position must already exist, because ArrayList.set throws on an index outside the
        // list.
        mValues.set(position, e);
        notifyItemChanged(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_chat_user, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        holder.name.setText(holder.mItem.getName());

        // Both branches use the same circle transform; an empty or null avatar loads a fixed
        // remote default image, with no error drawable.
        if (!TextUtils.isEmpty(holder.mItem.getAvatar())) {
            RequestOptions options = new RequestOptions().transform(new MyCircleTransform());
            Glide.with(holder.avatar.getContext())
                    .load(holder.mItem.getAvatar())
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .apply(options).into(holder.avatar);
        } else {
            RequestOptions options = new RequestOptions().transform(new MyCircleTransform());
            Glide.with(holder.avatar.getContext())
                    .load(Uri.parse("https://media.example/cms/resources/images/avatar.png"))
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .apply(options).into(holder.avatar);
        }

        // The position is read when the click happens, so the index stays current after rows are
        // inserted or removed.
        holder.mView.setOnClickListener(v -> {
            if (null != mListener) {
                // Notify the listener that an item has been selected.
                mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is null or empty.
        if (mValues != null && mValues.size() != 0) return mValues.size();
        return 0;
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ChatUser item, int position);
    }

    /**
     * mItem is reassigned on each bind, so a click reports the user currently shown in the
     * recycled row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView name;
        public final ImageView avatar;

        public ChatUser mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.name);
            avatar = view.findViewById(R.id.avatar);
        }
    }
}
