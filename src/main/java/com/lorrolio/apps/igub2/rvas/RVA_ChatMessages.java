/*
 * Shows a chat log that mixes the user's own messages, other users' messages, and system notices
 * for welcome, login and logout. getItemViewType maps each message class to a code: 1 for own, 2
 * for another user, 3 for a notice. onCreateViewHolder inflates the layout for that code, and
 * onBindViewHolder fills the row by the same code. The list passed in is kept and changed in place
 * by update, clear, addElemento and setElemento, and each of them sends the matching notify call.
 * A click on any row passes the item and its current position to the optional listener.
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
import com.lorrolio.apps.igub2.objects.ChatLoginMessage;
import com.lorrolio.apps.igub2.objects.ChatLogoutMessage;
import com.lorrolio.apps.igub2.objects.ChatMessage;
import com.lorrolio.apps.igub2.objects.ChatMyMessage;
import com.lorrolio.apps.igub2.objects.ChatUserMessage;
import com.lorrolio.apps.igub2.objects.ChatWelcomeMessage;
import com.lorrolio.apps.igub2.ui.MyCircleTransform;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ChatMessage} and makes a call to the
 * specified {@link OnListFragmentInteractionListener}.
 */
public class RVA_ChatMessages extends RecyclerView.Adapter<RVA_ChatMessages.ViewHolder> {
    private static final String TAG = "RVA_ChatMessages";

    /**
     * The caller's own list, not a copy; if the caller changes it without using these methods, it
     * must notify the adapter itself.
     */
    private final ArrayList<ChatMessage> mValues;
    private final OnListFragmentInteractionListener mListener;

    public RVA_ChatMessages(ArrayList<ChatMessage> items, OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    public void update(ArrayList<ChatMessage> items) {
        // The old size is read before appending, so the notified range starts at the old end: with
        // 4 rows, adding 3 notifies positions 4 to 6.
        int count = getItemCount();
        mValues.addAll(items);
        notifyItemRangeInserted(count, items.size());
        Log.e(TAG, "Updated");
    }

    public void clear() {
        // The size is captured before clearing so the removal range covers every old row.
        int count = getItemCount();
        mValues.clear();
        notifyItemRangeRemoved(0, count);
        Log.e(TAG, "Cleared");
    }

    public void addElemento(ChatMessage m) {
        mValues.add(m);
        notifyItemInserted(mValues.size() - 1);
    }

    /**
     * The position must already exist, because ArrayList.set throws on an index outside the list.
     */
    public void setElemento(int position, ChatMessage m) {
        mValues.set(position, m);
        notifyItemChanged(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // getItemViewType only returns 1, 2 or 3, so the default case simply repeats the notice
        // layout.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.my_message, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.user_message, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bot_message, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.bot_message, parent, false);
        }
        return new ViewHolder(view);
    }

    public int getItemViewType(int position) {
        // Notice classes are checked first; anything that is neither a notice nor a ChatMyMessage
        // becomes type 2, which onBindViewHolder casts to ChatUserMessage.
        if ((mValues.get(position) instanceof ChatWelcomeMessage) || (mValues.get(position) instanceof ChatLoginMessage) || (mValues.get(position) instanceof ChatLogoutMessage))
            return 3;
        if (mValues.get(position) instanceof ChatMyMessage)
            return 1;
        return 2;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        if (getItemViewType(position) == 1) {
            // Own messages set only the text, with no name, avatar or time.
            holder.message.setText(((ChatMyMessage) holder.mItem).getContent());
        } else if (getItemViewType(position) == 2) {
            // Consecutive messages from the same user hide the name and avatar
            if (position > 0 && mValues.get(position - 1) != null && (mValues.get(position - 1) instanceof ChatUserMessage) && (((ChatUserMessage) mValues.get(position - 1)).getUser().getId().equals(((ChatUserMessage) holder.mItem).getUser().getId()))) {
                holder.message.setText(((ChatUserMessage) holder.mItem).getMessage().getContent());
                holder.text_message_time.setText(Utils.format_hour.format(holder.mItem.getTimestamp()));
                // For rows A, A, B from users A and B, the second row hides the name; INVISIBLE
                // keeps the avatar's space so the grouped text stays aligned with the first row.
                holder.name.setVisibility(View.GONE);
                holder.avatar.setVisibility(View.INVISIBLE);
            } else {
                // Visibility is reset on purpose because holders are recycled: a holder last used
                // for a grouped row would otherwise keep its hidden name and avatar.
                holder.name.setVisibility(View.VISIBLE);
                holder.avatar.setVisibility(View.VISIBLE);
                holder.name.setText(((ChatUserMessage) holder.mItem).getUser().getName());
                holder.message.setText(((ChatUserMessage) holder.mItem).getMessage().getContent());
                holder.text_message_time.setText(Utils.format_hour.format(holder.mItem.getTimestamp()));

                if (!TextUtils.isEmpty(((ChatUserMessage) holder.mItem).getUser().getAvatar())) {
                    // If the user's avatar fails to load, the local avatar drawable is shown
                    // instead.
                    RequestOptions options = new RequestOptions().transform(new MyCircleTransform()).error(R.drawable.avatar).circleCrop();
                    Glide.with(holder.avatar.getContext())
                            .load(((ChatUserMessage) holder.mItem).getUser().getAvatar())
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .apply(options).into(holder.avatar);
                } else {
                    // Users with an empty or null avatar get a fixed remote default image, here
                    // without an error drawable.
                    RequestOptions options = new RequestOptions().transform(new MyCircleTransform());
                    Glide.with(holder.avatar.getContext())
                            .load(Uri.parse("https://media.example/cms/resources/images/avatar.png"))
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .apply(options).into(holder.avatar);
                }
            }
        } else {
            if (holder.mItem instanceof ChatWelcomeMessage) {
                // Each notice string resource is a format pattern that is filled with the user's
                // name.
                holder.message.setText(String.format(Locale.getDefault(), holder.message.getContext().getString(R.string.chat_welcome), ((ChatWelcomeMessage) holder.mItem).getName()));
            } else if (holder.mItem instanceof ChatLoginMessage) {
                holder.message.setText(String.format(Locale.getDefault(), holder.message.getContext().getString(R.string.chat_login), ((ChatLoginMessage) holder.mItem).getName()));
            } else {
                // Any type-3 item that is neither welcome nor login is cast as a logout notice.
                holder.message.setText(String.format(Locale.getDefault(), holder.message.getContext().getString(R.string.chat_logout), ((ChatLogoutMessage) holder.mItem).getName()));
            }
        }

        // The position is read when the click happens, not when the row is bound, so rows moved by
        // later inserts report their current index.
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
        void onListFragmentInteraction(ChatMessage item, int position);
    }

    /**
     * All four views are looked up in every layout, and mItem is reassigned on each bind, so a
     * click always reports the message currently shown.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView name;
        public final ImageView avatar;
        public final TextView message;
        public final TextView text_message_time;

        public ChatMessage mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            name = view.findViewById(R.id.name);
            message = view.findViewById(R.id.message);
            avatar = view.findViewById(R.id.avatar);
            text_message_time = view.findViewById(R.id.text_message_time);
        }
    }
}
