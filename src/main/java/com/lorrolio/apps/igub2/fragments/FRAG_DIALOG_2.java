/*
 * Shows one of a fixed set of Material alert dialogs, picked by the id given to newInstance, with
 * an optional text or count filled into the message. The host activity serves as both the Context
 * and the listener. onAttach stores it, and throws if it does not implement the listener
 * interface; onDetach clears both. onCreateDialog checks that context, tag and a nonzero id are
 * present, then chooses the strings by id and wires each button to the listener. Ids the switch
 * does not name fall through to a generic error dialog.
 */
package com.lorrolio.apps.igub2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.Locale;

/**
 * Dialog chosen by an integer code; every click except in case FILTER reports the tag parsed as an
 * int, so the tag must be numeric.
 */
public class FRAG_DIALOG_2 extends DialogFragment {

	/**
	 * Bundle keys shared by the newInstance overloads, onCreate and onCreateDialog; changing one
	 * breaks the round trip through the arguments.
	 */
	private static final String ARG_ID = "param1";
	private static final String ARG_TEXT = "param2";
	private static final String ARG_COUNT = "param3";

	/**
	 * Filled in onCreate; mText and mCount feed the messages of the cases that format a value.
	 */
	private int mId;
	private String mText;
	private int mCount;

	private OnFragmentDialogInteractionListener mListener;

    private Context context;

    public FRAG_DIALOG_2() {}

