/*
 * Builds two app-exit dialogs through UtilDialog.showCustomDialog, each titled label_exit_app and
 * tagged MSG_DIALOG_TAG, each with its own request code; a context that is not an
 * AppCompatActivity shows nothing.
 */
package com.ralvivia.miimonitor.utility;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.ralvivia.miimonitor.R;

public class UtilDialog2 {
    public static final int DIALOG_CODE_EXIT_APP = 61873236;
    public static final int DIALOG_CODE_EXIT_SAVE = 41323412;

    public static void showExitAppDialog(Context context) {
        String title = context.getString(R.string.label_exit_app);
        String message = context.getString(R.string.msg_exit_app);

        if (context instanceof AppCompatActivity) {
            UtilDialog.showCustomDialog((AppCompatActivity)context, title, message, DIALOG_CODE_EXIT_APP);
        }
    }

    public static void showSaveConfirmDialog(Context context, boolean bLogout) {
        if (context instanceof AppCompatActivity) {
            String title = context.getString(R.string.label_exit_app);
            String message = context.getString(R.string.msg_exit_app_2);
            String positive = context.getString(android.R.string.ok);
            // When bLogout is true the negative button reads label_logout instead of Cancel; the
            // request code is DIALOG_CODE_EXIT_SAVE either way.
            String negative = context.getString(bLogout ? R.string.label_logout : android.R.string.cancel);
            UtilDialog.showCustomDialog((AppCompatActivity)context, title, message, positive, negative, DIALOG_CODE_EXIT_SAVE);
        }
    }

}
