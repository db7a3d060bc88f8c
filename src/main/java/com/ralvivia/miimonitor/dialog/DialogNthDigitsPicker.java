/*
 * Shows a full-screen dialog of up to five single-digit wheels, ones digit first, for entering an
 * integer. Builder puts every setting, the listener included, into the fragment's arguments.
 * DialogViewHolder reads them once when the dialog is created: it splits the starting value into
 * digits, pins digits that are given as fixed or implied by the step, hides wheels beyond the
 * maximum's length and shows a min/max hint. Each wheel change rebuilds the number and enables OK
 * only inside the bounds. OK hands the number to the listener, and both buttons dismiss.
 */
package com.ralvivia.miimonitor.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class DialogNthDigitsPicker extends DialogFragment {

    /**
     * Built in onCreateDialog; holds the views, the listener and all per-dialog state.
     */
    private DialogViewHolder viewHolder;

    /**
     * Fragment recreation uses this public no-argument constructor, which is why all settings
     * travel in the arguments bundle rather than in fields.
     */
    public DialogNthDigitsPicker() {
        super();
    }

    /**
     * Collects settings into a Bundle, and create attaches it as the new fragment's arguments; the
     * setters only store keys, so their order does not matter.
     */
    public static class Builder {
        Bundle bundle = new Bundle();

        public Builder setTitle(String title) {
            bundle.putString(Extra.TITLE, title);
            return this;
        }


        /**
         * @param value max, minの制限を守る必要あり
         */
        public Builder setValue(Integer value) {
            // A null value leaves the key absent, so the wheels start at 0.
            if (value != null) {
                bundle.putInt(Extra.VALUE, value);
            }
            return this;
        }

        public Builder setMin(int value) {
            bundle.putInt(Extra.MIN, value);
            return this;
        }

        public Builder setMax(int value) {
            bundle.putInt(Extra.MAX, value);
            return this;
        }

        /**
         * @param value 1の位を1として、桁毎に任意の値をHashMap<Int, Int>形式で指定する
         *              ex.固定値を2桁目: 5, 4桁目: 3とする場合、
         *              {[2: 5], [4: 3]}
         */
        public Builder setFixedValue(HashMap<Integer, Integer> value) {
            // Fixed digits take precedence: when this key is present, any step is ignored.
            bundle.putSerializable(Extra.FIXED_VALUE, value);
            return this;
        }

        public Builder setOnDialogEventListener(OnDialogEventListener listener) {
            // The listener is stored in the bundle, which is why OnDialogEventListener extends
            // Serializable.
            bundle.putSerializable(Extra.ON_DIALOG_EVENT_LISTENER, listener);
            return this;
        }


        /**
         * @param value 刻み幅を10の累乗で指定する。それより下の桁は0に固定される。
         *              ex.100なら1の位と10の位が0
         */
        public Builder setStep(int value) {
            // Only whole powers of ten count: 50 pins just the ones digit, and any step below 10
            // pins no digit.
            bundle.putInt(Extra.STEP, value);
            return this;
        }

        public DialogNthDigitsPicker create() {
            DialogNthDigitsPicker dialog = new DialogNthDigitsPicker();
            dialog.setArguments(bundle);
            return dialog;
        }
    }

    private static class Extra {
        private static final String TITLE = "EXTRA_TITLE";
        private static final String VALUE = "EXTRA_VALUE";
        private static final String MIN = "EXTRA_MIN";
        private static final String MAX = "EXTRA_MAX";
        private static final String FIXED_VALUE = "EXTRA_FIXED_VALUE";
        public static final String STEP = "STEP";
        public static final String ON_DIALOG_EVENT_LISTENER = "ON_DIALOG_EVENT_LISTENER";

        /**
         * Returns defaultValue when the key is absent, and also when the stored int equals
         * Integer.MIN_VALUE, which serves as the not-found sentinel passed to getInt.
         */
        @Nullable
        public static Integer getInt(Bundle bundle, String key, Integer defaultValue) {
            Integer result = defaultValue;
            if (bundle.containsKey(key)) {
                int value = bundle.getInt(key, Integer.MIN_VALUE);
                if (value != Integer.MIN_VALUE) {
                    result = value;
                }
            }
            return result;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        final Window window = dialog.getWindow();
        if (window != null) {
            // requestFeature has to come before setContentView, or the window rejects it.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.setContentView(R.layout.dialog_nth_digits_picker);
        // The holder needs the content view already set, because its constructor looks up views
        // and applies the arguments.
        viewHolder = new DialogViewHolder(dialog);
        return dialog;
    }

    /**
     * Inner class so it can read the fragment's arguments and string resources and dismiss the
     * fragment; it is the click listener for both buttons and the change listener for every wheel.
     */
    private class DialogViewHolder implements View.OnClickListener, NumberPicker.OnValueChangeListener {
        private static final String M_SELECTION_DIVIDER = "mSelectionDivider";
        private static final String M_SELECTOR_WHEEL_PAINT = "mSelectorWheelPaint";
        private NumberPicker npDigit1;
        private NumberPicker npDigit2;
        private NumberPicker npDigit3;
        private NumberPicker npDigit4;
        private NumberPicker npDigit5;
        /**
         * Wheels in place-value order: index 0 is the ones digit and index 4 the ten-thousands
         * digit.
         */
        private ArrayList<NumberPicker> npDigitList = new ArrayList<>();
        private Button btnOk;

        /**
         * No-op default, replaced when the arguments carry a listener, so onClick can call onSet
         * with no null check.
         */
        public OnDialogEventListener listener = new OnDialogEventListener() {
            @Override
            public void onSet(int value) {
            }
        };

        public DialogViewHolder(Dialog dialog) {
            npDigit1 = (NumberPicker) dialog.findViewById(R.id.dndp_digit_1);
            npDigit2 = (NumberPicker) dialog.findViewById(R.id.dndp_digit_2);
            npDigit3 = (NumberPicker) dialog.findViewById(R.id.dndp_digit_3);
            npDigit4 = (NumberPicker) dialog.findViewById(R.id.dndp_digit_4);
            npDigit5 = (NumberPicker) dialog.findViewById(R.id.dndp_digit_5);
            npDigitList.add(npDigit1);
            npDigitList.add(npDigit2);
            npDigitList.add(npDigit3);
            npDigitList.add(npDigit4);
            npDigitList.add(npDigit5);
            btnOk = (Button) dialog.findViewById(R.id.btn_positive);
            btnOk.setOnClickListener(this);
            dialog.findViewById(R.id.btn_negative).setOnClickListener(this);

            for (NumberPicker picker : npDigitList) {
                picker.setOnValueChangedListener(this);
            }

            // 初期化
            for (NumberPicker picker : npDigitList) {
                // Every wheel starts with the range 0..9; fixed digits narrow it later.
                picker.setMinValue(0);
                picker.setMaxValue(9);
                // Called once per wheel here; each call enlarges the text 1.5 times.
                setNumberPickerVisual(picker, Color.WHITE);
            }

            Bundle args = getArguments();
            if (args != null) {
                ((TextView) dialog.findViewById(R.id.dndp_text_title)).setText(args.getString(Extra.TITLE, ""));

                // Either bound may be absent. The hint shows whichever bounds exist, joined by " -
                // " when both do, and stays hidden when neither does.
                Integer minVal = Extra.getInt(args, Extra.MIN, null);
                Integer maxVal = Extra.getInt(args, Extra.MAX, null);
                StringBuilder sbMinMaxMessage = new StringBuilder();
                if (minVal != null) {
                    sbMinMaxMessage.append(getString(R.string.label_minimum)).append(": ").append(minVal);
                }
                if (minVal != null && maxVal != null) {
                    sbMinMaxMessage.append(" - ");
                }
                if (maxVal != null) {
                    sbMinMaxMessage.append(getString(R.string.label_maximum)).append(": ").append(maxVal);
                }
                if (sbMinMaxMessage.length() > 0) {
                    TextView tvMinMaxMessage = (TextView) dialog.findViewById(R.id.dndp_text_minMaxMessage);
                    tvMinMaxMessage.setText(sbMinMaxMessage.toString());
                    tvMinMaxMessage.setVisibility(View.VISIBLE);
                }

                // Splits the value into digits by dividing by powers of ten: 4273 gives 3, 7, 2,
                // 4, 0 for wheels 1 to 5. Only the lowest five digits can be shown.
                Integer value = Extra.getInt(args, Extra.VALUE, null);
                if (value != null) {
                    int counter = 1;
                    for (NumberPicker picker : npDigitList) {
                        double base = value / Math.pow(10, counter - 1);
                        int digit = (int) (base % 10);
                        picker.setValue(digit);
                        counter++;
                    }
                }

                // Keys are 1-based digit positions. Only one source fills the map, and a fixed
                // value is checked before the step.
                HashMap<Integer, Integer> fixedValue = new HashMap<>();
                if (args.containsKey(Extra.FIXED_VALUE)) {
                    Serializable s = args.getSerializable(Extra.FIXED_VALUE);
                    // A stored object that is not a HashMap leaves the map empty, so no digit is
                    // pinned.
                    if (s instanceof HashMap) {
                        fixedValue = (HashMap<Integer, Integer>) s;
                    }
                } else if (args.containsKey(Extra.STEP)) {
                    Integer step = Extra.getInt(args, Extra.STEP, null);
                    if (step != null) {
                        // log10 of 100 is 2, so max is 3 and digits 1 and 2 are pinned to 0; a
                        // step of 1 gives max 1 and pins nothing.
                        double logVal = Math.log10((double) step);
                        int max = (int) logVal + 1;
                        for (int i = 1; i < max; i++) {
                            fixedValue.put(i, 0);
                        }
                    }
                }
                if (!fixedValue.isEmpty()) {
                    Set<Integer> keys = fixedValue.keySet();
                    for (Integer key : keys) {
                        Integer val = fixedValue.get(key);
                        // Keys outside 1..5 are skipped. Setting min and max to the same value
                        // pins the wheel, and NumberPicker moves its current value into the new
                        // range, so a pinned digit replaces the digit taken from the starting
                        // value.
                        if (key >= 1 && key <= npDigitList.size()) {
                            NumberPicker picker = npDigitList.get(key - 1);
                            picker.setMinValue(val);
                            picker.setMaxValue(val);
                        }
                    }
                }

                if (maxVal != null) {
                    // Shows as many wheels as the maximum has characters: 500 has three, so wheels
                    // 4 and 5 are hidden and getValue skips them. With no maximum, all five wheels
                    // stay visible.
                    int digit = (maxVal + "").length();
                    int counter = 1;
                    for (NumberPicker picker : npDigitList) {
                        picker.setVisibility(counter <= digit ? View.VISIBLE : View.GONE);
                        counter++;
                    }
                }

                if (args.containsKey(Extra.ON_DIALOG_EVENT_LISTENER)) {
                    Serializable s = args.getSerializable(Extra.ON_DIALOG_EVENT_LISTENER);
                    if (s instanceof OnDialogEventListener) {
                        // Replaces the no-op listener only when the stored object implements the
                        // interface.
                        listener = (OnDialogEventListener) s;
                    }
                }
            }
        }

        /**
         * Colors and enlarges the wheel text through the private selector-wheel paint and the
         * inner EditText, and sets the divider to white whatever color is passed. Every EditText
         * child is processed; a reflection failure is only printed and may leave the wheel partly
         * styled.
         */
        private void setNumberPickerVisual(NumberPicker picker, int color) {
            final int count = picker.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = picker.getChildAt(i);
                if (child instanceof EditText) {
                    try {
                        // 数字文字色
                        Field selectorWheelPaintField = picker.getClass().getDeclaredField(M_SELECTOR_WHEEL_PAINT);
                        selectorWheelPaintField.setAccessible(true);
                        Paint paint = (Paint) selectorWheelPaintField.get(picker);
                        paint.setColor(color);
                        // 数字字サイズ
                        paint.setTextSize(paint.getTextSize() * 1.5f);
                        ((EditText) child).setTextColor(color);
                        ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, paint.getTextSize());
                        // 境目色
                        Field field = picker.getClass().getDeclaredField(M_SELECTION_DIVIDER);
                        field.setAccessible(true);
                        field.set(picker, new ColorDrawable(Color.WHITE));
                        picker.invalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Rebuilds the number from the visible, enabled wheels, weighting each digit by its
         * position. A hidden wheel is skipped but still advances the position, so with wheels 4
         * and 5 hidden, digits 3, 7 and 2 give 273. The compound assignment narrows the double
         * product back to int.
         */
        public int getValue() {
            int ret = 0;
            int digit = 1;
            for (NumberPicker picker : npDigitList) {
                if (!picker.isShown() || !picker.isEnabled()) {
                    digit++;
                    continue;
                }
                int val = picker.getValue();
                ret += val * Math.pow(10, digit - 1);
                digit++;
            }
            return ret;
        }

        @Override
        public void onClick(View v) {
            // The first switch reports and the second dismisses, so OK calls onSet before the
            // dialog closes; Cancel reports nothing.
            switch (v.getId()) {
                case R.id.btn_positive:
                    this.listener.onSet(getValue());
                    break;
                case R.id.btn_negative:
                    break;
            }
            switch (v.getId()) {
                case R.id.btn_negative:
                case R.id.btn_positive:
                    DialogNthDigitsPicker.this.dismiss();
                    break;
            }
        }

        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Any wheel move re-checks the rebuilt value against the bounds.
            checkMinMax();
        }

        private void checkMinMax() {
            Bundle args = getArguments();
            if (args != null) {
                int min = args.getInt(Extra.MIN, Integer.MIN_VALUE);
                // A missing bound defaults to the matching int extreme, so it never disables OK.
                // With max 500, wheels reading 0, 1, 5 give 510, which disables OK.
                int max = args.getInt(Extra.MAX, Integer.MAX_VALUE);
                int value = getValue();
                btnOk.setEnabled(value >= min && value <= max);
            }
        }
    }

    public interface OnDialogEventListener extends Serializable {
        public void onSet(int value);
    }


}
