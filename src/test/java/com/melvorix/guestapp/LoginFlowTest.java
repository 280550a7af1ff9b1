/*
 * End-to-end login tests against a HotelServer stub that is started fresh before each test and
 * stopped after it, so no session or message carries over between tests. The tests use GuestApp
 * helpers to start the app, type, wait for an activity and check toasts. The mobile key SDK's
 * static state shows whether the guest ended up connected. They cover email and phone login, a
 * refused password, password reset, filling the password from an SMS one-time code, logout, a
 * session the server no longer knows and a refused app version.
 */
package com.melvorix.guestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.melvorix.guestapp.Activity.ForgotPasswordActivity;
import com.melvorix.guestapp.Activity.LoginActivity;
import com.melvorix.guestapp.Activity.StaysActivity;
import com.melvorix.guestapp.Activity.UpdateActivity;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.stubs.HotelServer;
import com.melvorix.stubs.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Replaced mid-test by unknownTokenLogsTheGuestOut, so stopServer stops whichever instance is
     * current.
     */
    private HotelServer server;

    @Before
    public void startServer() throws Exception {
        server = HotelServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens the phone tab and the country picker, filters by name and clicks the first row. The
     * list must be measured and laid out before findViewByPosition can return a row, and callers
     * must pass a name that puts the wanted country first.
     */
    private static void pickCountry(LoginActivity login, String name) {
        login.findViewById(R.id.login_tab_phone).performClick();
        login.findViewById(R.id.login_phone_code_button).performClick();
        GuestApp.type(login, R.id.country_search_text, name);
        RecyclerView list = login.findViewById(R.id.country_recycle_view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getLayoutManager().findViewByPosition(0).performClick();
    }

    @Test
    public void loginByEmailListsStays() {
        StaysActivity stays = GuestApp.logIn();
        RecyclerView list = stays.findViewById(R.id.stays_recycle_view);
        // The stays load asynchronously after login. The wait ends once both of the server's stays
        // are listed, and the assertion fails if the limit passes first.
        assertTrue(Phone.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000));
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals("Lakeside Hotel",
                ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.stay_site_name)).getText().toString());
        assertTrue(HoistGroupMobileKeySDK.isConnected());
    }

    @Test
    public void loginByPhoneWithCountryPicker() {
        LoginActivity login = GuestApp.start();
        pickCountry(login, "Switzerland");
        GuestApp.type(login, R.id.login_input_phone, GuestApp.PHONE);
        GuestApp.type(login, R.id.login_input_password, GuestApp.PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        GuestApp.await(StaysActivity.class);
        // The current person's first name proves the SDK now holds the logged-in guest, not just
        // that the screen changed.
        assertEquals("Anna", HoistGroupMobileKeySDK.getCurrentPerson().getFirstName());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = GuestApp.start();
        GuestApp.type(login, R.id.login_input_email, GuestApp.EMAIL);
        GuestApp.type(login, R.id.login_input_password, "not-the-password");
        login.findViewById(R.id.login_button).performClick();
        // The toast and the disconnected SDK together show that a refused login leaves no session
        // behind.
        assertTrue(GuestApp.toastShown(login.getString(R.string.login_failed)));
        assertFalse(HoistGroupMobileKeySDK.isConnected());
    }

    @Test
    public void forgotPasswordForKnownAndUnknownIdentifier() {
        LoginActivity login = GuestApp.start();
        // The typed email is carried into the reset screen, as the next assertion checks.
        GuestApp.type(login, R.id.login_input_email, "nobody@example.com");
        login.findViewById(R.id.login_forgot_password_text).performClick();
        ForgotPasswordActivity forgot = Phone.follow();
        assertEquals("nobody@example.com",
                ((EditText) forgot.findViewById(R.id.forgot_password_identifier_edittext)).getText().toString());
        forgot.findViewById(R.id.forgot_password_reset_button).performClick();
        // a 400 shows the server's own message
        assertTrue(GuestApp.toastShown("No account for this email or phone number"));
        // A failed reset keeps the screen open so the guest can correct the identifier.
        assertFalse(forgot.isFinishing());

        GuestApp.type(forgot, R.id.forgot_password_identifier_edittext, GuestApp.EMAIL);
        forgot.findViewById(R.id.forgot_password_reset_button).performClick();
        assertTrue(GuestApp.toastShown(forgot.getString(R.string.forgot_password_reseted_worked)));
        assertTrue(forgot.isFinishing());
        // The server records what it sent: the reset mails a six-digit one-time password to the
        // known address.
        assertTrue(server.lastMessageTo(GuestApp.EMAIL).matches("Your one-time password is \\d{6}"));
    }

    @Test
    public void smsOneTimePasswordFillsThePasswordAndLogsIn() {
        LoginActivity login = GuestApp.start();
        pickCountry(login, "Switzerland");
        GuestApp.type(login, R.id.login_input_phone, GuestApp.PHONE);
        EditText password = login.findViewById(R.id.login_input_password);
        // Focusing the password field with a number entered brings up a dialog. Accepting it makes
        // the server send a message to the full number, which the wait below checks.
        password.requestFocus();

        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The server addresses the message with the picked country's code in front of the local
        // number.
        String phone = "+41" + GuestApp.PHONE;
        assertTrue(Phone.idleUntil(() -> server.lastMessageTo(phone) != null, 10000));

        // the phone hands the SMS to the app: first the retriever's broadcast, sent by Play services
        // with its send permission, then the consent result
        shadowOf(login.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        // The consent intent the app must start; its action is compared below with the intent the
        // app actually started.
        Intent consent = new Intent("com.google.android.gms.auth.api.phone.ACTION_USER_CONSENT");
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        extras.putParcelable(SmsRetriever.EXTRA_CONSENT_INTENT, consent);
        login.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        // The condition is never true, so this call only lets the broadcast's work run until the
        // limit passes.
        Phone.idleUntil(() -> false, 200);
        Intent started = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(consent.getAction(), started.getAction());
        // Returns the consent screen's result carrying the SMS text, in the way the app receives
        // it after the guest allows reading the message.
        shadowOf(login).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, server.lastMessageTo(phone)));

        // Stripping every non-digit leaves the code; any other digits in the message would end up
        // in it too.
        String code = server.lastMessageTo(phone).replaceAll("\\D", "");
        assertEquals(code, password.getText().toString());
        login.findViewById(R.id.login_button).performClick();
        GuestApp.await(StaysActivity.class);
    }

    @Test
    public void logoutFromStaysReturnsToLogin() {
        StaysActivity stays = GuestApp.logIn();
        stays.findViewById(R.id.stays_logout_button).performClick();
        GuestApp.await(LoginActivity.class);
        assertFalse(HoistGroupMobileKeySDK.isConnected());
    }

    @Test
    public void unknownTokenLogsTheGuestOut() throws Exception {
        StaysActivity stays = GuestApp.logIn();
        // Lets the login's follow-up requests finish before the server is swapped.
        Phone.idleUntil(() -> false, 500);
        // a new server knows none of the old sessions
        server.stop();
        server = HotelServer.start();
        ShadowToast.reset();
        // Ages the cache so the refresh reaches the new server instead of being answered from the
        // cache.
        GuestApp.waitForCacheToAge();
        GuestApp.pullToRefresh(stays.findViewById(R.id.stays_refresh_layout));
        LoginActivity login = GuestApp.await(LoginActivity.class);
        // The toast is the app's wording for a rejected session, and the guest lands back on the
        // email login.
        assertTrue(ShadowToast.showedToast("You've been disconnected"));
        assertFalse(HoistGroupMobileKeySDK.isConnected());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_email_layout).getVisibility());
    }

    @Test
    public void unsupportedAppVersionShowsTheUpdateScreen() {
        StaysActivity stays = GuestApp.logIn();
        // From now on the server refuses the app's version. The next uncached refresh leads to the
        // update screen and its dialog.
        server.requireAppVersion("1.8");
        GuestApp.waitForCacheToAge();
        GuestApp.pullToRefresh(stays.findViewById(R.id.stays_refresh_layout));
        UpdateActivity update = GuestApp.await(UpdateActivity.class);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(update.getString(R.string.update_dialog_message), message.getText().toString());
    }
}
