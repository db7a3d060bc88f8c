/*
 * Shows a full-screen, untitled dialog with two number pickers for choosing a from/to range in
 * steps of 10, capped at the smaller of 750 and MiimoCanPageTable.Garden.area_length.val. The
 * caller sets the title, the starting range and the listener before the dialog is created, because
 * onCreateDialog reads those fields only once. initNumberPicker builds one shared label array and
 * fills both pickers with indices into it. Whenever the first picker moves, changeNumPick keeps
 * the second picker's lowest choice at the first picker's value. On Set, both indices are
 * multiplied by 10 and passed to OnClickDialogNarrowListener.
 */
package com.ralvivia.miimonitor.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

public class DialogNarrow extends DialogFragment implements View.OnClickListener {

    // 最小/最大リミット, ステップ
    private static final int MIN = 0;
    /**
     * Upper cap in the same units as area_length; the pickers hold indices, so 750 becomes index
     * 75.
     */
    private static final int MAX = 750;
    /**
     * Step between choices: each picker index is multiplied by this to give the reported value,
     * and the starting from/to are divided by it with integer division, so 125 selects the "120"
     * entry.
     */
    private static final int INC = 10;

    private NumberPicker numPick1;
    private NumberPicker numPick2;
    /**
     * Takes focus on a button press so that neither picker's text field holds focus when the
     * values are read.
     */
    private View focusView;

    /**
     * Starting range as passed to setNarrowValue, in real units; the default 1 divides down to
     * index 0.
     */
    private int     mFrom = 1;
    private int     mTo   = 1;
    private String mTitle = "";
    /**
     * Labels "0", "10", ... up to the cap, shared by both pickers; changeNumPick gives the second
     * picker a tail slice of this array.
     */
    private String[] aryDispVal;

