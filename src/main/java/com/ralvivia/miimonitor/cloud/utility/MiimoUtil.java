/*
 * Classifies firmware files by the folders above them and turns .mot files into .bin images. The
 * folder lookups walk up getParentFile until a matching ancestor is found. A folder named exactly
 * main or display decides the MotType, and a folder whose name contains HRM decides the hardware
 * variant. createBinFile feeds that MotType into MotAnalyzer.get, whose buffer size depends on it,
 * and writes the first parsed block to a file beside the source.
 */
package com.ralvivia.miimonitor.cloud.utility;

import com.ralvivia.miimonitor.cloud.utility.MotAnalyzer.MotType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MiimoUtil
{
    private static final String DISPLAY = "display";
    private static final String MAIN = "main";

    private static final String HRM = "HRM";

    private static final String BIN = ".bin";
    private static final String MOT = ".mot";

    /**
     * Starts at the file's parent, so the file's own name is never tested. The nearest matching
     * ancestor wins, and null is returned once the root is passed. The file must not be null.
     */
    public static MotType getFileType_MainOrDisp(File file)
    {
        File f = new File(file.getPath());
        while (true)
        {
            f = f.getParentFile();
            if (f == null)
            {
                return null;
            }

            String name = f.getName();
            if (MAIN.equals(name))
            {
                return MotType.MAIN;
            }
            else if (DISPLAY.equals(name))
            {
                return MotType.DISP;
            }
        }
    }

    /**
     * Returns the name of the nearest ancestor containing HRM, matched case-sensitively. Returns
     * null for a null or missing file, or when no ancestor matches.
     */
    public static String getFileType_Hrm(File file)
    {
        if (file == null)
        {
            return null;
        }

        if (!file.exists())
        {
            return null;
        }

        while (true)
        {
            file = file.getParentFile();
            if (file == null)
            {
                return null;
            }

            String name = file.getName();
            if (name.contains(HRM))
            {
                return name;
            }

        }
    }

    /**
     * Gives true when no HRM ancestor exists. Otherwise it gives true only when that folder name
     * contains 00, so a folder named HRM00 gives true and HRM01 gives false.
     */
    public static boolean getFileType_is7A_not7Z(File file)
    {
        boolean is7A_not7Z = true;
        String hrmType = MiimoUtil.getFileType_Hrm(file);
        if (hrmType != null)
        {
            if (hrmType.contains("00"))
            {
                is7A_not7Z = true;// 7A
            }
            else
            {
                is7A_not7Z = false; // 7Z
            }
        }
        return is7A_not7Z;
    }


    /**
     * Does nothing unless the path ends in .mot.
     */
    public static void createBinFile(File file)
    {
        if (!file.getPath().endsWith(MOT))
        {
            return;
        }
        File binFile = null;
        try
        {
            // A null MotType, from a file outside main or display folders, makes get throw. An
            // empty result makes get(0) throw. Either way the catch deletes the new bin file.
            ArrayList<MotAnalyzer.ADDT> addts = MotAnalyzer.get(file, getFileType_MainOrDisp(file));

            // Every .mot in the path is removed before .bin is appended, so fw.mot becomes fw.bin.
            binFile = new File(file.getPath().replace(MOT, "") + BIN);
            binFile.createNewFile();
            try (OutputStream outputStream = new FileOutputStream(binFile);
                 BufferedOutputStream bufOutputStream = new BufferedOutputStream(outputStream))
            {
                MotAnalyzer.ADDT addt = addts.get(0);
                long address = addt.address;
                ByteBuffer buf = ByteBuffer.allocate(8);
                // The header is the start address as an 8-byte big-endian long, followed by the
                // whole backing array of the block.
                buf.putLong(address);
                bufOutputStream.write(buf.array());
                bufOutputStream.write(addt.data.array());
                bufOutputStream.flush();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (binFile != null)
            {
                binFile.delete();
            }
        }
    }

    /**
     * Returns an empty string for non-.mot files and for files outside main or display folders.
     */
    public static String getVersion(File file)
    {
        if (!file.getPath().endsWith(MOT))
        {
            return "";
        }
        MotType type = getFileType_MainOrDisp(file);
        if (type == null)
        {
            return "";
        }
        switch (type)
        {
            case MAIN:
            case DISP:
                break;

            default:
                return "";
        }

        File binFile = new File(file.getPath().replace(MOT, BIN));
        BufferedInputStream bufInputStream = null;
        try
        {
            bufInputStream = new BufferedInputStream(new FileInputStream(binFile));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {

            try
            {
                if (bufInputStream != null)
                {
                    bufInputStream.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return "";
    }
}
