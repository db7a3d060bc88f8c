/*
 * Terms-of-service variant of the legal screen that always shows the same raw terms text. It
 * stores the choice under its own preference key, zero for no and the current time in milliseconds
 * for agree, then notifies the listener.
 */
package com.ralvivia.miimonitor.fragment.login.regi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.utility.AssetsReader;

public class FragmentLegalTerms extends FragmentLegal
{

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View	view	= super.onCreateView(inflater, container, savedInstanceState);
		mVH.txtTitle.setText(R.string.label_termsAndService);
		mVH.txtMain.setText(AssetsReader.getTextRaw(view.getContext(), R.raw.strings_terms_us));

		mVH.set(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each click opens a fresh editor, and the change is written with apply after the
				// switch, so it persists asynchronously and only for the two button ids.
				SharedPreferences.Editor	editor	= PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
				switch (v.getId())
				{
					case R.id.btn_no:
						editor.putLong("PREFKEY_AGREE_LEGAL_DATE", 0);
						onClickButtonListener.onClickNo();
						break;

					case R.id.btn_agree:
						editor.putLong("PREFKEY_AGREE_LEGAL_DATE", System.currentTimeMillis());
						onClickButtonListener.onClickAgree();
						break;
				}
				editor.apply();
			}
		});


		return view;
	}
}
