/*
 * Wraps a GATT link to a lock module and turns its admin, settings, payload and device-information
 * characteristics into typed reads and writes. Changed values reported by the base class go to
 * onNotificationReceived. That method parses them as a hex string and either stores a battery
 * level or builds a Notification for the registered NotificationCallback. Calls share a cached
 * session ID, which is cleared on connect and disconnect, a cached module time, and the last
 * battery level. connect must run first, because readTime and writeTime check isConnected and
 * gattDiscovered, and the payload and admin writes use readTime or challenge reads over the link.
 * Most int-returning writers print failures and return DEFAULT_NO_STATUS instead of throwing.
 */
package com.melvorix.modulesdk.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.ArrayMap;

import com.dortaro.bluetooth.GattDevice;
import com.melvorix.modulesdk.Model.MainControlData;
import com.melvorix.modulesdk.Model.Notification;
import com.melvorix.modulesdk.Utils.TitleCase;
import com.melvorix.modulesdk.crypto.AesHexCipher;
import com.melvorix.modulesdk.cipher.AesCipher;
import com.melvorix.modulesdk.encoding.HexCodec;
import com.melvorix.modulesdk.encoding.TextNormalizer;
import com.melvorix.modulesdk.encoding.ZeroPadding;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Make a compatible SDK BLE connection DEV can easily perform the phone to module action they want
 */
public class ModuleBleConnection extends GattDevice {

    private static final String TAG = "MobileKeyModuleSDK";

    /**
     * Result of a write method whose work threw before writeCharacteristic returned a status.
     */
    private static final int DEFAULT_NO_STATUS = 8080;

    /**
     * Derived once by getSessionID; an empty string means not yet derived, and connection changes
     * reset it so each link derives its own.
     */
    private String sessionID = "";

    /**
     * Module time cached by readTime; 0 means nothing is cached, so a module that reports 0 is
     * asked again on every call.
     */
    private int timestamp = 0;
    /**
     * Set only by status-0 notifications and copied into each later Notification; it stays 0 until
     * the first one arrives.
     */
    private int batteryLevel;

    private WritePayloadsCallback writePayloadsCallback = null;
    private NotificationCallback notificationCallback = null;

    public ModuleBleConnection(Context context, BluetoothDevice device) {
        super(context, device);
        // Field initializers run after super returns, so deviceSDKCallback is already built when
        // it is registered here.
        setDeviceCallback(deviceSDKCallback);
    }

    /*
     *
     * ::BLE GATT LISTENER::
     *
     *************************************************************************************************/

    private GattDevice.DeviceCallback deviceSDKCallback = new GattDevice.DeviceCallback() {
        @Override
        public void onConnected() {
            sessionID = "";
        }

        @Override
        public void onDisconnected() {
            sessionID = "";
        }

        @Override
        public void onValueChanged(byte[] characteristic) {
            // Every changed value from the base class is handled as a notification.
            onNotificationReceived(characteristic);
        }

        @Override
        public void onServicesDiscoveryFailed() {
            if (writePayloadsCallback != null) {
                // the payloads callback declares no handler for this event
            }
        }

        @Override
        public void onConnectionFailed() {
            if (writePayloadsCallback != null) {
                // the payloads callback declares no handler for this event
            }
        }
    };

    /*
     *
     * ::NOTIFICATION::
     *
     *************************************************************************************************/

    public abstract static class NotificationCallback {
        /**
         * Called from inside onValueChanged, once for each notification whose status is not 0.
         */
        public abstract void onNotification(Notification notification);
    }

