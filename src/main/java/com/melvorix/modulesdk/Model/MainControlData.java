package com.melvorix.modulesdk.Model;

import com.melvorix.modulesdk.encoding.ZeroPadding;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lock controller settings packed into a 20-hex-character string (10 bytes) for a Bluetooth
 * characteristic, or carried as JSON.
 */
public class MainControlData {

    /**
     * Defaults apply to the no-argument constructor and to any key missing from the JSON
     * constructor.
     */
    private int     beaconTransmitPower       = 35;
    private int     beaconReceiveSensitivity  = -35;
    /**
     * Times are in milliseconds and travel as one byte counting 200 ms steps, so they should be
     * multiples of 200 up to 51000.
     */
    private int     motorDriverFWDOpenTime    = 200;
    private int     motorDriverWaitingTime    = 4000;
    private int     motorDriverBWDOpenTime    = 200;
    private int     relayClosedTime           = 8000;
    private boolean lockFWReset               = false;
    private boolean clearLog                  = false;
    private boolean relayCommand              = false;
    private boolean getLog                    = false;
    private boolean motorRelay                = false;
    private boolean adminShutdown             = true;
    private boolean encrypt                   = false;
    private boolean internalAntenna           = false;
    private int     buildVersion              = 3;

    /**
     * Leaves every field at its declared default.
     */
    public MainControlData() {

    }

    /**
     * Instancia un nuevo MainControlData.
     *
     */
    public MainControlData(String sMainControlData) {
        // Parses the 20-hex-character layout written by characteristicValue; shorter input throws
        // StringIndexOutOfBoundsException and non-hex throws NumberFormatException.
        // Two-byte values are little-endian: low byte first. For example "2300" reads as 0x0023 =
        // 35.
        beaconTransmitPower = Integer.parseInt(sMainControlData.substring(2, 4) + sMainControlData.substring(0, 2), 16);
        // Sensitivity is stored as a positive magnitude and negated here, so "2300" gives -35.
        beaconReceiveSensitivity = (-1) * Integer.parseInt(sMainControlData.substring(6, 8) + sMainControlData.substring(4, 6), 16);
        // One byte of 200 ms steps; for example "14" is 20 steps, giving 4000 ms.
        motorDriverFWDOpenTime = 200 * Integer.parseInt(sMainControlData.substring(8, 10), 16);
        motorDriverWaitingTime = 200 * Integer.parseInt(sMainControlData.substring(10, 12), 16);
        motorDriverBWDOpenTime = 200 * Integer.parseInt(sMainControlData.substring(12, 14), 16);
        relayClosedTime = 200 * Integer.parseInt(sMainControlData.substring(14, 16), 16);
        // Byte de flags como 8 bits, del más significativo al menos significativo
        String flags = "00000000" + Integer.toBinaryString(Integer.parseInt(sMainControlData.substring(16, 18), 16));
        // After padding, the last 8 characters are the flag byte from bit 7 down to bit 0;
        // internalAntenna is bit 7.
        internalAntenna = flags.substring(flags.length() - 8, flags.length() - 7).equals("1");
        encrypt = flags.substring(flags.length() - 7, flags.length() - 6).equals("1");
        adminShutdown = flags.substring(flags.length() - 6, flags.length() - 5).equals("1");
        motorRelay = flags.substring(flags.length() - 5, flags.length() - 4).equals("1");
        getLog = flags.substring(flags.length() - 4, flags.length() - 3).equals("1");
        relayCommand = flags.substring(flags.length() - 3, flags.length() - 2).equals("1");
        clearLog = flags.substring(flags.length() - 2, flags.length() - 1).equals("1");
        // lockFWReset is bit 0, the least significant bit.
        lockFWReset = flags.substring(flags.length() - 1, flags.length()).equals("1");
        // Last byte is the build version, 0 to 255.
        buildVersion = Integer.parseInt(sMainControlData.substring(18, 20), 16);
    }

