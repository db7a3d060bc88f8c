/*
 * Shows the current user information in a CvUserInfo view and sends edits back to the cloud. The
 * fragment registers with EventBusCloud from onCreate to onDestroy, so results can arrive even
 * while it is paused. onActivityCreated builds the ViewHolder, then either posts a get request
 * behind a wait dialog or feeds an empty demo result straight into onGetUserInfo. The OK button
 * validates the input and posts a set request, and onSetUserInfo closes the host activity on
 * success. Both result handlers dismiss the wait dialog first, whatever the outcome.
 */
package com.ralvivia.miimonitor.fragment.menu;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.cloud.eventbus.EventBusCloud;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.ralvivia.miimonitor.cloud.gson.MyGson;
import com.ralvivia.miimonitor.customviews.user.CvUserInfo;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.squareup.otto.Subscribe;

/**
 * ユーザー情報の変更を保持するフラグメント
 *
 */
public class FragmentChangeUserInfo extends Fragment {

    /** ViewHolder */
    private ViewHolder mVH;


    /** ◆ Life ----------------------------------------------------------------- */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_info, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ViewHolder生成
        mVH = new ViewHolder();

        // ユーザ情報を取得する
        if(!UtilAppli.isDemo(getActivity())) {
            // The request is posted before the wait dialog is shown; the dialog is dismissed in
            // onGetUserInfo.
            EventBusCloud.get().post(new MyCloud.RequestGetUserInfo.Post());
            UtilDialog.showWaitDialog(getActivity());
        } else {
            //ダミーデータを表示する
            MyCloud.RequestGetUserInfo.Result res = new MyCloud.RequestGetUserInfo.Result();
            res.isSuccess = true;
            // The demo result carries a freshly constructed UserInformation, so the view receives
            // default field values.
            res.userInfo = new MyGson.UserInformation();
            onGetUserInfo(res);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The custom view gets the fragment's resume and pause calls so it can follow the same
        // lifecycle.
        mVH.cvUserInfo.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mVH.cvUserInfo.onPause();
    }

    // EventBus登録
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onResume, so a reply that arrives while the fragment
        // is paused is still delivered here.
        EventBusCloud.get().register(this);
    }
    // EventBus解除
    public void onDestroy() {
        super.onDestroy();
        EventBusCloud.get().unregister(this);
    }

    /**
     * ユーザ情報取得通知OK<br>
     * ユーザ情報を表示する
     * @param result ユーザー情報
     */
    @Subscribe
    public void onGetUserInfo(MyCloud.RequestGetUserInfo.Result result) {

        // Dismissed on both success and failure; in demo mode this runs even though no wait dialog
        // was shown.
        UtilDialog.disWaitDialog(getActivity());

        if (result.isSuccess) {
            mVH.setUserInfo(result.userInfo);

        } else {
            UtilDialog.showErrorDialog(getActivity(), getString(R.string.msg_register_login_error_3));
        }
    }

    /**
     * ユーザ情報変更通知OK
     * @param result
     */
    @Subscribe
    public void onSetUserInfo(MyCloud.ResultSetUserInfo result) {
        UtilDialog.disWaitDialog(getActivity());
        if (result.isSuccess) {
            // On success the whole host activity is closed, which ends this screen.
            getActivity().finish();

        } else {
            UtilDialog.showErrorDialog(getActivity(), getString(R.string.msg_register_login_error_3));
        }

    }



    /** ◆ ViewHolder ----------------------------------------------------------------- */

    public class ViewHolder {

        /** ボタン：OK */
        public Button btnPos;

        /** ボタン：戻る */
        public Button btnNeg;

        /** ユーザ情報設定画面 */
        private CvUserInfo cvUserInfo;


        /** コンストラクタ */
        public ViewHolder() {

            // An inner class, not static, so it can call the fragment's getActivity(); it is
            // constructed only from onActivityCreated.
            Activity activity = getActivity();

            cvUserInfo = activity.findViewById(R.id.f_uin_cvUserInfo);
            btnPos = activity.findViewById(R.id.btn_ok);
            btnNeg = activity.findViewById(R.id.btn_back);

            // onClickOkListener is already set here because instance field initializers run before
            // the constructor body.
            initListener();

            cvUserInfo.setMode(CvUserInfo.Mode.CHANGE);
        }

        private void initListener() {
            btnPos.setOnClickListener(onClickOkListener);
            btnNeg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

        }


        /**
         * OKボタンを押した時
         */
        private View.OnClickListener onClickOkListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If validation fails the click does nothing further, so no wait dialog or request
                // is started.
                if(!cvUserInfo.checkInputText()) return;

                //ユーザー情報を送信する
                if (!UtilAppli.isDemo(getActivity())) {
                    UtilDialog.showWaitDialog(getActivity());

                    MyCloud.RequestSetUserInfo.Post post = null;
                    // Building the user info and posting share one try, so a failure in either
                    // dismisses the wait dialog and shows an error instead of leaving the dialog
                    // up.
                    try {
                        post = new MyCloud.RequestSetUserInfo.Post();
                        post.userInfo = cvUserInfo.createUserInfo();
                        EventBusCloud.get().post(post);
                    } catch (Exception e) {
                        e.printStackTrace();
                        UtilDialog.disWaitDialog(getActivity());
                        UtilDialog.showErrorDialog(getActivity(), getString(R.string.msg_register_login_error_3));
                    }
                } else {

                    //ダミーデータを表示する
                    MyCloud.ResultSetUserInfo res = new MyCloud.ResultSetUserInfo();
                    res.isSuccess = true;
                    onSetUserInfo(res);
                }
            }
        };

        public void setUserInfo(MyGson.UserInformation userInfo) {
            cvUserInfo.setUserInfo(userInfo);
        }
    }
}
