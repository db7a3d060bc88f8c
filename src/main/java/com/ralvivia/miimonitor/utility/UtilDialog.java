/*
 * Builds CvDialog fragments through CvDialog.Builder and adds them to an AppCompatActivity's
 * support FragmentManager under fixed tags, so later calls can find or remove them by tag. Wait
 * and error dialogs share UTIL_DIALOG_TAG, message-style dialogs use MSG_DIALOG_TAG, and warning
 * dialogs use ERROR_DIALOG_TAG. Every add and remove is committed with commitAllowingStateLoss, so
 * it runs even after the activity has saved its state, though the change is lost if that saved
 * state is restored. Passing any other kind of Context or Activity shows and removes nothing.
 */
package com.ralvivia.miimonitor.utility;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.map.view.CvDialog;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;

public class UtilDialog {
    /**
     * Shared by the wait dialog and the error dialog, so showWaitDialog, showErrorDialog and
     * disWaitDialog each remove whichever of the two is registered under it.
     */
    public static final String UTIL_DIALOG_TAG = "f29c705e-8bb3-42f2-9870-4c7ab8dc3687";
    public static final int UTIL_DIALOG_CODE = 1723258830;
    /**
     * Tag for the OK, cancel, confirm and custom dialogs; nothing removes an earlier dialog under
     * it before adding a new one, so several can carry it at once.
     */
    public static final String MSG_DIALOG_TAG = "SHOW_MSG_DIALOG";
    private static final int DIALOG_ERROR_CUTTING = 764247962;
    private static final int DIALOG_ERROR_CUTTING_COVER_OPEN = 403123312;
    /**
     * Only showWarnDialog uses this tag, and it refuses to add a second dialog while one is
     * registered under it; dismiss(Context) leaves such a dialog in place.
     */
    private static final String ERROR_DIALOG_TAG = "error_dialog";
    private static final int DIALOG_ERROR = 98329312;

    public static void showWaitDialog(Context context) {
        showWaitDialog(context, null, context.getString(R.string.label_wait));
    }

    /**
     * showWaitDialog include disWaitDialog.
     */
    public static void showWaitDialog(Context context, String title, String message) {
        if (context instanceof AppCompatActivity) {
            // stop old dis
            disWaitDialog(context);

            // start new dis
            CvDialog.Builder builder = new CvDialog.Builder();
            builder.setRequestCode(UTIL_DIALOG_CODE);
            builder.setTitle(title);
            // A null message falls back to the same label_wait text that the one-argument overload
            // passes.
            builder.setMessage(message == null ? context.getString(R.string.label_wait) : message);
            builder.setCancelable(false);
            builder.setProgress(true);
            // The add runs in its own transaction after the removal in disWaitDialog; the
            // FragmentManager runs committed transactions in commit order, so the old dialog goes
            // before the new one appears.
            show(((AppCompatActivity) context).getSupportFragmentManager(), builder.create(), UTIL_DIALOG_TAG);
        }
    }

    /**
     * Removes the fragment registered under UTIL_DIALOG_TAG, whether it is a wait dialog or an
     * error dialog; when none is found it still commits an empty transaction.
     */
    public static void disWaitDialog(Context context) {
        if (context instanceof AppCompatActivity) {
            FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(UTIL_DIALOG_TAG);
            FragmentTransaction transaction = fm.beginTransaction();

            if (fragment != null)
                transaction.remove(fragment);

            transaction.commitAllowingStateLoss();
        }
    }

    public static void showErrorDialog(Context context, String message) {
        showErrorDialog(context, message, UTIL_DIALOG_CODE);
    }

    /**
     * Removes any wait dialog first, then shows an error with a single OK button under the same
     * tag, so the error takes the wait dialog's place. The builder is filled even for a context
     * that is not an AppCompatActivity, but then nothing is shown.
     */
    public static void showErrorDialog(Context context, String message, int requestCode) {
        disWaitDialog(context);

        CvDialog.Builder builder = new CvDialog.Builder();
        builder.setRequestCode(requestCode);
        builder.setTitle(context.getString(R.string.label_error));
        builder.setMessage(message);
        builder.setPositive(context.getString(android.R.string.ok));
        builder.setCancelable(false);

        if (context instanceof AppCompatActivity)
            show(((AppCompatActivity) context).getSupportFragmentManager(), builder.create(), UTIL_DIALOG_TAG);
    }

    /**
     * Confirm-titled dialog with only an OK button; unlike showErrorDialog it leaves any wait
     * dialog in place.
     */
    public static void showOkDialog(Activity activity, String message, int code) {
        CvDialog.Builder builder = new CvDialog.Builder();
        builder.setRequestCode(code);
        builder.setTitle(activity.getString(R.string.label_confirm));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositive(activity.getString(android.R.string.ok));
        DialogFragment fragmentDialog = builder.create();

        if (activity instanceof AppCompatActivity) {
            show(((AppCompatActivity) activity).getSupportFragmentManager(), fragmentDialog, MSG_DIALOG_TAG);
        }
    }

    /**
     * Same as showOkDialog, except the dialog has only a Cancel button.
     */
    public static void showCancelDialog(Activity activity, String message, int code) {
        CvDialog.Builder builder = new CvDialog.Builder();
        builder.setRequestCode(code);
        builder.setTitle(activity.getString(R.string.label_confirm));
        builder.setMessage(message);
        builder.setNegative(activity.getString(android.R.string.cancel));
        builder.setCancelable(false);
        DialogFragment fragmentDialog = builder.create();

        if (activity instanceof AppCompatActivity) {
            show(((AppCompatActivity) activity).getSupportFragmentManager(), fragmentDialog, MSG_DIALOG_TAG);
        }
    }

