/*
 * Checks both branches of the launcher's Welcome screen: with no stored session it greets a new
 * user, runs animations on two of its circles and opens Login from allSet; with a session stored
 * it opens Authentication and shows the returning greeting.
 */
package com.sytania.spinndesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void withoutSessionWelcomeGreetsAndAllSetOpensLogin() {
        Welcome welcome = App.launch();
        assertEquals("Great to Have You @ Spinn Design", App.text(welcome, R.id.loadingTxt));
        // Distinct Animation objects, so the two circles are not driven by one shared animation.
        assertNotSame(welcome.findViewById(R.id.circle_b).getAnimation(), welcome.findViewById(R.id.circle_c).getAnimation());
        welcome.findViewById(R.id.allSet).performClick();
        App.next(Login.class);
    }

    @Test
    public void storedSessionOpensAuthentication() {
        App.storeSession("ada@example.org", "key");
        Welcome welcome = App.launch();
        App.next(Authentication.class);
        assertEquals("Welcome to Spinn Design.", App.text(welcome, R.id.loadingTxt));
    }
}
