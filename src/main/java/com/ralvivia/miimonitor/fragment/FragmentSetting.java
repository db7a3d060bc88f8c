/*
 * Shows a list of settings entries and turns a tapped entry into a screen-change request posted on
 * CustomViewBus. The list kind comes from the arguments Bundle built by bundleCreate. The
 * ViewHolder picks the string-array resources for that kind, fills the adapter with their text
 * and, in step, collects each entry's resource ID. A tap maps its position back to that ID, which
 * chooses the target activity and the SCREEN_ID extra.
 */
package com.ralvivia.miimonitor.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageHome;
import com.ralvivia.miimonitor.activity.ActivityManageSetting;
import com.ralvivia.miimonitor.activity.ActivityManageSetting2;
import com.ralvivia.miimonitor.activity.ActivityManageWizard;
import com.ralvivia.miimonitor.activity.ActivityRepro;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.utility.UtilAppli;

import java.util.ArrayList;
import java.util.Arrays;

public class FragmentSetting extends Fragment {
	public static final String BUNDLE_KEY = "BUNDLE_KEY";
	private ViewHolder mVH;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		Type mSetting = (Type) bundle.getSerializable(BUNDLE_KEY);
		return inflater.inflate(R.layout.fragment_setting, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is looked up through the activity's views, so this runs after onCreateView has
		// returned the layout.
		mVH = new ViewHolder(getActivity(),getArguments());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private static class ViewHolder {
		private Type mSetting = Type.SETTING1;

		public AbsListView list;
		public ArrayAdapter<String> adapter;


		public ViewHolder(Activity activity,Bundle bundle) {
			mSetting = (Type) bundle.getSerializable(BUNDLE_KEY);
			ArrayList<Integer> idItems = new ArrayList<>();
			// SETTING1 uses the base entries, with the dealer entries appended after them when
			// UtilAppli.isDealer is true; SETTING2 uses its own array.
			if( mSetting == Type.SETTING1){
				idItems.add(R.array.setting_item);

				if(UtilAppli.isDealer(activity)){
					idItems.add(R.array.setting_item_dealer);
				}


			} else if( mSetting == Type.SETTING2){
				idItems.add(R.array.setting2_item);
			}

			ArrayList<String> stlingItems = new ArrayList<>();
			final ArrayList<Integer> ids = new ArrayList<>();
			// Text and IDs are appended array by array in the same order, so ids.get(p) belongs to
			// the p-th row; for example, if the base array had 5 entries, row 5 would be the first
			// dealer entry.
			for(Integer item : idItems){
				stlingItems.addAll(Arrays.asList(activity.getResources().getStringArray(item)));

				TypedArray stringIdArray = activity.getResources().obtainTypedArray(item);
				for (int i = 0; i < stringIdArray.length(); i++) {
					// Each array element is read as a resource reference; an element that is not
					// one yields 0, which the click handler ignores.
					ids.add(stringIdArray.getResourceId(i, 0));
				}
				// Releases the TypedArray once its IDs are copied out.
				stringIdArray.recycle();
			}

			list = (AbsListView)activity.findViewById(R.id.f_set_list);
			adapter = new ArrayAdapter<String>(activity,R.layout.litem_black_navi,R.id.litem_black_navi_btn);
			adapter.addAll(stlingItems);

			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ActivityManageHome.RequestChangeActivty event = createRequestChangeActivity(position);
					if(event != null) {
						CustomViewBus.get().post(event);
					}
				}

				private ActivityManageHome.RequestChangeActivty createRequestChangeActivity(int position) {
					ActivityManageHome.RequestChangeActivty out = new ActivityManageHome.RequestChangeActivty();
					// Relies on the alignment built above; the ID, not the row text, decides the
					// target.
					int id = ids.get(position);

					if(id == 0){
						return null;
					}

					switch (id) {
						case R.string.label_hus:
							out.clas = ActivityRepro.class;
							break;
						case R.string.label_setup_wizerd:
							out.clas = ActivityManageWizard.class;
							break;
						// Dealer settings always go to ActivityManageSetting2, whichever list kind
						// is shown.
						case R.string.label_dealer_settings:
							Bundle outB = new Bundle();
							out.clas = ActivityManageSetting2.class;
							outB.putInt("SCREEN_ID", id);
							out.bundle = outB;
							break;
						// Any other ID opens the settings activity matching the list kind, passing
						// the tapped ID as SCREEN_ID.
						default: {
							outB = new Bundle();
							if (mSetting == Type.SETTING1) {
								out.clas = ActivityManageSetting.class;
								outB.putInt("SCREEN_ID", id);
							} else if (mSetting == Type.SETTING2) {
								out.clas = ActivityManageSetting2.class;
								outB.putInt("SCREEN_ID", id);
							}
							out.bundle = outB;
						}
					}

					return out;
				}
			});
		}

	}

	public enum Type {
		SETTING1,
		SETTING2
	}

	/**
	 * Builds the arguments this fragment expects; onCreateView and the ViewHolder read the Type
	 * back under BUNDLE_KEY.
	 */
	public static Bundle bundleCreate(Type type) {
		Bundle out = new Bundle();

		out.putSerializable(BUNDLE_KEY, type);

		return out;
	}
}