    public static void showConfirmDialog(Activity activity, String message, int requestCode) {
        showConfirmDialog(activity, message, requestCode, MSG_DIALOG_TAG);
    }

    /**
     * Shows OK and Cancel buttons under a tag the caller chooses, so dismiss(Context, String) and
     * isShow can address this dialog alone when the tag is not MSG_DIALOG_TAG.
     */
    public static void showConfirmDialog(Activity activity, String message, int requestCode, String tag) {
        CvDialog.Builder builder = new CvDialog.Builder();
        builder.setRequestCode(requestCode);
        builder.setTitle(activity.getString(R.string.label_confirm));
        builder.setMessage(message);
        builder.setPositive(activity.getString(android.R.string.ok));
        builder.setNegative(activity.getString(android.R.string.cancel));
        builder.setCancelable(false);
        DialogFragment fragmentDialog = builder.create();

        if (activity instanceof AppCompatActivity) {
            show(((AppCompatActivity) activity).getSupportFragmentManager(), fragmentDialog, tag);
        }
    }

    /**
     * Delegates with the platform's OK and Cancel labels.
     */
    public static void showCustomDialog(AppCompatActivity activity, String title, String message, int requestCode) {
        showCustomDialog(activity, title, message, activity.getString(android.R.string.ok),
            activity.getString(android.R.string.cancel), requestCode);
    }

    /**
     * The parameter is already an AppCompatActivity, so unlike the other show methods there is no
     * type check and the dialog is always added, under MSG_DIALOG_TAG.
     */
    public static void showCustomDialog(AppCompatActivity activity, String title, String message, String positive, String negative, int requestCode) {
        CvDialog.Builder builder = new CvDialog.Builder();
        builder.setRequestCode(requestCode);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositive(positive);
        builder.setNegative(negative);
        builder.setCancelable(false);
        DialogFragment fragmentDialog = builder.create();

        show(activity.getSupportFragmentManager(), fragmentDialog, MSG_DIALOG_TAG);
    }

    /**
     * add DialogFragment
     */
    public static void show(FragmentManager fm, DialogFragment dialog, String tag) {
        // Adds the dialog without a container view and does not check whether the tag is already
        // in use.
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(dialog, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * For any context other than an AppCompatActivity the dialog is dropped without being shown.
     */
    public static void show(Context context, DialogFragment dialog, String tag) {
        if (context instanceof AppCompatActivity) {
            FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
            show(fm, dialog, tag);
        }
    }

    /**
     * dismiss wait and message DialogFragments
     */
    public static void dismiss(Context context) {
        if (context instanceof AppCompatActivity) {
            FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // Both tags are removed in one transaction; a warning dialog under ERROR_DIALOG_TAG
            // stays.
            String[] tags = {UtilDialog.UTIL_DIALOG_TAG, UtilDialog.MSG_DIALOG_TAG};
            for (String tag : tags) {
                Fragment fragment = fm.findFragmentByTag(tag);
                if (fragment != null) {
                    ft.remove(fragment);
                }
            }

            ft.commitAllowingStateLoss();
        }

    }

    /**
     * dismiss one DialogFragment
     */
    public static void dismiss(Context context, String tag) {
        if (context instanceof AppCompatActivity) {
            FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null) {
                ft.remove(fragment);
                // Commits only when a fragment was found, unlike dismiss(Context), which always
                // commits.
                ft.commitAllowingStateLoss();
            }
        }

    }

    /**
     * True when the manager knows a fragment with this tag; a show whose transaction was committed
     * but not yet executed is not found. Always false for contexts that are not an
     * AppCompatActivity.
     */
    public static boolean isShow(Context context, String tag) {
        Fragment fragment = null;
        if (context instanceof AppCompatActivity) {
            FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
            fragment = fm.findFragmentByTag(tag);
        }

        return fragment != null;
    }

    /**
     * Shows a warning built from warn: the name of its kind as the title, its error message as the
     * body, and an OK button.
     */
    public static void showWarnDialog(Context context, MiimoResponse.ResHead.WARN warn) {
        FragmentManager fm = null;
        if (context instanceof AppCompatActivity) {
            fm = ((AppCompatActivity) context).getSupportFragmentManager();
        }
        if (fm == null)
            return;

        // 중복 노출 되지 않도록
        Fragment oldFragment = fm.findFragmentByTag(ERROR_DIALOG_TAG);
        // Returning here keeps the first warning on screen; a later warning is dropped, not
        // queued.
        if (oldFragment != null)
            return;

        CvDialog.Builder builder = new CvDialog.Builder();
        builder.setRequestCode(DIALOG_ERROR);
        builder.setCancelable(false);
        builder.setTitle(warn.kind.getName(context));
        builder.setMessage(warn.getErrorMessage(context));
        builder.setPositive(context.getString(android.R.string.ok));

        // Cutting-height errors replace the DIALOG_ERROR code set above with their own request
        // code and add a checkbox.
        if (warn.isCuttingHeightError()) {
            builder.setRequestCode(DIALOG_ERROR_CUTTING);
            // replaceAll takes a regex, so the dot is escaped to match a literal period; every
            // period is stripped, e.g. "Lower the blade." becomes "Lower the blade".
            builder.setCheckBox(context.getString(R.string.x_err_solve_107_2).replaceAll("\\.", ""), true);
        }

        show(fm, builder.create(), ERROR_DIALOG_TAG);
    }
}
