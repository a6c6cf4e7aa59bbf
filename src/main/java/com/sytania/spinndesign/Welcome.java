/*
 * Shows an animated welcome screen and decides where the user goes next from two stored values:
 * the user name and the app key in SHARED_PREFS. If either value is empty, the spinner is hidden
 * and the allSet view appears, and clicking it opens Login. If both values are present, the
 * spinner is shown and a posted task reveals allSet and moves on to Authentication. The animations
 * start before the preferences are read and run whichever branch is taken.
 */
package com.sytania.spinndesign;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Welcome extends AppCompatActivity {
    /**
     * Preference file and keys for the stored user name and app key; both must be non-empty for
     * the screen to go straight on to Authentication.
     */
    public static final String SHARED_PREFS = "shared_prefs_app";
    public static final String USERNAME = "shared_prefs_app_text";
    public static final String APP_KEY = "shared_prefs_app_key";

    private TextView loadingTxt;
    private TextView allSet;
    private ProgressBar loadingProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);


        //get welcome text and make it underlined
        TextView welcomeTxt = findViewById(R.id.welcome);
        // OR-ing the flag adds underlining and keeps the paint flags already set on the view.
        welcomeTxt.setPaintFlags(welcomeTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        //get loading txt and make it underlined
        loadingTxt = findViewById(R.id.loadingTxt);
        loadingTxt.setPaintFlags(loadingTxt.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        //setup loading progress
        loadingProgress = findViewById(R.id.loadingProgress);

        //setup login btn
        allSet = findViewById(R.id.allSet);

        //load all animations and sprites
        ImageView circleA = findViewById(R.id.circle_a);
        ImageView circleB = findViewById(R.id.circle_b);
        ImageView circleC = findViewById(R.id.circle_c);
        ImageView waveA = findViewById(R.id.wave_a);
        ImageView waveB = findViewById(R.id.wave_b);
        ImageView waveC = findViewById(R.id.wave_c);
        ImageView waveD = findViewById(R.id.wave_d);
        ImageView waveE = findViewById(R.id.wave_e);
        ImageView waveF = findViewById(R.id.wave_f);
        ImageView circleMoon = findViewById(R.id.circle_moon);
        ImageView moonCover = findViewById(R.id.moon_cover);

        // Load the animations
        Animation circleA_anim = AnimationUtils.loadAnimation(this, R.anim.welcome_circles_anim_a);
        Animation circleB_anim = AnimationUtils.loadAnimation(this, R.anim.welcome_circles_anim_b);
        Animation circleC_anim = AnimationUtils.loadAnimation(this, R.anim.welcome_circles_anim_c);
        Animation waveA_anim = AnimationUtils.loadAnimation(this, R.anim.welcome_wave_a);
        // Each wave loads its own Animation from the same resource, so each one can carry a
        // different start offset; a single shared instance would give every wave the last offset
        // that was set.
        Animation waveB_anim = AnimationUtils.loadAnimation(this, R.anim.welcome_wave_a);
        Animation waveC_anim = AnimationUtils.loadAnimation(this, R.anim.welcome_wave_a);
        Animation waveD_anim = AnimationUtils.loadAnimation(this, R.anim.welcome_wave_a);
        Animation waveE_anim = AnimationUtils.loadAnimation(this, R.anim.welcome_wave_a);
        Animation waveF_anim = AnimationUtils.loadAnimation(this, R.anim.welcome_wave_a);
        Animation circleMoon_anim = AnimationUtils.loadAnimation(this, R.anim.welcome_moon);

        // The offsets, in milliseconds, stagger the waves: D starts after 100, C after 200, E
        // after 300, B after 500 and F after 700, while A has no offset.
        waveB_anim.setStartOffset(500);
        waveC_anim.setStartOffset(200);
        waveD_anim.setStartOffset(100);
        waveE_anim.setStartOffset(300);
        waveF_anim.setStartOffset(700);
        waveA.startAnimation(waveA_anim);
        waveB.startAnimation(waveB_anim);
        waveC.startAnimation(waveC_anim);
        waveD.startAnimation(waveD_anim);
        waveE.startAnimation(waveE_anim);
        waveF.startAnimation(waveF_anim);
        // Likewise for each of the sprites
        circleA.startAnimation(circleA_anim);
        circleB.startAnimation(circleB_anim);
        circleC.startAnimation(circleC_anim);

        circleMoon.startAnimation(circleMoon_anim);
        // SRC_IN keeps the spinner's shape and replaces its colour with white.
        loadingProgress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);


        SharedPreferences prefs = getSharedPreferences(Welcome.SHARED_PREFS, MODE_PRIVATE);

        String userName = prefs.getString(Welcome.USERNAME, "");
        String app_key = prefs.getString(Welcome.APP_KEY, "");


        // Either value being empty sends the user down this branch; for example, a stored name
        // with an empty app key still ends up here.
        if (userName.equals("") || app_key.equals("")) {
            loadingProgress.setVisibility(View.GONE);
            allSet.setVisibility(View.VISIBLE);
            loadingTxt.setText("Great to Have You @ Spinn Design");
        } else {
            loadingProgress.setVisibility(View.VISIBLE);

            // The Handler binds to the main thread's looper here, so even with a zero delay the
            // task runs only after onCreate returns, on a later pass of the message loop.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    allSet.setVisibility(View.VISIBLE);
                    loadingTxt.setText("Welcome to Spinn Design.");
                    loadingProgress.setVisibility(View.GONE);
                    Intent intent = new Intent(Welcome.this, Authentication.class);
                    startActivity(intent);

                }
            }, 0);
        }


        //add click event to login btn
        //going to Login Activity


        allSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Welcome.this, Login.class);
                startActivity(intent);
            }
        });
    }
}
