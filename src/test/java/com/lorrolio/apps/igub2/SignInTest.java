package com.lorrolio.apps.igub2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorrolio.apps.igub2.activities.MainActivity;

import org.junit.Test;

public class SignInTest extends AppTest {

    @Test
    public void signInAndEnterReachesHome() {
        Activity home = Host.enter(ANA);
        assertTrue(home instanceof MainActivity);
    }
}
