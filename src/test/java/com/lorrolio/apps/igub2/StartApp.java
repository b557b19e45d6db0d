package com.lorrolio.apps.igub2;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Starts the app in its host, as the README's start command: Robolectric creates the manifest's Application and
 * launches the launcher activity through the launcher intent. Prints what the screen shows and writes target/screen.png
 * (drawn by Robolectric's native graphics where it has them; see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Host.launch();
        Host.waitFor("the background", () -> ((ImageView) activity.findViewById(R.id.splash_image)).getDrawable() != null);
        Host.pass(1000);
        System.out.println("App: " + activity.getApplication().getClass().getName());
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : Host.texts(activity.getWindow().getDecorView())) System.out.println("  " + text);
        File png = new File("target/screen.png");
        // A cross-fade starts at its first frame, as on a device: draw once, let it run, then draw the picture.
        Host.snapshot(activity, png);
        Host.pass(1000);
        Host.snapshot(activity, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