    /**
     * Only keys present are read, so missing ones keep their defaults; a present key of the wrong
     * type throws JSONException.
     */
    public MainControlData(JSONObject jsonMainControlData) throws JSONException {
        if (jsonMainControlData.has("beaconTransmitPower")) beaconTransmitPower = jsonMainControlData.getInt("beaconTransmitPower");
        if (jsonMainControlData.has("beaconReceiveSensitivity")) beaconReceiveSensitivity = jsonMainControlData.getInt("beaconReceiveSensitivity");
        if (jsonMainControlData.has("motorDriverFWDOpenTime")) motorDriverFWDOpenTime = jsonMainControlData.getInt("motorDriverFWDOpenTime");
        if (jsonMainControlData.has("motorDriverWaitingTime")) motorDriverWaitingTime = jsonMainControlData.getInt("motorDriverWaitingTime");
        if (jsonMainControlData.has("motorDriverBWDOpenTime")) motorDriverBWDOpenTime = jsonMainControlData.getInt("motorDriverBWDOpenTime");
        if (jsonMainControlData.has("relayClosedTime")) relayClosedTime = jsonMainControlData.getInt("relayClosedTime");
        if (jsonMainControlData.has("lockFWReset")) lockFWReset = jsonMainControlData.getBoolean("lockFWReset");
        if (jsonMainControlData.has("clearLog")) clearLog = jsonMainControlData.getBoolean("clearLog");
        if (jsonMainControlData.has("relayCommand")) relayCommand = jsonMainControlData.getBoolean("relayCommand");
        if (jsonMainControlData.has("motorRelay")) motorRelay = jsonMainControlData.getBoolean("motorRelay");
        if (jsonMainControlData.has("getLog")) getLog = jsonMainControlData.getBoolean("getLog");
        if (jsonMainControlData.has("adminShutdown")) adminShutdown = jsonMainControlData.getBoolean("adminShutdown");
        if (jsonMainControlData.has("encrypt")) encrypt = jsonMainControlData.getBoolean("encrypt");
        if (jsonMainControlData.has("internalAntenna")) internalAntenna = jsonMainControlData.getBoolean("internalAntenna");
        if (jsonMainControlData.has("buildVersion")) buildVersion = jsonMainControlData.getInt("buildVersion");
    }

    /**
     * Gets characteristic value.
     *
     * @return the characteristic value
     */
    public String characteristicValue() {
        // Values above 0xFFFF give more than four hex digits and the substrings below would then
        // drop the high digits.
        String sBeaconTransmitPower     = ZeroPadding.leftPad(Integer.toString(beaconTransmitPower,16),4);
        // Sensitivity is negated before encoding, so it must be zero or negative; a positive value
        // yields a minus sign in the hex text.
        String sBearconReceiveSensitivity   = ZeroPadding.leftPad(Integer.toString(beaconReceiveSensitivity * (-1),16),4);
        // Integer division drops any remainder below 200 ms, so 4100 ms is written as 20 steps and
        // reads back as 4000.
        String sMotorDriverFWDOpenTime  = ZeroPadding.leftPad(Integer.toString(motorDriverFWDOpenTime / 200,16),2);
        String sMotorDriveWaitingTime   = ZeroPadding.leftPad(Integer.toString(motorDriverWaitingTime / 200,16),2);
        String sMotorDriverBWDOpenTime  = ZeroPadding.leftPad(Integer.toString(motorDriverBWDOpenTime / 200,16),2);
        String sRelayClosedTime         = ZeroPadding.leftPad(Integer.toString(relayClosedTime / 200,16),2);
        // Flag order must match the constructor: internalAntenna is the most significant bit,
        // lockFWReset the least.
        String binFlags = (internalAntenna?"1":"0")+
                          (encrypt?"1":"0")+
                          (adminShutdown?"1":"0")+
                          (motorRelay?"1":"0")+
                          (getLog?"1":"0")+
                          (relayCommand?"1":"0")+
                          (clearLog?"1":"0")+
                          (lockFWReset?"1":"0");
        // With the defaults only adminShutdown is set, giving binary 00100000 = 0x20.
        int iFlags = Integer.parseInt(binFlags,2);
        String sFlags = Integer.toString(iFlags,16);
        sFlags = ZeroPadding.leftPad(sFlags,2);
        // Only the low byte is sent, so 0 to 255 round-trip unchanged.
        String sBuildVersion = Integer.toString(buildVersion & 0xFF,16);
        sBuildVersion = ZeroPadding.leftPad(sBuildVersion,2);
        // Two-byte fields are swapped to low byte first, matching the constructor; 35 becomes
        // "2300".
        return  sBeaconTransmitPower.substring(2,4) +
                sBeaconTransmitPower.substring(0,2) +
                sBearconReceiveSensitivity.substring(2,4) +
                sBearconReceiveSensitivity.substring(0,2) +
                sMotorDriverFWDOpenTime +
                sMotorDriveWaitingTime +
                sMotorDriverBWDOpenTime +
                sRelayClosedTime +
                sFlags +
                sBuildVersion;
    }

