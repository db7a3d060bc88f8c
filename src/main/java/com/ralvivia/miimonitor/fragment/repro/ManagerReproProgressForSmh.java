/*
 * Drives the reprogramming sequence for one unit by turning the current lead state into CAN repro
 * requests on the mPackets queue. addState enqueues a StateMot for every STATE_LEAD_ANDROID value
 * marked as repeating, and addStateAfterRepro appends the turn-off step. makeMiimoCommandPost then
 * reads the head state and its MotType to pick the command to queue. The two load methods queue
 * their data requests at once but park the matching checksum request in mPacketsReserver, so each
 * load state must run before its checksum state, which moves that request into mPackets. Bus
 * events are handed to mWCEL, and a connect result is forwarded only while the sequence waits in
 * the reconnect state.
 */
package com.ralvivia.miimonitor.fragment.repro;

import android.content.Context;

import com.ralvivia.miimonitor.cloud.utility.MotAnalyzer;
import com.ralvivia.miimonitor.cloud.utility.MotAnalyzer.ADDT;
import com.ralvivia.miimonitor.cloud.utility.MotAnalyzer.MotType;
import com.ralvivia.miimonitor.miimo.bluetooth.MiimoConnectEvent;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.data.MiimoCanData;
import com.ralvivia.miimonitor.miimo.data.MiimoCanData.REPRO_COMMAND;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.LinkedList;

class ManagerReproProgressForSmh extends ManagerReproProgressBase {

  /**
   * Holds the checksum request built by a load step until the following checksum step queues it;
   * it is cleared there so a later load starts from an empty reserve.
   */
  private LinkedList<MiimoRequest> mPacketsReserver = new LinkedList<>();

  ManagerReproProgressForSmh(Context context) {
    super(context);
  }

  @Override protected void preSetLogging() {
  }

  /**
   * Adds one StateMot per repeating lead state, in enum declaration order, all bound to the same
   * motType.
   */
  @Override protected void addState(MotType motType) {
    for (STATE_LEAD_ANDROID sla : STATE_LEAD_ANDROID.values()) {
      if (sla.isRepeat()) {
        mState.add(new StateMot(sla, motType));
      }
    }
  }

  /**
   * A null motType adds nothing, so no turn-off step is scheduled.
   */
  @Override protected void addStateAfterRepro(MotType motType) {
    if (motType == null) {
      return;
    }

    mState.add(new StateMot(STATE_LEAD_ANDROID.A09_TURN_OFF, motType));
  }

