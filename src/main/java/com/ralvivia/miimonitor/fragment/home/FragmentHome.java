/*
 * Runs the home screen for a connected device. While resumed, a daemon Timer posts a status
 * request (0xD3) and a mode read (0xD2) on MiimoBus every 5 seconds, and Otto @Subscribe handlers
 * take the replies. Each reply header's STS/STOT sets are stored in the inner ViewHolder, which
 * uses them to enable buttons, fill the status text and pick the character image. The start, pause
 * and remote buttons and the DialogStart choices also set the image at once, before the device
 * replies. Bus registration and the timer are tied to onResume/onPause, so no replies are handled
 * and no polling happens while paused.
 */
package com.ralvivia.miimonitor.fragment.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.remocon.ActivityRemocon;
import com.ralvivia.miimonitor.activity.remocon.ActivityRemoconPre;
import com.ralvivia.miimonitor.common.MyLanguage;
import com.ralvivia.miimonitor.common.MyUnitConverter;
import com.ralvivia.miimonitor.customviews.BatteryView;
import com.ralvivia.miimonitor.customviews.GifAnimationImageView;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.customviews.timer.weekly.data.ScheduleTimerData;
import com.ralvivia.miimonitor.customviews.timer.weekly.data.ScheduleTimerDatas;
import com.ralvivia.miimonitor.dialog.DialogAppSetFavorite;
import com.ralvivia.miimonitor.dialog.DialogAppSetFavorite.CharaType;
import com.ralvivia.miimonitor.dialog.DialogStart;
import com.ralvivia.miimonitor.fragment.settings.cutting.CalibrateManager;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.UtilCommFragment;
import com.ralvivia.miimonitor.miimo.bluetooth.BluetoothBus;
import com.ralvivia.miimonitor.miimo.bluetooth.MiimoConnectEvent;
import com.ralvivia.miimonitor.miimo.bluetooth.MiimoDisconnectEvent;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManagerForRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.Miimo;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.Schedule.TimerSelect;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable.SignalEnumInterface;
import com.ralvivia.miimonitor.miimo.data.MiimoCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest.Req0xd5;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse.Res0xd2;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse.Res0xd3;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse.ResHead;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse.ResHead.STOT;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse.ResHead.STS;
import com.ralvivia.miimonitor.miimo.data.MiimoStatus;
import com.ralvivia.miimonitor.utility.UtilActivityTrans;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class FragmentHome extends Fragment {

	// スタートボタン押下時のダイアログ
	private DialogStart mDialogStart;

	/**
	 * Request codes compared with CvDialogEvent.requestCode in onDialogEvent; the cover-open code
	 * is also passed to showErrorDialog so that dialog's close event can be recognised.
	 */
	private static final int DIALOG_ERROR = 98329312;
	private static final int DIALOG_ERROR_CUTTING = 764247962;
	private static final int DIALOG_ERROR_CUTTING_COVER_OPEN = 403123312;
	private static final String ERROR_DIALOG = "error_dialog";

	private static final String MIIMO_ST_TIMER = "Miimo St Timer";
	private static final String START = "Start";

	private ViewHolder mVH;

	/**
	 * Polling timer; null whenever polling is stopped, so endTimer can be called repeatedly.
	 */
	private Timer mTimerReadMiimoSt;
	/**
	 * Set on the UI thread when a poll is posted and cleared by the first non-BUSY 0xD3 result, so
	 * at most one status poll is outstanding; while it is set, timer ticks do nothing.
	 */
	private boolean isRequesting_Req0xD3 = false;
	/**
	 * Warning-dialog throttle: 0 lets the next warning show at once, a positive value is the time
	 * of the last warning (the next needs 3000 ms more), and -1 blocks warnings until onResume or
	 * the cover-open dialog resets it to 0.
	 */
	private long timeLatestWarnDialogShown = 0;
	/**
	 * Set by a communication-error event and consumed by the next 0xD5 result in checkCmdD5.
	 */
	private boolean isResendCommand = false;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	/**
	 * ViewHolder looks views up through the activity, so it is built here, after onCreateView has
	 * inflated the layout; onResume depends on mVH already existing.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDialogStart = new DialogStart();
		initView();
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public void onResume() {
		super.onResume();

		MiimoBus.get().register(this);
		CustomViewBus.get().register(this);
		BluetoothBus.get().register(this);
		// Cancelling first keeps a second timer from running if onResume runs without a matching
		// onPause.
		endTimer();
		startTimer();
		// Reset so a status reply lost before the pause cannot leave polling blocked.
		isRequesting_Req0xD3 = false;
		timeLatestWarnDialogShown = 0;
		// Repaints the offline overlay, button states and character for the current connection
		// state.
		mVH.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

		MiimoBus.get().unregister(this);
		CustomViewBus.get().unregister(this);
		BluetoothBus.get().unregister(this);
		// Stops polling; without this the timer thread would keep posting requests while the
		// fragment is paused.
		endTimer();
	}

	/**
	 * 画面の初期化処理
	 */
	private void initView() {
		mVH = new ViewHolder(getActivity());

		// Demo mode shows a fixed 75% battery; otherwise the battery stays hidden until the first
		// 0xD3 reply makes it visible.
		if (UtilAppli.isDemo(getActivity())) {
			mVH.setBatteryView(75);

		} else {
			mVH.setBatteryVisibility(View.GONE);

		}

		initListener();

	}

	/**
	 * リスナ登録処理
	 */
	private void initListener() {
		// Start button / スタートボタンのクリックイベント追加
		mVH.btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The enabled state lives on the image button, which changeButtonFromStatus sets
				// from the latest status; the visible button stays clickable so it can explain why
				// it is disabled.
				if (mVH.isEnablePlay()) {
					UtilDialog.show(getFragmentManager(), mDialogStart, START);
					// Removing STOP at once disables play and remote until the next status reply
					// restores the real state.
					mVH.setStop(false);
				} else {
					if (UtilAppli.isOnline(getActivity())) {
						// Shows an error only when the latest STOT contains REQUEST_PUSH_ENTER;
						// other reasons for a disabled button give no message.
						mVH.showErrorPlayInRequestEntKey();
					}
				}

			}
		});
		// Pause button / ポーズボタンのクリックイベント追加
		mVH.btn_pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The image switches to WAIT immediately; the status in the next reply replaces
				// it.
				MiimoStatus status = new MiimoStatus();
				status.mImage = MiimoStatus.Image.WAIT;
				mVH.setMiimoStatusImage(status);

				Req0xd5 req0xd5 = new Req0xd5(Req0xd5.Act.REQ_ON, Req0xd5.Stop.STAY_HERE, Req0xd5.Work.REQ_OFF,
						Req0xd5.Zone.ZONE_OFF, 0);
				List<WipDataBasicPacket> packets = new ArrayList<>();
				packets.add(MiimoRequest.request0xd5(req0xd5));
				// The 0xD5 result comes back as a WipCommunicationEvent and is checked in
				// checkCmdD5.
				MiimoBus.get().post(packets);

				if (UtilAppli.isDemo(getActivity())) {
					// Demo mode has no device reply, so STOP is set locally to re-enable play and
					// remote.
					mVH.setStop(true);
				}
			}
		});

		// リモコンボタンのクリックイベント追加
		mVH.btnRemcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean demo = UtilAppli.isDemo(getActivity());
				boolean online = UtilAppli.isOnline(getActivity());
				if (mVH.isEnableRemocon()) {
					// Demo mode opens the remote screen directly; otherwise ActivityRemoconPre is
					// started for a result.
					if (demo) {
						UtilActivityTrans.transActivity(getActivity(), ActivityRemocon.class, null);
					} else {
						UtilActivityTrans.transActivityForResult(getActivity(), ActivityRemoconPre.class, null,
								65);
					}
				} else {
					if (online) {
						// Shows an error only when the latest STS contains DOCK.
						mVH.showErrorRemoconInDock();
					}
				}
			}
		});
		// Both callbacks only set an expected image right away; the next status reply sets the
		// actual one.
		mDialogStart.setOnClickDialogStartListener(new DialogStart.OnClickDialogStartListener() {

			// 仕事メニュー
			@Override
			public void onClickOk(Req0xd5.Work work) {

				MiimoStatus status = new MiimoStatus();

				switch (work) {
				case AUTOMODE:
				case MANUAL_CHARGE:
				case MANUAL_DYING:
				case MANUAL_NCOUNT:
					status.mImage = MiimoStatus.Image.WORK;
					break;

				case RETURN_HOME_NEXTTIMER:
					status.mImage = MiimoStatus.Image.CHARGE;
					break;
				case RETURN_HOME_FOREVER:
					status.mImage = MiimoStatus.Image.WAIT;
					break;
				default:
					status.mImage = MiimoStatus.Image.WAIT;
					break;
				}

				mVH.setMiimoStatusImage(status);
			}

			@Override
			public void onClickOk(Req0xd5.Stop stop) {
				MiimoStatus status = new MiimoStatus();
				// Any other value keeps the mImage that a new MiimoStatus starts with.
				switch (stop) {
				case RETURN_HOME_INTERVAL:
				case STAY_HERE:
					status.mImage = MiimoStatus.Image.WAIT;
					break;
				case RETURN_HOME_FOREVER:
				case RETURN_HOME_NEXTTIMER:
					status.mImage = MiimoStatus.Image.CHARGE;
					break;
				default:
					break;
				}

				mVH.setMiimoStatusImage(status);

			}
		});
	}

	private void startTimer() {

		isRequesting_Req0xD3 = false;
		// Daemon thread, so it never keeps the process alive; the first tick runs at once, then
		// every 5000 ms after the previous tick.
		mTimerReadMiimoSt = new Timer(MIIMO_ST_TIMER, true);
		mTimerReadMiimoSt.schedule(new TimerTask() {

			// Kept per task, so each new timer (every resume) starts at 0 and sends the
			// auto-reload request on its first tick.
			private Long lastSentTime = 0L;

			@Override
			public void run() {
				if (isRequesting_Req0xD3) {
					return;
				}

				// The fragment may already be detached when a tick fires; the work is skipped
				// then.
				if (getActivity() == null) {
					return;
				}

				// The flag and bus posts are handled on the UI thread, where the response handlers
				// also run.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						isRequesting_Req0xD3 = true;
						// 30秒ごとに自動リロードのフラグ変更を要求する
						boolean isSent30sec = false;
						// True only if more than 30 s have passed since the last send; for
						// example, sent at 0 s with ticks exactly on 5 s steps, the tick at 30 s
						// fails the strict test and the next send is at 35 s.
						if (System.currentTimeMillis() > lastSentTime + TimeUnit.SECONDS.toMillis(30)) {
							isSent30sec = true;
							lastSentTime = System.currentTimeMillis();
						}

						List<WipDataBasicPacket> packets = new ArrayList<>();
						packets.add(MiimoRequest.request0xd3(true, false));
						List<SignalEnumInterface> signals = new ArrayList<>();
						signals.add(Miimo.miimo_mode);
						// The mode reply is saved only in WipCommEvent's 0xD2 branch, which checks
						// the CAN id and page against miimo_mode.
						packets.addAll(MiimoRequest.request0xd2(MiimoCanManager
								.getCanDataForGetStatus(signals.toArray(new SignalEnumInterface[0]))));
						MiimoBus.get().post(packets);
						if (isSent30sec) {
							AutoReloadManager.requestChangeFlag();
						}
					}
				});

			}
		}, 0, 5000);
	}

	private void endTimer() {
		if (mTimerReadMiimoSt != null) {
			// Cancel stops future ticks, purge drops the cancelled task, and clearing the field
			// makes a second call a no-op.
			mTimerReadMiimoSt.cancel();
			mTimerReadMiimoSt.purge();
			mTimerReadMiimoSt = null;
		}
	}

	/**
	 * テレックス画面でキャラを変更した際のイベント.
	 * 
	 * @param changer
	 *            通知内容
	 */
	@Subscribe
	public void onCharacterChanger(DialogAppSetFavorite.TelexDialogAppSetFavorite changer) {
		mVH.setCharacter(changer.type);
	}

	/**
	 * {@link ViewHolder} インナークラス
	 */
	private class ViewHolder {
		private Button btnPlay;
		private Button btnPlayImage;
		private Button btnRemcon;
		private Button btnRemconImage;
		private Button btn_pause;
		private ImageView imgView;
		private GifAnimationImageView gifView;
		private TextView txtStatus;
		private TextView textBattery;
		private BatteryView batteryView;
		private View overlay;
		private View overlay2;
		private Activity act;

		/**
		 * Seeded to {STOP} on first use, changed in place by setStop and replaced by setStsStatus,
		 * so it may be the set object taken from a reply header.
		 */
		private EnumSet<ResHead.STS> mLatestSts;
		private EnumSet<ResHead.STOT> mLatestStot;
		@NonNull
		private CharaType cType = CharaType.A;
		/**
		 * Read by the status dialog and by setCharacter to pick the image resource.
		 */
		private MiimoStatus nowStatus = new MiimoStatus();

		/**
		 * Formats minutes as hours and minutes, e.g. 135 becomes "2h15m".
		 */
		private static final String FORMAT_TIME_HM = "%dh%dm";

		ViewHolder(Activity act) {
			this.act = act;
			textBattery = (TextView) act.findViewById(R.id.text_battery);
			batteryView = (BatteryView) act.findViewById(R.id.battery_view);
			txtStatus = (TextView) act.findViewById(R.id.f_hom_status);
			btnPlay = (Button) act.findViewById(R.id.btn_start);
			btnPlayImage = (Button) act.findViewById(R.id.btn_start2);
			btn_pause = (Button) act.findViewById(R.id.btn_pause);
			btnRemcon = (Button) act.findViewById(R.id.btn_remote_controller);
			btnRemconImage = (Button) act.findViewById(R.id.btn_remote_controller2);
			gifView = (GifAnimationImageView) act.findViewById(R.id.view);
			imgView = (ImageView) act.findViewById(R.id.img_miimo);
			overlay = act.findViewById(R.id.act_mah_ll_overlay);
			overlay2 = act.findViewById(R.id.act_mah_ll_overlay2);

			MiimoStatus status = new MiimoStatus();
			status.mImage = MiimoStatus.Image.WAIT;

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);
			// A stored name that is not a CharaType constant makes valueOf throw; the catch keeps
			// type A.
			String cTypeName = sp.getString("MiimoCharacter", CharaType.A.name());
			try {
				cType = CharaType.valueOf(cTypeName);
			} catch (Exception e){
				e.printStackTrace();
			}
			setMiimoStatusImage(status);
			// Seeds the default STS before the first invalidate, which reads mLatestSts.
			initUnderButtonEnabled();
			initListener();
		}

		private void initListener() {
			gifView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(act);
					Window window = dialog.getWindow();
					if (window == null)
						return;
					// requestFeature has to come before setContentView, or Android throws.
					window.requestFeature(Window.FEATURE_NO_TITLE);
					window.setBackgroundDrawable(new ColorDrawable(0));
					window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

					dialog.setContentView(R.layout.dialog_home_miimo_status);

					TextView diagTxtMst = (TextView) dialog.findViewById(R.id.dhms_textview_mst);
					diagTxtMst.setText(nowStatus.getDialogMessage());

					// Values written from 0xD3 replies in WipCommEvent; they are treated as
					// minutes, split with integer / 60 and % 60.
					long mct = MiimoCanPageTable.ReadOnlySettings.motor_cutting_time.val;
					TextView diagTxtMct = (TextView) dialog.findViewById(R.id.dhms_textview_mct);
					String strMct = String.format(Locale.US, FORMAT_TIME_HM, ((int) mct / 60), ((int) mct % 60));
					diagTxtMct.setText(strMct);

					long mrt = MiimoCanPageTable.ReadOnlySettings.motor_running_time.val;
					TextView diagTxtMrt = (TextView) dialog.findViewById(R.id.dhms_textview_mrt);
					String strMrt = String.format(Locale.US, FORMAT_TIME_HM, ((int) mrt / 60), ((int) mrt % 60));
					diagTxtMrt.setText(strMrt);

					boolean isUsaMeasureSystem = MyLanguage.isUsaMeasureSystem(getActivity());
					int areaMetre = MiimoCanPageTable.Garden.area_length.val;
					// For US measurement settings, metres are converted to feet and square metres
					// to square feet, and the unit suffix follows.
					int area = isUsaMeasureSystem ? MyUnitConverter.WireLength.metreToFt(areaMetre) : areaMetre;
					TextView diagTxtArea = (TextView) dialog.findViewById(R.id.dhms_textview_area_length);
					diagTxtArea.setText(String.format(Locale.US, "%d%s", area, isUsaMeasureSystem ? "ft" : "m"));

					TextView diagTxtAreaBgn = (TextView) dialog.findViewById(R.id.dhms_textview_area_size);
					int workAreaMetre2 = MiimoCanPageTable.Garden.work_area.val;
					int area2 = isUsaMeasureSystem ? MyUnitConverter.AreaSize.metre2ToFt2(workAreaMetre2)
							: workAreaMetre2;
					diagTxtAreaBgn.setText(String.format(Locale.US, "%d%s", area2, isUsaMeasureSystem ? "ft\u00B2" : "m\u00B2"));

					TextView diagTxtAutoMan = (TextView) dialog.findViewById(R.id.dhms_txt_auto_man);
					diagTxtAutoMan.setText(Miimo.ModeEnum.getString(act));

					double dispCuttingHeight = MiimoCanPageTable.CuttingHeight.getCuttingHeight();
					if (isUsaMeasureSystem) {
						dispCuttingHeight = MyUnitConverter.CuttingHeight.mmToInch(dispCuttingHeight);
					}
					// Inches show one decimal and millimetres none, so 45.0 mm prints as "45mm".
					String cuttingFmt = isUsaMeasureSystem ? "%.1fin" : "%.0fmm";
					TextView diagTxtCutHei = (TextView) dialog.findViewById(R.id.dhms_txt_cut_height);
					diagTxtCutHei.setText(String.format(Locale.US, cuttingFmt, dispCuttingHeight));

					// EU9K
					if (MiimoCanPageTable.DataCluster.isEU9K()) {
						double targetHeight = MiimoCanPageTable.CuttingHeight.target_height_position.getPhysx();
						double currentHeight = MiimoCanPageTable.CuttingHeight.current_height_position.getPhysx();
						if (isUsaMeasureSystem) {
							targetHeight = MyUnitConverter.CuttingHeight.mmToInch(targetHeight);
							currentHeight = MyUnitConverter.CuttingHeight.mmToInch(currentHeight);
						}

						// 現在値
						diagTxtCutHei.setText(String.format(Locale.US, cuttingFmt, currentHeight));

						// 目標値
						TextView dhms_txt_targetHeight = (TextView) dialog.findViewById(R.id.dhms_txt_targetHeight);
						dhms_txt_targetHeight.setText(String.format(Locale.US, cuttingFmt, targetHeight));

						// 始動時
						TextView dhms_txt_startHeight = (TextView) dialog.findViewById(R.id.dhms_txt_startHeight);
						// The start row shows the same current position as the cutting-height
						// text.
						dhms_txt_startHeight.setText(String.format(Locale.US, cuttingFmt, currentHeight));

						// Visible
						boolean isAutoMode = MiimoCanPageTable.CuttingHeight.isAutoMode();
						dialog.findViewById(R.id.dhms_tableRow_cuttingHeight).setVisibility(
								isAutoMode ? View.GONE : View.VISIBLE);
						dialog.findViewById(R.id.dhms_tableRow_targetHeight).setVisibility(
								isAutoMode ? View.VISIBLE : View.GONE);
						dialog.findViewById(R.id.dhms_tableRow_startHeight).setVisibility(
								isAutoMode ? View.VISIBLE : View.GONE);
					}

					// 曜日
					Calendar c = Calendar.getInstance(Locale.getDefault());
					int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
					try {
						StringBuilder sb = new StringBuilder();
						ScheduleTimerDatas tData = ScheduleTimerData.getTimerData(dayOfWeek);
						for (TimerSelect timerSelect : TimerSelect.values()) {
							ScheduleTimerData sData = tData.get(timerSelect);
							if (!sData.isEnable) {
								continue;
							}

							sb.append(DateFormat.format("HH:mm", sData.startTime));
							sb.append(" - ");
							sb.append(DateFormat.format("HH:mm", sData.endTime));

							if (timerSelect == TimerSelect.TIMER1) {
								sb.append("\n");
							}
						}
						TextView diagTxtTodaySchedule = (TextView) dialog.findViewById(R.id.dhms_txt_today_schedule);
						diagTxtTodaySchedule.setText(sb.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}

					// ダイアログ外枠をクリックで閉じる
					dialog.findViewById(R.id.dhms_linearlayout).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// クリックで dismiss
							dialog.dismiss();
						}
					});

					dialog.show();

				}
			});

		}

		/**
		 * Offline greys out both overlays, re-runs the button setup (which clears STS so every
		 * button is disabled), and redraws the character, which shows the disconnect image when
		 * offline.
		 */
		public void onResume() {
			boolean isOffline = UtilAppli.isOffline(act);
			int greyColor = ContextCompat.getColor(act, R.color.common_black_pale);

			overlay.setBackgroundColor(isOffline ? greyColor : Color.TRANSPARENT);
			overlay2.setBackgroundColor(isOffline ? greyColor : Color.TRANSPARENT);

			initUnderButtonEnabled();
			setCharacter(cType);
		}

		/**
		 * ステータスがかわったとき、画像を更新する。
		 * 
		 * @param nowStatus
		 */
		void setMiimoStatusImage(MiimoStatus nowStatus) {
			// The status is always kept (the status dialog reads it) and redrawn only when the
			// image kind changes.
			MiimoStatus before = this.nowStatus;
			this.nowStatus = nowStatus;
			// Only the image kind is compared, so new replies with the same image cause no redraw
			// or fade.
			if (before.mImage != nowStatus.mImage) {
				setCharacter(cType);
			}
		}

		public void setCharacter(@NonNull CharaType cType) {
			this.cType = cType;
			// Offline always picks the disconnect image; otherwise the image depends on the
			// current status and the character type.
			setCharacter(cType, UtilAppli.isOffline(act) ? cType.getDisconnectImage(act) : nowStatus.getImageResource(
					act, cType));
		}

		/**
		 * The gifView tag holds the last resource drawn for either view, so the same resource is
		 * not reloaded and faded again; a resource of 0 means no image.
		 */
		void setCharacter(@NonNull CharaType cType, Integer resId) {
			this.cType = cType;
			Integer tag = (Integer) gifView.getTag();
			// Update only when the image has changed.
			if (resId == 0 || resId.equals(tag)) {
				return;
			}

			// フェードイン
			AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
			fadeIn.setDuration(1400);


			// Type A draws through Glide into imgView, and other types use gifView; each branch
			// first stops whatever the other view last showed.
			if (this.cType == CharaType.A) {
				gifView.stopGif();
			} else {
				Glide.clear(imgView);
			}

			if (this.cType == CharaType.A) {
				imgView.setAnimation(fadeIn);
				GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imgView);
				Glide.with(act).load(resId).into(imageViewTarget);
			} else {
				gifView.setImage(act, resId);
				gifView.setAnimation(fadeIn);
				gifView.invalidate();
			}
			gifView.setTag(resId);

			// The status text colour follows UtilAppli.isDayTime, black when it is true and white
			// otherwise.
			int color = UtilAppli.isDayTime() ? R.color.common_black : R.color.color_pure_white;
			txtStatus.setTextColor(ContextCompat.getColor(act, color));

		}

		void setBatteryVisibility(int visibility) {
			batteryView.setVisibility(visibility);
			textBattery.setVisibility(visibility);

		}

		/**
		 * Sets the capacity before reading the text colour so the label matches the gauge; 75
		 * prints as "75%".
		 */
		void setBatteryView(int percent) {

			batteryView.setCapacity(percent);
			textBattery.setText(String.format(Locale.US, "%d%%", percent));
			textBattery.setTextColor(batteryView.getTextColor());

		}

		public void setStopFlag(boolean enable) {
			setEnableRemocon(enable);
			setEnablePlay(enable);
		}

		/**
		 * Only the image buttons hold the enabled flags; the click handlers read them through
		 * isEnableRemocon and isEnablePlay.
		 */
		void setEnableRemocon(boolean enable) {
			btnRemconImage.setEnabled(enable);
		}

		void setEnablePlay(boolean enable) {
			btnPlayImage.setEnabled(enable);
		}

		boolean isEnableRemocon() {
			return btnRemconImage.isEnabled();
		}

		boolean isEnablePlay() {
			return btnPlayImage.isEnabled();
		}

		void setStsStatus(@NonNull EnumSet<ResHead.STS> sts) {
			mLatestSts = sts;
		}

		public void setStotStatus(EnumSet<ResHead.STOT> stot) {
			mLatestStot = stot;
		}

		/**
		 * Text first, then buttons; both read mLatestSts and mLatestStot, which must be non-null.
		 */
		void invalidate() {
			changeTextViewFromStatus();
			changeButtonFromStatus();
		}

		/**
		 * Each STS entry adds its string once; empty strings and repeats are skipped, and the
		 * parts are joined with " / " with the trailing separator removed, so texts "a","a","b"
		 * give "a / b" and an empty set gives "".
		 */
		void changeTextViewFromStatus() {
			// ステータスをTextViewに反映する。
			EnumSet<ResHead.STS> sts = mLatestSts;
			ArrayList<String> workStrs = new ArrayList<>();
			for (ResHead.STS status : sts) {
				String text = act.getString(status.currentActStringResId);
				if (!TextUtils.isEmpty(text) && !workStrs.contains(text)) {
					workStrs.add(text);
				}
			}
			StringBuilder sb = new StringBuilder();
			for (String str : workStrs) {
				sb.append(str).append(" / ");
			}
			txtStatus.setText(sb.toString().replaceAll(" / $", ""));
		}

		/**
		 * An empty STS disables all three buttons. Otherwise play needs STOP without
		 * REQUEST_PUSH_ENTER, remote needs STOP without DOCK, and pause needs no DOCK; e.g. {STOP,
		 * DOCK} with an empty STOT enables only play.
		 */
		void changeButtonFromStatus() {
			EnumSet<ResHead.STS> sts = mLatestSts;
			EnumSet<ResHead.STOT> stot = mLatestStot;
			// ステータスなし。
			if (sts.isEmpty()) {
				setEnablePlay(false);
				btn_pause.setEnabled(false);
				setEnableRemocon(false);
				return;
			}

			// ステータスがあるとき。
			boolean isStop = sts.contains(ResHead.STS.STOP);
			boolean isDock = sts.contains(ResHead.STS.DOCK);

			if (stot.contains(ResHead.STOT.REQUEST_PUSH_ENTER)) {
				setEnablePlay(false);
			} else {
				setEnablePlay(isStop);
			}
			if (isStop && isDock) {
				setEnableRemocon(false);
			} else {
				setEnableRemocon(isStop);
			}
			btn_pause.setEnabled(!isDock);
		}

		/**
		 * Draws the disconnect image without checking the online state, because it runs on a
		 * disconnect event.
		 */
		void showDisconnectCharacter() {
			int image = cType.getDisconnectImage(act);
			setCharacter(cType, image);
		}

		void showErrorRemoconInDock() {
			if (mLatestSts.contains(ResHead.STS.DOCK)) {
				UtilDialog.showErrorDialog(act, act.getString(R.string.msg_remocon_in_dock));
			}
		}

		void showErrorPlayInRequestEntKey() {
			if (mLatestStot.contains(ResHead.STOT.REQUEST_PUSH_ENTER)) {
				UtilDialog.showErrorDialog(act, act.getString(R.string.msg_jira_229));
			}
		}

		/**
		 * When offline, mLatestSts is replaced by an empty set, so after reconnecting all buttons
		 * stay disabled until a status reply brings a new STS.
		 */
		private void initUnderButtonEnabled() {
			if (mLatestSts == null) {
				mLatestSts = EnumSet.of(STS.STOP);
				mLatestStot = EnumSet.noneOf(STOT.class);
			}
			if(UtilAppli.isOffline(act)) {
				setStsStatus(EnumSet.noneOf(STS.class));
			} else {
				setStsStatus(mLatestSts);
			}
			invalidate();
		}

		/**
		 * Changes the set in place and redraws buttons and text; used for local changes before the
		 * device confirms them.
		 */
		public void setStop(boolean bool) {
			if (bool) {
				mLatestSts.add(STS.STOP);
			} else {
				mLatestSts.remove(STS.STOP);
			}
			invalidate();
		}

	}

	/**
	 * Parsing responses from the Miimo / Miimoからのレスポンスを解析
	 * 
	 * @param event
	 *            通信イベント
	 */
	@Subscribe
	public void WipCommEvent(WipCommunicationEvent event) {

		if(event == null){
			return;
		}

		if(event.getRequestPacket() == null) {
			return;
		}

		// A BUSY result leaves the poll flag set, so timer ticks keep skipping; any other result
		// clears it.
		if (event.getRequestPacket().getCommand() == MiimoCommand.D3_GET_MIIMO_STATUS) {
			if(event.getResult() != WipCommunicationEvent.Result.RESULT_BUSY) {
				isRequesting_Req0xD3 = false;
			}
		}

		// 0xD5のレスポンスをチェック
		checkCmdD5(event);

		if(event.getResponsePacket() == null){
			return;
		}
		WipDataBasicPacket resp = event.getResponsePacket();

		MiimoResponse miimoResponse = new MiimoResponse(resp);

		// 0xD3のレスポンスを監視
		if (miimoResponse.getCommand() == MiimoCommand.D3_GET_MIIMO_STATUS) {
			// Stores motor times for the status dialog and shows the battery from the reported
			// charge.
			Res0xd3 res0xd3 = ((Res0xd3) miimoResponse.getResponce());
			if (res0xd3 != null) {
				MiimoCanPageTable.ReadOnlySettings.motor_cutting_time.val = res0xd3.ope2_WorkingMotorTime;
				MiimoCanPageTable.ReadOnlySettings.motor_running_time.val = res0xd3.ope3_RunningMotorTime;
				mVH.setBatteryVisibility(View.VISIBLE);
				mVH.setBatteryView(res0xd3.soc_BatteryPercent);
			}
		} else if (miimoResponse.getCommand() == MiimoCommand.D2_SEND_CAN_MESSAGE) {
			Res0xd2 res0xd2 = ((Res0xd2) miimoResponse.getResponce());

			if (res0xd2 != null && res0xd2.can != null) {
				int canId = res0xd2.can.getCanId();
				// The first data byte is the page; only the miimo_mode frame is saved, and other
				// CAN frames are ignored here.
				byte pageNumber = res0xd2.can.getData()[0];

				if (canId == Miimo.miimo_mode.getSig().id && pageNumber == Miimo.miimo_mode.getSig().page) {
					MiimoCanManagerForRequest canManager = new MiimoCanManagerForRequest();
					canManager.putCanValue(res0xd2.can);
					canManager.saveCanValue();
				}
			}
		}

		// The header from any reply updates the buttons, text and image, not only the polled
		// commands.
		ResHead resHead = miimoResponse.getResponseHead();
		if (resHead != null) {

			mVH.setStsStatus(resHead.sts);
			mVH.setStotStatus(resHead.stot);
			mVH.invalidate();

			MiimoStatus status = new MiimoStatus(getActivity(), resHead);
			mVH.setMiimoStatusImage(status);

			// 警告表示
			final ResHead.WARN warn = resHead.getWarn(getActivity());
			// Example: a warning shown at 10000 ms blocks the next one until after 13000 ms; -1
			// blocks all warnings until it is reset.
			if (warn != null && timeLatestWarnDialogShown >= 0 && timeLatestWarnDialogShown + 3000 < System.currentTimeMillis()) {
				UtilDialog.showWarnDialog(getActivity(), warn);
				timeLatestWarnDialogShown = System.currentTimeMillis();
			}

		}

	}

	/**
	 * Checks the result of the 0xD5 drive request / 0xD5駆動要求の結果をチェック
	 * 
	 * @param event
	 */
	private void checkCmdD5(WipCommunicationEvent event) {

		if(event == null){
			return;
		}

		if(event.getRequestPacket() == null) {
			return;
		}
		if(event.getRequestPacket().getCommand() != MiimoCommand.D5_REQUEST_DRIVE){
			return;
		}

		// Applies once after a communication-error event; if the device is docked, that result is
		// dropped without a dialog.
		if (isResendCommand) {
			isResendCommand = false;
			if (mVH.mLatestSts.contains(ResHead.STS.DOCK)) {
				return;
			}
		}


		WipDataBasicPacket responsePacket = event.getResponsePacket();
		// 通信エラーハンドル
		if(responsePacket == null){
			if(event.getResult() != WipCommunicationEvent.Result.RESULT_BUSY) {
				// 通信エラーのダイアログ表示
				UtilDialog.showErrorDialog(getActivity(), getString(R.string.msg_test_error_communication));
			}
		}else{
			MiimoResponse miimoResponse = new MiimoResponse(responsePacket);
			// Req0xD5
			if(miimoResponse.getCommand() != MiimoCommand.D5_REQUEST_DRIVE){
				return;
			}
			ResHead resHead = miimoResponse.getResponseHead();
			if(resHead == null){
				return;
			}
			if(resHead.dtl != ResHead.DTL.ERR_NONE){
				// 通信エラーのダイアログ表示
				UtilDialog.showErrorDialog(getActivity(), getString(R.string.msg_test_error_communication));
			}
		}

	}

	/**
	 * Communication error notification; marks the next 0xD5 result as a resend <br>
	 * 通信エラー通知。次の0xD5の結果を再送として扱う
	 * 
	 * @param event
	 */
	@Subscribe
	public void onWipCommErrorEvent(UtilCommFragment.WipCommErrorEvent event) {
		isResendCommand = true;
	}
	/**
	 * Dialog item clicks / ダイアログ項目クリック
	 *
	 * @param event   Event / イベント
	 */
	@Subscribe
	public void onDialogEvent(CvDialogEvent event) {
		if (event.requestCode == DIALOG_ERROR || event.requestCode == DIALOG_ERROR_CUTTING) {
			timeLatestWarnDialogShown = -1;
		} else if (event.requestCode == DIALOG_ERROR_CUTTING_COVER_OPEN) {
			timeLatestWarnDialogShown = 0;
		}
		if (event.requestCode == DIALOG_ERROR_CUTTING && event.isCheck) {
			// カバーが開いているかチェック
			if (mVH.mLatestStot.contains(ResHead.STOT.OPENED_COVER)) {
				UtilDialog.showErrorDialog(getActivity(), getString(R.string.msg_plz_close_cover),
						DIALOG_ERROR_CUTTING_COVER_OPEN);
			} else {
				final CalibrateManager calibrateManager = new CalibrateManager(getActivity());
				// The manager unregisters from the bus after any result; a toast appears only on
				// success.
				calibrateManager.setOnCommResultListener(new CalibrateManager.OnCommResult() {
					@Override
					public void onCommResult(CalibrateManager.CommResult result) {
						if (result.isSuccess) {
							Toast.makeText(getActivity(), R.string.msg_write_check_ok, Toast.LENGTH_SHORT).show();
						}
						calibrateManager.unregisterBus();
					}
				});
				calibrateManager.registerBus();
				calibrateManager.startCalibrate();
			}
		}

	}

	/**
	 * Problems in Bluetooth communications / ブルートゥースの通信に問題が発生した場合
	 *
	 * @param event   Bluetooth event / ブルートゥースのイベント
	 */
	@Subscribe
	public void onBluetoothEvent(MiimoDisconnectEvent event) {
		// Guards against an event arriving before the view holder exists.
		if (mVH == null) {
			return;
		}
		mVH.showDisconnectCharacter();
	}

	/**
	 * Bluetooth communication disruption restore processing / ブルートゥースの通信が途切れていたのを復帰する処理
	 *
	 * @param event   receive event / イベント受信
	 */
	@Subscribe
	public void onBluetoothEvent(MiimoConnectEvent event) {
		if (mVH == null) {
			return;
		}
		// On a successful reconnect the overlays, buttons and character are recomputed as on
		// resume.
		if (event.isSuccess) {
			mVH.onResume();
		}
	}

}
