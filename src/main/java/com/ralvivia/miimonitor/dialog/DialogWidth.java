/*
 * Shows two number pickers, each 0 to 15, for choosing a pair of width values, with the second
 * kept above the first where the range allows. Both values go back through
 * OnClickDialogWidthListener when the positive button is pressed. The title and starting values
 * are stored by setTitle and setWidthValue and only read in onCreateDialog, so they must be set
 * before the dialog is created. initNumberPicker sets the ranges and values, applies the ordering
 * rule once and on every change of the first picker, and restyles both pickers through reflection.
 */
package com.ralvivia.miimonitor.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import java.lang.reflect.Field;

public class DialogWidth extends DialogFragment implements View.OnClickListener{
    private NumberPicker numpick_w1,numpick_w2;
    private OnClickDialogWidthListener dialogWidthListener;

    /**
     * Defaults used when the setters are not called: an empty title and both widths at 1.
     */
    private String mTitle = "";
    private int mWidth1 = 1;
    private int mWidth2 = 1;
    /**
     * Names of private NumberPicker fields read by reflection in setColorNumberPicker. If a field
     * is absent, getDeclaredField throws, the exception is printed, and that picker keeps its
     * stock look.
     */
    private static final String M_SELECTION_DIVIDER = "mSelectionDivider";
    private static final String M_SELECTOR_WHEEL_PAINT = "mSelectorWheelPaint";


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_from_to);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = (TextView) dialog.findViewById(R.id.text_title);
        Button btnPositive = (Button) dialog.findViewById(R.id.btn_positive);
        Button btnNegative = (Button) dialog.findViewById(R.id.btn_negative);
        txtTitle.setText(mTitle);
        numpick_w1 = (NumberPicker) dialog.findViewById(R.id.numpick1);
        numpick_w2 = (NumberPicker) dialog.findViewById(R.id.numpick2);
        initNumberPicker();
        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_positive:
                // Dismisses first, then reports both picker values. The negative branch only
                // dismisses and calls no listener.
                dismiss();
                if (dialogWidthListener != null) {
                    dialogWidthListener.onClickSet(numpick_w1.getValue(),numpick_w2.getValue());
                }
                break;
            case R.id.btn_negative:
                dismiss();
                break;
        }

    }

    private void initNumberPicker() {
        numpick_w1.setMinValue(0);
        numpick_w1.setMaxValue(15);
        numpick_w1.setValue(mWidth1);

        numpick_w2.setMinValue(0);
        numpick_w2.setMaxValue(15);
        numpick_w2.setValue(mWidth2);

        // Only the first picker gets this listener, so changing the second never moves the first.
        NumberPicker.OnValueChangeListener valueChangeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                changeNumPick(newVal);
            }
        };

        // numPick1の値でnumPick2のMinを決める
        changeNumPick(numpick_w1.getValue());

        // changeNumPick has already run once before the listener is registered, so the starting
        // values obey the rule too. With the defaults 1 and 1, the second picker's minimum becomes
        // 2.
        setColorNumberPicker(numpick_w1, Color.WHITE);
        setColorNumberPicker(numpick_w2, Color.WHITE);
        numpick_w1.setOnValueChangedListener(valueChangeListener);
    }

    /**
     * Sets the second picker's minimum to one above the first value, capped at its maximum. Value
     * 3 gives min 4, Value 14 gives min 15, and Value 15 also gives 15 because 16 is not below 15.
     * The two can therefore be equal only at the top.
     */
    private void changeNumPick(int Value) {
        if(numpick_w2.getMaxValue() > Value + 1) {
            numpick_w2.setMinValue(Value + 1);
        } else {
            numpick_w2.setMinValue(numpick_w2.getMaxValue());
        }
    }

    /**
     * NumberPickerの項目文字色をセットする
     *
     * @param picker
     * @param color
     */
    private boolean setColorNumberPicker(NumberPicker picker, int color) {

        // Styles the picker through its first EditText child and returns true at once. It returns
        // false when there is no EditText child or when every attempt throws.
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                try {

                    //文字色を設定
                    Field selectorWheelPaintField = picker.getClass()
                            .getDeclaredField(M_SELECTOR_WHEEL_PAINT);
                    selectorWheelPaintField.setAccessible(true);
                    Paint mSelectorWheelPaint = ((Paint) selectorWheelPaintField
                            .get(picker));
                    mSelectorWheelPaint.setColor(color);
                    // The wheel text size is multiplied by 1.5 on each call, so styling the same
                    // picker twice enlarges it twice. The EditText then takes that size in pixels
                    // so the edited value matches the wheel.
                    mSelectorWheelPaint.setTextSize(mSelectorWheelPaint
                            .getTextSize() * 1.5f);
                    ((EditText) child).setTextColor(color);
                    ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            mSelectorWheelPaint.getTextSize());

                    //区切り線を設定
                    Field selectionDivider = picker.getClass()
                            .getDeclaredField(M_SELECTION_DIVIDER);
                    selectionDivider.setAccessible(true);
                    // The selection divider is replaced with a transparent drawable, and
                    // invalidate redraws the picker with the new paint and divider.
                    selectionDivider.set(picker, new ColorDrawable(Color.TRANSPARENT));
                    // ---------------選択部分の線を表示しない-------------------

                    picker.invalidate();

                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * ダイアログのタイトルを設定する
     *
     * @param title
     */
    public void setTitle(String title) {
        mTitle = title;
    }


    /**
     * Stored only; the values are applied when the dialog is created, and the second can still be
     * raised there by changeNumPick.
     */
    public void setWidthValue(int width1, int width2) {
        mWidth1 = width1;
        mWidth2 = width2;
    }


    public void setOnClickDialogWidthListener(OnClickDialogWidthListener listener) {
        dialogWidthListener = listener;
    }


    /**
     * ダイアログコールバック用インターフェース
     */
    public interface OnClickDialogWidthListener {
        public void onClickSet(int width1, int width2);
    }

}
