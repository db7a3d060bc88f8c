/*
 * Writes logging events to a text file. From onCreate to onDestroy the fragment is registered on
 * the EventBusLogging Otto bus, and each EventBusDataLogging event it receives becomes one
 * timestamped line in mPW; while mPW is null every event is dropped. onPause asks the media
 * scanner to index mFilePath, and onDestroy unregisters before closing the writer. Static helpers
 * format millisecond times with SimpleDateFormat in the default locale.
 */
package com.ralvivia.miimonitor.utility;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.squareup.otto.Subscribe;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UtilFragmentLogging extends Fragment {
    private static final String FORMAT_LOG_FILENAME = "log_%s.txt";
    private static final String DATE_FORMAT_HH_MM_SS_SSS = "HH:mm:ss.SSS";
    private static final String DATE_FORMAT_YYYY_M_MDD_H_HMMSS = "yyyyMMdd_HHmmss";

    /**
     * Writer for the log file; onDestroy closes it.
     */
    @Nullable
    private PrintWriter mPW = null;
    /**
     * Path handed to the media scanner in onPause; when it is null the scan is skipped.
     */
    @Nullable
    private String mFilePath = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // otto 연결
        EventBusLogging.get().register(this);
    }


    @Override
    public void onPause() {
        super.onPause();

        if (mFilePath != null) {
            // make the log file visible to the media scanner
            MediaScannerConnection.scanFile(getActivity().getApplicationContext(), new String[]{mFilePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            // Logs the scanned path and the media Uri, or an empty string when the
                            // scan returned no Uri.
                            UtilLogy.d("", path + " :: " + (uri == null ? "" : uri.toString()));
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before the close stops the bus from delivering new events to a closed
        // writer.
        EventBusLogging.get().unregister(this);

        if (mPW != null) {
            mPW.close();
        }

        super.onDestroy();
    }

    /**
     * The output has no date, e.g. "14:03:09.125".
     */
    public String getHHmmssSSS(long millis) {
        // get date time with Calendar()
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        Date date = cal.getTime();

        // format
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_HH_MM_SS_SSS, Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * Formats as eight date digits, an underscore and six time digits; the no-argument overload
     * uses the current time.
     */
    public static String getyyyymmddhhmmss(long millis) {
        // get date time with Calendar()
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        Date date = cal.getTime();

        // format
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_YYYY_M_MDD_H_HMMSS, Locale.getDefault());
        return dateFormat.format(date);
    }

    public static String getyyyymmddhhmmss() {
        // get current date time with Calendar()
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();

        // format
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT_YYYY_M_MDD_H_HMMSS, Locale.getDefault());
        return dateFormat.format(date);
    }

    /**
     * pattern may be any SimpleDateFormat pattern; an invalid one makes the constructor throw
     * IllegalArgumentException.
     */
    public static String getTimeString(String pattern, long millis) {
        // get date time with Calendar()
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        Date date = cal.getTime();

        // format
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return dateFormat.format(date);
    }

    @Subscribe
    public void onEventBusDataLogging(EventBusDataLogging event) {
        if (mPW == null)
            return;

        String sTime = getHHmmssSSS(event.timeMillis);
        String str = event.message;
        mPW.println(sTime + " " + str);
        // Flushing after each line puts it in the file at once, instead of waiting until the
        // buffer fills or the writer is closed.
        mPW.flush();
    }

}
