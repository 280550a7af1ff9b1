package com.melvorix.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvorix.modulesdk.Bluetooth.BluetoothUuids;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a door's lock module, a device that can't be had here, built on Robolectric's
 * Bluetooth shadows. It advertises under its door's MAC address and beacon name and answers GATT
 * connections with the services of BluetoothUuids. Like the real Bluetooth stack it answers from
 * its own thread, never inside the app's call. It holds its door's session key (from
 * stubs/hotel-data.json, as the server stand-in does), opens for a payload that carries the phone
 * id's first 8 characters and the current session id inside a key valid now, then notifies a door
 * event; admin characteristics keep what is written.
 */
public final class DoorLock {

    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final String mac;
    private String sessionKey;
    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final ExecutorService radio = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "door-lock-radio");
        thread.setDaemon(true);
        return thread;
    });
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> held = new HashMap<>();
    private final byte[][] payload = new byte[4][];
    private BluetoothGattCallback app;
    private BluetoothGatt link;
    private BluetoothGattCharacteristic notification;
    private boolean subscribed;
    private String session = "";
    private String sealedSession = "";
    private byte[] challenge = new byte[16];
    private boolean adminLocked;
    private int openings;
    private String openedBy = "";

    public DoorLock(String mac) throws IOException {
        this.mac = mac;
        JsonObject door = findDoor(mac);
        sessionKey = door.get("session_key").getAsString();
        adapter = RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter();
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(door.get("beacon_name").getAsString());
        shadowOf(device).setGattConnectionInterceptor(this::connected);
        held.put(BluetoothUuids.mainControlCharacteristicUuid, hex("23002300011401282003"));
        held.put(BluetoothUuids.firmwareRevisionCharacteristicUuid, "MK-3.1.0".getBytes(StandardCharsets.ISO_8859_1));
    }

    private static JsonObject findDoor(String mac) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(Path.of(HotelServer.DATA))).getAsJsonObject();
        for (JsonElement room : data.getAsJsonArray("rooms")) {
            for (JsonElement door : room.getAsJsonObject().getAsJsonArray("doors")) {
                if (door.getAsJsonObject().get("mac_address").getAsString().equalsIgnoreCase(mac)) {
                    return door.getAsJsonObject();
                }
            }
        }
        throw new IllegalArgumentException("no door " + mac + " in " + HotelServer.DATA);
    }

    /** Advertises: a running scan sees the lock now, and each scan started later sees it too. */
    public void advertise() {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        ScanResult result = new ScanResult(device, null, -55, SystemClock.elapsedRealtimeNanos());
        shadowOf(scanner).addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(scanner).getActiveScans()) {
            if (scan.scanCallback() != null) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    /** The hotel gives the lock a new session key; keys made with the old one no longer open it. */
    public synchronized void changeSessionKey(String key) {
        sessionKey = key;
    }

    public BluetoothDevice device() {
        return device;
    }

    /** How often the door was opened. */
    public synchronized int openings() {
        return openings;
    }

    public synchronized boolean adminLocked() {
        return adminLocked;
    }

    /** The value the lock holds for a characteristic, as last written. */
    public synchronized byte[] held(String characteristicUuid) {
        return held.get(characteristicUuid);
    }

    /* GATT */

    /** A phone connects: the lock takes the app's callback and answers through the relay. */
    private void connected(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        link = gatt;
        app = shadow.getGattCallback();
        shadow.setGattCallback(relay);
        subscribed = false;
        shadow.addDiscoverableService(service(BluetoothUuids.adminServiceUuid, BluetoothUuids.challengeCharacteristicUuid,
                BluetoothUuids.timeCharacteristicUuid, BluetoothUuids.mainControlCharacteristicUuid,
                BluetoothUuids.adminLockCharacteristicUuid, BluetoothUuids.swResetCharacteristicUuid));
        shadow.addDiscoverableService(service(BluetoothUuids.payloadServiceUuid, BluetoothUuids.payloadCharacteristic1Uuid,
                BluetoothUuids.payloadCharacteristic2Uuid, BluetoothUuids.payloadCharacteristic3Uuid,
                BluetoothUuids.payloadCharacteristic4Uuid));
        BluetoothGattService settings = service(BluetoothUuids.settingsServiceUuid, BluetoothUuids.notificationCharacteristicUuid,
                BluetoothUuids.pskCharacteristicUuid, BluetoothUuids.employeePasswordsCharacteristic1Uuid,
                BluetoothUuids.employeePasswordsCharacteristic2Uuid, BluetoothUuids.employeePasswordsCharacteristic3Uuid,
                BluetoothUuids.employeePasswordsCharacteristic4Uuid);
        notification = settings.getCharacteristic(UUID.fromString(BluetoothUuids.notificationCharacteristicUuid));
        notification.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIGURATION,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        shadow.addDiscoverableService(settings);
        shadow.addDiscoverableService(service(BluetoothUuids.deviceInformationServiceUuid,
                BluetoothUuids.firmwareRevisionCharacteristicUuid));
        radio.execute(() -> shadow.notifyConnection(mac));
    }

    /** The lock drops the link, as when the phone goes out of its range. */
    public void dropLink() {
        radio.execute(() -> shadowOf(link).notifyDisconnection(mac));
    }

    private static BluetoothGattService service(String uuid, String... characteristics) {
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String characteristicUuid : characteristics) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(characteristicUuid),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            // Robolectric answers no read of a characteristic without a value
            characteristic.setValue(new byte[0]);
            service.addCharacteristic(characteristic);
        }
        return service;
    }

    /** Receives Robolectric's answers, which come inside the app's call, and sends them on later. */
    private final BluetoothGattCallback relay = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int state) {
            // as with the real stack, a client that was closed hears nothing more
            if (!shadowOf(gatt).isClosed()) {
                radio.execute(() -> app.onConnectionStateChange(gatt, status, state));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            radio.execute(() -> app.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            characteristic.setValue(read(characteristic.getUuid().toString()));
            radio.execute(() -> app.onCharacteristicRead(gatt, characteristic, BluetoothGatt.GATT_SUCCESS));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            String uuid = characteristic.getUuid().toString();
            int answer = write(uuid, characteristic.getValue());
            radio.execute(() -> {
                app.onCharacteristicWrite(gatt, characteristic, answer);
                if (answer == BluetoothGatt.GATT_SUCCESS && uuid.equals(BluetoothUuids.payloadCharacteristic4Uuid)) {
                    notifyEvent(gatt, 1);
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            subscribed = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            radio.execute(() -> {
                app.onDescriptorWrite(gatt, descriptor, status);
                if (subscribed) {
                    notifyEvent(gatt, 0);
                }
            });
        }
    };

    /**
     * A 10-byte event: time, phone id (4 bytes), door status, status. Status 0 reports the battery
     * (bytes 4 and 5); a non-zero status reports an opening.
     */
    private void notifyEvent(BluetoothGatt gatt, int status) {
        if (!subscribed) {
            return;
        }
        ByteBuffer event = ByteBuffer.allocate(10).putInt((int) (System.currentTimeMillis() / 1000));
        if (status == 0) {
            event.putShort((short) 85).putShort((short) 0).put((byte) 0);
        } else {
            event.put(hex(openedBy)).put((byte) 1);
        }
        notification.setValue(event.put((byte) status).array());
        app.onCharacteristicChanged(gatt, notification);
    }

    private synchronized byte[] read(String uuid) {
        if (uuid.equals(BluetoothUuids.payloadCharacteristic3Uuid)) {
            // a new session: its id is the first 2 characters of a block sealed with the session key
            StringBuilder block = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                block.append(ALPHANUMERIC.charAt(random.nextInt(ALPHANUMERIC.length())));
            }
            session = block.toString();
            try {
                sealedSession = HexFormat.of().withUpperCase().formatHex(
                        aes(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", text(session)));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return text(sealedSession.substring(0, 20));
        }
        if (uuid.equals(BluetoothUuids.payloadCharacteristic4Uuid)) {
            return text(sealedSession.substring(20) + "00000000");
        }
        if (uuid.equals(BluetoothUuids.challengeCharacteristicUuid)) {
            random.nextBytes(challenge);
            return challenge.clone();
        }
        if (uuid.equals(BluetoothUuids.timeCharacteristicUuid) && !held.containsKey(uuid)) {
            return ByteBuffer.allocate(4).putInt((int) (System.currentTimeMillis() / 1000)).array();
        }
        byte[] value = held.get(uuid);
        return value == null ? new byte[0] : value;
    }

    private synchronized int write(String uuid, byte[] value) {
        String[] payloadUuids = {BluetoothUuids.payloadCharacteristic1Uuid, BluetoothUuids.payloadCharacteristic2Uuid,
                BluetoothUuids.payloadCharacteristic3Uuid, BluetoothUuids.payloadCharacteristic4Uuid};
        int part = Arrays.asList(payloadUuids).indexOf(uuid);
        if (part >= 0) {
            payload[part] = value.clone();
            return part < 3 || open() ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE;
        }
        if (uuid.equals(BluetoothUuids.swResetCharacteristicUuid) && !Arrays.equals(value, challenge)) {
            return BluetoothGatt.GATT_FAILURE;
        }
        if (uuid.equals(BluetoothUuids.adminLockCharacteristicUuid)) {
            try {
                byte[] answer = aes(Cipher.DECRYPT_MODE, "AES/ECB/NoPadding", Arrays.copyOf(value, 16));
                if (!Arrays.equals(answer, challenge)) {
                    return BluetoothGatt.GATT_FAILURE;
                }
                adminLocked = value[16] == 1;
            } catch (Exception e) {
                return BluetoothGatt.GATT_FAILURE;
            }
        }
        held.put(uuid, value.clone());
        return BluetoothGatt.GATT_SUCCESS;
    }

    /** Checks the four payload parts: door, key window, phone id and session id. */
    private boolean open() {
        try {
            ByteBuffer all = ByteBuffer.allocate(80);
            for (byte[] part : payload) {
                all.put(part);
            }
            String plain = new String(aes(Cipher.DECRYPT_MODE, "AES/ECB/PKCS5Padding", all.array()), StandardCharsets.ISO_8859_1);
            String[] key = plain.substring(0, 56).split("\\|");
            long now = System.currentTimeMillis() / 1000;
            boolean valid = key[0].equalsIgnoreCase(mac) && Long.parseLong(key[1]) <= now && now <= Long.parseLong(key[2])
                    && key[3].equals(plain.substring(56, 64)) && plain.substring(64).equals(session.substring(0, 2));
            if (valid) {
                openings++;
                openedBy = key[3];
            }
            return valid;
        } catch (Exception e) {
            return false;
        } finally {
            Arrays.fill(payload, null);
        }
    }

    private byte[] aes(int mode, String transformation, byte[] input) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(mode, new SecretKeySpec(sessionKey.getBytes(StandardCharsets.ISO_8859_1), "AES"));
        return cipher.doFinal(input);
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] hex(String hex) {
        return HexFormat.of().parseHex(hex);
    }
}
