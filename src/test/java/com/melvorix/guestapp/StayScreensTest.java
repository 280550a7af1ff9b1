/*
 * Drives the guest app's stay screens under Robolectric. Before each test the phone helper is
 * booted and the key SDK is initialised. The tests then build StaysActivity, or StayActivity from
 * a "stay" extra holding the STAY JSON, and check what each screen starts, shows or swaps in. One
 * test points HotelServer at a local socket that never answers, so the stay screen's requests are
 * still pending when the activity is destroyed.
 */
package com.melvorix.guestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.melvorix.guestapp.Activity.StayActivity;
import com.melvorix.guestapp.Activity.StaysActivity;
import com.melvorix.guestapp.Fragment.StayKeysFragment;
import com.melvorix.guestapp.Fragment.StayWebFragment;
import com.melvorix.guestapp.ViewHolder.StayKeysDoorsOpenViewHolder;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Callbacks.GlobalCallBack;
import com.melvorix.modulesdk.Model.Device;
import com.melvorix.modulesdk.Model.Door;
import com.melvorix.modulesdk.Utils.UpdateKeysService;
import com.melvorix.stubs.HotelServer;
import com.melvorix.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class StayScreensTest {

    /**
     * Stay JSON for one room at a site with chat off, a menu label and URL, and offline_timer 30.
     * One test turns chat on by replacing the exact text "chat_available":false, so that text must
     * keep this spelling and spacing.
     */
    static final String STAY = "{\"arrival_date\":\"2026-12-10T14:00:00\",\"departure_date\":\"2026-12-14T11:00:00\","
            + "\"rooms\":1,\"site\":{\"id\":7,\"name\":\"Lakeside Hotel\",\"chat_available\":false,"
            + "\"menu_text\":\"Room service\",\"menu_url\":\"http://127.0.0.1/menu\",\"offline_timer\":30}}";

    /**
     * Runs before each test. initialise gets the test application, fixed credentials and a global
     * callback whose two prompts both return false.
     */
    @Before
    public void boot() {
        Phone.boot();
        HoistGroupMobileKeySDK.initialise(RuntimeEnvironment.getApplication(), "key", "secret", "1.7", "production",
                new GlobalCallBack() {
                    public boolean onAppNeedsUpdate() { return false; }
                    public boolean onUserLoggedOut() { return false; }
                });
    }

    @Test
    public void staysActivityStartsKeyUpdatesAndLinks() {
        // setup() runs the activity through create, start and resume. By then it must have started
        // UpdateKeysService, which the application shadow reports as the next started service.
        StaysActivity stays = Robolectric.buildActivity(StaysActivity.class).setup().get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateKeysService.class.getName(), service.getComponent().getClassName());

        // Clicking the privacy notice must start an activity whose "type" extra is
        // "privacy_notice".
        stays.findViewById(R.id.stays_privacy_notice_text).performClick();
        Intent disclaimer = shadowOf(stays).getNextStartedActivity();
        assertEquals("privacy_notice", disclaimer.getStringExtra("type"));
    }

    @Test
    public void doorRowShowsWhetherItsDoorIsLocked() {
        // Inflated with no parent. The row's own background drawable is kept as the reference for
        // an unlocked door.
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.adapter_stay_key_dialog_door, null);
        Drawable unlocked = row.getBackground();
        // The second constructor argument is null; only updateView is used here.
        StayKeysDoorsOpenViewHolder holder = new StayKeysDoorsOpenViewHolder(row, null);
        // A Door parsed from {"locked":true} must change the background. assertNotSame compares
        // object identity, not appearance.
        holder.updateView(new Device(null, new Gson().fromJson("{\"locked\":true}", Door.class)));
        assertNotSame(unlocked, row.getBackground());
        // the list reuses the row for an unlocked door
        holder.updateView(new Device(null, new Gson().fromJson("{\"locked\":false}", Door.class)));
        // Reusing the row must restore the very same drawable object, so the holder has to put the
        // unlocked background back rather than leave the locked one.
        assertSame(unlocked, row.getBackground());
    }

    @Test
    public void answersArrivingAfterTheScreensCloseAreDropped() throws Exception {
        // Chat is on here, so the chat button is visible and can be clicked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StayActivity.class)
                .putExtra("stay", STAY.replace("\"chat_available\":false", "\"chat_available\":true"));
        // a server that takes the calls and answers none until it goes away
        try (ServerSocket silent = new ServerSocket(0)) {
            // Set before setup so the activity's requests go to the silent socket. It is cleared
            // in finally so later tests use the default URL.
            System.setProperty(HotelServer.URL_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort() + "/api/v1");
            ActivityController<StayActivity> stay = Robolectric.buildActivity(StayActivity.class, intent).setup();
            // the chat takes the place of the keys while their rooms load, then the guest leaves it
            stay.get().findViewById(R.id.stay_chat_button).performClick();
            // The condition is never true, so this idles the phone for the whole limit of 500.
            Phone.idleUntil(() -> false, 500);
            // The full teardown runs while the requests are still waiting for an answer.
            stay.pause().stop().destroy();
        } finally {
            System.clearProperty(HotelServer.URL_PROPERTY);
        }
        // both calls fail only now
        Phone.idleUntil(() -> false, 1000);
        // A failure that arrives after destroy must be dropped rather than shown as a toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void stayActivityShowsKeysThenMenu() {
        // The unchanged STAY has chat_available false, so the chat button must be GONE.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StayActivity.class).putExtra("stay", STAY);
        StayActivity stay = Robolectric.buildActivity(StayActivity.class, intent).setup().get();

        Fragment shown = stay.getSupportFragmentManager().findFragmentById(R.id.stay_fragment_container);
        assertTrue(shown instanceof StayKeysFragment);
        assertEquals(View.GONE, stay.findViewById(R.id.progress_view).getVisibility());
        assertEquals(View.GONE, stay.findViewById(R.id.stay_chat_button).getVisibility());

        Button menu = stay.findViewById(R.id.stay_menu_button);
        // The button label comes from the site's menu_text.
        assertEquals("Room service", menu.getText().toString());
        menu.performClick();
        // Fragment transactions are committed on the main looper, so it is idled before the
        // container is checked again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(stay.getSupportFragmentManager().findFragmentById(R.id.stay_fragment_container) instanceof StayWebFragment);
    }
}
