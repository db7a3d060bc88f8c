/*
 * Lists reprogramming sub-commands with their codes and looks one up by code.
 */
package com.ralvivia.miimonitor.miimo.data;

public enum MiimoReproCommand {
    REPRO_REQUSET(0x10),
    REPRO_START_VP7A(0x01),
    /**
     * Shares code 0x01 with REPRO_START_VP7A, so getEnum(0x01) always returns REPRO_START_VP7A;
     * likewise 0x06 gives CHANGE_PROGRAM_READY.
     */
    REPRO_START_VP7Z(0x01),
    REPRO_SOFT_SEND(0x02),
    REPRO_SOFT_CHECK(0x03),
    COUNTER_MOVE(0x04),
    SECTOR_DELETE(0x05),
    CHANGE_PROGRAM_READY(0x06),
    CHANGE_PROGRAM_SEND_DATA(0x06),
    CHANGE_PROGRAM_SEND_CSUM(0x07),
    REPRO_TURN_OFF(0x09),
    ;

    private int comm = 0x00;

    private MiimoReproCommand(int comm) {
        this.comm = comm;
    }
    public int getComm() {
        return comm;
    }
    /**
     * Scans in declaration order and returns the first match, or null for an unknown code.
     */
    public static MiimoReproCommand getEnum(int comm) {
        for (MiimoReproCommand c : MiimoReproCommand.values()) {
            if (c.getComm() == comm) {
                return c;
            }
        }
        return null;
    }
}
