/*
 * Base screen that pauses the shared UpdateKeysService when the screen leaves the foreground and
 * restarts it on resume; both steps are skipped when no service instance exists.
 */
package com.melvorix.guestapp.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.melvorix.modulesdk.Utils.UpdateKeysService;

public abstract class ConnectedActivity extends AppCompatActivity {

  @Override
  protected void onPause() {
    super.onPause();
    UpdateKeysService updateKeysService = UpdateKeysService.getInstance();
    if (updateKeysService != null) {
      updateKeysService.pauseService();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    UpdateKeysService updateKeysService = UpdateKeysService.getInstance();
    if (updateKeysService != null) {
      updateKeysService.startService();
    }
  }
}
