/*
 * Lets the user pick a favorite character type from a spinner, previews its image, and on OK saves
 * it under the "MiimoCharacter" preference, posts it as an event on CustomViewBus and notifies an
 * optional listener. CharaType maps spinner positions to types through conv and val, and its
 * constant names are what gets stored, so renaming a constant makes saved values fail to load. The
 * enum also builds drawable names from type, status and time of day and resolves them to resource
 * IDs.
 */
package com.ralvivia.miimonitor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.miimo.data.MiimoStatus;

import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("ALL")
public class DialogAppSetFavorite extends DialogFragment {

	private Spinner spinFav;
	private ImageView imgFav;
	private Button btn_ok;

	private OnClickDialogAppListener appListener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_app_set_favorite);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		GlobalContainer globalApp = (GlobalContainer) getActivity().getApplication();
		spinFav = (Spinner) dialog.findViewById(R.id.spin_favorite);
		imgFav = (ImageView) dialog.findViewById(R.id.img_favorite);
		btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

		// The adapter is set before the saved type is read, so setSelection has items to select.
		initSpinner();
		initListener();

		return dialog;
	}

	private void initSpinner(){
		// 言語に応じてデータ設定
		final String[] arr = getResources().getStringArray(R.array.type_list);

		// spinnerに表示する項目の設定
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner, arr);
		adapter.setDropDownViewResource(R.layout.custom_list_item);

		// 設定
		spinFav.setAdapter(adapter);

		// イベント設定
		spinFav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Spinner spinner = (Spinner)parent;
				String item = (String)spinner.getSelectedItem();
				// Every selection, including the one made by setSelection at load, refreshes the
				// preview image.
				setFavImage(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// お気に入りキャラクタ読み込み
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
		String charaName = settings.getString("MiimoCharacter", null);
		// valueOf throws when nothing is saved (null) or the name is unknown; the exception is
		// printed and the spinner keeps its first item.
		try{
			CharaType type = CharaType.valueOf(charaName);
			spinFav.setSelection(type.val());
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	private void setFavImage(int position){
		// Position 0 is A, 1 is B, anything else C.
		CharaType type = CharaType.conv(position);
		imgFav.setImageResource(type.getFavImage());
	}

	private void initListener(){
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CharaType self = CharaType.conv(spinFav.getSelectedItemPosition());
				SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor = settings.edit();
				// Stores the constant name, e.g. "B"; apply updates the in-memory value at once
				// and writes to disk in the background.
				editor.putString("MiimoCharacter", self.name());
				editor.apply();

				// Event carrying the chosen type for subscribers on the bus, sent before the
				// listener call and the dismiss.
				CustomViewBus.get().post(new TelexDialogAppSetFavorite(self));

				if (appListener != null) {
					appListener.onClickOk();
				}
				dismiss();
			}
		});
	}

	// ===========================================================
	// method / Listener
	// ===========================================================
	public void setOnClickDialogAppListener(OnClickDialogAppListener listener) {
		appListener = listener;
	}

	// ===========================================================
	// interface / inner-class
	// ===========================================================
	public interface OnClickDialogAppListener {
		public void onClickOk();
	}

	/**
	 * Event object posted when OK is pressed; type is the chosen character.
	 */
	public static class TelexDialogAppSetFavorite{
		public CharaType type;
		public TelexDialogAppSetFavorite(CharaType type){
			this.type = type;
		}
	}

	// お気に入り情報クラス（定数名は設定値として保存される）
	public enum CharaType {
		A(R.array.miimo_drawable),
		B(R.array.miimo_drawable),
		C(R.array.miimo_drawable);

		final int ids;

		CharaType(int idsIn) {
			ids = idsIn;
		}

		/**
		 * Inverse of val: 0 gives A, 1 gives B, and any other number, negatives included, gives C.
		 */
		public static CharaType conv(int state) {
			if (state == 0) {
				return A;
			} else if (state == 1) {
				return B;
			} else {
				return C;
			}
		}

		/**
		 * Preview image per type; A and any unmatched case fall to the formal image.
		 */
		public int getFavImage(){
			switch(this){
				case B: return R.drawable.img_miimo_type_normal;
				case C: return R.drawable.img_miimo_type_cute;
				case A:
				default: return R.drawable.img_miimo_type_formal;
			}
		}

		/**
		 * ミーモの表示画像を返す（GIF用）
		 * @param context コンテキスト
		 * @param isDay 昼間かどうか
		 * @param state ミーモの状態
		 * @return drawableのリソースID
		 */
		public int getGifImage(Context context, boolean isDay, MiimoStatus.Image state){
			// Builds mst_<kind>_<status>, adding _night outside daytime, e.g. B, WAIT, night gives
			// "mst_normal_stop_night"; CAUTION and WARN share "warn". getIdentifier returns 0 when
			// no drawable has that name.
			String name;

			// キャラクタ別処理
			switch(this){
				case B: name = "mst_"+"normal"; break;
				case C: name = "mst_"+"cute"; break;
				case A:
				default: name = "mst_"+"formal";
			}
			name += "_";

			// ステータス別処理
			switch(state){
				case WORK:  name += "work"; break;
				case WAIT: name += "stop"; break;
				case CHARGE: name += "charge"; break;
				case FULL_CHARGE: name += "fullcharge"; break;
				case CAUTION: name += "warn"; break;
				case WARN: name += "warn"; break;
				case FAULT: name += "fault"; break;
			}

			if(!isDay){
				name += "_night";
			}

			return context.getResources().getIdentifier(name,"drawable",context.getPackageName());
		}

		/**
		 * ミーモの切断時の表示画像を返す
		 * @param context コンテキスト
		 * @return drawableのリソースID
		 */
		public int getDisconnectImage(Context context){
			// 時間取得
			Calendar cal = Calendar.getInstance(Locale.getDefault());
			// Daytime is from hour 6 up to but not including 18, local time; e.g. hour 18 counts
			// as night, giving "mst_cute_disconnect_night" for C.
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			boolean isDay = (6 <= hour && hour < 18);

			// キャラクタ別処理
			String name;
			switch(this){
				case B: name = "mst_"+"normal"; break;
				case C: name = "mst_"+"cute"; break;
				case A:
				default: name = "mst_"+"formal";
			}
			name +="_disconnect";

			if(!isDay){
				name += "_night";
			}

			return context.getResources().getIdentifier(name,"drawable",context.getPackageName());
		}

		/**
		 * Spinner position for each type, the inverse of conv; the last return only satisfies the
		 * compiler.
		 */
		public int val(){
			switch(this){
				case A: return 0;
				case B: return 1;
				case C: return 2;
			}
			return 0;
		}
	}
}
