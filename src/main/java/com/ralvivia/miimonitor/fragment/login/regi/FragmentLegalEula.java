/*
 * EULA variant of the legal screen. It picks the title and raw text resource by regional flavor.
 * It then records the user's choice as a timestamp in the default shared preferences and forwards
 * the choice to the listener.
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
import com.ralvivia.miimonitor.common.MyFlavor;
import com.ralvivia.miimonitor.utility.AssetsReader;

public class FragmentLegalEula extends FragmentLegal
{
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View	view	= super.onCreateView(inflater, container, savedInstanceState);
		// When neither regional domain applies, the layout's default title and text remain.
		if (MyFlavor.isEuropaDomain())
		{
			mVH.txtTitle.setText(R.string.label_terms_conditions);
			mVH.txtMain.setText(AssetsReader.getTextRaw(view.getContext(), R.raw.strings_eula));
		}
		else if (MyFlavor.isAmericaDomain())
		{
			mVH.txtTitle.setText(R.string.label_eula);
			mVH.txtMain.setText(AssetsReader.getTextRaw(view.getContext(), R.raw.strings_eula_us9k));
		}

		mVH.set(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SharedPreferences.Editor	editor	= PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
				switch (v.getId())
				{
					case R.id.btn_no:
						// Zero marks the EULA as not agreed, while agreeing stores the current
						// time in milliseconds.
						editor.putLong("PREFKEY_AGREE_EULA_DATE", 0);
						onClickButtonListener.onClickNo();
						break;

					case R.id.btn_agree:
						editor.putLong("PREFKEY_AGREE_EULA_DATE", System.currentTimeMillis());
						onClickButtonListener.onClickAgree();
						break;
				}
				// Applied asynchronously after the listener has run; any other view id commits no
				// change.
				editor.apply();
			}
		});

		return view;
	}
}
