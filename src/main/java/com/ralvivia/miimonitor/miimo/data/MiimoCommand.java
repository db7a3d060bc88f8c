/*
 * Maps each command name to its one-byte command code, read back through val(), and groups the
 * sub-parameter constants for the D5 and D6 commands in SubParam. Codes fall in two ranges: the C
 * and D commands use 0xC0 to 0xD8, while the X-prefixed entries use small values from 0x01 to
 * 0x10.
 */
package com.ralvivia.miimonitor.miimo.data;

public enum MiimoCommand {
    INVALID(0x00)
    ,
    C0_SET_REPRO_SIZE(0xC0)
    ,
    C1_SEND_REPRO_DATA(0xC1)
    ,
    C2_SET_CHANGE_SOFT_SIZE(0xC2)
    ,
    C3_SEND_CHANGE_SOFT_DATA(0xC3)
    ,
    C4_START_REPRO(0xC4),
    C5_SHUTDOWN(0xC5),
    C6_GET_REPRO_PROGRESS(0xC6),
    C7_SEND_REPRO(0xC7),
    C8_SEND_REPRO_CHAINDATA(0xC8),
    C9_SET_LOG(0xC9),
    CA_GET_LOG_DATA(0xCA),
    D1_REQUEST_LIVE_DATA(0xD1)
    ,
    D2_SEND_CAN_MESSAGE(0xD2)
    ,
    D3_GET_MIIMO_STATUS(0xD3)
    ,
    D5_REQUEST_DRIVE(0xD5)
    ,
    D6_REQUEST_REMOCON(0xD6)
    ,
    D7_OPERATE_REMOCON(0xD7)
    ,
    D8_SEND_PIN_CODE(0xD8)
    ,
    /**
     * The X-prefixed codes sit below 0xC0, so they never share a value with the C and D commands.
     */
    X01_UNOFFICIAL_SKIP_SEND(0x01)
    ,
    X02_UNOFFICIAL_CLEAR_STREAM(0x02)
    ,
    X10_UNOFFICIAL_PACKET_END(0x10)
    ;

    private final int value;

    private MiimoCommand(int code) {
        this.value = code;
    }

    /**
     * Returns the code as an int, so a caller writing it into a byte frame must narrow it.
     */
    public int val() {
        return value;
    }

    /**
     * Constants are package-private, so they can be used only from this package.
     */
    public static class SubParam {
        static final int COMM_D5_WORK_OFF = 0;
        static final int COMM_D5_WORK_AUTO = 1;
        static final int COMM_D5_WORK_CHARGE = 2;
        static final int COMM_D5_WORK_DYING = 3;
        static final int COMM_D5_WORK_ONCE = 4;
        static final int COMM_D5_WORK_NTIMER = 5;
        static final int COMM_D5_WORK_HOME = 6;
        static final int COMM_D5_STOP_OFF = 0;
        static final int COMM_D5_STOP_PAUSE = 1;
        static final int COMM_D5_STOP_NTIMER = 2;
        static final int COMM_D5_STOP_HOME = 3;
        static final int COMM_D6_RBM_OFF = 0;
        static final int COMM_D6_RBM_REMOCON_OFF = 1;
        static final int COMM_D6_RBM_REMOCON_ON = 2;
        static final int COMM_D6_RBM_SETPARAM = 3;

        /**
         * Builds a bitmask with bit value 1 when remoconOnOff is true and bit value 2 when
         * emrfOnOff is false; for example (true, false) gives 1 | 2 = 3 and (false, true) gives 0.
         */
        int get_RBM_SETPARAM(boolean remoconOnOff, boolean emrfOnOff) {
            int param = 0;
            if (remoconOnOff) {
                param |= COMM_D6_RBM_REMOCON_OFF;
            }
            if (!emrfOnOff) {
                param |= COMM_D6_RBM_REMOCON_ON;
            }
            return param;
        }
    }
}
