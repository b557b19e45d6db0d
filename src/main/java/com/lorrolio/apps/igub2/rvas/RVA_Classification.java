/*
 * Shows a ranked list of Classification rows in a RecyclerView and reports row taps to a listener.
 * The adapter keeps the caller's list by reference, and update, clear, addElemento and setElemento
 * change it and then tell RecyclerView which rows moved. onBindViewHolder chooses how to load the
 * avatar from the row's "me" flag, the row's stealth flag and the stealth flag of the User
 * singleton. It also formats the points, puts a tinted medal on the first three positions and
 * alternates the stripe colour.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.lorrolio.apps.igub2.objects.Classification;
import com.lorrolio.apps.igub2.objects.User;
import com.lorrolio.apps.igub2.ui.MyCircleTransform;
import com.lorrolio.apps.igub2.utils.Utils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * {@link RecyclerView.Adapter} that can display {@link Classification}s.
 */
public class RVA_Classification extends RecyclerView.Adapter<RVA_Classification.ViewHolder> {

	private static final String TAG = "RVA_Classification";

	/**
	 * The list given to the constructor, not a copy, so changes made here also reach the caller's
	 * list.
	 */
	private final ArrayList<Classification> mValues;
	private final OnListFragmentInteractionListener mListener;


	public RVA_Classification(ArrayList<Classification> items, OnListFragmentInteractionListener listener) {
		mValues = items;
		mListener = listener;
	}

	/**
	 * The count is read before appending, so the inserted range starts at the old end: with 5 rows
	 * and 3 new items, rows 5 to 7 are reported.
	 */
	public void update(ArrayList<Classification> items) {

		int last = getItemCount();
		mValues.addAll(items);
		this.notifyItemRangeInserted(last, items.size());

		Log.e(TAG, "Updated");
	}

	public void clear() {

		// The count is read before clearing so the removed range covers every old row; reading it
		// afterwards would give 0.
		int last = getItemCount();
		mValues.clear();
		this.notifyItemRangeRemoved( 0,	last);

		Log.e(TAG, "Cleared");
	}

	/**
	 * The rows below the new one are rebound as well, because medal and stripe depend on position:
	 * the old first row moves to position 1 and must swap gold for silver.
	 */
	public void addElemento(Classification elemento) {
		mValues.add(0, elemento);
		notifyItemInserted(0);
		notifyItemRangeChanged(1, getItemCount()-1);
	}

