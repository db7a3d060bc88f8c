/*
 * Shows a full-screen message dialog with a title, a message and one button. Pressing the button
 * dismisses the dialog and then calls the optional OnClickDialogSimpleListener. Title and message
 * are read only once, in onCreateDialog, so the setters have to run before the dialog is shown.
 */
package com.ralvivia.miimonitor.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;

public class DialogSimple extends DialogFragment {

    private String mTitle = "";
    private String mMessage = "";

    private OnClickDialogSimpleListener dialogSimpleListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity());
        // requestFeature has to come before setContentView, or the window rejects it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_simple);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //for custom dialog

        TextView TVTitle = (TextView) dialog.findViewById(R.id.text_title);
        TextView TVMsg = (TextView) dialog.findViewById(R.id.text_msg);
        Button btnPositive = (Button) dialog.findViewById(R.id.btn_positive);

        TVTitle.setText(mTitle);
        TVMsg.setText(mMessage);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling back; with no listener set, the button only closes the
                // dialog.
                dismiss();
                if (dialogSimpleListener != null) {
                    dialogSimpleListener.onClickOk();
                }
            }
        });

        return dialog;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setOnClickDialogSimpleListener(OnClickDialogSimpleListener dialogSimpleListener) {
        this.dialogSimpleListener = dialogSimpleListener;
    }

    public interface OnClickDialogSimpleListener {

        void onClickOk();
    }
}
