/*
 * Asks the SDK to reset the password for an identifier the person types, prefilled from the
 * launching intent's "identifier" extra. A SwipeRefreshLayout serves only as a busy spinner:
 * pulling is disabled, the spinner turns on at each reset tap, and every callback turns it off. On
 * success the screen shows a toast and closes; on failure it shows a toast and stays open for
 * another try.
 */
package com.melvorix.guestapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvorix.guestapp.R;
import com.melvorix.modulesdk.Callbacks.ResetPasswordCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

/**
 * Built on AppCompatActivity rather than ConnectedActivity, so the key service is not paused or
 * resumed by this screen.
 */
public class ForgotPasswordActivity extends AppCompatActivity {

  /**
   * Extra key that callers use to pass an identifier to prefill.
   */
  public static final String INTENT_IDENTIFIER = "identifier";
  private static final String TAG = "ForgotPasswordActivity";
  private EditText identifierEditText;
  private SwipeRefreshLayout swipeRefreshLayout;
  private final ResetPasswordCallback resetPasswordcallback =
      new ResetPasswordCallback() {
        @Override
        public void onSuccess() {
          swipeRefreshLayout.setRefreshing(false);
          Toast.makeText(getApplicationContext(),
              getString(R.string.forgot_password_reseted_worked),
              Toast.LENGTH_LONG).show();
          finish();
        }

        @Override
        public void onError(Integer statusCode, String errorMessage) {
          swipeRefreshLayout.setRefreshing(false);
          // The server's text is shown only for status 400 with a message; anything else gets the
          // generic failure toast.
          if (errorMessage != null && statusCode == 400) {
            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
          } else {
            Toast.makeText(getApplicationContext(),
                getString(R.string.forgot_password_reseted_failed),
                Toast.LENGTH_LONG).show();
          }
        }

        @Override
        public void onNetworkUnavailable(boolean fromCache) {
          swipeRefreshLayout.setRefreshing(false);
          Toast.makeText(getApplicationContext(),
              getString(R.string.network_unavailable),
              Toast.LENGTH_LONG).show();
        }
      };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_password);

    Intent intent = getIntent();

    Button resetButton = findViewById(R.id.forgot_password_reset_button);
    TextView cancelTextView = findViewById(R.id.forgot_password_cancel_textview);
    swipeRefreshLayout = findViewById(R.id.forgot_password_refresh_layout);
    // Disables the pull gesture, so the spinner is driven only by code.
    swipeRefreshLayout.setEnabled(false);

    identifierEditText = findViewById(R.id.forgot_password_identifier_edittext);
    String identifier = intent.getStringExtra(ForgotPasswordActivity.INTENT_IDENTIFIER);
    identifierEditText.setText(identifier);

    resetButton.setOnClickListener(
        view -> {
          // The current field text is sent, so edits to the prefilled identifier take effect.
          swipeRefreshLayout.setRefreshing(true);
          HoistGroupMobileKeySDK.resetPassword(getApplicationContext(),
              identifierEditText.getText().toString(),
              resetPasswordcallback);
        });

    cancelTextView.setOnClickListener(view -> finish());
  }
}
