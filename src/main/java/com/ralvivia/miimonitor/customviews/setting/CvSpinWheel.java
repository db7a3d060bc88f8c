/*
 * A compound view that lets the user pick an integer from the sequence min, min+step, ... up to
 * max, with a unit suffix. The constructors inflate the layout and locate its Spinner and Button.
 * After that, init(Context, int, int, int, String) must be called to fill the spinner and wire the
 * button. A tap on the button opens either the spinner or a digits-picker dialog, and the dialog's
 * result goes through setValue. Both paths keep the value field, the spinner position and the
 * button label in step.
 */
package com.ralvivia.miimonitor.customviews.setting;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Parcelable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.MyFlavor;
import com.ralvivia.miimonitor.dialog.DialogNthDigitsPicker;
import com.ralvivia.miimonitor.utility.UtilDialog;

import java.util.ArrayList;
import java.util.Locale;

public class CvSpinWheel extends LinearLayout {

    /**
     * Null until setValue or a spinner selection stores a number; getValue then falls back to min.
     */
    private Integer value;
    private Spinner spn;
    private Button btn;
    private String unit;
    private int min, max, step;

    /**
     * Read at click time as the dialog title, so it must be set before the user can tap the
     * button.
     */
    public String dialogTitle;
    /**
     * Europe: opens the spinner, otherwise a digits picker dialog
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MyFlavor.isEuropaDomain()) {
                spn.performClick();
            } else {
                // The dialog is seeded with the range and step stored by init and with the current
                // value.
                DialogNthDigitsPicker.Builder builder = new DialogNthDigitsPicker.Builder()
                        .setMin(min)
                        .setMax(max)
                        .setValue(value)
                        .setTitle(dialogTitle)
                        .setStep(step)
                        .setOnDialogEventListener(onDialogListener);
                    // The context must be an AppCompatActivity because its support fragment
                    // manager hosts the dialog; any other context type makes this cast throw.
                    UtilDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), builder.create(),null);

            }
        }
    };
    private DialogNthDigitsPicker.OnDialogEventListener onDialogListener = new DialogNthDigitsPicker.OnDialogEventListener() {
        @Override
        public void onSet(int showVal) {
            setValue(showVal);
        }
    };

    /**
     * For example, min 0, max 10, step 4 and unit "cm" give the items "0cm", "4cm" and "8cm". The
     * range is also kept for setValue, getValue and the dialog, so this must run before either is
     * used.
     */
    public void init(Context context, int min, int max, int step, String unit) {
        this.min = min;
        this.max = max;
        this.step = step;
        this.unit = unit;

        ArrayList<String> list = new ArrayList<>();
        for (int i = min; i <= max; i += step) {
            list.add(i + unit);
        }
        // setup spinner
        ArrayAdapter<String> spnAdapter = new ArrayAdapter<>(context, R.layout.spinner, list.toArray(new String[list.size()]));
        spnAdapter.setDropDownViewResource(R.layout.custom_list_item);

        spn.setAdapter(spnAdapter);
        spn.setOnItemSelectedListener(createOnItemSelectedListener());
        btn.setOnClickListener(onClickListener);
    }

    /**
     * Walks the same sequence that init used, counting items until it meets showVal; on 0..10 step
     * 5, setValue(5) stops at val 5 with i = 1.
     */
    public void setValue(int showVal) {
        this.value = showVal;

        int i = 0;
        int val;
        for (val = min; val <= max; val += step, i++) {
            if (val != showVal) {
                continue;
            }
            break;
        }
        // not in the list: select the first item
        if (val > max) {
            // Reached when no item matched. For example, setValue(7) on 0..10 step 5 ends with val
            // 15. Item 0 is then selected, but value and the button label still hold 7.
            i = 0;
        }
        spn.setSelection(i, false);
        setTextValueBtn(showVal);
    }

    public int getValue() {
        if (value == null) {
            return min;
        }
        return value;
    }

    public CvSpinWheel(Context context) {
        super(context);
        init();
    }

    public CvSpinWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvSpinWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CvSpinWheel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // With this view as root, inflate returns this view, so child 0 below is the inflated
        // layout's root, whose id is then cleared.
        View view = inflate(getContext(), R.layout.customview_garden_spinner, this);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            view = viewGroup.getChildAt(0);
            view.setId(View.NO_ID);
            if (view instanceof ViewGroup) {
                viewGroup = (ViewGroup) view;
                // Only the direct children of that root are scanned; if several Spinners or
                // Buttons exist, the last of each wins.
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    view = viewGroup.getChildAt(i);
                    if (view instanceof Spinner) {
                        spn = (Spinner) view;
                    } else if (view instanceof Button) {
                        btn = (Button) view;
                    }
                }
            }
        }
    }

    private AdapterView.OnItemSelectedListener createOnItemSelectedListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the item text back into a number, so "8cm" becomes 8; a null result leaves
                // value and the label untouched.
                Integer selectedPoint = getItemToInt((String) spn.getSelectedItem());
                if (selectedPoint != null) {
                    value = selectedPoint;
                    setTextValueBtn(value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
    }

    private Integer getItemToInt(String nth) {
        // Drops every character that is not a digit, which strips the unit suffix before parsing.
        String num = nth.replaceAll("[^0-9]", "");
        if (TextUtils.isDigitsOnly(num)) {
            return Integer.valueOf(num);
        } else {
            return null;
        }
    }

    private void setTextValueBtn(int showVal) {
        // Locale.US keeps the digits ASCII whatever the device locale.
        btn.setText(String.format(Locale.US, "%d%s", showVal, unit));
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

}
