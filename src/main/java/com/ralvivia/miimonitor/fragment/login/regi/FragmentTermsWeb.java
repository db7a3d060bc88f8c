package com.ralvivia.miimonitor.fragment.login.regi;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralvivia.miimonitor.R;

/**
 * Europe terms and conditions, shown from the terms page on the web. In the registration flow it
 * has agree and no buttons; opened from the menu it is read-only and no listener is set.
 */
public class FragmentTermsWeb extends Fragment
{
	/**
	 * Terms page of the Europe domain.
	 */
	public static final String		URL_TERMS					= "https://cloud.example/terms/europa";
	public static final String		BUNDLE_KEY_SHOW_BUTTONS		= "BUNDLE_KEY_TERMS_WEB_SHOW_BUTTONS";

	/**
	 * No-op default, so the buttons work before a listener is set, or without one.
	 */
	@NonNull
	private OnClickTermsListener	onClickTermsListener		= new OnClickTermsListener()
																{
																	@Override
																	public void onClickNo()
																	{

																	}

																	@Override
																	public void onClickAgree()
																	{

																	}
																};
	private ViewHolder				mVH;

	/**
	 * true: registration flow with the agree and no buttons; false: read-only.
	 */
	public static Bundle createBundle(boolean showButtons)
	{
		Bundle args = new Bundle();
		args.putBoolean(BUNDLE_KEY_SHOW_BUTTONS, showButtons);
		return args;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_terms_web, container, false);
		mVH = new ViewHolder(rootView);
		return rootView;
	}

	public void setOnClickTermsListener(OnClickTermsListener listener)
	{
		if (listener != null)
		{
			this.onClickTermsListener = listener;
		}
	}

	public interface OnClickTermsListener
	{
		void onClickNo();

		void onClickAgree();
	}

	private class ViewHolder
	{
		private WebView	webView;
		private View	layoutButtons;
		private Button	btnNo, btnAgree;

		public ViewHolder(View rootView)
		{
			webView = (WebView) rootView.findViewById(R.id.f_tw_webview);
			layoutButtons = rootView.findViewById(R.id.f_tw_ll_btn);
			btnNo = (Button) rootView.findViewById(R.id.f_tw_btn_no);
			btnAgree = (Button) rootView.findViewById(R.id.f_tw_btn_agree);

			// Without arguments the buttons are hidden, as from the menu.
			Bundle args = getArguments();
			boolean showButtons = args != null && args.getBoolean(BUNDLE_KEY_SHOW_BUTTONS, false);
			layoutButtons.setVisibility(showButtons ? View.VISIBLE : View.GONE);

			btnNo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onClickTermsListener.onClickNo();
				}
			});
			btnAgree.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onClickTermsListener.onClickAgree();
				}
			});

			// Links inside the terms stay in this view instead of opening the browser.
			webView.setWebViewClient(new WebViewClient());
			webView.loadUrl(URL_TERMS);
		}
	}
}
