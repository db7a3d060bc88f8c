/*
 * Builds and drives the app's pop-up settings menu as a two-level ExpandableListView inside a
 * LinearLayout. Construction inflates the layout, wires group and child click handlers, fills the
 * list from the online and dealer state and the MyFlavor domain checks, and installs a default
 * listener that turns each string resource id into a screen transition, dialog, reload or logout.
 * Group clicks report the item both as text and as string id, child clicks only as string id, and
 * both paths may also fire the no-child callback. The click handlers read mMyExListAdapter at
 * click time, so setSettingList or setMenus change what positions resolve to.
 */
package com.ralvivia.miimonitor.customviews;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageHelp;
import com.ralvivia.miimonitor.activity.ActivityManageHome;
import com.ralvivia.miimonitor.activity.ActivityManageSchedule;
import com.ralvivia.miimonitor.activity.ActivityManageSetting;
import com.ralvivia.miimonitor.activity.ActivityManageSetting2;
import com.ralvivia.miimonitor.activity.ActivityManageWizard;
import com.ralvivia.miimonitor.activity.ActivityRepro;
import com.ralvivia.miimonitor.activity.ActivitySerialCode;
import com.ralvivia.miimonitor.activity.menu.ActivityConnect2Miimo;
import com.ralvivia.miimonitor.activity.menu.ActivitySimple;
import com.ralvivia.miimonitor.common.MyFlavor;
import com.ralvivia.miimonitor.customviews.home.CvHomeTab;
import com.ralvivia.miimonitor.dialog.DialogAppSetFavorite;
import com.ralvivia.miimonitor.fragment.login.regi.FragmentLegal;
import com.ralvivia.miimonitor.fragment.login.regi.FragmentLegalEula;
import com.ralvivia.miimonitor.fragment.login.regi.FragmentLegalTerms;
import com.ralvivia.miimonitor.fragment.login.regi.FragmentTermsWeb;
import com.ralvivia.miimonitor.fragment.menu.FragmentChangeUserInfo;
import com.ralvivia.miimonitor.fragment.menu.FragmentLegalOpenSourceLicenses;
import com.ralvivia.miimonitor.popup.MyExListAdapter;
import com.ralvivia.miimonitor.popup.MyExListItem;
import com.ralvivia.miimonitor.react.activity.InstallationSupportActivity;
import com.ralvivia.miimonitor.react.modules.MiimoReactModule;
import com.ralvivia.miimonitor.utility.ManagerExitApp;
import com.ralvivia.miimonitor.utility.UtilActivityTrans;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.UtilDialog2;
import com.ralvivia.miimonitor.utility.UtilStringArray;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The handlers cast the view's context to Activity, and to AppCompatActivity for the favorite
 * dialog, so this view must be created from such an activity; any other context makes a selection
 * throw ClassCastException.
 */
public class CvPopupAppSetting extends LinearLayout {

    private Context mContext;
    private ExpandableListView mExListView;
    /**
     * Null until setSettingList runs; in edit mode the default list is not built, so it stays null
     * unless a caller sets one.
     */
    private MyExListAdapter mMyExListAdapter;
    private SimpleExpandableListAdapter mExAdapter;
    /**
     * Holds the default navigation listener after init; replacing it through
     * setOnItemSelectedListener drops all of that navigation.
     */
    private OnItemSelectedListener itemSelectedListener;
    /**
     * Null unless a caller registers one; both click handlers check it before calling.
     */
    private OnNoChildGroupClick onNoChildGroupClickListener;

    /**
     * Every constructor ends in init, so the layout is inflated and the default menu built right
     * after construction, whichever inflation path is used.
     */
    public CvPopupAppSetting(Context context) {
        super(context);

        init();
    }

