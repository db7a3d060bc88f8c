/*
 * Shows a full-screen dialog with no title bar, with two NumberPickers for hour and minute plus
 * SET and cancel buttons. The caller sets the title, starting time and listener before the dialog
 * is built, since onCreateDialog reads them once. initNumberPicker gives each picker its range and
 * two-digit labels, then setColorNumberPicker restyles it through reflection on NumberPicker's
 * private fields. SET reads both pickers and hands the values to the listener; cancel just closes
 * the dialog.
 */
package com.ralvivia.miimonitor.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;

import java.lang.reflect.Field;
import java.util.Locale;

public class DialogTimer extends DialogFragment implements View.OnClickListener {

    private static final String FORMAT_DEC_2DIGIT = "%02d";
    /**
     * Names of private NumberPicker fields looked up by reflection; if one is not found,
     * getDeclaredField throws and setColorNumberPicker catches it, leaving that picker's styling
     * incomplete.
     */
    private static final String M_INPUT_TEXT = "mInputText";
    private static final String M_SELECTION_DIVIDER = "mSelectionDivider";
    private static final String M_SELECTOR_WHEEL_PAINT = "mSelectorWheelPaint";

    private String mTitle = "";             //Title
    private int mHour = 0;              //Hour
    /**
     * Starting values, applied in initNumberPicker, which should lie within the pickers' 0 to 23
     * and 0 to 59 ranges.
     */
    private int mMinite = 0;            //Minite

    private View focusView;
    private NumberPicker numpick_h;
    private NumberPicker numpick_m;

    public interface OnClickDialogTimerListener {
        public void onClickSet(int hour, int minute);
    }
    private OnClickDialogTimerListener timerDialogListener;

    /**
     * Create Timer dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = new Dialog(getActivity());

        // Remove the title
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Full Screen
        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // View of Layout
        dlg.setContentView(R.layout.dialog_timer);
        // Window's back color to transparent
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Get resources(Title,Numberpicker)
        TextView textTitle = (TextView) dlg.findViewById(R.id.text_title);
        Button btnSet = (Button) dlg.findViewById(R.id.btn_positive);
        Button btnCancel = (Button) dlg.findViewById(R.id.btn_negative);

        // Focus target used to pull focus off the pickers before their values are read.
        focusView = dlg.findViewById(R.id.focus_view);
        numpick_h = (NumberPicker) dlg.findViewById(R.id.numpick_h);
        numpick_m = (NumberPicker) dlg.findViewById(R.id.numpick_m);

        // Set default
        textTitle.setText(mTitle);      // Title
        initNumberPicker();

        // Setting listener
        btnSet.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        return dlg;
    }

    /**
     * Clicked Dialog
     */
    @Override
    public void onClick(View v) {
        // Moving focus away from a picker makes it commit any text typed into its field, so
        // getValue below sees the typed value rather than the old one.
        focusView.requestFocus();   //Input of current value reflection
        switch (v.getId()) {
            case R.id.btn_positive:
                // Without a listener, SET does nothing and the dialog stays open.
                if(timerDialogListener == null) {
                    return;
                }
                // Acquisition of Timer Value
                int hour = numpick_h.getValue();
                int minu = numpick_m.getValue();
                timerDialogListener.onClickSet(hour, minu);      //Call onClickSet
                dismiss();  //Close Dialog
                break;
            case R.id.btn_negative:
                dismiss();  //Close Dialog
             break;
        }
    }

    /**
     * NumberPicker(Hour&Minutes)
     */
    private void initNumberPicker() {
        // HOUR
        numpick_h.setMinValue(0);
        numpick_h.setMaxValue(23);
        // The label array must hold max minus min plus one entries, here 24 for 0 to 23; value 7
        // shows as "07", and Locale.US keeps the digits ASCII whatever the device locale.
        String[] hours = new String[24];
        for (int hour = 0; hour < 24; hour++) {
            hours[hour] = String.format(Locale.US, FORMAT_DEC_2DIGIT, hour);
        }
        numpick_h.setDisplayedValues(hours);
        numpick_h.setValue(mHour);
        // MINUTES
        numpick_m.setMinValue(0);
        numpick_m.setMaxValue(59);
        String[] mins = new String[60];
        for (int minute = 0; minute < 60; minute++) {
            mins[minute] = String.format(Locale.US, FORMAT_DEC_2DIGIT, minute);
        }
        numpick_m.setDisplayedValues(mins);
        numpick_m.setValue(mMinite);

        // Set NumberPicker's color
        setColorNumberPicker(numpick_h, Color.WHITE);
        setColorNumberPicker(numpick_m, Color.WHITE);

    }

    /**
     * NumberPicker: Color Change
     */
    private boolean setColorNumberPicker(NumberPicker picker, int color)
    {
        // The first EditText child triggers the restyle and returns true; if reflection throws,
        // the trace is printed and the loop goes on to later children, returning false when none
        // succeeds.
        final int count = picker.getChildCount();
        for(int i=0; i<count;i++){
            View child = picker.getChildAt(i);
            if(child instanceof EditText){
                try{
                    // Color
                    Field selectorWheelPaintField = picker.getClass().getDeclaredField(M_SELECTOR_WHEEL_PAINT);
                    selectorWheelPaintField.setAccessible(true);
                    Paint selectorWheel = (Paint) selectorWheelPaintField.get(picker);
                    selectorWheel.setColor(color);

                    // Text Size
                    selectorWheel.setTextSize(selectorWheel.getTextSize()*1.5f);
                    ((EditText)child).setTextColor(color);
                    ((EditText)child).setTextSize(TypedValue.COMPLEX_UNIT_PX, selectorWheel.getTextSize());

                    // Line between Number
                    Field selectionDividerField = picker.getClass().getDeclaredField(M_SELECTION_DIVIDER);
                    selectionDividerField.setAccessible(true);
                    // A transparent drawable hides the divider lines around the selected value.
                    selectionDividerField.set(picker, new ColorDrawable(Color.TRANSPARENT));

                    // Without input of keyboard
                    Field inputTextField = picker.getClass().getDeclaredField(M_INPUT_TEXT);
                    // The reflected input field and the child both get a numeric raw input type,
                    // which limits keyboard input to the number class.
                    inputTextField.setAccessible(true);
                    ((EditText) inputTextField.get(picker)).setRawInputType(InputType.TYPE_CLASS_NUMBER);
                    ((EditText) child).setRawInputType(InputType.TYPE_CLASS_NUMBER);

                    // Invalidate
                    picker.invalidate();
                    return true;
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Set Title
     * @param title : Title
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Set Timer
     * @param hour : Hour
     * @param mi : Minites
     */
    public void setTimerValue(int hour, int mi) {
        this.mHour = hour;
        this.mMinite = mi;
    }

    /**
     * Set Clicked listener
     * @param listener : OnClickDialogTimerListener
     */
    public void setOnClickDialogTimerListener(OnClickDialogTimerListener listener) {
        this.timerDialogListener = listener;
    }
}
