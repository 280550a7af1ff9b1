/*
 * Holds the UUID strings that name the GATT services and characteristics used to talk to a module:
 * an admin service, a payload service with four characteristics, a settings service, and the
 * device information service for reading firmware. The fields are static and not final, so a value
 * assigned anywhere is seen by every user of the class.
 */
package com.melvorix.modulesdk.Bluetooth;

public final class BluetoothUuids
{
    // Hardcoded uuids used for the bluetooth connection
    public static String adminServiceUuid = "f1119c8d-661f-4c7b-aa58-09891ec061c7";
    public static String challengeCharacteristicUuid = "bcd314c5-6a3e-4396-bf5e-d62cff93dc27";
    public static String timeCharacteristicUuid = "b9ad54d2-6c6f-4025-8d13-0e021635aaee";
    public static String mainControlCharacteristicUuid = "8ff58c5c-3175-48dd-afa7-a755292b5963";
    public static String adminLockCharacteristicUuid = "baf8bd11-1079-49de-bca0-8f3129a30a06";
    public static String swResetCharacteristicUuid = "2f73a7b3-654d-4468-b764-30beed6e87fa";
    /**
     * Payload service; the four payload characteristics follow it.
     */
    public static String payloadServiceUuid = "debd6f8c-bc1a-40f1-949e-910bd3f04a89";
    public static String payloadCharacteristic1Uuid = "debdfa79-bc1a-40f1-949e-910bd3f04a89";
    public static String payloadCharacteristic2Uuid = "83719870-e85b-4942-b05a-536d771edea2";
    public static String payloadCharacteristic3Uuid = "1b58803c-0d74-41bc-9ecc-a9eaa9a0f253";
    public static String payloadCharacteristic4Uuid = "745d1056-3b41-423c-a518-49e8c74e3b34";
    /**
     * Settings service, grouping the notification, PSK and four employee password characteristics.
     */
    public static String settingsServiceUuid = "d3909af1-c66e-4b83-90bd-72e39f46b3e9";
    public static String notificationCharacteristicUuid = "d33c2bf6-7a07-4863-b9a1-12c8e36dd97a";
    public static String pskCharacteristicUuid = "4887acf1-7af6-4420-99fa-6952805e9035";
    public static String employeePasswordsCharacteristic1Uuid = "21307da4-ce1b-41e3-85a7-0400758dae5b";
    public static String employeePasswordsCharacteristic2Uuid = "8e6f29a0-1344-42fd-b01b-aa89610da5db";
    public static String employeePasswordsCharacteristic3Uuid = "de433d03-4a79-4749-bf7a-f2444c406f69";
    public static String employeePasswordsCharacteristic4Uuid = "fa47ecf1-9ef1-4bc2-9d6a-5883b2d7f92d";
    public static String uuidS = "3b2b3838-f3c7-42d7-bf00-3d5fe4747999";
    public static String uuidT = "42dfe6a0-3afb-4771-8612-4fad2b71db7c";
    // Firmware version purposes
    public static String deviceInformationServiceUuid = "0000180a-0000-1000-8000-00805f9b34fb";
    public static String firmwareRevisionCharacteristicUuid = "00002a26-0000-1000-8000-00805f9b34fb";
}
