/*
 * Runs the guest app under Robolectric against a HotelServer and DoorLock objects, from a
 * logged-in stays screen to doors opened over Bluetooth LE. Before each test a server is started,
 * the guest logs in, and the test waits until UpdateKeysService holds the room 101 module. Helpers
 * open a stay from the list and poll the key fragment's open button while the chosen locks
 * advertise. The tests check what the button shows, how often each lock opens, and what the server
 * records and is asked for. The last test drives a MobileKeyModule directly, off the main thread.
 */
package com.melvorix.guestapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothManager;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dortaro.bluetooth.GattDevice;
import com.melvorix.guestapp.Activity.StayActivity;
import com.melvorix.guestapp.Activity.StaysActivity;
import com.melvorix.modulesdk.Bluetooth.BluetoothUuids;
import com.melvorix.modulesdk.Bluetooth.MobileKeyModule;
import com.melvorix.modulesdk.Model.MainControlData;
import com.melvorix.modulesdk.Utils.Parameters;
import com.melvorix.modulesdk.Utils.UpdateKeysService;
import com.melvorix.modulesdk.encoding.HexCodec;
import com.melvorix.stubs.DoorLock;
import com.melvorix.stubs.HotelServer;
import com.melvorix.stubs.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Opening doors over Bluetooth LE: the app's scanner and GATT code against lock stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorFlowTest {

    /**
     * ROOM_101 is the door the first stay's key opens; ENTRANCE is a second door that can be in
     * range at the same time.
     */
    static final String ROOM_101 = "AA:BB:CC:00:01:01";
    static final String ENTRANCE = "AA:BB:CC:00:00:01";

    private HotelServer server;
    private StaysActivity stays;

    @Before
    public void logIn() throws Exception {
        // The server must be running before login, so that the login and the first key and stay
        // loads are answered.
        server = HotelServer.start();
        stays = GuestApp.logIn();
        // Keys load asynchronously, so a test that needs a door would fail if it started before
        // the module for ROOM_101 is known.
        assertTrue(Phone.idleUntil(() -> UpdateKeysService.getInstance().getModule(ROOM_101, 1800) != null, 10000));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private StayActivity openStay(int position) {
        RecyclerView list = stays.findViewById(R.id.stays_recycle_view);
        // Waits for both stays so that the row position is valid.
        assertTrue(Phone.idleUntil(() -> list.getAdapter().getItemCount() == 2, 10000));
        GuestApp.row(list, position).performClick();
        StayActivity stay = GuestApp.await(StayActivity.class);
        RecyclerView rooms = stay.findViewById(R.id.key_fragment_recycle);
        // Waits until the key fragment's list holds more than one row, so the stay's rooms are
        // loaded before any door is tried.
        assertTrue(Phone.idleUntil(() -> rooms.getAdapter().getItemCount() > 1, 10000));
        return stay;
    }

    /**
     * Polls for up to 15 s and returns the outcome instead of failing, so callers can assert
     * either way; with no locks passed, nothing advertises during the wait.
     */
    private static boolean buttonShows(StayActivity stay, int text, DoorLock... inRange) {
        Button open = stay.findViewById(R.id.key_fragment_open_button);
        return Phone.idleUntil(() -> {
            for (DoorLock lock : inRange) {
                // Advertising again on every pass keeps the locks visible to the scan for the
                // whole wait.
                lock.advertise();
            }
            return open.getText().toString().equals(stay.getString(text));
        }, 15000);
    }

    /** Waits until the button offers to open, with those locks in range, and taps it. */
    private static void tapToOpen(StayActivity stay, DoorLock... inRange) {
        assertTrue(buttonShows(stay, R.string.lock_door_tap_to_open, inRange));
        stay.findViewById(R.id.key_fragment_open_button).performClick();
    }

    @Test
    public void keyUpdatesLoadAndFollowTheScreen() {
        // the first loads have been answered and have aged
        GuestApp.waitForCacheToAge();
        // A predicate that is always false turns idleUntil into a plain 300 ms pause; here it lets
        // the aged loads settle before they are counted.
        Phone.idleUntil(() -> false, 300);
        int loads = server.count("GET /updateKeys");
        // No load should start while the guest is away; coming back after the cache has aged must
        // add exactly one.
        Phone.leave(stays);
        GuestApp.waitForCacheToAge();
        Phone.comeBack(stays);
        // coming back starts polling again, which loads the keys at once
        assertTrue(Phone.idleUntil(() -> server.count("GET /updateKeys") == loads + 1, 10000));
    }

    @Test
    public void openOneDoor() throws Exception {
        DoorLock lock = new DoorLock(ROOM_101);
        StayActivity stay = openStay(0);
        tapToOpen(stay, lock);
        // The button's success text shows that the open completed, and the lock must have been
        // opened exactly once.
        assertTrue(buttonShows(stay, R.string.stay_room_open_door_success));
        assertEquals(1, lock.openings());

        assertTrue(Phone.idleUntil(() -> !server.doorEvents().isEmpty() && !server.firmwareVersions().isEmpty(), 10000));
        assertEquals(ROOM_101, server.doorEvents().get(0).get("mac_address").getAsString());
        // The recorded phone id is the first eight characters of the device id.
        assertEquals(Phone.DEVICE_ID.substring(0, 8), server.doorEvents().get(0).get("phone_guid").getAsString());
        assertEquals("MK-3.1.0", server.firmwareVersions().get(0).get("fw_version").getAsString());
        // The parameters cached under "G-1001" record door 101 as opened.
        assertTrue(Parameters.fromCache("G-1001").hasOpenedDoor(101));
    }

    @Test
    public void twoDoorsInRangeOpenThroughTheDialog() throws Exception {
        DoorLock room = new DoorLock(ROOM_101);
        DoorLock entrance = new DoorLock(ENTRANCE);
        StayActivity stay = openStay(0);
        // With two locks in range, the tap shows a dialog to choose a door instead of opening one.
        tapToOpen(stay, room, entrance);
        Phone.idleUntil(() -> false, 200);
        assertNotNull(doorsDialog(stay));
        // the phone is turned: the screen comes back without the dialog, and the button shows it anew
        stay = Phone.recreate(stay);
        Phone.idleUntil(() -> false, 200);
        // The recreated screen has no dialog, so a second tap is needed to bring it back.
        assertNull(doorsDialog(stay));
        tapToOpen(stay, room, entrance);
        Phone.idleUntil(() -> false, 200);

        DialogFragment dialog = doorsDialog(stay);
        RecyclerView doors = dialog.getView().findViewById(R.id.dialog_stay_key_dialog_recycle);
        // The list shows three rows for the two locks; the door held by the row at position 2 is
        // read from its text, so the test does not depend on the order.
        assertEquals(3, doors.getAdapter().getItemCount());
        Button second = GuestApp.row(doors, 2).findViewById(R.id.adapter_stay_key_dialog_door_button);
        DoorLock chosen = second.getText().toString().equals("Main entrance") ? entrance : room;
        second.performClick();
        assertTrue(buttonShows(stay, R.string.stay_room_open_door_success));
        assertEquals(1, chosen.openings());
        // Only the chosen door opens.
        assertEquals(0, (chosen == room ? entrance : room).openings());
    }

    /**
     * Returns the first dialog among the screen's fragments, or null when none is shown.
     */
    private static DialogFragment doorsDialog(StayActivity stay) {
        for (Fragment fragment : stay.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void leavingWhileTheDoorOpens() throws Exception {
        DoorLock lock = new DoorLock(ROOM_101);
        StayActivity stay = openStay(0);
        tapToOpen(stay, lock);
        // Closing the screen right after the tap must not stop the open that is already under way.
        Phone.close(stay);
        assertTrue(Phone.idleUntil(() -> lock.openings() == 1, 10000));
        // the app answers after the 1.5 s it waits before it disconnects, with no screen left
        Phone.idleUntil(() -> false, 2500);
    }

    @Test
    public void doorFoundForOneStayIsNotOfferedInAnother() throws Exception {
        DoorLock lock = new DoorLock(ROOM_101);
        StayActivity lakeside = openStay(0);
        // The first stay sees the lock and offers to open it; the second stay must not offer the
        // same door.
        assertTrue(buttonShows(lakeside, R.string.lock_door_tap_to_open, lock));
        Phone.close(lakeside);
        // the other stay's rooms have no door 101, though the guest holds its key
        StayActivity other = openStay(1);
        Button open = other.findViewById(R.id.key_fragment_open_button);
        // Even with the lock advertising throughout, the button must not offer to open within 7 s.
        assertFalse(Phone.idleUntil(() -> {
            lock.advertise();
            return open.getText().toString().equals(other.getString(R.string.lock_door_tap_to_open));
        }, 7000));
    }

    @Test
    public void refusedPayloadShowsTheErrorPanel() throws Exception {
        DoorLock lock = new DoorLock(ROOM_101);
        // With a changed session key the lock refuses what the app writes, so the open fails and
        // the error panel appears.
        lock.changeSessionKey("Rk2sW7nX4bJ9cV1m");
        StayActivity stay = openStay(0);
        tapToOpen(stay, lock);
        View error = stay.findViewById(R.id.key_fragment_error_layout);
        assertTrue(Phone.idleUntil(() -> error.getVisibility() == View.VISIBLE, 15000));
        assertEquals(0, lock.openings());

        // The error button hides the panel and brings back the open layout at once, with no wait.
        stay.findViewById(R.id.key_fragment_error_button).performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, stay.findViewById(R.id.key_fragment_open_layout).getVisibility());
    }

    @Test
    public void buttonShowsWhyNoDoorOpens() throws Exception {
        // room 105 was shared with the guest but not accepted: no key for its door
        DoorLock noKey = new DoorLock("AA:BB:CC:00:01:05");
        StayActivity stay = openStay(0);
        // A lock in range with no matching key shows the same "not detected" text as when no lock
        // advertises.
        assertTrue(buttonShows(stay, R.string.lock_door_not_detected, noKey));
        // Advertises for one second and then stops, so the next check runs with no lock in range.
        Phone.idleUntil(() -> { noKey.advertise(); return false; }, 1000);
        assertTrue(buttonShows(stay, R.string.lock_door_not_detected));

        // Switching the adapter off through its Robolectric shadow changes the button to the
        // Bluetooth message.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter()).setEnabled(false);
        assertTrue(buttonShows(stay, R.string.bluetooth_disabled));
    }

    @Test
    public void adminLockedDoorCannotBeOpened() throws Exception {
        DoorLock locked = new DoorLock("AA:BB:CC:00:02:07");
        StayActivity stay = openStay(1);
        // An admin-locked door shows its own text and leaves the button disabled.
        assertTrue(buttonShows(stay, R.string.lock_door_is_locked, locked));
        assertTrue(!stay.findViewById(R.id.key_fragment_open_button).isEnabled());
    }

    @Test
    public void pushMessagesReloadKeysRoomsAndChat() {
        StayActivity stay = openStay(0);
        GuestApp.waitForCacheToAge();
        Phone.idleUntil(() -> false, 300);
        int keyLoads = server.count("GET /updateKeys");
        int roomLoads = server.count("GET /stays/1");
        // One remove_keys push must reload both the keys and the stay's rooms, once each.
        Phone.push(Map.of("action", "remove_keys"));
        boolean reloaded = Phone.idleUntil(() -> server.count("GET /updateKeys") == keyLoads + 1
                && server.count("GET /stays/1") == roomLoads + 1, 10000);
        // On failure the message gives both counts, before and after.
        assertTrue("keys " + keyLoads + "->" + server.count("GET /updateKeys") + ", rooms " + roomLoads + "->"
                + server.count("GET /stays/1"), reloaded);

        stay.findViewById(R.id.stay_chat_button).performClick();
        assertTrue(Phone.idleUntil(() -> server.count("GET /stays/1/chat/messages") > 0, 10000));
        // away from the screen the chat stops polling, so only a push reloads it
        Phone.leave(stay);
        int chatLoads = server.count("GET /stays/1/chat/messages");
        // Of the two pushes, only one may reload stay 1's chat; the pause and the exact count
        // below rule out a second load.
        Phone.push(Map.of("action", "chat_message", "site", "2"));
        Phone.push(Map.of("action", "chat_message", "site", "1"));
        assertTrue(Phone.idleUntil(() -> server.count("GET /stays/1/chat/messages") == chatLoads + 1, 10000));
        Phone.idleUntil(() -> false, 500);
        assertEquals(chatLoads + 1, server.count("GET /stays/1/chat/messages"));
    }

    /** Runs module calls off the main thread, with a deadline, as the app does. */
    private static void within(Callable<Void> calls) throws Exception {
        // Uses a single worker with a 30 s deadline. get rethrows, wrapped, any assertion that
        // fails inside, so the test fails; shutdownNow interrupts a call still running after a
        // timeout.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            worker.submit(calls).get(30, TimeUnit.SECONDS);
        } finally {
            worker.shutdownNow();
        }
    }

    @Test
    public void moduleCallsAgainstTheLock() throws Exception {
        DoorLock lock = new DoorLock(ROOM_101);
        // The current key's token for room 101 is used further on to set the admin lock.
        String token = UpdateKeysService.getInstance().getModule(ROOM_101, 1800).getCurrentKey().getToken();
        MobileKeyModule module = new MobileKeyModule(RuntimeEnvironment.getApplication(), lock.device());
        within(() -> {
            // discovery before a connection fails, and leaves the module usable
            assertThrows(Exception.class, () -> module.discoverServices(true));
            module.connect();
            MainControlData data = module.readMainControlData();
            assertEquals(35, data.getBeaconTransmitPower());
            data.setBeaconTransmitPower(40);
            data.setAdminShutdown(false);
            assertEquals(0, module.writeMainControlData(data));
            // Reads back, through hex, the bytes the lock holds, to check what the write really
            // stored.
            MainControlData held = new MainControlData(HexCodec.bytesToHex(lock.held(BluetoothUuids.mainControlCharacteristicUuid)));
            assertEquals(40, held.getBeaconTransmitPower());
            // The stored data has the firmware reset flag set, though the test never sets it.
            assertTrue(held.isLockFWReset());
            assertFalse(held.isAdminShutdown());
            module.disableModule();
            assertTrue(new MainControlData(HexCodec.bytesToHex(lock.held(BluetoothUuids.mainControlCharacteristicUuid))).isAdminShutdown());

            // The module's clock reads past 1_700_000_000 epoch seconds, and a written time reads
            // back unchanged.
            assertTrue(module.readTime() > 1_700_000_000);
            assertEquals(0, module.writeTime(1_700_000_000));
            assertEquals(1_700_000_000, module.readTime());
            assertEquals(0, module.writePSK("1234ABCD"));
            // The lock stores the PSK in 20 bytes: the written value followed by zeros.
            assertEquals("1234ABCD00000000000000000000000000000000", HexCodec.bytesToHex(lock.held(BluetoothUuids.pskCharacteristicUuid)));
            module.writeEmployeePasswords(new ArrayList<>(List.of("1111", "2222")));
            assertEquals("7061000000000000000031313131000000000000",
                    HexCodec.bytesToHex(lock.held(BluetoothUuids.employeePasswordsCharacteristic1Uuid)));

            assertEquals(0, module.writeAdminLock(token, null, true));
            assertTrue(lock.adminLocked());
            // An answer to the module's own challenge is accepted with 0, and a fixed value is
            // refused with a nonzero code.
            assertEquals(0, module.writeCryptedSwReset(module.getSwResetCryptedChallenge()));
            assertFalse(module.writeCryptedSwReset("00000000000000000000000000000000") == 0);
            module.quitAdminMode(true);
            return null;
        });
        // Leaving admin mode ends the connection within 5 s.
        assertTrue(Phone.idleUntil(() -> !module.isConnected(), 5000));

        within(() -> { module.connect(); return null; });
        // A link dropped by the lock is noticed, and a new connect succeeds afterwards.
        lock.dropLink();
        assertTrue(Phone.idleUntil(() -> !module.isConnected(), 5000));
        within(() -> { module.connect(); return null; });
        assertTrue(module.isConnected());
        // a connected module is parceled without its connection
        Parcel parcel = Parcel.obtain();
        module.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before it is read back, and the read gives the
        // same device.
        parcel.setDataPosition(0);
        assertEquals(lock.device(), GattDevice.CREATOR.createFromParcel(parcel).getDevice());
        parcel.recycle();
    }
}
