/*
 * Shows the notice list and hands a tapped notice to a listener set by the parent. On start it
 * fills the list with 20 demo notices in demo mode and with nothing otherwise. Real notices arrive
 * as ResultGetNotification events, received only between onResume and onPause while the fragment
 * is registered on EventBusCloud. Each event rebuilds the list, marking as new the notices
 * CaUtilNotification reports as new. A tap clears that mark and records it before calling the
 * listener.
 */
package com.ralvivia.miimonitor.fragment.dinfo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.InfoListData;
import com.ralvivia.miimonitor.cloud.alarm.CaUtilNotification;
import com.ralvivia.miimonitor.cloud.eventbus.EventBusCloud;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.ralvivia.miimonitor.cloud.gson.MyGson;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.customviews.CvInfoList;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * お知らせクラス
 */
public class FragmentInfo extends Fragment {
	/**
	 * Prefix of the demo day strings; getDemoData appends the notice number, 1 to 20.
	 */
	private static final String DEMO_INFOMATION_TIME = "20XX/XX/";
	private static final String DEMO_INFORMATION_TITLE = "Information title";

	private ViewHolder mVH;

	/** 詳細部分クリック時に、詳細部分を表示するための、インターフェース */
	private OnClickDetailListener detailListener;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_info, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// お知らせ画面
		initView();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the caution area that initView made visible.
		mVH.layout_caution.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBusCloud.get().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBusCloud.get().unregister(this);
	}

	/**
	 * リストの初期設定
	 */
	private void initView() {
		mVH = new ViewHolder();
		mVH.layout_caution = (LinearLayout)getActivity().findViewById(R.id.f_inf_caution);
		mVH.list_info = (CvInfoList) getActivity().findViewById(R.id.f_inf_list_info);
		mVH.layout_caution.setVisibility(View.VISIBLE);

		// リストクリック時のリスナーの設定
		mVH.list_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// リスナーがない場合は処理を行わない
				if ( detailListener == null) {
					// Without a listener a tap does nothing, so the new mark is not cleared
					// either.
					return;
				}
				InfoListData data = mVH.list_info.getItems().get(i);
				data.isNew = false;
				if(getActivity() != null) {
					// Skipped once the fragment is detached, since it needs the activity; the
					// listener is still called.
					CaUtilNotification.setOldNotify(data, getActivity());
				}
				detailListener.onClickDetail(data);
			}
		});
		setListInfo();
	}

	/**
	 * リストにデータの設定
	 */
	private void setListInfo() {
		// データ格納用リスト
		List<InfoListData> listInfoDatas = new ArrayList<>();
		// デモモード？
		if (((GlobalContainer) getActivity().getApplication()).appliState == GlobalContainer.AppliState.DEMO) {
			// デモデータを取得
			listInfoDatas = getDemoData();
		}
		// リストに設定
		mVH.list_info.setItem(listInfoDatas);
	}


	/**
	 * デモ用メッセージ
	 */
	private List<InfoListData> getDemoData(){
		// データ格納用リスト
		List<InfoListData> list = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			InfoListData data = new InfoListData();
			// タイトルを設定
			data.title = DEMO_INFORMATION_TITLE + (i + 1);
			// メッセージを設定
			data.message = getString(R.string.label_lorem_ipsum);
			// 時刻を設定
			data.setDay( DEMO_INFOMATION_TIME + ((i + 1)));
			// Odd-numbered demo notices are new: i = 0 gives 1, new; i = 1 gives 2, not new; so 10
			// of the 20 are new.
			data.isNew = ((i + 1) % 2) != 0 ? true : false;
			// リストに追加
			list.add(data);
		}
		return list;
	}

	/**
	 * 詳細部分リスナー設定
	 */
	public void setOnClickDetailListener(OnClickDetailListener listener){
		// リスナーをセット
		detailListener = listener;
	}

	@Subscribe
	public void onGetNotifications(MyCloud.ResultGetNotification inst) {
		if (inst.isResult) {
			// Called before the empty check, so it runs even when the event holds no notices.
			List<MyGson.Notification> newList = CaUtilNotification.getNewNotify(inst,getActivity());
			List<MyGson.Notification> notifications = inst.mNotifications;
			if(notifications == null || notifications.size() == 0){
				//リストデータがないので、処理しない。
				return;
			}
			// Only reached with at least one notice, so an empty result keeps the previous list.
			mVH.list_info.clearItem();
			List<InfoListData> list = new ArrayList<InfoListData>();
			for(MyGson.Notification data : notifications){
				InfoListData info = new InfoListData();
				// タイトルを設定
				info.title = data.title;
				// メッセージを設定
				info.message = data.content;
				info.setDay(data.deliverydatetime);
				info.updateDay = data.editdatetime;
				// deliveryid(List key).
				info.deliveryID = data.deliveryid;
				// new mark
				info.isNew = newList.contains(data);

				// リストに追加
				list.add(info);
			}
			// Reversing the comparator's order puts the items it would place last at the top.
			Collections.sort(list, new InfoListData.DateComparater());
			Collections.reverse(list);
			// リストに設定
			mVH.list_info.setItem(list);
		}
	}

	/**
	 * Filled by initView; onDestroyView and the event handler read these fields, so they assume
	 * initView has run.
	 */
	private class ViewHolder {
		private LinearLayout layout_caution;
		private CvInfoList list_info;
	}

	/**
	 * このフラグメントクラスから 親クラスへ　インタフェースを渡したい場合には
	 * こちらもインターフェースクラスを用意して、親クラスに受け渡す
	 */
	public interface OnClickDetailListener{
		/** 詳細画面を表示する、リスナー */
		void onClickDetail(InfoListData inst);
	}
}
