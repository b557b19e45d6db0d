package com.lorrolio.apps.igub2;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: each runs in Robolectric, and the activities it started are destroyed after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String ANA = "ana.garcia@correo.example";
    protected static final String LUIS = "luis.martin@correo.example";
    protected static final String BLOCKED = "cuenta.bloqueada@correo.example";

    @After
    public void finishActivities() {
        Host.finishAll();
    }
}
