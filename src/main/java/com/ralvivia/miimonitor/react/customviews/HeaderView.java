/*
 * Native header bar drawn inside the React support screen. It inflates a shared header layout,
 * hides its mail, notification-count and demo items, and opens the support activity's settings
 * popup from the menu button.
 */
package com.ralvivia.miimonitor.react.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.popup.PopupAppSetting;
import com.ralvivia.miimonitor.react.activity.InstallationSupportActivity;

public class HeaderView extends LinearLayout {

    /**
     * Field initializers run before the constructor body, so a HeaderView can only be built while
     * an InstallationSupportActivity is registered through getInstance. The popup is read once
     * here, not at click time.
     */
    private InstallationSupportActivity mActivity = InstallationSupportActivity.getInstance();
    private PopupAppSetting popupMenu = mActivity.popupMenu;
    private ImageButton menuBtn;

    public HeaderView(ThemedReactContext context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.react_native_header, this, true);

        // The inflated header is shared with other screens, so these items are hidden rather than
        // left out of the layout.
        findViewById(R.id.fftb_ll_mail).setVisibility(View.GONE);
        findViewById(R.id.fftb_img_notification_count).setVisibility(View.GONE);
        findViewById(R.id.fftb_txt_demo).setVisibility(View.GONE);

        menuBtn = (ImageButton) findViewById(R.id.fftb_btn_menu);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
    }

    public void showMenu() {
        popupMenu.showAsDropDown(findViewById(R.id.f_ftb_menu_anchor),
                0, -20);
        popupMenu.show(menuBtn);
    }
}
