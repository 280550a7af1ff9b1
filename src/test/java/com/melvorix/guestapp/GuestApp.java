package com.melvorix.guestapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvorix.guestapp.Activity.LoginActivity;
import com.melvorix.guestapp.Activity.MainActivity;
import com.melvorix.guestapp.Activity.StaysActivity;
import com.melvorix.stubs.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a guest would, from its start.
 */
final class GuestApp {

    static final String EMAIL = "anna.berg@example.com";
    static final String PHONE = "791234567";
    static final String PASSWORD = "Lakeside-2026";

    static LoginActivity start() {
        Phone.boot();
        Robolectric.buildActivity(MainActivity.class).setup();
        // With no cached user the app moves on to the login screen.
        return Phone.follow();
    }

    static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static StaysActivity logIn() {
        LoginActivity login = start();
        type(login, R.id.login_input_email, EMAIL);
        type(login, R.id.login_input_password, PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        StaysActivity stays = await(StaysActivity.class);
        // Background services start only once the stays screen is up.
        Phone.startServices();
        return stays;
    }

    static boolean toastShown(String text) {
        return Phone.idleUntil(() -> ShadowToast.showedToast(text), 10000);
    }

    /** Lays the whole list out and gives the row at that position. */
    static View row(RecyclerView list, int position) {
        // A 6000-pixel height lays out every row; findViewByPosition gives null for a row not laid
        // out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The SDK serves a cached answer as fresh within the second it was stored. */
    static void waitForCacheToAge() {
        try {
            // Slightly over a second, so the cache entry is no longer fresh.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The guest pulls the list down. */
    static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            // The listener is a private field of the library, read by reflection; if it is absent
            // the test fails with AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits, with a deadline, until the app starts an activity of that type, and starts it. Intents
     * for other apps (no component, such as the SMS consent screen) are passed over.
     */
    static <T extends Activity> T await(Class<T> type) {
        assertTrue("waiting for " + type.getSimpleName(), Phone.idleUntil(() -> {
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            while (app.peekNextStartedActivity() != null && app.peekNextStartedActivity().getComponent() == null) {
                // Consumed, not just peeked, so the next check sees the following intent.
                app.getNextStartedActivity();
            }
            Intent next = app.peekNextStartedActivity();
            // Only the next intent counts; one for another activity keeps the wait going until it
            // times out.
            return next != null && next.getComponent().getClassName().equals(type.getName());
        }, 10000));
        return Phone.follow();
    }
}
