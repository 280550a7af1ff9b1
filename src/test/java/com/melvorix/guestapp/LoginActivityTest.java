/*
 * Robolectric tests of the login screen's local behaviour, with no server involved. Each test
 * boots the stubbed phone, launches MainActivity and takes the LoginActivity that Phone.follow()
 * hands back, so every test starts on the login screen. The tests drive views by id, type text
 * through type() and read each validation result from the toast that loginToast() captures after
 * clicking the login button. They cover the default email tab, input checks on both tabs, the
 * SIM-based country default, the country search picker and the terms and privacy links.
 */
package com.melvorix.guestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvorix.guestapp.Activity.LoginActivity;
import com.melvorix.guestapp.Activity.MainActivity;
import com.melvorix.guestapp.Activity.TermsServicesActivity;
import com.melvorix.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * The login screen under test. The SIM-country test reassigns it, so the helpers below always
     * act on the latest one.
     */
    private LoginActivity login;

    @Before
    public void startApp() {
        // Phone.boot() runs before MainActivity is built, so the launch happens on the stubbed
        // phone. Starting MainActivity rather than LoginActivity checks the app's own route to
        // login when no user is cached.
        Phone.boot();
        Robolectric.buildActivity(MainActivity.class).setup();
        login = Phone.follow();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    /**
     * Clears earlier toasts before clicking, so the returned text can only come from this click's
     * validation.
     */
    private String loginToast() {
        ShadowToast.reset();
        login.findViewById(R.id.login_button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startWithNoCachedUserShowsLogin() {
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_email_layout).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.login_phone_layout).getVisibility());
    }

    @Test
    public void refusesInvalidEmailPhoneAndEmptyPassword() {
        // The email has no '@', so the email check fails. The password is filled so that only the
        // email can be the cause.
        type(R.id.login_input_email, "guest.example.com");
        type(R.id.login_input_password, "secret");
        assertEquals(login.getString(R.string.login_email_invalid), loginToast());

        // A valid email with an empty password isolates the empty-password message.
        type(R.id.login_input_email, "guest@example.com");
        type(R.id.login_input_password, "");
        assertEquals(login.getString(R.string.login_password_empty), loginToast());

        // Switching to the phone tab shows the phone layout. The password stays filled, so the
        // malformed number is the only fault.
        login.findViewById(R.id.login_tab_phone).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_phone_layout).getVisibility());
        type(R.id.login_input_phone, "6-12");
        type(R.id.login_input_password, "secret");
        assertEquals(login.getString(R.string.login_phone_invalid), loginToast());
    }

    @Test
    public void simCountryMissingFromTheListFallsBackToTheFirstCountry() {
        // Sets an ISO code that matches no listed country on the existing activity's
        // TelephonyManager. A fresh LoginActivity is then built so that its setup reads the
        // changed SIM country.
        shadowOf(login.getSystemService(TelephonyManager.class)).setSimCountryIso("zz");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The expected first entry's code shows that an unknown SIM country falls back to the head
        // of the list instead of leaving the button empty.
        assertEquals("+93", ((TextView) login.findViewById(R.id.login_phone_code_button)).getText().toString());
        login.findViewById(R.id.login_tab_phone).performClick();
        type(R.id.login_input_phone, "6-12");
        type(R.id.login_input_password, "secret");
        assertEquals(login.getString(R.string.login_phone_invalid), loginToast());
    }

    @Test
    public void countrySearchFiltersAndPickSetsPhoneCode() {
        login.findViewById(R.id.login_phone_code_button).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_country_layout).getVisibility());

        RecyclerView list = login.findViewById(R.id.country_recycle_view);
        // Counted before typing, so it holds the unfiltered size that is compared against 200
        // below.
        int all = list.getAdapter().getItemCount();
        ((EditText) login.findViewById(R.id.country_search_text)).setText("switz");
        // Typing in the search box filters the adapter at once, and "switz" leaves a single match.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(all > 200);

        // A RecyclerView creates no rows until it is measured and laid out; without these calls
        // findViewByPosition(0) would give null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Switzerland", ((TextView) row.findViewById(R.id.country_name)).getText().toString());
        row.performClick();

        // Picking a row both writes its code to the button and closes the country layout.
        assertEquals("+41", ((TextView) login.findViewById(R.id.login_phone_code_button)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.login_country_layout).getVisibility());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPage() {
        login.findViewById(R.id.login_terms_text).performClick();
        // Both links open a TermsServicesActivity with the same views. The title tells which page
        // opened, and for the terms page the WebView's last loaded URL is checked as well.
        TermsServicesActivity terms = Phone.follow();
        assertEquals(terms.getString(R.string.terms_title),
                ((TextView) terms.findViewById(R.id.terms_condition_title)).getText().toString());
        assertEquals(terms.getString(R.string.terms_url),
                shadowOf((android.webkit.WebView) terms.findViewById(R.id.terms_condition_webview)).getLastLoadedUrl());

        login.findViewById(R.id.login_privacy_notice_text).performClick();
        TermsServicesActivity privacy = Phone.follow();
        assertEquals(privacy.getString(R.string.privacy_notice_title),
                ((TextView) privacy.findViewById(R.id.terms_condition_title)).getText().toString());
    }
}
