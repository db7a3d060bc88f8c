/*
 * Records crashes in a text file in the external cache directory, then hands them on. The
 * constructor captures whatever default handler is installed at that moment, so the reporter
 * should be built before it replaces that handler. On an uncaught exception it appends a
 * timestamped stack trace with one level of cause to errorlog.txt. It then starts ActivityClearTop
 * and forwards to the captured handler.
 */
package com.ralvivia.miimonitor.utility;

import android.content.Context;
import android.text.format.DateFormat;

import com.ralvivia.miimonitor.activity.sp.ActivityClearTop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Calendar;

public class UncaughtExceptionReporter implements Thread.UncaughtExceptionHandler {

    private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";
    private static final String ERRORLOG_TXT = "errorlog.txt";
    private static final String FORMAT_CAUSED_BY = "Caused by: %s";
    private static final String FORMAT_AT = "\tat %s(%s:%d)";

    /**
     * Handler that was the default when this reporter was built; uncaughtException forwards every
     * crash to it.
     */
    private Thread.UncaughtExceptionHandler mDefaultUEH;
    private Context mContext;

    public UncaughtExceptionReporter(Context context) {
        this.mContext = context;
        mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Logging failures are caught here so the clear-top start and the forwarding still run.
        try {
            // エラーログを出力する
            saveErrorText(e);
        }catch(Exception e2){
            e2.printStackTrace();
        }

        ActivityClearTop.startClearTop(mContext);

        // 既定のUncaughtExceptionHandlerを呼ぶ
        mDefaultUEH.uncaughtException(t, e);
    }

    private void saveErrorText(Throwable e) throws Exception {
        if(e==null)
            return;

        File fileDir = mContext.getExternalCacheDir();
        // Without external storage nothing is logged, and only the default handler reports the
        // crash.
        if(fileDir == null)
            return;
        File file = new File( fileDir.getPath() + File.separator + ERRORLOG_TXT);
        FileOutputStream out;
        try{
            out = new FileOutputStream(file, true);
        }catch(Exception e2){
            e2.printStackTrace();
            return;
        }
        PrintWriter writer = new PrintWriter(out);

        StringBuilder buf = new StringBuilder();
        // Each record holds the date line, the throwable's toString, its frames, then, if present,
        // a Caused by line and the cause's frames; deeper causes are not written.
        CharSequence dateStr = DateFormat.format(DATE_FORMAT, Calendar.getInstance());
        writer.println(dateStr);
        writer.println(e.toString());
        for(StackTraceElement ele : e.getStackTrace()){
            writer.println(String.format(FORMAT_AT, ele.getClassName(), ele.getMethodName(), ele.getLineNumber()));
        }
        Throwable cause = e.getCause();
        if(e.getCause() != null){
            writer.println( String.format(FORMAT_CAUSED_BY, cause.toString()) );
            for(StackTraceElement ele : cause.getStackTrace()){
                writer.println(String.format(FORMAT_AT, ele.getClassName(), ele.getMethodName(), ele.getLineNumber()));
            }
        }
        writer.close();
    }
}
