package com.melvorix.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the hotel's REST server (the mobile-key API v1), which can't be had here: a small
 * working replacement on the JDK's HTTP server, bound to 127.0.0.1 on a free port, with its state
 * in memory and seeded from stubs/hotel-data.json. It checks the SDK's headers, keeps sessions,
 * shares, chats and checkouts, and makes each door key for the phone that logged in.
 */
public final class HotelServer {

    public static final String DATA = "stubs/hotel-data.json";
    /** The setting that points the SDK at a server. */
    public static final String URL_PROPERTY = "mobilekey.api.url";

    private static final String BASE = "/api/v1";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final HttpServer http;
    private final JsonObject data;
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> outbox = new HashMap<>();
    private final List<JsonObject> doorEvents = new ArrayList<>();
    private final List<JsonObject> firmwareVersions = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final long today;
    private String minAppVersion;

    private static final class Session {
        final JsonObject guest;
        final String phoneId;

        Session(JsonObject guest, String phoneId) {
            this.guest = guest;
            this.phoneId = phoneId;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public HotelServer() throws IOException {
        data = JsonParser.parseString(Files.readString(Path.of(DATA))).getAsJsonObject();
        minAppVersion = data.get("min_app_version").getAsString();
        for (JsonElement message : data.getAsJsonArray("messages")) {
            JsonObject m = message.getAsJsonObject();
            m.addProperty("sent", System.currentTimeMillis() - m.get("hours_ago").getAsLong() * 3600_000L);
            m.add("person", m.remove("staff"));
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        today = calendar.getTimeInMillis();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts a server and points the SDK at it. */
    public static HotelServer start() throws IOException {
        HotelServer server = new HotelServer();
        System.setProperty(URL_PROPERTY, server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
    }

    public void stop() {
        http.stop(0);
        System.clearProperty(URL_PROPERTY);
    }

    /** The hotel raises the app version it accepts. */
    public synchronized void requireAppVersion(String version) {
        minAppVersion = version;
    }

    /** The last text (SMS or email) the server sent to that phone number or email address. */
    public synchronized String lastMessageTo(String identifier) {
        return outbox.get(identifier);
    }

    public synchronized List<JsonObject> doorEvents() {
        return new ArrayList<>(doorEvents);
    }

    public synchronized List<JsonObject> firmwareVersions() {
        return new ArrayList<>(firmwareVersions);
    }

    /** How many calls of that form ("GET /updateKeys") the server has answered. */
    public synchronized int count(String call) {
        return (int) calls.stream().filter(call::equals).count();
    }

    /* HTTP */

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Reply route(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(BASE)) {
            return error(404, "Not found");
        }
        path = path.substring(BASE.length());
        if (path.startsWith("/images/")) {
            return new Reply(200, "image/png", Files.readAllBytes(Path.of("stubs/placeholder.png")));
        }
        if (path.equals("/menu") || path.equals("/checkout/thanks")) {
            return new Reply(200, "text/html", ("<html><body><h1>" + path.substring(1) + "</h1></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        String version = exchange.getRequestHeaders().getFirst("X-APP-VERSION");
        if (version == null || older(version, minAppVersion)) {
            return error(417, "This version of the app is no longer supported");
        }
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        String call = method + " " + path;
        calls.add(call);
        if (call.equals("POST /login")) {
            return login(body);
        }
        if (call.equals("POST /resetPassword")) {
            return resetPassword(body);
        }
        String token = exchange.getRequestHeaders().getFirst("X-USER-TOKEN");
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            return error(401, "Not logged in");
        }
        JsonObject guest = session.guest;
        switch (call) {
            case "GET /logout":
                sessions.remove(token);
                return ok(wrap(success()));
            case "POST /changePassword":
                if (!str(body, "current_password").equals(str(guest, "password"))) {
                    return error(400, "The current password is wrong");
                }
                guest.addProperty("password", str(body, "new_password"));
                return ok(success());
            case "POST /profile":
                guest.addProperty("first_name", str(body, "first_name"));
                guest.addProperty("last_name", str(body, "last_name"));
                return ok(wrap(success()));
            case "DELETE /profile":
                guest.addProperty("deleted", true);
                sessions.values().removeIf(s -> s.guest == guest);
                return ok(success());
            case "POST /profile/language":
                guest.addProperty("language", str(body, "code"));
                return ok(wrap(success()));
            case "GET /stays":
                return ok(wrap(stays(guest)));
            case "GET /updateKeys":
                return ok(wrap(modules(session)));
            case "POST /log":
                doorEvents.add(body);
                System.out.println("[hotel] door event " + body);
                return ok(wrap(success()));
            case "POST /access/setFirmwareVersion":
                firmwareVersions.add(body);
                System.out.println("[hotel] firmware " + body);
                return ok(success());
            default:
                return stayCall(method, path, exchange.getRequestURI().getRawQuery(), body, guest);
        }
    }

    /** Calls under /stays/{site}. */
    private Reply stayCall(String method, String path, String query, JsonObject body, JsonObject guest) {
        String[] parts = path.split("/");
        if (parts.length < 3 || !parts[1].equals("stays")) {
            return error(404, "Not found");
        }
        int siteId = Integer.parseInt(parts[2]);
        JsonObject site = find("sites", "id", siteId);
        List<JsonObject> rooms = roomsOf(guest, siteId);
        if (site == null || rooms.isEmpty()) {
            return error(404, "Unknown stay");
        }
        String call = method + " " + path.substring(("/stays/" + siteId).length());
        JsonObject room = body.has("room_id") ? find("rooms", "id", Integer.parseInt(str(body, "room_id"))) : null;
        if (room != null && !rooms.contains(room)) {
            return error(404, "Unknown room");
        }
        switch (call) {
            case "GET ": {
                JsonArray list = new JsonArray();
                for (JsonObject r : rooms) {
                    list.add(roomJson(r, guest));
                }
                return ok(wrap(list));
            }
            case "POST /share":
                return share(room, guest, body);
            case "POST /unshare":
                if (!owns(guest, room)) {
                    return error(404, "Unknown room");
                }
                room.remove("share");
                return ok(success());
            case "POST /share/accept":
                if (owns(guest, room)) {
                    return error(404, "Unknown room");
                }
                JsonObject share = room.getAsJsonObject("share");
                if (!str(share, "code").equals(str(body, "code"))) {
                    return error(400, "Wrong sharing code");
                }
                share.addProperty("accepted", true);
                return ok(wrap(roomJson(room, guest)));
            case "POST /share/refuse":
                if (owns(guest, room)) {
                    return error(404, "Unknown room");
                }
                room.remove("share");
                return ok(wrap(success()));
            case "POST /checkout":
                return checkout(site, guest, body);
            case "GET /chat/messages":
                return ok(wrap(messages(siteId, guest, query)));
            case "POST /chat/messages": {
                JsonObject message = new JsonObject();
                message.addProperty("site", siteId);
                message.addProperty("guest", str(guest, "identifier"));
                message.addProperty("type", "guest");
                message.addProperty("content", str(body, "message"));
                message.addProperty("sent", System.currentTimeMillis());
                message.add("person", names(guest));
                data.getAsJsonArray("messages").add(message);
                return ok(wrap(messageJson(message)));
            }
            default:
                return error(404, "Not found");
        }
    }

    /* Accounts */

    private Reply login(JsonObject body) {
        JsonObject guest = findGuest(str(body, "username"));
        String password = str(body, "password");
        if (guest == null || guest.has("deleted") || password == null
                || !(password.equals(str(guest, "password")) || password.equals(str(guest, "one_time_password")))) {
            return error(400, "Invalid username or password");
        }
        guest.remove("one_time_password");
        String token = randomHex(16);
        sessions.put(token, new Session(guest, str(body, "guid")));
        JsonObject person = names(guest);
        person.addProperty("identifier", str(guest, "identifier"));
        JsonObject language = new JsonObject();
        language.addProperty("code", str(guest, "language"));
        person.add("language", language);
        JsonObject result = new JsonObject();
        result.addProperty("value", token);
        result.add("person", person);
        return ok(wrap(result));
    }

    /** Sends a one-time password (valid for one login) to the account's phone or email. */
    private Reply resetPassword(JsonObject body) {
        String username = str(body, "username");
        JsonObject guest = findGuest(username);
        if (guest == null || guest.has("deleted")) {
            return error(400, "No account for this email or phone number");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        guest.addProperty("one_time_password", code);
        outbox.put(username, "Your one-time password is " + code);
        return ok(success());
    }

    private JsonObject findGuest(String username) {
        if (username == null) {
            return null;
        }
        for (JsonElement element : data.getAsJsonArray("guests")) {
            JsonObject guest = element.getAsJsonObject();
            if (username.equalsIgnoreCase(str(guest, "email")) || username.equals(str(guest, "phone"))) {
                return guest;
            }
        }
        return null;
    }

    /* Stays and rooms */

    private JsonArray stays(JsonObject guest) {
        JsonArray stays = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("sites")) {
            JsonObject site = element.getAsJsonObject();
            List<JsonObject> rooms = roomsOf(guest, site.get("id").getAsInt());
            if (rooms.isEmpty()) {
                continue;
            }
            boolean own = false;
            boolean accepted = false;
            long arrival = Long.MAX_VALUE;
            long departure = Long.MIN_VALUE;
            for (JsonObject room : rooms) {
                own |= owns(guest, room);
                accepted |= !owns(guest, room) && room.getAsJsonObject("share").get("accepted").getAsBoolean();
                arrival = Math.min(arrival, arrival(room));
                departure = Math.max(departure, departure(room));
            }
            JsonObject stay = new JsonObject();
            stay.addProperty("arrival_date", date(arrival));
            stay.addProperty("departure_date", date(departure));
            stay.addProperty("pending", false);
            stay.addProperty("received", !own);
            stay.addProperty("rooms", rooms.size());
            stay.addProperty("sharing_accepted", accepted);
            stay.add("site", siteJson(site));
            stays.add(stay);
        }
        return stays;
    }

    /** The guest's own rooms and the rooms shared with the guest, at one site, until checked out. */
    private List<JsonObject> roomsOf(JsonObject guest, int siteId) {
        List<JsonObject> rooms = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("rooms")) {
            JsonObject room = element.getAsJsonObject();
            boolean sharedWithGuest = room.has("share")
                    && str(room.getAsJsonObject("share"), "guest").equals(str(guest, "identifier"));
            if (room.get("site").getAsInt() == siteId && !room.has("checked_out") && (owns(guest, room) || sharedWithGuest)) {
                rooms.add(room);
            }
        }
        return rooms;
    }

    private static boolean owns(JsonObject guest, JsonObject room) {
        return str(room, "guest").equals(str(guest, "identifier"));
    }

    private JsonObject roomJson(JsonObject room, JsonObject guest) {
        boolean own = owns(guest, room);
        JsonObject json = new JsonObject();
        for (String field : new String[]{"id", "name", "description", "location"}) {
            json.add(field, room.get(field));
        }
        json.addProperty("picture", url() + str(room, "picture"));
        json.addProperty("arrival_date", date(arrival(room)));
        json.addProperty("departure_date", date(departure(room)));
        JsonArray doors = new JsonArray();
        for (JsonElement element : room.getAsJsonArray("doors")) {
            JsonObject door = element.getAsJsonObject().deepCopy();
            door.remove("session_key");
            door.addProperty("locked", door.has("locked") && door.get("locked").getAsBoolean());
            door.addProperty("shareable", own && room.get("shareable").getAsBoolean());
            doors.add(door);
        }
        json.add("doors", doors);
        json.addProperty("shareable", own && room.get("shareable").getAsBoolean());
        json.addProperty("received", !own);
        json.addProperty("pending", false);
        json.addProperty("sharing_accepted", !own && room.getAsJsonObject("share").get("accepted").getAsBoolean());
        if (own) {
            json.add("share", shareJson(room));
        }
        return json;
    }

    private JsonObject shareJson(JsonObject room) {
        JsonObject json = new JsonObject();
        JsonObject share = room.getAsJsonObject("share");
        JsonObject invitee = share == null ? null : find("guests", "identifier", str(share, "guest"));
        json.addProperty("code", share == null ? "" : str(share, "code"));
        json.addProperty("accepted", share != null && share.get("accepted").getAsBoolean());
        json.addProperty("first_name", invitee == null ? "" : str(invitee, "first_name"));
        json.addProperty("last_name", invitee == null ? "" : str(invitee, "last_name"));
        return json;
    }

    private JsonObject siteJson(JsonObject site) {
        JsonObject json = site.deepCopy();
        json.remove("checkout_url");
        for (String field : new String[]{"logo_url", "menu_url"}) {
            if (json.has(field)) {
                json.addProperty(field, url() + str(json, field));
            }
        }
        return json;
    }

    /** Shares an own room with a known person, or with a new one when names are given. */
    private Reply share(JsonObject room, JsonObject guest, JsonObject body) {
        if (room == null || !owns(guest, room) || !room.get("shareable").getAsBoolean()) {
            return error(400, "This room can't be shared");
        }
        String identifier = str(body, "phone_or_email");
        JsonObject invitee = findGuest(identifier);
        if (invitee == null) {
            if (!body.has("first_name") || identifier == null || identifier.isEmpty()) {
                return error(404, "No account for " + identifier);
            }
            JsonArray guests = data.getAsJsonArray("guests");
            invitee = new JsonObject();
            invitee.addProperty("identifier", "G-" + (1001 + guests.size()));
            invitee.addProperty(identifier.contains("@") ? "email" : "phone", identifier);
            invitee.addProperty("first_name", str(body, "first_name"));
            invitee.addProperty("last_name", str(body, "last_name"));
            invitee.addProperty("language", "en");
            guests.add(invitee);
        }
        if (invitee == guest) {
            return error(400, "A key can't be shared with its owner");
        }
        JsonObject share = new JsonObject();
        share.addProperty("guest", str(invitee, "identifier"));
        share.addProperty("code", String.format("%06d", random.nextInt(1_000_000)));
        share.addProperty("accepted", false);
        room.add("share", share);
        outbox.put(identifier, "Your sharing code is " + str(share, "code"));
        return ok(wrap(shareJson(room)));
    }

    /** Checks the rooms out; the site's checkout page is returned once no own room is left. */
    private Reply checkout(JsonObject site, JsonObject guest, JsonObject body) {
        int siteId = site.get("id").getAsInt();
        List<JsonObject> rooms = roomsOf(guest, siteId);
        List<JsonObject> leaving = new ArrayList<>();
        for (JsonElement id : JsonParser.parseString(str(body, "access_groups")).getAsJsonArray()) {
            JsonObject room = find("rooms", "id", id.getAsInt());
            if (room == null || !rooms.contains(room) || !owns(guest, room)) {
                return error(404, "Unknown room");
            }
            leaving.add(room);
        }
        for (JsonObject room : leaving) {
            room.addProperty("checked_out", true);
        }
        boolean ownLeft = roomsOf(guest, siteId).stream().anyMatch(r -> owns(guest, r));
        JsonObject result = success();
        result.addProperty("url", !ownLeft && site.has("checkout_url") ? url() + str(site, "checkout_url") : "");
        return ok(wrap(result));
    }

    /* Chat */

    private JsonObject messages(int siteId, JsonObject guest, String query) {
        long after = 0;
        if (query != null && query.startsWith("date_after=")) {
            try {
                after = format().parse(URLDecoder.decode(query.substring(11), StandardCharsets.UTF_8)).getTime();
            } catch (ParseException e) {
                after = 0;
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("messages")) {
            JsonObject message = element.getAsJsonObject();
            if (message.get("site").getAsInt() == siteId && str(message, "guest").equals(str(guest, "identifier"))
                    && message.get("sent").getAsLong() > after) {
                list.add(messageJson(message));
            }
        }
        JsonObject result = new JsonObject();
        result.add("messages", list);
        return result;
    }

    private JsonObject messageJson(JsonObject message) {
        JsonObject json = new JsonObject();
        json.add("type", message.get("type"));
        json.add("content", message.get("content"));
        json.addProperty("sent_at", date(message.get("sent").getAsLong()));
        json.add("person", message.get("person"));
        return json;
    }

    /* Keys */

    /** The modules of the guest's doors that have a key valid now, each key made for the session's phone. */
    private JsonArray modules(Session session) {
        Map<Integer, JsonObject> modules = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        for (JsonElement s : data.getAsJsonArray("sites")) {
            for (JsonObject room : roomsOf(session.guest, s.getAsJsonObject().get("id").getAsInt())) {
                boolean own = owns(session.guest, room);
                if ((!own && !room.getAsJsonObject("share").get("accepted").getAsBoolean())
                        || now < arrival(room) || now > departure(room)) {
                    continue;
                }
                long start = arrival(room) / 1000;
                long end = departure(room) / 1000;
                for (JsonElement d : room.getAsJsonArray("doors")) {
                    JsonObject door = d.getAsJsonObject();
                    JsonObject module = modules.computeIfAbsent(door.get("id").getAsInt(), id -> {
                        JsonObject m = new JsonObject();
                        m.addProperty("id", id);
                        for (String field : new String[]{"mac_address", "beacon_name", "friendly_name"}) {
                            m.add(field, door.get(field));
                        }
                        m.addProperty("locked", door.has("locked") && door.get("locked").getAsBoolean());
                        m.addProperty("shared", !own);
                        m.addProperty("expires_at", date(departure(room)));
                        m.add("keys", new JsonArray());
                        return m;
                    });
                    String token = keyToken(door, start, end, session.phoneId);
                    if (token != null) {
                        JsonObject key = new JsonObject();
                        key.addProperty("start", start);
                        key.addProperty("end", end);
                        key.addProperty("token", token);
                        module.getAsJsonArray("keys").add(key);
                    }
                }
            }
        }
        JsonArray list = new JsonArray();
        modules.values().forEach(list::add);
        return list;
    }

    /**
     * A key is AES (ECB, PKCS5 padding) under the phone id's text: the door, the window and the
     * phone id's first 8 characters, padded to 56 characters, then the door's 16-character session
     * key, which the lock holds too.
     */
    private static String keyToken(JsonObject door, long start, long end, String phoneId) {
        if (phoneId == null || phoneId.length() < 8) {
            return null;
        }
        phoneId = phoneId.toUpperCase();
        StringBuilder plain = new StringBuilder(
                str(door, "mac_address") + "|" + start + "|" + end + "|" + phoneId.substring(0, 8) + "|");
        while (plain.length() < 56) {
            plain.append('#');
        }
        plain.append(str(door, "session_key"));
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(phoneId.getBytes(StandardCharsets.ISO_8859_1), "AES"));
            return HexFormat.of().withUpperCase().formatHex(
                    cipher.doFinal(plain.toString().getBytes(StandardCharsets.ISO_8859_1)));
        } catch (Exception e) {
            return null;
        }
    }

    /* Helpers */

    private long arrival(JsonObject room) {
        return today + room.get("arrival_days").getAsLong() * DAY + 14 * 3600_000L;
    }

    private long departure(JsonObject room) {
        return today + room.get("departure_days").getAsLong() * DAY + 11 * 3600_000L;
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    }

    private static String date(long millis) {
        return format().format(millis);
    }

    private JsonObject find(String list, String field, Object value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(field) && item.get(field).getAsString().equals(String.valueOf(value))) {
                return item;
            }
        }
        return null;
    }

    private static JsonObject names(JsonObject guest) {
        JsonObject person = new JsonObject();
        person.addProperty("first_name", str(guest, "first_name"));
        person.addProperty("last_name", str(guest, "last_name"));
        return person;
    }

    private static String str(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean older(String version, String minimum) {
        String[] a = version.split("\\.");
        String[] b = minimum.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private String randomHex(int bytes) {
        byte[] value = new byte[bytes];
        random.nextBytes(value);
        return HexFormat.of().formatHex(value);
    }

    private static JsonObject success() {
        JsonObject success = new JsonObject();
        success.addProperty("success", true);
        return success;
    }

    private static JsonObject wrap(JsonElement result) {
        JsonObject body = new JsonObject();
        body.add("result", result);
        return body;
    }

    private static Reply ok(JsonObject body) {
        return new Reply(200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", status);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return new Reply(status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
