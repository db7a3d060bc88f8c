/*
 * Drives a reprogramming sequence as a queue of states, each an Operation optionally paired with a
 * MotType, plus a queue of request packets built for the state at the head. startReproProgress
 * fills the state queue, with subclasses adding the per-file and post-write states. It installs a
 * sender that posts each packet to MiimoBus and a progress event to CustomViewBus, then feeds
 * itself a successful connect event so the first real state builds and sends its packets. Each
 * response reaches onWipCommunication, which judges it, sends the next queued packet, and advances
 * the state only once the packet queue is empty. States outside STATE are built by the subclass
 * through makeMiimoCommandPost, and S99_END hands the collected per-file results to the finish
 * listener.
 */
package com.ralvivia.miimonitor.fragment.repro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvivia.miimonitor.cloud.utility.EasyLogger;
import com.ralvivia.miimonitor.cloud.utility.EasyLogger.OneResult;
import com.ralvivia.miimonitor.cloud.utility.EasyLogger.ResultInfo;
import com.ralvivia.miimonitor.cloud.utility.MiimoUtil;
import com.ralvivia.miimonitor.cloud.utility.MotAnalyzer;
import com.ralvivia.miimonitor.cloud.utility.MotAnalyzer.MotType;
import com.ralvivia.miimonitor.cloud.utility.XmlAnalyzer;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.fragment.repro.Const.CanCommandResult;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent.Result;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationManager;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.comm.WipDataCanMessage;
import com.ralvivia.miimonitor.miimo.data.MiimoCanData;
import com.ralvivia.miimonitor.miimo.data.MiimoCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoReproCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.ralvivia.miimonitor.utility.UtilLogy;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/** リプロモード シーケンス管理 */
abstract class ManagerReproProgressBase {
	/**
	 * Pending states; the head is the current one and rankupState removes it. Subclass Operation
	 * values share this queue with STATE values, which is why each getState variant checks the
	 * head's type.
	 */
	@NonNull
	LinkedList<ManagerReproProgressBase.StateMot>	mState		= new LinkedList<ManagerReproProgressBase.StateMot>();
	/**
	 * Request packets built for the current state; sendMiimoCommand takes one per call, and an
	 * empty queue is what lets a successful response advance the state.
	 */
	LinkedList<MiimoRequest>						mPackets	= new LinkedList<MiimoRequest>();
	/**
	 * Also used as an Activity by the 20-second timer, as the parent of the power dialog and to
	 * reach the vibrator service.
	 */
	protected Context								mContext;
	/**
	 * Per-file results keyed only by DISP and MAIN, filled once in the constructor; a lookup for
	 * any other MotType returns null.
	 */
	private HashMap<MotType, OneResult>				mResultInfo	= new HashMap<MotType, EasyLogger.OneResult>();

	/**
	 * Holds both callbacks; created lazily by getListenerInfo so the setters work before any
	 * sequence starts.
	 */
	private static class ListenerInfo {
		private OnRequestedMiimoCommand	mOnRequestedMiimoCommand;
		private OnFinishRepro			mOnFinishRepro;
	}

	private ListenerInfo mListenerInfo;

	interface OnRequestedMiimoCommand {
		/** MIIMOに対して指令パケット */
		void onRequestedMiimoCommand(MiimoRequest packet);

		/**
		 * Receives the head state at the time of failure; the result arguments are all null when
		 * the failure comes from onDisconnect.
		 */
		void onErrorMiimoCommand(@NonNull Operation state,
			WipCommunicationEvent.Result wipResult,
			EnumSet<CanCommandResult> canResult,
			WipCommunicationEvent event);
	}

	interface OnFinishRepro {
		void onFinishRepro(@Nullable ResultInfo result);
	}

	/**
	 * Stores the context, prepares empty results for DISP and MAIN, and points REPROSOFT at the
	 * two cached mot files, copying each from assets only when it is not in the cache yet.
	 */
	ManagerReproProgressBase(Context context) {
		super();
		mContext = context;
		mResultInfo.put(MotType.DISP, new OneResult());
		mResultInfo.put(MotType.MAIN, new OneResult());

		File f1 = new File(mContext.getCacheDir(), "VP9A_Repro_BT.mot");
		File f2 = new File(mContext.getCacheDir(), "VP9A_Repro.mot");
		MotType.REPROSOFT.setFiles(f1, f2);
		if (!f1.exists()) {
			KokonUtil.assetToCache(mContext, f1.getName());
		}
		if (!f2.exists()) {
			KokonUtil.assetToCache(mContext, f2.getName());
		}
	}

