/*
 * Lets the signed-in person change their first and last name, and their password, through the
 * mobile key SDK. The screen is prefilled from the SDK's current person. Each button checks its
 * fields locally, shows a toast for the first problem found, and only then calls the SDK with the
 * matching callback. Success shows a toast and closes the screen. An error or a lost network shows
 * a toast and leaves the screen open with the typed values, so the person can try again.
 */
package com.melvorix.guestapp.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.melvorix.guestapp.R;
import com.melvorix.modulesdk.Callbacks.ChangePasswordCallback;
import com.melvorix.modulesdk.Callbacks.UpdateProfileCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Person;

public class EditProfileActivity extends ConnectedActivity {

  private static final String TAG = "EditProfileActivity";
  private EditText currentTextEdit;
  private EditText firstnameTextEdit;
  private EditText lastnameTextEdit;
  private EditText new1TextEdit;
  private EditText new2TextEdit;
  /**
   * Read once in onCreate to prefill the name fields.
   */
  private Person person;
  /**
   * The click handler reads updateProfileCallback only when clicked, after construction, so it can
   * be declared above that field.
   */
  private final View.OnClickListener saveProfileButtonClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String firstname = firstnameTextEdit.getText().toString();
          String lastname = lastnameTextEdit.getText().toString();

          // Text is not trimmed, so a name made only of spaces passes; first name is checked
          // before last name, and each click shows at most one toast.
          if (firstname.length() == 0) {
            Toast.makeText(getApplicationContext(),
                getString(R.string.edit_profile_firstname_edittext_empty),
                Toast.LENGTH_LONG)
                .show();
          } else if (lastname.length() == 0) {
            Toast.makeText(getApplicationContext(),
                getString(R.string.edit_profile_lastname_edittext_empty),
                Toast.LENGTH_LONG)
                .show();
          } else {
            HoistGroupMobileKeySDK.updateProfile(getApplicationContext(),
                firstname,
                lastname,
                updateProfileCallback);
          }
        }
      };

  private final UpdateProfileCallback updateProfileCallback =
      new UpdateProfileCallback() {
        @Override
        public void onSuccess() {
          // Uses the application context, so the toast can still show after finish closes the
          // screen.
          Toast.makeText(getApplicationContext(),
              getString(R.string.edit_profile_update_worked_toast),
              Toast.LENGTH_LONG).show();
          finish();
        }

        @Override
        public void onError(Integer statusCode, String errorMessage) {
          Toast.makeText(getApplicationContext(),
              getString(R.string.edit_profile_update_failed_toast),
              Toast.LENGTH_LONG).show();
        }

        @Override
        public void onNetworkUnavailable(boolean fromCache) {
          Toast.makeText(getApplicationContext(),
              getString(R.string.network_unavailable),
              Toast.LENGTH_LONG).show();
        }
      };

  private final View.OnClickListener changePasswordButtonClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String currentPassword = currentTextEdit.getText().toString();
          String newPassword1 = new1TextEdit.getText().toString();
          String newPassword2 = new2TextEdit.getText().toString();

          // Checks run in order: current password, first new password, second new password, then
          // equality; a mismatch is reported only once all three are filled in.
          if (currentPassword.length() == 0) {
            Toast.makeText(getApplicationContext(),
                getString(R.string.edit_profile_current_edittext_empty),
                Toast.LENGTH_LONG)
                .show();
          } else if (newPassword1.length() == 0) {
            Toast.makeText(getApplicationContext(),
                getString(R.string.edit_profile_new1_edittext_empty),
                Toast.LENGTH_LONG)
                .show();
          } else if (newPassword2.length() == 0) {
            Toast.makeText(getApplicationContext(),
                getString(R.string.edit_profile_new2_edittext_empty),
                Toast.LENGTH_LONG)
                .show();
          } else if (!newPassword1.equals(newPassword2)) {
            Toast.makeText(getApplicationContext(),
                getString(R.string.edit_profile_passwords_mismatch),
                Toast.LENGTH_LONG)
                .show();
          } else {
            // Only the first new password is sent, since both are equal at this point.
            HoistGroupMobileKeySDK.changePassword(getApplicationContext(),
                currentPassword,
                newPassword1,
                changePasswordCallback);
          }
        }
      };
  private final ChangePasswordCallback changePasswordCallback =
      new ChangePasswordCallback() {
        @Override
        public void onSuccess() {
          Toast.makeText(getApplicationContext(),
              getString(R.string.edit_profile_change_password_worked),
              Toast.LENGTH_LONG).show();
          finish();
        }

        @Override
        public void onError(Integer statusCode, String errorMessage) {
          Toast.makeText(getApplicationContext(),
              getString(R.string.edit_profile_change_password_failed),
              Toast.LENGTH_LONG).show();
        }

        @Override
        public void onNetworkUnavailable(boolean fromCache) {
          Toast.makeText(getApplicationContext(),
              getString(R.string.network_unavailable),
              Toast.LENGTH_LONG).show();
        }
      };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_profile);

    // Must return a person here, because its names are read immediately below.
    person = HoistGroupMobileKeySDK.getCurrentPerson();

    ImageButton backButton = findViewById(R.id.edit_profil_back_button);
    Button saveProfileButton = findViewById(R.id.edit_profile_save_button);
    Button changePasswordButton = findViewById(R.id.edit_profile_change_password_button);

    firstnameTextEdit = findViewById(R.id.edit_profile_firstname_edittext);
    firstnameTextEdit.setText(person.getFirstName());
    lastnameTextEdit = findViewById(R.id.edit_profile_lastname_edittext);
    lastnameTextEdit.setText(person.getLastName());
    // Password fields start empty; only the names are prefilled.
    currentTextEdit = findViewById(R.id.edit_profile_current_edittext);
    new1TextEdit = findViewById(R.id.edit_profile_new1_edittext);
    new2TextEdit = findViewById(R.id.edit_profile_new2_edittext);

    // Buttons listeners
    backButton.setOnClickListener(v -> finish());
    // Listeners are attached after all fields are looked up, so the handlers never read unset
    // EditText fields.
    saveProfileButton.setOnClickListener(saveProfileButtonClickListener);
    changePasswordButton.setOnClickListener(changePasswordButtonClickListener);
  }
}
