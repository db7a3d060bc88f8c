/*
 * Builds the outgoing request packets sent to a miimo device. Each static factory creates a
 * MiimoRequest and stamps it through initRequest with a command code, the REQUEST type and
 * sequence 0. It then packs a big-endian payload with ByteBuffer into the packet's data bytes. CAN
 * frames are carried inside D2 packets made by request0xd2, and the create helpers return them as
 * lists. Nested enums and the Req0xd5/Req0xd6 holders supply the byte values packed into drive and
 * remote-control payloads, and Req0xd6 can post its own packet to MiimoBus. getCan works the other
 * way, reading a CAN message back out of a D2 request.
 */
package com.ralvivia.miimonitor.miimo.data;

import android.support.annotation.Nullable;

import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;

public class MiimoRequest extends WipDataBasicPacket {

    private static final long serialVersionUID = 1L;

    /**
     * Starts with an empty data array, so factories that set no payload, such as the C6, CA and
     * unofficial ones, send zero data bytes.
     */
    public MiimoRequest() {
        this.setByteArrayData(new byte[0]);
    }

    /**
     * Copies the whole byte image of src, header and data, so the command and payload can be read
     * back, for example by getCan; a null src leaves the fields at their defaults.
     */
    public MiimoRequest(WipDataBasicPacket src) {
        if (src != null) {
            this.setByteArrayAll(src.getByteArrayAll());
        }
    }

    /**
     * Every factory calls this before writing the payload; requests are always built with sequence
     * 0.
     */
    private void initRequest(int com) {
        this.setCommand(com);
        this.setType(WipDataBasicPacket.Type.REQUEST);
        this.setSequence(0);
    }

    /**
     * Upper bound on the chunk length accepted by the C1 and C3 data transfers.
     */
    private static final int MAX_DATA_SIZE = 1024;

    // ■ リクエスト パケット送信

    public static MiimoRequest request0xc0_setReproSoftSize(int size) {
        // The payload is the size as four big-endian bytes; for example 300 becomes 00 00 01 2C.
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.C0_SET_REPRO_SIZE.val());

        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.putInt(size);
        result.setByteArrayData(buf.array());

