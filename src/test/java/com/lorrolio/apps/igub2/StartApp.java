package com.lorrolio.apps.igub2;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app in its host, as the README's start command: Robolectric creates the manifest's Application and
 * launches the launcher activity through the launcher intent. Prints what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity activity = Host.launch();
        Host.waitFor("the screen", () -> activity.getWindow().getDecorView().isShown());
        Host.settle();
        System.out.println("App: " + activity.getApplication().getClass().getName());
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        for (String text : Host.texts(activity.getWindow().getDecorView())) System.out.println("  " + text);
        File png = new File("target/screen.png");
        Host.snapshot(activity, png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
