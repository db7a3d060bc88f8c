/*
 * Builds the requests for a map transfer and decodes the reply frames, which count only when they
 * come from CAN id 0x7b3. createRequest opens the transfer with a 0xD3 request and
 * createRequestContinue asks for more. Replies are read as a header carrying a count (isOK,
 * getCount), as frames carrying two map points each (getPoints), or as a fixed end frame
 * (isEndPacket). The last two methods build bulk 0xD2 packets that read, or write back, the
 * signals listed in MiimoCanPageTable.
 */
package com.ralvivia.miimonitor.miimo.data;

import android.graphics.Point;
import android.support.annotation.NonNull;

import com.ralvivia.miimonitor.map.MapUtil;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MiimoPacketMap {

    public static MiimoRequest createRequest() {
        return MiimoRequest.request0xd3(true, false);
    }

    public static MiimoRequest createRequestContinue() {
        return MiimoRequest.requestUx1Continue();
    }

    public static boolean isOK(WipDataCanMessage canMessage) {
        byte[] data = canMessage.getData();
        // A header frame starts with 0xFF 0xFF; it throws if data has fewer than 2 bytes.
        return is7b3(canMessage) && data[0] == (byte)0xFF && data[1] == (byte)0xFF;
    }

    public static boolean isEndPacket(WipDataCanMessage canMessage) {
        byte[] data = canMessage.getData();
        byte[] endDetector = new byte[]{0x04,0x45,0x4E,0x44,0x00,0x00,0x00,0x00};
        // Arrays.equals needs the same length and bytes, so a frame that differs in length never
        // counts as the end.
        return is7b3(canMessage)
                && Arrays.equals(data ,endDetector);
    }

    public static boolean is7b3(WipDataCanMessage canMessage) {
        int id = canMessage.getCanId();
        return id == 0x7b3;
    }

    public static int getCount(WipDataCanMessage canMessage) {
        int count = 0;
        try {
            if (isOK(canMessage)) {
                byte[] data = canMessage.getData();
                byte[] source = new byte[2];
                // Copies bytes 3 and 4 as a big-endian signed short; for example 0x01 0x2C gives
                // 300, and values above 0x7FFF come back negative.
                System.arraycopy(data, 3, source, 0, source.length);
                ByteBuffer buf = ByteBuffer.allocate(2);
                buf.put(source);
                ((Buffer) buf).flip();
                count = buf.getShort();
            }
        } catch (Exception e) {
            // A short frame or any other failure is swallowed and the count stays 0.
            e.printStackTrace();
        }
        return  count;
    }

    @NonNull
    public static ArrayList<Point> getPoints(WipDataCanMessage canMessage) {
        ArrayList<Point> points = new ArrayList<>();
        try {
            if (is7b3(canMessage)) {
                byte[] data = canMessage.getData();
                ByteBuffer buf = ByteBuffer.wrap(data);
                byte[] check = new byte[2];
                // Skips the first 2 bytes, so the points come from bytes 2 to 4 and 5 to 7.
                buf.get(check);
                for (int i=0;i<2;i++) {
                    byte[] point = new byte[3];
                    buf.get(point);
                    ByteBuffer source = ByteBuffer.allocate(4);
                    // A leading zero pads the 3 bytes to a big-endian int; for example 0x12 0x34
                    // 0x56 becomes 0x00123456.
                    source.put((byte)0);
                    source.put(point);
                    ((Buffer) source).flip();
                    points.add(MapUtil.convert3bytesToPoint(source.getInt()));
                }
            }
        } catch (Exception e) {
            // If the frame is under 8 bytes, the underflow is caught and only the points already
            // decoded are returned.
            e.printStackTrace();
        }
        return  points;
    }

    public static ArrayList<MiimoRequest> createAllReadPackets() {
        List<MiimoCanPageTable.SignalEnumInterface> readAll = MiimoCanPageTable.getReloadSigsList();
        ArrayList<MiimoRequest> canPacket = new ArrayList<>();
        canPacket.addAll(MiimoRequest.request0xd2(MiimoCanManager.getCanDataForGetStatus(readAll)));
        return canPacket;
    }

    public static ArrayList<MiimoRequest> createAllSetPackets() {
        MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
        for (MiimoCanPageTable.SignalEnumInterface sei : MiimoCanPageTable.getSettingable()) {
            // Each settable signal is written with its current value from getVal.
            builder.put(sei, sei.getVal());
        }
        return MiimoRequest.request0xd2(builder.create());
    }
}
