/*
 * Draws a five-tab footer bar from a radio group, tracks the current tab and posts an OnChangeTab
 * event on CustomViewBus when a tab is selected. Each constructor runs init, which maps each radio
 * button and its label to a TAB_KIND, chooses SUPPORT or CUTTING for the fifth slot, and fills the
 * TabManager's ordered list. A tap goes from the group listener through changeTabPre to changeTab,
 * which records the state, widens the chosen tab and swaps the footer image. onResume re-enables,
 * recolours and resets the tabs when the application state object has changed. next and prev only
 * compute neighbours in the list and do not switch tabs.
 */
package com.ralvivia.miimonitor.customviews.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.common.MyFlavor;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.react.modules.MiimoReactModule;
import com.ralvivia.miimonitor.utility.UtilAppli;

import java.util.ArrayList;
import java.util.HashMap;

public class CvHomeTab extends FrameLayout {
	/**
	 * Both maps hold the same five keys: the four fixed tabs plus whichever of SUPPORT or CUTTING
	 * init chooses. changeTab and the enable and colour loops iterate over them.
	 */
	private HashMap<TAB_KIND, RadioButton> radioHash;
	private HashMap<TAB_KIND, TextView> textHash;
	private ImageView imgTab;

	/**
	 * Last application state seen by onResume. It is null at first, so the first onResume always
	 * refreshes the tabs.
	 */
	GlobalContainer.AppliState mPreviousAppState = null;

	@NonNull
	private TabManager tabManager = new TabManager();

	public CvHomeTab(Context context) {
		super(context);
		init();
	}

