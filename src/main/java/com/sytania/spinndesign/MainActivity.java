package com.sytania.spinndesign;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Home screen, opened by a fingerprint or PIN success and by the notification. It starts
 * backgroundNotificationsLoader.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startService(new Intent(this, backgroundNotificationsLoader.class));
    }
}
