package com.melvorix.modulesdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.dortaro.volley.FileStorage;
import com.dortaro.volley.ImageLoadThread;
import com.dortaro.volley.Md5Util;
import com.dortaro.volley.VolleyCache;
import com.dortaro.volley.VolleyManager;
import com.dortaro.volley.VolleyTracker;
import com.dortaro.volley.VolleyRequest.ResponseCallback;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.melvorix.modulesdk.Bluetooth.MobileKeyBluetooth;
import com.melvorix.modulesdk.Callbacks.AcceptShareKeyCallback;
import com.melvorix.modulesdk.Callbacks.BluetoothScannerCallback;
import com.melvorix.modulesdk.Callbacks.Callback;
import com.melvorix.modulesdk.Callbacks.ChangePasswordCallback;
import com.melvorix.modulesdk.Callbacks.DeleteAccountCallback;
import com.melvorix.modulesdk.Callbacks.GetRoomsCallback;
import com.melvorix.modulesdk.Callbacks.GetStayMessagesCallback;
import com.melvorix.modulesdk.Callbacks.GetStaysCallback;
import com.melvorix.modulesdk.Callbacks.GlobalCallBack;
import com.melvorix.modulesdk.Callbacks.LoginCallback;
import com.melvorix.modulesdk.Callbacks.LogoutCallback;
import com.melvorix.modulesdk.Callbacks.RefuseShareKeyCallback;
import com.melvorix.modulesdk.Callbacks.ResetPasswordCallback;
import com.melvorix.modulesdk.Callbacks.SelfCheckoutCallback;
import com.melvorix.modulesdk.Callbacks.SendStayMessagesCallback;
import com.melvorix.modulesdk.Callbacks.ShareKeyCallback;
import com.melvorix.modulesdk.Callbacks.UnshareKeyCallback;
import com.melvorix.modulesdk.Callbacks.UpdateLanguageCallback;
import com.melvorix.modulesdk.Callbacks.UpdateProfileCallback;
import com.melvorix.modulesdk.Model.CentralAppResponse;
import com.melvorix.modulesdk.Model.Language;
import com.melvorix.modulesdk.Model.Person;
import com.melvorix.modulesdk.Model.Room;
import com.melvorix.modulesdk.Model.Stay;
import com.melvorix.modulesdk.Model.Token;
import com.melvorix.modulesdk.Utils.Parameters;
import com.melvorix.modulesdk.api.AcceptShareKeyListener;
import com.melvorix.modulesdk.api.ChangePasswordApi;
import com.melvorix.modulesdk.api.ChangePasswordListener;
import com.melvorix.modulesdk.api.DeleteAccountApi;
import com.melvorix.modulesdk.api.DeleteAccountListener;
import com.melvorix.modulesdk.api.GetRoomsApi;
import com.melvorix.modulesdk.api.GetRoomsListener;
import com.melvorix.modulesdk.api.GetStayMessagesApi;
import com.melvorix.modulesdk.api.GetStayMessagesListener;
import com.melvorix.modulesdk.api.GetStaysApi;
import com.melvorix.modulesdk.api.GetStaysListener;
import com.melvorix.modulesdk.api.LoginApi;
import com.melvorix.modulesdk.api.LogoutApi;
import com.melvorix.modulesdk.api.LogoutListener;
import com.melvorix.modulesdk.api.RefuseShareKeyApi;
import com.melvorix.modulesdk.api.RefuseShareKeyListener;
import com.melvorix.modulesdk.api.ResetPasswordApi;
import com.melvorix.modulesdk.api.ResetPasswordListener;
import com.melvorix.modulesdk.api.SelfCheckoutAction;
import com.melvorix.modulesdk.api.SelfCheckoutListener;
import com.melvorix.modulesdk.api.SendStayMessagesAction;
import com.melvorix.modulesdk.api.SendStayMessagesListener;
import com.melvorix.modulesdk.api.ShareKeyAction;
import com.melvorix.modulesdk.api.ShareKeyListener;
import com.melvorix.modulesdk.api.ShareKeyWithDetailsListener;
import com.melvorix.modulesdk.api.AcceptShareKeyApi;
import com.melvorix.modulesdk.api.UnshareKeyAction;
import com.melvorix.modulesdk.api.UnshareKeyListener;
import com.melvorix.modulesdk.api.UpdateLanguageAction;
import com.melvorix.modulesdk.api.UpdateLanguageListener;
import com.melvorix.modulesdk.api.UpdateProfileAction;
import com.melvorix.modulesdk.api.UpdateProfileListener;
import com.melvorix.modulesdk.requests.AcceptShareRequest;
import com.melvorix.modulesdk.requests.ChangePasswordRequest;
import com.melvorix.modulesdk.requests.DeleteAccountRequest;
import com.melvorix.modulesdk.requests.RefuseShareRequest;
import com.melvorix.modulesdk.requests.LoginRequest;
import com.melvorix.modulesdk.requests.LogoutRequest;
import com.melvorix.modulesdk.requests.StayMessagesRequest;
import com.melvorix.modulesdk.requests.ResetPasswordRequest;
import com.melvorix.modulesdk.requests.ShareRequest;
import com.melvorix.modulesdk.requests.UnshareRequest;
import com.melvorix.modulesdk.requests.StayRoomsRequest;
import com.melvorix.modulesdk.requests.SelfCheckoutRequest;
import com.melvorix.modulesdk.requests.ChatMessageRequest;
import com.melvorix.modulesdk.requests.StaysRequest;
import com.melvorix.modulesdk.requests.UpdateKeysRequest;
import com.melvorix.modulesdk.requests.LanguageRequest;
import com.melvorix.modulesdk.requests.UpdateProfileRequest;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK entry point. Use this class as your entry point to the SDK as it allows remote access to
 * all SDK functionalities. It lets you initialise the SDK and manage the application's person as
 * well as checking his connected status.
 */
