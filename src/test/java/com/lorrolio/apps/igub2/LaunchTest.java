/*
 * Checks that Host.launch opens SignInActivity2 under the App application class, with the sign-in
 * button visible and the app subtitle among the texts Host.screen reports.
 */
package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.lorrolio.apps.igub2.activities.SignInActivity2;

import org.junit.Test;

public class LaunchTest extends AppTest {

    @Test
    public void launcherIntentOpensSignInWithGoogleButton() {
        Activity activity = Host.launch();
        assertTrue(activity instanceof SignInActivity2);
        assertTrue(activity.getApplication() instanceof App);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_in_button).getVisibility());
        assertTrue(Host.screen(activity).contains(activity.getString(R.string.app_subtitle)));
    }
}
