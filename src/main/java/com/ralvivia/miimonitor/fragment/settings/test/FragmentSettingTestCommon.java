/*
 * Shows one of three test-setup screens chosen by a screen id, lets the user pick a value from a
 * spinner and reports the choice to a listener. The id must be set through setScreenId before
 * onActivityCreated, because initView reads it once to pick the subtitle, show either the
 * start-point or the wire-trace section, and fill the matching spinner. The OK handler later reads
 * the same id to know which spinner to query. The start-point and then-home screens share the
 * start-point section and spinner, while the home screen uses the wire-trace ones.
 */
package com.ralvivia.miimonitor.fragment.settings.test;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentSettingTestCommon extends Fragment {

	/**
	 * Screen ids passed to setScreenId and sent back unchanged in onClickOk.
	 */
	public static final int SCREEN_ID_START_POINT = 0;
	public static final int SCREEN_ID_HOME = 1;
	public static final int SCREEN_ID_THEN_HOME = 2;

	private ViewHolder mVH;
	private class ViewHolder {
		private TextView textSubTitle;

		private LinearLayout llPoint;
		private LinearLayout llWireTrace;
		private Spinner spinStartPoint;
		private Spinner spinWireTrace;

		private Button btn_ok;
		private Button btn_back;

		/**
		 * Looks up the views in the activity, so the fragment's layout must already be attached,
		 * and it is built from onActivityCreated.
		 */
		public ViewHolder(Activity activity) {
			textSubTitle = (TextView) activity.findViewById(R.id.text_sub_title);
			llPoint = (LinearLayout) activity.findViewById(R.id.layout_start_point);
			llWireTrace = (LinearLayout) activity.findViewById(R.id.layout_wire_trace);
			spinStartPoint = (Spinner) activity.findViewById(R.id.spin_start_point);
			spinWireTrace = (Spinner) activity.findViewById(R.id.spin_wire_trace);
			btn_ok = (Button) activity.findViewById(R.id.btn_ok);
			btn_back = (Button) activity.findViewById(R.id.btn_back);
		}
	}

	/**
	 * Defaults to the start-point screen when setScreenId is never called.
	 */
	private int mScreenId = SCREEN_ID_START_POINT;

	private OnClickTestListener testListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setting_test_common, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();
	}

	private void initView() {
		mVH = new ViewHolder(getActivity());

		mVH.textSubTitle.setText(getScreenTitle(mScreenId));
		setScreenLayout(mScreenId);
		initSpinner();
		initListener();
	}

	private void initSpinner() {
		Resources res = getResources();
		String[] options = null;

		// Any id other than start point or then-home, including unknown ones, gets the wire-trace
		// list.
		switch (mScreenId) {
			case SCREEN_ID_START_POINT:
			case SCREEN_ID_THEN_HOME:
				// 出発点、ThenHomeの場合
				String startPointId = res.getString(R.string.label_start_point);
				List<String> points = new ArrayList<String>();
				// Builds five numbered entries from the localized label, so a label "Point" gives
				// "Point 1" through "Point 5". Locale.US keeps the digits ASCII whatever the
				// device locale.
				for (int i = 1; i <= 5; i++) {
					points.add(String.format(Locale.US, "%s %d", startPointId, i));
				}
				options = points.toArray(new String[0]);
				break;
			default:
				// ホーム戻りの場合
				options = res.getStringArray(R.array.cw_acw_list);
				break;
		}

		// ArrayAdapterの作成
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner, options);
		adapter.setDropDownViewResource(R.layout.custom_list_item);
		switch (mScreenId) {
			case SCREEN_ID_START_POINT:
			case SCREEN_ID_THEN_HOME:
				mVH.spinStartPoint.setAdapter(adapter);
				break;
			default:
				mVH.spinWireTrace.setAdapter(adapter);
				break;
		}
	}

	private void initListener() {
		mVH.btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (testListener != null) {
					// An id that matches no case leaves these at -1 and an empty string when they
					// are sent to the listener.
					int position = -1;
					String item = "";
					switch (mScreenId) {
						case SCREEN_ID_START_POINT:
						case SCREEN_ID_THEN_HOME:
							position = mVH.spinStartPoint.getSelectedItemPosition();
							item = (String) mVH.spinStartPoint.getSelectedItem();
							break;
						case SCREEN_ID_HOME:
							position = mVH.spinWireTrace.getSelectedItemPosition();
							item = (String) mVH.spinWireTrace.getSelectedItem();
							break;
					}
					testListener.onClickOk(mScreenId, position, item);
				}
			}
		});
		mVH.btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (testListener != null) {
					testListener.onClickBack();
				}
			}
		});
	}

	/**
	 * Returns an empty string for an unknown id.
	 */
	private String getScreenTitle(int screenId) {
		String title = "";

		switch (screenId) {
			case SCREEN_ID_START_POINT:
				title = getString(R.string.label_test_start_point);
				break;
			case SCREEN_ID_HOME:
				title = getString(R.string.label_test_home);
				break;
			case SCREEN_ID_THEN_HOME:
				title = getString(R.string.label_test_start_point_then_home);
				break;
		}

		return title;
	}

	/**
	 * An unknown id changes neither section, so both keep the visibility set in the layout.
	 */
	private void setScreenLayout(int screenId) {
		switch (screenId) {
			case SCREEN_ID_START_POINT:
			case SCREEN_ID_THEN_HOME:
				mVH.llPoint.setVisibility(View.VISIBLE);
				mVH.llWireTrace.setVisibility(View.GONE);
				break;
			case SCREEN_ID_HOME:
				mVH.llPoint.setVisibility(View.GONE);
				mVH.llWireTrace.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Takes effect only if called before the view is set up, because later calls do not rebuild
	 * the screen.
	 */
	public void setScreenId(int screenId) {
		mScreenId = screenId;
	}

	public void setOnClickTestListener(OnClickTestListener listener) {
		this.testListener = listener;
	}

	public interface OnClickTestListener {
		void onClickOk(int screenId, int selected, String item);
		void onClickBack();
	}
}