	/** リプロファイル設定 */
	void setReproFile(File f1, File f2) {
		// MAIN and DISP are set on the shared MotType constants, so every instance sees the files
		// set last; a null or absent file makes startReproProgress skip that unit.
		MotType.MAIN.setFile(f1);
		MotType.DISP.setFile(f2);
	}

	/** リプロ処理開始 */
	void startReproProgress() {
		File mainFile = MotType.MAIN.getFile();
		File dispFile = MotType.DISP.getFile();
		boolean hasMain = (mainFile != null && mainFile.exists());
		boolean hasDisp = (dispFile != null && dispFile.exists());

		// S01 is removed again at once by the synthetic connect at the end of this method, so the
		// first state that builds packets is the one queued after it.
		mState.add(new StateMot(STATE.S01_CONNECT_BLUETOOTH));
		// DISP states are queued before MAIN states, so the display unit is written first when
		// both files exist.
		if (hasDisp) {
			addState(MotType.DISP);
		}
		if (hasMain) {
			addState(MotType.MAIN);
		}
		// Post-write states follow the last written unit: MAIN when its file exists, otherwise
		// DISP, otherwise null when neither file exists.
		addStateAfterRepro(hasMain ? MotType.MAIN : hasDisp ? MotType.DISP : null);
		mState.add(new StateMot(STATE.S81_RECCONECT_BLUETOOTH));
		mState.add(new StateMot(STATE.S84_RELOAD_DATA));
		mState.add(new StateMot(STATE.S99_END));

		// Replaces any sending listener set earlier through setOnRequestedMiimoCommand, including
		// its error callback.
		getListenerInfo().mOnRequestedMiimoCommand = new OnRequestedMiimoCommand() {
			@Override
			public void onRequestedMiimoCommand(MiimoRequest packet) {
				ArrayList<MiimoRequest> list = new ArrayList<MiimoRequest>();
				list.add(packet);
				MiimoBus.get().post(list);
				// Progress carries the current head state and the number of packets still queued
				// after this one was polled.
				DialogFragmentReproProgress.PostOnReproProgress progress = new DialogFragmentReproProgress.PostOnReproProgress();
				progress.state = mState.peek();
				progress.restPackets = mPackets.size();
				CustomViewBus.get().post(progress);
			}

			@Override
			public void onErrorMiimoCommand(Operation state,
				WipCommunicationEvent.Result wipResult,
				EnumSet<CanCommandResult> canResult,
				WipCommunicationEvent event) {
			}
		};
		// A synthetic successful connect makes onWipConnect advance past S01 and build and send
		// the first packet without a real connection callback.
		WipCommunicationEvent event = new WipCommunicationEvent(this);
		event.setResult(Result.RESULT_OK);
		mWCEL.onWipConnect(event);
	}

	/** 現在のステートを進める */
	void rankupState() {
		// On an empty queue poll returns null and nothing changes.
		mState.poll();
	}

	/** ステートの各内容に応じて通信データを作成し使用 */
	private void makeMiimoCommand() {
		// getState returns null both on an empty queue and when the head is a subclass Operation;
		// both cases are left to makeMiimoCommandPost.
		STATE currentState = getState();
		if (currentState == null) {
			// ステートがないのにコマンドを作りに来た
			makeMiimoCommandPost();
			return;
		}

		// Cases that queue no packet leave mPackets empty, so the sendMiimoCommand that follows
		// sends nothing for them.
		switch (currentState) {
			case S03_SET_REPRO_MODE:
			case S98_SET_UNREPRO_MODE:
				// スマホ側で何もしない
				break;

			case S01_CONNECT_BLUETOOTH:
				break;

			case S84_RELOAD_DATA:
				break;

			case S81_RECCONECT_BLUETOOTH:
				// BLE接続しなおし
				break;

			// Queues one version-check request for the unit named by the head's MotType.
			case S02_CHECK_ECU_VERSION:
				MotType mot = getStateMot();
				if (mot == MotType.MAIN) {
					// Any other mot queues nothing.
					mPackets.offer(MiimoRequest.request0xc7_repro(MiimoCanData.ecuCheckEcuVer(MiimoCanData.ECU_COMMAND.MAIN)));
				}
				if (mot == MotType.DISP) {
					mPackets.offer(MiimoRequest.request0xc7_repro(MiimoCanData.ecuCheckEcuVer(MiimoCanData.ECU_COMMAND.DISPLAY)));
				}
				break;

			case S82_CHECK_UPDATED_ECU_VERSION: {
				// Any mot other than MAIN uses DISPLAY here.
				int ecuCommand = (getStateMot() == MotType.MAIN
						? MiimoCanData.ECU_COMMAND.MAIN : MiimoCanData.ECU_COMMAND.DISPLAY);
				mPackets.offer(MiimoRequest.request0xc7_repro(MiimoCanData.ecuCheckEcuVer(ecuCommand)));
			}
				break;

			// Queues no packet; the dialog's OK button advances the sequence itself.
			case S80_WAIT_60SEC:
				do_S80_WAIT_60SEC();
				break;

			// Posts a turn-on request of false, then builds one result per unit that has a file.
			case S99_END:
				// 終わり
				new PostOnReproRequestTurnOn(false).post();

				// リプロ結果を回収
				MotType[] motTypes = new MotType[] { MotType.MAIN, MotType.DISP };
				ResultInfo resultInfo = new ResultInfo();

				// Only MAIN and DISP are reported, each only when its file is set; the OneResult
				// from mResultInfo is filled in place, so the afterEcuVer recorded during the
				// version check stays in it.
				for (MotType mt : motTypes) {
					File mf = mt.getFile();
					if (mf != null) {
						OneResult one = mResultInfo.get(mt);
						one.mot = mt;
						one.setHrmName(MiimoUtil.getFileType_Hrm(mf));
						one.prograSoftVer = "2.0.0";
						one.changeSoftMotName = mf.getName();
						one.changeSoftVer = MotAnalyzer.getVersionMot(mf);
						one.updatingTime = Calendar.getInstance(Locale.getDefault()).getTime();
						resultInfo.arrays.add(one);
					}
				}
				// The finish listener is optional; without one the collected results are dropped.
				OnFinishRepro finish = getListenerInfo().mOnFinishRepro;
				if (finish != null) {
					finish.onFinishRepro(resultInfo);
				}
				break;

			default:
				makeMiimoCommandPost();
				break;
		}//end switch
	}

