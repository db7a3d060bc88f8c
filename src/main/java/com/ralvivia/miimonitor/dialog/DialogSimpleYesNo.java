/*
 * Shows a full-screen yes/no confirmation with a title and a message. Each button dismisses the
 * dialog and then calls the matching method of OnClickDialogListener when one is set. onDismiss
 * also forwards every dismissal to an optional DialogInterface.OnDismissListener, so a caller can
 * learn of closes from either button as well as from other dismissal paths.
 */
package com.ralvivia.miimonitor.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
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

public class DialogSimpleYesNo extends DialogFragment {

    private String mTitle = "";
    private String mMessage = "";
    private DialogInterface.OnDismissListener mOnDissmissListener;

    private OnClickDialogListener dialogListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity());
        // requestFeature has to come before setContentView, or the window rejects it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_simple_yes_no);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //for custom dialog

        TextView TVTitle = (TextView) dialog.findViewById(R.id.text_title);
        TextView TVMsg = (TextView) dialog.findViewById(R.id.text_msg);
        Button btnPositive = (Button) dialog.findViewById(R.id.btn_positive);
        Button btnNegative = (Button) dialog.findViewById(R.id.btn_negative);

        TVTitle.setText(mTitle);
        TVMsg.setText(mMessage);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then reports Yes. The dismissal also reaches
                // mOnDissmissListener, so a caller that sets both listeners hears about one press
                // through each of them.
                dismiss();
                if (dialogListener != null) {
                    dialogListener.onClickYes();
                }
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (dialogListener != null) {
                    dialogListener.onClickNo();
                }
            }
        });

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super.onDismiss lets the fragment complete its own dismissal; the extra listener is
        // optional.
        super.onDismiss(dialog);
        if (mOnDissmissListener != null) {
            mOnDissmissListener.onDismiss(dialog);
        }
    }

    /**
     * Title and message are read only in onCreateDialog, so set them before showing the dialog.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public void setOnClickDialogListener(OnClickDialogListener listener) {
        this.dialogListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.mOnDissmissListener = listener;
    }

    public interface OnClickDialogListener {

        void onClickYes();

        void onClickNo();
    }
}
