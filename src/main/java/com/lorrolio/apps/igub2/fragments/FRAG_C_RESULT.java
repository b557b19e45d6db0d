/*
 * Shows the score screen for one finished Test passed in through newInstance: the grade colored by
 * band with an advice string, a list of result rows, and a banner ad. The Test travels as a
 * Serializable in the arguments Bundle and is read back in onCreate. onCreateView runs after
 * onCreate and builds every view from that field. If no Test arrived, the text views stay as
 * inflated and only the ad loads.
 */
package com.lorrolio.apps.igub2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.lorrolio.apps.igub2.App;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.DoubleResults;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.rvas.RVA_Results;
import com.lorrolio.apps.igub2.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

public class FRAG_C_RESULT extends Fragment {

	private Test test;

    public FRAG_C_RESULT() {}

    /**
     * Stores the Test under the key "test", the same key onCreate reads, so the framework can
     * rebuild the fragment from its arguments.
     */
    public static FRAG_C_RESULT newInstance(Test test) {
        FRAG_C_RESULT fragment = new FRAG_C_RESULT();
        Bundle args = new Bundle();
        args.putSerializable("test", test);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) test = (Test) getArguments().getSerializable("test");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_correction_results, container, false);

	    TextView congratulations = rootView.findViewById(R.id.congratulations);
	    TextView grade = rootView.findViewById(R.id.grade);
	    TextView advice = rootView.findViewById(R.id.advice);
	    RecyclerView list = rootView.findViewById(R.id.list);
	    list.setNestedScrollingEnabled(false);

	    if (test != null){

		    // test.grade must hold text that Float.parseFloat accepts. Unlike the rows below,
		    // there is no catch here, so a null or non-numeric grade throws out of onCreateView.
		    float gradeValue = Float.parseFloat(test.grade);

		    String adviceValue;
		    // Bands: below 5 is red, 5 up to but not including 9 is orange, and 9 or above is
		    // green, so 4.9 falls in the first band and 9.0 in the last.
		    if (gradeValue < 5f){
			    adviceValue = getString(R.string.less_than_6);
			    grade.setTextColor(ContextCompat.getColor(App.getContext(),R.color.red));
		    } else if (gradeValue < 9f) {
			    adviceValue = getString(R.string.between_6_and_9);
			    grade.setTextColor(ContextCompat.getColor(App.getContext(),R.color.orange));
		    } else {
			    adviceValue = getString(R.string.more_than_9);
			    grade.setTextColor(ContextCompat.getColor(App.getContext(),R.color.green_light));
		    }

		    if (test.nou){
			    congratulations.setText(getString(R.string.congratulations_2));
		    } else {
			    congratulations.setText(getString(R.string.congratulations_2));
		    }

		    // Whole grades show without a decimal part, so 7.0 prints as 7. Any other value, such
		    // as 7.25, goes through Utils.RoundDecimal with 1 as its second argument.
		    if (gradeValue == Math.round(gradeValue)) {
			    grade.setText(String.valueOf((int) gradeValue));
		    } else {
			    grade.setText(String.valueOf(Utils.RoundDecimal(gradeValue,1)));
		    }

		    advice.setText(adviceValue);

		    // Each row is added in its own try. One field that fails, such as a total_time that is
		    // not an integer, drops only that row, and the rest still reach the adapter.
		    ArrayList<DoubleResults> results = new ArrayList<>();
		    try{results.add(new DoubleResults(getString(R.string.results_1),test.number_of_questions));}catch (Exception e){ e.printStackTrace(); }
		    // The time is divided by 60 in integer arithmetic before formatting, so 150 gives 2
		    // and the remainder is dropped; the same holds for used_time on the next line.
		    try{results.add(new DoubleResults(getString(R.string.results_2),String.format(Locale.getDefault(),getString(R.string.test_minutes),String.valueOf(Integer.parseInt(test.total_time) / 60))));}catch (Exception e){ e.printStackTrace(); }
		    try{results.add(new DoubleResults(getString(R.string.results_3),String.format(Locale.getDefault(),getString(R.string.test_minutes),String.valueOf(Integer.parseInt(test.used_time) / 60))));}catch (Exception e){ e.printStackTrace(); }
		    try{results.add(new DoubleResults(getString(R.string.results_4),test.corrects));}catch (Exception e){ e.printStackTrace(); }
		    try{results.add(new DoubleResults(getString(R.string.results_5),test.wrongs));}catch (Exception e){ e.printStackTrace(); }
		    try{results.add(new DoubleResults(getString(R.string.results_6),test.blanks));}catch (Exception e){ e.printStackTrace(); }
		    try{results.add(new DoubleResults(getString(R.string.results_7),test.points));}catch (Exception e){ e.printStackTrace(); }

		    list.setAdapter(new RVA_Results(getActivity(),results));
	    }

	    // The banner request is made whether or not a Test was given; the listener only logs each
	    // ad event and changes no views.
	    AdView adView = rootView.findViewById(R.id.adView);
	    Log.e("TAG", "Loading");
	    adView.setAdListener(new AdListener() {
		    @Override
		    public void onAdLoaded() {
			    Log.e("TAG", "Loaded");
		    }

		    @Override
		    public void onAdFailedToLoad(LoadAdError adError) {
			    Log.e("TAG", "Ad failed: " + adError.toString());
		    }

		    @Override
		    public void onAdOpened() {
			    Log.e("TAG", "Opened");
		    }

		    @Override
		    public void onAdClicked() {
			    Log.e("TAG", "Clicked");
		    }

		    @Override
		    public void onAdLeftApplication() {
			    Log.e("TAG", "Left");
		    }

		    @Override
		    public void onAdClosed() {
			    Log.e("TAG", "closed");
		    }
	    });
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);

	    return rootView;

    }

}
