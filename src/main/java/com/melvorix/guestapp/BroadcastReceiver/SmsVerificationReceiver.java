/*
 * Carries the SMS User Consent flow from Play services' SmsRetriever through to a one-time code.
 * onReceive handles the SMS_RETRIEVED_ACTION broadcast: on success it passes the consent intent to
 * OnSmsReceivedListener, and on timeout it reports failure. The host forwards its activity result
 * to onActivityResult under SMS_CONSENT_REQUEST. That method reads the approved message, pulls out
 * a six-digit code and hands it to OnReceivedSmsCodeResult. Both listeners must be set before any
 * broadcast or result arrives, because they are called directly.
 */
package com.melvorix.guestapp.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.app.Activity.RESULT_OK;

public class SmsVerificationReceiver extends BroadcastReceiver {

    private static final String TAG = "SmsVerificationReceiver";

    /**
     * The only request code onActivityResult acts on. Results with any other code are dropped
     * without a callback.
     */
    public static final int SMS_CONSENT_REQUEST = 200;

    private OnSmsReceivedListener onSmsReceivedListener;

    /**
     * Returns the receiver so that both setters can be chained.
     */
    public SmsVerificationReceiver setOnSmsReceivedListener(OnSmsReceivedListener onSmsReceivedListener) {
        this.onSmsReceivedListener = onSmsReceivedListener;
        return this;
    }

    private OnReceivedSmsCodeResult onReceivedSmsCodeResult;

    public SmsVerificationReceiver setOnReceivedSmsCodeResult(OnReceivedSmsCodeResult onReceivedSmsCodeResult) {
        this.onReceivedSmsCodeResult = onReceivedSmsCodeResult;
        return this;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            // Only SUCCESS and TIMEOUT reach a listener. Any other status code ends the broadcast
            // silently.
            switch (smsRetrieverStatus.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get consent intent
                    Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                    onSmsReceivedListener.onSuccess(context, consentIntent);
                    break;
                case CommonStatusCodes.TIMEOUT:
                    onSmsReceivedListener.onFailure();
                    break;
            }
        }
    }

    /**
     * For SMS_CONSENT_REQUEST, onResult is called once. It gets the code, or null when the user
     * declined (resultCode not RESULT_OK) or the message holds no six-digit run.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String message = null;
        switch (requestCode) {
            case SMS_CONSENT_REQUEST:
                Log.d(TAG, "Consent result received");
                if (resultCode == RESULT_OK) {
                    // Get SMS message content
                    message = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                    // Extract the code from the String
                    Log.v(TAG, "Received SMS message");
                    message = getCodeFromMessage(message);
                }
                break;
            default:
                return;
        }
        Log.v(TAG, "Extracted code => " + (message != null ? "found" : "none"));
        onReceivedSmsCodeResult.onResult(message);
    }

    /**
     * Returns the first six consecutive digits, or null if there are none. For example, "code
     * 12345678" yields "123456", because the pattern has no digit boundaries.
     */
    private String getCodeFromMessage(String message) {
        Pattern p = Pattern.compile("(?<password>\\d{6})");
        Matcher m = p.matcher(message);
        String otp = null;
        if (m.find()) {
            // Named-group lookup on Matcher is only available from API 26. Below that, group(0)
            // returns the same text, since the named group spans the whole match.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                otp = m.group("password");
            } else {
                otp = m.group(0);
            }
        }
        return otp;
    }

    public interface OnSmsReceivedListener {
        /**
         * Called when a message is received
         */
        public void onSuccess(Context context, Intent consentIntent);

        public void onFailure();
    }

    public interface OnReceivedSmsCodeResult {
        public void onResult(String code);
    }
}
