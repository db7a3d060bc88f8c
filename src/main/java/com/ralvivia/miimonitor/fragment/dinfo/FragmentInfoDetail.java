/*
 * Displays one notice's title, day and message, taken from a parcelable InfoListData in its
 * arguments. The views are looked up through the activity after the view is created. Without
 * arguments or the parcel, the text views keep their layout text.
 */
package com.ralvivia.miimonitor.fragment.dinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.InfoListData;

public class FragmentInfoDetail extends Fragment{
	private ViewHolder mVH;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_info_detail, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// お知らせ詳細
		initView();
	}

	private void initView() {
		mVH = new ViewHolder();

		mVH.text_det_title = (TextView) getActivity().findViewById(R.id.text_det_title);
		mVH.text_det_day = (TextView) getActivity().findViewById(R.id.text_det_day);
		mVH.text_det_info = (TextView) getActivity().findViewById(R.id.text_det_info);


		if (getArguments() != null) {
			// The key is InfoListData's simple class name, so whoever builds the arguments must
			// store the parcel under that same key.
			InfoListData infoListData = getArguments().getParcelable(InfoListData.class.getSimpleName());

			if(infoListData != null){
				mVH.text_det_title.setText(infoListData.title);
				mVH.text_det_day.setText(infoListData.day);
				mVH.text_det_info.setText(infoListData.message);

			}
		}
	}

	private class ViewHolder {
		private TextView text_det_title;
		private TextView text_det_day;
		private TextView text_det_info;
	}
}
