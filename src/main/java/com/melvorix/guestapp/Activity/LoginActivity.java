/*
 * Runs the login screen, which signs the user in with either an email address or a phone number
 * and a password through HoistGroupMobileKeySDK, then opens StaysActivity. The "email" or "phone"
 * value in typeLogin is shared state: it decides which input becomes the account ID and whether
 * SMS autofill can be offered. For phone login, a country is picked from a searchable list parsed
 * from flags.json and defaulted from the SIM or network country. Its dial code is prefixed to the
 * typed digits. When the password field gains focus in phone mode, the user may request a reset
 * SMS. The SDK reset call then starts SMS user consent, the receiver registered in onStart catches
 * the broadcast, the consent intent goes through the result launcher, and the returned code fills
 * the password field.
 */
package com.melvorix.guestapp.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.reflect.TypeToken;
import com.melvorix.guestapp.Adapter.CountryAdapter;
import com.melvorix.guestapp.BroadcastReceiver.SmsVerificationReceiver;
import com.melvorix.guestapp.R;
import com.melvorix.guestapp.Service.PermissionCheckerService;
import com.melvorix.guestapp.Util.AppVersion;
import com.melvorix.guestapp.Util.AssetUtil;
import com.melvorix.guestapp.Util.Gsonify;
import com.melvorix.modulesdk.Callbacks.LoginCallback;
import com.melvorix.modulesdk.Callbacks.ResetPasswordCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Country;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The receiver is registered in onStart and unregistered in onStop, so SMS autofill works only
 * while the screen is visible.
 */
public class LoginActivity extends AppCompatActivity {

    private final static String TAG = "LoginActivity";

