/*
 * Static helpers for the Bluetooth picker. They check adapter state and bonded devices, show the
 * no-pairing dialog and post the registered-serial request on EventBusCloud. They also pull the
 * numeric serial out of a device name into MiimoCanPageTable fields and compare names with the
 * serial held in GlobalContainer.
 */
package com.ralvivia.miimonitor.fragment.login;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.cloud.eventbus.EventBusCloud;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.customviews.map.view.CvDialog;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UtilMgrBl {
    public static final int REQUEST_ENABLE_BLUETOOTH = 0;
    static final int REQUEST_BLUETOOTH_SETTINGS = 1;
    /**
     * Four letters, a hyphen and seven digits; group 1 is the digits. Because find() is used, the
     * pattern can match inside a longer name.
     */
    static final String REGEX_SERIAL = "[a-zA-Z]{4}-([0-9]{7})";
    static final int DIALOG_NOT_PAIRING = 87312;
    static final String DIALOG_TAG_NOT_PAIRING = "DIALOG_NOT_PAIRING";

    /**
     * Returns an empty list in three cases, each of which shows something first: no adapter gives
     * an error dialog, a disabled adapter gives an enable request under REQUEST_ENABLE_BLUETOOTH,
     * and no bonded devices gives the no-pairing dialog.
     */
    public static ArrayList<BluetoothDevice> checkBluetooth(Activity context) {
        // ペアリングの鏡を取得
        ArrayList<BluetoothDevice> _pairedDevices = new ArrayList<>();
        ArrayList<BluetoothDevice> _dummy = new ArrayList<>();
        // Bluetoothのチェック
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            UtilDialog.showErrorDialog(context, context.getString(R.string.err_msg_bluetooth_none));
            return _dummy;
        } else if (!adapter.isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            context.startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
            return _dummy;
        }
        // ペアリングの鏡を取得
        _pairedDevices.addAll(adapter.getBondedDevices());
        if (_pairedDevices.size() == 0) {
            // ペアリング無しダイアログを表示
            UtilMgrBl.showNoPairingDialog(context);
            return _dummy;
        }
        return _pairedDevices;
    }

    public static void checkRegister() {
        // The reply, MyCloud.RxGetRoboInfo, goes to subscribers registered on EventBusCloud.
        EventBusCloud.get().post(new MyCloud.TxGetRoboInfo());
    }

    /**
     * The request code lets ManagerBluetoothList.onCvDialog send a positive press to the system
     * Bluetooth settings.
     */
    public static void showNoPairingDialog(Activity context) {
        UtilDialog.dismiss(context);
        UtilDialog.dismiss(context, DIALOG_TAG_NOT_PAIRING);
        // CvDialog Create
        CvDialog.Builder builder = new CvDialog.Builder();
        builder.setRequestCode(DIALOG_NOT_PAIRING);
        builder.setTitle(context.getString(R.string.label_confirm));
        builder.setMessage(context.getString(R.string.err_msg_pairing_none));
        builder.setPositive(context.getString(android.R.string.ok));
        builder.setNegative(context.getString(android.R.string.cancel));
        UtilDialog.show(context, builder.create(), DIALOG_TAG_NOT_PAIRING);
    }

    /**
     * Returns null when no match is found. Seven digits are at most 9999999, so Integer.valueOf
     * can't overflow; "ABCD-0012345" yields 12345.
     */
    public static @Nullable Integer getSerial(String target) {
        Matcher matcher = Pattern.compile(REGEX_SERIAL).matcher(target);
        if (matcher.find()) {
            String fms = matcher.group(1);
            return Integer.valueOf(fms);
        }
        return null;
    }

    /**
     * Splits the int big-endian into two shorts after flip rewinds the buffer. Example: 1234567 =
     * 0x0012D687 gives upper 0x0012 (18) and lower 0xD687, read as the signed short -10617.
     */
    public static void saveSerial(Integer serial) {
        if (serial == null) {
            return;
        }
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.putInt(serial);
        ((Buffer) buf).flip();
        MiimoCanPageTable.Miimo.flame_number_upper.val = buf.getShort();
        MiimoCanPageTable.Miimo.flame_number_lower.val = buf.getShort();
    }

    /**
     * TextUtils.equals is null-safe, so two null names compare equal and give true.
     */
    public static boolean isSelectedDevice(Context context, String btName) {
        GlobalContainer container = ((GlobalContainer) context.getApplicationContext());
        String selected = container.serial_number;
        return TextUtils.equals(selected, btName);
    }

    public static boolean isConnectedDevice(Context context, String btName) {
        return UtilAppli.isOnline(context) && isSelectedDevice(context, btName);
    }

    public static boolean isDebugLogin(Activity activity) {
        return false;
    }
}
