/*
 * Reads the full data set from the device. It posts a batch of request packets on MiimoBus and
 * records each packet in mHashIndex as not yet answered. onWipCommData marks a packet when a D2
 * reply with a CAN message arrives, and a horizontal progress dialog counts the replies. Once no
 * packet is unmarked, missing reload signals are requested one at a time until all are present,
 * and then the values are saved. ManagerVersion can then fetch the version before the activity
 * finishes with RESULT_OK, while errors and version failures finish with RESULT_CANCELED. The two
 * booleans that BundleCreater puts in the intent choose which stages run.
 */
package com.ralvivia.miimonitor.activity.menu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.fragment.repro.manager.ManagerVersion;
import com.ralvivia.miimonitor.fragment.settings2.v2.UtilSaveV2;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManagerForRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoFunctionCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoPacketMap;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.ralvivia.miimonitor.utility.EventBusDataLogging;
import com.ralvivia.miimonitor.utility.EventBusLogging;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Miimoからデータ読込 Activity
 *
 */
public class ActivityReload extends AppCompatActivity {

    /* --------------------------------------------------
     * class
     * -------------------------------------------------- */
    public static class BundleCreater{

        private static final String EXTRA_IS_GET_VERSION = "IsGetVersion";
        private static final String EXTRA_IS_GET_DATA = "EXTRA_IS_GET_DATA";
        /**
         * build returns this same Bundle each time, so setters called after build still change a
         * bundle already handed out.
         */
        private Bundle b = new Bundle();

        // ***** 取得 *****

        public Bundle build(){
            return b;
        }

        // ***** 設定 *****

        /** バージョン情報を取得するか */
        public void setIsGetVersion(boolean _isGetVersion){
            b.putBoolean(EXTRA_IS_GET_VERSION, _isGetVersion);
        }

        /** データを取得するか */
        public void setIsGetData(boolean _IsGetData){
            b.putBoolean(EXTRA_IS_GET_DATA, _IsGetData);
        }

        // ***** 読込 *****

        /** バージョン情報を取得するか */
        public static boolean isGetVersion(Intent i, boolean defaultBoolean){

            // A missing intent or missing extras yield the default, and so does a missing key,
            // since getBooleanExtra falls back to it.
            if(existBundle(i)){
                return i.getBooleanExtra(EXTRA_IS_GET_VERSION, defaultBoolean);
            }
            return defaultBoolean;
        }

        /** データを取得するか */
        public static boolean isGetData(Intent i, boolean defaultBoolean){

            if(existBundle(i)){
                return i.getBooleanExtra(EXTRA_IS_GET_DATA, defaultBoolean);
            }
            return defaultBoolean;
        }

        private static boolean existBundle(Intent _i){
            return !(_i == null || _i.getExtras() == null);
        }
    }

    /* --------------------------------------------------
	 * field
	 * -------------------------------------------------- */
    private ProgressDialog mDialog;

    /**
     * Collects CAN values from replies across the whole reload. It is assigned only here, so
     * values from an earlier pass stay when onResume sends the requests again.
     */
    private MiimoCanManagerForRequest mMiimoCanByteOrder = new MiimoCanManagerForRequest();

    /**
     * Maps each request packet to whether an acceptable reply has arrived. Only false or true is
     * ever stored, so unboxing in getRemainingPacket never meets null.
     */
    private HashMap<WipDataBasicPacket, Boolean> mHashIndex = new HashMap<>();

    /**
     * Null until startGetVersion runs; onDestroy wraps its unregister call in try for that case.
     */
    private ManagerVersion mVersionManager;

