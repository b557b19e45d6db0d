package com.lorrolio.apps.igub2.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorrolio.apps.igub2.R;

import java.util.ArrayList;

/**
 * Generic dialog whose content comes from its arguments; click callbacks report the fragment tag
 * parsed as an int, so the tag must be numeric.
 */
public class FRAG_DIALOG extends DialogFragment {

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private static final String ARG_PARAM3 = "param3";
	private static final String ARG_PARAM4 = "param4";
	private static final String ARG_PARAM5 = "param5";
	private static final String ARG_PARAM6 = "param6";
	private static final String ARG_PARAM7 = "param7";

	private int mParam1;
	private String mParam2;
	private String mParam3;
	private boolean mParam4;
	private ArrayList<String> mParam5;
	private String mParam6;
	private String mParam7;

	private OnFragmentDialogInteractionListener mListener;

	private Context context;

	public FRAG_DIALOG() {}

	public static FRAG_DIALOG newInstance(int param1,String param2,String param3,boolean param4,ArrayList<String> param5, String param6,String param7) {
		FRAG_DIALOG fragment = new FRAG_DIALOG();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		args.putString(ARG_PARAM3, param3);
		args.putBoolean(ARG_PARAM4, param4);
		args.putSerializable(ARG_PARAM5, param5);
		args.putString(ARG_PARAM6, param6);
		args.putString(ARG_PARAM7, param7);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getInt(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
			mParam3 = getArguments().getString(ARG_PARAM3);
			mParam4 = getArguments().getBoolean(ARG_PARAM4);
			mParam5 = getArguments().getStringArrayList(ARG_PARAM5);
			mParam6 = getArguments().getString(ARG_PARAM6);
			mParam7 = getArguments().getString(ARG_PARAM7);
		}
	}

	/**
	 * The listener is only a field and does not survive recreation, so it has to be set again
	 * after a configuration change.
	 */
	public void setListener(OnFragmentDialogInteractionListener listener){
		this.mListener = listener;
	}

	/**
	 * Reads the arguments directly rather than from the fields set in onCreate, and assumes they
	 * are present.
	 */
	@Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {

		int index = getArguments().getInt(ARG_PARAM1);
		String title = getArguments().getString(ARG_PARAM2);
		String text = getArguments().getString(ARG_PARAM3);
		boolean onlyOkButton = getArguments().getBoolean(ARG_PARAM4);
		ArrayList<String> list = getArguments().getStringArrayList(ARG_PARAM5);
		String ok = getArguments().getString(ARG_PARAM6);
		String ko = getArguments().getString(ARG_PARAM7);

		// A non-empty list makes an item picker with only a cancel button; in that case
		// onlyOkButton is ignored.
		if (list != null && list.size() > 0){

			// Uses the context saved in onAttach, which is null once the fragment is detached.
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
	 * Only positive, negative and item clicks are called from this class; the neutral and input
	 * callbacks are never triggered here.
	 */
	public interface OnFragmentDialogInteractionListener {
		void onDialogPositiveClick(int id);
		void onDialogNegativeClick(int id);
		void onDialogNeutralClick(int id);
		void onDialogItemClick(int id, int index);
		void onDialogInputClick(int id, String editText1, String editText2);
	}

}
