/*
 * Builds a Material alert dialog from the arguments set in newInstance, in one of three shapes: a
 * pick list with a ko button when items are given, a single ok button, or ok and ko buttons.
 * Button and item clicks go to an optional listener given through setListener. Each click reports
 * the fragment's tag parsed as an int, so the tag used when showing the dialog must be numeric.
 * The builders use the Context stored in onAttach and cleared in onDetach.
 */
package com.lorrolio.apps.igub2.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorrolio.apps.igub2.R;

import java.util.ArrayList;

public class FRAG_DIALOG extends DialogFragment {

	private static final String ARG_ID = "param1";
	private static final String ARG_TITLE = "param2";
	private static final String ARG_TEXT = "param3";
	private static final String ARG_ONLY_OK_BUTTON = "param4";
	private static final String ARG_ITEMS = "param5";
	private static final String ARG_OK = "param6";
	private static final String ARG_KO = "param7";

	private int mId;
	private String mTitle;
	private String mText;
	private boolean mOnlyOkButton;
	private ArrayList<String> mItems;
	private String mOk;
	private String mKo;

	private OnFragmentDialogInteractionListener mListener;

	private Context context;

	public FRAG_DIALOG() {}

	/**
	 * All seven values go into the arguments Bundle; items is stored as a Serializable and read
	 * back as a String ArrayList.
	 */
	public static FRAG_DIALOG newInstance(int id,String title,String text,boolean onlyOkButton,ArrayList<String> items, String ok,String ko) {
		FRAG_DIALOG fragment = new FRAG_DIALOG();
		Bundle args = new Bundle();
		args.putInt(ARG_ID, id);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_TEXT, text);
		args.putBoolean(ARG_ONLY_OK_BUTTON, onlyOkButton);
		args.putSerializable(ARG_ITEMS, items);
		args.putString(ARG_OK, ok);
		args.putString(ARG_KO, ko);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mId = getArguments().getInt(ARG_ID);
			mTitle = getArguments().getString(ARG_TITLE);
			mText = getArguments().getString(ARG_TEXT);
			mOnlyOkButton = getArguments().getBoolean(ARG_ONLY_OK_BUTTON);
			mItems = getArguments().getStringArrayList(ARG_ITEMS);
			mOk = getArguments().getString(ARG_OK);
			mKo = getArguments().getString(ARG_KO);
		}
	}

	/**
	 * The listener is optional because every click handler checks for null; with no listener set,
	 * a click only closes the dialog.
	 */
	public void setListener(OnFragmentDialogInteractionListener listener){
		this.mListener = listener;
	}

	@Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {

		// The values are read again from the arguments here rather than from the fields set in
		// onCreate. getArguments is not null-checked, so the dialog must be created through
		// newInstance.
		int index = getArguments().getInt(ARG_ID);
		String title = getArguments().getString(ARG_TITLE);
		String text = getArguments().getString(ARG_TEXT);
		boolean onlyOkButton = getArguments().getBoolean(ARG_ONLY_OK_BUTTON);
		ArrayList<String> list = getArguments().getStringArrayList(ARG_ITEMS);
		String ok = getArguments().getString(ARG_OK);
		String ko = getArguments().getString(ARG_KO);

		// A non-empty list takes precedence: onlyOkButton and ok are not used then, and an item
		// click passes the item's position as which, 0 for the first item.
		if (list != null && list.size() > 0){

			return new MaterialAlertDialogBuilder(context,R.style.MyAlertDialogStyle)
					.setTitle(title)
					.setMessage(text)
					.setItems(list.toArray(new CharSequence[list.size()]), (dialog, which) -> {if (mListener != null) mListener.onDialogItemClick(Integer.parseInt(getTag()),which);})
					.setNegativeButton(ko, (dialog, which) -> {if (mListener != null) mListener.onDialogNegativeClick(Integer.parseInt(getTag()));})
					.create();

		} else {

			if (onlyOkButton) {

				return new MaterialAlertDialogBuilder(context, R.style.MyAlertDialogStyle)
						.setTitle(title)
						.setMessage(text)
						.setPositiveButton(ok, (dialog, which) -> {if (mListener != null) mListener.onDialogPositiveClick(Integer.parseInt(getTag()));})
						.create();

			} else {

				return new MaterialAlertDialogBuilder(context, R.style.MyAlertDialogStyle)
						.setTitle(title)
						.setMessage(text)
						.setPositiveButton(ok, (dialog, which) -> {
							if (mListener != null) mListener.onDialogPositiveClick(Integer.parseInt(getTag()));
						})
						.setNegativeButton(ko, (dialog, which) -> {
							if (mListener != null) mListener.onDialogNegativeClick(Integer.parseInt(getTag()));
						})
						.create();

			}

		}

    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.context = null;
	}

	/**
	 * Of its five methods, only the positive, negative and item click callbacks are called from
	 * this class.
	 */
	public interface OnFragmentDialogInteractionListener {
		void onDialogPositiveClick(int id);
		void onDialogNegativeClick(int id);
		void onDialogNeutralClick(int id);
		void onDialogItemClick(int id, int index);
		void onDialogInputClick(int id, String editText1, String editText2);
	}

}
