/*
 * Parses Motorola S-record (.mot) firmware text into binary images and reads the version header
 * from such files. get places every S2 and S3 data record into a 0xFF-filled buffer whose length
 * comes from the MotType. Offsets are relative to the first record's address, and an ADDT block is
 * emitted when a termination record appears. convertMotToBin writes the first block as a 4-byte
 * address header plus the data. getMrbtAndVerFromMot reads the second line and decodes a
 * one-character tag and a three-part version from fixed offsets.
 */
package com.ralvivia.miimonitor.cloud.utility;

import android.text.TextUtils;

import com.ralvivia.miimonitor.utility.UtilLogy;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class MotAnalyzer
{
    private static final String REGEX_BR = "\\r?\\n";
    
    private static final String S0 = "S0";
    private static final String S2 = "S2";
    private static final String S3 = "S3";
    private static final String S7 = "S7";
    private static final String S8 = "S8";
    private static final String S9 = "S9";
    
    private static final String MOT = ".mot";

    private static final String BIN = ".bin";
    
    /**
     * Each constant fixes the image buffer size used by get, in bytes: 12240 for REPROSOFT and 512
     * * 1024 = 524288 for MAIN and DISP.
     */
    public enum MotType
    {
        REPROSOFT(12240),
        MAIN(512 * 1024),
        DISP(512 * 1024);

        private static final String MAIN_NAME = "Main";

        private static final String DISPLAY = "Display";

        private int size = 0;
        
        /**
         * Enum constants are single shared instances, so file, isVP7A and fileHash set through one
         * reference are seen by every user of that constant.
         */
        private File file;

        /**
         * Stays true until setFile finds an HRM ancestor whose name lacks 00.
         */
        private boolean isVP7A = true;

        public HashMap<MotType, File> fileHash;

        private MotType(int size)
        {
            this.size = size;
        }
        
        public int getSize()
        {
            return this.size;
        }

        /**
         * Returns this so calls can be chained, as in MotType.MAIN.setFile(f).getFile(). isVP7A
         * keeps its previous value when the file is missing or has no HRM ancestor.
         */
        public MotType setFile(File file)
        {
            this.file = file;
            String hrm = MiimoUtil.getFileType_Hrm(file);
            if (!TextUtils.isEmpty(hrm))
            {
                isVP7A = hrm.contains("00");
            }
            return this;
        }

        /**
         * Replaces the map on each call, holding the given files under MAIN and DISP.
         */
        public void setFiles(File main, File disp)
        {
            fileHash = new HashMap<>();
            fileHash.put(MAIN, main);
            fileHash.put(DISP, disp);
        }

        public File getFile()
        {
            return this.file;
        }

        public boolean isVP7A()
        {
            return isVP7A;
        }

        /**
         * REPROSOFT matches no case and gets an empty string.
         */
        public String getNameForCloud()
        {
            String name = "";
            switch (this)
            {
                case DISP:
                    name = DISPLAY;
                    break;
                case MAIN:
                    name = MAIN_NAME;
                    break;
            }
            return name;
        }
    }

    /**
     * A contiguous image. address is the first data record's address, data is the image rewound to
     * position 0, and lastAddress is the last byte written by a data record.
     */
    public static class ADDT
    {
        public int address;
        public ByteBuffer data;
        /**
         * Concatenates the chunks in order into one new buffer sized to their total length. An
         * empty list gives an empty buffer.
         */
        public static ADDT newInstance(int address, ArrayList<byte[]> chunks)
        {
            int size = 0;
            for (byte[] chunk : chunks)
            {
                size += chunk.length;
            }
            ByteBuffer data = ByteBuffer.allocate(size);
            for (byte[] chunk : chunks)
            {
                data.put(chunk);
            }
            ADDT addt = new ADDT();
            addt.address = address;
            data.rewind();
            addt.data = data;
            return addt;
        }


        public int lastAddress;
    }

    public static ArrayList<ADDT> get(File file, MotType type) throws Exception
    {
        ArrayList<ADDT> addts = new ArrayList<>();

        BufferedReader reader = new BufferedReader(new FileReader(file));
        try
        {

        String text;

        // Unwritten gaps keep 0xFF, so each emitted image has the full type size even when the
        // records cover less.
        byte[] empty = new byte[type.getSize()];
        for (int i = 0; i < empty.length; i++)
        {
            empty[i] = (byte) 0xFF;
        }
        ArrayList<byte[]> chunks = new ArrayList<>();

        // startAddress is fixed by the first data record and never reset, so every later record is
        // placed relative to it.
        Integer startAddress = null;
        int lastAddress = -1;


        while ((text = reader.readLine()) != null)
        {
            if (text.startsWith(S2) || text.startsWith(S3))
            {
                // is3 is true for S2 records, which carry a 3-byte address. S3 records carry 4
                // bytes.
                boolean is3 = text.startsWith(S2);

                // Skips the two-character record type and the two-character byte count.
                int bytesStartPos = 4;
                text = text.substring(bytesStartPos);

                int readSize = (is3) ? 3 : 4;
                    
                
                int addressStartPos = 0;
                String addressHex = text.substring(addressStartPos, addressStartPos + readSize * 2);

                long address = Long.parseLong(addressHex, 16);
                
                // Only the low 24 bits of the address are kept, so an S3 address of 0x01001000
                // becomes 0x001000.
                address = address & 0xffFFff;

                if (startAddress == null)
                {
                    startAddress = (int) address;
                }


                int bytesNextPos = addressStartPos + readSize * 2;
                text = text.substring(bytesNextPos);

                // drop the trailing checksum byte
                int bytesEndPos = text.length() - 2;

                text = text.substring(0, bytesEndPos);

                // For the record S2080010000102037F, the address is 0x001000. The remaining
                // 0102037F loses its checksum 7F, and the three bytes 01 02 03 are decoded.
                int dataSize = text.length() / 2;
                ByteBuffer data = ByteBuffer.allocate(dataSize);
                for (int i = 0; i < dataSize; i++)
                {
                    int a = i * 2;
                    String cbyte = text.substring(a, a + 2);
                    byte b = (byte) Integer.parseInt(cbyte, 16);
                    data.put(b);
                }
                byte[] result = data.array();
                // A record below startAddress, or one ending past the buffer, makes arraycopy
                // throw and ends the parse. With startAddress 0x1000 the example lands at offset 0
                // and sets lastAddress to 0x1002.
                System.arraycopy(result, 0, empty, (int) address - startAddress, result.length);
                lastAddress = (int) address + result.length - 1;
            }
            else if (text.startsWith(S7) ||  text.startsWith(S8) || text.startsWith(S9))
            {
                // On S7, S8 or S9 the whole buffer is copied into one ADDT. A terminator seen
                // before any data record adds nothing, and later terminators copy the same shared
                // buffer again.
                chunks = new ArrayList<>();
                chunks.add(empty);

                if (startAddress != null)
                {
                    ADDT addt = ADDT.newInstance(startAddress, chunks);
                    addt.lastAddress = lastAddress;
                    addts.add(addt);
                }
            }
        }

        return addts;
        }
        finally
        {
            // The reader is closed whether parsing returns or throws.
            reader.close();
        }
    }

    /**
     * Returns {tag, version}. Each stays empty when the file is missing, when its first 100
     * characters hold fewer than two lines, or when parsing fails. A version failure keeps a tag
     * already decoded.
     */
    public static String[] getMrbtAndVerFromMot(File file)
    {
        String[] ret = new String[] {"", ""};

        if (!file.exists())
        {
            return ret;
        }

        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new FileReader(file));
            int readBufCount = 100;
            char[] cs = new char[readBufCount];
            // A single read of at most 100 characters is made, so only the part of the second line
            // within that span is examined.
            reader.read(cs);
            String[] lines = new String(cs).split(REGEX_BR);

            if (lines.length < 2)
            {
                return ret;
            }

            // The labeled loop runs at most once, and break loop serves as the early exit from
            // each step.
            loop: while (true)
            {
                String line = lines[1];
                int lenByte;
                try
                {
                    // the record type digit gives the address length
                    int lenChar = Integer.valueOf(line.substring(1, 2));
                    lenChar++;

                    // The address length is the record type digit plus one, in bytes, and lenByte
                    // counts its hex characters. S0 gives 2 bytes and 4 characters, S2 gives 3
                    // bytes and 6 characters.
                    lenByte = lenChar * 2;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    break loop;
                }

                try
                {
                    // MR BT
                    int mrBtPos = lenByte + 4;
                    // The byte after the type, the two-character count and the address is turned
                    // into a one-character string using the platform charset.
                    String strMrbt = line.substring(mrBtPos, mrBtPos + 2);
                    int mrBtHex = Integer.valueOf(strMrbt, 16);
                    byte mrBt = (byte) mrBtHex;
                    String mrbt = new String(new byte[] {mrBt});
                    ret[0] = mrbt;

                    // version
                    int verPos = mrBtPos + 2;
                    // The version occupies the next 12 hex characters, which are six ASCII digits.
                    if (line.length() >= verPos + 12)
                    {
                        line = line.substring(verPos, verPos + 12);
                    }

                    int byteverlen = line.length() / 2;
                    ByteBuffer bufAscii = ByteBuffer.allocate(byteverlen);
                    for (int i = 0; i < byteverlen; i++)
                    {
                        int a = i * 2;
                        String strbyte = line.substring(a, a + 2);
                        byte b = (byte) Integer.parseInt(strbyte, 16);
                        bufAscii.put(b);
                    }
                    byte[] aascii = bufAscii.array();
                    String aa = new String(aascii);
                    // Each pair of digits is parsed as decimal, which drops leading zeros, so
                    // ASCII 010203 gives 1.2.3.
                    String big = Integer.valueOf(aa.substring(0, 2)) + "";
                    String mid = Integer.valueOf(aa.substring(2, 4)) + "";
                    String small = Integer.valueOf(aa.substring(4, 6)) + "";

                    ret[1] = big + "." + mid + "." + small;
                }
                catch (NumberFormatException nfe)
                {
                    // Non-numeric version text is logged with the file name and leaves ret[1]
                    // empty.
                    UtilLogy.w("", "getMrbtAndVerFromMot " + file.getName());
                    break loop;
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    break loop;
                }
                break loop;
            }
        }
        catch (NumberFormatException nfe)
        {
            UtilLogy.w("", "getMrbtAndVerFromMot " + file.getName());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Each call reads and parses the file again.
     */
    public static String getVersionMot(File file)
    {
        return getMrbtAndVerFromMot(file)[1];
    }

    /**
     * Reads the file again on every call, just like getVersionMot.
     */
    public static String getMrbtMot(File file)
    {
        return getMrbtAndVerFromMot(file)[0];
    }

    /**
     * Writes only the first ADDT from get to a .bin beside the source, after a 4-byte big-endian
     * start address. It returns without writing for a non-.mot name, an existing bin when
     * isOverwrite is false, or no parsed blocks. Write errors are printed and rethrown.
     */
    public static void convertMotToBin(File file, MotType type, boolean isOverwrite) throws Exception
    {
        String fileName = file.getName();
        if (!fileName.endsWith(MOT))
        {
            return;
        }

        // replace changes every .mot in the name, for example app.mot to app.bin.
        File binFile = new File(file.getParentFile(), fileName.replace(MOT, BIN));
        if ((!isOverwrite) && binFile.exists())
        {
            return;
        }

        ArrayList<ADDT> addts = MotAnalyzer.get(file, type);

        if (addts.size() ==  0)
        {
            return;
        }

        OutputStream outputStream = null;
        BufferedOutputStream bufOutputStream = null;
        try
        {
            outputStream = new FileOutputStream(binFile);
            bufOutputStream = new BufferedOutputStream(outputStream);

            ADDT addt = addts.get(0);
            int address = addt.address;
            ByteBuffer buf = ByteBuffer.allocate(4);
            buf.putInt(address);
            bufOutputStream.write(buf.array());

            ByteBuffer data = addt.data;
            // Copies in slices of at most 1024 bytes. Each get advances the buffer's position, so
            // the block's data is left fully consumed.
            while (data.remaining() > 0)
            {
                int size = data.remaining();
                if (size > 1024)
                {
                    size = 1024;
                }
                byte[] d = new byte[size];
                data.get(d);
                bufOutputStream.write(d);
            }
            bufOutputStream.flush();
            // Closing and nulling here means the finally block closes the stream only after a
            // failure.
            bufOutputStream.close();
            bufOutputStream = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (bufOutputStream != null)
                {
                    bufOutputStream.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
