/*
 * Serial number entry screen in two stages: a mode selector where the number is typed or scanned
 * from a barcode, and a confirmation panel. Typed and scanned text both pass through moveLL2,
 * which normalizes the text to four uppercase letters, a hyphen and seven digits, or shows an
 * error dialog. Confirming posts an AddFrame event and reports the serial; resuming with text
 * entered posts RemoveFrame. The camera follows the lifecycle, the scan radio and permission
 * results.
 */
package com.ralvivia.miimonitor.fragment.login.regi;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentSerialA extends Fragment
{
	private ViewHolder						mVH;
	/**
	 * No-op default until setOnSerialNumberListener supplies a real one.
	 */
	@NonNull
	private OnSerialNumberListener			serialNumberListener	= new OnSerialNumberListener()
																	{


																		@Override
																		public void onClickBack()
																		{

																		}

																		@Override
																		public void onResult(String serial)
																		{

																		}
																	};

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View rootView = inflater.inflate(R.layout.fragment_serial_number_qr2, container, false);
		mVH = new ViewHolder(rootView);

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		mVH.onActivityCreated();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Registering the ViewHolder lets its Subscribe method receive dialog dismiss events, and
		// onPause unregisters it.
		CustomViewBus.get().register(mVH);
		mVH.onResume();
		{
			String	serial	= mVH.editSerial.getText().toString();
			// Any non-empty field text, typed or filled in by moveLL2, is posted as a RemoveFrame
			// event each time the screen resumes.
			if (!TextUtils.isEmpty(serial))
			{
				UserInfoManager.OnSerial.RemoveFrame	obj	= new UserInfoManager.OnSerial.RemoveFrame();
				obj.serial = serial;
				UserInfoManager.UserRegisterBus.get().post(obj);
			}
		}

	}

	@Override
	public void onPause()
	{
		super.onPause();
		CustomViewBus.get().unregister(mVH);
		mVH.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// Only the camera request code is handled; the granted state drives the camera, the radio
		// selection and possible disabling of scanning.
		if (CameraPermission.isCameraRequestCode(requestCode))
		{
			boolean granted = CameraPermission.isCameraResultGranted(permissions, grantResults);
			mVH.setCameraPermission(granted);
		}
	}

	public void setOnSerialNumberListener(OnSerialNumberListener serialNumberListener)
	{
		this.serialNumberListener = serialNumberListener;
	}

	public interface OnSerialNumberListener
	{

		void onResult(String serial);

		void onClickBack();
	}

	private class ViewHolder
	{
		/**
		 * Whole-string pattern of four letters and seven digits, each optionally surrounded by
		 * non-word characters, e.g. "abcd-1234567" or " ABCD 1234567 ".
		 */
		private static final String	REGEX_SERIAL	= "\\W*([a-zA-Z]{4})\\W*([0-9]{7})\\W*";
		private RadioGroup			radioGroup;
		private RadioButton			radioScan, radioInput;
		private CompoundBarcodeView	cbvQrCode;
		private View				cameraLayout;
		private EditText			editSerial;
		private Button				btnNext, btnBack;
		private LinearLayout		inputLayout;
		private TextView			txtConfirmSerial;


		public ViewHolder(View rootView)
		{
			radioGroup = (RadioGroup) rootView.findViewById(R.id.f_snq_ll_1);
			radioScan = (RadioButton) rootView.findViewById(R.id.f_sea_radio_scan);
			cameraLayout = rootView.findViewById(R.id.f_sea_ll_camera);
			radioInput = (RadioButton) rootView.findViewById(R.id.f_sea_radio_input);
			cbvQrCode = (CompoundBarcodeView) rootView.findViewById(R.id.camera_view);
			editSerial = (EditText) rootView.findViewById(R.id.f_snq_edt_serial);
			btnBack = (Button) rootView.findViewById(R.id.btn_back);
			btnNext = (Button) rootView.findViewById(R.id.btn_next);
			inputLayout = (LinearLayout) rootView.findViewById(R.id.f_snq_ll_2);
			txtConfirmSerial = (TextView) rootView.findViewById(R.id.cv_ursc_txt_serialNumber);

			cbvQrCode.setStatusText("");
			radioGroup.check(R.id.f_sea_radio_input);
			editSerial.setEnabled(true);

			btnNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A visible mode selector means the first stage; otherwise the confirmation
					// panel is showing.
					if (radioGroup.isShown()) {
						// In scan mode Next does nothing, and a decoded barcode advances through
						// the callback instead.
						if (radioScan.isChecked()) {
							return;
						}

						// 入力モード
						String serial = editSerial.getText().toString();
						moveLL2(serial);

					} else {
						// 確認クリックで次画面へ
						UserInfoManager.OnSerial.AddFrame obj = new UserInfoManager.OnSerial.AddFrame();
						// The confirmed serial is read from the confirmation text, which moveLL2
						// filled with the normalized value.
						obj.serial = txtConfirmSerial.getText().toString();
						UserInfoManager.UserRegisterBus.get().post(obj);
						serialNumberListener.onResult(obj.serial);
					}
				}
			});

			btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// スキャンモード中に戻る操作

					if (radioGroup.isShown()) {
						serialNumberListener.onClickBack(); //シリアル番号ページで 戻る
					}
					//確認操作中に戻るボタン操作

					else if (inputLayout.isShown()) {
						visible(radioGroup);

						cbvQrCode.decodeSingle(createBarcodeCallback()); // シリアル番号ページにて、 戻る 戻る 操作として 再設定
					}
				}
			});

			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					switch (checkedId)
					{
					case R.id.f_sea_radio_scan:
						// Scanning needs the permission; without it a request is made, and
						// onRequestPermissionsResult later decides the mode.
						if (CameraPermission.isGranted(getActivity()))
						{
							controlCamera(true);
						}
						else
						{
							CameraPermission.request(FragmentSerialA.this);
						}
						break;
					case R.id.f_sea_radio_input:
						controlCamera(false);
						break;
					}
					editSerial.setEnabled(checkedId == R.id.f_sea_radio_input);
				}
			});
		}

		public void onActivityCreated()
		{
			if (!CameraPermission.isGranted(getActivity()))
			{
				CameraPermission.request(FragmentSerialA.this);
			}
		}

		public void onResume()
		{
			if (radioGroup.getCheckedRadioButtonId() == R.id.f_sea_radio_scan)
			{
				controlCamera(true);
			}
		}

		public void onPause()
		{
			controlCamera(false);
		}

		public void controlCamera(boolean resume)
		{
			if (resume)
			{
				cameraResume();
			}
			else
			{
				cameraPause();
			}
		}

		private BarcodeCallback createBarcodeCallback()
		{
			return new BarcodeCallback()
			{
				// Searches anywhere in the decoded text for four letters followed, after any
				// characters, by seven digits; greedy matching takes the last seven digits, e.g.
				// "abcd:12345678" gives "abcd-2345678".
				private static final String	M_REGEX_SERIAL = "([a-zA-Z]{4}).*([0-9]{7})";
				@Override
				public void barcodeResult(BarcodeResult result)
				{
					if(result==null)
					{
						return;
					}

					String text = result.getText();

					Pattern p =Pattern.compile(M_REGEX_SERIAL );
					Matcher m = p.matcher(text);
					// No match leaves an empty string, which moveLL2 rejects with the error
					// dialog.
					String serialCnv="";

					if (m.find())
					{
						serialCnv= m.group(1)+"-"+m.group(2);
					}
					moveLL2(serialCnv);
				}

				@Override
				public void possibleResultPoints(List<ResultPoint> resultPoints)
				{

				}
			};
		}

		private boolean checkInput(String text)
		{
			// Empty or null text fails before the pattern is tried, and matches requires the whole
			// string to fit.
			return !TextUtils.isEmpty(text) && text.matches(REGEX_SERIAL);
		}

		private String getValidateSerial(String serialInput)
		{
			String result="";
			if(checkInput(serialInput))
			{
				Pattern p = Pattern.compile(REGEX_SERIAL);
				Matcher m = p.matcher(serialInput);
				if(m.find())
				{
					// Letters are uppercased with a fixed locale, e.g. "abcd 1234567" becomes
					// "ABCD-1234567"; invalid input returns an empty string.
					result = String.format("%s-%s",m.group(1).toUpperCase(Locale.US),m.group(2));
				}
			}
			return result;
		}

		//ShowError画面を閉じた後の再スキャン
		@Subscribe
		public void onCvDialog(CvDialogEvent.OnDismiss event)
		{
			switch (event.requestCode)
			{
				// Only dismissal of this app's error dialog re-arms scanning, and only while scan
				// mode is selected, so the user can scan again after a rejected code.
				case UtilDialog.UTIL_DIALOG_CODE:
				{
					if (radioScan.isChecked())
					{
						cbvQrCode.decodeSingle(createBarcodeCallback());
					}
				}
				break;
			}
		}

		private void moveLL2(String serial)
		{
			String	serialCnv=getValidateSerial(serial);
			// The re-check of the normalized value fails only when normalization returned the
			// empty string.
			if (checkInput(serialCnv))
			{
				visible(inputLayout);
				editSerial.setText(serialCnv);
				txtConfirmSerial.setText(serialCnv);
			}
			else	// シリアルナンバーの正規表現に合致しなかった
			{
				UtilDialog.showErrorDialog(getActivity(),getString(R.string.err_msg_frame_number));
			}
		}

		/**
		 * Accepts the RadioGroup too, since it is a LinearLayout; the passed stage is shown and
		 * the other is hidden.
		 */
		private void visible(LinearLayout ll)
		{
			radioGroup.setVisibility(ll == radioGroup ? View.VISIBLE : View.GONE);
			inputLayout.setVisibility(ll == inputLayout ? View.VISIBLE : View.GONE);
		}

		/**
		 * Resuming the view restarts the camera preview and arms one decode, and each further
		 * result needs a new decodeSingle call.
		 */
		private void cameraResume()
		{
			cbvQrCode.resume();
			cbvQrCode.decodeSingle(createBarcodeCallback());
		}

		private void cameraPause()
		{
			cbvQrCode.pause();
		}

		public void setCheck(boolean granted)
		{
			(granted ? radioScan : radioInput).setChecked(true);
		}

		public void setCameraPermission(boolean granted)
		{
			controlCamera(granted);
			setCheck(granted);
			// After a denial with no rationale to show, scanning is disabled and the camera area
			// is dimmed to half opacity, leaving typed input as the only path.
			if (CameraPermission.isNeverAskAgain(FragmentSerialA.this, granted))
			{
				radioScan.setEnabled(false);
				cameraLayout.setAlpha(0.5f);
				cbvQrCode.setAlpha(0.5f);
			}
		}
	}


}
