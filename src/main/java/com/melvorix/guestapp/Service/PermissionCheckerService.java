/*
 * Works through the Bluetooth key's prerequisites in two steps that the hosting activity drives:
 * first the runtime permissions, then a request to switch Bluetooth on. The activity must forward
 * its permission results and activity results to the two result methods. Those methods recognise
 * their own request codes and either go on to the Bluetooth step or show a message.
 */
package com.melvorix.guestapp.Service;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melvorix.guestapp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for what the Bluetooth key needs: the runtime permissions to scan for and connect to the
 * doors (location before Android 12), then Bluetooth switched on.
 */
public class PermissionCheckerService {

    /**
     * The activity's results are matched against these codes, so they must not clash with the
     * activity's own request codes.
     */
    public static final int REQUEST_PERMISSIONS = 300;
    public static final int REQUEST_ENABLE_BLUETOOTH = 301;

    private final Activity activity;

    public PermissionCheckerService(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only permissions not yet granted are requested; when none are missing, the Bluetooth step
     * runs at once.
     */
    public void checkMobileKeyPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : requiredPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            checkBluetoothEnabled();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a refused Bluetooth request shows a message; other codes and an accepted request do
        // nothing.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode != Activity.RESULT_OK) {
            Toast.makeText(activity, activity.getString(R.string.bluetooth_disabled), Toast.LENGTH_LONG).show();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // A single denial ends the flow silently. An empty result array, as Android gives when the
        // request is interrupted, passes the loop and goes on to the Bluetooth step.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        checkBluetoothEnabled();
    }

    private static String[] requiredPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    private void checkBluetoothEnabled() {
        BluetoothAdapter adapter = ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // A device without Bluetooth has no adapter and nothing is asked; an adapter that is
        // already on is left alone.
        if (adapter != null && !adapter.isEnabled()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
        }
    }
}
