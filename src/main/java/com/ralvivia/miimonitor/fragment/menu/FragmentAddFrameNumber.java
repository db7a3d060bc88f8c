/*
 * Collects a serial (frame) number and a purchase date, then registers the owner with the cloud or
 * fakes success in demo mode. Once the activity exists, a ViewHolder looks up the views through
 * the activity and wires the three buttons. The serial and back buttons only post an
 * OnFragmentAddFrameNubmer event on CustomViewBus for some other listener to act on. The next
 * button validates the text and hands the request to UserRegisterManager. Both buses are
 * registered only between onResume and onPause, so cloud results and dialog answers are handled
 * only while the screen is resumed.
 */
package com.ralvivia.miimonitor.fragment.menu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.cloud.eventbus.EventBusCloud;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.customviews.setting.CvSpinnersDate;
import com.ralvivia.miimonitor.fragment.login.regi.UserRegisterManager;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.squareup.otto.Subscribe;

/**
 * ユーザを追加するためのフレームとシリアル番号取得用
 */
public class FragmentAddFrameNumber extends Fragment {
    //=========================================================================
    public enum Kind {
        SERIAL,
        BACK,
        NEXT
    }
    //=========================================================================
    /**
     * 結果返却用を得るためのクラス
     */
    public static class OnFragmentAddFrameNubmer {
        /**
         * Tells the listener which button or dialog outcome produced this event.
         */
        public Kind kind;
        OnFragmentAddFrameNubmer(Kind k) {
            kind = k;
        }
    }
    //=========================================================================
    public static final String BUNDLE_KEY_SERIAL = "BUNDLE_KEY_SERIAL";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_add_frame, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built here rather than in onCreateView because the views are found through
        // getActivity(), which needs the inflated layout to be reachable from the activity.
        mVH = new ViewHolder(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so any text typed before a pause is replaced by the argument value
        // whenever arguments are present.
        mVH.setSerialFromArguments();
        CustomViewBus.get().register(this);
        EventBusCloud.get().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CustomViewBus.get().unregister(this);
        EventBusCloud.get().unregister(this);
    }

    @Subscribe
    public void onResultRegisterUser(MyCloud.ResultRegisterLogin result) {
        UserRegisterManager.onResultRegister(getActivity(), result);
    }

    @Subscribe
    public void onResultDialog(CvDialogEvent event) {
        if (event.posneg == CvDialogEvent.DialogEvent.POSITIVE) {
            // Only a positive answer to the registered dialog goes back. Other dialogs' answers are
            // ignored.
            if (event.requestCode == UserRegisterManager.DIALOG_CODE_REGISTERED) {
                CustomViewBus.get().post(new OnFragmentAddFrameNubmer(Kind.BACK));
            }
        }
    }
    //=========================================================================
    private static class ViewHolder {
        private EditText text;
        private Button btn;
        private CvSpinnersDate cvSpinDate;
        private Button btnBack;
        private Button btnNext;
        private Fragment frg;
        public ViewHolder(Fragment f) {
            frg = f;
            Activity a = f.getActivity();
            // Lookups go through the activity, so these ids must be unique within the whole
            // activity layout, not just this fragment.
            text = a.findViewById(R.id.f_uaf_txt_serial);
            btn = a.findViewById(R.id.f_uaf_btn_serial);
            cvSpinDate = a.findViewById(R.id.f_uaf_cv_date);
            btnBack = a.findViewById(R.id.f_uaf_btn_back);
            btnNext = a.findViewById(R.id.f_uaf_btn_ok);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomViewBus.get().post(new OnFragmentAddFrameNubmer(Kind.SERIAL));
                }
            });
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomViewBus.get().post(new OnFragmentAddFrameNubmer(Kind.BACK));
                }
            });
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity act = frg.getActivity();
                    String s = text.getText().toString();
                    // An empty serial shows an error dialog with request code 0 and stops before
                    // any request is built.
                    if (TextUtils.isEmpty(s)) {
                        UtilDialog.showOkDialog(act, act.getString(R.string.err_msg_frame_number), 0);
                        return;
                    }
                    // In demo mode a successful result is fabricated without using the serial or
                    // the date, so nothing is sent.
                    if (UtilAppli.isDemo(act)) {
                        MyCloud.ResultRegisterLogin res = new MyCloud.ResultRegisterLogin();
                        res.isSuccess = true;
                        UserRegisterManager.onResultRegister(act, res);
                    } else {
                        MyCloud.PostRegisterOwner post = new MyCloud.PostRegisterOwner();
                        post.serial = s;
                        // The date is read from the spinner at click time, not when the screen
                        // opens.
                        post.purchaseDate = cvSpinDate.getDate();
                        UserRegisterManager.requestRegisterOwner(act, post);
                    }
                }
            });
        }

        public void setSerialFromArguments() {
            Bundle b = frg.getArguments();
            // With no arguments the field keeps whatever it already shows.
            if (b != null) {
                String s = b.getString(BUNDLE_KEY_SERIAL);
                text.setText(s);
            }
        }
    }
    private ViewHolder mVH;
}
