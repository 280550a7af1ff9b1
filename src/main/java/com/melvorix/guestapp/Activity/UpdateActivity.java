/*
 * Shows a dialog asking the user to update, and sets a public static flag that tells other code
 * whether this screen is running. The flag turns true in onStart and false only in onDestroy, so
 * it stays true while the activity is stopped but not yet destroyed. The dialog cannot be
 * dismissed by back or an outside tap. Its negative button closes the activity, and its positive
 * button opens the app store listing for this package.
 */
package com.melvorix.guestapp.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.melvorix.guestapp.R;

public class UpdateActivity extends ConnectedActivity {
    /** Variable used to track when this activity is running */
    public static boolean isActive = false;

    @Override
    protected void onStart() {
        // Set before super.onStart() so the flag is already true while the base class's start
        // logic runs.
        UpdateActivity.isActive = true;

        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        // get relevant context
        final Context context = this.getApplicationContext();

        // generate dialog build for update
        final AlertDialog.Builder builder = new AlertDialog.Builder(UpdateActivity.this, R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        builder.setTitle(getString(R.string.update_dialog_title))
            .setMessage(getString(R.string.update_dialog_message))
            .setCancelable(false)
            .setNegativeButton(getString(R.string.update_dialog_negative_button), (d, i) -> UpdateActivity.this.finish())
            .setPositiveButton(getString(R.string.update_dialog_positive_button), (d, i) -> {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
                // started from the application context, so a new task is required
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Only the dialog is cancelled here, and the activity stays open behind the store
                // screen.
                d.cancel();
            });

        // show update dialog
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared only here, so a stopped but still living instance still counts as active.
        UpdateActivity.isActive = false;
    }
}
