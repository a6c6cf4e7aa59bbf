/*
 * Gates the app behind a PIN kept in shared preferences. With none stored it hands off to
 * SetupPinLock and sets up nothing else. Otherwise it compares each completed entry with the
 * stored PIN and, where the device reports sensor hardware and an enrolled fingerprint, also
 * starts a fingerprint scan through FingerPrintHandler, held in a field so onDestroy can stop it.
 */
package com.sytania.spinndesign;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

/**
 * Lock screen. With no saved PIN it opens SetupPinLock. Otherwise the saved PIN, or a fingerprint
 * where the device has one enrolled, opens MainActivity.
 */
public class Authentication extends AppCompatActivity {
    private FingerPrintHandler fingerPrintHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        final TextView paraLabel = findViewById(R.id.paralabel);
        final OtpView otpView = findViewById(R.id.otp_view);
        // The empty default makes a missing preference read the same as no PIN, which is the case
        // that sends the user to setup.
        final String savedPin = getSharedPreferences(SetupPinLock.SAVED_PIN_PREF, MODE_PRIVATE).getString(SetupPinLock.SAVED_PIN, "");

        // Returning right after starting setup leaves no listener on the PIN field and no scan, so
        // fingerPrintHandler stays null; the activity itself is not finished.
        if (savedPin.isEmpty()) {
            startActivity(new Intent(Authentication.this, SetupPinLock.class));
            return;
        }

        FingerprintManager manager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        // All three checks must pass; a null service, or hardware with no enrolled print, falls
        // back to PIN only.
        if (manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
            paraLabel.setText("Touch the fingerprint sensor or enter your pin");
            fingerPrintHandler = new FingerPrintHandler(this);
            fingerPrintHandler.startAuth(manager, null);
        } else {
            paraLabel.setText("Enter your pin");
        }

        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                // Each attempt starts from an empty field; with the OtpView here, empty text is
                // shorter than a PIN and does not fire this listener again.
                otpView.setText(null);
                // Exact string match: with 1234 saved, typing 4321 turns the label red and opens
                // nothing.
                if (otp.equals(savedPin)) {
                    startActivity(new Intent(Authentication.this, MainActivity.class));
                } else {
                    paraLabel.setText("Wrong pin. Please try again");
                    paraLabel.setTextColor(ContextCompat.getColor(Authentication.this, R.color.red));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no fingerprint is enrolled or the setup branch returned early.
        if (fingerPrintHandler != null) {
            fingerPrintHandler.stopAuth();
        }
    }
}
