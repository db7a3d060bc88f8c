/*
 * Manages firmware files kept under the app's cache directory. createHrmFolders lays out per-model
 * MAIN and DISPLAY folders, while the motxml folder holds files that saveReproFile writes and
 * getReproFiles walks recursively. Metadata for each file is not read from the file itself: it
 * comes from a JSON ReproSoftInfo kept in default SharedPreferences, under a key built from the
 * file name without its extension. getLatestReproSoft, getVP9AReproInfo and getFileByReproInfo
 * rescan the folder on every call, filter that metadata by MotType and rank entries only through
 * ReproSoftInfo.convBiggerThan.
 */
package com.ralvivia.miimonitor.cloud.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.ralvivia.miimonitor.cloud.gson.MyGson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UtilFiles
{
    private static final String HRM300 = "HRM300";
    private static final String HRM500 = "HRM500";
    private static final String HRM310 = "HRM310";
    private static final String HRM520 = "HRM520";
    private static final String MOTXML = "motxml";
    private static final String MAIN = "MAIN";
    private static final String DISPLAY = "DISPLAY";
    private static final String PACK1 = "Pack1";
    private static final String PACK2 = "Pack2";
    private static final String PACK3 = "Pack3";

    public static void createHrmFolders(Context context)
    {
        String cachePath = context.getCacheDir().getPath();

        // HRM300 and HRM500 get a MAIN and a DISPLAY path each. HRM310 and HRM520 get MAIN plus
        // three Pack subfolders inside DISPLAY, so 4 + 8 = 12 paths are built.
        String[] hrmArray = { HRM300, HRM500, HRM310, HRM520 };
        String[] darray = { PACK1, PACK2, PACK3 };


        ArrayList<String> pathList = new ArrayList<String>();
        for (String hrm : hrmArray)
        {
            pathList.add(cachePath + "/" + hrm + "/" + MAIN);
            String dpath = cachePath + "/" + hrm + "/" + DISPLAY;

            if ( HRM310.equals(hrm) || HRM520.equals(hrm) ) {
                for (String val : darray) {
                    pathList.add(dpath + "/" + val);
                }

            } else {
                pathList.add(dpath);
            }
        }

        for (String path : pathList)
        {
            File dir = new File(path);
            if (!dir.exists()) {
                // mkdirs also creates missing parents, so a Pack path brings its DISPLAY folder
                // into existence too. Its boolean result is not checked.
                dir.mkdirs();
            }

        }
    }

    /**
     * Returns every regular file at any depth under the motxml folder, creating that folder first
     * if needed. An empty or missing tree yields an empty list rather than null.
     */
    public static ArrayList<File> getReproFiles(Context context)
    {

        File folder = getReproFolder(context);
        ArrayList<File> files = new ArrayList<>();
        collectFilesRecursively(files, folder);
        return files;
    }

    public static File getReproFolder(Context context)
    {
        File cache = context.getCacheDir();
        File folder = new File(cache,  MOTXML);
        if (!folder.exists())
        {
            folder.mkdirs();
        }
        return folder;
    }


    /**
     * Creates the file if it is missing, then writes dataByte over any previous content, because a
     * FileOutputStream opened without append truncates. Errors are printed and not rethrown, so
     * the caller gets no signal of failure.
     */
    public static void saveReproFile(Context context, String fileName, byte [] dataByte)
    {
        File folder = getReproFolder(context);
        File file = new File(folder, fileName);


        if ( !file.exists() )
        {
            try
            {
                file.createNewFile();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // Checked again because createNewFile may have failed, in which case nothing is written.
        if ( file.exists() )
        {
            FileOutputStream fileOutputStream = null;
            try
            {
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(dataByte);
                fileOutputStream.close();

            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (fileOutputStream != null)
                {
                    try
                    {
                        fileOutputStream.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Depth-first walk: a missing path is ignored, a directory recurses into its children, and a
     * regular file is added. listFiles returns null on an I/O error, which ends that branch.
     */
    private static void collectFilesRecursively(ArrayList<File> files, File f)
    {

        if(!f.exists())
        {
            return;
        }

        if ( f.isDirectory() )
        {
            File[] fileList = f.listFiles();

            if (fileList == null) return;

            for (File file : fileList) {
                collectFilesRecursively(files, file);
            }
        }
        else if ( f.isFile() )
        {
            files.add(f);
        }
    }

    /**
     * Strips only the last extension: "a.mot" gives "a", "a.b.mot" gives "a.b", and a name without
     * a dot is returned unchanged.
     */
    public static String getPrefixName(@NonNull String fName)
    {
        String retVal = fName;
        int idx = fName.lastIndexOf(".");
        if (idx != -1)
        {
            retVal = fName.substring(0, idx);
        }
        return retVal;
    }

    public static String getPrefixName(@NonNull File file)
    {
        return getPrefixName(file.getName());
    }

    @Nullable
    public static MyGson.ReproSoftInfo getLatestReproSoft(Context context, MotAnalyzer.MotType type)
    {

        // Keeps the first matching candidate and replaces it only when a later one convBiggerThan
        // it, so among equal entries the one met first in directory listing order wins. Returns
        // null if no file has metadata of the requested type.
        MyGson.ReproSoftInfo latestInfo = null;
        ArrayList<File> reproFiles = UtilFiles.getReproFiles(context);

        for (File file : reproFiles)
        {
            MyGson.ReproSoftInfo si = getReproSoftInfoByFileName(context, file);

            if (si == null) continue;

            if (type != si.getMotType()) continue;

            if (latestInfo == null)
            {
                latestInfo = si;
            }
            else if (si.convBiggerThan(latestInfo))
            {
                latestInfo = si;
            }
        }

        return latestInfo;
    }


    /**
     * Null when no metadata matches the type, or when no file name contains that metadata's
     * FileName.
     */
    public static @Nullable File getLatestReproFile(Context context, MotAnalyzer.MotType type)
    {
        MyGson.ReproSoftInfo latestInfo = getLatestReproSoft(context, type);
        File latestFile = getFileByReproInfo(context, latestInfo);
        return latestFile;
    }

    public static @Nullable File getFileByReproInfo(Context context, MyGson.ReproSoftInfo si)
    {
        if ( si != null ) {
            ArrayList<File> files = UtilFiles.getReproFiles(context);
            for (File file : files) {
                // Matches by substring, not equality, so the first listed file whose name contains
                // si.FileName is returned.
                if (file.getName().contains(si.FileName)) {
                    return file;
                }
            }
        }
        return null;
    }


    /**
     * Collects, unsorted, the metadata of every file of the given type; sortDescendOrder can rank
     * the result.
     */
    public static ArrayList<MyGson.ReproSoftInfo> getVP9AReproInfo(Context context, MotAnalyzer.MotType type)
    {
        ArrayList<MyGson.ReproSoftInfo> infoList = new ArrayList<>();

        ArrayList<File> reproFiles = UtilFiles.getReproFiles(context);

        for (File file : reproFiles )
        {
            MyGson.ReproSoftInfo si = getReproSoftInfoByFileName(context, file);
            if (si != null && type == si.getMotType())
            {
                infoList.add(si);
            }
        }

        return infoList;
    }

    private static @Nullable MyGson.ReproSoftInfo getReproSoftInfoByFileName(Context context, File file)
    {
        MyGson.ReproSoftInfo si = null;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // For example, a file named "x.mot" is looked up under PREFKEY_REPRO_FILE_x. A missing
        // entry or JSON that Gson cannot parse yields null, and callers skip that file.
        String prefkey = String.format("PREFKEY_REPRO_FILE_%s", UtilFiles.getPrefixName(file));
        String siStr = sp.getString(prefkey, null);
        if (siStr != null)
        {
            try
            {
                Gson g = new Gson();
                si = g.fromJson(siStr, MyGson.ReproSoftInfo.class);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return si;
    }

    /**
     * Sorts in place so that entries which convBiggerThan others come first. Pairs where neither
     * is bigger compare as 0 and keep their relative order, since Collections.sort is stable.
     */
    public static void sortDescendOrder( ArrayList<MyGson.ReproSoftInfo> infoList)
    {
        Collections.sort(infoList, new Comparator<MyGson.ReproSoftInfo>()
        {
            @Override
            public int compare(MyGson.ReproSoftInfo info1, MyGson.ReproSoftInfo info2)
            {
                if ( info1.convBiggerThan(info2) )
                {
                    return -1;
                }

                if ( info2.convBiggerThan(info1) )
                {
                    return 1;
                }

                return 0;
            }
        });
    }
}
