/*
 * Lets the user pick a paired Bluetooth device to connect to. showBluetoothList gets the bonded
 * devices from UtilMgrBl.checkBluetooth, then takes one of three routes: show every device
 * (dealer), reuse registered serials cached in preferences, or post a cloud request whose
 * RxGetRoboInfo reply arrives in onGetRoboInfo. showDialog filters and labels the devices and
 * shows the picker, and the chosen device is posted on CustomViewBus as
 * Tx.OnSelectedBluetoothDevice. register must run before a cloud reply can reach onGetRoboInfo.
 * showDialog reads mAryPairingDevices, so showBluetoothList must have filled it first.
 */
package com.ralvivia.miimonitor.fragment.login;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.cloud.eventbus.EventBusCloud;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.ralvivia.miimonitor.common.MyFlavor;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.dialog.DialogSelectBluetooth;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilAuthLogin;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.UtilPreferenceKey;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ManagerBluetoothList {
    /**
     * Tag for the headless ManagerSerialCode fragment; the constructor looks it up so that
     * fragment is added at most once per fragment manager.
     */
    private final static String FRAG_MANAGER_SERIAL_CODE = ManagerSerialCode.class.getSimpleName();

    public static class Tx {
        public static class OnGetBluetoothList {
            public ArrayList<BluetoothDevice> deviceList;
        }

        /**
         * Posted on CustomViewBus when a picker button is pressed: isConnect is true for positive
         * and false for negative, and device is null when the position is outside
         * mAryCanConnectDevices.
         */
        public static class OnSelectedBluetoothDevice {
            public boolean isConnect;
            public BluetoothDevice device;
        }
    }

    private static final String DIALOG_TAG_SELECT_BLUETOOTH = "SelectBluetooth";
    private static final String DEBUG_UNREGISTER = "(unregister)";
    /**
     * Request code passed to the error dialog shown when the registered-serial lookup fails, so
     * that dialog's events can be matched to this case.
     */
    public static final int DIALOG_REQ_CODE_ERROR = 93210973;
    private final Context context;
    /**
     * Bonded devices from the last showBluetoothList call.
     */
    private ArrayList<BluetoothDevice> mAryPairingDevices;

    /**
     * When true, a non-dealer with saved login info reuses the serial set cached in preferences
     * and makes no cloud request.
     */
    private boolean mIsLoadSavedSerial = false;
    /**
     * Passed to the picker's setCancelable, and copied into isSkipLogin of the response built from
     * cached serials.
     */
    private boolean mIsCancelableDialog = true;
    /**
     * When true, devices missing from the registered list are also offered, with their labels
     * prefixed by DEBUG_UNREGISTER.
     */
    private boolean mIsShowUnregister = false;

    private ArrayList<String> mAryRegisteredDevices = new ArrayList<>();
    /**
     * Kept index-aligned with the picker items, so picker position i maps to element i here;
     * rebuilt on every showDialog.
     */
    private ArrayList<BluetoothDevice> mAryCanConnectDevices = new ArrayList<>();

    /**
     * The fragment is added only when the context is an AppCompatActivity; with any other context,
     * only the context is stored.
     */
    public ManagerBluetoothList(Context context) {
        this.context = context;
        if (context instanceof AppCompatActivity) {
            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            if (fragmentManager.findFragmentByTag(FRAG_MANAGER_SERIAL_CODE) == null) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(new ManagerSerialCode(), FRAG_MANAGER_SERIAL_CODE);
                transaction.commit();
            }
        }
    }

    /**
     * Both calls share one try, so if the first bus throws, the second is never registered, and
     * the exception is dropped.
     */
    public void register() {
        try {
            CustomViewBus.get().register(this);
            EventBusCloud.get().register(this);
        } catch (Exception ignored) {
        }
    }

    public void unregister() {
        try {
            CustomViewBus.get().unregister(this);
            EventBusCloud.get().unregister(this);
        } catch (Exception ignored) {
        }
    }

    public void showBluetoothList() {
        showBluetoothList(false);
    }

    /**
     * forceDealer makes this path act as a dealer even when UtilAppli says otherwise. An empty
     * list means checkBluetooth has already shown its own error, enable request or no-pairing
     * dialog, so nothing more happens here.
     */
    public void showBluetoothList(boolean forceDealer) {
        mAryPairingDevices = UtilMgrBl.checkBluetooth((Activity) context);
        // ペアリングしている鏡が存在しない
        if (mAryPairingDevices.size() <= 0) {
            return;
        }
        // 登録鏡シリアルリストを初期化
        mAryRegisteredDevices = new ArrayList<>();
        onGetBluetoothList(forceDealer);
    }

    @SuppressWarnings("unused")
    public void reBluetooth() {
        // Shows the picker again from the stored pairing list and serials, taking dealer status
        // from UtilAppli rather than any forceDealer flag.
        showDialog(UtilAppli.isDealer(context), mIsCancelableDialog);
    }

    public void setIsLoadSavedSerial(boolean isLoadSavedSerial) {
        this.mIsLoadSavedSerial = isLoadSavedSerial;
    }

    public void setIsCancelableDialog(boolean mIsCancelableDialog) {
        this.mIsCancelableDialog = mIsCancelableDialog;
    }

    /**
     * Example: a non-dealer with mIsLoadSavedSerial true, saved login info and a cached set
     * {"ABCD-0000001"} gets a synthetic success response. onGetRoboInfo writes that set back and
     * shows the picker with no network call. A non-dealer without a usable cache falls through to
     * the wait dialog and a cloud request. A dealer skips the lookup and sees every filtered
     * device.
     */
    private void onGetBluetoothList(boolean forceDealer) {
        // Dealerでない場合、シリアルを保存済みなら 情報を取得せずに 前回保存した シリアルを使う
        boolean isDealer = forceDealer || UtilAppli.isDealer(context);
        if (!isDealer && mIsLoadSavedSerial && UtilAuthLogin.loadLoginInformation(context).isExistInfo()) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            String keySerial = UtilPreferenceKey.getPrefKeyRegSerial2(context);
            if (pref.contains(keySerial)) {
                Set<String> listStr = pref.getStringSet(keySerial, new HashSet<String>());
                if (listStr.size() > 0) {
                    MyCloud.RxGetRoboInfo response = new MyCloud.RxGetRoboInfo();
                    response.isSuccess = true;
                    response.isSkipLogin = mIsCancelableDialog;
                    response.serials = new ArrayList<>(listStr);
                    onGetRoboInfo(response);
                    return;
                }
            }
        }
        if (!isDealer) {
            UtilDialog.showWaitDialog(context);
            UtilMgrBl.checkRegister();
        } else {
            UtilDialog.disWaitDialog(context);
            showDialog(true, mIsCancelableDialog);
        }
    }

    @Subscribe
    public void onCvDialog(CvDialogEvent event) {
        if (event.requestCode == UtilMgrBl.DIALOG_NOT_PAIRING && event.isPositiveEvent()) {
            // ペアリング一覧が無くせっていに送る
            Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
            ((Activity) context).startActivityForResult(intent, UtilMgrBl.REQUEST_BLUETOOTH_SETTINGS);
        }
    }

    /**
     * Reached from EventBusCloud and directly from the cached-serial path. On success the serials
     * are saved as a set, so duplicates collapse and order is lost, and the write is skipped if
     * the key is null. On failure only an error dialog is shown and no picker appears.
     */
    @Subscribe
    public void onGetRoboInfo(MyCloud.RxGetRoboInfo response) {
        UtilDialog.disWaitDialog(context);
        if (response.isSuccess) {
            mAryRegisteredDevices = response.serials;
            Set<String> listStr = new HashSet<>(mAryRegisteredDevices);
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            String keySerial = UtilPreferenceKey.getPrefKeyRegSerial2(context);
            if (keySerial != null) {
                SharedPreferences.Editor edit = pref.edit();
                edit.putStringSet(keySerial, listStr);
                edit.apply();
            }
            showDialog(false, mIsCancelableDialog);
        } else {
            UtilDialog.showErrorDialog(context, context.getString(R.string.msg_test_error_communication), DIALOG_REQ_CODE_ERROR);
        }
    }

    /**
     * Names that are null, or that contain "MBHF" or "MBIF", are dropped, and so is "MBFF" in the
     * America domain. Dealers see every remaining device by its Bluetooth name. Others see only
     * devices whose name exactly equals a registered serial, labelled by pet name.
     */
    public void showDialog(boolean isDealer, boolean isCancelable) {
        UtilDialog.disWaitDialog(context);
        ArrayList<String> aryDialogItem = new ArrayList<>();
        mAryCanConnectDevices = new ArrayList<>();

        ArrayList<BluetoothDevice> dispList = new ArrayList<>();
        for (BluetoothDevice device : mAryPairingDevices) {
            String name = device.getName();
            if (name == null) {
                continue;
            }
            if (name.contains("MBHF") || name.contains("MBIF")) {
                continue;
            }
            if (MyFlavor.isAmericaDomain() && name.contains("MBFF")) {
                continue;
            }
            dispList.add(device);
        }

        if (isDealer) {
            for (BluetoothDevice device : dispList) {
                aryDialogItem.add(device.getName());
            }
            mAryCanConnectDevices.addAll(dispList);
        } else {
            for (BluetoothDevice device : dispList) {
                boolean isRegistered = false;
                for (String serial : mAryRegisteredDevices) {
                    if (TextUtils.equals(serial, device.getName())) {
                        isRegistered = true;
                        break;
                    }
                }
                String btName = device.getName();
                // The pet name is read from the preference key PREFKEY_PETNAME_ plus the Bluetooth
                // name, falling back to the Bluetooth name itself.
                String petName = PreferenceManager.getDefaultSharedPreferences(context).getString(String.format("PREFKEY_PETNAME_%s", btName), btName);
                if (isRegistered || mIsShowUnregister) {
                    aryDialogItem.add(((mIsShowUnregister ? DEBUG_UNREGISTER : "") + petName));
                    mAryCanConnectDevices.add(device);
                }
            }
        }
        // If nothing is left to show, for example because no paired name matched a registered
        // serial, the no-pairing dialog replaces an empty picker.
        if (aryDialogItem.size() == 0) {
            UtilMgrBl.showNoPairingDialog((Activity) context);
            return;
        }

        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        DialogSelectBluetooth dialog = new DialogSelectBluetooth();
        dialog.setTitle(context.getString(R.string.label_select_to_connect));
        dialog.setListItem(aryDialogItem);
        dialog.setPosition(0);
        dialog.setCancelable(isCancelable);
        dialog.setOnClickListener(new DialogSelectBluetooth.OnClickListener() {
            @Override
            public void onClickPositive(String selectedString, int position) {
                // The bounds check guards against a position outside the list; the picker is
                // dismissed before the selection is posted.
                BluetoothDevice target = null;
                if (mAryCanConnectDevices.size() > position) {
                    target = mAryCanConnectDevices.get(position);
                }
                UtilDialog.dismiss(context, DIALOG_TAG_SELECT_BLUETOOTH);
                Tx.OnSelectedBluetoothDevice send = new Tx.OnSelectedBluetoothDevice();
                send.isConnect = true;
                send.device = target;
                CustomViewBus.get().post(send);
            }

            @Override
            public void onClickNegative(String selectedString, int position) {
                // A cancel still reports the highlighted device. Its name, such as "ABCD-1234567",
                // gives serial 1234567, which saveSerial stores; the device name is never null
                // here because showDialog drops null names.
                BluetoothDevice target = null;
                if (mAryCanConnectDevices.size() > position) {
                    target = mAryCanConnectDevices.get(position);
                    // シリアルを保存
                    Integer serial = UtilMgrBl.getSerial(target.getName());
                    UtilMgrBl.saveSerial(serial);
                }
                Tx.OnSelectedBluetoothDevice send = new Tx.OnSelectedBluetoothDevice();
                send.isConnect = false;
                send.device = target;
                CustomViewBus.get().post(send);
            }
        });
        // Any picker already shown with the same tag is closed first, so only one is on screen.
        UtilDialog.dismiss(context, DIALOG_TAG_SELECT_BLUETOOTH);
        UtilDialog.show(fragmentManager, dialog, DIALOG_TAG_SELECT_BLUETOOTH);
    }
}
