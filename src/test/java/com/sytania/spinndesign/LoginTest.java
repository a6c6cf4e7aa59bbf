/*
 * Runs the account screens against a Portal on loopback, started on a free port before each test
 * and stopped after, with its URL put in the spinn.portal.url system property. Tests reach Login
 * through App.login, then fill and click its forms. Replies come back on the main looper, so
 * waitFor idles it until the expected label text or started activity shows up, and the session
 * preferences are then checked for the stored email and a non-empty app key.
 */
package com.sytania.spinndesign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.Portal;

/** Log-in, sign-up and session resume against the portal stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String EMAIL = "ada@example.org";
    private static final String PASSWORD = "analytical";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences session = app.getSharedPreferences(Welcome.SHARED_PREFS, Context.MODE_PRIVATE);
    private final Portal portal = new Portal();
    private int port;

    @Before
    public void startPortal() throws Exception {
        // Port 0 lets the JDK choose; the result is kept so the portal can be restarted on the
        // same address later.
        port = portal.start(0);
        System.setProperty("spinn.portal.url", "http://localhost:" + port + "/updaters/user_login.php");
    }

    @After
    public void stopPortal() {
        // Stopping closes the port only; JUnit builds a new test instance, and so a new Portal,
        // for each test, so accounts never carry over between tests.
        portal.stop();
    }

    /**
     * Opens the sign-up form and fills it with fixed details, letting the caller vary the two
     * password fields.
     */
    private static void signUp(Login login, String password, String passwordAgain) {
        login.findViewById(R.id.signUp).performClick();
        App.type(login, R.id.signUpUsername, "Ada");
        App.type(login, R.id.signUpUsernameS, "Lovelace");
        App.type(login, R.id.signUpEmail, EMAIL);
        App.type(login, R.id.signUpPhoneNo, "0123456789");
        App.type(login, R.id.signUpPassword, password);
        App.type(login, R.id.signUpPasswordS, passwordAgain);
        login.findViewById(R.id.signUpBtn).performClick();
    }

    private void logIn(Login login, String password) {
        App.type(login, R.id.loginUsername, EMAIL);
        App.type(login, R.id.loginPassword, password);
        login.findViewById(R.id.loginBtn).performClick();
    }

    /**
     * Waits for any started activity, then checks it is the lock screen and that a session was
     * stored for the email.
     */
    private void assertSessionOpensAuthentication() {
        App.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        App.next(Authentication.class);
        assertEquals(EMAIL, session.getString(Welcome.USERNAME, ""));
        assertFalse(session.getString(Welcome.APP_KEY, "").isEmpty());
    }

    @Test
    public void signUpAndLogInStoreSessionAndOpenAuthentication() {
        signUp(App.login(), PASSWORD, PASSWORD);
        assertSessionOpensAuthentication();

        // Clearing the session sends Welcome to Login again while the portal still holds the
        // account, so the same sign-up is refused.
        session.edit().clear().commit();
        Login fresh = App.login();
        signUp(fresh, PASSWORD, PASSWORD);
        App.waitFor(() -> App.text(fresh, R.id.signupResponse).equals("This email address is already registered"));
        fresh.findViewById(R.id.login).performClick();
        // A wrong password gets the portal's refusal and must leave no app key stored.
        logIn(fresh, "not-the-password");
        App.waitFor(() -> App.text(fresh, R.id.signupResponse).equals("Wrong email address or password"));
        assertEquals("", session.getString(Welcome.APP_KEY, ""));
        logIn(fresh, PASSWORD);
        assertSessionOpensAuthentication();
    }

    @Test
    public void signUpRulesRefuseBeforeAnyRequest() {
        // Each of these cases is refused at once, without waitFor, and the loading indicator never
        // shows.
        Login login = App.login();
        signUp(login, "", "");
        assertEquals("Please fill in all the fields", App.text(login, R.id.signupResponse));
        signUp(login, PASSWORD, PASSWORD + "!");
        assertEquals("Passwords not matching. Please check passwords", App.text(login, R.id.signupResponse));
        // Five characters is below the eight-character minimum that the message states.
        signUp(login, "short", "short");
        assertEquals("Passwords too short. Password must at least 8 characters", App.text(login, R.id.signupResponse));
        assertEquals(View.GONE, login.findViewById(R.id.loadingLogin).getVisibility());
    }

    @Test
    public void storedSessionIsRefusedOrRetriedOnceThePortalIsBack() throws Exception {
        // With no account on the portal yet, this stored session is refused and the login form is
        // shown.
        App.storeSession(EMAIL, "stale");
        Login refused = App.login();
        App.waitFor(() -> App.text(refused, R.id.signupResponse).equals("Please Login"));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.loginCont).getVisibility());

        // Signing up from the refused screen stores a live key, which the next launch resumes
        // with.
        signUp(refused, PASSWORD, PASSWORD);
        assertSessionOpensAuthentication();
        // With the portal down, resuming fails and Login offers a retry button.
        portal.stop();
        Login down = App.login();
        App.waitFor(() -> down.findViewById(R.id.reTryBtn).getVisibility() == View.VISIBLE);
        // Restarting on the saved port keeps the accounts, so the retry succeeds.
        portal.start(port);
        down.findViewById(R.id.reTryBtn).performClick();
        assertSessionOpensAuthentication();
    }
}
