/*
 * Base fragment for a legal text screen with agree and no buttons. onCreateView inflates the
 * layout and wraps its views in a ViewHolder. Subclasses then fill the title and body and attach
 * one click handler through mVH.set. onActivityCreated applies the argument flag that shows or
 * hides the button row, and button outcomes go to onClickButtonListener.
 */
package com.ralvivia.miimonitor.fragment.login.regi;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;

public class FragmentLegal extends Fragment
{

	public static final String		BUNDLE_KEY_IS_VISIBLE_BUTTON	= "BUNDLE_KEY_VISIBLE_BUTTON";
	/**
	 * Starts as a no-op so subclass click handlers can call it before a caller assigns a real
	 * listener.
	 */
	@NonNull
	public OnClickButtonListener onClickButtonListener = new OnClickButtonListener()
	{
		@Override
		public void onClickAgree()
		{

		}

		@Override
		public void onClickNo()
		{

		}
	};
	protected ViewHolder mVH;

	/**
	 * Writes the button visibility flag into the given non-null bundle and returns that same
	 * bundle.
	 */
	public static Bundle createBundle(Bundle args, boolean val)
	{
		args.putBoolean(BUNDLE_KEY_IS_VISIBLE_BUTTON, val);
		return args;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View	rootView	= inflater.inflate(R.layout.fragment_legal_terms, container, false);
		mVH = new ViewHolder(rootView);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		mVH.onActivityCreated();
	}

	public interface OnClickButtonListener
	{
		void onClickAgree();

		void onClickNo();
	}

	protected class ViewHolder
	{
		public TextView	txtTitle;
		public TextView	txtMain;
		private Button	btn_agree, btn_no;

		public ViewHolder(View rootView)
		{
			txtTitle = (TextView) rootView.findViewById(R.id.text_title);
			txtMain = (TextView) rootView.findViewById(R.id.f_lat_txt);
			btn_no = (Button) rootView.findViewById(R.id.btn_no);
			btn_agree = (Button) rootView.findViewById(R.id.btn_agree);
		}


		public void set(View.OnClickListener listener)
		{
			btn_no.setOnClickListener(listener);
			btn_agree.setOnClickListener(listener);
		}

		public void onActivityCreated()
		{
			Bundle	args	= getArguments();
			if (args != null)
			{
				// A missing key defaults to showing the buttons, and missing arguments leave the
				// row untouched; the row is looked up in the activity's whole view hierarchy.
				boolean isVisibleBtn = args.getBoolean(BUNDLE_KEY_IS_VISIBLE_BUTTON, true);
				getActivity().findViewById(R.id.layout_btn).setVisibility(isVisibleBtn ? View.VISIBLE : View.GONE);
			}
		}
	}
}
