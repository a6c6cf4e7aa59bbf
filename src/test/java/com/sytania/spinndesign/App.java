package com.sytania.spinndesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as it joins itself: the manifest's launcher activity first, then each screen that the last one opened. */
final class App {
    private App() {
    }

    static Welcome launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Welcome.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Welcome.class, intent).setup().get();
    }

    static void storeSession(String username, String appKey) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Welcome.SHARED_PREFS, Context.MODE_PRIVATE).edit()
                .putString(Welcome.USERNAME, username).putString(Welcome.APP_KEY, appKey).commit();
    }

    /** Welcome, then its allSet button, past the lock screen that a stored session opens first. */
    static Login login() {
        Welcome welcome = launch();
        waitFor(() -> welcome.findViewById(R.id.allSet).isShown());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        welcome.findViewById(R.id.allSet).performClick();
        return next(Login.class);
    }

    static <T extends Activity> T next(Class<T> screen) {
        return nextController(screen).get();
    }

    /** The screen that the last one opened, set up, with its lifecycle left to the caller. */
    static <T extends Activity> ActivityController<T> nextController(Class<T> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Idles the main looper, where Volley delivers its replies, until the condition holds or 10 s pass. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        assertTrue("timed out", condition.getAsBoolean());
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }
}
