/*
 * Result codes for reprogramming commands: success, version match, or closed Bluetooth socket.
 */
package com.ralvivia.miimonitor.fragment.repro;

public class Const {

    // コマンドの実行結果
    public enum CanCommandResult {
        CAN_COMMAND_SUCCESS,                    // 正常
        VERSION_OK,                             // バージョン一致(有効なデータ)
        BLUETOOTH_SOCKET_CLOSED,                // Bluetoothエラー(ソケットクローズ)
    }
}
