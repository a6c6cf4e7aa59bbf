/*
 * Stand-in for the OtpView library's (com.mukesh) completion callback, which is not served here.
 */
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
