// Stand-in seam of the BLE library replacement: the one place through which Ble reaches a radio.
// No radio exists here, so the default radio is the stand-in bulbs (com.sydanor.standin.BleBulbStandIn.AIR);
// setRadio puts another in its place.
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothGattService;

import com.sydanor.standin.BleBulbStandIn;

import java.util.List;
import java.util.UUID;

public abstract class BleRadio {
    private static BleRadio mRadio;

    public static synchronized void setRadio(BleRadio radio) {
        mRadio = radio;
    }

    public static synchronized BleRadio getRadio() {
        if (mRadio == null) {
            mRadio = BleBulbStandIn.AIR;
        }
        return mRadio;
    }

    /** The peripherals that advertise now. */
    public abstract List<Peer> getPeers();

    /** The peripheral with this address, or null when it is out of range. */
    public Peer getPeer(String address) {
        for (Peer peer : getPeers()) {
            if (peer.getAddress().equalsIgnoreCase(address)) {
                return peer;
            }
        }
        return null;
    }

    public interface Peer {
        String getAddress();

        String getName();

        int getRssi();

        /** The raw advertisement (AD structures), as a scan reports it. */
        byte[] getScanRecord();

        /** Connects; returns the services offered, or null when the peer does not answer. */
        List<BluetoothGattService> connect(Link link);

        void disconnect();

        /** A write to a characteristic; false when refused. */
        boolean write(UUID service, UUID chara, byte[] value);

        /** The characteristic's value, or null when refused. */
        byte[] read(UUID service, UUID chara);

        /** Turns notifications of a characteristic on or off; false when refused. */
        boolean setNotify(UUID service, UUID chara, boolean enable);
    }

    /** How a connected peer talks back. */
    public interface Link {
        void onNotify(UUID service, UUID chara, byte[] value);

        /** The peer dropped the connection. */
        void onDisconnected();
    }
}
