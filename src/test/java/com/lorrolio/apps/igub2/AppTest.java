package com.lorrolio.apps.igub2;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.lorrolio.apps.igub2.objects.NewsLetterLogic;
import com.lorrolio.apps.igub2.objects.User;

import io.paperdb.Paper;

/**
 * Base of the app's tests: each runs in Robolectric on a fresh install (Paper keeps its books in static state across
 * tests of one run, so they are cleared first), and the activities it started are destroyed after it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public abstract class AppTest {

    protected static final String ANA = "ana.garcia@correo.example";
    protected static final String LUIS = "luis.martin@correo.example";
    protected static final String BLOCKED = "cuenta.bloqueada@correo.example";

    @Before
    public void freshInstall() {
        for (String book : new String[]{"user", "pending_setTest", "standin_auth", "standin_firestore", "standin_messaging"}) {
            Paper.book(book).destroy();
        }
        Paper.book().destroy();
        User.getInstance().destroy();
        NewsLetterLogic.getInstance().destroy();
    }

    @After
    public void finishActivities() {
        Host.finishAll();
    }
}
