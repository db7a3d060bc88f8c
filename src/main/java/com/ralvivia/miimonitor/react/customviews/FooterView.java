package com.ralvivia.miimonitor.react.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.react.activity.InstallationSupportActivity;

/**
 * Native footer used inside React screens, the counterpart of HeaderView. Its home button leaves
 * the support screens for the native home screen.
 */
public class FooterView extends LinearLayout {

    private Button homeBtn;

    public FooterView(ThemedReactContext context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.react_native_footer, this, true);

        homeBtn = (Button) findViewById(R.id.rnf_btn_home);
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHome();
            }
        });
    }

    public void backToHome() {
        // The activity is read at click time, so a footer created before the activity still works
        // once it is there. Without one there is nowhere to go back from.
        InstallationSupportActivity activity = InstallationSupportActivity.getInstance();
        if (activity != null) {
            activity.backToNative();
        }
    }
}
