/*
 * Runs a factory reset of the connected unit as a chain of commands, one at a time, each sent only
 * after the previous one is answered. request() starts at the first step and sendCommand() posts
 * it on MiimoBus; onEvent() receives every communication result on that bus, ignores those that
 * don't answer the current step, and either posts the next command or posts an OnFactoryReset
 * result on CustomViewBus. The current step lives in mFactoryResetOrder, so registerBus() must be
 * called before request(), or the first answer is missed.
 */
package com.ralvivia.miimonitor.fragment.settings2.reset;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.comm.WipDataResponseBasic;
import com.ralvivia.miimonitor.miimo.data.MiimoCanData;
import com.ralvivia.miimonitor.miimo.data.MiimoCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.squareup.otto.Subscribe;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class FactoryResetManager {

    /**
     * Steps of the reset. The first number is the position in the chain and the second is the
     * value placed in the last two bytes of the CAN payload.
     */
    public enum FactoryResetOrder {
        // 順番
        // val
        SETUP_INIT(1, 0X0d),
        HISTORY_INIT(2, 0X0c),
        TRIP1_RESET_ALL(3, 0X05),
        TRIP2_RESET_ALL(4, 0X06),
        START_POINT_TEST_CLEAR(5, 0X81),
        DLR_RESET(6, 0X84),
        /**
         * Last step: sendCommand sends a shutdown command in its place, so its CAN value is never
         * sent.
         */
        SHUT_DOWN(7, 0X00); // 特殊

        FactoryResetOrder(int order ,int val){
            this.order = order;
            this.val = val;
        }

        /** 順番 */
        private int order;
        /** CAN val */
        private int val;

        /**
         * Builds an 8-byte big-endian payload of 0x40, five zero bytes, and then val as a short.
         * For SETUP_INIT this gives 40 00 00 00 00 00 00 0d, sent to the ECU id with length 8.
         */
        public MiimoRequest getReqD2(){
            // array
            ByteBuffer bb = ByteBuffer.allocate(8);
            byte me = 0x40;
            bb.put(new byte[]{me ,0 ,0 ,0 ,0 ,0});
            bb.putShort((short)this.val);
            ((Buffer) bb).flip();

            MiimoRequest req = MiimoRequest.request0xd2(new WipDataCanMessage(MiimoCanData.CANID.ECU, (byte) 0x08, false, bb.array()));

            return req;
        }

        @Nullable
        public FactoryResetOrder next(){
            for(FactoryResetOrder me: FactoryResetOrder.values()){
                if(this.order + 1 == me.order){
                    return me;
                }
            }
            return null;
        }

    }

    /**
     * Always restarts from the first step, whatever step a previous run reached.
     */
    public void request() {
        mFactoryResetOrder = FactoryResetOrder.SETUP_INIT;
        sendCommand();
    }

    private void sendCommand() {

        ///////////////////////////
        // 情報
        ///////////////////////////
        ArrayList<MiimoRequest> cmds = new ArrayList<>();
        MiimoRequest req = null;
        // The shutdown step uses command 0xc5; every other step is sent as a 0xd2 CAN message
        // built from its value.
        if (mFactoryResetOrder == FactoryResetOrder.SHUT_DOWN) {
            req = MiimoRequest.request0xc5_shutdown(true);
        } else {
            req = mFactoryResetOrder.getReqD2();
        }
        cmds.add(req);

        ///////////////////////////
        // 通信して
        ///////////////////////////
        MiimoBus.get().post(cmds);
    }

    @Subscribe
    public void onEvent(WipCommunicationEvent event) {

        ///////////////////////////
        // 情報
        ///////////////////////////
        // (1)通信結果エラーの場合
        if (event.getResult() != WipCommunicationEvent.Result.RESULT_OK) {
            return;
        }
        // (2)全コマンド送信先のイベント
        if (event.getRequestPacket() == null){
            return;
        }

        // (3)レスポンスがnull
        if (event.getResponsePacket() == null) {
            return;
        }

        // request
        WipDataBasicPacket request = event.getRequestPacket();
        // response
        MiimoResponse response = new MiimoResponse(event.getResponsePacket());
        // command
        MiimoCommand command = null;
        // The expected command follows the current step, so a stray 0xd2 answer during the
        // shutdown step is ignored.
        if(mFactoryResetOrder == FactoryResetOrder.SHUT_DOWN){
            command = MiimoCommand.C5_SHUTDOWN;
        }else{
            command = MiimoCommand.D2_SEND_CAN_MESSAGE;
        }

        ///////////////////////////
        // 判定して
        ///////////////////////////
        // そもそも違うか
        if(request.getCommand() != command){
            return;
        }
        // 失敗
        if (response.getDTL() != WipDataResponseBasic.DTL.ERR_NONE) {
            // 失敗
            // Only an error response to the current step's command ends the reset with a failure.
            CustomViewBus.get().post(new OnFactoryReset().setIsSuccess(false));
            return;
        }
        // 期待値の違うもの
        if(command == MiimoCommand.D2_SEND_CAN_MESSAGE){
            MiimoResponse.Res0xd2 responce = null;
            if(response.getResponce() instanceof MiimoResponse.Res0xd2 ){
                MiimoResponse.Res0xd2 res = (MiimoResponse.Res0xd2) response.getResponce();
                responce = res;
            }
            // 期待値がない
            if(responce == null){
                return;
            }
            if(responce.can == null){
                return;
            }
            if(responce.can.getCanId() != 0x07b2){
                return;
            }
        }

        ///////////////////////////
        // 次へ
        ///////////////////////////
        FactoryResetOrder next = mFactoryResetOrder.next();
        // Advances the step before sending, so the next answer is checked against the new step.
        // Success is reported only after SHUT_DOWN has been answered.
        if(next != null){
            mFactoryResetOrder = next;
            sendCommand();
        }else{
            CustomViewBus.get().post(new OnFactoryReset().setIsSuccess(true));
        }

    }


    /**
     * Any exception from the bus is logged instead of thrown, so registering or unregistering
     * twice does not crash the caller.
     */
    public void registerBus(){
        try{
            MiimoBus.get().register(this);
        }catch (Exception e){
            UtilLogy.e(FactoryResetManager.class.getSimpleName(), e.getMessage());
        }
    }

    public void unregisterBus(){
        try {
            MiimoBus.get().unregister(this);
        }catch(Exception e){
            UtilLogy.e(FactoryResetManager.class.getSimpleName(), e.getMessage());
        }
    }

    @NonNull
    private FactoryResetOrder mFactoryResetOrder = FactoryResetOrder.SETUP_INIT ;

    /**
     * Result posted on CustomViewBus. setIsSuccess returns this so the event can be built and
     * posted in one expression.
     */
    public static class OnFactoryReset{
        public boolean isSuccess ;
        public OnFactoryReset setIsSuccess(boolean isSucc){
            this.isSuccess = isSucc ;
            return this ;
        }
    }



}