    public CvPopupAppSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvPopupAppSetting(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CvPopupAppSetting(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    /**
     * The list view must be found before listeners are attached to it; the handlers only read the
     * listener and adapter fields when a click arrives, so setting them later in init is enough.
     */
    private void init() {
        inflate(getContext(), R.layout.customview_popup_app_setting, this);

        mContext = getContext();

        mExListView = (ExpandableListView) findViewById(R.id.cv_pas_exlist);

        mExListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // The String overload gets the item's text, then the int overload its strId; the
                // default listener ignores the text, so a parent whose id has a switch case
                // (label_cutting_height, label_logout) acts on tap while parents such as
                // label_schedule fall through to default and only expand.
                if (itemSelectedListener != null) {
                    MyExListItem item = (MyExListItem) mMyExListAdapter.getGroup(groupPosition);
                    itemSelectedListener.onItemSelected(groupPosition, item.text);
                    itemSelectedListener.onItemSelected(groupPosition, item.strId);
                }

                // 子を持たない親がクリックされたことを通知する
                if (mMyExListAdapter.getChildrenCount(groupPosition) == 0) {
                    if (onNoChildGroupClickListener != null) {
                        onNoChildGroupClickListener.onNoChildGroupClick();
                    }
                }

                // Returning false leaves the event unconsumed, so the ExpandableListView still
                // expands or collapses the group after the callbacks run.
                return false;
            }
        });

        mExListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Only the child's strId is reported, so a custom listener relying on the String
                // overload hears nothing for child rows.
                if (itemSelectedListener != null) {
                    MyExListItem item = (MyExListItem) mMyExListAdapter.getChild(groupPosition, childPosition);
                    itemSelectedListener.onItemSelected(groupPosition,item.strId);
                }

                // Fires on every child click despite its name, so the callback covers every leaf
                // tap: a childless group or any child row, but never a group that has children.
                if(onNoChildGroupClickListener != null){
                    onNoChildGroupClickListener.onNoChildGroupClick();
                }