	/**
	 * Shows a non-cancelable 60-second power-off countdown, ticking on a daemon Timer and updating
	 * the dialog through a Handler of the calling thread, so it must be called on a thread with a
	 * Looper.
	 */
	private void do_S80_WAIT_60SEC() {
		final Handler handler = new Handler();
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final Timer timer = new Timer(true);

		builder.setTitle("Power Check");
		builder.setMessage("Power Off.\nWait 60 sec. You can press OK to want to skip.");
		builder.setCancelable(false);
		// OK stops the countdown at any time and moves on: it removes S80 from the head, builds
		// the next state's packets and sends the first one.
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				timer.cancel();
				timer.purge();
				rankupState();
				makeMiimoCommand();
				sendMiimoCommand();
			}
		});
		final AlertDialog diag = builder.create();
		diag.show();
		// First tick after 1000 ms, then every 1000 ms; with count starting at 60 the first update
		// reads 59 sec, and the 60th tick shows the power-on prompt and stops the timer without
		// advancing the state.
		timer.schedule(new TimerTask() {
			private int count = 60;

			@Override
			public void run() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// count is changed only on the Handler thread, since each tick posts its
						// work there.
						count--;
						if (count > 0) {
							diag.setMessage("Power Off.\nWait " + count + " sec. You can press OK to want to skip.");
						} else if (count == 0) {
							diag.setMessage("Check Power ON");
							timer.cancel();
							timer.purge();
						}
					}
				});
			}
		}, 1000, 1000);
	};

	/** ステートの各内容に応じて通信データを作成し使用。継承クラスで上書きする */
	protected abstract void makeMiimoCommandPost();

	/** 終了時処理。継承クラスで上書き可 */
	protected void preStateEND() {

	}

	/** ログ設定準備。継承クラスで実装する */
	protected abstract void preSetLogging();

	/** MIIMOに対して指令パケット */
	private void sendMiimoCommand() {
		// Sends at most one packet; without a sending listener the packet is not polled and stays
		// queued.
		ListenerInfo listener = getListenerInfo();
		if (listener.mOnRequestedMiimoCommand != null) {
			MiimoRequest packet = mPackets.poll();
			if (packet != null) {
				listener.mOnRequestedMiimoCommand.onRequestedMiimoCommand(packet);
			}
		}
	}

	/** 切断時の動作 */
	public void onDisconnect() {
		// A disconnect is reported as an error unless the head is W08_CHECK_REPRO_PROGRESS; a head
		// that is not a WIPROBE state counts as not W08.
		ListenerInfo listener = getListenerInfo();
		if (getStateLeadWiProbe() != STATE_LEAD_WIPROBE.W08_CHECK_REPRO_PROGRESS) {
			// 書き込み進捗確認中以外の切断はエラーとして通知
			if (listener.mOnRequestedMiimoCommand != null && mState.peek() != null) {
				listener.mOnRequestedMiimoCommand.onErrorMiimoCommand(mState.peek().state, null, null, null);
			}
		}
	}

	/**
	 * Returns the head as a STATE, or null on an empty queue, a null state or a head of another
	 * Operation type; valueOf on the constant's own name yields that same constant.
	 */
	protected STATE getState() {
		STATE state = null;
		try {
			StateMot sm = mState.peek();
			if (sm != null && sm.state != null &&
				sm.state instanceof ManagerReproProgressBase.STATE) {
				state = STATE.valueOf(sm.state.name());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Returns the head's MotType, which is null on an empty queue and for states queued without
	 * one.
	 */
	MotType getStateMot() {
		MotType motType = null;
		try {
			StateMot sm = mState.peek();
			if (sm != null && sm.state != null) {
				motType = sm.mot;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return motType;
	}

	/**
	 * Same as getState, for the private WIPROBE states.
	 */
	private STATE_LEAD_WIPROBE getStateLeadWiProbe() {
		STATE_LEAD_WIPROBE state = null;
		try {
			StateMot sm = mState.peek();
			if (sm != null && sm.state != null &&
				sm.state instanceof STATE_LEAD_WIPROBE) {
				state = STATE_LEAD_WIPROBE.valueOf(sm.state.name());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Same as getState, for the ANDROID states.
	 */
	STATE_LEAD_ANDROID getStateLeadAndroid() {
		STATE_LEAD_ANDROID state = null;
		try {
			StateMot sm = mState.peek();
			if (sm != null && sm.state != null &&
				sm.state instanceof ManagerReproProgressBase.STATE_LEAD_ANDROID) {
				state = STATE_LEAD_ANDROID.valueOf(sm.state.name());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	private ListenerInfo getListenerInfo() {
		if (mListenerInfo == null) {
			mListenerInfo = new ListenerInfo();
		}
		return mListenerInfo;
	}

	public void setOnRequestedMiimoCommand(OnRequestedMiimoCommand listener) {
		getListenerInfo().mOnRequestedMiimoCommand = listener;
	}

	void setOnFinishRepro(OnFinishRepro listener) {
		getListenerInfo().mOnFinishRepro = listener;
	}

	/** EventBus用POST */
	static class PostOnReproRequestTurnOn {
		/**
		 * Event posted to CustomViewBus; S99_END posts it with false.
		 */
		boolean	isRequestTurnOn;

		PostOnReproRequestTurnOn(boolean b) {
			isRequestTurnOn = b;
		}

		public void post() {
			CustomViewBus.get().post(this);
		}
	}

	/**
	 * Queues the states that write one unit; called for DISP before MAIN, each only when that
	 * unit's file exists.
	 */
	protected abstract void addState(@Nullable MotType mot);

	/** リプロ終了後の処理を記述 */
	protected abstract void addStateAfterRepro(@Nullable MotType mot);

	/**
	 * name() matches Enum.name, so each enum below satisfies it without declaring it.
	 */
	interface Operation {
		String getErrorMessage();

		String getStateMessage();

		boolean isRepeat();

		String name();
	}

	/**
	 * Steps handled in makeMiimoCommand; any other Operation at the head falls to
	 * makeMiimoCommandPost.
	 */
	enum STATE implements Operation {
		S01_CONNECT_BLUETOOTH,
		S02_CHECK_ECU_VERSION,
		S03_SET_REPRO_MODE,

		S80_WAIT_60SEC,
		S81_RECCONECT_BLUETOOTH,
		S82_CHECK_UPDATED_ECU_VERSION,
		S84_RELOAD_DATA,
		S98_SET_UNREPRO_MODE,
		S99_END;

		/** 失敗した際の何処を重点的に調べるか的なガイダンスを記載 */
		public String	errorMessage	= "";

		@Override
		public boolean isRepeat() {
			return false;
		}

		@Override
		public String getErrorMessage() {
			return errorMessage;
		}

		@Override
		public String getStateMessage() {
			String name = this.name();
			// Drops the four-character prefix and turns underscores into spaces, e.g.
			// S80_WAIT_60SEC gives WAIT 60SEC; every name here has such a prefix.
			String str = name.substring(4, name.length()).replace("_", " ");
			return str;
		}
	}

	/**
	 * Only W01 to W08 are repeatable; W08 is also the state in which onWipConnect does not advance
	 * and a disconnect is not reported.
	 */
	private enum STATE_LEAD_WIPROBE implements Operation {
		W00_START_LOG,

		W01_READY_REPRO,
		W02_START_REPRO,
		W03_SET_REPRO_SOFT_SIZE,
		W04_SEND_REPRO_SOFT,

		W05_SET_CHANGE_PROGRAM_SIZE,
		W06_SEND_CHANGE_PROGRAM,

		W07_START_REPRO,
		W08_CHECK_REPRO_PROGRESS,

		W09_GET_LOG,
		W10_SHUTDOWN;

		@Override
		public boolean isRepeat() {
			switch (this) {
				case W01_READY_REPRO:
				case W02_START_REPRO:
				case W03_SET_REPRO_SOFT_SIZE:
				case W04_SEND_REPRO_SOFT:
				case W05_SET_CHANGE_PROGRAM_SIZE:
				case W06_SEND_CHANGE_PROGRAM:
				case W07_START_REPRO:
				case W08_CHECK_REPRO_PROGRESS:
					return true;

				default:
					return false;
			}
		}

		@Override
		public String getErrorMessage() {
			return "";
		}

		@Override
		public String getStateMessage() {
			return null;
		}
	}

	/**
	 * A01 to A08 are repeatable and A09_TURN_OFF is not; getStateMessage returns null here, while
	 * OperationUtil derives text from the name.
	 */
	enum STATE_LEAD_ANDROID implements Operation {
		A01_READY_REPRO,
		A02_START_REPRO,
		A03_SEND_REPRO_SOFT,

		A04_CHECKSUM_REPRO_SOFT,
		A05_COUNTER_MOVE,
		A06_DELETE_SECTOR,

		A07_SEND_CHANGE_SOFT,
		A08_CHECKSUM_CHANGE_SOFT,

		A09_TURN_OFF;

		/** 失敗した際の何処を重点的に調べるか的なガイダンスを記載 */
		public String	errorMessage	= "";

		@Override
		public boolean isRepeat() {
			switch (this) {
				case A01_READY_REPRO:
				case A02_START_REPRO:
				case A03_SEND_REPRO_SOFT:
				case A04_CHECKSUM_REPRO_SOFT:
				case A05_COUNTER_MOVE:
				case A06_DELETE_SECTOR:
				case A07_SEND_CHANGE_SOFT:
				case A08_CHECKSUM_CHANGE_SOFT:
					return true;

				default:
					return false;
			}
		}

		@Override
		public String getErrorMessage() {
			return errorMessage;
		}

		@Override
		public String getStateMessage() {
			return null;
		}
	}

	public static class OperationUtil {
		/**
		 * Null gives an empty string; otherwise the four-character prefix is dropped, underscores
		 * become spaces and all but the first letter are lowercased, e.g.
		 * S82_CHECK_UPDATED_ECU_VERSION gives Check updated ecu version.
		 */
		public static String getStateMessage(Operation operation) {
			if (operation == null) {
				return "";
			}
			String name = operation.name();
			String str = name.substring(4, name.length()).replace("_", " ");
			str = str.substring(0, 1) + str.substring(1).toLowerCase(Locale.getDefault());
			return str;
		}
	}

	/** 複数のOperation, Motを伴うクラス */
	static class StateMot {
		public Operation	state;							//上位クラスのStateも入れれるように
		public MotType		mot;

		StateMot(@NonNull Operation state) {		//MotType無いの場合もあるから@NonNullにする
			this.state = state;
		}

		StateMot(@NonNull Operation state, @Nullable MotType mot) {
			this.state = state;
			this.mot = mot;
		}

		@Override
		public String toString() {
			// e.g. [S02_CHECK_ECU_VERSION:MAIN] followed by a newline; an absent part prints as
			// empty.
			return "[" +
				((state != null) ? state.name() : "") + ":" +
				((mot != null) ? mot.name() : "") + "]\n";
		}

		/** 動作状態名を取得 */
		public static String get(StateMot op) {
			// Formats like OperationUtil and appends the MotType in parentheses, e.g. Check ecu
			// version (MAIN); a null op gives an empty string, but op.state must be non-null.
			StringBuilder res = new StringBuilder();
			if (op == null) {
				return "";
			}
			String str = op.state.name();
			str = str.substring(4, str.length()).replace("_", " ");
			res.append(str.substring(0, 1));
			res.append(str.substring(1).toLowerCase(Locale.getDefault()));
			if (op.mot != null) {
				res.append(" (").append(op.mot.name()).append(")");
			}
			return res.toString();
		}
	}

	/**
	 * Single listener for connect and response events; its counters and timer are shared across
	 * calls and are not reset by startReproProgress.
	 */
	WipCommunicationManager.WipCommunicationEventListener mWCEL = new WipCommunicationManager.WipCommunicationEventListener() {
		/** 接続後、状態に応じてコマンドを作成し送信する */
		@Override
		public void onWipConnect(WipCommunicationEvent event) {
			// Events with any result other than RESULT_OK are ignored.
			if (event.getResult() == Result.RESULT_OK) {
				if (getStateLeadWiProbe() == STATE_LEAD_WIPROBE.W08_CHECK_REPRO_PROGRESS) {
					// リプロ書き込み進捗確認中は状態を進めずにコマンドを送る
					makeMiimoCommand();
					sendMiimoCommand();
				} else {
					// その他の通常ケースは状態を１ランク上げて、コマンド作成し送る
					rankupState();
					makeMiimoCommand();
					sendMiimoCommand();
				}
			}
		}

		// Delay in ms before the next send; reset on every response and set to 1000 only after an
		// unanswered C7 request carrying a CAN message.
		int	_sendWaitDelay	= 0;
		// True between a call of delaySetReproMode20Sec that starts the 20-second wait and the
		// next call.
		boolean _setReproModeDelay = false;
		private Timer timer20sec;
		// Consecutive failed responses; forced to 4 on a version mismatch so it reports at once,
		// and cleared only by a successful response.
		int _error = 0;

		class Versioner {
			/**
			 * False when the response carries no mrbt version; otherwise compares that version
			 * with the mot file.
			 */
			private boolean isVersionUpdated(MiimoResponse.Res0xc7c8 res) {
				if (res.mrbt != null && res.mrbt.version != null) {
					return isVersionUpdated(res.mrbt.version);
				}
				return false;
			}

			/**
			 * Records the reported version into the current unit's result, which needs the head's
			 * MotType to be MAIN or DISP, then compares it numerically with the mot file's
			 * version.
			 */
			private boolean isVersionUpdated(String afterEcuVer) {
				MotXmlVer motXmlVer = new MotXmlVer();
				int afterEcuVerInt = versionConvertInt(afterEcuVer);
				mResultInfo.get(getStateMot()).afterEcuVer = afterEcuVer;
				return (motXmlVer.motver == afterEcuVerInt);
			}

			private int versionConvertInt(String ver) {
				int intver = 0;
				try {
				String vers[] = ver.split("\\.");
					// Packs a.b.c as a*100000000 + b*10000 + c, e.g. 1.2.3 gives 100020003; null,
					// fewer than three parts or a non-number gives 0, and int arithmetic wraps
					// once the first part exceeds 21.
					intver = Integer.valueOf(vers[0]) * 10000 * 10000 +
						Integer.valueOf(vers[1]) * 10000 +
						Integer.valueOf(vers[2]);

				} catch (NumberFormatException e) {
					UtilLogy.w("", "Versioner#versionConvertInt NFE " + ver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return intver;
			}

			/**
			 * Version data of the current unit's mot file and its same-named .xml file;
			 * isVersionUpdated compares only motver, which stays 0 when there is no mot or the
			 * file name does not end in .mot.
			 */
			class MotXmlVer {
				int motver = 0;
				int xmlver = 0;
				String motmrbt = "";

				MotXmlVer() {
					MotType mot = getStateMot();
					if (mot == null) {
						return;
					}
					File motFile = mot.getFile();
					if (motFile == null || !motFile.getName().endsWith(".mot")) {
						return;
					}
					// Element 0 is the mrbt string and element 1 the version string.
					String[] mrbtAndVer = MotAnalyzer.getMrbtAndVerFromMot(motFile);
					this.motver = versionConvertInt(mrbtAndVer[1]);
					this.motmrbt = mrbtAndVer[0];
					this.xmlver = versionConvertInt(XmlAnalyzer.getVersionXml(new File(motFile.getPath().replace(".mot",
						".xml"))));
				}
			}

		}

		// Does nothing without a sending listener or a head state; a null event passes a null
		// result.
		private void onError(@Nullable WipCommunicationEvent event, EnumSet<CanCommandResult> emSet) {
			ListenerInfo listener = getListenerInfo();
			if (listener.mOnRequestedMiimoCommand != null) {
				WipCommunicationEvent.Result res = (event != null ? event.getResult() : null);
				if (mState.peek() != null) {
					listener.mOnRequestedMiimoCommand.onErrorMiimoCommand(mState.peek().state, res, emSet, event);
				}
			}
		}

		/**
		 * WIP通信レスポンス受信時の処理
		 */
		@Override
		public void onWipCommunication(final WipCommunicationEvent event) {
			// Each response starts with no delay; only the unanswered-C7 path below sets one.
			_sendWaitDelay = 0;
			// A null event is reported at once and does not touch the failure count.
			if (event == null) {
				onError(null, EnumSet.noneOf(CanCommandResult.class));
				return;
			}

			WipDataBasicPacket res = event.getResponsePacket();

			EnumSet<CanCommandResult> emSet = EnumSet.noneOf(CanCommandResult.class);
			boolean is_wipSend = (event.getResult() == Result.RESULT_OK);//通信エラーなく成功
			boolean is_wipResCanCMDSuccess = true;
			boolean is_wipResCanVersionOk = true;
			boolean is_queueEmpty = true;

			// 応答なしのC7送信は1秒遅延をかけて送りなおす
			if (!is_wipSend) {
				// レスポンスなし
				WipDataBasicPacket req = event.getRequestPacket();
				MiimoRequest creq = new MiimoRequest(req);
				// The failed request is rebuilt to read its command; only a C7 request carrying a
				// CAN message gets the 1000 ms delay, and only one sent to the ECU id is then
				// handled as if it had been answered.
				if (creq.getCommandInt() == MiimoCommand.C7_SEND_REPRO.val()) {
					WipDataCanMessage can = creq.getCan();
					if (can != null) {
						if (can.getCanId() == MiimoCanData.CANID.ECU) {
							//iECU/MotECUバージョンチェック
							is_wipSend = true;
						}
						_sendWaitDelay = 1000;
					}
				}
			}
			// A response that cannot be parsed leaves all three flags true, which counts as
			// success.
			if (is_wipSend) {
				MiimoResponse cres = null;
				try {
					cres = new MiimoResponse(res);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (cres != null) {
					emSet = isCanCommandSuccess(cres);
					is_wipResCanCMDSuccess = emSet.contains(CanCommandResult.CAN_COMMAND_SUCCESS);
					is_wipResCanVersionOk = emSet.contains(CanCommandResult.VERSION_OK);
					cres.getCommandInt();
					// is_queueEmpty stays true unless a response was parsed.
					is_queueEmpty = mPackets.isEmpty();
				}
			}
			boolean is_queueEmptyAfter = mPackets.isEmpty();

			boolean do_versionCheckRetry = false;

			//正常な時の処理
			if (is_wipSend && is_wipResCanCMDSuccess && is_wipResCanVersionOk) {
				// A state advances only after all its packets are sent: with three queued, the
				// first two responses each send the next packet, and the third advances and builds
				// the next state's packets.
				if (is_queueEmpty) {
					rankupState(); // キューが空ならステートを進める
				}
				if (is_queueEmptyAfter) {
					makeMiimoCommand();
				}
				// Sends the next packet, 1000 ms later when the unanswered-C7 path set the delay.
				this.preSendMiimoCommand(_sendWaitDelay);

			} else {
				do_versionCheckRetry = true;
			}

			//エラー時の処理
			if (do_versionCheckRetry) {
				// Up to three consecutive failures only vibrate and send nothing further; the
				// fourth, or any version mismatch, reports through onError.
				_error++;
				if (!is_wipResCanVersionOk) {
					_error = 4;
				}
				if (_error <= 3) {
					// エラー時は短くバイブレーションを鳴らす
					boolean do_vibrate = false;
					// Vibrates 100 ms when the event result is RESULT_ERROR or the response's
					// first byte is 0x02.
					do_vibrate = (event.getResult() == Result.RESULT_ERROR);
					try {
						WipDataBasicPacket resp = event.getResponsePacket();
						if (resp != null) {
							byte[] respData = resp.getByteArrayData();
							if (respData != null
								&& respData.length > 0
								&& respData[0] == 0x02) {
								do_vibrate = true;
							}
						}
					} catch (Exception re) {
						re.printStackTrace();
					}
					if (do_vibrate) {
						Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(100L);
					}
				} else {
					onError(event, emSet);
				}

			} else {
				// 正常受信
				_error = 0;
			}
		}

		/** CANコマンドの成否とバージョン確認結果を返す */
		private EnumSet<CanCommandResult> isCanCommandSuccess(MiimoResponse res) {
			// Starts as success with the version not yet confirmed; every branch below sets both
			// flags.
			EnumSet<CanCommandResult> canret = EnumSet.noneOf(CanCommandResult.class);

			boolean is_canCommandSuccess = true;
			boolean is_canCommandVersionOk = false;

			if (res.getCommandInt() == MiimoCommand.C7_SEND_REPRO.val()) {
				MiimoResponse.Res0xc7c8 res1 = (MiimoResponse.Res0xc7c8) res.getResponce();
				if (res1 != null) {
					// For C7 responses from the display or main CAN ids, success comes from
					// isSuccess, and the version is compared with the mot file only for
					// REPRO_START_VP7A during S82_CHECK_UPDATED_ECU_VERSION.
					if (res1.canid == MiimoCanData.CANID.R_DISP || res1.canid == MiimoCanData.CANID.R_MAIN) {
						if (res1.command == MiimoReproCommand.REPRO_START_VP7A.getComm()) {
							is_canCommandSuccess = res1.isSuccess;
							Versioner vv = new Versioner();
							is_canCommandVersionOk = true;
							if (getState() == STATE.S82_CHECK_UPDATED_ECU_VERSION) {
								is_canCommandVersionOk = vv.isVersionUpdated(res1);//バージョンを比較OK/NG
							}
						} else {
							is_canCommandSuccess = res1.isSuccess;
							is_canCommandVersionOk = true;//スルー
						}
					} else if (res1.canid == MiimoCanData.CANID.R_ECU) {
						// From the ECU id, commands 0x03 and 0x01 take isSuccess and the same S82
						// version check; any other command counts as a failure.
						if (res1.command == 0x03 || res1.command == 0x01) {
							is_canCommandSuccess = res1.isSuccess;
							Versioner vv = new Versioner();
							is_canCommandVersionOk = true;
							if (getState() == STATE.S82_CHECK_UPDATED_ECU_VERSION) {
								is_canCommandVersionOk = vv.isVersionUpdated(res1);//バージョンを比較OK/NG
							}
						} else {
							is_canCommandSuccess = false;
							is_canCommandVersionOk = true;//スルー
						}
					} else {
						// Responses from any other CAN id, or with no body, pass both checks.
						is_canCommandSuccess = true;
						is_canCommandVersionOk = true;//スルー
					}
				} else {
					is_canCommandVersionOk = true;//スルー
					is_canCommandSuccess = true;
				}
			} else if (res.getCommandInt() == MiimoCommand.C8_SEND_REPRO_CHAINDATA.val()) {
				// C8 responses use isSuccess when a body is present and always pass the version
				// check.
				MiimoResponse.Res0xc7c8 res1 = (MiimoResponse.Res0xc7c8) res.getResponce();
				if (res1 != null) {
					is_canCommandSuccess = res1.isSuccess;
				}
				is_canCommandVersionOk = true;
			} else {
				is_canCommandVersionOk = true;
				is_canCommandSuccess = true;
			}

			if (is_canCommandSuccess) {
				canret.add(CanCommandResult.CAN_COMMAND_SUCCESS);
			}
			if (is_canCommandVersionOk) {
				canret.add(CanCommandResult.VERSION_OK);
			}
			return canret;
		}

		/** 指定ミリ秒遅延してコマンドを送信する */
		private void preSendMiimoCommand(int ndelay) {
			// Zero or less sends at once; a positive delay posts the send to a Handler on the
			// calling thread's Looper.
			if (ndelay <= 0) {
				sendMiimoCommand();

			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						sendMiimoCommand();
					}
				}, ndelay);
			}
		}

		/**ステート解除
		 */
		private void trashState() {
			// Recursively drops states, subclass states included, until S98_SET_UNREPRO_MODE is at
			// the head; the queue must contain S98 for the recursion to end.
			if (getState() != STATE.S98_SET_UNREPRO_MODE) {
				mState.poll();
				trashState();
			}
		}

		/**
		 * @param event
		 * @return 20秒timer開始時true、解除ならfalse
		 */
		private boolean delaySetReproMode20Sec(final WipCommunicationEvent event) {
			// Each call flips _setReproModeDelay: the first returns true and starts the wait, the
			// next returns false and clears the flag without stopping a running timer.
			boolean b;
			if (_setReproModeDelay) {
				_setReproModeDelay = false;
				b = false;
			} else {
				_setReproModeDelay = true;
				b = true;

				// Only one timer runs at a time; it is set back to null after it fires.
				if (timer20sec == null) {
					timer20sec = new Timer(true);
					// Ticks at 0 ms, then every 1000 ms; count is checked before it is
					// incremented, so the 21st tick, at 20000 ms, re-delivers the same event to
					// onWipCommunication and stops the timer.
					timer20sec.schedule(new TimerTask() {
						int	count	= 0;
						final int max = 20;

						@Override
						public void run() {
							// mContext must be an Activity, since each tick runs on its UI thread.
							Activity a = (Activity) mContext;
							if (a == null) {
								return;
							}
							a.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (count >= 20) {
										onWipCommunication(event);
										if (timer20sec != null) {
											timer20sec.cancel();
											timer20sec.purge();
										}
										timer20sec = null;
									}
									count += 1;
								}
							});
						}
					}, 0, 1000);
				}
			}
			return b;
		}

	};// end class<WipCommunicationEventListener>

}