    /**
     * Gets beacon receive sensitivity.
     *
     * @return the beacon receive sensitivity
     */
    public int getBeaconReceiveSensitivity() {return beaconReceiveSensitivity;}
    /**
     * Gets beacon transmit power.
     *
     * @return the beacon transmit power
     */
    public int getBeaconTransmitPower() {return beaconTransmitPower;}
    /**
     * Gets build version
     *
     * @return the build version
     */
    public int getBuildVersion() {return buildVersion;}
    /**
     * Gets motor driver BWD open time.
     *
     * @return the motor driver BWD open time
     */
    public int getMotorDriverBWDOpenTime() {return motorDriverBWDOpenTime;}
    /**
     * Gets motor driver FWD open time.
     *
     * @return the motor driver FWD open time
     */
    public int getMotorDriverFWDOpenTime() {return motorDriverFWDOpenTime;}
    /**
     * Gets motor driver waiting time.
     *
     * @return the motor driver waiting time
     */
    public int getMotorDriverWaitingTime() {return motorDriverWaitingTime;}
    /**
     * Gets relay closed time.
     *
     * @return the relay closed time
     */
    public int getRelayClosedTime() {return relayClosedTime;}
    /**
     * Is admin shutdown boolean.
     *
     * @return the boolean
     */
    public boolean isAdminShutdown() {return this.adminShutdown;}
    /**
     * Is clear log boolean.
     *
     * @return the boolean
     */
    public boolean isClearLog() {return clearLog;}
    /**
     * Encrypt.
     *
     * @return encrypt
     */
    public boolean isEncrypt() {return encrypt;}
    /**
     * Is get log boolean.
     *
     * @return the boolean
     */
    public boolean isGetLog() {return getLog;}
    /**
     * Is internal antenna boolean.
     *
     * @return the boolean
     */
    public boolean isInternalAntenna() {return internalAntenna;}
    /**
     * Is lock fw reset boolean.
     *
     * @return the boolean
     */
    public boolean isLockFWReset() {return lockFWReset;}
    /**
     * Is motor relay boolean.
     *
     * @return the boolean
     */
    public boolean isMotorRelay() {return motorRelay;}
    /**
     * Is relay command boolean.
     *
     * @return the boolean
     */
    public boolean isRelayCommand() {return relayCommand;}

