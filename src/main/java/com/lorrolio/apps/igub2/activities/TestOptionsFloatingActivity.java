/*
 * Shows a floating dialog-style screen that lists either the choices of a test option or a map of
 * a test's questions, chosen by the integer extra "from", and returns the user's pick to the
 * caller as an activity result. onCreate reads every extra first, then fills the header image, two
 * text lines and one RecyclerView for the chosen case. Each adapter calls back through one of the
 * two listener overloads. Each overload packs the tapped position into a result Intent with
 * RESULT_OK and closes the activity, so the caller only sees the pick if it started this activity
 * for a result.
 */
package com.lorrolio.apps.igub2.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lorrolio.apps.igub2.R;
import com.lorrolio.apps.igub2.objects.Module;
import com.lorrolio.apps.igub2.objects.Question;
import com.lorrolio.apps.igub2.objects.Test;
import com.lorrolio.apps.igub2.objects.TestOptions;
import com.lorrolio.apps.igub2.objects.Topic;
import com.lorrolio.apps.igub2.objects.User;
import com.lorrolio.apps.igub2.rvas.RVA_TestMap;
import com.lorrolio.apps.igub2.rvas.RVA_TestOptions;
import com.lorrolio.apps.igub2.utils.DividerDecoration;
import com.lorrolio.apps.igub2.utils.LocaleHelper;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

/**
 * Serves as listener for both adapters; the two onListFragmentInteraction overloads are told apart
 * only by their parameter types.
 */
public class TestOptionsFloatingActivity extends AppCompatActivity implements RVA_TestOptions.OnListFragmentInteractionListener, RVA_TestMap.OnListFragmentInteractionListener {

    private static final String TAG = "TestOptsFloatActivity";
    /**
     * Read from the "my_position" extra and passed to RVA_TestMap in the test-map case; getInt
     * gives 0 when the extra is absent.
     */
    private int my_position;
    private ImageView image;
    private RecyclerView recyclerView_1;
    /**
     * Selects the branch in onCreate; only 16 and 50 are handled, and any other value, including
     * the 0 left when there are no extras, builds no list.
     */
    private int from;
    private NestedScrollView nested;
    private RelativeLayout circle;

    private Module module;
    private Topic topic;
    private TestOptions testOptions;
    private Test test;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context is attached before the activity uses it, so the resources behind
        // getString in onCreate come from it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        nested = findViewById(R.id.nested);

        Bundle extras = getIntent().getExtras();

        circle = findViewById(R.id.circle);
        circle.setBackgroundResource(R.drawable.rounded_1);
        circle.setVisibility(View.INVISIBLE);

        // Each case below dereferences only its own extras: 16 uses module, topic and
        // test_options, 50 uses test; a missing Serializable extra reads as null.
        if (extras != null) {
            from = extras.getInt("from");
            module = (Module) extras.getSerializable("module");
            topic = (Topic) extras.getSerializable("topic");
            testOptions = (TestOptions) extras.getSerializable("test_options");
            test = (Test) extras.getSerializable("test");
            my_position = extras.getInt("my_position");
        } else {
            // onCreate keeps running after finish(); from is still 0 here, so neither case below
            // builds a list.
            finish();
        }

        image = findViewById(R.id.image);
        switch (from) {
            case 16:
                // Both cases crop the module image to the view, round its corners with a 10-pixel
                // radius and fade it in over 500 ms; the second text line falls back to the title
                // when the description is null or empty.
                RequestOptions canvas = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(10));
                Glide.with(this).load(User.getInstance().getModuleImage(module)).transition(DrawableTransitionOptions.withCrossFade(500)).apply(canvas).into(image);
                ((TextView)findViewById(R.id.line_1)).setText(topic.title);
                ((TextView)findViewById(R.id.line_2)).setText(!TextUtils.isEmpty(topic.description)?topic.description:topic.title);

                recyclerView_1 = findViewById(R.id.list_1);
                recyclerView_1.setHasFixedSize(true);
                recyclerView_1.addItemDecoration(new DividerDecoration(this));
                recyclerView_1.setItemAnimator(new SlideInUpAnimator(new OvershootInterpolator(1f)));

                ((TextView)findViewById(R.id.list_1_top)).setText(testOptions.getTitle());
                // The adapter gets the option list and the option type, and its taps arrive in the
                // first onListFragmentInteraction below.
                recyclerView_1.setAdapter(new RVA_TestOptions(testOptions.getOptions(), this, testOptions.getType()));
                break;

            case 50:
                RequestOptions canvas_2 = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(10));
                Glide.with(this).load(User.getInstance().getModuleImage(test.module)).transition(DrawableTransitionOptions.withCrossFade(500)).apply(canvas_2).into(image);
                ((TextView)findViewById(R.id.line_1)).setText(test.topic.title);
                ((TextView)findViewById(R.id.line_2)).setText(!TextUtils.isEmpty(test.topic.description)?test.topic.description:test.topic.title);

                recyclerView_1 = findViewById(R.id.list_1);
                recyclerView_1.setHasFixedSize(true);
                recyclerView_1.addItemDecoration(new DividerDecoration(this));
                recyclerView_1.setItemAnimator(new SlideInUpAnimator(new OvershootInterpolator(1f)));

                ((TextView)findViewById(R.id.list_1_top)).setText(getString(R.string.test_map));
                // parseInt needs playmode_id to be a decimal integer string, otherwise
                // NumberFormatException is thrown here; my_position is passed to the adapter
                // together with the questions.
                recyclerView_1.setAdapter(new RVA_TestMap(test.getQuestions(), my_position, Integer.parseInt(test.playmode_id), this));

                break;
        }
    }

    @Override
    public void onListFragmentInteraction(TestOptions.Option option, int position, int type) {
        Log.e(TAG, "type: "+type+" => " + option.getText() + " " + option.isSelected() + " in position "+position);
        option.setSelected(!option.isSelected());
        Bundle bundle = new Bundle();
        Intent mIntent = new Intent();
        bundle.putInt("position", position);
        bundle.putInt("type", type);
        bundle.putBoolean("only", testOptions.isOnly());
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    @Override
    public void onListFragmentInteraction(Question question, int position) {
        Bundle bundle = new Bundle();
        Intent mIntent = new Intent();
        bundle.putInt("position", position);
        mIntent.putExtras(bundle);
        setResult(RESULT_OK, mIntent);
        finish();
    }
}
