/*
 * Lists the guest's stays fetched through the SDK and opens a stay's screen when its row is
 * tapped, passing the stay as JSON. The list object is shared with the adapter and refilled in
 * place by the fetch callback. The pull-to-refresh spinner runs from each fetch until one of the
 * callback's three answers stops it. The other buttons and texts lead to the profile, to the two
 * disclaimers by type and to logout, after which the guest lands on a fresh login task.
 */
package com.melvorix.guestapp.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvorix.guestapp.Adapter.StaysAdapter;
import com.melvorix.guestapp.R;
import com.melvorix.guestapp.Util.Gsonify;
import com.melvorix.modulesdk.Callbacks.GetStaysCallback;
import com.melvorix.modulesdk.Callbacks.LogoutCallback;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Model.Stay;
import com.melvorix.modulesdk.Utils.UpdateKeysService;

import java.util.ArrayList;

/**
 * Home screen of a connected guest: the list of stays, and the way to the profile, the terms, the
 * privacy notice and log out. It starts the key updates.
 */
public class StaysActivity extends ConnectedActivity {

    private static final String TAG = "StaysActivity";

    /**
     * Lets the adapter and its row holders report a tapped stay without knowing how it is opened.
     */
    public static abstract class StayCallback {
        public abstract void openStay(Stay stay);
    }

    /**
     * Handed to the adapter by reference, so it must be cleared and refilled rather than replaced,
     * or the adapter would keep showing the old list.
     */
    private final ArrayList<Stay> stays = new ArrayList<>();
    private StaysAdapter staysAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stays);

        // Starts the key update service each time this screen is created.
        startService(new Intent(getApplicationContext(), UpdateKeysService.class));

        swipeRefreshLayout = findViewById(R.id.stays_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this::updateStays);

        RecyclerView recyclerView = findViewById(R.id.stays_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // stayCallback is a field initializer, so it is already set when onCreate runs, even
        // though it is declared further down.
        recyclerView.setAdapter(staysAdapter = new StaysAdapter(stays, stayCallback));

        Button editProfileButton = findViewById(R.id.stays_edit_profile_button);
        Button logoutButton = findViewById(R.id.stays_logout_button);
        TextView termsText = findViewById(R.id.stays_terms_text);
        TextView privacyNoticeText = findViewById(R.id.stays_privacy_notice_text);

        editProfileButton.setOnClickListener(v -> startActivity(new Intent(getApplicationContext(), EditProfileActivity.class)));
        termsText.setOnClickListener(v -> openDisclaimer("terms"));
        privacyNoticeText.setOnClickListener(v -> openDisclaimer("privacy_notice"));
        logoutButton.setOnClickListener(v -> HoistGroupMobileKeySDK.logout(getApplicationContext(), logoutCallback));

        updateStays();
    }

    /**
     * Called at creation and by pull-to-refresh; the spinner turned on here is cleared by
     * whichever answer staysCallback receives.
     */
    private void updateStays() {
        swipeRefreshLayout.setRefreshing(true);
        HoistGroupMobileKeySDK.getStays(getApplicationContext(), staysCallback);
    }

    /**
     * Both disclaimers share one screen and are told apart only by the "type" extra.
     */
    private void openDisclaimer(String type) {
        Intent intent = new Intent(getApplicationContext(), DisclaimerActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    private final StayCallback stayCallback = new StayCallback() {
        @Override
        public void openStay(Stay stay) {
            Intent intent = new Intent(getApplicationContext(), StayActivity.class);
            // StayActivity parses this JSON back with Gsonify under the same "stay" key.
            intent.putExtra("stay", Gsonify.objectToJson(stay));
            startActivity(intent);
        }
    };

    private final GetStaysCallback staysCallback = new GetStaysCallback() {
        @Override
        public void onSuccess(ArrayList<Stay> staysList) {
            swipeRefreshLayout.setRefreshing(false);
            // An empty answer empties the list.
            stays.clear();
            stays.addAll(staysList);
            staysAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Integer error, String message) {
            // The error code and message are not shown: the guest sees one fixed text, and the
            // list keeps what it had.
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getApplicationContext(), getString(R.string.stays_fetch_failed), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onNetworkUnavailable(boolean fromCache) {
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * The SDK drops the cached login as soon as the logout is sent, so every answer leads back to
     * the login screen.
     */
    private final LogoutCallback logoutCallback = new LogoutCallback() {
        @Override
        public void onSuccess() {
            showLogin();
        }

        @Override
        public void onError(Integer error, String message) {
            showLogin();
        }

        @Override
        public void onNetworkUnavailable(boolean fromCache) {
            showLogin();
        }
    };

    /**
     * Clearing the task removes this screen and any other beneath the login, so Back cannot return
     * to the stays after logout.
     */
    private void showLogin() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
