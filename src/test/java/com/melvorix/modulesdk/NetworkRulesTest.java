/*
 * Tests the network layer that the SDK's jobs build on. The SDK is initialised before each test.
 * Callbacks append strings to events, and each test compares that ordered list. request() builds a
 * VolleyRequest to an unanswered local address with cache key "rule", and cache() stores its entry
 * under "volley-rule". The tests rely on the stored key being the cache key with a "volley-"
 * prefix. Other tests cover CallbackAdapter's handling of 400 bodies, GetRoomsListener given a
 * non-list answer, the chat date filter under another locale, and open descriptors while reading
 * storage.
 */
package com.melvorix.modulesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.android.volley.NetworkResponse;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.dortaro.volley.FileStorage;
import com.dortaro.volley.VolleyManager;
import com.dortaro.volley.VolleyRequest;
import com.google.gson.GsonBuilder;
import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.GetRoomsCallback;
import com.melvorix.modulesdk.Callbacks.GlobalCallBack;
import com.melvorix.modulesdk.Model.Room;
import com.melvorix.modulesdk.Model.Stay;
import com.melvorix.modulesdk.api.GetRoomsApi;
import com.melvorix.modulesdk.api.GetRoomsListener;
import com.melvorix.modulesdk.requests.StayMessagesRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The network rules the jobs rest on: the cache of NetworkRequester and the error mapping of
 * CallbackAdapter.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test, so the list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void initialise() {
        HoistGroupMobileKeySDK.initialise(context, "key", "secret", "1.7", "production", new GlobalCallBack() {
            public boolean onAppNeedsUpdate() { return false; }
            public boolean onUserLoggedOut() { return false; }
        });
    }

    /** A request to nowhere, cached under "rule" for the given ages. */
    private VolleyRequest request(final int maxAge) {
        // Each outcome is recorded as text, including the object and whether it came from the
        // cache.
        return new VolleyRequest(new VolleyRequest.ResponseCallback() {
            public void onError(VolleyError error) { events.add("error"); }
            public void onException(Exception exception) { events.add("exception"); }
            public void onSuccess(Object object, boolean fromCache) { events.add("success " + object + " " + fromCache); }
            public void onNetworkUnavailable(boolean fromCache) { events.add("offline " + fromCache); }
        }) {
            // Any real network attempt would add an error or exception event and break the
            // exact-list assertions.
            public String getUrl() { return "http://127.0.0.1:9/none"; }
            public String getCacheKey() { return "rule"; }
            public Type getResponseType() { return String.class; }
            // With maxAge 60 a just-written entry is fresh, and with -1 it is already expired.
            // maxStale 3600 still lets the expired entry be handed over.
            public int getMaxAge() { return maxAge; }
            public int getMaxStale() { return 3600; }
        };
    }

    private void cache(String json) {
        VolleyManager.getStorage().saveEntry("volley-rule", VolleyManager.getCache().new CacheEntry(json));
    }

    @Test
    public void freshCacheEntryIsServedWithoutTheNetwork() {
        cache("\"kept\"");
        // events is checked with no idling, so a fresh hit must call onSuccess inside addRequest
        // itself, with fromCache true.
        VolleyManager.getRequester().addRequest(request(60), false);
        assertEquals(Collections.singletonList("success kept true"), events);
    }

    @Test
    public void offlineHandsOverAnExpiredEntryAfterSayingSo() {
        cache("\"old\"");
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // A null active network makes the device appear offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        VolleyManager.getRequester().addRequest(request(-1), false);
        // Order matters: offline is reported first, then the expired entry is delivered. Both are
        // flagged as coming from the cache.
        assertEquals(List.of("offline true", "success old true"), events);
    }

    @Test
    public void badRequestMessageFallsBackToTheErrorBody() {
        // CallbackAdapter is an inner class, so it needs an SDK instance.
        HoistGroupMobileKeySDK sdk = new HoistGroupMobileKeySDK(context);
        HoistGroupMobileKeySDK.CallbackAdapter adapter = sdk.new CallbackAdapter(new Callback() {
            public void onError(Integer status, String text) { events.add(status + " " + text); }
            public void onNetworkUnavailable(boolean fromCache) { }
        });
        // A 400 JSON body yields the first error's message. A 400 body that is not JSON yields
        // null text. A 500 yields null even when it carries a message, so only 400 bodies are read
        // for text.
        adapter.onError(new ServerError(response(400, "{\"errors\":[{\"code\":7,\"message\":\"Wrong sharing code\"}]}")));
        adapter.onError(new ServerError(response(400, "<html>bad gateway</html>")));
        adapter.onError(new ServerError(response(500, "{\"errors\":[{\"code\":7,\"message\":\"ignored\"}]}")));
        assertEquals(List.of("400 Wrong sharing code", "400 null", "500 null"), events);
    }

    @Test
    public void roomAnswerThatIsNotAListIsAnErrorOnly() {
        GetRoomsCallback rooms = new GetRoomsCallback() {
            public void onSuccess(ArrayList<Room> list) { events.add("rooms " + list); }
            public void onError(Integer status, String text) { events.add("error"); }
            public void onNetworkUnavailable(boolean fromCache) { }
        };
        // A String arriving where a room list is expected must reach onError only, never
        // onSuccess.
        new GetRoomsListener(new GetRoomsApi(context), rooms, rooms).onSuccess("not a list", false);
        assertEquals(List.of("error"), events);
    }

    @Test
    public void chatDateFilterIsWrittenInAsciiDigits() {
        Locale locale = Locale.getDefault();
        // The default locale is switched to ar-EG, so a filter formatted with the default locale
        // would not match the expected ASCII date. The original locale is restored in finally for
        // the other tests.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        try {
            // The date-only format parses the arrival as midnight, which is why the filter ends in
            // T00:00:00.
            Stay stay = new GsonBuilder().setDateFormat("yyyy-MM-dd").create()
                    .fromJson("{\"arrival_date\":\"2026-12-10\",\"site\":{\"id\":1}}", Stay.class);
            assertTrue(new StayMessagesRequest(stay, null).getUrl().endsWith("?date_after=2026-12-10T00:00:00"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void readingStoredFilesLeavesNoFileOpen() {
        FileStorage storage = VolleyManager.getStorage();
        cache("\"kept\"");
        storage.writeFile("note", "text");
        storage.saveBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888), "picture");
        // Counts the process's open descriptors through /proc/self/fd, which needs a Linux host.
        int open = new File("/proc/self/fd").list().length;
        // 150 reads in all. Leaking one descriptor per read would push the count far past the
        // margin of 20 left for unrelated files.
        for (int i = 0; i < 50; i++) {
            storage.readEntry("volley-rule");
            storage.readFile("note");
            storage.readBitmap("picture");
        }
        assertTrue(new File("/proc/self/fd").list().length - open < 20);
    }

    /**
     * The status, the UTF-8 body, notModified false, network time 0 and no headers.
     */
    private static NetworkResponse response(int status, String body) {
        return new NetworkResponse(status, body.getBytes(StandardCharsets.UTF_8), false, 0, Collections.emptyList());
    }
}
