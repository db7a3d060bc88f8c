/*
 * Copies files into the app's cache directories. copyCache duplicates an existing file into the
 * external cache under a name built from its parent folder and its own name. assetToCache extracts
 * a packaged asset into the internal cache and hands back the new File. Both stream in 1024-byte
 * blocks and report I/O errors by printing the stack trace instead of throwing.
 */
package com.ralvivia.miimonitor.cloud.utility;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CacheCopyUtil
{

    private static final String COPY = "Copy_";

    /**
     * Returns silently for a null context, a null file or a missing file. Opening the output
     * stream truncates, so the copy replaces any earlier copy of the same name.
     */
    public static void copyCache(Context context, File file)
    {
        if (context == null)
        {
            return;
        }

        if (file == null)
        {
            return;
        }

        if (!file.exists())
        {
            return;
        }

        try
        {
            // The copy name joins the prefix, the parent folder name and the file name, so
            // logs/a.txt becomes Copy_logs_a.txt. Files with equal names in different folders
            // therefore get separate copies.
            File fileCopy = new File(context.getExternalCacheDir(), COPY + file.getParentFile().getName() + "_" + file.getName());
            if (!fileCopy.exists())
            {
                fileCopy.createNewFile();
            }

            try (InputStream in = new FileInputStream(file);
                 OutputStream out = new FileOutputStream(fileCopy))
            {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, and only the len bytes actually read are
                // written on each pass.
                while ((len = in.read(buf)) != -1)
                {
                    out.write(buf, 0, len);
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Copies the asset called name into getCacheDir() under the same name. Returns null if the
     * asset cannot be opened or copied.
     */
    public static File assetToCache(Activity activity, String name)
    {
        InputStream in = null;
        OutputStream out = null;
        File file = null;

        try
        {
            in = activity.getResources().getAssets().open(name);

            file = new File(activity.getCacheDir(), name);
            out = new FileOutputStream(file);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1)
            {
                out.write(buf, 0, len);
            }
            // Each stream is nulled after a successful close so the finally block does not close
            // it again.
            in.close();
            in = null;

            out.flush();
            out.close();
            out = null;

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // A partly written cache file is deleted and null is returned, so a failed copy leaves
            // no truncated asset behind.
            if (file != null)
            {
                file.delete();
                file = null;
            }
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
}
