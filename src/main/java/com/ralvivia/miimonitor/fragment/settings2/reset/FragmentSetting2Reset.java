/*
 * Shows the reset screen and runs the choice picked in the radio group: reload user or dealer
 * settings through CloudLoadManager, or perform a factory reset after a confirmation dialog. A
 * confirmed factory reset runs only when online. It registers the FactoryResetManager, hides
 * reconnect prompts, starts the command chain and shows a wait dialog. On success it asks the user
 * to power the unit on and listens on BluetoothBus for a reconnect, then reloads the activity;
 * onActivityResult shows the final OK dialog, and accepting it asks the activity to finish.
 * isFinishFactoryReset links the reset result to the reconnect handler.
 */
package com.ralvivia.miimonitor.fragment.settings2.reset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityBasis;
import com.ralvivia.miimonitor.activity.BusActivityBasis;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.fragment.settings2.v2.CloudLoadManager;
import com.ralvivia.miimonitor.fragment.settings2.v2.UtilSaveV2;
import com.ralvivia.miimonitor.miimo.bluetooth.BluetoothBus;
import com.ralvivia.miimonitor.miimo.bluetooth.MiimoReconnectEvent;
import com.ralvivia.miimonitor.utility.UtilActivityTrans;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.squareup.otto.Subscribe;

import java.io.File;

/**
 * リセット設定
 */
public class FragmentSetting2Reset extends Fragment {

    /** 「factory Reset」文字列。*/
    private static final String FACTORY_RESET = "Factory Reset";
    /** ファイル選択アクティビティ起動時に使用するキー。 */
    private static final String FILE_SELECT = "FileSelect";
    /** 拡張子(xml) */
    private static final String XML = ".xml";

    @NonNull
    private FactoryResetManager mFactoryResetManager = new FactoryResetManager();

    private static final Integer CONFIRM_SETTING = 374184165 ;
    /**
     * Request code of the reset confirmation dialog, matched in onCvDialog.
     */
    private static final Integer CONFIRM_FACTORY_RESET = 546488544 ;
    /**
     * Request code of the final OK dialog from showDialogFinisher. A positive answer to it closes
     * the activity.
     */
    private static final Integer CONFIRM_FACTORY_RESET_OK = 88973123 ;

    /** 共通レイアウト2用のユーザインターフェースクラス。 */
    private ViewHolder mVH;
    /** フラグメント遷移リスナ。 */
    private OnClickResetListener resetListener;
    /** クラウドデータ用の入出力管理を行うクラス */
    private CloudLoadManager mLoadManager ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting2_reset, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomViewBus.get().register(this);

        if(mLoadManager == null){
            mLoadManager = new CloudLoadManager(getActivity());
            mLoadManager.registerBus();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CustomViewBus.get().unregister(this);

        try{
            BluetoothBus.get().unregister(this);
        }catch (Exception e){
            UtilLogy.d(FragmentSetting2Reset.class.getSimpleName(), e.getMessage());
        }

        mFactoryResetManager.unregisterBus();

        mLoadManager.unregisterBus();

    }

    /**
     * Runs from onActivityCreated, after onCreateView, because ViewHolder finds the views through
     * the activity rather than through the inflated view.
     */
    private void initView() {
        mVH = new ViewHolder(getActivity());
        initListener();
    }