	public CvHomeTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CvHomeTab(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CvHomeTab(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.customview_home_tab, this);
		RadioGroup radioG = (RadioGroup) findViewById(R.id.radio_group);
		RadioButton radio1 = (RadioButton) findViewById(R.id.radio_home);
		RadioButton radio2 = (RadioButton) findViewById(R.id.radio_schedule);
		RadioButton radio3 = (RadioButton) findViewById(R.id.radio_setting);
		RadioButton radio4 = (RadioButton) findViewById(R.id.radio_setting2);
		RadioButton radio5 = (RadioButton) findViewById(R.id.radio_cutting_or_support);

		imgTab = (ImageView) findViewById(R.id.amh_imageview_tab);

		radioHash = new HashMap<>();
		radioHash.put(TAB_KIND.TAB_ID_HOME, radio1);
		radioHash.put(TAB_KIND.TAB_ID_SCHEDULE, radio2);
		radioHash.put(TAB_KIND.TAB_ID_SETTING, radio3);
		radioHash.put(TAB_KIND.TAB_ID_SETTING2, radio4);

		textHash = new HashMap<>();
		textHash.put(TAB_KIND.TAB_ID_HOME, (TextView) findViewById(R.id.text1));
		textHash.put(TAB_KIND.TAB_ID_SCHEDULE, (TextView) findViewById(R.id.text2));
		textHash.put(TAB_KIND.TAB_ID_SETTING, (TextView) findViewById(R.id.text3));
		textHash.put(TAB_KIND.TAB_ID_SETTING2, (TextView) findViewById(R.id.text4));
		// the fifth tab is support for Europa dealers, cutting height otherwise
		TAB_KIND tabTmp = isEuropaDealer() ? TAB_KIND.TAB_ID_SUPPORT : TAB_KIND.TAB_ID_CUTTING;
		// getTabKindFormRadioG uses the same dealer rule, so the key stored here matches the one
		// the listener resolves.
		radioHash.put(tabTmp, radio5);
		textHash.put(tabTmp, (TextView) findViewById(R.id.text5));
		radioG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				TAB_KIND tab_kind = getTabKindFormRadioG(group, checkedId);
				// Ids that are not one of the five radio buttons give null and are ignored.
				if(tab_kind != null) changeTabPre(tab_kind);
			}
		});
		tabManager.initTabList(getContext());
	}

	/**
	 * Offline, only the home and support tabs stay usable; changeTabButtonEnable disables the
	 * others and changeTabText greys their labels.
	 */
	private boolean isTabEnabledIfOffline(TAB_KIND pTabID) {
		return pTabID == TAB_KIND.TAB_ID_HOME ||
				pTabID == TAB_KIND.TAB_ID_SUPPORT;
	}

	private boolean isEuropaDealer() {
		boolean isDealer = UtilAppli.isDealer(getContext());
		return MyFlavor.isEuropaDomain() && isDealer;
	}

	private TAB_KIND getTabKindFormRadioG(RadioGroup group, int checkedId) {
		TAB_KIND tab_kind = null;

		switch (checkedId) {
			case R.id.radio_home:
				tab_kind = TAB_KIND.TAB_ID_HOME;
				break;
			case R.id.radio_schedule:
				tab_kind = TAB_KIND.TAB_ID_SCHEDULE;
				break;
			case R.id.radio_setting:
				tab_kind = TAB_KIND.TAB_ID_SETTING;
				break;
			case R.id.radio_setting2:
				tab_kind = TAB_KIND.TAB_ID_SETTING2;
				break;
			case R.id.radio_cutting_or_support:
				tab_kind = isEuropaDealer() ? TAB_KIND.TAB_ID_SUPPORT : TAB_KIND.TAB_ID_CUTTING;
		}
		return tab_kind;
	}

	private void changeTabPre(@NonNull TAB_KIND tabKind) {
		switch (tabKind) {
			case TAB_ID_SUPPORT:
				// Flags the React module to reset when the support tab is chosen. The case then
				// falls through to default, which does nothing.
				MiimoReactModule.HAS_TO_RESET_MIIMO = true;
			default:
				break;
		}

		// The layout and state are updated before the event is posted, so subscribers reading
		// getTabKind see the new tab.
		// If the button is not checked yet, changeTab checks it and the listener posts the event.
		boolean isPostedByListener = !radioHash.get(tabKind).isChecked();
		changeTab(tabKind);
		// For a programmatic call on an unchecked button, setChecked in changeTab fires the
		// listener. Its nested changeTabPre finds the button checked and posts, so the event goes
		// out once either way.
		if (!isPostedByListener) CustomViewBus.get().post(new OnChangeTab(tabKind));
	}

	//Change tabKind
	public void changeTab(@NonNull TAB_KIND tabKind) {
		// tabKind must be a key of radioHash and textHash. Public callers also get the event when
		// the button was unchecked, because setChecked below triggers the group listener.
		tabManager.state = tabKind;
		//reset all tabs to the default weight
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
		// New params objects are built on each call. These loops reset every tab, so the
		// previously chosen one loses its wider weight.
		for (TAB_KIND tabKey : radioHash.keySet()) {
			radioHash.get(tabKey).setLayoutParams(p);
		}

		LinearLayout.LayoutParams pText = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		for (TAB_KIND tabKey : textHash.keySet()) {
			textHash.get(tabKey).setLayoutParams(pText);
		}

		//Change select layout in position selected
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.MATCH_PARENT, 1.3f);
		// With five tabs the weights sum to 4 × 1.0 + 1.3 = 5.3. The chosen tab takes about 1.3 /
		// 5.3 ≈ 24.5% of the width and each other tab about 18.9%.
		RadioButton btn = radioHash.get(tabKind);
		btn.setLayoutParams(params);

		// Checking this button is what makes the RadioGroup uncheck the previous one.
		btn.setChecked(true);
		LinearLayout.LayoutParams pTextApp = new LinearLayout.LayoutParams(
				0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.3f);
		textHash.get(tabKind).setLayoutParams(pTextApp);
		//Change image footer tab
		changeTabImage(tabKind);
	}

	private void changeTabImage(TAB_KIND tabKind) {
		boolean isEuropaDealer = isEuropaDealer();
		// Offline, the image depends only on dealer status and, for dealers, on whether SUPPORT is
		// the tab. The online branch picks one image per tab kind.
		if (UtilAppli.isOffline(getContext())) {
			if (isEuropaDealer) {
				boolean isDealerHome = tabKind != TAB_KIND.TAB_ID_SUPPORT;
				imgTab.setImageResource(isDealerHome ?
						R.drawable.img_top_tab_select_dealer_home_offline :
						R.drawable.img_top_tab_select_dealer_support_offline);
			} else {
				imgTab.setImageResource(R.drawable.img_top_tab_select_home_offline);
			}

		} else {
			switch (tabKind) {
				case TAB_ID_SUPPORT:
					imgTab.setImageResource(R.drawable.img_top_tab_select_dealer_support);
					break;
				case TAB_ID_HOME:
					imgTab.setImageResource(
							isEuropaDealer ?
									R.drawable.img_top_tab_select_dealer_home :
									R.drawable.img_top_tab_select_home);
					break;
				case TAB_ID_SCHEDULE:
					imgTab.setImageResource(
							isEuropaDealer ?
									R.drawable.img_top_tab_select_dealer_schedule :
									R.drawable.img_top_tab_select_schedule);
					break;
				case TAB_ID_SETTING:
					imgTab.setImageResource(
							isEuropaDealer ?
									R.drawable.img_top_tab_select_dealer_setting :
									R.drawable.img_top_tab_select_setting);
					break;
				case TAB_ID_SETTING2:
					imgTab.setImageResource(
							isEuropaDealer ?
									R.drawable.img_top_tab_select_dealer_setting2 :
									R.drawable.img_top_tab_select_setting2);
					break;
				case TAB_ID_CUTTING:
					imgTab.setImageResource(R.drawable.img_top_tab_select_cutting);
					break;
			}
		}
	}

	private void changeTabText() {
		boolean isOffline = UtilAppli.isOffline(getContext());
		int txtColorInvalid = ContextCompat.getColor(getContext(), R.color.common_invalid4);
		int txtColorNormal = ContextCompat.getColor(getContext(), R.color.common_black);

		for (TAB_KIND key : textHash.keySet()) {
			int txtColor = txtColorNormal;
			// Offline, tabs that stay disabled get the invalid colour; online, every label gets
			// the normal colour.
			if (isOffline && !isTabEnabledIfOffline(key)) {
				txtColor = txtColorInvalid;
			}
			textHash.get(key).setTextColor(txtColor);
		}

		// The fifth label follows the same dealer rule as the fifth tab, so it reads support or
		// cutting height to match.
		boolean isEuropaDealer = isEuropaDealer();
		((TextView)findViewById(R.id.text5)).setText(isEuropaDealer ? R.string.label_support_short : R.string.label_cutting_height_short);
	}

	// set enable each tab view
	private void changeTabButtonEnable() {
		boolean isOffline = UtilAppli.isOffline(getContext());
		for (TAB_KIND key : radioHash.keySet()) {
			if (isOffline) {
				radioHash.get(key).setEnabled(isTabEnabledIfOffline(key));
			} else {
				radioHash.get(key).setEnabled(true);
			}
		}
	}

	public TAB_KIND getTabKind() {
		return tabManager.state;
	}

	public void onResume() {
		GlobalContainer.AppliState appliState = ((GlobalContainer)
				getContext().getApplicationContext()).appliState;
		// The states are compared by reference, so the refresh runs only when the application
		// holds a different state object than at the last resume.
		if(mPreviousAppState != appliState) {
			changeTabButtonEnable();
			changeTabText();
			// A Europa dealer who is offline keeps the support tab if it was current and otherwise
			// returns to home. In every other case the bar goes back to home. Each path posts an
			// OnChangeTab event.
			if (isEuropaDealer() && UtilAppli.isOffline(getContext())) {
				TAB_KIND tabKind = TAB_KIND.TAB_ID_HOME;
				if(tabManager.state == TAB_KIND.TAB_ID_SUPPORT)
					tabKind = TAB_KIND.TAB_ID_SUPPORT;
				changeTabPre(tabKind);
			} else {
				changeTabPre(TAB_KIND.TAB_ID_HOME);
			}
		}
		mPreviousAppState = appliState;
	}

	/**
	 * Returns the neighbouring tab without switching; state changes only when changeTab runs.
	 */
	public TAB_KIND next() {
		return tabManager.next();
	}

	public TAB_KIND prev() {
		return tabManager.prev();
	}

	public enum TAB_KIND {
		TAB_ID_HOME, TAB_ID_SCHEDULE, TAB_ID_SETTING, TAB_ID_SETTING2, TAB_ID_CUTTING, TAB_ID_SUPPORT
	}

	/**
	 * Holds the current tab and the ordered list used for wrap-around neighbour lookup. changeTab
	 * writes state.
	 */
	public static class TabManager {
		public TAB_KIND state = TAB_KIND.TAB_ID_HOME;
		@NonNull
		public ArrayList<TAB_KIND> tabList = new ArrayList<>();

		/**
		 * Appends without clearing, so it runs once from init. If the build is in neither the
		 * Europa nor the America domain, the list has only the four fixed tabs.
		 */
		public void initTabList(Context context) {
			tabList.add(TAB_KIND.TAB_ID_HOME);
			tabList.add(TAB_KIND.TAB_ID_SCHEDULE);
			tabList.add(TAB_KIND.TAB_ID_SETTING);
			tabList.add(TAB_KIND.TAB_ID_SETTING2);
			if (MyFlavor.isEuropaDomain()) {
				if (UtilAppli.isDealer(context)) {
					tabList.add(TAB_KIND.TAB_ID_SUPPORT);
				} else {
					tabList.add(TAB_KIND.TAB_ID_CUTTING);
				}
			} else if (MyFlavor.isAmericaDomain()) {
				tabList.add(TAB_KIND.TAB_ID_CUTTING);
			}
		}

		public TAB_KIND next() {
			// Wraps past the end: with five tabs and state at index 4, 5 ≥ 5 becomes 0. A state
			// missing from the list gives indexOf -1, so the first tab is returned.
			int nextIndex = tabList.indexOf(state) + 1;
			if (nextIndex >= tabList.size()) {
				nextIndex = 0;
			}
			return tabList.get(nextIndex);
		}

		public TAB_KIND prev() {
			// Wraps below zero to the last index. A state missing from the list gives -2, which
			// also wraps to the last tab.
			int nextIndex = tabList.indexOf(state) - 1;
			if (nextIndex < 0) {
				nextIndex = tabList.size() - 1;
			}
			return tabList.get(nextIndex);
		}
	}

	/**
	 * Event payload posted on CustomViewBus, carrying the newly selected tab.
	 */
	public static class OnChangeTab{
		public TAB_KIND tabKind;
		public OnChangeTab(TAB_KIND tabKind){
			this.tabKind = tabKind;
		}
	}
}
