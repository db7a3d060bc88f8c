/*
 * Wraps a settings menu view in a popup window 280 dp wide whose height fits its content. The menu
 * is filled through setMenus or setSingleMenu and then shown with show. The view's no-child-group
 * callback dismisses the popup.
 */
package com.ralvivia.miimonitor.popup;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CvPopupAppSetting;

import java.util.ArrayList;

public class PopupAppSetting extends PopupWindow {

    private Context mContext;
    private CvPopupAppSetting mCvPas;

    public PopupAppSetting(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // The context must be an Activity, otherwise this cast throws.
        LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
        View view = inflater.inflate(R.layout.popup_app_setting, null);
        setContentView(view);
        setOutsideTouchable(true);
        setFocusable(true);
        // Converts 280 dp to pixels using the device's display metrics.
        setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280.0F, mContext.getResources().getDisplayMetrics()));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mCvPas = (CvPopupAppSetting) view.findViewById(R.id.pas_cv);
        mCvPas.setOnNoChildGroupClick(new CvPopupAppSetting.OnNoChildGroupClick() {
            @Override
            public void onNoChildGroupClick() { dismiss(); }
        });
    }

    public void setMenus(ArrayList<Integer> products) {
        mCvPas.setMenus(products);
    }

    public void setSingleMenu(ArrayList<MyExListItem> settings) {
        // Builds one empty child list per setting, so both lists have equal size and every entry
        // becomes a group without children.
        ArrayList<ArrayList<MyExListItem>> allChildData = new ArrayList<>();
        for (int groupPos = 0; groupPos < settings.size(); groupPos++) {
            allChildData.add(new ArrayList<MyExListItem>());
        }
        mCvPas.setSettingList(settings, allChildData);
    }

    public void show(View anchorView) {
        // The gravity places the popup at the top-right of the anchor's window with no offset, not
        // next to the anchor view itself.
        showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, 0, 0);
    }

    public void setOnItemSelectedListener(CvPopupAppSetting.OnItemSelectedListener listener) {
        // A null listener is ignored, so an existing listener cannot be cleared through this
        // method.
        if (listener == null) {
            return;
        }

        mCvPas.setOnItemSelectedListener(listener);
    }
}
