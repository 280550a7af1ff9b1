/*
 * Startup entry point. It initialises HoistGroupMobileKeySDK with a global callback, sends the
 * user to StaysActivity if connected and to LoginActivity otherwise, and clears the task and
 * finishes itself. The global callback later reopens LoginActivity with a "toast_message" extra on
 * logout, or UpdateActivity when an update is needed.
 */
package com.melvorix.guestapp.Activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvorix.guestapp.R;
import com.melvorix.modulesdk.Callbacks.GlobalCallBack;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * Keeps only the leading "major.minor" part. "1.7.2" gives "1.7", and a value without a
     * leading "digits.digits", such as "beta", gives "dev".
     */
    private String getSDKVersion(String appVersion) {
        if (appVersion.matches("\\d+\\.\\d+.*")) {
            return appVersion.replaceAll("^(\\d+\\.\\d+).*$", "$1");
        } else {
            return "dev";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Init SDK
        HoistGroupMobileKeySDK.initialise(getApplicationContext(),
                "YOUR_SDK_API_KEY",
                "YOUR_SDK_APP_ID",
                getSDKVersion("1.7.2"),
                "production",
                globalCallback);

        setContentView(R.layout.activity_main);
        Intent intent;
        //If user is connect send them to the StaysActivity
        if(HoistGroupMobileKeySDK.isConnected()){
            HoistGroupMobileKeySDK.setAppLanguage(getBaseContext());
            intent = new Intent(getApplicationContext(), StaysActivity.class);
        } else {
            //Send user to login
            intent = new Intent(getApplicationContext(), LoginActivity.class);
        }
        // Clears the back stack so Back never returns to this routing screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Both handlers start activities from the application context, which requires
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private final GlobalCallBack globalCallback = new GlobalCallBack() {
        @Override
        public boolean onUserLoggedOut() {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // LoginActivity.onCreate reads this extra and shows it as a long toast.
            intent.putExtra("toast_message", "You've been disconnected");
            getApplicationContext().startActivity(intent);
            return false;
        }

        @Override
        public boolean onAppNeedsUpdate() {
            Intent intent = new Intent(getApplicationContext(), UpdateActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getApplicationContext().startActivity(intent);
            return false;
        }
    };
}