    private void onNotificationReceived(byte[] characteristic) {
        if (notificationCallback == null) {
            return;
        }

        if (characteristic == null) {
            return;
        }

        String notificationValue = HexCodec.bytesToHex(characteristic);
        // Anything shorter than 20 characters cannot hold the status at characters 18–19, so it is
        // dropped without a callback.
        if (notificationValue == null || notificationValue.length() < 20) {
            return;
        }
        int statusCode = Integer.parseInt(notificationValue.substring(18, 20), 16);
        if (statusCode == 0) {
            // For example, if characters 18–19 are "00" and characters 8–11 are "0064",
            // batteryLevel becomes 100, and nothing is sent to the callback.
            batteryLevel = Integer.parseInt(notificationValue.substring(8, 12), 16);
        } else {
            int accessBitmask = Integer.parseInt(notificationValue.substring(0, 8), 16);
            // The username is kept as its eight raw hex characters and is not decoded.
            String doorUsername = notificationValue.substring(8, 16);
            int doorStatus = Integer.parseInt(notificationValue.substring(16, 18), 16);

            // The address and name describe the module; the Build fields below describe the phone.
            String address = device.getAddress();
            String name = device.getName();

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String deviceName;
            // This avoids repeating the manufacturer: manufacturer "abc" with model "abc one"
            // gives capitalizeWords("abc one"), while model "One" gives capitalizeWords("abc") + "
            // One".
            if (model.startsWith(manufacturer)) {
                deviceName = TitleCase.capitalizeWords(model);
            } else {
                deviceName = TitleCase.capitalizeWords(manufacturer) + " " + model;
            }
            String version = Build.VERSION.RELEASE;
            String serial = Build.SERIAL;
            String sdkVersion = Build.VERSION.SDK + "";

            Notification notification = new Notification(
                    address, name, batteryLevel, accessBitmask, doorUsername, doorStatus,
                    deviceName, version, serial, sdkVersion
            );
            notificationCallback.onNotification(notification);
        }
    }

    /*
     *
     * ::BUSINESS::
     *
     *************************************************************************************************/

    public void connect() throws Exception {
        // A new link reads the module's time anew.
        this.timestamp = 0;
        connect(true);
        // Services are discovered only after the link is up, because they are read over that link.
        discoverServices(true);
    }

    public void disableModule() throws Exception {
        // The current control data is read and changed, so only the shutdown flag differs from the
        // module's values. Any non-zero result, including DEFAULT_NO_STATUS from a caught failure,
        // raises.
        MainControlData mainControlData = readMainControlData();
        mainControlData.setAdminShutdown(true);
        if (writeMainControlData(mainControlData) != 0) throw new Exception("Cannot disable module");
    }

    public void disconnect() throws Exception {
        disconnect(true);
    }

    public String getSwResetCryptedChallenge() throws Exception {
        // The challenge is read as hex with spaces removed and encrypted with the phone ID, and
        // the ciphertext is returned as spaceless hex.
        String b4 = HexCodec.bytesToHex(readCharacteristic(BluetoothUuids.adminServiceUuid, BluetoothUuids.challengeCharacteristicUuid)).replace(" ", "");
        return HexCodec.bytesToHex(AesHexCipher.encryptHex(getPhoneUdid(), b4)).replace(" ", "");
    }

    public void quitAdminMode(boolean disconnection) throws Exception {
        // The time value read here is discarded. Only the cache reset below affects later calls.
        readCharacteristic(BluetoothUuids.adminServiceUuid, BluetoothUuids.timeCharacteristicUuid);
        if (disconnection) {
            disconnect(false);
        }
        this.timestamp = 0;
    }

    public String readFirmwareVersion() throws Exception {
        return HexCodec.bytesToText(readCharacteristic(BluetoothUuids.deviceInformationServiceUuid, BluetoothUuids.firmwareRevisionCharacteristicUuid));
    }

    public MainControlData readMainControlData() throws Exception {
        byte[] bytes = readCharacteristic(BluetoothUuids.adminServiceUuid, BluetoothUuids.mainControlCharacteristicUuid);
        String hex = HexCodec.bytesToHex(bytes);
        return new MainControlData(hex);
    }

    public int readTime() throws Exception {
        // The cached value is returned without touching the link, so it is still answered after a
        // disconnect until connect, quitAdminMode or writeTime clears it.
        if (this.timestamp != 0) {
            return timestamp;
        }
        if (!isConnected()) throw new Exception("Not connected to device");
        if (!gattDiscovered()) throw new Exception("Gatt not discovered");

        byte[] data = readCharacteristic(BluetoothUuids.adminServiceUuid, BluetoothUuids.timeCharacteristicUuid);
        // The first four bytes are read big-endian: 00 00 01 00 gives 256. Fewer than four bytes
        // throw BufferUnderflowException.
        this.timestamp = ByteBuffer.wrap(data).getInt();
        return this.timestamp;
    }