        return result;
    }

    /**
     * Returns null when the chunk exceeds MAX_DATA_SIZE, so callers must split data into chunks of
     * at most 1024 bytes and check for null.
     */
    public static MiimoRequest request0xc1_sendReproSoftData(int offset, byte[] data) {
        MiimoRequest result = null;
        if (data.length <= MAX_DATA_SIZE) {

            result = new MiimoRequest();
            result.initRequest(MiimoCommand.C1_SEND_REPRO_DATA.val());

            // Layout is offset, chunk length, then the chunk itself; a 1000-byte chunk gives a
            // 1008-byte payload.
            ByteBuffer buf = ByteBuffer.allocate(8 + data.length);
            buf.putInt(offset);
            buf.putInt(data.length);
            buf.put(data);
            result.setByteArrayData(buf.array());
        }
        return result;
    }

    public static MiimoRequest request0xc2_setChangeSoftSize(byte mode, int size) {
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.C2_SET_CHANGE_SOFT_SIZE.val());
        // Mode sits in byte 0, bytes 1 to 3 are zero padding, and the size fills bytes 4 to 7.
        ByteBuffer buf = ByteBuffer.allocate(8);
        buf.put(mode);
        buf.put(new byte[3]);
        buf.putInt(size);
        result.setByteArrayData(buf.array());

        return result;
    }

    /**
     * Same null-on-oversize rule and offset, length, data layout as the C1 transfer.
     */
    public static MiimoRequest request0xc3_sendChangeSoftData(int offset, byte[] data) {
        MiimoRequest result = null;
        if (data.length <= MAX_DATA_SIZE) {

            result = new MiimoRequest();
            result.initRequest(MiimoCommand.C3_SEND_CHANGE_SOFT_DATA.val());

            ByteBuffer buf = ByteBuffer.allocate(8 + data.length);
            buf.putInt(offset);
            buf.putInt(data.length);
            buf.put(data);
            result.setByteArrayData(buf.array());
        }
        return result;
    }

    public static MiimoRequest request0xc4_startRepro(boolean flg) {
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.C4_START_REPRO.val());
        // The one-byte flag is padded with three zero bytes to a four-byte payload.
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.put((byte) ((flg) ? 1 : 2)); // 1:実行, 2停止
        buf.put(new byte[3]);
        result.setByteArrayData(buf.array());
        return result;
    }

    public static MiimoRequest request0xc5_shutdown(boolean flg) {
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.C5_SHUTDOWN.val());
        // Same four-byte layout as C4: a one-byte choice followed by three zero bytes.
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.put((byte) ((flg) ? 1 : 2)); // 1:実行, 2 取りやめ
        buf.put(new byte[3]);
        result.setByteArrayData(buf.array());
        return result;
    }

    public static MiimoRequest request0xc6_readeproState() {
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.C6_GET_REPRO_PROGRESS.val());
        // 0byte
        return result;
    }

    /** 0xc7 miimo再生：シングルパケットデータ */
    public static MiimoRequest request0xc7_repro(WipDataCanMessage can) {
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.C7_SEND_REPRO.val());
        // Sixteen bytes hold the 4-byte ID, the DLC and format bytes, 8 data bytes and 2 trailing
        // zero bytes; shorter data leaves extra zeros before the padding.
        ByteBuffer buf = ByteBuffer.allocate(16);
        buf.putInt(can.getCanId());
        buf.put((byte) can.getDlc());
        buf.put((byte) can.getFormat());
        buf.put(can.getData());
        buf.put(new byte[2]);
        result.setByteArrayData(buf.array());
        return result;
    }

    /** 0xc8 miimo再生：チェーンデータ */
    public static MiimoRequest request0xc8_repro(WipDataCanMessage can, byte[] others) {
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.C8_SEND_REPRO_CHAINDATA.val());
        // Sized exactly to the header, the caller's bytes and 2 trailing zeros; the message's own
        // data is not written, and others takes its place.
        ByteBuffer buf = ByteBuffer.allocate(6 + others.length + 2);
        buf.putInt(can.getCanId());
        buf.put((byte) can.getDlc());
        buf.put((byte) can.getFormat());
        buf.put(others);
        buf.put(new byte[2]);
        result.setByteArrayData(buf.array());
        return result;
    }

    /** ログ動作 */
    public static MiimoRequest request0xc9_setLoggingAction(boolean val) {
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.C9_SET_LOG.val());
        ByteBuffer buf = ByteBuffer.allocate(4);
        // Only byte 0 is written: 1 turns logging on, 0 turns it off. The other three bytes stay
        // zero.
        buf.put((byte) (val ? 1 : 0));
        result.setByteArrayData(buf.array());
        return result;
    }

    public static MiimoRequest request0xca_readLoggingData() {
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.CA_GET_LOG_DATA.val());
        // 0byte
        return result;
    }

    public static MiimoRequest request0xd1(boolean flg) {
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.D1_REQUEST_LIVE_DATA.val());
        ByteBuffer buf = ByteBuffer.allocate(4);
        // Byte 0 carries the flag as 1 or 0, and the rest of the four-byte payload is zero.
        buf.put((byte) ((flg) ? 1 : 0));
        result.setByteArrayData(buf.array());
        return result;
    }

    public static MiimoRequest request0xd2(WipDataCanMessage req) {
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.D2_SEND_CAN_MESSAGE.val());
        // The layout matches request0xc7 with a different command: ID, DLC, format, data, then two
        // zero bytes.
        ByteBuffer buf = ByteBuffer.allocate(16);
        buf.putInt(req.getCanId());
        buf.put((byte) req.getDlc());
        buf.put((byte) req.getFormat());
        buf.put(req.getData()); // 8byte
        buf.put(new byte[2]);
        result.setByteArrayData(buf.array());
        return result;
    }

    /**
     * Builds one D2 packet per message in list order, using the same layout as the single-message
     * overload; an empty list gives an empty result.
     */
    public static ArrayList<MiimoRequest> request0xd2(ArrayList<WipDataCanMessage> messages) {
        ArrayList<MiimoRequest> result = new ArrayList<>();
        for (WipDataCanMessage m : messages) {
            MiimoRequest req = new MiimoRequest();
            req.initRequest(MiimoCommand.D2_SEND_CAN_MESSAGE.val());
            ByteBuffer buf = ByteBuffer.allocate(16);
            buf.putInt(m.getCanId());
            buf.put((byte) m.getDlc());
            buf.put((byte) m.getFormat());
            buf.put(m.getData()); // max 8byte
            buf.put(new byte[2]);
            req.setByteArrayData(buf.array());
            result.add(req);
        }
        return result;
    }

    public static MiimoRequest request0xd3(boolean m, boolean b) {
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.D3_GET_MIIMO_STATUS.val());
        // The two flags fill bytes 0 and 1, and bytes 2 to 4 of the five-byte payload stay zero.
        ByteBuffer buf = ByteBuffer.allocate(5);
        buf.put((byte) ((m) ? 1 : 0));
        buf.put((byte) ((b) ? 1 : 0));
        result.setByteArrayData(buf.array());
        return result;
    }

    public static MiimoRequest request0xd5(Req0xd5 src) {
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.D5_REQUEST_DRIVE.val());
        // The five enum and option bytes go in the order act, stop, work, zone, stopOp, and the
        // last three bytes stay zero. stopOp keeps only its low 8 bits.
        ByteBuffer buf = ByteBuffer.allocate(8);
        buf.put((byte) src.act.val);
        buf.put((byte) src.stop.val);
        buf.put((byte) src.work.val);
        buf.put((byte) src.zone.val);
        buf.put((byte) src.stopOp);
        result.setByteArrayData(buf.array());
        return result;
    }

    public static MiimoRequest request0xd6(Req0xd6 src) {
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.D6_REQUEST_REMOCON.val());
        ByteBuffer buf = ByteBuffer.allocate(4);
        // Writes the raw state and program bytes as they stand, so any bits ORed in by setPrm are
        // sent together.
        buf.put(src.rem);
        buf.put(src.prm);
        result.setByteArrayData(buf.array());
        return result;
    }

    public static MiimoRequest request0xd7(boolean isX0, boolean isY0, int x, int y) {
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.D7_OPERATE_REMOCON.val());
        // Two flag bytes and two zero bytes come first, followed by x and y as big-endian shorts.
        // Each keeps only its low 16 bits, so 70000 is sent as 4464.
        ByteBuffer buf = ByteBuffer.allocate(2 * 4);
        buf.put((byte) ((isX0) ? 1 : 0));
        buf.put((byte) ((isY0) ? 1 : 0));
        buf.put(new byte[2]);
        buf.putShort((short) x);
        buf.putShort((short) y);
        result.setByteArrayData(buf.array());
        return result;
    }

    public static MiimoRequest request0xd8(boolean isUpdate, int pin) {
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.D8_SEND_PIN_CODE.val());
        // Layout is the update flag, two zero bytes, then the PIN as ASCII digits.
        ByteBuffer buf = ByteBuffer.allocate(7);
        buf.put((byte) ((isUpdate) ? 1 : 0)); // update flag
        buf.put(new byte[2]);
        byte[] binaryPin = new byte[4];
        try {
            // %04d zero-pads to four digits, so a pin of 42 is sent as the characters 0042.
            binaryPin = String.format(Locale.US, "%04d", pin).getBytes("ASCII");
        } catch (Exception e) {
            e.printStackTrace();
        }
        buf.put(binaryPin); // Ascii String
        result.setByteArrayData(buf.array());
        return result;
    }

    // ■非公式仕様

    public static MiimoRequest requestUx1Continue() {
        // Carries only the command code with no payload, as do the other two unofficial requests
        // below.
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.X01_UNOFFICIAL_SKIP_SEND.val());
        return result;
    }

    public static MiimoRequest requestUx2ClearStream() {
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.X02_UNOFFICIAL_CLEAR_STREAM.val());
        return result;
    }

    public static MiimoRequest requestUx10EndPacket() {
        MiimoRequest result = new MiimoRequest();
        result.initRequest(MiimoCommand.X10_UNOFFICIAL_PACKET_END.val());
        return result;
    }

    // ■CANメッセージで送るコマンド

    /** ディーラーモードリセット */
    private static final int UID_DEALER_RESET = 0x7C0;

    public static ArrayList<MiimoRequest> createResetDealer() {
        ArrayList<MiimoRequest> result = new ArrayList<>();
        // The data array is empty, so the loop copies nothing and the frame is sent as eight zero
        // bytes with DLC 8.
        final byte[] data = new byte[] {};
        ByteBuffer buf = ByteBuffer.allocate(8);
        for (byte b : data)
            buf.put(b);

        result.add(MiimoRequest.request0xd2(new WipDataCanMessage(UID_DEALER_RESET,
                (byte) 8, false, buf.array())));

        return result;
    }

    /** ファクトリリセット */
    private static final int UID_FACTORY_RESET = 0x7C0;

    public static ArrayList<MiimoRequest> createResetFactory() {
        ArrayList<MiimoRequest> result = new ArrayList<>();
        // Sends an empty data array with DLC 8 under the shared ID 0x7C0; the bytes that go out
        // depend on how request0xd2 pads the 16-byte buffer.
        result.add(MiimoRequest.request0xd2(new WipDataCanMessage(UID_FACTORY_RESET,
                (byte) 8, false, new byte[] {})));

        return result;
    }

    /** ユーザーマップデータ消去 */
    private static final int UID_RESET_MAP_DATA = 0x7C0;

    public static ArrayList<MiimoRequest> createResetMapData() {
        ArrayList<MiimoRequest> result = new ArrayList<>();
        // Built the same way as the factory reset frame, with the same ID 0x7C0 and empty data.
        result.add(MiimoRequest.request0xd2(new WipDataCanMessage(UID_RESET_MAP_DATA,
                (byte) 8, false, new byte[] {})));

        return result;
    }

    /** ファクトリテスト開始 */
    private static final int UID_FUNCTEST_START = 0x7C0;

    public static ArrayList<MiimoRequest> createFuncTestStart() {
        ArrayList<MiimoRequest> result = new ArrayList<>();
        // Built the same way as the factory reset frame, with the same ID 0x7C0 and empty data.
        result.add(MiimoRequest.request0xd2(new WipDataCanMessage(UID_FUNCTEST_START,
                (byte) 8, false, new byte[] {})));
        return result;

    }

    // ■ファクトリテストコマンド

    public enum TestGoto {
        /**
         * Values 1 to 6 select a zone or home, and 16 to 20 select the same zones with a return.
         */
        ZONE1(1), ZONE2(2), ZONE3(3), ZONE4(4), ZONE5(5), HOME(6),

        ZONE1_WITH_RETURN(16), ZONE2_WITH_RETURN(17), ZONE3_WITH_RETURN(18), ZONE4_WITH_RETURN(19), ZONE5_WITH_RETURN(20);

        public int val;

        TestGoto(int val) {
            this.val = val;
        }

        private static final String FORMAT_D = "%d";

        /** ゾーン番号と帰還有無から該当する値を取得 */
        @Nullable
        public static TestGoto get(int param, boolean isReturn) {
            // Derives the constant name from a template: for example, param 3 with isReturn true
            // turns ZONE1_WITH_RETURN into ZONE%d_WITH_RETURN, then into ZONE3_WITH_RETURN. HOME
            // cannot be reached this way, and a param outside 1 to 5 makes valueOf throw, so the
            // method returns null.
            TestGoto result = null;
            try {
                String name = String.format((isReturn) ? ZONE1_WITH_RETURN.name().replace("1", FORMAT_D) : ZONE1.name().replace(
                        "1", FORMAT_D), param);
                result = TestGoto.valueOf(name);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    public enum TestDirection {
        /** モーター移動なし */
        NONE(0),

        /** 時計回り */
        CW(2),

        /** 反時計回り */
        ACW(3);

        public int val;

        TestDirection(int val) {
            this.val = val;
        }
    }

    /** ファクトリテストコマンドの送信先ID */
    private static final int UID_FACTORY_COMMAND = 0x7C0;

    /** ファクトリテストコマンドを生成 */
    public static ArrayList<MiimoRequest> createFuncTestCommand(TestDirection direction, TestGoto param) {
        ArrayList<MiimoRequest> result = new ArrayList<>();
        // The frame has fixed first and last bytes around the direction in byte 5 and the goto
        // value in byte 6. direction and param must not be null.
        final byte[] data = new byte[] { 0x40, 0x00, 0x00, 0x00, 0x00, (byte) direction.val, (byte) param.val, 0x37 };
        ByteBuffer buf = ByteBuffer.allocate(8);
        for (byte b : data)
            buf.put(b);

        result.add(MiimoRequest.request0xd2(new WipDataCanMessage(UID_FACTORY_COMMAND,
                (byte) 8, false, buf.array())));
        return result;
    }

    /** リクエスト パケット内のCanMessageデータ */
    public WipDataCanMessage getCan() {
        // Only D2 requests are decoded; any other command, or an exception while reading, gives
        // null.
        WipDataCanMessage result = null;
        try {
            switch (getCommand()) {
                case D2_SEND_CAN_MESSAGE:
                    // ミーモへのCANデータ送信
                    ByteBuffer buf = ByteBuffer.wrap(getByteArrayData());
                    // Reads the four-byte ID, skips the next two bytes, and takes the following
                    // eight as data. The result is built with DLC 0 and format false.
                    int uid = buf.getInt();
                    buf.get(new byte[2]); // reserve
                    byte[] data = new byte[8];
                    buf.get(data);
                    result = new WipDataCanMessage(uid, (byte) 0, false, data);
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 0xD6 リモコン要求<br>
     * data[0]: リモコン状態 data[1]: プログラム設定(ビットフラグ)
     */
    public static class Req0xd6 {
        /**
         * Byte 0 of the D6 payload.
         */
        public byte rem;
        /**
         * Byte 1 of the D6 payload, built up as a bit set by setPrm.
         */
        public byte prm;

        public enum Rem {
            REQ_OFF(0x00), REM_OFF(0x01), REM_ON(0x02), REM_PRM(0x03),;

            public int val;

            Rem(int val) {
                this.val = val;
            }
        }

        public enum Prm {
            ARE(0x01), BLD(0x02),;
            public int val;

            Prm(int val) {
                this.val = val;
            }
        }

        public Req0xd6 setRem(Rem rem) {
            this.rem = (byte) rem.val;
            return this;
        }

        /**
         * ORs each flag into prm without clearing earlier bits; for example, ARE and BLD together
         * give 0x03.
         */
        public Req0xd6 setPrm(Prm... prm) {
            for (Prm p : prm) {
                this.prm |= p.val;
            }
            return this;
        }

        /**
         * Reads the first two data bytes of the packet, so the packet must carry at least two.
         */
        public static Req0xd6 get(WipDataBasicPacket packet) {
            byte[] data = packet.getByteArrayData();
            Req0xd6 result = new Req0xd6();
            result.rem = data[0];
            result.prm = data[1];
            return result;
        }

        /**
         * Wraps this request as a one-element list of D6 packets and posts it to the MiimoBus
         * singleton.
         */
        public void send() {
            ArrayList<MiimoRequest> messages = new ArrayList<>();
            messages.add(MiimoRequest.request0xd6(this));
            MiimoBus.get().post(messages);
        }

        /**
         * Leaves prm at zero, so the request carries no program flags.
         */
        public static void requestRemoconOn() {
            Req0xd6 r0xd6 = new Req0xd6();
            r0xd6.setRem(Req0xd6.Rem.REM_ON);
            r0xd6.send();
        }

        public static void requestRemoconOff() {
            Req0xd6 r0xd6 = new Req0xd6();
            r0xd6.setRem(Req0xd6.Rem.REM_OFF);
            r0xd6.send();
        }

    }

    /**
     * 0xD5 ミーモ駆動要求<br>
     * data[0] リモコン状態<br>
     * data[1] 待機所帰還モード<br>
     * data[2] 稼働モード<br>
     * data[3] 指定カバー範囲<br>
     * data[4] 停止オプション<br>
     */
    public static class Req0xd5 {
        /**
         * Each enum field is stored by reference and packed as its val byte by request0xd5, so
         * none may be null when the packet is built.
         */
        Zone zone;

        Act act;

        Stop stop;

        Work work;

        int stopOp;

        public Req0xd5(Act act, Stop stop, Work work, Zone zone, int stopOp) {
            this.act = act;
            this.stop = stop;
            this.work = work;
            this.zone = zone;
            this.stopOp = stopOp;
        }

        /** 指定カバー範囲 */
        public enum Zone {
            ZONE_OFF(0x00),

            ZONE1(0x01),

            ZONE2(0x02),

            ZONE3(0x04),

            ZONE4(0x08),

            ZONE5(0x10),

            /**
             * ZONE_ALL is the OR of the five single-zone bits, 0x01 through 0x10, and the other
             * values are single bits, so zones could be combined as a mask.
             */
            ZONE_ALL(0x1F),;

            public int val;

            Zone(int val) {
                this.val = val;
            }
        }

        /** 稼働モード */
        public enum Work {
            REQ_OFF(0x00),

            AUTOMODE(0x01),

            MANUAL_CHARGE(0x02),

            MANUAL_DYING(0x03),

            MANUAL_NCOUNT(0x04),

            RETURN_HOME_NEXTTIMER(0x05),

            RETURN_HOME_FOREVER(0x06),;

            public int val;

            Work(int val) {
                this.val = val;
            }
        }

        /** 待機所帰還モード */
        public enum Stop {
            REQ_OFF(0x00),

            STAY_HERE(0x01),

            RETURN_HOME_INTERVAL(0x02),

            RETURN_HOME_NEXTTIMER(0x03),

            RETURN_HOME_FOREVER(0x04),;

            public int val;

            Stop(int val) {
                this.val = val;
            }
        }

        /** リモコン状態 */
        public enum Act {
            REQ_OFF(0x00),

            REQ_ON(0x01),;

            public int val;

            Act(int val) {
                this.val = val;
            }
        }
    }
}
