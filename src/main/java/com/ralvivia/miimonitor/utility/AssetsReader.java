/*
 * Both public methods open a stream and pass it to read, which copies it in 1024-byte chunks and
 * decodes the bytes once at the end; an IOException is printed and becomes an empty string.
 */
package com.ralvivia.miimonitor.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a whole asset or raw resource as UTF-8 text.
 */
public class AssetsReader {

    public static String getText(Context context, String assetName) {
        try {
            return read(context.getAssets().open(assetName));
        } catch (IOException e) {
            e.printStackTrace();
            // An empty asset also gives "", so callers cannot tell failure from empty content.
            return "";
        }
    }

    public static String getTextRaw(Context context, int rawResId) {
        try {
            return read(context.getResources().openRawResource(rawResId));
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs even when reading throws, so the stream is closed before the caller's catch
            // sees the error.
            in.close();
        }
    }
}