    private void initListener() {
        mVH.btn_ok.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
            @Override
            public void onSend() {
                // 処理中はボタンを非活性
                mVH.btn_ok.setIsDisableOnAfter(true);

                int id = mVH.radio_gr_reset.getCheckedRadioButtonId();
                if(id == R.id.radio_user_setting){
                    // ユーザ設定
                    mLoadManager.start(CloudLoadManager.LoadType.USER);
                } else
                if(id == R.id.radio_rebuild_dealer){
                    // ディーラ設定
                    mLoadManager.start(CloudLoadManager.LoadType.DEALER);
                }else
                if(id == R.id.radio_factory_reset){
                    // 工場出荷状態
                    UtilDialog.showConfirmDialog(getActivity(), getString(R.string.msg_factory_reset_confirm), CONFIRM_FACTORY_RESET);
                }
            }
        });
        // Runs after the button's action completes and closes the hosting activity.
        mVH.btn_ok.setOnAfterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is ignored when no listener was set.
                if(resetListener != null) resetListener.onClickBack();
            }
        });

    }

    @Subscribe
    public void onCompleteLoad(CloudLoadManager.OnCompleteLoad event){
        // wait非表示
        UtilDialog.disWaitDialog(getActivity());
        // イベント発火
        UtilSaveV2.showLoadedDialog(getActivity());
    }

    @Subscribe
    public void onCompleteLoad(CloudLoadManager.OnFailureLoad event){
        // wait非表示
        UtilDialog.disWaitDialog(getActivity());
        // イベント発火
        UtilDialog.showErrorDialog(getActivity(), getString(R.string.msg_write_check_ng));
    }

    @Subscribe
    public void onCvDialog(CvDialogEvent event) {
        // [readMiimo,writeMiimo,loadCloud].mDialogRequest
        if (event.requestCode == UtilSaveV2.DIALOG_REQCODE_COMPLETE_LOAD) {
            // 連続OFFのときはここのアクティビティ閉じる
            if (mVH.btn_ok.isDetectNonStop()) {
                // 非連続に切り替え
                mVH.btn_ok.showAskPlayDialog(false);
            } else {
                getActivity().finish();
            }
        }else if(event.requestCode == CONFIRM_FACTORY_RESET ){
            if(event.isPositiveEvent()){

                if(UtilAppli.isOnline(getActivity())){
                    // The manager is registered before request() so the first answer is received.
                    // The flag is cleared so reconnect events before this run's success are
                    // ignored.
                    mFactoryResetManager.registerBus();
                    isFinishFactoryReset = false;
                    // 再接続無視
                    new ActivityBasis.OnRequestIsShowReconnect(false).post();
                    // 初期化処理開始
                    mFactoryResetManager.request();
                    // wait表示
                    UtilDialog.showWaitDialog(getActivity());
                }else{
                    // 未接続の場合
                    showDialogFinisher(false);
                }
            }
        }else if(event.requestCode == CONFIRM_FACTORY_RESET_OK){
            if(event.isPositiveEvent()){
                BusActivityBasis.get().post(new ActivityBasis.OnRequestFinish());
            }
        }
    }

    @Subscribe
    public void onFactoryReset(FactoryResetManager.OnFactoryReset event){
        if(event.isSuccess == false){
            // エラー
            // wait非表示
            UtilDialog.disWaitDialog(getActivity());
            // ダイアルログ表示
            UtilDialog.showErrorDialog(getActivity(), getString(R.string.msg_factory_reset_error));
            doFinal();
            mFactoryResetManager.unregisterBus();
        }else{
            // 成功
            // 完了フラグ
            isFinishFactoryReset = true;
            // 電源を入れるよう促す
            String title = getString(R.string.label_confirm) ;
            String msg = getString(R.string.msg_factory_reset_plz_power_on);
            UtilDialog.showWaitDialog(getActivity(), title, msg);
            // 再接続兼eventを受け取るよに
            try{
                BluetoothBus.get().register(this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    // 再接続
    private boolean isFinishFactoryReset = false ;
    @Subscribe
    public void onMiimoReconnectEvent(MiimoReconnectEvent event) {
        if(isFinishFactoryReset == false) return ;

        if (event.kind == MiimoReconnectEvent.EventKind.RECONNECT_SUCCESS) {
            // 再接続成功イベント
            doFinal();
            // The reload's outcome is read in onActivityResult under REQUEST_CODE_RELOAD_ACTIVITY.
            UtilActivityTrans.reloadActivity(this);

            // イベント抜く
            try{
                BluetoothBus.get().unregister(this);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    //////////////////////////////////////
    // MIIMO状態確認
    //////////////////////////////////////
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == UtilActivityTrans.REQUEST_CODE_RELOAD_ACTIVITY){
            // finish
            showDialogFinisher( resultCode == Activity.RESULT_OK ? true : false);
        }
    }

    /**
     * Shared end point for the offline case and for the reloaded activity. The OK dialog is tagged
     * CONFIRM_FACTORY_RESET_OK so that accepting it finishes the activity.
     */
    private void showDialogFinisher(boolean isSuccess){
        // wait非表示
        UtilDialog.disWaitDialog(getActivity());

        // ダイアログ出す
        String msg = getString(isSuccess == true? R.string.msg_factory_reset_finish: R.string.msg_factory_reset_error);
        UtilDialog.showOkDialog(getActivity(), msg, CONFIRM_FACTORY_RESET_OK);
    }

    /**
     * Undoes the OnRequestIsShowReconnect(false) posted when the reset started.
     */
    private void doFinal(){
        // 再接続無視解除
        new ActivityBasis.OnRequestIsShowReconnect(true).post();
    }

    /**
     * フラグメント遷移リスナをセットします。
     *
     * @param onClickResetListener リスナ。
     */
    public void setOnClickResetListener(OnClickResetListener onClickResetListener) {
        this.resetListener = onClickResetListener;
    }

    /**
     * 設定・リセット レイアウトのTextViewなどを保持するためのクラスです。
     */
    private static class ViewHolder {

        /** リセット対象 項目。 */
        private RadioGroup radio_gr_reset;
        /** 実行ボタン。 */
        private CvButtonEnableD3 btn_ok;
        /** 戻るボタン。 */
        private Button btn_back;

        /**
         * Looks up the three views through the activity, so the fragment layout must already be
         * attached. It also turns off the button's success message.
         */
        public ViewHolder(Activity activity) {
            this.radio_gr_reset = (RadioGroup) activity.findViewById(R.id.radio_gr_reset);
            this.btn_ok = (CvButtonEnableD3) activity.findViewById(R.id.f_s2reset_btn_ok);
            this.btn_back = (Button) activity.findViewById(R.id.btn_back);
            this.btn_ok.setEnableSuccessMessage(false);
        }
    }

    /**
     * フラグメント遷移リスナです。
     */
    public interface OnClickResetListener {

        /**
         * 戻るボタンが押された際に呼び出されます。
         */
        public void onClickBack();

        /**
         * ファイル選択ボタンが押された際に呼び出されます。
         *
         * @param clickedFile 選択されたファイル。
         */
        public void onClickOK(File clickedFile);
    }
}
