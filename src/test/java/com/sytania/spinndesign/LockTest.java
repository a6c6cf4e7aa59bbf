/*
 * Runs the lock flow under Robolectric. @Before stores a session so the launcher's Welcome screen
 * opens Authentication, and each test shapes that screen through the saved-PIN preference and the
 * fingerprint sensor shadow before launching. App.next checks that each step started the expected
 * activity and builds it from that intent, so every test reads as the chain of screens a user
 * passes through.
 */
package com.sytania.spinndesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** PIN setup, fingerprint and PIN unlock, the home screen and its notification, from a stored session on. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same preference file that Authentication reads; tests write it before launching because
     * onCreate reads it only once.
     */
    private final SharedPreferences savedPin = app.getSharedPreferences(SetupPinLock.SAVED_PIN_PREF, Context.MODE_PRIVATE);

    @Before
    public void storeSession() {
        // Only the session's presence matters here: with one stored, Welcome goes to the lock
        // screen rather than to Login.
        App.storeSession("ada@example.org", "key");
    }

    /**
     * Launches Welcome and returns the Authentication it started; with no saved PIN that screen at
     * once starts SetupPinLock, which callers pick up next.
     */
    private Authentication lockScreen() {
        App.launch();
        return App.next(Authentication.class);
    }

    @Test
    public void pinSetupSavesMatchingPinAndOpensAuthentication() {
        lockScreen();
        SetupPinLock setup = App.next(SetupPinLock.class);
        // Typing four characters fires the completion listener, as a full PIN entry would.
        App.type(setup, R.id.otp_view, "1234");
        assertEquals("Re-Enter your pin to confirm", App.text(setup, R.id.setupPinLabel));
        // The field is cleared after the first entry so the confirmation starts empty.
        assertEquals("", App.text(setup, R.id.otp_view));
        App.type(setup, R.id.otp_view, "1234");
        assertEquals("Pins matching. Do you want to save changes?", App.text(setup, R.id.setupPinLabel));
        // Once both entries match, the field is locked and both save and cancel are offered.
        assertFalse(setup.findViewById(R.id.otp_view).isEnabled());
        assertEquals(View.VISIBLE, setup.findViewById(R.id.cancelPinBtn).getVisibility());
        setup.findViewById(R.id.savePinBtn).performClick();
        assertEquals("1234", savedPin.getString(SetupPinLock.SAVED_PIN, ""));
        assertEquals("Pin Changed", ShadowToast.getTextOfLatestToast());
        // Saving returns to the lock screen, which now has a PIN to check.
        App.next(Authentication.class);
    }

    @Test
    public void mismatchRestartsSetupAndCancelSavesNothing() {
        lockScreen();
        SetupPinLock setup = App.next(SetupPinLock.class);
        App.type(setup, R.id.otp_view, "1111");
        // 1111 then 2222 differ, so setup reports the mismatch and hides save.
        App.type(setup, R.id.otp_view, "2222");
        assertEquals("Pins not matching. Please re-try", App.text(setup, R.id.setupPinLabel));
        assertEquals(View.GONE, setup.findViewById(R.id.savePinBtn).getVisibility());
        // After a mismatch the next entry counts as a new first entry, not as a confirmation.
        App.type(setup, R.id.otp_view, "2222");
        assertEquals("Re-Enter your pin to confirm", App.text(setup, R.id.setupPinLabel));
        App.type(setup, R.id.otp_view, "2222");
        // 2222 twice matches, but cancel leaves the preference empty and still returns to the lock
        // screen.
        setup.findViewById(R.id.cancelPinBtn).performClick();
        assertEquals("", savedPin.getString(SetupPinLock.SAVED_PIN, ""));
        App.next(Authentication.class);
    }

    @Test
    public void savedPinUnlocksAndWrongPinTurnsRed() {
        savedPin.edit().putString(SetupPinLock.SAVED_PIN, "1234").commit();
        Authentication lock = lockScreen();
        assertEquals("Enter your pin", App.text(lock, R.id.paralabel));
        // 4321 against the saved 1234: the label turns red and no activity is started.
        App.type(lock, R.id.otp_view, "4321");
        TextView label = lock.findViewById(R.id.paralabel);
        assertEquals(app.getColor(R.color.red), label.getCurrentTextColor());
        assertNull(shadowOf(app).peekNextStartedActivity());
        App.type(lock, R.id.otp_view, "1234");
        App.next(MainActivity.class);
    }

    @Test
    public void fingerprintFailureTurnsRedSuccessOpensMainActivityAndLeavingEndsTheScan() {
        savedPin.edit().putString(SetupPinLock.SAVED_PIN, "1234").commit();
        // Hardware and one enrolled print must be set before launch, since Authentication checks
        // them in onCreate.
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Authentication lock = lockScreen();
        assertEquals("Touch the fingerprint sensor or enter your pin", App.text(lock, R.id.paralabel));
        TextView label = lock.findViewById(R.id.paralabel);

        // A failed scan reports in red on the label but leaves the scan waiting, so the later
        // success still arrives.
        sensor.authenticationFails();
        assertEquals("Fingerprint Authentication failed. ", label.getText().toString());
        assertEquals(app.getColor(R.color.red), label.getCurrentTextColor());

        // Success turns the label green, swaps the image for ic_done and opens MainActivity.
        sensor.authenticationSucceeds();
        assertEquals(app.getColor(R.color.green), label.getCurrentTextColor());
        ImageView image = lock.findViewById(R.id.fingerprintimage);
        assertEquals(R.mipmap.ic_done, shadowOf(image.getDrawable()).getCreatedFromResId());
        App.next(MainActivity.class);

        // A second lock screen taken through to destroy; its onDestroy stops the scan, so the test
        // expects a success report to throw with no scan left waiting.
        App.launch();
        App.nextController(Authentication.class).pause().stop().destroy();
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
    }

    @Test
    public void mainActivityStartsServiceWhoseNotificationOpensMainActivity() throws Exception {
        savedPin.edit().putString(SetupPinLock.SAVED_PIN, "1234").commit();
        App.type(lockScreen(), R.id.otp_view, "1234");
        App.next(MainActivity.class);
        // MainActivity's onCreate started the service; building it from that intent and running
        // one start command makes it post its notification.
        Robolectric.buildService(backgroundNotificationsLoader.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("sd_notifications", notification.getChannelId());
        assertEquals("Back act started", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.ic_launcher_round, notification.getSmallIcon().getResId());
        // Sending the notification's content intent must start MainActivity again.
        notification.contentIntent.send();
        App.next(MainActivity.class);
    }
}
