/*
 * Appends text lines to a named file in the app's external cache directory. newInstance resolves
 * the file once. When no external cache directory exists the file stays null and write does
 * nothing. Each write opens the file in append mode, prints one line and closes it.
 */
package com.ralvivia.miimonitor.utility;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class ManagerLocalLogging {

    /**
     * Default file name offered to callers of newInstance; this class does not read it itself.
     */
    public static final String NAME = "debug.txt";
    private File file;
    private Context context;

    private ManagerLocalLogging() {
    }

    @NonNull
    public static ManagerLocalLogging newInstance(Context context, String name) {
        ManagerLocalLogging l = new ManagerLocalLogging();
        l.context = context;
        File fileDir = context.getExternalCacheDir();
        if (fileDir != null) {
            l.file = new File(fileDir.getPath(), name);
        }
        return l;
    }

    public void write(CharSequence message) {
        if (file == null)
            return;
        FileOutputStream out;
        try {
            out = new FileOutputStream(file, true);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        PrintWriter writer = new PrintWriter(out);
        writer.println(message);
        // Closing flushes the PrintWriter buffer; without it the line could stay unwritten.
        writer.close();
    }


}