    public void subscribeNotifications(NotificationCallback callback) throws Exception {
        // The callback is stored before notifications are enabled, so a value that arrives right
        // after subscribing already has a receiver.
        this.notificationCallback = callback;
        subscribeNotifications(
                BluetoothUuids.settingsServiceUuid, BluetoothUuids.notificationCharacteristicUuid, true
        );
    }

    public void unsubscribeNotifications() throws Exception {
        // Clearing first makes onNotificationReceived ignore values that arrive while
        // notifications are being switched off.
        this.notificationCallback = null;
        subscribeNotifications(
                BluetoothUuids.settingsServiceUuid, BluetoothUuids.notificationCharacteristicUuid, false
        );
    }

    private String getPhoneUdid() {
        // The upper-cased ANDROID_ID is the data that the card passwords decrypt and the input to
        // the reset challenge encryption.
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).toUpperCase();
    }

    private String getPhoneUdid(int length) {
        // Throws StringIndexOutOfBoundsException if the ID is shorter than length.
        return getPhoneUdid().substring(0, length);
    }

    /**
     * Reads payload characteristics 3 and 4 as text and joins the first with the first 12
     * characters of the second into a hex key. It decrypts rndMobil with that key and keeps the
     * first two characters. writePayloads calls this before it overwrites those same
     * characteristics.
     */
    private String getSessionID(String rndMobil) throws Exception {
        if (this.sessionID.length() > 0) {
            return sessionID;
        }

        String uuid1 = HexCodec.bytesToText(this.readCharacteristic(BluetoothUuids.payloadServiceUuid, BluetoothUuids.payloadCharacteristic3Uuid)).replace(" ", "");
        String uuid2 = HexCodec.bytesToText(this.readCharacteristic(BluetoothUuids.payloadServiceUuid, BluetoothUuids.payloadCharacteristic4Uuid)).replace(" ", "").substring(0, 12);
        String sharedKey = uuid1 + uuid2;
        String key = HexCodec.bytesToText(AesCipher.decrypt(HexCodec.textToBytes(rndMobil), HexCodec.hexToBytes(sharedKey), false));
        this.sessionID = key.substring(0, 2);
        return sessionID;
    }

    public int writeAdminLock(String cardPassword, String cardPasswordLock, boolean enable) {
        int ridRet = DEFAULT_NO_STATUS;

        try {
            String mUDID = this.getPhoneUdid();

            // the given key
            String pwdCard = cardPasswordLock != null && this.readTime() < 86400 ? cardPasswordLock : cardPassword;

            // The lock password is used only when one is given and the module time is below 86400.
            // A readTime failure is caught below and gives DEFAULT_NO_STATUS.
            String encryptedudid = HexCodec.bytesToText(AesCipher.decrypt(HexCodec.textToBytes(mUDID), HexCodec.hexToBytes(pwdCard), true));
            // Only the last 16 characters of the decrypted text are kept; a shorter text throws.
            String encryptedaux1 = encryptedudid.substring(encryptedudid.length() - 16);
            byte[] AESKEY = HexCodec.textToBytes(encryptedaux1);
            byte[] IB3 = this.readCharacteristic(BluetoothUuids.adminServiceUuid, BluetoothUuids.challengeCharacteristicUuid);

            // The key is combined with the module's current challenge, so the written value
            // follows whatever challenge the module holds at that moment.
            AESKEY = AesCipher.encrypt(AESKEY, IB3, false);
            // One extra trailing byte carries the flag, 1 to enable and 0 to disable; a 16-byte
            // result gives a 17-byte write.
            byte[] byteValue = new byte[AESKEY.length + 1];

            for (int i = 0; i < AESKEY.length; i++) {
                byteValue[i] = AESKEY[i];
            }
            byteValue[AESKEY.length] = (byte) (enable ? 1 : 0);
            ridRet = this.writeCharacteristic(BluetoothUuids.adminServiceUuid, BluetoothUuids.adminLockCharacteristicUuid, byteValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ridRet;
    }

    public int writeCryptedSwReset(String phoneCrypted) {
        int ridRet = DEFAULT_NO_STATUS;

        try {
            byte[] encryptedMUDID8 = HexCodec.textToBytes(this.getPhoneUdid());
            encryptedMUDID8 = AesCipher.decrypt(encryptedMUDID8, HexCodec.hexToBytes(phoneCrypted), false);
            encryptedMUDID8 = HexCodec.hexToBytes(HexCodec.bytesToHex(encryptedMUDID8));
            ridRet = this.writeCharacteristic(BluetoothUuids.adminServiceUuid, BluetoothUuids.swResetCharacteristicUuid, encryptedMUDID8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ridRet;
    }

    public ArrayMap<String, Integer> writeEmployeePasswords(ArrayList<String> passwords) {
        // The copy keeps the insertion of "pa" at index 0 out of the caller's list.
        passwords = new ArrayList<>(passwords);
        passwords.add(0, "pa");
        ArrayList<String> uuids = new ArrayList<>();
        uuids.add(BluetoothUuids.employeePasswordsCharacteristic1Uuid);
        uuids.add(BluetoothUuids.employeePasswordsCharacteristic2Uuid);
        uuids.add(BluetoothUuids.employeePasswordsCharacteristic3Uuid);
        uuids.add(BluetoothUuids.employeePasswordsCharacteristic4Uuid);
        ArrayMap<String, Integer> rids = new ArrayMap<>();

        try {
            // Each characteristic takes two consecutive entries of the shifted list:
            // characteristic 1 gets "pa" and passwords[0], characteristic 2 gets passwords[1] and
            // [2], and characteristic 4 gets [5] and [6]. Missing entries become empty strings,
            // and entries past the seventh are ignored.
            for (int i = 0; i < uuids.size(); i++) {
                String pwdHexCode0_a = passwords.size() > i * 2 ? passwords.get(i * 2) : "";
                String pwdCode0 = TextNormalizer.normalize(pwdHexCode0_a);

                String pwdHexCode1_a = passwords.size() > (i * 2) + 1 ? passwords.get(i * 2 + 1) : "";
                String pwdCode1 = TextNormalizer.normalize(pwdHexCode1_a);

                // Each code is right-padded to 20 characters, so each pair forms a 40-character
                // hex string for hexToBytes.
                pwdCode0 = ZeroPadding.rightPad(pwdCode0, 20);
                pwdCode1 = ZeroPadding.rightPad(pwdCode1, 20);
                String pwdData = pwdCode0 + pwdCode1;
                byte[] pwdDataB = HexCodec.hexToBytes(pwdData);

                int rid = this.writeCharacteristic(BluetoothUuids.settingsServiceUuid, uuids.get(i), pwdDataB);
                // Results are keyed by characteristic UUID. If a write throws, the later
                // characteristics are skipped and the map holds only the ones already written.
                rids.put(uuids.get(i), rid);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rids;
    }


    public int writeMainControlData(MainControlData mainControlData) {
        int rid = DEFAULT_NO_STATUS;

        try {
            // Both flags are set on every write, whatever the caller passed in.
            mainControlData.setLockFWReset(true);
            mainControlData.setClearLog(true);

            String data = mainControlData.characteristicValue();
            byte[] dataB = HexCodec.hexToBytes(data);
            rid = this.writeCharacteristic(BluetoothUuids.adminServiceUuid, BluetoothUuids.mainControlCharacteristicUuid, dataB);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rid;
    }

    public int writePSK(String pwd) {
        int rid = DEFAULT_NO_STATUS;
        try {
            // Padded to 40 hex characters before being turned into bytes.
            pwd = ZeroPadding.rightPad(pwd, 40);
            byte[] bytePWD = HexCodec.hexToBytes(pwd);
            rid = this.writeCharacteristic(BluetoothUuids.settingsServiceUuid, BluetoothUuids.pskCharacteristicUuid, bytePWD);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rid;
    }

    public ArrayMap<String, Integer> writePayloads(String cardPassword, String cardPasswordLock, WritePayloadsCallback callback) throws Exception {
        /*===Encrypt B3 - AES===*/
        String UDID64Card = this.getPhoneUdid();
        String AUXUDID8CARD = this.getPhoneUdid(8);

        String encryptedudid16;
        // Same choice as in writeAdminLock, but here a readTime failure propagates to the caller.
        if ((cardPasswordLock == null) || (readTime() >= 86400)) {
            encryptedudid16 = cardPassword;
        } else {
            encryptedudid16 = cardPasswordLock;
        }

        // The decrypted text is split in two. Its last 16 characters become the key for the
        // session ID and for the final encryption. The rest starts IB3, followed by the first 8 ID
        // characters and the two-character session ID.
        String encryptedudid = HexCodec.bytesToText(AesCipher.decrypt(HexCodec.textToBytes(UDID64Card), HexCodec.hexToBytes(encryptedudid16), true));
        encryptedudid16 = encryptedudid.substring(encryptedudid.length() - 16);
        encryptedudid = encryptedudid.substring(0, encryptedudid.length() - 16);
        String IB3 = encryptedudid + AUXUDID8CARD + this.getSessionID(encryptedudid16);

        // B5 needs at least 160 hex characters, because it is written as four 40-character slices
        // to payload characteristics 1–4 in order.
        String B5 = HexCodec.bytesToHex(AesCipher.encrypt(HexCodec.textToBytes(encryptedudid16), HexCodec.textToBytes(IB3), true));
        /*===Encrypt B3 - AES===*/

        ArrayMap<String, Integer> rids = new ArrayMap<>();
        try {
            byte[] byteValue = HexCodec.hexToBytes(B5.substring(0, 40));
            int rid = this.writeCharacteristic(BluetoothUuids.payloadServiceUuid, BluetoothUuids.payloadCharacteristic1Uuid, byteValue);
            rids.put(BluetoothUuids.payloadCharacteristic1Uuid, rid);

            byteValue = HexCodec.hexToBytes(B5.substring(40, 80));
            rid = this.writeCharacteristic(BluetoothUuids.payloadServiceUuid, BluetoothUuids.payloadCharacteristic2Uuid, byteValue);
            rids.put(BluetoothUuids.payloadCharacteristic2Uuid, rid);

            byteValue = HexCodec.hexToBytes(B5.substring(80, 120));
            rid = this.writeCharacteristic(BluetoothUuids.payloadServiceUuid, BluetoothUuids.payloadCharacteristic3Uuid, byteValue);
            rids.put(BluetoothUuids.payloadCharacteristic3Uuid, rid);

            byteValue = HexCodec.hexToBytes(B5.substring(120, 160));
            rid = this.writeCharacteristic(BluetoothUuids.payloadServiceUuid, BluetoothUuids.payloadCharacteristic4Uuid, byteValue);
            rids.put(BluetoothUuids.payloadCharacteristic4Uuid, rid);
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other writers, failures are rethrown, so a partly filled map is never
            // returned.
            throw e;
        }
        return rids;
    }

    public abstract static class WritePayloadsCallback {
    }

    public int writeTime(int timestamp) throws Exception {
        if (!isConnected()) throw new Exception("Not connected to device");
        if (!gattDiscovered()) throw new Exception("Gatt not discovered");
        try {
            // The time is stored as 4 big-endian bytes, the layout readTime decodes; 256 becomes
            // 00 00 01 00.
            byte[] byteTimeStamp = ByteBuffer.allocate(4).putInt(timestamp).array();
            int rid = this.writeCharacteristic(BluetoothUuids.adminServiceUuid, BluetoothUuids.timeCharacteristicUuid, byteTimeStamp);
            // The next readTime asks the module again.
            this.timestamp = 0;
            return rid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the write threw after both connection checks passed.
        return DEFAULT_NO_STATUS;
    }
}