    /**
     * The three overloads differ only in which optional argument they set: none, the String
     * text, or the int count.
     */
    public static FRAG_DIALOG_2 newInstance(int id) {
        FRAG_DIALOG_2 fragment = new FRAG_DIALOG_2();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

	/**
	 * This overload serves the cases that format mText, such as ERROR_USER, NEW_VERSION and
	 * NEW_VERSION_EXPRESS.
	 */
	public static FRAG_DIALOG_2 newInstance(int id,String text) {
		FRAG_DIALOG_2 fragment = new FRAG_DIALOG_2();
		Bundle args = new Bundle();
		args.putInt(ARG_ID, id);
		args.putString(ARG_TEXT, text);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The count is read only by the NOTIFICATION case, where it goes into the notification_text
	 * format.
	 */
	public static FRAG_DIALOG_2 newInstance(int id,int count) {
		FRAG_DIALOG_2 fragment = new FRAG_DIALOG_2();
		Bundle args = new Bundle();
		args.putInt(ARG_ID, id);
		args.putInt(ARG_COUNT, count);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Bundle.getInt returns 0 for a missing key and getString returns null, so with the plain
	 * overload mText is null and mCount is 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mId = getArguments().getInt(ARG_ID);
			mText = getArguments().getString(ARG_TEXT);
			mCount = getArguments().getInt(ARG_COUNT);
		}
	}

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {

    	// An id of 0 means no dialog, and getInt also returns 0 when the id is missing. A null tag
    	// is rejected here because the click handlers below parse it.
    	if (context != null && getTag() != null && getArguments() != null && getArguments().getInt(ARG_ID) != 0){

            // Read again from the arguments rather than from mId; both hold the same value once
            // onCreate has run.
            int index = getArguments().getInt(ARG_ID);

            // Every case returns, so none falls through to the next. The handlers call mListener
            // without a null check and rely on onAttach having set it.
            switch (index){

            	case Utils.DIALOG.WORKING_MODULE:
            		return new MaterialAlertDialogBuilder(context,R.style.MyAlertDialogStyle)
							.setTitle(R.string.alert_working_module_error_title)
							.setMessage(R.string.alert_working_module_error_text)
							.setPositiveButton(R.string.alert_working_module_error_ok,(dialog, which) -> mListener.onDialogPositiveClick(Integer.parseInt(getTag())))
							.create();

			    // Two-button cases like this one report positive and negative with the same tag,
			    // so the host tells them apart only by which callback runs.
			    case Utils.DIALOG.MODULE_ERROR:
				    return new MaterialAlertDialogBuilder(context,R.style.MyAlertDialogStyle)
						    .setTitle(R.string.alert_module_error_title)
						    .setMessage(R.string.alert_module_error)
						    .setPositiveButton(R.string.alert_module_error_ok,(dialog, which) -> mListener.onDialogPositiveClick(Integer.parseInt(getTag())))
						    .setNegativeButton(R.string.alert_module_error_ko,(dialog, which) -> mListener.onDialogNegativeClick(Integer.parseInt(getTag())))
						    .create();

			    case Utils.DIALOG.PRO_ERROR:
				    return new MaterialAlertDialogBuilder(context,R.style.MyAlertDialogStyle)
						    .setTitle(R.string.alert_premium_error_title)
						    .setMessage(R.string.alert_premium_error)
						    .setPositiveButton(R.string.alert_premium_error_ok,(dialog, which) -> mListener.onDialogPositiveClick(Integer.parseInt(getTag())))
						    .create();

                case Utils.DIALOG.AUTH_ERROR:
                    return new MaterialAlertDialogBuilder(context,R.style.MyAlertDialogStyle)
                            .setTitle(R.string.app_title)
                            .setMessage(R.string.alert_auth_error)
                            .setPositiveButton(R.string.alert_auth_error_ok,(dialog, which) -> mListener.onDialogPositiveClick(Integer.parseInt(getTag())))
                            .setNegativeButton(R.string.alert_auth_error_ko,(dialog, which) -> mListener.onDialogNegativeClick(Integer.parseInt(getTag())))
                            .create();

                // One-button dialogs such as this one reach the listener only through the ok
                // button; closing them any other way calls no callback.
                case Utils.DIALOG.NO_NET:
                    return new MaterialAlertDialogBuilder(context,R.style.MyAlertDialogStyle)
                            .setTitle(R.string.app_title)
                            .setMessage(R.string.alert_net_error)
                            .setPositiveButton(R.string.alert_net_error_ok,(dialog, which) -> mListener.onDialogPositiveClick(Integer.parseInt(getTag())))
                            .create();

	            // Debug dialog showing the given text; OK does nothing and does not reach the
	            // listener.
	            case Utils.DIALOG.DEBUG:
		            return new MaterialAlertDialogBuilder(context,R.style.MyAlertDialogStyle)
				            .setTitle(R.string.debug_button)
				            .setMessage(getArguments().getString(ARG_TEXT))
				            .setPositiveButton(R.string.alert_net_error_ok,(dialog, which) -> {})
				            .create();

	            // The literal 60 builds the same dialog as the fallback after the switch, with the
	            // same strings and handler.
	            case 60:
		            return new MaterialAlertDialogBuilder(context,R.style.MyAlertDialogStyle)
				            .setTitle(R.string.app_title)
				            .setMessage(R.string.alert_working_error)
				            .setPositiveButton(R.string.alert_working_error_ok,(dialog, which) -> mListener.onDialogPositiveClick(Integer.parseInt(getTag())))
				            .create();

                 // With no text the message leaves out the user value; otherwise text is put
                 // in ahead of the contact string.
                 case Utils.DIALOG.ERROR_USER:

                    // For example, with mText "abc" the alert_error_user format receives "abc" and
                    // then the contact string. With a null or empty mText, the alert_error_user_no
                    // format receives only the contact string.
                    String msg = TextUtils.isEmpty(mText) ? String.format(Locale.getDefault(),getString(R.string.alert_error_user_no),getString(R.string.contact)) : String.format(Locale.getDefault(),getString(R.string.alert_error_user),mText,getString(R.string.contact));

                    return new MaterialAlertDialogBuilder(context,R.style.MyAlertDialogStyle)
                            .setTitle(R.string.app_title)
                            .setMessage(msg)
                            .setPositiveButton(R.string.alert_error_user_ok,(dialog, which) -> mListener.onDialogPositiveClick(Integer.parseInt(getTag())))
                            .create();

		         // Only the int overload of newInstance sets count; with the others it reads as 0
		         // in this message.
		         case Utils.DIALOG.NOTIFICATION:
			         return new MaterialAlertDialogBuilder(context,R.style.MyAlertDialogStyle)
					         .setTitle(R.string.notification_title)
					         .setMessage(String.format(Locale.getDefault(),getString(R.string.notification_text),mCount))
					         .setPositiveButton(R.string.notification_ok,(dialog, which) -> mListener.onDialogPositiveClick(Integer.parseInt(getTag())))
					         .setNegativeButton(R.string.notification_ko,(dialog, which) -> mListener.onDialogNegativeClick(Integer.parseInt(getTag())))
					         .create();

		         // NEW_VERSION and NEW_VERSION_EXPRESS need text and so must be made with the String overload; if it
		         // is missing, null is formatted into the text.
		         case Utils.DIALOG.NEW_VERSION:
			         return new MaterialAlertDialogBuilder(context,R.style.MyAlertDialogStyle)
					         .setTitle(R.string.version_title)
					         .setMessage(String.format(Locale.getDefault(),getString(R.string.version_text),mText))
					         .setPositiveButton(R.string.version_ok,(dialog, which) -> mListener.onDialogPositiveClick(Integer.parseInt(getTag())))
					         .setNegativeButton(R.string.version_ko,(dialog, which) -> mListener.onDialogNegativeClick(Integer.parseInt(getTag())))
					         .create();

		         case Utils.DIALOG.NEW_VERSION_EXPRESS:
			         return new MaterialAlertDialogBuilder(context,R.style.MyAlertDialogStyle)
					         .setTitle(R.string.version_express_title)
					         .setMessage(String.format(Locale.getDefault(),getString(R.string.version_express_text),mText))
					         .setPositiveButton(R.string.version_express_ok,(dialog, which) -> mListener.onDialogPositiveClick(Integer.parseInt(getTag())))
					         .setNegativeButton(R.string.version_express_ko,(dialog, which) -> mListener.onDialogNegativeClick(Integer.parseInt(getTag())))
					         .create();

                // TEST_COMPLETED, TEST_TIME_OUT and TEST_FINISHED share one shape, two buttons
                // that report the tag, and differ only in their string resources.
                case Utils.DIALOG.TEST_COMPLETED:
                    return new MaterialAlertDialogBuilder(context,R.style.MyAlertDialogStyle)
                            .setTitle(R.string.test_completed_title)
                            .setMessage(R.string.test_completed_text)
                            .setPositiveButton(R.string.test_completed_ok,(dialog, which) -> mListener.onDialogPositiveClick(Integer.parseInt(getTag())))
                            .setNegativeButton(R.string.test_completed_ko,(dialog, which) -> mListener.onDialogNegativeClick(Integer.parseInt(getTag())))
                            .create();


                case Utils.DIALOG.TEST_TIME_OUT:
                    return new MaterialAlertDialogBuilder(context,R.style.MyAlertDialogStyle)
                            .setTitle(R.string.test_time_out_title)
                            .setMessage(R.string.test_time_out_text)
                            .setPositiveButton(R.string.test_time_out_ok,(dialog, which) -> mListener.onDialogPositiveClick(Integer.parseInt(getTag())))
                            .setNegativeButton(R.string.test_time_out_ko,(dialog, which) -> mListener.onDialogNegativeClick(Integer.parseInt(getTag())))
                            .create();

                case Utils.DIALOG.TEST_FINISHED:
                    return new MaterialAlertDialogBuilder(context,R.style.MyAlertDialogStyle)
                            .setTitle(R.string.test_finished_title)
                            .setMessage(R.string.test_finished_text)
                            .setPositiveButton(R.string.test_finished_ok,(dialog, which) -> mListener.onDialogPositiveClick(Integer.parseInt(getTag())))
                            .setNegativeButton(R.string.test_finished_ko,(dialog, which) -> mListener.onDialogNegativeClick(Integer.parseInt(getTag())))
                            .create();

                // Item clicks report the fixed id FILTER instead of the tag, while cancel still
                // reports the tag parsed as an int.
                case Utils.DIALOG.FILTER:

                    // Item order sets the index passed as which: 0 for filter_semanal, 1 for
                    // filter_mensual, 2 for filter_anual and 3 for filter_origen. Reordering the
                    // items changes what the listener receives.
                    CharSequence[] filters = new CharSequence[]{getString(R.string.filter_semanal),getString(R.string.filter_mensual),getString(R.string.filter_anual),getString(R.string.filter_origen)};

                    return new MaterialAlertDialogBuilder(context,R.style.MyAlertDialogStyle)
                            .setTitle(R.string.filter_title)
                            .setItems(filters,(dialog, which) -> mListener.onDialogItemClick(Utils.DIALOG.FILTER,which))
							.setNegativeButton(R.string.cancel,(dialog, which) -> mListener.onDialogNegativeClick(Integer.parseInt(getTag())))
                            .create();

            }

            // Reached for any nonzero id that no case names, so an id without a case here shows
            // this generic error.
            return new MaterialAlertDialogBuilder(context,R.style.MyAlertDialogStyle)
                    .setTitle(R.string.app_title)
                    .setMessage(R.string.alert_working_error)
                    .setPositiveButton(R.string.alert_working_error_ok, (dialog, which) -> mListener.onDialogPositiveClick(Integer.parseInt(getTag())))
                    .create();

        } else {

            // Returned when context, tag or arguments are missing or the id is 0, so no dialog is
            // built.
            return null;

        }

    }

    /**
     * Stores the host as both listener and context. A host that does not implement
     * OnFragmentDialogInteractionListener makes attaching throw, so this dialog can be shown only
     * from such a host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentDialogInteractionListener) {
            this.mListener = (OnFragmentDialogInteractionListener) context;
            this.context = context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentDialogInteractionListener");
        }
    }

    /**
     * Clears both references taken in onAttach; onCreateDialog returns null while context is null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.mListener = null;
        this.context = null;
    }

    /**
     * This interface has three callbacks, unlike the five-method interface of the same name in
     * FRAG_DIALOG; the two are separate nested types and cannot be used in place of each other.
     */
    public interface OnFragmentDialogInteractionListener {
        void onDialogPositiveClick(int id);
        void onDialogNegativeClick(int id);
        void onDialogItemClick(int id, int index);
    }

}
