package com.sydanor.app.Service.BLE;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 20-byte BLE frames the app sends to a bulb: header 01, sequence (0x80 on the last), CRC-8. */
@RunWith(RobolectricTestRunner.class)
public class BleCmdTest {

    /** CRC-8, polynomial 0x07, init 0, written here independently of the app's CRC8Util. */
    private static int crc8(String hex) {
        int crc = 0;
        for (int i = 0; i < hex.length(); i += 2) {
            crc ^= Integer.parseInt(hex.substring(i, i + 2), 16);
            for (int b = 0; b < 8; b++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return crc;
    }

    private static void assertFrame(String frame, int seq) {
        assertEquals(40, frame.length());
        assertEquals("01", frame.substring(0, 2));
        assertEquals(seq, Integer.parseInt(frame.substring(2, 4), 16));
        assertEquals(crc8(frame.substring(0, 38)), Integer.parseInt(frame.substring(38), 16));
    }

    @Test
    public void devInfoFrameCarriesTheTimeLittleEndian() {
        String frame = BleCmd.DevInfoCmd0(0x12345678);
        assertFrame(frame, 0x80);
        assertEquals("0004" + "78563412", frame.substring(4, 16));
    }

    @Test
    public void configPayloadIsSplitInto17ByteChunksWithTheLastFlagged() {
        List<String> frames = BleCmd.ConfigCmd1("home", "secret12", "aa:bb:cc:dd:ee:ff", "key", "token");
        // 155 payload bytes: 9 full chunks and a padded tenth
        assertEquals(10, frames.size());
        for (int i = 0; i < 9; i++) {
            assertFrame(frames.get(i), i);
        }
        assertFrame(frames.get(9), 0x80 + 9);
        // the payload starts with command 01, the 0x99 marker and the SSID bytes
        assertEquals("0199" + "686f6d65", frames.get(0).substring(4, 16));
    }

    @Test
    public void bindResetAndHeartbeatFramesFromAnUnscannedAddressAreNotHandled() {
        BleDevice stranger = new BleDevice("AA:BB:CC:DD:EE:FF", "SydaNor");
        // bind result ok, reset ok, heartbeat with a 4-byte time: no scan info is stored for the address
        assertFalse(BleParser.getInstance().parseBleDatas(stranger, "010100"));
        assertFalse(BleParser.getInstance().parseBleDatas(stranger, "040101"));
        assertFalse(BleParser.getInstance().parseBleDatas(stranger, "080478563412"));
    }
}