    /**
     * Establecer adminShutdown.
     *
     * @param adminShutdown the admin shutdown
     */
    public void setAdminShutdown(boolean adminShutdown) {this.adminShutdown = adminShutdown;}
    /**
     * Sets beacon receive sensitivity.
     *
     * @param beaconReceiveSensitivity the beacon receive sensitivity
     */
    public void setBeaconReceiveSensitivity(int beaconReceiveSensitivity) {this.beaconReceiveSensitivity = beaconReceiveSensitivity;}
    /**
     * Sets beacon transmit power.
     *
     * @param beaconTransmitPower the beacon transmit power
     */
    public void setBeaconTransmitPower(int beaconTransmitPower) {this.beaconTransmitPower = beaconTransmitPower;}
    /**
     * Sets build version.
     *
     * @param buildVersion the build version
     */
    public void setBuildVersion(int buildVersion) {this.buildVersion = buildVersion;}
    /**
     * Sets clear log.
     *
     * @param clearLog the clear log
     */
    public void setClearLog(boolean clearLog) {this.clearLog = clearLog;}
    /**
     * Encrypt.
     *
     * @param encrypt the encrypt
     */
    public void setEncrypt(boolean encrypt) {this.encrypt = encrypt;}
    /**
     * Sets get log.
     *
     * @param getLog the get log
     */
    public void setGetLog(boolean getLog) {this.getLog = getLog;}
    /**
     * Sets internal antenna.
     *
     * @param internalAntenna the internal antenna
     */
    public void setInternalAntenna(boolean internalAntenna) {this.internalAntenna = internalAntenna;}
    /**
     * Sets lock fw reset.
     *
     * @param lockFWReset the lock fw reset
     */
    public void setLockFWReset(boolean lockFWReset) {this.lockFWReset = lockFWReset;}
    /**
     * Sets motor driver BWD open time.
     *
     * @param motorDriverBWDOpenTime the motor driver BWD open time
     */
    public void setMotorDriverBWDOpenTime(int motorDriverBWDOpenTime) {this.motorDriverBWDOpenTime = motorDriverBWDOpenTime;}
    /**
     * Sets motor driver FWD open time.
     *
     * @param motorDriverFWDOpenTime the motor driver FWD open time
     */
    public void setMotorDriverFWDOpenTime(int motorDriverFWDOpenTime) {this.motorDriverFWDOpenTime = motorDriverFWDOpenTime;}
    /**
     * Sets motor driver waiting time.
     *
     * @param motorDriverWaitingTime the motor driver waiting time
     */
    public void setMotorDriverWaitingTime(int motorDriverWaitingTime) {this.motorDriverWaitingTime = motorDriverWaitingTime;}
    /**
     * Sets motor relay.
     *
     * @param motorRelay the motor relay
     */
    public void setMotorRelay(boolean motorRelay) {this.motorRelay = motorRelay;}
    /**
     * Sets relay closed time.
     *
     * @param relayClosedTime the relay closed time
     */
    public void setRelayClosedTime(int relayClosedTime) {this.relayClosedTime = relayClosedTime;}
    /**
     * Sets relay command.
     *
     * @param relayCommand the relay command
     */
    public void setRelayCommand(boolean relayCommand) {this.relayCommand = relayCommand;}

    /**
     * Devolver objeto MainControlData en formato JSON.
     *
     * @return the json object
     */
    public JSONObject toJSONObject() {
        // Any failure while building the object returns null instead of throwing, so callers must
        // check for null.
        try {

            JSONObject object = new JSONObject();

            object.put("beaconTransmitPower",       beaconTransmitPower);
            object.put("beaconReceiveSensitivity",  beaconReceiveSensitivity);
            object.put("motorDriverFWDOpenTime",    motorDriverFWDOpenTime);
            object.put("motorDriverWaitingTime",    motorDriverWaitingTime);
            object.put("motorDriverBWDOpenTime",    motorDriverBWDOpenTime);
            object.put("relayClosedTime",           relayClosedTime);
            object.put("lockFWReset",               lockFWReset);
            object.put("getLog",                    getLog);
            object.put("relayCommand",              relayCommand);
            object.put("clearLog",                  clearLog);
            object.put("motorRelay",                motorRelay);
            object.put("adminShutdown",             adminShutdown);
            object.put("encrypt",                   encrypt);
            object.put("internalAntenna",           internalAntenna);
            object.put("buildVersion",              buildVersion);

            return object;

        } catch (Exception e) {

            return null;

        }
    }

}
