package com.melvorix.guestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.melvorix.guestapp.Activity.StayActivity;
import com.melvorix.guestapp.Activity.StaysActivity;
import com.melvorix.guestapp.Fragment.StayKeysFragment;
import com.melvorix.guestapp.Fragment.StayWebFragment;
import com.melvorix.modulesdk.HoistGroupMobileKeySDK;
import com.melvorix.modulesdk.Callbacks.GlobalCallBack;
import com.melvorix.modulesdk.Utils.UpdateKeysService;
import com.melvorix.stubs.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StayScreensTest {

    static final String STAY = "{\"arrival_date\":\"2026-12-10T14:00:00\",\"departure_date\":\"2026-12-14T11:00:00\","
            + "\"rooms\":1,\"site\":{\"id\":7,\"name\":\"Lakeside Hotel\",\"chat_available\":false,"
            + "\"menu_text\":\"Room service\",\"menu_url\":\"http://127.0.0.1/menu\",\"offline_timer\":30}}";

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
        StaysActivity stays = Robolectric.buildActivity(StaysActivity.class).setup().get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateKeysService.class.getName(), service.getComponent().getClassName());

        stays.findViewById(R.id.stays_privacy_notice_text).performClick();
        Intent disclaimer = shadowOf(stays).getNextStartedActivity();
        assertEquals("privacy_notice", disclaimer.getStringExtra("type"));
    }

    @Test
    public void stayActivityShowsKeysThenMenu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StayActivity.class).putExtra("stay", STAY);
        StayActivity stay = Robolectric.buildActivity(StayActivity.class, intent).setup().get();

        Fragment shown = stay.getSupportFragmentManager().findFragmentById(R.id.stay_fragment_container);
        assertTrue(shown instanceof StayKeysFragment);
        assertEquals(View.GONE, stay.findViewById(R.id.progress_view).getVisibility());
        assertEquals(View.GONE, stay.findViewById(R.id.stay_chat_button).getVisibility());

        Button menu = stay.findViewById(R.id.stay_menu_button);
        assertEquals("Room service", menu.getText().toString());
        menu.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(stay.getSupportFragmentManager().findFragmentById(R.id.stay_fragment_container) instanceof StayWebFragment);
    }
}
