/*
 * Runs a two-step PIN setup: the user types a PIN, types it again, and only a matching pair can be
 * saved. The first entry is staged under PIN_ONE in the SETUP_PIN_PREF preferences, so the
 * completion listener tells step one from step two by whether that staged value is empty. A match
 * disables input and shows save and cancel buttons; save copies the staged PIN into
 * SAVED_PIN_PREF, and both buttons open Authentication. A mismatch empties the staged value, which
 * sends the flow back to step one.
 */
package com.sytania.spinndesign;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

public class SetupPinLock extends AppCompatActivity {
    /**
     * Preference file and key that hold the confirmed PIN; only the save button writes here.
     */
    public static final String SAVED_PIN_PREF = "saved_pin_pref";
    public static final String SAVED_PIN = "saved_pin";
    /**
     * Preference file and key used during setup to hold the first entry until a second entry
     * confirms it.
     */
    public static final String SETUP_PIN_PREF = "setup_pin_pref";
    public static final String PIN_ONE = "pin_one";

    private OtpView otpView;
    private TextView setupPinLabel;
    private Button savePinBtn;
    private Button cancelPinBtn;
    private String pin;
    private Integer tm;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_pin_lock);


        //load view components
        setupPinLabel = findViewById(R.id.setupPinLabel);
        otpView = findViewById(R.id.otp_view);
        savePinBtn = findViewById(R.id.savePinBtn);
        cancelPinBtn = findViewById(R.id.cancelPinBtn);


        //Clearing Setup Pin Preferences
        // Clears any staged first entry so each visit starts at step one. A leftover value would
        // make the first entry be checked against an old PIN.
        SharedPreferences.Editor editor = getSharedPreferences(SETUP_PIN_PREF, MODE_PRIVATE).edit();
        editor.putString(PIN_ONE, "");
        editor.apply();




        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {

                Log.d("onOtpCompleted=>", "pin entered");
                // Clears the boxes after each completed entry, so the confirming entry starts from
                // an empty field.
                otpView.setText(null);
                SharedPreferences setup_pin_prefs = getSharedPreferences(SETUP_PIN_PREF, Context.MODE_PRIVATE);


                // An empty value means no first entry is staged yet. apply below updates the
                // in-memory preferences at once, so the next completion already sees the staged
                // value even before it reaches disk.
                pin = setup_pin_prefs.getString(PIN_ONE, "");

                //user first time using setup
                if (pin.length() == 0 || pin.isEmpty()) {
                    setupPinLabel.setText("Re-Enter your pin to confirm");
                    SharedPreferences.Editor setup_pin_editor = setup_pin_prefs.edit();
                    setup_pin_editor.putString(PIN_ONE, otp);
                    setup_pin_editor.apply();

                } else {
                    //user second time using setup

                    pin = setup_pin_prefs.getString(PIN_ONE, "");
                    setupPinLabel.setText("Re-Enter your pin to confirm");

                    // Example: the first entry 1234 is staged; typing 1234 again reaches this
                    // match branch, while typing 1243 goes to the else branch.
                    if (pin.equals(otp)) {

                        setupPinLabel.setText("Pins matching. Do you want to save changes?");
                        savePinBtn.setVisibility(View.VISIBLE);
                        cancelPinBtn.setVisibility(View.VISIBLE);
                        // Disabling the view stops further completions, so the staged PIN cannot
                        // change while the user chooses between save and cancel.
                        otpView.setEnabled(false);

                        savePinBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                //get new paired pin from setup preferences
                                SharedPreferences setup_pin_prefs = getSharedPreferences(SETUP_PIN_PREF, Context.MODE_PRIVATE);
                                // At this point the staged value equals the confirmed entry,
                                // because input was disabled right after the match.
                                pin = setup_pin_prefs.getString(PIN_ONE, "");


                                //save pin in saved preferences
                                SharedPreferences safe_pin_prefs = getSharedPreferences(SAVED_PIN_PREF, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = safe_pin_prefs.edit();
                                editor.putString(SAVED_PIN, pin);
                                editor.apply();
                                Toast.makeText(getApplicationContext(), "Pin Changed", Toast.LENGTH_SHORT).show();


                                Intent intent = new Intent(SetupPinLock.this, Authentication.class);
                                startActivity(intent);
                            }
                        });
                        cancelPinBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Toast.makeText(getApplicationContext(), "Operation Cancelled", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(SetupPinLock.this, Authentication.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        setupPinLabel.setText("Pins not matching. Please re-try");
                        SharedPreferences.Editor setup_pin_editor = setup_pin_prefs.edit();
                        // Emptying the staged value makes the next completed entry count as a new
                        // first entry, so after 1234 then 1243 the user must type both entries
                        // again.
                        setup_pin_editor.putString(PIN_ONE, "");
                        setup_pin_editor.apply();
                    }
                }


            }
        });

    }

}
