/*
 * Watches for the dealer-setting change flag in CAN replies and turns them into a UI event.
 * requestChangeFlag posts a 0xD2 status request for that one signal on MiimoBus. While registered,
 * WipCommEvent checks each 0xD2 response for the flag's CAN id and page. On a match it stores the
 * CAN data and posts PostAutoReloadResult on CustomViewBus. Replies are only seen between register
 * and unregister.
 */
package com.ralvivia.miimonitor.fragment.home;

import android.content.Context;

import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManagerForRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class AutoReloadManager {

	private final Context mContext;

	public AutoReloadManager(final Context context) {
		mContext = context;
	}

	/**
	 * Any exception from the bus is printed and swallowed, so the caller never sees a failed
	 * register or unregister.
	 */
	public void register() {
		try {
			MiimoBus.get().register(this);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
	public void unregister() {
		try {
			MiimoBus.get().unregister(this);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Static, so it can be sent whether or not an instance is registered; the reply is handled
     * only by a registered instance.
     */
    public static void requestChangeFlag() {

        List<MiimoCanPageTable.SignalEnumInterface> requestCanList = new ArrayList<>();
        requestCanList.add(MiimoCanPageTable.DealerSetting.flg_change_setting);
        // Converted to an array because getCanDataForGetStatus takes the signals as an array.
        final MiimoCanPageTable.SignalEnumInterface[] requestCanList2 = requestCanList.toArray(new MiimoCanPageTable.SignalEnumInterface[0]);

        List<WipDataBasicPacket>    sendingPacketList = new ArrayList<>();
        sendingPacketList.addAll( MiimoRequest.request0xd2(MiimoCanManager.getCanDataForGetStatus(requestCanList2)) );
        MiimoBus.get().post(sendingPacketList);
    }

    @Subscribe
	public void WipCommEvent(final WipCommunicationEvent event) {

		// Events missing the request or the response packet are dropped before any parsing.
		if (event == null) {
			return;
		}
		if (event.getRequestPacket() == null) {
			return;
		}
		if (event.getResponsePacket() == null) {
			return;
		}

		final WipDataBasicPacket resPac = event.getResponsePacket();

		final MiimoResponse miimoResponse = new MiimoResponse(resPac);
		if (miimoResponse.getCommand() == MiimoCommand.D2_SEND_CAN_MESSAGE) { // ID=0xD2

			final MiimoResponse.Res0xd2 res_0xd2 = (MiimoResponse.Res0xd2)miimoResponse.getResponce();
			if(res_0xd2 != null && res_0xd2.can != null ) {

                final int   canId = res_0xd2.can.getCanId();
                // The first data byte holds the page number, and it is compared with the flag's
                // page below.
                final byte  page = res_0xd2.can.getData()[0];

				MiimoCanPageTable.SignalData  sigData = MiimoCanPageTable.DealerSetting.flg_change_setting.getSig();

                // Both the id and the page must match, since one CAN id can carry several pages.
                if (canId == sigData.id && page == sigData.page) {

                    MiimoCanManagerForRequest   canManager = new MiimoCanManagerForRequest();
                    canManager.putCanValue(res_0xd2.can);       // キャンPageデータ更新
                    canManager.saveCanValue();

                    PostAutoReloadResult result = new PostAutoReloadResult();

                    // isUpdate is true only when the flag's val is exactly 1; any other value
                    // means no update.
                    result.isUpdate = MiimoCanPageTable.DealerSetting.flg_change_setting.val == 1;
                    MiimoResponse.ResHead resHead = miimoResponse.getResponseHead();
                    // A missing response head counts as the cover being closed.
                    result.isOpenCover = ((resHead != null) && (resHead.stot.contains(MiimoResponse.ResHead.STOT.OPENED_COVER)));
                    result.post();
				}
			}
		}
	}


    /**
     * Posted to CustomViewBus, so only subscribers on that bus receive it, not those on MiimoBus.
     */
    public static class PostAutoReloadResult {
		public boolean isUpdate;        // データ更新発火
        public boolean isOpenCover;     // カバーオープン発火

		public void post() {
			CustomViewBus.get().post(this);
		}
	}

}
