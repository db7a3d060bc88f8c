/*
 * A compound view showing a help icon; tapping it builds a CvDialog with a title, message and
 * image read from XML attributes, a fixed title icon and an OK button, and shows it via
 * UtilDialog.
 */
package com.ralvivia.miimonitor.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.map.view.CvDialog;
import com.ralvivia.miimonitor.utility.UtilDialog;

public class CvFunctionHelp extends LinearLayout {

    /**
     * Null when the matching attribute is not defined in the layout.
     */
    private String dialogTitle,dialogMessage;
    /**
     * Stays 0 when no image attribute is given.
     */
    private int dialogImgRes;

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.customview_func_help, this);
        ImageView btnHelp = (ImageView) findViewById(R.id.cv_fuh_btn);

        // The listener reads the fields only at click time, so registering it before the
        // attributes are read below does no harm.
        btnHelp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment
                        dialog = new CvDialog
                        .Builder()
                        .setTitle(dialogTitle)
                        .setTitleDrawable(R.drawable.ic_menu_legalinfo)
                        .setMessage(dialogMessage)
                        .setExplainImage(dialogImgRes)
                        .setPositive(getContext().getString(android.R.string.ok))
                        .create();
                UtilDialog.show(getContext(), dialog, "");
            }
        });

        // The values are read only here and have no setters, so they cannot change after
        // construction.
        TypedArray ta = context.obtainStyledAttributes(
                attrs, R.styleable.CvFunctionHelp);

        dialogTitle = ta.getString(R.styleable.CvFunctionHelp_cvFunctionHelpTitle);
        dialogMessage = ta.getString(R.styleable.CvFunctionHelp_cvFunctionHelpMessage);
        dialogImgRes = ta.getResourceId(R.styleable.CvFunctionHelp_cvFunctionHelpImage, 0);
        ta.recycle();
    }

    public CvFunctionHelp(Context context) {
        super(context);
        // The code-only constructor passes null attrs, so all three values come from the theme or
        // defaults.
        init(context, null);
    }

    public CvFunctionHelp(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CvFunctionHelp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CvFunctionHelp(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

}
