/*
 * Shows a full-screen, title-less dialog where an age from 10 to 99 is picked on two wheels, tens
 * and ones, and reports the choice as a two-digit string. Callers set the title, starting age and
 * listener before the dialog is built, because onCreateDialog reads them once. onCreateDialog
 * splits the stored age into digit characters, initNumberPicker loads them into the wheels and
 * restyles them, and onClick joins the wheel values back into a string for the listener.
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

@SuppressWarnings("ALL")
public class DialogAge extends DialogFragment implements View.OnClickListener {

	private NumberPicker numpick_age_10,numpick_age_1;
	private View focusView;

	// プロパティ
	private String mTitle = "";
	/**
	 * Starting age as a digit string, e.g. "34"; left empty, the wheels open at 50.
	 */
	private String mAge = "";
	/**
	 * Digit characters for the wheels: index 0 is tens, index 1 is ones.
	 */
	private char[] mAgeDec = new char[2];

	// NumberPickerの内部フィールド名
	private static final String M_SELECTOR_WHEEL_PAINT = "mSelectorWheelPaint";
	private static final String M_SELECTION_DIVIDER = "mSelectionDivider";

	private OnClickDialogAgeListener ageDialogListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_age);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView text_title = (TextView) dialog.findViewById(R.id.text_title);
		Button btn_positive = (Button) dialog.findViewById(R.id.btn_positive);
		Button btn_negative = (Button) dialog.findViewById(R.id.btn_negative);
		numpick_age_10 = (NumberPicker) dialog.findViewById(R.id.numpick_age_10);
		numpick_age_1 = (NumberPicker) dialog.findViewById(R.id.numpick_age_1);
		focusView = dialog.findViewById(R.id.focus_view);

		// タイトル設定
		if (mTitle == null || mTitle.isEmpty()) {
			mTitle = this.getString(R.string.label_age);
		}

		text_title.setText(mTitle);
		// Defaults to 50 unless setAge gave a value; e.g. mAge "34" replaces the array with
		// {'3','4'}.
		mAgeDec[0] = '5';
		mAgeDec[1] = '0';
		if(!mAge.equals("")){
			mAgeDec = mAge.toCharArray();
		}

		// ボタン設定
		initNumberPicker();
		btn_positive.setOnClickListener(this);
		btn_negative.setOnClickListener(this);

		return dialog;
	}

	@Override
	public void onClick(View view) {
		// Moves focus to a separate view, away from the wheels, before their values are read.
		focusView.requestFocus();
		int id = view.getId();
		if(id == R.id.btn_negative){
			dismiss();
		}
		else if (id == R.id.btn_positive) {
			// With no listener the OK button does nothing and the dialog stays open.
			if (ageDialogListener == null) {
				return;
			}
			// Tens 3 and ones 4 give "34"; the tens wheel starts at 1, so the result has two
			// digits.
			String tmp_age = String.valueOf(numpick_age_10.getValue()) + String.valueOf(numpick_age_1.getValue());
			ageDialogListener.onClickSet(tmp_age);
			dismiss();
		}
	}


	private void initNumberPicker(){


		// Tens wheel 1 to 9 and ones wheel 0 to 9 allow ages 10 to 99; Character.getNumericValue
		// turns '5' into 5.
		numpick_age_10.setMinValue(1);
		numpick_age_10.setMaxValue(9);//設定できる範囲に変更
		numpick_age_10.setValue(Character.getNumericValue(mAgeDec[0]));

		numpick_age_1.setMinValue(0);
		numpick_age_1.setMaxValue(9);//設定できる範囲に変更
		numpick_age_1.setValue(Character.getNumericValue(mAgeDec[1]));

		setColorNumberPicker(numpick_age_10, Color.WHITE);
		setColorNumberPicker(numpick_age_1, Color.WHITE);

	}

	//ナンバーピッカー色設定
	private boolean setColorNumberPicker(NumberPicker np, int color) {
		// Reaches the picker's wheel Paint through reflection on the runtime class, sets its color
		// and grows its text size by 1.5, then gives the input EditText the same color and pixel
		// size and swaps the selection divider for a white drawable. It stops at the first
		// EditText child and returns true; if reflection fails the trace is printed and the next
		// child is tried, and false means none succeeded. Each call enlarges the text again, so it
		// runs once per picker.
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
					ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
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

    public void setAge(String value) {
		mAge = value;
	}

	// ===========================================================
	// method / Listener
	// ===========================================================
	public void setOnClickDialogAgeListener(OnClickDialogAgeListener listener) {
		ageDialogListener = listener;
	}

	// ===========================================================
	// interface / inner-class
	// ===========================================================
	public interface OnClickDialogAgeListener {
		public void onClickSet(String age);
	}

}
