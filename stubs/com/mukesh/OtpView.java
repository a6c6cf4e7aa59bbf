/*
 * Stand-in for the OtpView library's (com.mukesh) PIN entry field, which is not served here: a
 * plain text field that hands its text to the listener once it holds a whole PIN.
 */
package com.mukesh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class OtpView extends EditText {
    private static final int PIN_LENGTH = 4;
    private OnOtpCompletionListener otpCompletionListener;

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOtpCompletionListener(OnOtpCompletionListener otpCompletionListener) {
        this.otpCompletionListener = otpCompletionListener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (otpCompletionListener != null && text.length() == PIN_LENGTH) {
            otpCompletionListener.onOtpCompleted(text.toString());
        }
    }
}