  @Override protected void makeMiimoCommandPost() {
    MotType mot = getStateMot();
    boolean isMain = mot == MotType.MAIN;
    boolean isDisp = mot == MotType.DISP;

    // Stays 0 when the head state's MotType is neither MAIN nor DISP, and that 0 is then used as
    // the CAN id in every request built below.
    int packetId = 0;
    if (isMain) {
      packetId = MiimoCanData.CANID.MAIN;
    } else if (isDisp) {
      packetId = MiimoCanData.CANID.DISP;
    }

    STATE_LEAD_ANDROID state = getStateLeadAndroid();
    if (state == null) {
      return;
    }
    switch (state) {
      case A01_READY_REPRO:
        mPackets.offer(MiimoRequest.request0xc7_repro(MiimoCanData
            .reproSendCommand(packetId, REPRO_COMMAND.REPRO_REQUSET)));
        break;
      case A02_START_REPRO:
        mPackets.offer(MiimoRequest.request0xc7_repro(MiimoCanData
            .reproSendCommand(packetId, REPRO_COMMAND.REPRO_START_VP9A)));
        break;
      case A03_SEND_REPRO_SOFT:
        if (getStateMot() != null) {
          loadReproSoftMot(getStateMot(), packetId);
        }
        break;
      case A04_CHECKSUM_REPRO_SOFT:
        try {
          // remove throws when the preceding load step reserved nothing, for example after a
          // missing file or a parse failure; the exception is only printed and no checksum request
          // is queued. clear drops any extra reserved entries.
          mPackets.offer(mPacketsReserver.remove());
          mPacketsReserver.clear();
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case A05_COUNTER_MOVE:
        mPackets.offer(MiimoRequest.request0xc7_repro(MiimoCanData
            .reproSendCommand(packetId, REPRO_COMMAND.COUNTER_MOVE)));
        break;
      case A06_DELETE_SECTOR:
        mPackets.offer(MiimoRequest.request0xc7_repro(MiimoCanData
            .reproSendCommand(packetId, REPRO_COMMAND.SECTOR_DELETE)));
        break;
      case A07_SEND_CHANGE_SOFT:
        if (getStateMot() != null) {
          loadChangeSoftMot(getStateMot(), packetId);
        }
        break;
      case A08_CHECKSUM_CHANGE_SOFT:
        try {
          mPackets.offer(mPacketsReserver.remove());
          mPacketsReserver.clear();
        } catch (Exception e) {
          e.printStackTrace();
        }
        break;
      case A09_TURN_OFF:
        // The turn-on post is sent before the turn-off command is queued.
        new PostOnReproRequestTurnOn(true).post();
        mPackets.offer(MiimoRequest.request0xc7_repro(MiimoCanData
            .reproSendCommand(packetId, REPRO_COMMAND.REPRO_TURN_OFF)));
        break;
    }
  }

  /**
   * Queues the repro soft in chunks of up to 4 bytes and reserves the checksum request.
   */
  @SuppressWarnings("SameParameterValue") private void loadReproSoftMot(MotType motType,
      int packetId) {
    // The file is looked up here only to check that it exists; the data is parsed from the file of
    // the same name in the app cache directory.
    File reproFile = MotType.REPROSOFT.fileHash.get(motType);
    if (reproFile == null || !reproFile.exists()) {
      return;
    }

    File cache = new File(mContext.getCacheDir(), reproFile.getName());
    // Requests collect here and reach mPackets only after every chunk is built, so a parse
    // exception queues nothing and reserves no checksum.
    LinkedList<MiimoRequest> pending = new LinkedList<>();
    try {
      int checksum = 0;
      Iterable<ADDT> addts = MotAnalyzer.get(cache, MotType.REPROSOFT);
      for (ADDT addt : addts) {
        int address = addt.address;
        int length_byte = addt.data.remaining();
        int offset_byte = 0;

        // Splits each block into 4-byte chunks with a shorter last one, e.g. 10 bytes at 0x1000
        // give chunks at 0x1000, 0x1004 and 0x1008 of 4, 4 and 2 bytes.
        while (length_byte > 0) {
          byte[] buffer;
          if (length_byte >= 4) {
            buffer = new byte[4];
          } else {
            buffer = new byte[length_byte];
          }
          addt.data.get(buffer);

          WipDataCanMessage can =
              MiimoCanData.reproSendCommand(packetId, REPRO_COMMAND.REPRO_SOFT_SEND,
                  address + offset_byte, 0, buffer);
          MiimoRequest post = MiimoRequest.request0xc7_repro(can);
          pending.offer(post);
          offset_byte += buffer.length;
          length_byte = addt.data.remaining();

          // The checksum is the int sum of the unsigned byte values across all blocks, e.g. bytes
          // 0xFF and 0x01 add 255 + 1 = 256.
          for (byte b : buffer) {
            checksum = (checksum + (b & 0xff));
          }
        }
      }

      WipDataCanMessage can =
          MiimoCanData.reproSendCommand(packetId, REPRO_COMMAND.REPRO_SOFT_CHECK, 0, checksum,
              null);
      MiimoRequest post2 = MiimoRequest.request0xc7_repro(can);
      mPackets.addAll(pending);
      mPacketsReserver.offer(post2);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Queues the change soft in 1024-byte blocks, each preceded by its address,
   * and reserves the checksum request.
   */
  @SuppressWarnings("SameParameterValue") private void loadChangeSoftMot(MotType motType,
      int packetId) {
    File softFile = motType.getFile();
    LinkedList<MiimoRequest> pending = new LinkedList<>();

    try {
      int checksum = 0;
      Iterable<ADDT> addts = MotAnalyzer.get(softFile, motType);
      for (ADDT addt : addts) {
        int length_byte = addt.data.remaining();
        // Only whole 1024-byte blocks are sent; e.g. 2500 bytes at 0x8000 yield blocks at 0x8000
        // and 0x8400, and the last 452 bytes are neither sent nor counted in the checksum.
        while (length_byte >= 1024) {
          int address = addt.address + addt.data.position();
          // Stops this block once the next block's start address passes lastAddress.
          if (address > addt.lastAddress) {
            break;
          }

          // Each block is announced by a 0xc7 ready request carrying its start address, followed
          // by a 0xc8 request carrying the 1024 data bytes.
          WipDataCanMessage can =
              MiimoCanData.reproSendCommand(packetId, REPRO_COMMAND.CHANGE_PROGRAM_READY, address,
                  0, null);
          MiimoRequest post = MiimoRequest.request0xc7_repro(can);
          pending.offer(post);

          byte[] buffer = new byte[1024];
          addt.data.get(buffer);
          length_byte = addt.data.remaining();

          for (byte b : buffer) {
            checksum = (checksum + (b & 0xff));
          }

          MiimoRequest post2 = MiimoRequest.request0xc8_repro(
              MiimoCanData.reproSendCommand(packetId, REPRO_COMMAND.CHANGE_PROGRAM_SEND_DATA),
              buffer);
          pending.offer(post2);
        }
      }

      WipDataCanMessage can =
          MiimoCanData.reproSendCommand(packetId, REPRO_COMMAND.CHANGE_PROGRAM_SEND_CSUM, 0,
              checksum, null);
      MiimoRequest post = MiimoRequest.request0xc7_repro(can);
      // Data requests go to mPackets now; the checksum request waits in mPacketsReserver for
      // A08_CHECKSUM_CHANGE_SOFT.
      mPackets.addAll(pending);
      mPacketsReserver.offer(post);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Subscribe public void onMiimoCommunication(WipCommunicationEvent event) {
    mWCEL.onWipCommunication(event);
  }

  @Subscribe public void onMiimoConnect(MiimoConnectEvent event) {
    StateMot sm = mState.peek();
    // A connect result is passed on only while the head state is S81_RECCONECT_BLUETOOTH and the
    // event carries an inner event; in every other case it is ignored.
    if (sm != null && sm.state == STATE.S81_RECCONECT_BLUETOOTH) {
      WipCommunicationEvent wce = new WipCommunicationEvent(this);
      if (event.event != null) {
        wce.setResult(event.event.getResult());
        mWCEL.onWipConnect(wce);
      }
    }
  }
}
