/*
 * Tests of one stay's screen against a fresh HotelServer. Setup logs in, waits for both stays,
 * opens the first one and waits until its rooms list holds four rows. Row 0 carries the stay's
 * logo and rows 1 to 3 are the rooms. Rows are fetched anew through room() because reloads rebuild
 * the views. Changes make the app reload the stay with GET /stays/1, and settle() together with
 * GuestApp.waitForCacheToAge() makes sure the next action sees fresh data instead of cached rooms.
 */
package com.melvorix.guestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortaro.volley.Md5Util;
import com.dortaro.volley.VolleyManager;
import com.melvorix.guestapp.Activity.StayActivity;
import com.melvorix.guestapp.Activity.StaysActivity;
import com.melvorix.stubs.HotelServer;
import com.melvorix.stubs.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A guest's stay at the Lakeside Hotel: rooms 101 (shareable), 102, and 105, which another guest
 * shared with this one (code 483920).
 */
@RunWith(RobolectricTestRunner.class)
public class StayFlowTest {

    private HotelServer server;
    private StayActivity stay;
    /**
     * The stay's key list, filled asynchronously after the stay opens.
     */
    private RecyclerView rooms;

    @Before
    public void openLakesideStay() throws Exception {
        server = HotelServer.start();
        StaysActivity stays = GuestApp.logIn();
        RecyclerView list = stays.findViewById(R.id.stays_recycle_view);
        assertTrue(Phone.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000));
        GuestApp.row(list, 0).performClick();
        stay = GuestApp.await(StayActivity.class);
        rooms = stay.findViewById(R.id.key_fragment_recycle);
        // Four rows: the logo row plus the three rooms of the stay.
        assertTrue(Phone.idleUntil(() -> rooms.getAdapter().getItemCount() == 4, 10000));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Fetches the row at that position afresh, since a row held across a reload may be a stale
     * view.
     */
    private View room(int position) {
        return GuestApp.row(rooms, position);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void roomsListedWithCoverAndLogo() {
        assertEquals("101", text(room(1), R.id.room_title));
        assertEquals("Double room, Floor 1", text(room(1), R.id.room_subtitle));
        assertEquals("Suite 102", text(
                GuestApp.row(room(2).findViewById(R.id.room_door_list), 0), R.id.room_door_name_text));
        // Only the shared room, at position 3, has an accept button.
        assertNotNull(room(3).findViewById(R.id.room_share_accept_button));

        ImageView cover = stay.findViewById(R.id.stay_key_cover);
        ImageView logo = room(0).findViewById(R.id.adapter_stay_key_logo_img);
        // The cover and the logo load asynchronously from the server, so the test waits for both
        // drawables.
        assertTrue(Phone.idleUntil(() -> cover.getDrawable() != null && logo.getDrawable() != null, 10000));
        String logoUrl = server.url() + "/images/logo.png";
        // The logo is stored under the MD5 of its full URL, so the key must be built from the
        // running server's address.
        assertNotNull(VolleyManager.getStorage().readBitmap(Md5Util.md5(logoUrl)));
    }

    /**
     * Waits until the rooms reloaded after a change have arrived and aged, so that the next change
     * reloads them from the server rather than from the cache.
     */
    private void settle(int reloads) {
        // The reload count must exceed the count taken before the change, which proves at least
        // one reload has happened since.
        assertTrue(Phone.idleUntil(() -> server.count("GET /stays/1") > reloads, 10000));
        // Gives the reload's response time to reach the list before the cache is aged.
        Phone.idleUntil(() -> false, 200);
        GuestApp.waitForCacheToAge();
    }

    /** Shares room 101; the rooms are reloaded after each change, so each step reads the row anew. */
    private void share(String identifier) {
        GuestApp.type(room(1), R.id.room_share_identifier_input, identifier);
        room(1).findViewById(R.id.room_share_create_button).performClick();
    }

    @Test
    public void shareWithKnownAndNewPersonThenUnshare() {
        // Expands room 101's details and its share section so that the share inputs exist.
        room(1).findViewById(R.id.room_info_layout).performClick();
        room(1).findViewById(R.id.room_share_title).performClick();
        GuestApp.waitForCacheToAge();
        // Baseline reload count that settle() compares against.
        int reloads = server.count("GET /stays/1");
        share("marta.keller@example.com");
        assertTrue(GuestApp.toastShown(stay.getString(R.string.stay_room_share_send_worked)));
        settle(reloads);
        assertEquals("Marta Keller", text(room(1), R.id.room_share_person_text));
        // Each share gets a six-digit code.
        assertTrue(text(room(1), R.id.room_share_code_text).matches("\\d{6}"));

        reloads = server.count("GET /stays/1");
        room(1).findViewById(R.id.room_share_delete_button).performClick();
        assertTrue(GuestApp.toastShown(stay.getString(R.string.stay_room_share_delete_worked)));
        settle(reloads);
        // Deleting the share hides the block that shows the existing share.
        assertEquals(View.GONE, room(1).findViewById(R.id.room_share_edit).getVisibility());

        // unknown person: the name fields appear, then the share creates the invitee
        share("+41790001122");
        // The name fields appear only after the server treats the identifier as unknown. The
        // second click then creates the invitee with those names.
        assertTrue(Phone.idleUntil(() -> room(1).findViewById(R.id.room_share_firstname_input).getVisibility() == View.VISIBLE, 10000));
        GuestApp.type(room(1), R.id.room_share_firstname_input, "Tom");
        GuestApp.type(room(1), R.id.room_share_lastname_input, "Meier");
        room(1).findViewById(R.id.room_share_create_button).performClick();
        assertTrue(Phone.idleUntil(() -> text(room(1), R.id.room_share_person_text).equals("Tom Meier"), 10000));
        // The invitee receives by SMS the same code that the row displays.
        assertEquals("Your sharing code is " + text(room(1), R.id.room_share_code_text), server.lastMessageTo("+41790001122"));
    }

    @Test
    public void acceptSharedKeyWithWrongThenRightCode() {
        GuestApp.type(room(3), R.id.room_share_code_input, "000000");
        room(3).findViewById(R.id.room_share_accept_button).performClick();
        assertTrue(GuestApp.toastShown(stay.getString(R.string.stay_room_share_accept_failed)));

        // Ages the cache after the failed attempt, so the reload after the right code comes from
        // the server.
        GuestApp.waitForCacheToAge();
        GuestApp.type(room(3), R.id.room_share_code_input, "483920");
        room(3).findViewById(R.id.room_share_accept_button).performClick();
        // once accepted the room is listed as a key of the guest's
        assertTrue(Phone.idleUntil(() -> rooms.getAdapter().getItemViewType(3) == 2, 10000));
    }

    @Test
    public void refuseSharedKey() {
        GuestApp.waitForCacheToAge();
        room(3).findViewById(R.id.room_share_refuse_button).performClick();
        // Refusing removes the shared room, which leaves the logo row and two rooms.
        assertTrue(Phone.idleUntil(() -> rooms.getAdapter().getItemCount() == 3, 10000));
    }

    private void checkOut(int position) {
        room(position).findViewById(R.id.room_self_checkout_button).performClick();
        // Each checkout asks for confirmation first, and the message is checked before confirming.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(stay.getString(R.string.stay_room_self_checkout_confirm_action),
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends when a new dialog replaces the confirmation or an activity has been
        // started. The progress indicator must be hidden by then.
        assertTrue(Phone.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                || shadowOf(stay).peekNextStartedActivity() != null, 10000));
        assertEquals(View.GONE, stay.findViewById(R.id.progress_view).getVisibility());
    }