	public void setElemento(int position, Classification elemento) {
		// The position must already exist; ArrayList.set throws IndexOutOfBoundsException outside
		// 0..size-1.
		mValues.set(position, elemento);
		notifyItemChanged(position);
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_classification, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {

		holder.mItem = mValues.get(position);

		holder.mB.setBackgroundColor(Utils.getGreen2RedColor(holder.getBindingAdapterPosition(), getItemCount()));

		// A "me" value of "1" marks the current user's row, which gets the highlight background;
		// me, stealth and points must be non-null here.
		if (holder.mItem.me.equals("1")) {

			holder.mView.setBackgroundColor(ContextCompat.getColor(holder.mView.getContext(), R.color.colorPrimaryLight1));

			// A non-empty avatar is loaded cropped to a circle, with R.drawable.avatar shown if
			// loading fails; an empty one loads the default avatar image.
			if (!TextUtils.isEmpty(holder.mItem.avatar)) {
				RequestOptions ro = new RequestOptions()
						.transform(new MyCircleTransform())
						.error(R.drawable.avatar)
						.circleCrop();

				Glide.with(holder.mAvatar.getContext())
						.load(holder.mItem.avatar)
						.transition(DrawableTransitionOptions.withCrossFade(500))
						.apply(ro)
						.into(holder.mAvatar);
			} else {
				RequestOptions ro = new RequestOptions()
						.transform(new MyCircleTransform());

				Glide.with(holder.mAvatar.getContext())
						.load(Uri.parse("https://avatars.example/cms/resources/images/avatar.png"))
						.transition(DrawableTransitionOptions.withCrossFade(500))
						.apply(ro)
						.into(holder.mAvatar);
			}
		} else {

			if (!TextUtils.isEmpty(holder.mItem.avatar)) {
				RequestOptions ro;
				// If either the row's user or the current user has stealth "1", the circle
				// transform and crop are dropped and only the error fallback stays.
				if(holder.mItem.stealth.equals("1") || User.getInstance().stealth.equals("1")) {
					ro = new RequestOptions()
							.error(R.drawable.avatar);
				} else {
					ro = new RequestOptions()
							.transform(new MyCircleTransform())
							.error(R.drawable.avatar)
							.circleCrop();
				}

				Glide.with(holder.mAvatar.getContext())
						.load(holder.mItem.avatar)
						.transition(DrawableTransitionOptions.withCrossFade(500))
						.apply(ro)
						.listener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								// Returning false lets Glide go on and put the result or error
								// drawable into the view.
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								return false;
							}
						})
						.into(holder.mAvatar);
			} else {
				RequestOptions ro;
				if(holder.mItem.stealth.equals("1") || User.getInstance().stealth.equals("1")) {
					ro = new RequestOptions()
							.error(R.drawable.avatar);
				} else {
					ro = new RequestOptions()
							.transform(new MyCircleTransform())
							.error(R.drawable.avatar)
							.circleCrop();
				}

				Glide.with(holder.mAvatar.getContext())
						.load(Uri.parse("https://avatars.example/cms/resources/images/avatar.png"))
						.transition(DrawableTransitionOptions.withCrossFade(500))
						.apply(ro)
						.listener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								// Once the default image is ready, it is turned black-and-white or
								// not according to the row's stealth flag; returning false still
								// lets Glide show it.
								Utils.setBW(holder.mAvatar, holder.mItem.stealth.equals("1"));
								return false;
							}
						})
						.into(holder.mAvatar);
			}
		}

		holder.mNameView.setText(holder.mItem.alias);

		// In snapshot mode 999 is added to the stored points, so "1" shows as 1,000 in an English
		// locale. In both branches points must parse as an int or a NumberFormatException is
		// thrown.
		if(holder.mObsView.getResources().getInteger(R.integer.mode_snapshots) == 1){
			holder.mObsView.setText(
					NumberFormat.getNumberInstance(Locale.getDefault()).format(999 + Integer.parseInt(holder.mItem.points))
			);
		} else {
			holder.mObsView.setText(
					NumberFormat.getNumberInstance(Locale.getDefault()).format(Integer.valueOf(holder.mItem.points))
			);
		}

		// The rank text comes from the item's own position field, not from the adapter position.
		holder.p.setText(holder.mItem.position);

		// Every branch sets visibility because holders are recycled; INVISIBLE keeps the medal's
		// space so the rows stay aligned.
		if(position == 0){
			holder.mMedal.setColorFilter(
					ContextCompat.getColor(holder.mMedal.getContext(), R.color.gold)
			);
			holder.mMedal.setVisibility(View.VISIBLE);

		} else if(position == 1){
			holder.mMedal.setColorFilter(
					ContextCompat.getColor(holder.mMedal.getContext(), R.color.silver)
			);
			holder.mMedal.setVisibility(View.VISIBLE);

		} else if(position == 2){
			holder.mMedal.setColorFilter(
					ContextCompat.getColor(holder.mMedal.getContext(), R.color.bronze)
			);
			holder.mMedal.setVisibility(View.VISIBLE);

		} else {
			holder.mMedal.setVisibility(View.INVISIBLE);
		}

		if(position % 2 == 0){
			holder.mB.setBackgroundColor(
					ContextCompat.getColor(holder.mB.getContext(), R.color.row_1_color)
			);
		} else {
			holder.mB.setBackgroundColor(
					ContextCompat.getColor(holder.mB.getContext(), R.color.row_2_color)
			);
		}

		// The position is read at click time, so it reflects rows inserted after this bind.
		holder.mView.setOnClickListener(view -> {
			if (null != mListener) {
				mListener.onListFragmentInteraction(holder.mItem, holder.getBindingAdapterPosition());
			}
		});
	}

	@Override
	public int getItemCount() {
		if (mValues != null && mValues.size() != 0) {
			return mValues.size();
		} else {
			return 0;
		}
	}

	/**
	 * Caches the row's child views, looked up by id once per inflated row; mItem is replaced on
	 * each bind and read by the click handler.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		public final View mView;
		public final RelativeLayout mB;
		public final ImageView mAvatar;
		public final TextView p;
		public final TextView mNameView;
		public final ImageView mMedal;
		public final TextView mObsView;
		public final TextView mCreatedView;
		public Classification mItem;

		public ViewHolder(View view) {
			super(view);
			mView = view;
			mB = view.findViewById(R.id.lateral);
			mAvatar = view.findViewById(R.id.avatar);
			p = view.findViewById(R.id.p);
			mMedal = view.findViewById(R.id.medal);
			mCreatedView = view.findViewById(R.id.created_at);
			mNameView = view.findViewById(R.id.name);
			mObsView = view.findViewById(R.id.obs);
		}
	}

	public interface OnListFragmentInteractionListener {
		void onListFragmentInteraction(Classification item, int pos);
	}
}