public class HoistGroupMobileKeySDK {

    private static final String TAG = "HoistGroupMobileKeySDK";

    private static String publicKey, secretKey, environment;

    private static final String API_URL_STAGING = "https://central-app-v2.staging.guest-keys.example/api/v1";
    private static final String API_URL_PVS = "https://mk-pvs.guest-keys.example/api/v1";
    private static final String API_URL_PROD = "https://mk.guest-keys.example/api/v1";

    /**
     * This action is broadcast to the host application package
     *
     * You'll need this only when using PUSH NOTIFICATIONS
     *
     * Listen for this event using a broadcast Receiver
     * to be able to remove any keys from your app in case you received a push notification that keys are removed
     */
    public static final String REMOVE_KEY_ACTION = "com.melvorix.guestapp.broadcast.removekeys";

    /**
     * This action is used to notify host application that message has been received
     */
    public static final String CHAT_MESSAGE_ACTION = "com.melvorix.guestapp.broadcast.chatmessage";

    private static GlobalCallBack globalCallBack;

    /**
     * Mobile Key Url resolved from the environment
     */
    private static String mobileKeyUrl;

    public static Token token;

    /**
     * The Central App application version, remote service may refuse access to this app in case app version used is not supported anymore
     */
    protected static String version;

    /**
     * The local Volley Callbacks to be used locally
     */

