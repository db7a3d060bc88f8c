/*
 * Shows a full-screen dialog with two wheels for a start and an end angle, each 10 to 170 in steps
 * of 10, and reports both in degrees. Each wheel holds an index 1 to 17 and displays index×10. The
 * end wheel follows the start wheel: when the start changes, changeNumPick raises the end's
 * minimum to one step past the start and trims the shown labels to match. Title, starting angles
 * and listener must be set before the dialog is created.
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
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;

import java.lang.reflect.Field;
import java.util.Arrays;

@SuppressWarnings("ALL")
public class DialogAngle extends DialogFragment implements View.OnClickListener{

    private NumberPicker numpick1, numpick2;
    private View focusView;

    // プロパティ
    private String mTitle = "";
    /**
     * Starting angles in degrees, divided by 10 to pick the wheel index, e.g. 90 selects index 9,
     * shown as "90".
     */
    private int mAngle1 = 1;
    private int mAngle2 = 1;

    /**
     * Wheel index range; 17 indexes give the labels "10" through "170".
     */
    private final int VAL_MIN = 1;
    private final int VAL_MAX = 17;

    // NumberPickerの内部フィールド名
    private static final String M_SELECTOR_WHEEL_PAINT = "mSelectorWheelPaint";
    private static final String M_SELECTION_DIVIDER = "mSelectionDivider";

    private OnClickDialogAngleListener dialogAngleListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
                LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_from_to);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView text_title = (TextView) dialog.findViewById(R.id.text_title);
        Button btn_positive = (Button) dialog.findViewById(R.id.btn_positive);
        Button btn_negative = (Button) dialog.findViewById(R.id.btn_negative);
        text_title.setText(mTitle);
        numpick1 = (NumberPicker) dialog.findViewById(R.id.numpick1);
        numpick2 = (NumberPicker) dialog.findViewById(R.id.numpick2);
        focusView = dialog.findViewById(R.id.focus_view);
        initNumberPicker();
        btn_positive.setOnClickListener(this);
        btn_negative.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        focusView.requestFocus();
        int id = view.getId();
        if(id == R.id.btn_negative){
            dismiss();
        }
        else if (id == R.id.btn_positive) {
            // The dialog closes before the listener runs, and closes even when no listener is set.
            dismiss();
            if (dialogAngleListener != null) {
                // Index back to degrees, e.g. index 6 gives 60.
                int angle1 = numpick1.getValue() * 10;
                int angle2 = numpick2.getValue() * 10;
                dialogAngleListener.onClickSet(angle1, angle2);
            }
        }
    }

    private void initNumberPicker(){
        numpick1.setMinValue(VAL_MIN);
        numpick1.setMaxValue(VAL_MAX);
        String [] displayedValues = new String[numpick1.getMaxValue() - numpick1.getMinValue() +1];
        for(int i = 0 ; i < displayedValues.length; i++){
            // One label per index: i = 0 gives "10", i = 16 gives "170".
            displayedValues[i] = String.valueOf((i+1)*10);
        }
        numpick1.setDisplayedValues(displayedValues);
        numpick1.setValue(mAngle1/10);

        numpick2.setMinValue(VAL_MIN);
        numpick2.setMaxValue(VAL_MAX);
        displayedValues = new String[numpick2.getMaxValue() - numpick2.getMinValue() + 1];
        for(int i = 0 ; i < displayedValues.length; i++){
            displayedValues[i] = String.valueOf((i+1)*10);
        }
        numpick2.setDisplayedValues(displayedValues);
        numpick2.setValue(mAngle2 / 10);
        // Applies the follow rule once at open, since the change listener only reacts to later
        // scrolls.
        changeNumPick(numpick1.getValue(), displayedValues);
        setColorNumberPicker(numpick1,Color.WHITE);
        setColorNumberPicker(numpick2,Color.WHITE);

        // Keeps the full 17-label array; changeNumPick copies slices from it, so it stays whole
        // for every later change.
        final String[] array2 = displayedValues;
        numpick1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                changeNumPick(newVal, array2);
            }
        });
    }

    // 終了側の最小値を開始側の次の値に合わせる
    private void changeNumPick(int value, String[] array){
        // Sets the end wheel's minimum to value+1, capped at its maximum of 17, and shows only
        // labels from that index up. For value 5: idx 6, index = 17−6+1 = 12, so labels
        // "60".."170" (array positions 5 to 16) cover indexes 6 to 17. For value 17: idx stays 17
        // and only "170" remains.
        int idx = value + 1;
        if (idx > numpick2.getMaxValue()) {
            idx = numpick2.getMaxValue();
        }

        int index = numpick2.getMaxValue() - idx + 1;
        String[] dispArray = Arrays.copyOfRange(array, array.length - index, array.length);

        // Labels are cleared before the minimum changes so the old array is never paired with the
        // new range; when the minimum drops, the range grows past the old array's length.
        numpick2.setDisplayedValues(null);
        numpick2.setMinValue(idx);
        numpick2.setDisplayedValues(dispArray);
    }

    //ナンバーピッカー色設定
    private boolean setColorNumberPicker(NumberPicker np, int color) {
        // Same reflection-based styling as the age wheels: color set, text enlarged by 1.5, first
        // EditText child only, true on success and false if every attempt failed.
        final int count = np.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = np.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = np.getClass()
                            .getDeclaredField(M_SELECTOR_WHEEL_PAINT);
                    selectorWheelPaintField.setAccessible(true);
                    Paint wheelPaint = ((Paint) selectorWheelPaintField.get(np));
                    wheelPaint.setColor(color);
                    wheelPaint.setTextSize(wheelPaint.getTextSize() * 1.5f); //テキストサイズ変更
                    ((EditText) child).setTextColor(color);
                    ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, wheelPaint.getTextSize());

                    Field mSelectionDivider = np.getClass().getDeclaredField(M_SELECTION_DIVIDER);
                    mSelectionDivider.setAccessible(true);
                    // Transparent divider, so the selection lines are hidden.
                    ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                    mSelectionDivider.set(np, colorDrawable);

                    np.invalidate();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    // ===========================================================
    // setter/getter
    // ===========================================================
    public void setTitle(String title) {
        mTitle = title;
    }

    public void setAngleValue(int angle1,int angle2) {
        mAngle1 = angle1;
        mAngle2 = angle2;
    }

    // ===========================================================
    // method / Listener
    // ===========================================================
    public void setOnClickDialogAngleListener(OnClickDialogAngleListener listener) {
        dialogAngleListener = listener;
    }

    // ===========================================================
    // interface / inner-class
    // ===========================================================
    public interface OnClickDialogAngleListener {
        void onClickSet(int angle1, int angle2);
    }
}
