/*
 * Shows a settings screen with five width ranges and five angle ranges for mowing start points,
 * and sends them to the MIIMO. When the view is set up, ViewHolder reads the current values from
 * MiimoCanPageTable.StartPoint. It writes each value as "min-max" text on a button and keeps it as
 * a MinMax in that button's tag. Tapping a button opens a shared width or angle dialog, whose set
 * callback rewrites that button's text and tag. On OK, the tags are written into the Builder
 * passed in the arguments, which is saved and turned into a 0xd2 request list ending with an end
 * packet, posted on MiimoBus. The bus result for that end packet either shows an error or runs
 * onExsListener.
 */
package com.ralvivia.miimonitor.fragment.settings.automanual;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.dialog.DialogAngle;
import com.ralvivia.miimonitor.dialog.DialogWidth;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentSettingModeMowingStaPoint2 extends Fragment {

	/**
	 * Argument key holding a serializable MiimoCanManager.Builder; without arguments the OK send
	 * step does nothing and shows no wait dialog.
	 */
	public static final String BUNDLE_KEY_BUILDER = "BUNDLE_KEY_BUILDER";

	private ViewHolder mVH;
	private DialogWidth mDialogWidth;
	private DialogAngle mDialogAngle;
	private OnClickMowingListener mowingListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setting_mode_mowing_sta_point2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// One dialog of each kind is reused by all five buttons of that kind; each click replaces
		// the dialog's callback, so a set always goes to the button tapped last.
		mDialogWidth = new DialogWidth();
		mDialogAngle = new DialogAngle();

		// ViewHolder looks views up through getActivity().findViewById, so this must run after the
		// fragment's inflated layout is attached to the activity, as it is by onActivityCreated.
		initView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with unregister in onDestroy, so onMiimoEvent receives bus events for the whole
		// fragment lifetime.
		MiimoBus.get().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MiimoBus.get().unregister(this);
	}

	private void initView() {
		mVH = new ViewHolder(getActivity());
		initListener();
		// setData fills btnsWidth and btnsAngle, which sender walks later, and gives every button
		// its first MinMax tag, which the click listeners read.
		mVH.setData();
	}

	private void initListener() {
		mVH.btnWidth1.setOnClickListener(clickWidthListener);
		mVH.btnWidth2.setOnClickListener(clickWidthListener);
		mVH.btnWidth3.setOnClickListener(clickWidthListener);
		mVH.btnWidth4.setOnClickListener(clickWidthListener);
		mVH.btnWidth5.setOnClickListener(clickWidthListener);

		mVH.btnAngle1.setOnClickListener(clickAngleListener);
		mVH.btnAngle2.setOnClickListener(clickAngleListener);
		mVH.btnAngle3.setOnClickListener(clickAngleListener);
		mVH.btnAngle4.setOnClickListener(clickAngleListener);
		mVH.btnAngle5.setOnClickListener(clickAngleListener);

		mVH.btn_ok.setIsDisableOnAfter(true);
		mVH.btn_ok.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
			@Override
			public void onSend() {
				Bundle args = getArguments();
				if (args != null) {
					// The Builder comes from the caller's arguments; sender fills and saves it
					// before building the CAN requests.
					MiimoCanManager.Builder builder = (MiimoCanManager.Builder) args.getSerializable(BUNDLE_KEY_BUILDER);
					mVH.sender(builder);
					UtilDialog.showWaitDialog(getActivity());
				}
			}
		});

		mVH.btn_ok.setOnExsListener(onExsListener);
		mVH.btn_ok.setOnAfterListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mowingListener != null) mowingListener.onClickOk();
			}
		});
		mVH.btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mowingListener != null) mowingListener.onClickBack();
			}
		});
	}

	private View.OnClickListener clickWidthListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Button btn = (Button)v;
			ViewHolder.MinMax minMax = (ViewHolder.MinMax) btn.getTag();
			int min = minMax.min;
			int max = minMax.max;

			mDialogWidth.setTitle(getString(R.string.label_width_setting));
			mDialogWidth.setWidthValue(min, max);
			mDialogWidth.setOnClickDialogWidthListener(new DialogWidth.OnClickDialogWidthListener() {
				@Override
				public void onClickSet(int min, int max) {
					mVH.setWidth(btn, new ViewHolder.MinMax(min, max));
				}
			});
			UtilDialog.show(getFragmentManager(), mDialogWidth, null);
		}
	};

	private View.OnClickListener clickAngleListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final Button btn = (Button)v;
			ViewHolder.MinMax minMax = (ViewHolder.MinMax) btn.getTag();
			int min = minMax.min;
			int max = minMax.max;

			mDialogAngle.setTitle(getString(R.string.label_angle_setting));
			mDialogAngle.setAngleValue(min, max);
			mDialogAngle.setOnClickDialogAngleListener(new DialogAngle.OnClickDialogAngleListener() {
				@Override
				public void onClickSet(int min, int max) {
					mVH.setAngle(btn, new ViewHolder.MinMax(min, max));
				}
			});
			UtilDialog.show(getFragmentManager(), mDialogAngle, null);
		}
	};

	/**
	 * BUSY results and events without a request packet are ignored. Only the end packet that
	 * sender appends last is acted on: NG or ERROR closes the wait dialog and shows a
	 * communication error, and any other result finishes through onExsListener.
	 */
	@Subscribe
	public void onMiimoEvent(WipCommunicationEvent event) {
		WipCommunicationEvent.Result result = event.getResult();
		if (result == WipCommunicationEvent.Result.RESULT_BUSY) return;

		WipDataBasicPacket request = event.getRequestPacket();
		if (request == null) return;

		if (request.getCommand() == MiimoCommand.X10_UNOFFICIAL_PACKET_END) {
			if (result == WipCommunicationEvent.Result.RESULT_NG || result == WipCommunicationEvent.Result.RESULT_ERROR) {
				UtilDialog.dismiss(getActivity());
				UtilDialog.showErrorDialog(getActivity(), getString(R.string.msg_test_error_communication));
				return;
			}
			onExsListener.onExs();
		}
	}

	private CvButtonEnableD3.OnExsListener onExsListener = new CvButtonEnableD3.OnExsListener() {
		@Override
		public void onExs() {
			UtilDialog.dismiss(getActivity());
			// When the button reports isDetectNonStop, it shows its ask dialog with false and the
			// activity stays open; otherwise the activity is closed.
			if (mVH.btn_ok.isDetectNonStop()) {
				mVH.btn_ok.showAskPlayDialog(false);
			} else {
				getActivity().finish();
			}
		}
	};

	public void setOnClickMowingListener(OnClickMowingListener listener) {
		this.mowingListener = listener;
	}

	/**
	 * Implemented by the host. onClickBack fires from the back button, and onClickOk fires from
	 * btn_ok's after-listener.
	 */
	public interface OnClickMowingListener {
		void onClickBack();
		void onClickOk();
	}

	/**
	 * Holds the layout's buttons and converts between stored start-point values and the MinMax
	 * tags shown on the buttons.
	 */
	private static class ViewHolder {
		private Button btnWidth1, btnAngle1;
		private Button btnWidth2, btnAngle2;
		private Button btnWidth3, btnAngle3;
		private Button btnWidth4, btnAngle4;
		private Button btnWidth5, btnAngle5;
		private Button btn_back;
		private CvButtonEnableD3 btn_ok;

		private ArrayList<Button> btnsWidth = new ArrayList<>();
		private ArrayList<Button> btnsAngle = new ArrayList<>();

		public ViewHolder(Activity activity) {
			btnWidth1 = (Button)activity.findViewById(R.id.btn_width1);
			btnAngle1 = (Button)activity.findViewById(R.id.btn_angle1);
			btnWidth2 = (Button)activity.findViewById(R.id.btn_width2);
			btnAngle2 = (Button)activity.findViewById(R.id.btn_angle2);
			btnWidth3 = (Button)activity.findViewById(R.id.btn_width3);
			btnAngle3 = (Button)activity.findViewById(R.id.btn_angle3);
			btnWidth4 = (Button)activity.findViewById(R.id.btn_width4);
			btnAngle4 = (Button)activity.findViewById(R.id.btn_angle4);
			btnWidth5 = (Button)activity.findViewById(R.id.btn_width5);
			btnAngle5 = (Button)activity.findViewById(R.id.btn_angle5);
			btn_back = (Button)activity.findViewById(R.id.btn_back);
			btn_ok = (CvButtonEnableD3) activity.findViewById(R.id.f_smmsp2_cv_ok);
		}

		public void setData() {
			Collections.addAll(btnsWidth,
					btnWidth1, btnWidth2, btnWidth3, btnWidth4, btnWidth5);
			Collections.addAll(btnsAngle,
					btnAngle1, btnAngle2, btnAngle3, btnAngle4, btnAngle5);

			for (Button button : btnsWidth) {
				// The 1-based position in the list is the start-point number: btnWidth1 gives 1
				// and btnWidth5 gives 5.
				int index = btnsWidth.indexOf(button) + 1;
				MiimoCanPageTable.StartPoint spMin = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.WIDTH_MIN, index);
				MiimoCanPageTable.StartPoint spMax = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.WIDTH_MAX, index);
				// If either stored entry is missing, the button shows "0-0".
				boolean isEnable = (spMin != null && spMax != null);

				int minVal = (isEnable ? spMin.val : 0);
				int maxVal = (isEnable ? spMax.val : 0);

				// ボタン名の状態設定
				setWidth(button, new MinMax(minVal, maxVal));
			}

			for (Button button : btnsAngle) {
				int index = btnsAngle.indexOf(button) + 1;
				MiimoCanPageTable.StartPoint spMin = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.ANGLE_MIN, index);
				MiimoCanPageTable.StartPoint spMax = MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.ANGLE_MAX, index);
				// Angles are stored in tens of degrees, so stored 3 and 15 show as "30-150°". If
				// an entry is missing or either value is 0, the button falls back to 10 to 170.
				boolean isEnable = (spMin != null && spMax != null && spMin.val != 0x00 && spMax.val != 0x00);

				final int ANGLE_MIN = 10;
				final int ANGLE_MAX = 170;
				int minVal = (isEnable ? spMin.val * 10 : ANGLE_MIN);
				int maxVal = (isEnable ? spMax.val * 10 : ANGLE_MAX);

				// ボタン名の状態設定
				setAngle(button, new MinMax(minVal, maxVal));
			}
		}

		void setWidth(@NonNull Button button, @NonNull MinMax minMax) {
			int min = minMax.min;
			int max = minMax.max;
			button.setText(min + "-" + max);
			// The tag is a fresh MinMax and is the only value the click listeners and sender read
			// back.
			button.setTag(new MinMax(min, max));
		}

		void setAngle(@NonNull Button button, @NonNull MinMax minMax) {
			int min = minMax.min;
			int max = minMax.max;
			// Unlike widths, angle text carries a degree sign; the tag holds whole degrees.
			button.setText(min + "-" + max + "°");
			button.setTag(new MinMax(min, max));
		}

		void sender(MiimoCanManager.Builder builder) {

			// Widths are written unchanged, in the same units setData reads them in.
			for (Button button : btnsWidth) {
				int index = btnsWidth.indexOf(button) + 1;
				MinMax minMax = (MinMax) button.getTag();
				builder.put(MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.WIDTH_MIN, index), minMax.min);
				builder.put(MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.WIDTH_MAX, index), minMax.max);
			}

			for (Button button : btnsAngle) {
				int index = btnsAngle.indexOf(button) + 1;
				MinMax minMax = (MinMax) button.getTag();
				// Angles go back to tens of degrees by integer division, so 35° is sent as 3 and
				// 170° as 17.
				MinMax val = minMax.getValByte();
				builder.put(MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.ANGLE_MIN, index), val.min);
				builder.put(MiimoCanPageTable.StartPoint.getSpStatus(MiimoCanPageTable.StartPoint.SP_KIND.ANGLE_MAX, index), val.max);
			}

			// Saved before create() builds the packet data from the same builder.
			builder.save();

			// CAN電文の生成
			ArrayList<MiimoRequest> requests = MiimoRequest.request0xd2(builder.create());
			// The end packet goes last so its result event, handled in onMiimoEvent, marks the
			// whole send as finished.
			requests.add(MiimoRequest.requestUx10EndPacket());

			// MIIMOに設定送信
			MiimoBus.get().post(requests);
		}

		static class MinMax {
			public int min, max;
			MinMax(int min, int max) {
				this.min = min;
				this.max = max;
			}

			MinMax getValByte() {
				// Integer division drops the remainder, for example 159 becomes 15 and 5 becomes
				// 0.
				return new MinMax(min/10, max/10);
			}
		}
	}
}
