/* Part of the stand-in for the mower (a device): a Robolectric shadow of BluetoothDevice that adds
 * createInsecureRfcommSocketToServiceRecord (Robolectric 4.18.1 shadows only the secure call; the
 * app uses the insecure one in miimo/comm/ConnectTask.java). The socket it returns is linked to the
 * Mower installed for the device's address (Mower.install); with none, or for a UUID other than
 * SPP, its connect() fails as an unanswered RFCOMM connect does. Everything else is
 * ShadowBluetoothDevice. Use with @Config(shadows = ShadowMowerDevice.class). */
package standin.mower;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowMowerDevice extends ShadowBluetoothDevice {
    @RealObject private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        return Mower.socketFor(device, uuid);
    }
}
