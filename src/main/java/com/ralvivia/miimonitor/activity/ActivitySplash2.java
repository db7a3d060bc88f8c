/*
 * Shows the first-run screen with the app version and two buttons. Login opens ActivityManageLogin
 * as the only activity of a new task. Demo starts the demo flow. Either click first records
 * GENERAL as the user kind in the application object.
 */
package com.ralvivia.miimonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.utility.UtilActivityTrans;

public class ActivitySplash2 extends ActivityBasis implements View.OnClickListener {

    private ViewHolder mVH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition( 0, 0 );
    }

    private void initView() {
        // This must run after setContentView, since ViewHolder looks up its views in the
        // activity's layout.
        mVH = new ViewHolder(this);
        mVH.btn_login.setOnClickListener(this);
        mVH.btn_demo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ((GlobalContainer) getApplication()).userKind = GlobalContainer.UserKind.GENERAL;
        switch (v.getId()) {
            case R.id.btn_login:
                changeActivity(ActivityManageLogin.class);
                return;

            case R.id.btn_demo:
                UtilActivityTrans.startDemoActivity(this);
                return;
        }
    }

    private void changeActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // Clearing the task removes this screen, so back from login does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }


    private static class ViewHolder {
        private LinearLayout lay_btn;
        private Button btn_login;
        private Button btn_demo;

        ViewHolder(Activity activity){
            lay_btn = (LinearLayout) activity.findViewById(R.id.layout_btn);
            btn_login = (Button) activity.findViewById(R.id.btn_login);
            btn_demo = (Button) activity.findViewById(R.id.btn_demo);

            // The version label is the localized prefix, a space, then the fixed version text.
            String text = String.format("%s %s", activity.getString(R.string.label_splash_appli_version), "1.2.1");
            ((TextView) activity.findViewById(R.id.actm_textview)).setText(text);
        }
    }
}
