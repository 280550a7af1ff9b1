/*
 * Round-trips MainControlData. The test sets its fields, encodes them with characteristicValue,
 * decodes that string with the String constructor, and expects each value back.
 */
package com.melvorix.modulesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melvorix.modulesdk.Model.MainControlData;

import org.junit.Test;

public class MainControlDataTest {

    @Test
    public void readsBackWhatCharacteristicValueWrites() {
        MainControlData data = new MainControlData();
        data.setBeaconTransmitPower(300);
        // The negative value checks that a signed sensitivity survives encoding.
        data.setBeaconReceiveSensitivity(-70);
        data.setMotorDriverFWDOpenTime(400);
        data.setMotorDriverWaitingTime(5000);
        data.setMotorDriverBWDOpenTime(600);
        // 51000 is above 32767, so keeping it as a signed two-byte number would fail this round
        // trip.
        data.setRelayClosedTime(51000);
        data.setInternalAntenna(true);
        data.setAdminShutdown(false);
        data.setLockFWReset(true);
        data.setBuildVersion(12);

        String value = data.characteristicValue();
        // 20 hex characters, so the encoding is 10 bytes.
        assertEquals(20, value.length());
        // little-endian two-byte fields: 300 = 0x012C
        assertEquals("2c01", value.substring(0, 4));

        MainControlData read = new MainControlData(value);
        assertEquals(300, read.getBeaconTransmitPower());
        assertEquals(-70, read.getBeaconReceiveSensitivity());
        assertEquals(400, read.getMotorDriverFWDOpenTime());
        assertEquals(5000, read.getMotorDriverWaitingTime());
        assertEquals(600, read.getMotorDriverBWDOpenTime());
        assertEquals(51000, read.getRelayClosedTime());
        assertTrue(read.isInternalAntenna());
        assertFalse(read.isAdminShutdown());
        assertTrue(read.isLockFWReset());
        // isEncrypt was never set, so it must decode as false.
        assertFalse(read.isEncrypt());
        assertEquals(12, read.getBuildVersion());
    }
}
