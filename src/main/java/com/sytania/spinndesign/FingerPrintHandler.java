/*
 * Receives fingerprint scan results from FingerprintManager and reflects each one on the hosting
 * activity's screen. startAuth starts a scan with this object as the callback and keeps the
 * CancellationSignal that stopAuth later uses. Every callback passes a message and a success flag
 * to update: failures and hints turn the label red, while success turns it green, swaps the image
 * and opens MainActivity. The context given to the constructor must be an Activity whose layout
 * holds the fingerprint image and label views.
 */
package com.sytania.spinndesign;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class FingerPrintHandler extends FingerprintManager.AuthenticationCallback{
    private Context context;
    private CancellationSignal cancellationSignal;
    public FingerPrintHandler(Context mContext){
        context=mContext;

    }
    /**
     * The CancellationSignal is kept in a field, so stopAuth can cancel the scan once it has
     * started.
     */
    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject){
        cancellationSignal=new CancellationSignal();
        manager.authenticate(cryptoObject,cancellationSignal,0,this,null);
    }
    /**
     * Ends the scan, so no result reaches a screen that is gone.
     */
    public void stopAuth(){
        // Must follow startAuth, because before that the field is still null.
        cancellationSignal.cancel();
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
       this.update("There was an error. "+errString,false);

    }

    @Override
    public void onAuthenticationFailed() {
        // Called for a finger that was read but not recognised; the scan keeps running, so the
        // user can simply try again.
        this.update("Fingerprint Authentication failed. ",false);

    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        this.update("There was an error. "+helpString,false);

    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        this.update("Fingerprint Authentication successful. ",true);

    }
    /**
     * Looks the views up on each call instead of caching them, and casts the stored context to
     * Activity, which fails if the handler was built with any other kind of Context.
     */
    private void update(String message, boolean success){
        ImageView imageView=((Activity)context).findViewById(R.id.fingerprintimage);
        TextView textView=((Activity)context).findViewById(R.id.paralabel);
        Button btn=((Activity)context).findViewById(R.id.proceedBtn);
        textView.setText(message);
        if(!success){
            textView.setTextColor(ContextCompat.getColor(context, R.color.red));
        }else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.green));
            imageView.setImageResource(R.mipmap.ic_done);
            Intent intent= new Intent(context, MainActivity.class);
            context.startActivity(intent);
        }

    }
}
