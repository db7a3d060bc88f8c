package com.ralvivia.miimonitor.miimo.data;

import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test double of the mower's side of D2 (device-protocol.md sections 3, 5 and 11): it keeps CAN
 * pages {@code [PP, b1..b7]} per (id, page, byte 6 of the read request), applies write frames
 * {@code 80 00 PP MASK idL idH|0x20 V1 V2} to the masked bytes, answers page reads
 * {@code 04 00 PP 00 idL idH|0x20 NN 00} with the page, and hands back the event the app's
 * communication layer would post for the reply frame.
 */
public final class FakeMower {

    private final Map<List<Integer>, byte[]> pages = new HashMap<>();
    /** {id, page, byte 6} of every page read received, in order. */
    public final List<int[]> reads = new ArrayList<>();

    /** The stored page (created as {@code [PP, 0 ...]}); callers may fill bytes 1..7. */
    public byte[] page(int id, int page) {
        return page(id, page, 0);
    }

    public byte[] page(int id, int page, int selector) {
        return pages.computeIfAbsent(Arrays.asList(id, page, selector), k -> {
            byte[] b = new byte[8];
            b[0] = (byte) page;
            return b;
        });
    }

    /** Handles one request frame exactly as the app writes it and returns the OK event for the reply. */
    public WipCommunicationEvent answer(MiimoRequest request) {
        byte[] frame = request.getByteArrayAll();
        if ((frame[3] & 0xFF) != 0xD2 || (frame[4] & 0xFF) != 0x80) {
            throw new AssertionError("not a D2 request: " + Arrays.toString(frame));
        }
        ByteBuffer dat = ByteBuffer.wrap(frame, 7, 16);
        int canId = dat.getInt();
        int dlc = dat.get();
        dat.get(); // FMT
        byte[] d = new byte[8];
        dat.get(d);
        if (canId != 0x7C0 || dlc != 8) {
            throw new AssertionError("D2 to CAN id " + Integer.toHexString(canId) + " DLC " + dlc);
        }
        int id = ((d[5] & 0xFF & ~0x20) << 8) | (d[4] & 0xFF);
        int pageNo = d[2] & 0xFF;
        int selector = 0;
        switch (d[0] & 0xFF) {
            case 0x80: {
                byte[] p = page(id, pageNo);
                int v = 6;
                for (int i = 0; i < 8; i++) {
                    if ((d[3] & (1 << i)) != 0) p[i] = d[v++];
                }
                if (v > 8) throw new AssertionError("mask " + Integer.toHexString(d[3] & 0xFF) + " needs more than V1 V2");
                break;
            }
            case 0x04:
                selector = d[6] & 0xFF;
                reads.add(new int[]{id, pageNo, selector});
                break;
            default:
                throw new AssertionError("unexpected CAN request " + Arrays.toString(d));
        }
        return okEvent(request, replyFrame(id, page(id, pageNo, selector)));
    }

    /**
     * A D2 ACK frame: STX, LEN, D2, 06, SEQ, 24-byte DAT (head with dtl 0 and sts DOCK|STOP|CHARGE,
     * CAN id, DLC 8, RTR 0, data, 2 pad), ETX.
     */
    static byte[] replyFrame(int canId, byte[] data) {
        ByteBuffer b = ByteBuffer.allocate(3 + 5 + 24);
        b.put((byte) 0x02).putShort((short) (5 + 24)).put((byte) 0xD2).put((byte) 0x06).putShort((short) 1);
        b.put(new byte[]{0, 0x00, 0x43, 0, 0, 0, 0, 0});
        b.putInt(canId).put((byte) 8).put((byte) 0).put(data).put(new byte[2]);
        b.put((byte) 0x03);
        return b.array();
    }

    /** What WipCommunicationManager posts for an ACK: the parsed reply with its request. */
    public static WipCommunicationEvent okEvent(MiimoRequest request, byte[] replyFrame) {
        WipDataBasicPacket reply = new WipDataBasicPacket();
        reply.setByteArrayAll(replyFrame);
        WipCommunicationEvent event = new WipCommunicationEvent(FakeMower.class);
        event.setResult(WipCommunicationEvent.Result.RESULT_OK);
        event.setResponsePacket(reply);
        event.setRequestPacket(request);
        return event;
    }
}
