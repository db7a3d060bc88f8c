/*
 * Shows the save slots as radio buttons: each button is paired in order with a file from the save
 * folder and shows its name, and buttons without a file show the "new" label. Checking any button
 * passes its file, or null for a new slot, to the listener and closes the dialog.
 */
package com.ralvivia.miimonitor.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.fragment.settings2.save.UtilSave;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class DialogFileSelect extends DialogFragment{

	private RadioGroup radio_gr_file;
	private OnDialogFileListener fileListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_file_select);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		GlobalContainer globalApp = (GlobalContainer) getActivity().getApplication();
		radio_gr_file = (RadioGroup) dialog.findViewById(R.id.radio_gr_file);

		initListener();

		// Only direct RadioButton children are used, in layout order.
		ArrayList<RadioButton> arr = new ArrayList<RadioButton>();
		for(int i = 0; i < radio_gr_file.getChildCount(); ++i) {
			View view = radio_gr_file.getChildAt(i);
			if (view instanceof RadioButton) {
				arr.add((RadioButton) view);
			}
		}

		try {
			File dir = UtilSave.getSaveFolder(getActivity());
			File[] files = dir.listFiles();
			ArrayList<File> arrFiles = new ArrayList<File>();
			// listFiles guarantees no order, so which file lands on which button follows whatever
			// order it returns.
			Collections.addAll(arrFiles, files);
			for(RadioButton data : arr) {
				int idx = arr.indexOf(data);
				// With three buttons and one file, button 0 shows that file's name, and buttons 1
				// and 2 show the "new" label with a null tag.
				File file = idx < arrFiles.size() ? arrFiles.get(idx) : null;
				data.setText(file != null ? arrFiles.get(idx).getName() : getString(R.string.label_new));
				data.setTag(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return dialog;
	}

	private void initListener(){
		radio_gr_file.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The tag set during creation is the File, or null for a free slot.
				RadioButton btn = (RadioButton)getDialog().findViewById(checkedId);
				if (fileListener != null) {
					fileListener.onFileSelect((File)btn.getTag());
				}
				dismiss();
			}
		});
	}

	public void setOnDialogFileListener(OnDialogFileListener listener){
		fileListener = listener;
	}

	/**
	 * ファイル選択の通知リスナ
	 */
	public interface OnDialogFileListener{
		public void onFileSelect(File file);
	}

}
