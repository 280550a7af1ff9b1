/*
 * Checks three rules of the module SDK without any lock. Device.isOutOfRange is measured from the
 * device's last timestamp. Module.getCurrentKey walks the keys in list order. UpdateKeysService
 * refuses a cached key list older than the age it is asked for. The last test writes the list
 * straight into VolleyManager's storage under "volley-keys" before the service is created, so the
 * service finds it there.
 */
package com.melvorix.modulesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dortaro.volley.VolleyManager;
import com.google.gson.Gson;
import com.melvorix.modulesdk.Callbacks.GlobalCallBack;
import com.melvorix.modulesdk.Model.Device;
import com.melvorix.modulesdk.Model.Module;
import com.melvorix.modulesdk.Utils.UpdateKeysService;
import com.melvorix.stubs.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules a door opening rests on: when a found lock counts as gone, which key is current, and
 * when the key list is too old to use.
 */
@RunWith(RobolectricTestRunner.class)
public class DoorRulesTest {

    /**
     * Upper case, because the lookup test also asks with the lower-case form and expects the same
     * module.
     */
    private static final String MAC = "AA:BB:CC:00:01:01";

    /**
     * One unlocked module with this MAC and a single key whose window runs from start to end, in
     * epoch seconds computed from currentTimeMillis / 1000.
     */
    private static String module(long start, long end, String token) {
        return "{\"id\":11,\"mac_address\":\"" + MAC + "\",\"locked\":false,\"keys\":["
                + "{\"start\":" + start + ",\"end\":" + end + ",\"token\":\"" + token + "\"}]}";
    }

    @Test
    public void deviceIsOutOfRangeOnlyAfterTheTimeout() throws Exception {
        // A new device's age counts from its construction. After a 30 ms sleep it is past a
        // timeout of 10, and after updateTimestamp it is no longer past 1000.
        Device device = new Device(null, null);
        assertFalse(device.isOutOfRange(5000));
        Thread.sleep(30);
        assertTrue(device.isOutOfRange(10));
        device.updateTimestamp();
        assertFalse(device.isOutOfRange(1000));
    }

    @Test
    public void currentKeyIsTheFirstWhoseWindowHoldsNow() {
        long now = System.currentTimeMillis() / 1000;
        // Keys in order: past, future, now (now-5 to now+5), later (now-50 to now+50). Both "now"
        // and "later" hold the current second. Expecting "now" shows that the first match in list
        // order wins, not the widest window.
        String json = "{\"keys\":[{\"start\":" + (now - 100) + ",\"end\":" + (now - 10) + ",\"token\":\"past\"},"
                + "{\"start\":" + (now + 10) + ",\"end\":" + (now + 100) + ",\"token\":\"future\"},"
                + "{\"start\":" + (now - 5) + ",\"end\":" + (now + 5) + ",\"token\":\"now\"},"
                + "{\"start\":" + (now - 50) + ",\"end\":" + (now + 50) + ",\"token\":\"later\"}]}";
        assertEquals("now", new Gson().fromJson(json, Module.class).getCurrentKey().getToken());
        // The only key ended one second ago, so there is no current key and the result is null.
        assertNull(new Gson().fromJson(module(now - 100, now - 1, "old"), Module.class).getCurrentKey());
    }

    @Test
    public void keyListOlderThanTheOfflineTimeIsNotUsed() throws Exception {
        Phone.boot();
        HoistGroupMobileKeySDK.initialise(RuntimeEnvironment.getApplication(), "key", "secret", "1.7", "production",
                new GlobalCallBack() {
                    public boolean onAppNeedsUpdate() { return false; }
                    public boolean onUserLoggedOut() { return false; }
                });
        long now = System.currentTimeMillis() / 1000;
        // One module whose key runs from a minute ago to an hour ahead, written under
        // "volley-keys" before the service exists.
        VolleyManager.getStorage().saveEntry("volley-keys",
                VolleyManager.getCache().new CacheEntry("[" + module(now - 60, now + 3600, "token") + "]"));
        // The service is started twice, with ids 1 and 2, so a second start must not duplicate the
        // cached list.
        UpdateKeysService service = Robolectric.buildService(UpdateKeysService.class).create().startCommand(0, 1)
                .startCommand(0, 2).get();
        // The MAC match ignores case: both forms find the module with a maximum age of 60.
        assertNotNull(service.getModule(MAC.toLowerCase(), 60));
        assertNotNull(service.getModule(MAC, 60));
        // the cached list is taken, not added again
        assertEquals(1, service.getModules(60).size());
        // After more than a second the list is older than a maximum age of 0. The lookup then
        // gives null even though the key itself is still valid.
        Thread.sleep(1100);
        assertNull(service.getModule(MAC, 0));
    }
}