    private static VolleyManager.VolleyConfig volleyCallbacks = new VolleyManager.VolleyConfig() {

        private JsonDeserializer<Date> dateDeserializer = new JsonDeserializer<Date>() {

            // Parsed in the device's default time zone and locale, because the pattern carries no
            // zone. For example, "2016-06-02T13:20:51" becomes that wall-clock time locally. A
            // string that does not match gives null instead of throwing, so date fields may be
            // null after deserialisation.
            private Date parseDate(final JsonElement jsonElement) {
                //2016-06-02T13:20:51
                String strDate = jsonElement.getAsString();
                // A new formatter is created on each call because SimpleDateFormat is not
                // thread-safe and responses may be parsed concurrently.
                SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                try {
                    Date date = inputDateFormat.parse(strDate);
                    return date;
                } catch (ParseException e) {
                    return null;
                }
            }

            @Override
            public final Date deserialize(final JsonElement json, final Type typeOfT,
                                          final JsonDeserializationContext context) {
                return parseDate(json);
            }
        };

        @Override
        public final Map<String, String> getHeaders() {
            Map<String, String> params = new HashMap<>();
            params.put("X-APP-VERSION", version);
            params.put("X-APP-ID", publicKey);
            params.put("X-APP-SECRET", secretKey);
            // A failure while reading the token value must not stop the other headers from being
            // returned.
            try {
                if (token != null) {
                    params.put("X-USER-TOKEN", token.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return params;
        }

        @Override
        public final void configureGson(GsonBuilder gsonBuilder) {
            gsonBuilder.registerTypeAdapter(Date.class, dateDeserializer);
        }

        @Override
        public final boolean handleError(final VolleyError error) {
            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                // On 401 the whole cache is cleared and the key entry is removed, so the cached
                // login token is gone before the host is told the user was logged out. As a
                // result, a later isConnected() returns false.
                VolleyManager.getCache().clearAll();
                VolleyManager.getCache().removeEntry(new UpdateKeysRequest(null));
                return globalCallBack.onUserLoggedOut();

            }

            else if (error.networkResponse != null && error.networkResponse.statusCode == 417) {
            return globalCallBack.onAppNeedsUpdate();
            }
            return false;
        }
    };

    /**
     * Create an instance of mobile key SDK and initialise the network layer with the SDK callbacks.
     * @param context Application context
     */

    public HoistGroupMobileKeySDK(final Context context) {
        VolleyManager.init(context, volleyCallbacks);
    }

    /**
     * Accept a share key invite
     * @param context Application context
     * @param stay Stay object
     * @param room Room object
     * @param sharingCode Sharing Code of the room
     * @param callback AcceptShareKeyCallback Callback
     */
    public static void acceptShareKey(Context context, Stay stay, Room room,
                                       String sharingCode, AcceptShareKeyCallback callback) {
        AcceptShareKeyApi api = new AcceptShareKeyApi(context);
        AcceptShareKeyListener listener = new AcceptShareKeyListener(api, callback, callback);
        AcceptShareRequest request = new AcceptShareRequest(stay, room, sharingCode, listener);
        VolleyManager.getRequester().addRequest(request, false);
    }

    /**
     * Change user password
     * @param context Application context
     * @param oldPassword String
     * @param newPassword String
     * @param callback ChangePasswordCallback
     */
    public static void changePassword(Context context, String oldPassword, String newPassword,
                                      ChangePasswordCallback callback) {
        ChangePasswordApi api = new ChangePasswordApi(context);
        ChangePasswordListener listener = new ChangePasswordListener(api, callback, callback);
        ChangePasswordRequest request = new ChangePasswordRequest(oldPassword, newPassword, listener);
        VolleyManager.getRequester().addRequest(request, true);
    }

    /**
     * Check out user from list of rooms
     * @param context Application context
     * @param stay Stay object
     * @param rooms List of room objects
     * @param callback SelfCheckoutCallback Callback
     */
    public static void checkoutRooms(Context context, Stay stay, List<Room> rooms,
                                     SelfCheckoutCallback callback) {
        SelfCheckoutAction api = new SelfCheckoutAction(context);
        SelfCheckoutListener listener = new SelfCheckoutListener(api, callback, callback);
        SelfCheckoutRequest request = new SelfCheckoutRequest(stay, rooms, listener);
        VolleyManager.getRequester().addRequest(request, true);
    }

    /**
     * Delete or deactivate an account (Depends on the server)
     * @param context Application context
     * @param callback DeleteAccountCallback
     */
    public static void deleteAccount(Context context, DeleteAccountCallback callback) {
        DeleteAccountApi api = new DeleteAccountApi(context);
        DeleteAccountListener listener = new DeleteAccountListener(api, callback, callback);
        DeleteAccountRequest request = new DeleteAccountRequest(listener);
        VolleyManager.getRequester().addRequest(request, true);
    }

    /**
     * Returns the bluetooth scanner object
     *
     * @param context Application context
     * @param stay Stay object
     * @param callback BluetoothScannerCallback class to be notified whenever bluetooth connects or error occurs
     * @return returns a MobileKeyBluetooth object for processing
     * @throws Exception if the bluetooth scanner cannot be created
     */
    public static MobileKeyBluetooth getBluetooth(Context context, Stay stay,
                                                  BluetoothScannerCallback callback) throws Exception
    {
        // Each call builds a new SDK instance, which initialises the network layer again with the
        // SDK callbacks before the scanner is created.
        HoistGroupMobileKeySDK instance = new HoistGroupMobileKeySDK(context);
        return instance.instantiateBluetooth(context, stay, callback);
    }

    /**
     * Get the current user person object
     * @return Returns the current person if the user is connected, null otherwise.
     */
    public static Person getCurrentPerson() {
        // getCurrentPerson() relies on isConnected() having just refreshed the token, so the
        // person returned reflects the current cache contents.
        if (HoistGroupMobileKeySDK.isConnected()) {
            return token.getPerson();
        } else {
            return null;
        }
    }

    /**
     * Get current Mobile Key REST Service URL based on the environment
     * @return String
     */
    public static String getMobileKeyUrl() {
        // Resolved once and then kept. A later initialise() with another environment does not
        // change the URL after the first call. The environment must be set before this method
        // runs, because switching on a null string throws a NullPointerException. A URL set in the
        // "mobilekey.api.url" system property comes first, so a run can point the SDK elsewhere.
        String urlSetting = System.getProperty("mobilekey.api.url");
        if (urlSetting != null) {
            return urlSetting;
        }
        if (mobileKeyUrl == null) {

            switch (environment) {
                case "staging":
                    mobileKeyUrl = API_URL_STAGING;
                    break;

                case "pvs":
                    mobileKeyUrl = API_URL_PVS;
                    break;

                // "production" and any unrecognised value both resolve to the production URL.
                case "production":
                    mobileKeyUrl = API_URL_PROD;

                default:
                    mobileKeyUrl = API_URL_PROD;
            }
        }
        return mobileKeyUrl;
    }

    /**
     * Get all rooms for specific stay
     * @param context Application context
     * @param stay Stay object
     * @param callback GetRoomsCallback Callback
     */
    public static void getRooms(Context context, Stay stay,
                                GetRoomsCallback callback) {
        GetRoomsApi api = new GetRoomsApi(context);
        GetRoomsListener listener = new GetRoomsListener(api, callback, callback);
        StayRoomsRequest request = new StayRoomsRequest(stay, listener);
        VolleyManager.getRequester().addRequest(request, false);
    }

    /**
     * Get Stay messages specific to chat
     * @param context Application context
     * @param stay Stay object
     * @param callback GetStayMessagesCallback Object
     */
    public static void getStayMessages(Context context, Stay stay,
                                       GetStayMessagesCallback callback) {
        GetStayMessagesApi api = new GetStayMessagesApi(context);
        GetStayMessagesListener listener = new GetStayMessagesListener(api, callback, callback);
        StayMessagesRequest request = new StayMessagesRequest(stay, listener);
        VolleyManager.getRequester().addRequest(request, false);
    }

    /**
     * Fetch stay information
     * @param context Application context
     * @param callback GetStaysCallback object as callback
     */
    public static void getStays(Context context, GetStaysCallback callback) {
        GetStaysApi api = new GetStaysApi(context);
        GetStaysListener listener = new GetStaysListener(api, callback, callback);
        StaysRequest request = new StaysRequest(listener);
        VolleyManager.getRequester().addRequest(request, false);
    }

    /**
     * The static token is reset first, so a missing cache or a missing login response leaves it
     * null. Values stored locally in Parameters (language, first name, last name) override the
     * ones in the cached login response. This lets local profile edits survive a reload.
     */
    private static Token getTokenFromCache() {
        token = null;
        if (VolleyManager.getCache() != null) {
            CentralAppResponse<Token> response = (CentralAppResponse<Token>) VolleyCache.getObject(new LoginRequest());
            if (response != null) {
                token = response.getResult();
                if (token != null) {
                    Parameters parameters = Parameters.fromCache(token.getIdentifier());

                    Language language = parameters.getLanguage();
                    if (language != null) {
                        token.getPerson().setLanguage(language);
                    }
                    String firstName = parameters.getCustomData("firstName");
                    if (firstName != null) {
                        token.getPerson().setFirstName(firstName);
                    }
                    String lastName = parameters.getCustomData("lastName");
                    if (lastName != null) {
                        token.getPerson().setLastName(lastName);
                    }
                }
            }
        }

        return token;
    }

    /**
     * Use this method to initialize the SDK as it provides public and secret keys to grant access
     * to your application towards the Remote Central App v2 REST Services, using the production environment
     *
     * @param context Application context
     * @param publicKey String Public Key
     * @param secretKey String Secret Key
     * @param version String App Version
     * @param callback GlobalCallBack
     */
    public static void initialise(Context context, String publicKey, String secretKey, String version, GlobalCallBack callback) {
        HoistGroupMobileKeySDK.initialise(context, publicKey, secretKey, version, "production", callback);
    }

    /**
     * Use this method to initialise the SDK as it provides public and secret keys to grant access
     * to your application towards the Remote Central App v2 REST Services
     *
     * @param context Application context
     * @param publicKey Application public key
     * @param secretKey Application secret key
     * @param version Application version code
     * @param env mobile key server environment
     * @param callback Global error callback object
     */
    public static void initialise(Context context, String publicKey, String secretKey, String version, String env, final GlobalCallBack callback) {
        // The cached token is loaded before the arguments are checked. If validation then throws,
        // the static token has still been replaced.
        token = getTokenFromCache();
        // With a null context the network layer is not initialised here. It must already have been
        // initialised, for example by the constructor.
        if (context != null) {
            VolleyManager.init(context, volleyCallbacks);
        }
        // Validation throws Error rather than Exception, so callers that catch Exception will not
        // intercept a misconfiguration. Checks run in this order: callback, public key, secret
        // key, version, environment. Only the first failure is reported.
        StringBuilder sb = new StringBuilder(64);
        sb.append(TAG);
        sb.append(" wasn't properly initialised. ");
        if (callback == null) {
            sb.append("Use initialise() to fix this error.");
            throw new Error(sb.toString());
        }
        else if (publicKey == null || publicKey.isEmpty()) {
            sb.append("The public key is not provided.");
            throw new Error(sb.toString());
        }
        else if (secretKey == null || secretKey.isEmpty()) {
            sb.append("The secret key is not provided.");
            throw new Error(sb.toString());
        }
        else if (version == null || version.isEmpty()) {
            sb.append("The application version is not provided.");
            throw new Error(sb.toString());
        }
        else if (env == null || env.isEmpty()) {
            sb.append("The environment is not provided (Should be 'pvs' or 'production').");
            throw new Error(sb.toString());
        }
        // Fields are assigned only after every check passes. A failed call leaves the earlier
        // keys, version, environment and callback in place.
        HoistGroupMobileKeySDK.globalCallBack = callback;
        HoistGroupMobileKeySDK.publicKey = publicKey;
        HoistGroupMobileKeySDK.secretKey = secretKey;
        HoistGroupMobileKeySDK.version = version;
        HoistGroupMobileKeySDK.environment = env;
    }

    /**
     * Returns the bluetooth object
     * @param context Application context
     * @param stay Stay object
     * @param callback BluetoothScannerCallback class to be notified whenever bluetooth connects or error occurs
     * @return returns a MobileKeyBluetooth object for processing
     * @throws Exception if the bluetooth scanner cannot be created
     */
    private MobileKeyBluetooth instantiateBluetooth(final Context context, final Stay stay,
                                                    final BluetoothScannerCallback callback) throws Exception {
        return new MobileKeyBluetooth(context, stay, callback);
    }


    /**
     * Check for available Token. You can connect using login.
     * @return User connected or not
     */
    public static boolean isConnected() {
        // Every call reloads the token from the cache and overwrites the static field. A token
        // whose value is the empty string counts as not connected.
        token = getTokenFromCache();
        boolean connected = HoistGroupMobileKeySDK.token != null && !HoistGroupMobileKeySDK.token.getValue().equals("");
        return  connected;
    }

    /**
     * Login person with credentials string, and return a token using the callback
     * @param context Application context
     * @param username User name
     * @param password Password
     * @param brandGuid Brand Guid
     * @param callback LoginCallback Callback
     */
    public static void login(Context context, String username, String password, String brandGuid, LoginCallback callback) {
        final LoginApi api = new LoginApi(context);
        api.login(username, password, brandGuid, callback);
    }

    /**
     * Logout current user and clear the cached data
     * @param context Application context
     * @param callback LogoutCallback
     */
    public static void logout(Context context, LogoutCallback callback) {
        LogoutApi api = new LogoutApi(context);
        LogoutListener listener = new LogoutListener(api, callback, callback);
        LogoutRequest request = new LogoutRequest(listener);
        // The cache is cleared right after the logout request is queued, without waiting for its
        // response. Local data is gone even if the server call later fails. The static token stays
        // set until the next isConnected() or initialise().
        VolleyManager.getRequester().addRequest(request, true);
        VolleyManager.getCache().clearAll();
        VolleyManager.getCache().removeEntry(new UpdateKeysRequest(null));
    }

    /**
     * Use this method ONLY if using push notifications to intercept when/if keys were removed
     *
     * @param context The context that called this method
     * @param data Notification payload
     */
    public static void onMessageReceived(Context context, Map<String, String> data) {
        // An empty payload is ignored. The actions "remove_keys" and "chat_message" (with the
        // "site" id) trigger their broadcasts.
        if (data.size() > 0) {
            String action = data.get("action");
            if (action != null && action.equals("remove_keys")) {
                Intent intent = new Intent();
                // The package is set on the intent, so only the host application receives the
                // remove-keys broadcast.
                intent.setPackage(context.getPackageName());
                intent.setAction(REMOVE_KEY_ACTION);
                context.sendBroadcast(intent);
            }
            else if (action != null && action.equals("chat_message") && data.get("site") != null) {
                Intent intent = new Intent();
                intent.setPackage(context.getPackageName());
                intent.setAction(CHAT_MESSAGE_ACTION);
                intent.putExtra("site", Integer.parseInt(data.get("site")));
                context.sendBroadcast(intent);
            }
        }
    }


    /**
     * Refuse share individual room access
     * @param context Application context
     * @param stay Stay object
     * @param room Room to be refused
     * @param callback RefuseShareKeyCallback Callback
     */
    public static void refuseShareKey(Context context, Stay stay, Room room,
                                     RefuseShareKeyCallback callback) {
        RefuseShareKeyApi api = new RefuseShareKeyApi(context);
        RefuseShareKeyListener listener = new RefuseShareKeyListener(api, callback, callback);
        RefuseShareRequest request = new RefuseShareRequest(stay, room, listener);
        VolleyManager.getRequester().addRequest(request, false);
    }

    /**
     * Reset user forgotten password
     * @param context Application context
     * @param email String
     * @param callback ResetPasswordCallback object as callback function
     */
    public static void resetPassword(Context context, String email,
                                     ResetPasswordCallback callback) {
        ResetPasswordApi api = new ResetPasswordApi(context);
        ResetPasswordListener listener = new ResetPasswordListener(api, callback, callback);
        ResetPasswordRequest request = new ResetPasswordRequest(email, listener);
        VolleyManager.getRequester().addRequest(request, false);
    }

    /**
     * Send message inside stay using the central app
     * @param context Application context
     * @param stay Stay object
     * @param message String
     * @param callback SendStayMessagesCallback Callback
     */
    public static void sendStayMessage(Context context, Stay stay,
                                       String message, SendStayMessagesCallback callback) {
        SendStayMessagesAction api = new SendStayMessagesAction(context);
        SendStayMessagesListener listener = new SendStayMessagesListener(api, callback, callback);
        ChatMessageRequest request = new ChatMessageRequest(stay, message, listener);
        VolleyManager.getRequester().addRequest(request, false);
    }


    /**
     * This function allows the host application to set the application locale to match the mobile key sdk language
     * preferences
     * @param context Application context
     */
    public static void setAppLanguage(Context context) {
        // The locale changes only when a user is connected. A connected user with no language
        // falls back to "en". With no user, the configuration is left untouched.
        Person person = getCurrentPerson();
        String language = "en";
        if (person != null) {
            if(person.getLanguage() != null)
            {
                // The language code is lowercased before it is used to build the Locale.
                language = person.getLanguage().getCode().toLowerCase();
            }
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            conf.setLocale(new Locale(language));
            res.updateConfiguration(conf, dm);
        }
    }

    /**
     * Load an image into the view, using the cached bitmap when available
     * @param imageView ImageView
     * @param url Image Url
     */
    public static void setImage(ImageView imageView, String url) {
        VolleyTracker tracker = VolleyManager.getTracker();
        FileStorage storage = VolleyManager.getStorage();
        // The MD5 of the URL is the storage key. If the key comes out empty, the stored-bitmap
        // lookup is skipped and the image is always loaded by the background thread.
        String key = Md5Util.md5(url);

        Bitmap bitmap;
        if (key.length() > 0) {
            bitmap = storage.readBitmap(key);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            }
        }
        // On a cache miss, loading runs on its own thread, which is given the key and the storage
        // to use.
        ImageLoadThread task = new ImageLoadThread(tracker, url, imageView, key, storage);
        task.start();
    }

    /**
     * Share individual room access
     * @param context Application context
     * @param stay Stay object
     * @param room Room to be shared
     * @param emailOrPhone String
     * @param callback ShareKeyCallback object
     */
    public static void shareKey(Context context, Stay stay, Room room,
                                String emailOrPhone, ShareKeyCallback callback) {
        ShareKeyAction api = new ShareKeyAction(context);
        ShareKeyListener listener = new ShareKeyListener(api, callback, room, callback);
        ShareRequest request = new ShareRequest(stay, room, emailOrPhone, listener);
        VolleyManager.getRequester().addRequest(request, false);
    }

    /**
     * Same as shareKey() but also sends the invitee's first and last name. It uses a listener made
     * for that detailed share.
     */
    public static void shareKey(Context context, Stay stay, Room room, String emailOrPhone,
                                String firstName, String lastName, ShareKeyCallback callback) {
        ShareKeyAction api = new ShareKeyAction(context);
        ShareKeyWithDetailsListener listener = new ShareKeyWithDetailsListener(api, callback, room, callback);
        ShareRequest request = new ShareRequest(stay, room, emailOrPhone, firstName, lastName, listener);
        VolleyManager.getRequester().addRequest(request, false);
    }

    /**
     * Un-share individual room access
     * @param context Application context
     * @param stay Stay object
     * @param room Room to be un-shared
     * @param callback UnshareKeyCallback object
     */

    public static void unshareKey(Context context, Stay stay, Room room,
                                  UnshareKeyCallback callback) {
        UnshareKeyAction api = new UnshareKeyAction(context);
        UnshareKeyListener listener = new UnshareKeyListener(api, callback, callback);
        UnshareRequest request = new UnshareRequest(stay, room, listener);
        VolleyManager.getRequester().addRequest(request, false);
    }

    /**
     * Update user language preferences
     * @param context Application context
     * @param language Language object
     * @param callback UpdateLanguageCallback object
     */
    public static void updateLanguage(Context context, Language language,
                                      UpdateLanguageCallback callback) {
        UpdateLanguageAction api = new UpdateLanguageAction(context);
        UpdateLanguageListener listener = new UpdateLanguageListener(api, callback, language, callback);
        // The language must be non-null, because its code is read while the request is built.
        LanguageRequest request = new LanguageRequest(language.getCode(), listener);
        VolleyManager.getRequester().addRequest(request, false);
    }

    /**
     * Update the user's first and last name
     * @param context Application context
     * @param firstName first name of the user
     * @param lastName last name of the user
     * @param callback UpdateProfileCallback object
     */
    public static void updateProfile(Context context, String firstName, String lastName,
                                     UpdateProfileCallback callback) {
        UpdateProfileAction api = new UpdateProfileAction(context);
        // The names are also given to the listener, which receives them along with the API object
        // and the callback.
        UpdateProfileListener listener = new UpdateProfileListener(api, callback, firstName, lastName, callback);
        UpdateProfileRequest request = new UpdateProfileRequest(firstName, lastName, listener);
        VolleyManager.getRequester().addRequest(request, false);
    }

    /**
     * Inner class to extend listener used internally to manage code return to given callback
     */
    public class CallbackAdapter extends ResponseCallback {

        private Callback callback;

        public CallbackAdapter(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object object, boolean cached) {

        }

        @Override
        public final void onError(VolleyError error) {
            // Maps network-layer failures to the single Callback.onError(code, message) form.
            if (error.networkResponse != null) {
                String message = error.getMessage();
                // A 400 with no message falls back to the first "errors[].message" in the JSON
                // body. If the body is not in that form, the message stays null.
                if (message == null && error.networkResponse.statusCode == 400) {
                    try {
                        JSONObject body = new JSONObject(new String(error.networkResponse.data));
                        JSONArray errors = body.getJSONArray("errors");
                        if (errors.length() > 0) {
                            message = errors.getJSONObject(0).getString("message");
                        }
                    } catch (JSONException e) {
                        // body is not the expected error format, keep the original message
                    }
                }
                callback.onError(error.networkResponse.statusCode, message);
            }
            else {
                // Without an HTTP response there is no status code. The error's hash code is
                // passed instead, so this value is not an HTTP status.
                callback.onError(error.hashCode(), error.getMessage());
            }
        }

        @Override
        public final void onException(Exception exception) {
            // As with response-less errors, the code passed here is the exception's hash code and
            // not a status.
            callback.onError(exception.hashCode(), exception.getMessage());
        }

        @Override
        public final void onNetworkUnavailable(boolean online) {
            callback.onNetworkUnavailable(online);
        }

    }
}
