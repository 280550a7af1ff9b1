/*
 * Shows either the terms or the privacy notice in a WebView, chosen by the "type" extra, with the
 * same title in the header and on the page. Any other type closes the screen.
 */
package com.melvorix.guestapp.Activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvorix.guestapp.R;

public class DisclaimerActivity extends ConnectedActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_disclaimer);

    TextView headerTitle = findViewById(R.id.disclaimer_head_title);
    TextView pageTitle = findViewById(R.id.disclaimer_title);
    WebView disclaimerTxt = findViewById(R.id.disclaimer_webview);
    ImageButton backButton = findViewById(R.id.disclaimer_back_button);

    String disclaimerType = getIntent().getStringExtra("type");

    if (disclaimerType.equals("terms")) {
      headerTitle.setText(R.string.terms_title);
      pageTitle.setText(R.string.terms_title);
      // The URL comes from string resources, so it can vary by resource configuration without code
      // changes.
      disclaimerTxt.loadUrl(getResources().getString(R.string.terms_url));
    } else if (disclaimerType.equals("privacy_notice")) {
      headerTitle.setText(R.string.privacy_notice_title);
      pageTitle.setText(R.string.privacy_notice_title);
      disclaimerTxt.loadUrl(getResources().getString(R.string.privacy_notice_url));
    } else {
      // finish only schedules closing, so the back listener below is still set.
      finish();
    }

    backButton.setOnClickListener(v -> finish());
  }
}