    /**
     * Used only as a busy spinner: set refreshing before each network request and cleared in that
     * request's callbacks.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * A new instance is created on each onStart. The launcher lambda reads this field when the
     * result arrives, so results reach the current receiver.
     */
    private SmsVerificationReceiver smsVerificationReceiver;
    private PermissionCheckerService permissionCheckerService;
    /**
     * Must be registered as a field initializer, because launchers have to exist before the
     * activity reaches STARTED. Every result of this launcher reaches the receiver under its
     * consent request code.
     */
    private final ActivityResultLauncher<Intent> launchSmsConsentIntent = this.registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> smsVerificationReceiver.onActivityResult(SmsVerificationReceiver.SMS_CONSENT_REQUEST, result.getResultCode(), result.getData())
    );

    /**
     * Passed to CountryAdapter and called when the user taps a country in the picker list.
     */
    public static abstract class CountryCallback {
        public abstract void changeCountry(Country country);
    }

    private LinearLayout emailLayout;
    private LinearLayout phoneLayout;
    private TextView emailTextView;
    private TextView phoneTextView;
    private Button phoneCodeButton;
    private TextView passwordTextView;
    private LinearLayout countryLayout;
    private RecyclerView countryRecycleView;
    /**
     * This exact list object is held by the adapter. Filtering clears and refills it in place and
     * then notifies the adapter, so it must never be reassigned.
     */
    private final ArrayList<Country> countriesFiltered = new ArrayList<>();
    /**
     * The full parsed country list, left unchanged after onCreate. It is the source for filtering
     * and for the default country.
     */
    private ArrayList<Country> countries;
    private Button emailTabButton;
    private Button phoneTabButton;
    /**
     * Its dial code prefixes every phone account ID. onCreate always assigns it, which needs
     * flags.json to hold at least one entry because countries.get(0) is read.
     */
    private Country phoneCountry = null;

    /**
     * Changed only through selectTab.
     */
    private String typeLogin = "email";
    /**
     * Set to false when the user declines the SMS dialog, so focusing the password field never
     * offers autofill again in this activity instance.
     */
    private boolean passwordAutofillAllowed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        swipeRefreshLayout = findViewById(R.id.login_refresh_layout);
        // Turns off the pull gesture so the spinner appears only when the code starts it.
        swipeRefreshLayout.setEnabled(false);

        emailTabButton = findViewById(R.id.login_tab_email);
        phoneTabButton = findViewById(R.id.login_tab_phone);
        emailLayout = findViewById(R.id.login_email_layout);
        phoneLayout = findViewById(R.id.login_phone_layout);
        phoneCodeButton = findViewById(R.id.login_phone_code_button);
        emailTextView = findViewById(R.id.login_input_email);
        phoneTextView = findViewById(R.id.login_input_phone);
        passwordTextView = findViewById(R.id.login_input_password);
        Button loginButton = findViewById(R.id.login_button);
        TextView termsText = findViewById(R.id.login_terms_text);
        TextView privacyNoticeText = findViewById(R.id.login_privacy_notice_text);
        TextView forgotPasswordText = findViewById(R.id.login_forgot_password_text);
        countryLayout = findViewById(R.id.login_country_layout);
        countryRecycleView = findViewById(R.id.country_recycle_view);

        // Starting with an empty password matters: the focus listener offers SMS autofill only
        // while the password is empty.
        emailTextView.setText("");
        phoneTextView.setText("");
        passwordTextView.setText("");

        passwordTextView.setOnFocusChangeListener(passwordTextViewOnFocusChangeListener);

        emailTabButton.setOnClickListener(emailTabButtonClickListener);
        phoneTabButton.setOnClickListener(phoneTabButtonClickListener);
        loginButton.setOnClickListener(loginButtonClickListener);
        forgotPasswordText.setOnClickListener(forgotPasswordTextClickListener);
        termsText.setOnClickListener(termsTextClickListener);
        privacyNoticeText.setOnClickListener(privacyNoticeTextClickListener);
        phoneCodeButton.setOnClickListener(phoneCodeButtonClickListener);
        TextView searchCountry = findViewById(R.id.country_search_text);
        searchCountry.addTextChangedListener(countrySearchTextWatcher);

        countryLayout.setVisibility(View.GONE);

        TextView version = findViewById(R.id.login_version);

        // Applies the "email" starting mode: tab styling, visible layout and focus on the email
        // field.
        selectTab(typeLogin);

        version.setText("version " + AppVersion.get(getApplicationContext()));

        countries = Gsonify.arrayListFromJson(AssetUtil.getStringAsset(getApplicationContext(), "flags.json"), new TypeToken<List<Country>>() {
        }.getType());
        // The picker starts with every country listed.
        countriesFiltered.addAll(countries);

        countryRecycleView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // countryCallback is a field initializer, so it is already assigned when onCreate passes
        // it here.
        CountryAdapter countryAdapter = new CountryAdapter(countriesFiltered, countryCallback);
        countryRecycleView.setAdapter(countryAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        countryRecycleView.setLayoutManager(linearLayoutManager);

        // Returns a lowercase two-letter ISO code or null.
        String userCountry = getUserCountry(getApplicationContext());
        // With no SIM or network country, or a code that matches no entry, the first entry in
        // flags.json is the default.
        if (userCountry == null) {
            phoneCountry = countries.get(0);
        } else {
            // Matching ignores case, so "fr" matches an entry coded "FR". There is no break, so if
            // several entries match, the last one is kept.
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).getCode_2_iso().equalsIgnoreCase(userCountry)) {
                    phoneCountry = countries.get(i);
                }
            }
            if (phoneCountry == null) phoneCountry = countries.get(0);
        }

        if (phoneCountry != null) {
            // Shows the chosen dial code on the button that opens the picker.
            phoneCodeButton.setText(phoneCountry.getPhone_code());
        }

        InputFilter blockSpacesFilter = (source, start, end, dest, dstart, dend) -> {
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        };

        emailTextView.setFilters(new InputFilter[]{blockSpacesFilter});
        phoneTextView.setFilters(new InputFilter[]{blockSpacesFilter});

        // Its results come back through onActivityResult and onRequestPermissionsResult below,
        // which forward them to it.
        permissionCheckerService = new PermissionCheckerService(this);
        permissionCheckerService.checkMobileKeyPermissions();

        // Set by MainActivity's logged-out callback.
        String toastMessage = getIntent().getStringExtra("toast_message");
        if (toastMessage != null) {
            Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop, so each start and stop cycle registers exactly one
        // fresh receiver.
        registerSmsVerificationReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters the instance created by the matching onStart.
        unregisterReceiver(smsVerificationReceiver);
    }

    /**
     * Builds a new receiver and wires two listeners. The SMS listener stops the spinner and, on
     * success, launches the consent intent the receiver supplies. The code listener fills the
     * password field, or shows a toast when no code was found.
     */
    private void registerSmsVerificationReceiver() {
        smsVerificationReceiver = new SmsVerificationReceiver();

        SmsVerificationReceiver.OnSmsReceivedListener smsReceivedListener = new SmsVerificationReceiver.OnSmsReceivedListener() {
            @Override
            public void onSuccess(Context activity, Intent intent) {
                swipeRefreshLayout.setRefreshing(false);
                // The result comes back through launchSmsConsentIntent, which hands it to this
                // receiver's onActivityResult under SMS_CONSENT_REQUEST.
                launchSmsConsentIntent.launch(intent);
            }

            @Override
            public void onFailure() {
                swipeRefreshLayout.setRefreshing(false);
            }
        };

        // setOnSmsReceivedListener returns the receiver, which lets the code listener be chained.
        smsVerificationReceiver.setOnSmsReceivedListener(smsReceivedListener)
                .setOnReceivedSmsCodeResult(code -> {
                    if (code != null) {
                        // Only fills the field; the user still taps the login button.
                        passwordTextView.setText(code);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.login_password_sms_autofill_password_not_found), Toast.LENGTH_LONG).show();
                    }
                });

        // SMS_RETRIEVED_ACTION is the broadcast that startSmsUserConsent later triggers. The
        // receiver must already be registered when the reset-password request succeeds. Only a
        // sender holding the retriever's send permission (Play services) reaches it.
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        registerReceiver(smsVerificationReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionCheckerService.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards permission dialog results to the service that asked for them.
        permissionCheckerService.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Stores the picked country, shows its dial code and hides the picker. The search text is
     * kept, so the filtered list stays as it was.
     */
    private final CountryCallback countryCallback = new CountryCallback() {
        @Override
        public void changeCountry(Country selectedCountry) {
            phoneCountry = selectedCountry;
            phoneCodeButton.setText(selectedCountry.getPhone_code());
            countryLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Autofill is offered only when all of these hold: focus gained, phone mode, a phone number
     * typed, not declined before, and an empty password. The empty-password rule stops a filled-in
     * code from triggering the offer again.
     */
    private final View.OnFocusChangeListener passwordTextViewOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus
                    && typeLogin.equals("phone")
                    && !phoneTextView.getText().toString().isEmpty()
                    && passwordAutofillAllowed
                    && passwordTextView.getText().toString().isEmpty()) {
                // With a dial code such as "+33" and input "612345678", this builds
                // "+33612345678", which matches. Any non-digit in the input fails the check.
                String phoneNumber = phoneCountry.getPhone_code() + phoneTextView.getText().toString();

                if (!phoneNumber.matches("\\+[0-9]+")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.login_phone_invalid), Toast.LENGTH_LONG).show();
                    // Moves the user back to the phone field so the number can be corrected before
                    // the offer is made again.
                    passwordTextView.clearFocus();
                    phoneTextView.requestFocus();
                } else {
                    requestAutofillSms();
                }
            }
        }
    };

    /**
     * Prefers the SIM country. It falls back to the network country only when the phone type is
     * not CDMA, and each value is accepted only when it has exactly two characters, lowercased
     * with Locale.US. For example, a SIM code "FR" gives "fr". An empty SIM code on a GSM phone
     * with network "de" gives "de", while on a CDMA phone it gives null. Any exception also yields
     * null.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) {
                return simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private final TextWatcher countrySearchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Rebuilds the filtered list by case-insensitive substring match on the country name.
            // Typing "ger" keeps any name containing it, such as "Germany" or "Algeria", and an
            // empty query keeps all.
            countriesFiltered.clear();
            for (int i = 0; i < countries.size(); i++){
                if (countries.get(i).getCountry().toLowerCase().contains(s.toString().toLowerCase())) {
                    countriesFiltered.add(countries.get(i));
                }
            }

            // Needed because the adapter holds the same list object that was just refilled.
            countryRecycleView.getAdapter().notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    private final View.OnClickListener phoneCodeButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker is hidden again only when a country is picked.
            countryLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Always clears the password when switching modes, so a password or code typed for one account
     * ID is not sent with the other. This also makes the empty-password autofill condition true
     * again.
     */
    private void selectTab(String type) {
        this.typeLogin = type;
        emailTabButton.setBackground(ResourcesCompat.getDrawable(getResources(), typeLogin.equals("email") ? R.drawable.login_tab_email_active : R.drawable.login_tab_email_inactive, null));
        emailTabButton.setTextColor(getResources().getColor(typeLogin.equals("email") ? R.color.black : R.color.loginInputPlaceholder));
        phoneTabButton.setBackground(ResourcesCompat.getDrawable(getResources(), typeLogin.equals("phone") ? R.drawable.login_tab_phone_active : R.drawable.login_tab_phone_inactive, null));
        phoneTabButton.setTextColor(getResources().getColor(typeLogin.equals("phone") ? R.color.black : R.color.loginInputPlaceholder));
        emailLayout.setVisibility(typeLogin.equals("email") ? View.VISIBLE : View.GONE);
        phoneLayout.setVisibility(typeLogin.equals("phone") ? View.VISIBLE : View.GONE);
        passwordTextView.setText("");
        passwordTextView.clearFocus();
        // Password focus is cleared first, so focus lands on the active account field.
        if (typeLogin.equals("email")) emailTextView.requestFocus();
        if (typeLogin.equals("phone")) phoneTextView.requestFocus();
    }

    /**
     * The dialog cannot be cancelled, so the user must either accept or decline. Accepting sends a
     * reset request to the full phone number. Declining turns off later offers.
     */
    private void requestAutofillSms() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.login_password_sms_autofill_title)
                .setMessage(R.string.login_password_sms_autofill_message)
                .setCancelable(false)
                .setPositiveButton(R.string.login_password_sms_autofill_ok_action, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    swipeRefreshLayout.setRefreshing(true);
                    String phoneNumber = phoneCountry.getPhone_code() + phoneTextView.getText().toString();
                    // On success, resetPasswordCallbackAfterAutofillAllowed starts SMS user
                    // consent, which the already registered receiver then answers.
                    HoistGroupMobileKeySDK.resetPassword(getApplicationContext(), phoneNumber, resetPasswordCallbackAfterAutofillAllowed);
                })
                .setNegativeButton(R.string.login_password_sms_autofill_dismiss_action, (dialog, which) -> {
                    dialog.dismiss();
                    passwordAutofillAllowed = false;
                }).show();
    }

    private final ResetPasswordCallback resetPasswordCallbackAfterAutofillAllowed = new ResetPasswordCallback() {
        @Override
        public void onSuccess() {
            // A null sender means an SMS from any number is eligible. The spinner keeps running
            // until the receiver's listener stops it.
            SmsRetriever.getClient(getApplicationContext()).startSmsUserConsent(null);
        }

        @Override
        public void onError(Integer error, String message) {
            swipeRefreshLayout.setRefreshing(false);

            // The server's message is shown only for code 400 with a message present. For example,
            // (400, "Unknown number") shows that text, while (500, "x") or (400, null) shows the
            // generic failure text.
            if (message != null && error == 400) {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.forgot_password_reseted_failed), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onNetworkUnavailable(boolean networkUnavailable) {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
        }
    };

    private final View.OnClickListener emailTabButtonClickListener = view -> selectTab("email");

    private final View.OnClickListener phoneTabButtonClickListener = view -> selectTab("phone");

    /**
     * Validates the account ID for the current mode and checks for a non-empty password. It then
     * fetches the Firebase token and logs in whether or not the token arrives.
     */
    private final View.OnClickListener loginButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String accountID;
            if (typeLogin.equals("email")) {
                accountID = emailTextView.getText().toString();
                if (!accountID.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-+]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.login_email_invalid), Toast.LENGTH_LONG).show();
                    return;
                }
            } else {
                accountID = phoneCountry.getPhone_code() + phoneTextView.getText().toString();
                // The account ID must be "+" followed only by digits.
                if (!accountID.matches("\\+[0-9]+")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.login_phone_invalid), Toast.LENGTH_LONG).show();
                    return;
                }
            }
            String password = passwordTextView.getText().toString();
            if (password.length() == 0) {
                Toast.makeText(getApplicationContext(), getString(R.string.login_password_empty), Toast.LENGTH_LONG).show();
                return;
            }

            swipeRefreshLayout.setRefreshing(true);

            //get firebase token
            String finalAccountID = accountID;
            // The listeners are bound to this activity, so they are dropped if it stops before the
            // token task ends.
            FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(LoginActivity.this, firebaseToken -> {
                        Log.d(TAG, "Firebase token received.");

                        //send login request to SDK with firebase token
                        HoistGroupMobileKeySDK.login(getApplicationContext(), finalAccountID,
                                password,
                                firebaseToken,
                                callback);
                    })
                    .addOnFailureListener(LoginActivity.this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d(TAG, "Firebase token not found for login.");

                            //send login request to SDK
                            HoistGroupMobileKeySDK.login(getApplicationContext(), finalAccountID,
                                    password,
                                    null,
                                    callback);
                        }
                    });
        }
    };

    /**
     * On success, opens StaysActivity and finishes, so Back does not return to this login screen.
     */
    private final LoginCallback callback = new LoginCallback() {
        @Override
        public void onSuccess() {
            swipeRefreshLayout.setRefreshing(false);
            Intent intent = new Intent(getApplicationContext(), StaysActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onError(Integer error, String message) {
            swipeRefreshLayout.setRefreshing(false);
            // The SDK's error code and message are ignored; the same failure text is always shown.
            Toast.makeText(getApplicationContext(), getString(R.string.login_failed), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onNetworkUnavailable(boolean networkUnavailable) {
            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * TermsServicesActivity chooses its content from the "type" extra: "terms" here and
     * "privacy_notice" below.
     */
    private final View.OnClickListener termsTextClickListener = view -> {
        Intent intent = new Intent(getApplicationContext(), TermsServicesActivity.class);
        intent.putExtra("type", "terms");
        startActivity(intent);
    };

    private final View.OnClickListener privacyNoticeTextClickListener = view -> {
        Intent intent = new Intent(getApplicationContext(), TermsServicesActivity.class);
        intent.putExtra("type", "privacy_notice");
        startActivity(intent);
    };

    /**
     * Passes the current identifier without validating it, so it may be empty or, in phone mode,
     * just the dial code.
     */
    private final View.OnClickListener forgotPasswordTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
            if (typeLogin.equals("email")) {
                intent.putExtra("identifier", emailTextView.getText().toString());
            } else {
                intent.putExtra("identifier", phoneCountry.getPhone_code() + phoneTextView.getText().toString());
            }
            startActivity(intent);
        }
    };
}
