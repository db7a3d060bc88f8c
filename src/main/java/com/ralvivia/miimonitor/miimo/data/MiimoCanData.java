/*
 * Builds and parses the fixed 8-byte CAN frames used for reprogramming and version queries.
 * reproSendCommand maps each REPRO_COMMAND either to a fixed byte pattern or to a ByteBuffer built
 * from the command code, a little-endian size or checksum, and padded data. ecuCheckEcuVer builds
 * a version query for CANID.ECU. reproRecvCommand, with getVersion, turns an 8-byte reply into a
 * ReproRecvCommand that holds an OK flag and a dotted version string.
 */
package com.ralvivia.miimonitor.miimo.data;

import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MiimoCanData {

    /**
     * Size and checksum are zero here, so size commands encode size 0 and CHANGE_PROGRAM_READY
     * falls back to 0x400.
     */
    public static WipDataCanMessage reproSendCommand(int canId, REPRO_COMMAND command) {
        return reproSendCommand(canId, command, 0, 0, new byte[0]);
    }

    /**
     * Byte 0 is the command code. The ByteBuffer layouts read it from command.cmd(), while the
     * fixed patterns hard-code it.
     */
    public static WipDataCanMessage reproSendCommand ( int canId, REPRO_COMMAND command, int size, int checksom, byte[] data ) {

        // A null payload counts as empty, so the padding loops below fill the whole data area with
        // 0xFF.
        if (data==null) {
            data = new byte[0];
        }
        byte[] send = new byte[0];

        switch (command) {
            case CHANGE_PROGRAM_SEND_CSUM:
            case REPRO_SOFT_CHECK:
                // Byte 0 holds the command, bytes 1-2 hold the low 16 bits of the checksum
                // little-endian, and bytes 3-7 are zero. For example, CHANGE_PROGRAM_SEND_CSUM
                // with checksum 0x1234 gives 07 34 12 00 00 00 00 00.
                ByteBuffer bcsum = ByteBuffer.allocate(8);
                bcsum.put((byte) command.cmd());
                bcsum.order(ByteOrder.LITTLE_ENDIAN);
                bcsum.putShort((short) checksom);
                bcsum.order(ByteOrder.BIG_ENDIAN);
                bcsum.put(new byte[]{0x0, 0x0, 0x0, 0x0, 0x0});
                send = bcsum.array();
                break;
            case REPRO_REQUSET:
                send =  new byte[]{0x10, 0x0, 0x0,0x0, 0x0, 0x0, 0x0, 0x0};
                break;
            case REPRO_START_VP7A:
                send =  new byte[]{0x1, 'V', 'P', '7', 'A', 'H', 'U', 'S'};
                break;
            case REPRO_START_VP7Z:
                send =  new byte[]{0x1, 'R', 'E', 'P', 'C', '7', 'J', 'A'};
                break;
            case REPRO_START_VP9A:
                send =  new byte[]{0x1, 'R', 'E', 'P', 'V', 'P', '9', 'A'};
                break;
            case REPRO_SOFT_SEND:
            case CHANGE_PROGRAM_READY:
                ByteBuffer bsize = ByteBuffer.allocate(8);
                bsize.put((byte) command.cmd());
                bsize.order(ByteOrder.LITTLE_ENDIAN);
                // Only 24 bits of the size are kept. putInt writes bytes 1-4, and moving the
                // position back to 4 lets the next writes replace its top byte, which is always
                // zero. For example, size 0x012345 gives 45 23 01 in bytes 1-3.
                int fsize = size & 0x00FFFFFF ;
                bsize.putInt( fsize );
                bsize.order(ByteOrder.BIG_ENDIAN);
                ((Buffer) bsize).position(4);
                // REPRO_SOFT_SEND copies up to four data bytes into bytes 4-7 and pads the rest
                // with 0xFF. Longer data is not copied, so those bytes stay zero.
                if ( command == REPRO_COMMAND.REPRO_SOFT_SEND) {
                    if (data.length<=4) {
                        bsize.put(data);
                        for ( int i=0 ; i< 4-data.length; i++) {
                            bsize.put((byte) 0xFF);
                        }
                    }
                } else if ( command == REPRO_COMMAND.CHANGE_PROGRAM_READY) {

                    // Bytes 4-7 hold a little-endian 32-bit value: checksom, or 0x400 (00 04 00
                    // 00) when checksom is zero or negative.
                    bsize.order(ByteOrder.LITTLE_ENDIAN);
                    bsize.putInt( checksom<=0 ? 0x00000400 : checksom );
                    bsize.order(ByteOrder.BIG_ENDIAN);
                }
                send = bsize.array();
                break;
            case CHANGE_PROGRAM_SEND_DATA:
                // The data starts at byte 0 with no command byte and is padded with 0xFF to 8
                // bytes. A payload longer than 8 bytes leaves send empty.
                if ( data.length<=8) {
                    ByteBuffer bdata = ByteBuffer.allocate(8);
                    bdata.put(data);
                    for ( int i=0; i< 8-data.length; i++) {
                        bdata.put((byte) 0xFF);
                    }
                    send = bdata.array();
                }
                break;
            case COUNTER_MOVE:
                send = new byte[] {0x4, 'M' ,'V', 'P', 'G','C',0,0};
                break;
            case REPRO_TURN_OFF:
                send = new byte[] {0x9, 'P', 'O', 'W', 'O', 'F', 'F',0 };
                break;
            case SECTOR_DELETE:
                send = new byte[] {0x5, 'E', 'R', 'S', 'C', 'W', 'N', '-'};
                break;
        }
        return new WipDataCanMessage(canId, (byte) 8, false, send );
    }

    /**
     * Each selector value is also byte 2 of the query it picks.
     */
    public static class ECU_COMMAND {
        public static final int MAIN = 1 ;
        public static final int DISPLAY = 3 ;
    }


    public static ReproRecvCommand ecuRecvCommand (WipDataCanMessage can) {

        return reproRecvCommand(can);
    }

    /**
     * Any cmd other than MAIN or DISPLAY leaves the data array empty.
     */
    public static WipDataCanMessage ecuCheckEcuVer (int cmd) {
        byte[] send = new byte[0];
        switch (cmd) {
            case ECU_COMMAND.MAIN:
                send =  new byte[] {0x4, 0x0, 0x1, 0x0, 0x0, 0x26, 0x0, 0x0};
                break;
            case ECU_COMMAND.DISPLAY:
                send = new byte[] {0x4, 0x0, 0x3, 0x0, 0x0, 0x26, 0x0, 0x0 } ;
                break;
        }
        return new WipDataCanMessage(CANID.ECU, (byte) 8, false,send );
    }

    /**
     * Several constants share a code: the three REPRO_START_* use 0x1, and CHANGE_PROGRAM_READY
     * and CHANGE_PROGRAM_SEND_DATA both use 0x6. The constant, not its code, chooses the layout in
     * reproSendCommand.
     */
    public enum REPRO_COMMAND  {
        REPRO_REQUSET(0x10),
        REPRO_START_VP7A(0x1),    // VP7AHUS
        REPRO_START_VP7Z(0x1),    // REPC7JA
        REPRO_START_VP9A(0x1),    // REPVP9A
        REPRO_SOFT_SEND(0x2),
        REPRO_SOFT_CHECK(0x3),
        COUNTER_MOVE(0x4),
        SECTOR_DELETE(0x5),
        CHANGE_PROGRAM_READY(0x6),
        CHANGE_PROGRAM_SEND_DATA(0x6),
        CHANGE_PROGRAM_SEND_CSUM(0x7),
        REPRO_TURN_OFF(0x9);

        private int comm;

        REPRO_COMMAND( int command) {
            this.comm=command;
        }

        /**
         * This changes the shared enum constant for the whole process. reproSendCommand only reads
         * the code in the checksum and size layouts.
         */
        public void  cmd(int command) {
            comm = command;
        }

        public int cmd() {
            return comm;
        }
    };

    public static class CANID {
        public static final int MAIN = 1999;
        public static final int DISP = 1998;
        public static final int ECU= 1984 ;
        public static final int R_ECU= 1536;
        public static final int R_MAIN = 1983;
        public static final int R_DISP = 1982 ;
    };

    public static class ReproRecvCommand {
        public byte command ;
        public boolean isSuccess;
        public boolean isMRBT;
        public String verMrbt;
        public String version;
        public int canid ;
    }

    /**
     * Returns null for a null message, or when the data is not exactly 8 bytes. isSuccess needs
     * 'O','K' in bytes 1-2. isMRBT needs byte 1 to be 'M', 'R', 'B' or 'T', and only then are
     * verMrbt and version set; otherwise they stay null.
     */
    public static ReproRecvCommand reproRecvCommand(WipDataCanMessage can) {

        ReproRecvCommand  ret = null ;
        if ( null != can) {
            byte []data = can.getData();
            if (data.length == 8) {
                ret = new ReproRecvCommand();
                ret.canid = can.getCanId();
                ret.command = data[0];
                ret.isSuccess = (data[1] == 'O' && data[2] == 'K') ? true : false;
                ret.isMRBT = (data[1] == 'M') | (data[1] == 'R') | (data[1] == 'B') | (data[1] == 'T') ? true : false;
                if (ret.isMRBT) {
                    ret.verMrbt = new String(new byte[]{data[1]});
                    ret.version = getVersion(data);
                }
            }
        }
        return ret;
    }

    /**
     * Skips bytes 0-1 and reads bytes 2-7 as three two-character decimal numbers joined by dots,
     * so "010203" becomes "1.2.3". If a pair fails to parse, the stack trace is printed and the
     * partial text is returned, for example "1." when the second pair fails.
     */
    private static String  getVersion ( byte[] data) {
        StringBuilder sb = new StringBuilder();
        try {
            if ( data.length == 8 ) {
                ByteBuffer bb = ByteBuffer.wrap(data);
                bb.get(new byte[2]);
                for (int i = 0; i < 3; i++) {
                    byte[] dst = new byte[2];
                    bb.get(dst);
                    sb.append( ""+ Integer.valueOf(new String(dst)).intValue() );
                    if ( i < 2) {
                        sb.append(".");
                    }
                }
            }
        } catch ( Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
