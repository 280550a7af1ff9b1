/*
 * Profile and account tests that log a guest in against a fresh HotelServer before each test.
 * Changes are made either through the edit-profile screen reached from the stays list, or by
 * calling the mobile key SDK directly. Each SDK callback stores its outcome in an AtomicReference
 * that Phone.idleUntil polls. The SDK's current person, a second SDK login and the app context's
 * locale then confirm that the change took effect.
 */
package com.melvorix.guestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.melvorix.guestapp.Activity.EditProfileActivity;
import com.melvorix.guestapp.Activity.StaysActivity;
import com.melvorix.modulesdk.Callbacks.DeleteAccountCallback;
import com.melvorix.modulesdk.Callbacks.LoginCallback;
import com.melvorix.modulesdk.Callbacks.UpdateLanguageCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Language;
import com.melvorix.stubs.HotelServer;
import com.melvorix.stubs.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ProfileFlowTest {

    private HotelServer server;
    private StaysActivity stays;
    /**
     * The application context, shared by the SDK calls and read back for the locale check.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        server = HotelServer.start();
        stays = GuestApp.logIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens the edit-profile screen from the stays list and waits for it, so it depends on the
     * login done in setup.
     */
    private EditProfileActivity editProfile() {
        stays.findViewById(R.id.stays_edit_profile_button).performClick();
        return GuestApp.await(EditProfileActivity.class);
    }

    /** Logs in through the SDK and gives "ok" or the error code. */
    private String sdkLogin(String password) {
        // A holder is needed because the anonymous callback may only capture effectively final
        // locals. It stays null until a callback runs, so null after the wait means no answer
        // arrived.
        AtomicReference<String> answer = new AtomicReference<>();
        HoistGroupMobileKeySDK.login(context, GuestApp.EMAIL, password, null, new LoginCallback() {
            public void onSuccess() { answer.set("ok"); }
            // The status is turned into text, so a refused login reads as "400".
            public void onError(Integer status, String text) { answer.set(String.valueOf(status)); }
            public void onNetworkUnavailable(boolean cached) { answer.set("offline"); }
        });
        Phone.idleUntil(() -> answer.get() != null, 10000);
        return answer.get();
    }

    @Test
    public void editNamesUpdatesTheCurrentPerson() {
        EditProfileActivity edit = editProfile();
        // The form opens filled with the logged-in guest's current name.
        assertEquals("Anna", ((EditText) edit.findViewById(R.id.edit_profile_firstname_edittext)).getText().toString());
        GuestApp.type(edit, R.id.edit_profile_firstname_edittext, "Anne");
        GuestApp.type(edit, R.id.edit_profile_lastname_edittext, "Bergmann");
        edit.findViewById(R.id.edit_profile_save_button).performClick();
        assertTrue(GuestApp.toastShown(edit.getString(R.string.edit_profile_update_worked_toast)));
        assertTrue(edit.isFinishing());
        assertEquals("Anne", HoistGroupMobileKeySDK.getCurrentPerson().getFirstName());
        assertEquals("Bergmann", HoistGroupMobileKeySDK.getCurrentPerson().getLastName());
    }

    @Test
    public void changePasswordChecksTheCurrentOne() {
        EditProfileActivity edit = editProfile();
        // The two new passwords match, so the failure can only come from the wrong current
        // password.
        GuestApp.type(edit, R.id.edit_profile_current_edittext, "wrong");
        GuestApp.type(edit, R.id.edit_profile_new1_edittext, "New-pass-1");
        GuestApp.type(edit, R.id.edit_profile_new2_edittext, "New-pass-1");
        edit.findViewById(R.id.edit_profile_change_password_button).performClick();
        assertTrue(GuestApp.toastShown(edit.getString(R.string.edit_profile_change_password_failed)));

        GuestApp.type(edit, R.id.edit_profile_current_edittext, GuestApp.PASSWORD);
        edit.findViewById(R.id.edit_profile_change_password_button).performClick();
        assertTrue(GuestApp.toastShown(edit.getString(R.string.edit_profile_change_password_worked)));
        // After the change the old password is refused with a 400 and the new one logs in, which
        // shows the server now holds the new password.
        assertEquals("400", sdkLogin(GuestApp.PASSWORD));
        assertEquals("ok", sdkLogin("New-pass-1"));
    }

    @Test
    public void deletedAccountCannotLogInAgain() {
        // Both error paths set false, so null after the wait means no callback ran, while false
        // means the deletion failed.
        AtomicReference<Boolean> deleted = new AtomicReference<>();
        HoistGroupMobileKeySDK.deleteAccount(context, new DeleteAccountCallback() {
            public void onSuccess() { deleted.set(true); }
            public void onError(Integer status, String text) { deleted.set(false); }
            public void onNetworkUnavailable(boolean cached) { deleted.set(false); }
        });
        assertTrue(Phone.idleUntil(() -> deleted.get() != null, 10000));
        assertTrue(deleted.get());
        // The deleted account's credentials are now refused with a 400.
        assertEquals("400", sdkLogin(GuestApp.PASSWORD));
    }

    @Test
    public void updatedLanguageBecomesTheAppLocale() {
        AtomicReference<Boolean> updated = new AtomicReference<>();
        HoistGroupMobileKeySDK.updateLanguage(context, new Language("FR"), new UpdateLanguageCallback() {
            public void onSuccess() { updated.set(true); }
            public void onError(Integer status, String text) { updated.set(false); }
            public void onNetworkUnavailable(boolean cached) { updated.set(false); }
        });
        assertTrue(Phone.idleUntil(() -> updated.get() != null, 10000));
        assertTrue(updated.get());
        // Applies the stored language to the app's resources; the code "FR" that was sent comes
        // back as the lowercase locale language "fr".
        HoistGroupMobileKeySDK.setAppLanguage(context);
        assertEquals("fr", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
