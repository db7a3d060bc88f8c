/*
 * Reads the MAIN and DISP version strings from live CAN data on the bus and reports them to a
 * listener. requestGetVersion resets the collected versions and posts a first live-data request.
 * Each live-data response is decoded by analyze, and the manager posts a continue request until
 * both versions are held, then posts a stop-and-clear pair. Completion of the clear-stream request
 * delivers both strings to the listener and stores them in MgVersion. The object must be
 * registered on MiimoBus with register for any response to arrive.
 */
package com.ralvivia.miimonitor.fragment.repro.manager;

import android.support.annotation.NonNull;

import com.ralvivia.miimonitor.cloud.utility.MotAnalyzer.MotType;
import com.ralvivia.miimonitor.common.data.MgVersion;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse.ResCanData;
import com.squareup.otto.Subscribe;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import timber.log.Timber;

import static com.ralvivia.miimonitor.cloud.utility.MotAnalyzer.MotType.DISP;
import static com.ralvivia.miimonitor.cloud.utility.MotAnalyzer.MotType.MAIN;
import static com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent.Result.RESULT_ERROR;
import static com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent.Result.RESULT_OK;
import static com.ralvivia.miimonitor.miimo.data.MiimoCommand.D1_REQUEST_LIVE_DATA;
import static com.ralvivia.miimonitor.miimo.data.MiimoCommand.X01_UNOFFICIAL_SKIP_SEND;
import static com.ralvivia.miimonitor.miimo.data.MiimoCommand.X02_UNOFFICIAL_CLEAR_STREAM;

public class ManagerVersion {

  /**
   * True from requestGetVersion until the first OK live-data reply; while set, any non-OK result
   * is reported as failure.
   */
  private boolean isFirstD1 = false;

  /**
   * Holds at most the MAIN and DISP entries; reaching size 2 is what ends the request loop.
   */
  @NonNull private HashMap<MotType, String> mHash = new HashMap<MotType, String>();

  /**
   * A no-op default, so callbacks can fire before a listener is set.
   */
  @NonNull private OnGetVersionListener mOnGetVersionListener = new OnGetVersionListener() {
    @Override public void onGetVersion(String main, String disp) {
    }
    @Override public void onFailure() {
    }
  };

  public void register() {
    MiimoBus.get().register(this);
  }

  public void unregister() {
    MiimoBus.get().unregister(this);
  }

  public void requestGetVersion() {
    isFirstD1 = true;
    mHash.clear();
    ArrayList<MiimoRequest> posts = new ArrayList<>();
    posts.add(MiimoRequest.request0xd1(true));
    MiimoBus.get().post(posts);
    Timber.d("request to get version");
  }

  private void requestContinue() {
    ArrayList<MiimoRequest> posts = new ArrayList<>();
    posts.add(MiimoRequest.requestUx1Continue());
    MiimoBus.get().post(posts);
  }

  public void requestClear() {
    ArrayList<MiimoRequest> posts = new ArrayList<>();
    posts.add(MiimoRequest.request0xd1(false));
    posts.add(MiimoRequest.requestUx2ClearStream());
    MiimoBus.get().post(posts);

    Timber.d("request to clear stream");
  }

  @Subscribe public void onMiimoCommunication(WipCommunicationEvent event) {
    WipDataBasicPacket packet = event.getRequestPacket();
    if (packet == null) {
      return;
    }

    // On clear-stream completion the versions are reported, either of them null if its frame never
    // arrived; this branch does not return, so the result checks below still run for it.
    if (packet.getCommand() == X02_UNOFFICIAL_CLEAR_STREAM) {
      String main = mHash.get(MAIN);
      String disp = mHash.get(DISP);
      mOnGetVersionListener.onGetVersion(main, disp);
      MgVersion.setMainVersion(main);
      MgVersion.setDispVersion(disp);
    } else if (packet.getCommand() != D1_REQUEST_LIVE_DATA
        && packet.getCommand() != X01_UNOFFICIAL_SKIP_SEND) {
      return;
    }

    // After the first reply, a non-OK result other than RESULT_ERROR is dropped silently and no
    // further request is posted.
    if (event.getResult() != RESULT_OK) {
      if (isFirstD1) {
        mOnGetVersionListener.onFailure();
      } else if (event.getResult() == RESULT_ERROR) {
        mOnGetVersionListener.onFailure();
      }
      return;
    }

    isFirstD1 = false;

    WipDataBasicPacket responce = event.getResponsePacket();
    if (responce == null) {
      return;
    }

    if (responce.getCommand() != D1_REQUEST_LIVE_DATA) {
      return;
    }

    ResCanData data = null;
    try {
      data = (ResCanData) new MiimoResponse(responce).getResponce();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (data == null) {
      return;
    }

    WipDataCanMessage can = data.can;
    if (can == null) {
      return;
    }

    // Frames arriving after both versions are held are ignored; a repeated id overwrites its
    // entry, so the loop continues until the other id is seen.
    if (mHash.size() < 2) {
      analyze(can);
      if (mHash.size() == 2) {
        requestClear();
      } else {
        requestContinue();
      }
    }
  }

  private void analyze(@NonNull WipDataCanMessage can) {
    int canId = can.getCanId();
    byte[] data = can.getData();
    if (data.length != 8) {
      return;
    }

    byte busChannel = data[0];
    // Only id 0x500 (DISP, digits in bytes 1 to 6) and id 0x501 with first byte 0x05 (MAIN, digits
    // in bytes 2 to 7) are used; other 8-byte frames are skipped.
    if (canId != 0x500 && canId != 0x501) {
      return;
    }

    if (canId == 0x501) {
      if (busChannel != 0x05) {
        return;
      }
    }

    boolean isMain = canId == 0x501;
    boolean isDisp = canId == 0x500;

    byte[] buffer = new byte[6];
    if (isMain) {
      System.arraycopy(data, 2, buffer, 0, 6);
    } else if (isDisp) {
      System.arraycopy(data, 1, buffer, 0, 6);
    }

    // three 2-character decimal fields, joined as "x.y.z"
    StringBuilder sb = new StringBuilder();
    ByteBuffer bb = ByteBuffer.wrap(buffer);
    // Each byte pair is read as text in the platform charset and parsed as an int, so leading
    // zeros drop, e.g. the characters 010203 become 1.2.3; a non-numeric pair throws
    // NumberFormatException, which is not caught here.
    for (int i = 0; i < 3; i++) {
      byte[] c = new byte[2];
      bb.get(c);
      sb.append(Integer.valueOf(new String(c)));
      if (i < 2) {
        sb.append(".");
      }
    }

    MotType mt = isMain ? MAIN : isDisp ? DISP : null;
    mHash.put(mt, sb.toString());
  }

  public void setOnGetVersionListener(OnGetVersionListener listener) {
    mOnGetVersionListener = listener;
  }

  public interface OnGetVersionListener {
    void onGetVersion(String mainVersion, String dispVersion);

    void onFailure();
  }
}