    @Test
    public void selfCheckoutWithoutThenWithUrl() {
        checkOut(1);
        // room 102 is left: no page to open, the guest is sent back to the stays
        assertEquals(stay.getString(R.string.stay_room_checkout_alert_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        checkOut(2);
        // Here the server supplies a checkout page: an ACTION_VIEW intent for its URL is started
        // and the stay screen finishes.
        Intent page = shadowOf(stay).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.url() + "/checkout/thanks", page.getDataString());
        assertTrue(stay.isFinishing());
    }

    @Test
    public void chatListsAndSendsMessages() {
        stay.findViewById(R.id.stay_chat_button).performClick();
        // The chat opens in a fragment that already holds one message.
        assertTrue(Phone.idleUntil(() -> messageCount() == 1, 10000));
        RecyclerView messages = stay.findViewById(R.id.fragment_stay_chat_recycler);
        assertEquals("Front Desk", text(GuestApp.row(messages, 0), R.id.adapter_stay_chat_user_person));

        GuestApp.type(stay, R.id.chat_input, "Could I get a late checkout?");
        stay.findViewById(R.id.chat_send).performClick();
        // The toast confirms the send, and the list then reloads to show the guest's message as
        // row 1.
        assertTrue(GuestApp.toastShown(stay.getString(R.string.chat_message_send_worked)));
        assertTrue(Phone.idleUntil(() -> messageCount() == 2, 10000));
        assertEquals("Could I get a late checkout?", text(GuestApp.row(messages, 1), R.id.adapter_stay_chat_guest_text));
    }

    private int messageCount() {
        RecyclerView messages = stay.findViewById(R.id.fragment_stay_chat_recycler);
        // Returns -1 while the chat fragment's list is not yet attached, so the polling keeps
        // waiting instead of throwing.
        return messages == null ? -1 : messages.getAdapter().getItemCount();
    }
}
