/*
 * Shows either the terms or the privacy notice, chosen by the "type" string extra. "terms" and
 * "privacy_notice" each set a matching title and load that document's URL from string resources
 * into the WebView. Any other value closes the activity, and the back button closes it too.
 */
package com.melvorix.guestapp.Activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvorix.guestapp.R;

public class TermsServicesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_services);

        // find relevant views
        final TextView titleView = (TextView) findViewById(R.id.terms_condition_title);
        final WebView webView = (WebView) findViewById(R.id.terms_condition_webview);
        final Button button = (Button) findViewById(R.id.terms_back_button);

        // intent extra
        final String type = getIntent().getStringExtra("type");

        // determine type
        if (type.equals("terms")) {
            // Title and URL come in pairs from resources, so both branches must change together
            // when a document is added.
            titleView.setText(R.string.terms_title);
            webView.loadUrl(this.getResources().getString(R.string.terms_url));
        } else if (type.equals("privacy_notice")) {
            titleView.setText(R.string.privacy_notice_title);
            webView.loadUrl(this.getResources().getString(R.string.privacy_notice_url));
        } else finish();

        // show stuff
        button.setText(R.string.terms_back_button_text);
        // This listener is still set after finish() in the else branch, because finish() only
        // schedules the close and onCreate keeps running.
        button.setOnClickListener(v -> TermsServicesActivity.this.finish());
    }
}
