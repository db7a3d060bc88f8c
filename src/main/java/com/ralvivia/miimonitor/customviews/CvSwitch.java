/*
 * A compound on/off control: a checkbox inflated from a layout plus two labels, where only the
 * label matching the checked state is visible. Taps go through an internal listener that first
 * refreshes the labels and then forwards the event to any listener registered from outside. A call
 * to setChecked from code reaches that forwarding only when the box's state actually changes.
 */
package com.ralvivia.miimonitor.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;

public class CvSwitch extends LinearLayout {
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
	private TextView txvOn;
	private TextView txvOff;
	private CheckBox checkBox;

	private void init() {
		// Every constructor ends here, so the child views exist before any setter runs. The
		// lookups below depend on these ids being present in the inflated layout.
		inflate(getContext(), R.layout.customview_switch, this);
		initView();
	}

	private void initView() {
		txvOn = (TextView) findViewById(R.id.text_switch_on);
		txvOff = (TextView) findViewById(R.id.text_switch_off);
		checkBox = (CheckBox) findViewById(R.id.check_switch);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Applying the same state again does not fire this listener a second time, because
				// a CompoundButton only notifies on an actual change. This call just syncs the
				// label visibility.
				setChecked(b);
				if (null != mOnCheckedChangeListener) {
					mOnCheckedChangeListener.onCheckedChanged(compoundButton, b);
				}
			}
		});
	}

	public void setChecked(boolean b) {
		checkBox.setChecked(b);
		// INVISIBLE rather than GONE keeps both labels' space reserved, so the layout does not
		// shift when the state toggles.
		txvOn.setVisibility(b ? VISIBLE : INVISIBLE);
		txvOff.setVisibility(!b ? VISIBLE : INVISIBLE);
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The checkbox is disabled explicitly because disabling a parent layout does not disable
		// its children.
		checkBox.setEnabled(enabled);
	}

	/**
	 * Takes a drawable resource id and applies it to the checkbox, not to this layout. It
	 * overloads View.setBackground(Drawable) rather than overriding it.
	 */
	public void setBackground(int resId) {
		if(checkBox != null) {
			checkBox.setBackgroundResource(resId);
		}
	}

	public void setTextOnOff(String strOn, String strOff) {
		if(txvOn != null) {
			txvOn.setText(strOn);
		}
		if(txvOff != null) {
			txvOff.setText(strOff);
		}
	}

	public CvSwitch(Context context) {
		super(context);
		init();
	}

	public CvSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CvSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CvSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}
}