    /* --------------------------------------------------
	 * super method
	 * -------------------------------------------------- */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // オフライン時は処理できないので画面を終了
        if(!UtilAppli.isOnline(this)){
            // Calling finish in onCreate skips onResume, so no request is sent. onDestroy still
            // runs with mDialog and mVersionManager null, and its try blocks absorb the resulting
            // exceptions.
            doFinish(false);
        }
    }

    @Override
    protected void onResume() {

        UtilLogy.d(ActivityReload.class.getSimpleName(), "※onResume");
        super.onResume();

        // Registered before sendRequest posts, so replies reach onWipCommData. sendRequest runs on
        // every resume, which restarts the whole read.
        MiimoBus.get().register(this);

        // パケット送信
        sendRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MiimoBus.get().unregister(this);

        // ダイアログが残るのを防ぐ
        if(mDialog != null && mDialog.isShowing()){
            // Replies that arrive while paused are not received; the next onResume starts over
            // with a new dialog.
            mDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // ダイアログ閉じる
        try {
            mDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }

        // 登録解除処理
        try {
            mVersionManager.unregister();
        } catch (Exception e){
            Timber.w(e.getMessage());
        }
    }

    /* --------------------------------------------------
	 * method
	 * -------------------------------------------------- */
    /** パケット送信処理 */
    private void sendRequest(){

        // 初期化
        mHashIndex = new HashMap<>();

        // IntentからBundle取得
        boolean isGetData = BundleCreater.isGetData(getIntent(), true);
        // isGetData defaults to true. isGetVersion defaults to true here but false in
        // onWipCommData, so with data the version is fetched only when explicitly requested, and
        // without data unless it is switched off.
        if(isGetData){

            ArrayList<WipDataBasicPacket> requestPackets = new ArrayList<>();

            // モデルコード
            requestPackets.addAll(MiimoFunctionCommand.createGetModelCode());

            // 全読込用パケット追加
            requestPackets.addAll(MiimoPacketMap.createAllReadPackets());

            // 送信有無判定フラグ追加
            for (int i = 0; i < requestPackets.size(); i++) {
                mHashIndex.put(requestPackets.get(i), false);
            }

            // プログレスダイアログ作成
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // One progress step per packet tracked here, counting both the model-code packets and
            // the read packets.
            dialog.setMax(requestPackets.size());
            dialog.setProgress(0);
            dialog.setMessage(getString(R.string.msg_receiving_miimo_datas));
            dialog.setCancelable(false);
            dialog.show();
            mDialog = dialog;

            // イベント発火
            MiimoBus.get().post(requestPackets);
        }
        else{
            boolean isGetVersion = BundleCreater.isGetVersion(getIntent(), true);
            if(isGetVersion){
                startGetVersion();
            }
        }
    }

    /** Miimoへ要求を送る */
    private boolean checkRequestPacket(){

        // リクエストを取得
        @SuppressWarnings("unchecked")
        MiimoRequest request = (MiimoRequest) getRemainingPacket();

        // リクエスト作成
        if(request != null){
            // Posts the one remaining packet as a one-element list and returns true; returns false
            // when nothing is left.
            ArrayList<WipDataBasicPacket> requestPackets = new ArrayList<>();
            requestPackets.add(request);
            MiimoBus.get().post(requestPackets);
            return true;
        }

        return false;
    }

    /** 残りのパケットを取得する */
    @Nullable
    private WipDataBasicPacket getRemainingPacket(){

        // 残りのパケットを取得
        for ( WipDataBasicPacket key : mHashIndex.keySet() ){
            // HashMap iteration order is unspecified, so this returns any unmarked packet, not the
            // earliest sent. Null means every packet is marked or the map is empty.
            if(!mHashIndex.get(key)){
                return key;
            }
        }
        return null;
    }

    /* --------------------------------------------------
	 * subscribe method
	 * -------------------------------------------------- */
    @SuppressWarnings("unused")
    @Subscribe
    public void onWipCommData(WipCommunicationEvent event){

        // エラーの場合
        WipCommunicationEvent.Result result = event.getResult();
        if(result != WipCommunicationEvent.Result.RESULT_OK){

            // エラーでなければそのまま飛ばす
            if(result == WipCommunicationEvent.Result.RESULT_BUSY){
                // A busy reply neither marks nor resends its request.
                return;
            }

            // エラー処理
            String msg = getString(R.string.msg_error_communication_timeout);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();

            // ログ登録
            EventBusDataLogging loggin = new EventBusDataLogging();
            loggin.message = getString(R.string.msg_error_communication_timeout);
            loggin.timeMillis = System.currentTimeMillis();
            EventBusLogging.get().post(loggin);
            doFinish(false);
            return;
        }

        WipDataBasicPacket request = event.getRequestPacket();
        MiimoCommand command = request.getCommand();

        // D2以外の処理は飛ばす
        if(command != MiimoCommand.D2_SEND_CAN_MESSAGE){
            return;
        }

        WipDataBasicPacket basePacket = event.getResponsePacket();
        // A missing reply packet is dropped without resending.
        if(basePacket == null){
            return;
        }

        MiimoResponse.Res0xd2 response = MiimoResponse.Res0xd2.newInstance(basePacket.getByteArrayData());

        // A reply of the wrong length carries no CAN payload, so its request is sent again.
        if(response == null){
            ArrayList<WipDataBasicPacket> requestPackets = new ArrayList<>();
            requestPackets.add(request);
            MiimoBus.get().post(requestPackets);
            return;
        }

        // Canデータ取得
        WipDataCanMessage can = response.can;

        // A reply without a CAN message leaves its request unmarked.
        if(can == null){
            return;
        }

        // Can値を保持
        mMiimoCanByteOrder.putCanValue(can);

        // 送信有無判定フラグtrue
        mHashIndex.put(request, true);

        // ヘッダーアドレス0x7B0(1968)でモデルコードが送られて来た場合は保持をする
        if(can.getCanId() == 0x7B0){
            // The request's bytes are parsed as a CAN message so its data can be compared with
            // GET_MODEL_CODE; only a reply to that request updates DataCluster.
            WipDataCanMessage c = new WipDataCanMessage();
            c.wrap(request.getByteArrayData());
            if(Arrays.equals(c.getData(), MiimoFunctionCommand.GET_MODEL_CODE)){
                MiimoCanPageTable.DataCluster.set(can.getData());
            }
        }

        // 進捗更新
        int value = mDialog.getProgress() + 1;
        if( value >= mDialog.getMax()){
            value = mDialog.getMax();
        }
        mDialog.setProgress(value);

        // 継続処理
        WipDataBasicPacket remaining = getRemainingPacket();

        // With nothing unmarked, the code either saves or asks for the first missing signal. The
        // reply to that request is marked true on arrival, so this check runs again after each
        // such reply until all reload signals are loaded.
        if(remaining == null){

            // 必要なCan値はすべてあつまったかチェック
            MiimoCanPageTable.SignalEnumInterface notGotCan = mMiimoCanByteOrder.findFirstNotLoaded(MiimoCanPageTable.getReloadSigsList());

            // 取得漏れがなくなったらデータを保存。
            if(notGotCan == null) {
                // データの保存。
                mMiimoCanByteOrder.saveCanValue();
                // Both saves happen only after every reload signal has a value.
                UtilSaveV2.saveForOffline(this);

                // ダイアログを閉じる
                try {
                    mDialog.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // バージョンを取得するかの判定処理へ
                boolean isGetVersion = BundleCreater.isGetVersion(getIntent(), false);
                if(isGetVersion){

                    // バージョンの取得処理へ
                    startGetVersion();
                }
                else{

                    // 画面終了
                    doFinish(true);
                }
            }
            else{
                List<MiimoCanPageTable.SignalEnumInterface> sigList = new ArrayList<>();
                sigList.add(notGotCan);
                // 取得漏れの信号を再要求
                ArrayList<WipDataBasicPacket> requestPackets = new ArrayList<>();
                // Builds D2 requests for just the one missing signal; they are posted without
                // first being added to mHashIndex.
                requestPackets.addAll(MiimoRequest.request0xd2(MiimoCanManager.getCanDataForGetStatus(sigList)));
                MiimoBus.get().post(requestPackets);
            }
        }
    }

    /* --------------------------------------------------
	 * private method
	 * -------------------------------------------------- */
    /** バージョン取得処理開始 */
    private void startGetVersion(){

        // プログレスダイアログ作成
        ProgressDialog dialog = new ProgressDialog(this);
        // The spinner replaces the progress dialog as mDialog, so later dismiss calls reach it.
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage(getString(R.string.label_wait));
        dialog.show();
        mDialog = dialog;

        // 前回の管理クラスを登録解除
        if(mVersionManager != null){
            // Unregistering the previous manager leaves only one registered when the version stage
            // runs again.
            try {
                mVersionManager.unregister();
            } catch (Exception e){
                Timber.d(e.getMessage());
            }
        }

        // 管理クラスの作成
        mVersionManager = new ManagerVersion();

        // The new manager is registered and given its listener before requestGetVersion is called.
        mVersionManager.register();
        mVersionManager.setOnGetVersionListener(new ManagerVersion.OnGetVersionListener() {
            @Override
            public void onGetVersion(String revision, String version) {
                // The revision and version strings are not used here; success only leads to
                // RESULT_OK.
                finishGetVersion(true);
            }

            // On failure the spinner is closed and the activity finishes with RESULT_CANCELED.
            @Override
            public void onFailure() {
                finishGetVersion(false);
            }
        });
        mVersionManager.requestGetVersion();
    }

    /** Closes the spinner, unregisters the version manager and finishes with the result. */
    private void finishGetVersion(boolean isSuccess){
        // プログレスの削除
        try {
            mDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }

        // 登録解除処理
        try {
            mVersionManager.unregister();
        } catch (Exception e){
            Timber.d(e.getMessage());
        }

        // 画面終了処理
        doFinish(isSuccess);
    }

    /** 画面終了 */
    private void doFinish(boolean isFinish){
        // ActivityConnect2Miimo ends itself on RESULT_OK and disconnects on anything else.
        setResult(isFinish ? RESULT_OK : RESULT_CANCELED);
        finish();
        overridePendingTransition(0, 0);
    }
}
