package com.sytania.spinndesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void withoutSessionWelcomeGreetsAndAllSetOpensLogin() {
        Welcome welcome = App.launch();
        assertEquals("Great to Have You @ Spinn Design", App.text(welcome, R.id.loadingTxt));
        assertNotSame(welcome.findViewById(R.id.circle_b).getAnimation(), welcome.findViewById(R.id.circle_c).getAnimation());
        welcome.findViewById(R.id.allSet).performClick();
        App.next(Login.class);
    }

    @Test
    public void storedSessionOpensAuthentication() {
        RuntimeEnvironment.getApplication().getSharedPreferences(Welcome.SHARED_PREFS, Context.MODE_PRIVATE).edit()
                .putString(Welcome.USERNAME, "ada@example.org").putString(Welcome.APP_KEY, "key").commit();
        Welcome welcome = App.launch();
        App.next(Authentication.class);
        assertEquals("Welcome to Spinn Design.", App.text(welcome, R.id.loadingTxt));
    }
}