                // As with groups, false keeps the list's own click handling.
                return false;
            }
        });

        // エディットモード以外でデフォルト表示
        if (!isInEditMode()) {
            setDefaultExList();
        }
        // デフォルトイベントリスナーを登録
        setDefaultExListener();

        // インジケータの表示位置を設定
        mExListView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Places the expand indicator in the last 40 dp of the list: with getRight() 1080
                // at density 3, 40 dp is 120 px, giving bounds 960 to the width; API 18 and later
                // use the relative variant so start and end follow layout direction. It is
                // recomputed only when the list's focus changes.
                if(Build.VERSION.SDK_INT >= 18){
                    mExListView.setIndicatorBoundsRelative(
                            mExListView.getRight() - convertDp2Px(40), mExListView.getWidth());
                }else{
                    mExListView.setIndicatorBounds(
                            mExListView.getRight() - convertDp2Px(40), mExListView.getWidth());
                }
            }
        });
    }

    /**
     * エクスパンドリストのセットする
     */
    private void setDefaultExList() {
        // Read once here; these flags decide which groups exist, so group positions differ between
        // modes and the handlers must work by strId rather than position.
        boolean isOnline        = !UtilAppli.isOffline(mContext);
        boolean isDealer        = UtilAppli.isDealer(mContext);

        // 親リスト作成
        ArrayList<MyExListItem> parentList = new ArrayList<>();
        // The add order is the display order. For an offline non-dealer user this yields eight
        // groups: connect, favorite, add frame number, logout, help link, user information, legal
        // and the version row.
        if(isDealer) { parentList.add(new MyExListItem(R.string.label_hus, R.drawable.ic_menu_favorite, mContext)); }
        parentList.add(new MyExListItem(R.string.label_connect_to_miimo, R.drawable.ic_menu_favorite, mContext));
        parentList.add(new MyExListItem(R.string.app_menu_favorite, R.drawable.ic_menu_favorite, mContext));
        if(isOnline) { parentList.add(new MyExListItem(R.string.app_menu_file_reload, R.drawable.ic_menu_reload, mContext)); }
        if(!isDealer) { parentList.add(new MyExListItem(R.string.app_menu_add_frame_number, R.drawable.ic_menu_addframe, mContext)); }
        parentList.add(new MyExListItem(R.string.label_logout, R.drawable.ic_exit_to_app_black_48dp, mContext));
        if(isOnline) { parentList.add(new MyExListItem(R.string.label_setup_wizerd, R.drawable.ic_menu_setupwizard, mContext)); }
        // The Support group exists only for a dealer in a Europa-domain build; its children are
        // still mapped for any dealer, and that entry is simply never looked up when the group is
        // absent.
        if(isDealer && MyFlavor.isEuropaDomain()) { parentList.add(new MyExListItem(R.string.label_support, R.drawable.ic_menu_support, mContext)); }
        parentList.add(new MyExListItem(R.string.label_help_link, R.drawable.ic_menu_helpandlink, mContext));
        if(isOnline) { parentList.add(new MyExListItem(R.string.label_home, R.drawable.ic_menu_home, mContext));}
        if(isOnline) { parentList.add(new MyExListItem(R.string.label_schedule, R.drawable.ic_menu_schedule, mContext));}
        if(isOnline) { parentList.add(new MyExListItem(R.string.label_setting, R.drawable.ic_menu_setting, mContext));}
        if(isOnline) { parentList.add(new MyExListItem(R.string.app_menu_save, R.drawable.ic_menu_save, mContext));}
        if(isOnline) { parentList.add(new MyExListItem(R.string.label_cutting_height, R.drawable.ic_menu_cuttin, mContext)); }
        if(!isDealer) { parentList.add(new MyExListItem(R.string.app_menu_user_information, R.drawable.ic_menu_userinfo, mContext)); }
        parentList.add(new MyExListItem(R.string.app_menu_legal_information, R.drawable.ic_menu_legalinfo, mContext));

        // Joins the label and the version with one space; the row is built from literal text
        // rather than a string resource id.
        String version = String.format("%s %s", mContext.getString(R.string.label_splash_appli_version), "1.2.1");
        parentList.add(new MyExListItem(version, R.drawable.ic_menu_favorite));

        // 子リスト作成
        HashMap<Integer, ArrayList<Integer>> childHashMap = new HashMap<>();

        // Schedule
        {
            // Each block fills the children of one parent, keyed by that parent's string id; a key
            // whose parent is not in parentList is never read.
            ArrayList<Integer> list = new ArrayList<>();
            list.add(R.string.label_weekly_timer);
            list.add(R.string.label_monthly_timer);
            list.add(R.string.label_seasonal_timer);
            list.add(R.string.label_quiet_timer);
            childHashMap.put(R.string.label_schedule, list);
        }

        // Setting
        {
            ArrayList<Integer> list = new ArrayList<>();
            ArrayList<Integer> sVal = UtilStringArray.getStringIds(mContext, R.array.setting_item);
            list.addAll(sVal);
            // Dealer-only entries are appended after the common setting_item entries, so they come
            // last in the Setting group.
            if(UtilAppli.isDealer(mContext))
            {
                ArrayList<Integer> dealer = UtilStringArray.getStringIds(mContext, R.array.setting_item_dealer);
                list.addAll(dealer);
            }
            childHashMap.put(R.string.label_setting, list);
        }

        // Files
        {
            // The children listed in setting2_item hang under the app_menu_save group.
            ArrayList<Integer> list = UtilStringArray.getStringIds(mContext, R.array.setting2_item);
            childHashMap.put(R.string.app_menu_save, list);
        }

        // Support
        if(isDealer) {
            ArrayList<Integer> list = UtilStringArray.getStringIds(mContext, R.array.support);
            childHashMap.put(R.string.label_support, list);
        }

        // Help
        {
            ArrayList<Integer> list = UtilStringArray.getStringIds(mContext, R.array.setting_item_help);
            // For dealers, the first label_trouble_report entry is removed from the help children;
            // if the array lacks it, removeCollection leaves the list unchanged.
            if(isDealer) { removeCollection(list, R.string.label_trouble_report); }
            childHashMap.put(R.string.label_help_link, list);
        }

        // Legal
        {
            ArrayList<Integer> ls = new ArrayList<>();

            // Europa builds get one terms entry, America builds get EULA then terms of service,
            // any other domain gets neither; the open-source licence entry is always added last.
            if (MyFlavor.isEuropaDomain()) {
                ls.add(R.string.label_terms_conditions);
            } else if (MyFlavor.isAmericaDomain()) {
                ls.add(R.string.label_eula);
                ls.add(R.string.label_termsAndService);
            }

            ls.add(R.string.label_open_software_license);
            childHashMap.put(R.string.app_menu_legal_information, ls);
        }

        // 全子リスト作成
        ArrayList<ArrayList<MyExListItem>> childList = new ArrayList<>();
        // Keeps childList index-aligned with parentList: every parent gets exactly one list, an
        // empty one when childHashMap has no key for its strId, so group N's children sit at
        // childList index N.
        for (MyExListItem parentItem: parentList) {
            ArrayList<Integer> subList = childHashMap.get(parentItem.strId);

            if (subList == null) {
                childList.add(new ArrayList<MyExListItem>());
                continue;
            }

            ArrayList<MyExListItem> childListItem = new ArrayList<>();
            for (Integer strId: subList) {
                // Children carry 0 in the icon slot; their string id is what the child click
                // handler passes to the switch.
                MyExListItem item = new MyExListItem(strId, 0, mContext);
                childListItem.add(item);
            }
            childList.add(childListItem);
        }

        setSettingList(parentList, childList);
    }

    private void setDefaultExListener() {
        // Dispatches on the string resource id of the tapped row; ids with no case, including the
        // headers of groups with children, do nothing, so the list only expands them.
        itemSelectedListener = new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int groupPosition, String value) {

            }

            @Override
            public void onItemSelected(int groupPosition, @StringRes int strId) {
                switch (strId) {

                    case R.string.app_menu_user_information:
                    {
                        Bundle bundle = new Bundle();
                        // ActivitySimple is told which fragment to host by its class name under
                        // BUNDLE_KEY_FRAGMENT_PACKAGE_NAME; the same pattern serves user
                        // information, terms, EULA, terms of service and licences.
                        bundle.putString("BUNDLE_KEY_FRAGMENT_PACKAGE_NAME", FragmentChangeUserInfo.class.getName());
                        UtilActivityTrans.transActivity((Activity) mContext, ActivitySimple.class, bundle);
                        break;
                    }
                    case R.string.app_menu_add_frame_number:
                    {
                        UtilActivityTrans.transActivity((Activity) mContext, ActivitySerialCode.class, "", 0);
                        break;
                    }
                    case R.string.label_logout:
                    {
                        // Offline logout starts at once through startLogout; online, LOGOUT is
                        // registered on a new ManagerExitApp for this activity before the
                        // save-confirmation dialog is shown, so only the online path goes through
                        // that dialog.
                        if (UtilAppli.isOffline(mContext)){
                            ManagerExitApp.startLogout(mContext);
                        } else {
                            new ManagerExitApp((Activity) mContext).register(ManagerExitApp.ExitWay.LOGOUT);
                            UtilDialog2.showSaveConfirmDialog(mContext, true);
                        }
                        break;
                    }
                    case R.string.label_help:
                    {
                        UtilActivityTrans.transActivity((Activity) mContext, ActivityManageHelp.class, "SCREEN_ID", ActivityManageHelp.SCREEN_ID_HELP);
                        break;
                    }
                    case R.string.label_setup_wizerd:
                    {
                        UtilActivityTrans.transActivity((Activity) mContext, ActivityManageWizard.class, "", 0);
                        break;
                    }
                    case R.string.label_hus:
                    {
                        UtilActivityTrans.transActivity((Activity) mContext, ActivityRepro.class, "", 0);
                        break;
                    }
                    case R.string.label_terms_conditions:
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("BUNDLE_KEY_FRAGMENT_PACKAGE_NAME", FragmentTermsWeb.class.getName());
                        // FragmentTermsWeb supplies its arguments as a separate bundle that is
                        // merged in after the fragment name.
                        bundle.putAll(FragmentTermsWeb.createBundle(false));
                        UtilActivityTrans.transActivity((Activity) mContext, ActivitySimple.class, bundle);
                        break;
                    }
                    case R.string.label_eula:
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("BUNDLE_KEY_FRAGMENT_PACKAGE_NAME", FragmentLegalEula.class.getName());
                        // Unlike the terms case, this helper writes its arguments into the
                        // existing bundle instead of returning a new one.
                        FragmentLegal.createBundle(bundle, false);
                        UtilActivityTrans.transActivity((Activity) mContext, ActivitySimple.class, bundle);
                        break;
                    }
                    case R.string.label_termsAndService:
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("BUNDLE_KEY_FRAGMENT_PACKAGE_NAME", FragmentLegalTerms.class.getName());
                        FragmentLegal.createBundle(bundle, false);
                        UtilActivityTrans.transActivity((Activity) mContext, ActivitySimple.class, bundle);
                        break;
                    }
                    case R.string.label_open_software_license:
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("BUNDLE_KEY_FRAGMENT_PACKAGE_NAME", FragmentLegalOpenSourceLicenses.class.getName());
                        UtilActivityTrans.transActivity((Activity) mContext, ActivitySimple.class, bundle);
                        break;
                    }
                    case R.string.label_trouble_report:
                    {
                        UtilActivityTrans.transActivity((Activity) mContext, ActivityManageHelp.class, "SCREEN_ID", ActivityManageHelp.SCREEN_ID_CONTACT_DEALER);
                        break;
                    }
                    case R.string.label_useful_link:
                    {
                        UtilActivityTrans.transActivity((Activity) mContext, ActivityManageHelp.class, "SCREEN_ID", ActivityManageHelp.SCREEN_ID_LINK);
                        break;
                    }
                    case R.string.label_sales:
                    {
                        // The four support entries launch the same InstallationSupportActivity and
                        // differ only in the section string stored on MiimoReactModule, which is
                        // set before the transition starts.
                        MiimoReactModule.setTargetSection("Sales");
                        UtilActivityTrans.transActivity((Activity) mContext, InstallationSupportActivity.class);
                        break;
                    }
                    case R.string.label_installation:
                    {
                        MiimoReactModule.setTargetSection("Installation");
                        UtilActivityTrans.transActivity((Activity) mContext, InstallationSupportActivity.class);
                        break;
                    }
                    case R.string.label_troubleshooting:
                    {
                        MiimoReactModule.setTargetSection("Troubleshooting");
                        UtilActivityTrans.transActivity((Activity) mContext, InstallationSupportActivity.class);
                        break;
                    }
                    case R.string.label_dealer_mode:
                    {
                        MiimoReactModule.setTargetSection("DealerMode");
                        UtilActivityTrans.transActivity((Activity) mContext, InstallationSupportActivity.class);
                        break;
                    }
                    case R.string.label_connect_to_miimo:
                    {
                        UtilActivityTrans.transActivity((Activity) mContext, ActivityConnect2Miimo.class, "", 0);
                        break;
                    }

                    case R.string.label_home:   // Home
                    {
                        Intent intent = new Intent(mContext, ActivityManageHome.class);
                        // With CLEAR_TOP plus SINGLE_TOP, if ActivityManageHome is already in the
                        // task the activities above it are finished and the existing instance
                        // receives this intent instead of a new one being created; the extras
                        // select the home tab.
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtras(ActivityManageHome.createExtras(CvHomeTab.TAB_KIND.TAB_ID_HOME));
                        mContext.startActivity(intent);
                        break;
                    }
                    case R.string.app_menu_favorite:     // Favorite
                    {
                        DialogAppSetFavorite dialogAppSetFavorite = new DialogAppSetFavorite();
                        // Needs an AppCompatActivity context for its support FragmentManager; the
                        // dialog is shown with an empty tag.
                        UtilDialog.show(((AppCompatActivity) mContext).getSupportFragmentManager(), dialogAppSetFavorite, "");
                        break;
                    }
                    case R.string.label_save:
                    case R.string.label_reset_setting:
                    case R.string.label_dealer_settings:
                    {
                        // Passes the tapped string id itself as SCREEN_ID. The
                        // ActivityManageSetting cases below do the same and include
                        // label_cutting_height, which is a parent row, so tapping that group opens
                        // its screen directly.
                        UtilActivityTrans.transActivity((Activity) mContext, ActivityManageSetting2.class, "SCREEN_ID", strId);
                        break;
                    }
                    case R.string.label_cutting_height:
                    case R.string.label_test:
                    case R.string.label_auto_mode:
                    case R.string.label_manual_mode:
                    case R.string.label_homing_setup:
                    case R.string.label_garden_layout:
                    case R.string.label_history:
                    case R.string.label_system_settings: {
                        UtilActivityTrans.transActivity((Activity) mContext, ActivityManageSetting.class, "SCREEN_ID", strId);
                        break;
                    }
                    case R.string.app_menu_file_reload: {   // Reload
                        UtilActivityTrans.reloadActivity((Activity) mContext);
                        break;
                    }
                    // Schedule children map each id to a matching ActivityManageSchedule screen
                    // constant rather than passing the id itself.
                    case R.string.label_weekly_timer:   // Schedule-Weekly
                        UtilActivityTrans.transActivity((Activity) mContext, ActivityManageSchedule.class, "SCREEN_ID", ActivityManageSchedule.SCREEN_ID_WEEKLY);
                        break;
                    case R.string.label_monthly_timer:   // Schedule-Monthly
                        UtilActivityTrans.transActivity((Activity) mContext, ActivityManageSchedule.class, "SCREEN_ID", ActivityManageSchedule.SCREEN_ID_MONTH);
                        break;
                    case R.string.label_seasonal_timer:  // Schedule-Seasonal
                        UtilActivityTrans.transActivity((Activity) mContext, ActivityManageSchedule.class, "SCREEN_ID", ActivityManageSchedule.SCREEN_ID_SEASONAL);
                        break;
                    case R.string.label_quiet_timer:     // Schedule-Quiet
                        UtilActivityTrans.transActivity((Activity) mContext, ActivityManageSchedule.class, "SCREEN_ID", ActivityManageSchedule.SCREEN_ID_QUIET);
                        break;
                    default:
                        break;
                }
            }
        };
        // The field is already assigned above; this call passes the null check and stores the same
        // listener.
        setOnItemSelectedListener(itemSelectedListener);
    }

    /**
     * 親子アイテムの設定
     */
    public void setSettingList(ArrayList<MyExListItem> parentList, ArrayList<ArrayList<MyExListItem>> childList) {
        // A new adapter on each call; childList must hold one list per parent, in the same order,
        // because group N reads its children from childList index N.
        mMyExListAdapter = new MyExListAdapter(mContext, parentList, childList);
        mExListView.setAdapter(mMyExListAdapter);
    }

    /**
     * 子を持たないメニューの設定
     */
    public void setMenus(ArrayList<Integer> icons){
        // Null or empty input leaves the current menu untouched. Each value goes into the same
        // constructor slot where setDefaultExList passes string ids, with 0 as icon, and every
        // group gets an empty child list, so every tap fires the no-child callback.
        if(icons != null && icons.size() > 0){
            ArrayList<MyExListItem> parentList = new ArrayList<>();
            ArrayList<ArrayList<MyExListItem>> childList = new ArrayList<>();
            for (Integer icon : icons) {
                parentList.add(new MyExListItem(icon,0, mContext));
                childList.add(new ArrayList<MyExListItem>());
            }
            setSettingList(parentList, childList);
        }
    }

    /**
     * dpからpxへ変換
     */
    public int convertDp2Px(int dp){
        // Adds 0.5 before truncating so non-negative values round to the nearest pixel: 15 dp at
        // density 1.5 is 22.5 + 0.5 = 23.0, giving 23 px instead of 22.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (dp*scale + 0.5f);
        return  dpAsPixels;
    }

    /**
     * リストから指定された値を削除する
     * @param list      対象のリスト
     * @param targetStrId 削除したい値。複数存在する場合は先頭1つだけ削除すること。
     */
    public void removeCollection(ArrayList<Integer> list, int targetStrId){
        // Kept as Integer so not found is null, distinct from index 0.
        Integer removeIndex = null;
        for(int i = 0; i < list.size(); i++){
            // The Integer element unboxes against the int, so values are compared rather than
            // references.
            if(list.get(i) == targetStrId){
                removeIndex = i;
                break;
            }
        }
        if(removeIndex != null){
            // Casting to int selects List.remove(int index); passing the Integer would call
            // remove(Object). With [a, b, a] and target a, only index 0 is removed, leaving [b,
            // a].
            list.remove((int)removeIndex);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        // Null is ignored, so the current listener can be replaced but never cleared.
        if (null == listener)
            return;

        itemSelectedListener = listener;
    }

    /**
     * Same rule as the item listener: null keeps the current one.
     */
    public void setOnNoChildGroupClick(OnNoChildGroupClick listener){
        if(null == listener){
            return;
        }
        onNoChildGroupClickListener = listener;
    }

    /**
     * Called after a click on a group that has no children and after every child click.
     */
    public interface OnNoChildGroupClick{
        void onNoChildGroupClick();
    }

    /**
     * The group handler calls the String overload with the item text and then the int overload
     * with its strId; the child handler calls only the int overload.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int groupPosition, String value);
        void onItemSelected(int groupPosition, @StringRes int strId);
    }
}
