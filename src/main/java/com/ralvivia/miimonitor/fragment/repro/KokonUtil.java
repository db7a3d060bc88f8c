/*
 * Copies files into the app's cache directories with a 1024-byte buffer: copyCache copies an
 * existing file into the external cache, and assetToCache copies a bundled asset into the internal
 * cache and returns the new file.
 */
package com.ralvivia.miimonitor.fragment.repro;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class KokonUtil {
    /**
     * Returns silently on a null activity, a null file or a missing file; an IOException is
     * printed and not rethrown, so the caller cannot tell whether the copy happened.
     */
    public static void copyCache(Activity activity, File file) {
        File target;

        if (activity == null) return;
        if (file == null) return;
        if (!file.exists()) return;


        try {
            // The parent folder name goes into the file name, so a file "a.mot" in a folder "main"
            // becomes "Copy_main_a.mot".
            String fname = "Copy_" + file.getParentFile().getName() + "_" + file.getName();
            target = new File(activity.getExternalCacheDir(), fname);
            if (!target.exists()) target.createNewFile();

            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(file);
                fos = new FileOutputStream(target);
                byte[] bf = new byte[1024];
                int i;
                while (-1 != (i = fis.read(bf))) {
                    fos.write(bf, 0, i);
                }
            } finally {
                try {
                    if (fos != null) fos.close();
                } finally {
                    if (fis != null) fis.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies an asset into the internal cache under the same name. Returns null if the asset
     * cannot be opened or copied.
     */
    public static File assetToCache(Context context, String fname) {
        InputStream is = null;
        FileOutputStream out = null;
        File outfile = null;
        try {
            AssetManager as = context.getResources().getAssets();
            is = as.open(fname);
            outfile = new File(context.getCacheDir(), fname);
            out = new FileOutputStream(outfile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            is.close();

            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (outfile != null) {
                outfile.delete();
                outfile = null;
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return outfile;
    }
}
