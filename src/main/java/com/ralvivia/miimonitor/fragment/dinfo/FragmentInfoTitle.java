/*
 * Shows the notice title area with one button that opens ActivityManageHelp on its contact-dealer
 * screen through UtilActivityTrans.
 */
package com.ralvivia.miimonitor.fragment.dinfo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageHelp;
import com.ralvivia.miimonitor.utility.UtilActivityTrans;

public class FragmentInfoTitle extends Fragment {
	private ViewHolder mVH;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_info_title, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}
	/**
	 * XMLから取得した対象物に、OnClickListenerを登録します
	 */
	private void initView() {
		// The ViewHolder keeps no state; creating it only registers the click listener on the
		// button found in the activity's views, so this must run after the layout is attached.
		mVH = new ViewHolder(getActivity());
	}

	private class ViewHolder {
		public ViewHolder(Activity activity) {
			// クリックすると、ヘルプ画面へ遷移する
			activity.findViewById(R.id.f_int_btn_a).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// Fixed screen ID for the contact-dealer screen. The click uses the fragment's
					// current activity, not the constructor's.
					bundle.putInt("SCREEN_ID", ActivityManageHelp.SCREEN_ID_CONTACT_DEALER);
					UtilActivityTrans.transActivity(getActivity(), ActivityManageHelp.class, bundle);
				}
			});
		}
	}
}
