/*
 * Shows three buttons for choosing a test (start point, home, back) and forwards each click to a
 * listener set by the host. The view is inflated in onCreateView, then onActivityCreated looks up
 * the buttons through the activity and attaches click handlers. A click with no listener set does
 * nothing.
 */
package com.ralvivia.miimonitor.fragment.settings.test;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;

public class FragmentSettingTest extends Fragment {

	/**
	 * Filled once in initView, and null until onActivityCreated runs.
	 */
	private ViewHolder mVH;
	private class ViewHolder {
		private Button btn_start_point;
		private Button btn_home;
		private Button btn_back;
	}

	private OnSettingTestListener settingTestListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setting_test, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();
	}

	/**
	 * Buttons are found through the activity's view tree, so this must run after the inflated
	 * layout is attached, which is why onActivityCreated calls it rather than onCreateView.
	 */
	private void initView() {
		mVH = new ViewHolder();
		mVH.btn_start_point = (Button) getActivity().findViewById(R.id.btn_start_point);
		mVH.btn_home = (Button) getActivity().findViewById(R.id.btn_home);
		mVH.btn_back = (Button) getActivity().findViewById(R.id.btn_back);

		initListener();
	}

	private void initListener() {
		mVH.btn_start_point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (settingTestListener != null) {
					settingTestListener.onClickStartPoint();
				}
			}
		});
		mVH.btn_home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (settingTestListener != null) {
					settingTestListener.onClickHome();
				}
			}
		});
		mVH.btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (settingTestListener != null) {
					settingTestListener.onClickBack();
				}
			}
		});
	}

	/**
	 * May be called before or after the view exists, because each handler reads the field at click
	 * time.
	 */
	public void setOnSettingTestListener(OnSettingTestListener settingTestListener) {
		this.settingTestListener = settingTestListener;
	}

	public interface OnSettingTestListener {

		void onClickStartPoint();

		void onClickThenHome();

		void onClickHome();

		void onClickBack();
	}
}