    /**
     * Optional; the Set button still dismisses the dialog when this is null.
     */
    private OnClickDialogNarrowListener dialogNarrowListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity());
        // requestFeature has to come before setContentView, or the window rejects it.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_from_to);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //for custom dialog

        TextView TVTitle = (TextView) dialog.findViewById(R.id.text_title);
        Button btnPositive = (Button) dialog.findViewById(R.id.btn_positive);
        Button btnNegative = (Button) dialog.findViewById(R.id.btn_negative);
        TVTitle.setText(mTitle);

        numPick1 = (NumberPicker)dialog.findViewById(R.id.numpick1);
        numPick2 = (NumberPicker)dialog.findViewById(R.id.numpick2);
        focusView = dialog.findViewById(R.id.focus_view);
        // The pickers must be looked up before this call, because initNumberPicker configures both
        // of them and reads mFrom and mTo.
        initNumberPicker();

        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View v) {

        // Pulls focus off the pickers' text fields so that a value being typed is applied before
        // getValue is read.
        focusView.requestFocus();

        switch (v.getId()) {
            case R.id.btn_positive:
                // Dismisses first and then reports; a picker index of 12 reaches the listener as
                // 120.
                dismiss();
                if (dialogNarrowListener != null) {
                    dialogNarrowListener.onClickSet(numPick1.getValue() * INC, numPick2.getValue() * INC);
                }
                break;

            case R.id.btn_negative:
                // Cancel only dismisses; the listener is not told.
                dismiss();
                break;
        }
    }

    private void initNumberPicker() {

        int maxLimit = MIN;

        // Caps the range at 750: an area_length of 355 gives maxLimit 355, and one of 900 gives
        // 750.
        if (MiimoCanPageTable.Garden.area_length.val >= MAX) {
            maxLimit = MAX;
        } else {
            maxLimit = MiimoCanPageTable.Garden.area_length.val;
        }
        ArrayList aryVal = new ArrayList<String>();
        // Adds one label per step from 0 up to maxLimit rounded down to a multiple of 10; for 355
        // that is "0" through "350", 36 labels.
        for (int i = MIN ; i <= (maxLimit + MIN)/INC ; i++) {
            aryVal.add(String.valueOf(i * INC));
        }
        aryDispVal = (String[])aryVal.toArray(new String[aryVal.size()]);

        // Highest picker index (35 for 355), so index i shows aryDispVal[i].
        int num = maxLimit / INC;

        // from
        numPick1.setMinValue(0);
        numPick1.setMaxValue(num);
        numPick1.setDisplayedValues(aryDispVal);
        // Converts the starting value to an index and clamps it to the top, so a from of 800 with
        // num 35 selects "350".
        int tmpValue = mFrom / INC;
        if (tmpValue > num) {
            tmpValue = num;
        }
        numPick1.setValue(tmpValue);

        // to
        numPick2.setMinValue(0);
        numPick2.setMaxValue(num);
        numPick2.setDisplayedValues(aryDispVal);
        tmpValue = mTo / INC;
        if (tmpValue > num) {
            tmpValue = num;
        }
        numPick2.setValue(tmpValue);

        // Applies the first picker's value as the second picker's minimum before any user input.
        // This runs after both setValue calls, so NumberPicker raises a to-index below the
        // from-index up to it.
        changeNumPick(numPick1.getValue());

        // Styles each picker once; a second call would enlarge the text another 1.5 times.
        setColorNumberPicker(numPick1, Color.WHITE);
        setColorNumberPicker(numPick2, Color.WHITE);

        // Only the first picker is watched: moving it re-bounds the second, while moving the
        // second never changes the first.
        numPick1.setOnValueChangedListener( new NumberPicker.OnValueChangeListener(){
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                changeNumPick(newVal);
            }
        });
    }

    /**
     * @param num 最小値
     */
    private void changeNumPick(int num) {
        // maxLimit here is a picker index (num from initNumberPicker), not a length.
        int maxLimit = numPick2.getMaxValue();
        if (num > maxLimit) {
            num = maxLimit;
        }
        // Number of labels the second picker will show: with a max index of 35 and a from index of
        // 12, range is 24, covering indices 12 to 35.
        int range = maxLimit - num + 1;

        // Clears the old labels before changing the minimum, so the picker never pairs the new
        // range with an array whose length no longer fits it.
        numPick2.setDisplayedValues(null);
        numPick2.setMinValue(num);
        // aryDispVal has maxLimit + 1 entries, so the slice starts at index num; index 12
        // therefore still shows "120".
        numPick2.setDisplayedValues(Arrays.copyOfRange(aryDispVal, (aryDispVal.length - range), aryDispVal.length));

    }

    /**
     * Names of private NumberPicker fields reached by reflection to style the wheel.
     */
    private static final String M_SELECTION_DIVIDER = "mSelectionDivider";
    private static final String M_SELECTOR_WHEEL_PAINT = "mSelectorWheelPaint";
    /**
     * Styles the picker through its first EditText child and its private fields: sets the text
     * color, makes the text 1.5 times larger on both the wheel paint and the edit field, and makes
     * the divider transparent. Returns true once the first EditText is styled. Returns false if
     * there is no such child or if reflection throws; in that case the stack trace is printed and
     * the picker may be left partly styled.
     */
    private boolean setColorNumberPicker(NumberPicker np, int color){

        final int count = np.getChildCount();
        for(int i=0; i<count; i++){
            View child = np.getChildAt(i);
            if(child instanceof EditText){
                try{
                    // 数字文字色
                    Field selectorWheelPaintField = np.getClass().getDeclaredField(M_SELECTOR_WHEEL_PAINT);
                    selectorWheelPaintField.setAccessible(true);
                    Paint paint = (Paint)selectorWheelPaintField.get(np);
                    paint.setColor(color);
                    // 数字字サイズ
                    paint.setTextSize(paint.getTextSize() * 1.5f);
                    ((EditText) child).setTextColor(color);
                    ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
                    // 境目色
                    Field field = np.getClass().getDeclaredField(M_SELECTION_DIVIDER);
                    field.setAccessible(true);
                    field.set(np,new ColorDrawable(Color.TRANSPARENT));
                    np.invalidate();
                    return true;
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return false;

    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Values are in real units, not indices; they are divided by 10 and clamped when the pickers
     * are built.
     */
    public void setNarrowValue(int from, int to) {
        this.mFrom  = from;
        this.mTo    = to;
    }

    public void setOnClickDialogNarrowListener(OnClickDialogNarrowListener dialogNarrowListener) {
        this.dialogNarrowListener = dialogNarrowListener;
    }

    public interface OnClickDialogNarrowListener {

        void onClickSet(int nowFrom, int nowTo);
    }
}
