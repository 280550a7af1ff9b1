/*
 * Shows one stay, read from the "stay" intent extra, and swaps three fragments in a single
 * container as its buttons are tapped. The key fragment is shown first, the chat and menu buttons
 * are hidden when the stay's site lacks them, and the activity closes itself when the extra does
 * not parse to a stay.
 */
package com.melvorix.guestapp.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.melvorix.guestapp.Fragment.StayChatFragment;
import com.melvorix.guestapp.Fragment.StayKeysFragment;
import com.melvorix.guestapp.Fragment.StayWebFragment;
import com.melvorix.guestapp.R;
import com.melvorix.guestapp.Util.Gsonify;
import com.melvorix.modulesdk.Model.Site;
import com.melvorix.modulesdk.Model.Stay;

/**
 * One stay: its keys first, then the chat and the site's menu when the site offers them. The
 * "stay" extra carries the stay as JSON.
 */
public class StayActivity extends ConnectedActivity {

    private static final String TAG = "StayActivity";

    private Stay stay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stay);

        // Gsonify gives null for a missing extra, and the early return keeps the rest of onCreate
        // from reading a null stay.
        stay = (Stay) Gsonify.objectfromJson(getIntent().getStringExtra("stay"), Stay.class);
        if (stay == null) {
            finish();
            return;
        }
        Site site = stay.getSite();
        setTitle(site.getName());

        Button keysButton = findViewById(R.id.stay_keys_button);
        Button chatButton = findViewById(R.id.stay_chat_button);
        Button menuButton = findViewById(R.id.stay_menu_button);

        keysButton.setOnClickListener(v -> showFragment(StayKeysFragment.newInstance(stay)));
        chatButton.setOnClickListener(v -> showFragment(StayChatFragment.newInstance(stay)));
        menuButton.setOnClickListener(v -> showFragment(StayWebFragment.newInstance(stay)));

        chatButton.setVisibility(site.isChatAvailable() ? View.VISIBLE : View.GONE);
        // A null or empty menu URL hides the menu button, and GONE frees its space in the layout.
        boolean hasMenu = site.getMenuUrl() != null && !site.getMenuUrl().isEmpty();
        menuButton.setVisibility(hasMenu ? View.VISIBLE : View.GONE);
        menuButton.setText(site.getMenuText());

        // On recreation the fragment manager restores the fragment that was showing, so adding the
        // key fragment again would replace the guest's choice.
        if (savedInstanceState == null) {
            showFragment(StayKeysFragment.newInstance(stay));
        }
    }

    /**
     * No back stack entry is added, so Back leaves the activity instead of stepping back through
     * earlier fragments.
     */
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.stay_fragment_container, fragment)
                .commit();
    }
}
