/*
 * A form view for entering or editing user details. init inflates the layout, caches the field
 * views and sets up region-specific inputs. Europe gets an age-band spinner. America gets a state
 * spinner loaded from a JSON asset, where picking a state pre-fills the zip code's first digit.
 * checkInputText validates the fields and shows an error dialog. setUserInfo fills the form from
 * stored data, and createUserInfo reads it back into an EntityUserInfo. The host must call
 * onResume and onPause so that the bus event from the ID caution dialog can focus the ID field and
 * open the keyboard.
 */
package com.ralvivia.miimonitor.customviews.user;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.cloud.gson.MyGson;
import com.ralvivia.miimonitor.cloud.gson.ZipCodeGson;
import com.ralvivia.miimonitor.common.MyFlavor;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.customviews.setting.CvSpinnersDate;
import com.ralvivia.miimonitor.fragment.login.regi.EntityUserInfo;
import com.ralvivia.miimonitor.utility.AssetsReader;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.view.TextWatcherOnlyAlphanumeric;
import com.ralvivia.miimonitor.utility.view.TextWatcherOnlyNumHyphen;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * ユーザ情報入力/登録用ビュー
 */
public class CvUserInfo extends LinearLayout {

    /**
     * リクエストコード
     */
    private static final int DIALOG_CAUTION_FOR_INPUT_ID = 742312504;

    /**
     * Cached from getContext in init. It is cast to Activity when the caution dialog is shown, so
     * this view must live inside an Activity.
     */
    Context mContext;

    /**
     * パーツ
     */
    public TextView text_frame_number;
    public EditText edtLoginId;
    public Button btnLoginId;
    public LinearLayout llSerial;
    public EditText edtTown;
    public Spinner spnState;
    public EditText edtCountry;
    public EditText edtPostalCode;
    public Spinner spnAge;
    public CvSpinnersDate spinsDate;

    /**
     * Lets the caution dialog open only on the first button press. onResume resets it.
     */
    private boolean isShowCautionForInputID = true;

    /**
     * 州名/アブリ/ジップコード(最初の数字)のリスト
     */
    public ArrayList<ZipCodeGson> stateList = new ArrayList<>();

    /**
     * 登録/設定変更の切り替え(ユーザ情報の一部の項目は変更できないため)
     */
    public enum Mode{
        /**
         * REGISTER keeps the serial and purchase-date rows. CHANGE hides them.
         */
        REGISTER,
        CHANGE
    }

    public CvUserInfo(Context context) {
        super(context);
        init();
    }

    public CvUserInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvUserInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CvUserInfo(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init(){
        inflate(getContext(), R.layout.customview_userinfo, this);
        mContext = getContext();

        // ビューID取得
        text_frame_number = (TextView) findViewById(R.id.text_frame_number);
        edtLoginId = (EditText) findViewById(R.id.f_usi_edit_id);
        btnLoginId = (Button) findViewById(R.id.f_usi_btn_id);
        edtTown = (EditText) findViewById(R.id.f_usi_edit_town);
        spnState = (Spinner) findViewById(R.id.f_usi_spin_state);
        edtCountry = (EditText) findViewById(R.id.f_usi_edit_country);
        edtPostalCode = (EditText) findViewById(R.id.f_usi_edit_postalCode);
        spnAge = (Spinner) findViewById(R.id.btn_year);
        spinsDate = (CvSpinnersDate) findViewById(R.id.f_usi_cv_date);

        // ユーザIDの入力ルール確認のダイアログを表示
        btnLoginId.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowCautionForInputID) {
                    // The flag is cleared before showing the dialog and the button is then hidden,
                    // so repeated taps cannot open a second dialog.
                    isShowCautionForInputID = false;
                    UtilDialog.showOkDialog((Activity) mContext, mContext.getString(R.string.msg_id_caution), DIALOG_CAUTION_FOR_INPUT_ID);
                    btnLoginId.setVisibility(View.GONE);
                }
            }
        });

        edtLoginId.addTextChangedListener(new TextWatcherOnlyAlphanumeric(edtLoginId));

        // 地域によって、年齢/国、州/ジップコードの標示が切り替わる
        if (MyFlavor.isEuropaDomain()) {
            // The selected position, not the label, is stored as the age. Index 0 is "<24" and
            // index 6 is ">75". setUserInfo and createUserInfo rely on this order.
            ArrayList<String> spinAgeList = new ArrayList<>();
            spinAgeList.add(String.valueOf("<24"));
            spinAgeList.add(String.valueOf("25-34"));
            spinAgeList.add(String.valueOf("35-44"));
            spinAgeList.add(String.valueOf("45-54"));
            spinAgeList.add(String.valueOf("55-64"));
            spinAgeList.add(String.valueOf("65-74"));
            spinAgeList.add(String.valueOf(">75"));
            ArrayAdapter<String> ageAdapter = new ArrayAdapter<>(mContext, R.layout.spinner, spinAgeList);
            ageAdapter.setDropDownViewResource(R.layout.custom_list_item);
            spnAge.setAdapter(ageAdapter);
        }
        else if (MyFlavor.isAmericaDomain()) {
            // 州名/略称/ジップコードの先頭数字の一覧を読み込み、spnStateのアダプタにセットする
            String json = AssetsReader.getText(getContext(), "firstDigitZipCode.txt");
            try {
                stateList = new ArrayList<ZipCodeGson>();
                Gson gson = new Gson();
                // A malformed asset throws JsonSyntaxException, which is caught below. stateList
                // then stays the empty list assigned just above, and the spinner gets no adapter.
                Collections.addAll(stateList, gson.fromJson(json, ZipCodeGson[].class));
                Collections.sort(stateList, new Comparator<ZipCodeGson>() {
                    @Override
                    public int compare(ZipCodeGson lhs, ZipCodeGson rhs) {
                        // Sorted case-insensitively by full state name, even though the spinner
                        // shows the abbreviations.
                        return String.CASE_INSENSITIVE_ORDER.compare(lhs.state, rhs.state);
                    }
                });
                // The null at index 0 keeps spinner positions equal to stateList indices. It
                // stands for no state chosen, and checkInputText treats position 0 as missing.
                stateList.add(0, null);  // [州未選択]

                // 州名spinnerにstateListの内容を表示するための変換
                ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.spinner);
                adapter.setDropDownViewResource(R.layout.custom_list_item);
                ArrayList<String> spInner = new ArrayList<>();
                for (ZipCodeGson state : stateList) {
                    if (state == null) {
                        // The placeholder shows as an empty entry.
                        spInner.add("");
                    } else {
                        spInner.add(String.format("%s", state.stateAbbr));
                    }
                }
                adapter.addAll(spInner);
                spnState.setAdapter(adapter);

                spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // The position is used directly as a stateList index, because the adapter
                        // was filled from stateList in the same order.
                        ZipCodeGson state = stateList.get(position);
                        // ユーザが入力したジップコードが、州に合わないなら、州に合うようなジップコードを表示すが、
                        // ユーザが入力した郵便番号が州に合えば、合えばそのままにしておく
                        if (state != null && ! edtPostalCode.getText().toString().startsWith(state.zipCode.toString())) {
                            edtPostalCode.setText(String.format(Locale.US, "%d", state.zipCode));
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            // The postal-code input filter is added only for the America region.
            edtPostalCode.addTextChangedListener(new TextWatcherOnlyNumHyphen(edtPostalCode));
        }

        // Hides the rows that do not apply to the current region. A later setMode(CHANGE) also
        // hides the serial and purchase rows.
        setMode(Mode.REGISTER);
    }

    /**
     * シリアル番号表示部分のデータ設定
     * @param serialList 通常は1個
     */
    public void setSerials(@NonNull ArrayList<String> serialList) {
        // An empty list leaves the current text unchanged. Only the first serial is shown.
        if (serialList.size() == 0) return;
        text_frame_number.setText(serialList.get(0));
    }

    /**
     * 登録前にユーザ情報部分埋め/選択していることを確認する
     */
    public boolean checkInputText() {
        StringBuilder builder = new StringBuilder();

        // ログインIDチェック
        if (isEmptyEditText(edtLoginId)) {
            builder.append(mContext.getString(R.string.err_msg_id));
        }
        else {
            // "[項目名], [項目名]を入力してください(選択してください)"の表示
            ArrayList<String> strList = new ArrayList<>();
            if (MyFlavor.isEuropaDomain() && isEmptyEditText(edtCountry)) {
                strList.add(mContext.getString(R.string.label_country));
            }
            if (isEmptyEditText(edtTown)) {
                strList.add(mContext.getString(R.string.label_city));
            }
            // Position 0 is the null placeholder, meaning no state was picked.
            if (MyFlavor.isAmericaDomain() && spnState.getSelectedItemPosition() == 0) {
                strList.add(mContext.getString(R.string.label_state));
            }
            if (MyFlavor.isAmericaDomain() && isEmptyEditText(edtPostalCode)) {
                strList.add(mContext.getString(R.string.label_zipCode));
            }
            // Example: with the town and zip both empty, the message is the empty-field text, a
            // new line, "・", then the city and zip labels joined by ", ".
            if (strList.size() > 0) {
                builder.append(mContext.getString(R.string.err_msg_empty_field));
                builder.append("\n").append("・");
                // The separator starts as null, so the first label has no comma in front of it.
                String spraitedString = null;
                for (String str : strList) {
                    if (spraitedString != null) builder.append(spraitedString);
                    builder.append(str);
                    spraitedString = ", ";
                }
            }
        }

        // The result is true only when nothing was added to the message. A dialog is shown only on
        // failure.
        boolean result = builder.length() == 0;
        if (!result) {
            UtilDialog.showErrorDialog(mContext, builder.toString());
        }
        return result;
    }

    /**
     * フォーカスチェンジのイベント追加
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        // This overrides the view's own method without calling super, so only these three fields
        // get the listener. The container and the postal-code field do not.
        edtLoginId.setOnFocusChangeListener(l);
        edtCountry.setOnFocusChangeListener(l);
        edtTown.setOnFocusChangeListener(l);
    }

    public void setUserInfo(MyGson.UserInformation userInformation) {
        edtLoginId.setText(userInformation.loginId);
        edtTown.setText(userInformation.town);
        edtCountry.setText(userInformation.country);
        edtPostalCode.setText(userInformation.zipCode);

        try {
            // gen holds the age-band index written by createUserInfo. A non-numeric value is
            // caught and leaves the selection unchanged.
            int ageIdx = Integer.parseInt(userInformation.gen);

            // The adapter is null outside Europe, so the age selection is skipped there.
            if(spnAge.getAdapter()!=null&& ageIdx< spnAge.getAdapter().getCount()){
                spnAge.setSelection(ageIdx);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        if (MyFlavor.isAmericaDomain()) {
            // Stays 0, the placeholder, when no abbreviation matches. If several match, the last
            // one wins.
            int index = 0;
            for (int i = 0; i < stateList.size(); i++) {
                ZipCodeGson state = stateList.get(i);
                if (state != null && TextUtils.equals(state.stateAbbr, userInformation.stateAbbr)) {
                    index = i;
                }
            }
            if (index < spnState.getCount()) {
                spnState.setSelection(index);
            }
        }
    }

    public String getLoginId(){
        return edtLoginId.getText().toString();
    }

    public EntityUserInfo createUserInfo() {
        EntityUserInfo userInfo = new EntityUserInfo();
        EntityUserInfo.Privacy privacy = new EntityUserInfo.Privacy();
        userInfo.privacy = privacy;

        // The serial comes from the label filled by setSerials.
        privacy.serialnumber = text_frame_number.getText().toString();
        privacy.id = edtLoginId.getText().toString();
        // Saved as the spinner position, matching the index that setUserInfo parses back.
        privacy.age = String.valueOf(spnAge.getSelectedItemPosition());
        privacy.townCity = edtTown.getText().toString();
        // The selected item is the abbreviation string, or "" for the placeholder. It is null when
        // the spinner has no adapter.
        privacy.state = (String) spnState.getSelectedItem();
        // Position 0 is skipped because its stateList entry is null. The upper bound guards
        // against an empty or short list.
        if (spnState.getSelectedItemPosition() > 0 &&
                spnState.getSelectedItemPosition() < stateList.size()) {
            // 選択された州の略称を設定
            privacy.stateAbbr = stateList.get(spnState.getSelectedItemPosition()).stateAbbr;
        }
        privacy.country = edtCountry.getText().toString();
        privacy.postalCode = edtPostalCode.getText().toString();
        // Formats the chosen date as eight digits: year, month, day.
        privacy.purchaseDate = DateFormat.format("yyyyMMdd", spinsDate.getDate()).toString();
        return userInfo;
    }

    public void setMode(Mode mode){
        // Rows are only ever hidden here, so switching back to REGISTER does not show them again.
        if(mode == Mode.CHANGE){
            findViewById(R.id.f_usi_ll_serial).setVisibility(GONE);
            findViewById(R.id.f_usi_ll_purchase).setVisibility(GONE);
        }

        if (MyFlavor.isEuropaDomain()) {
            findViewById(R.id.f_usi_ll_state).setVisibility(GONE);
            findViewById(R.id.f_usi_ll_postalCode).setVisibility(GONE);
        } else if (MyFlavor.isAmericaDomain()) {
            findViewById(R.id.f_usi_ll_country).setVisibility(GONE);
            findViewById(R.id.f_usi_ll_age).setVisibility(GONE);
        }
    }

    /**
     * EventBusのsubscribeのため
     * このビューを表示する親のonResumeで呼ぶ必要がある
     */
    public void onResume() {
        // Registering lets onDialogEvent receive dialog results. It must be paired with onPause so
        // the bus does not keep a reference to a paused view.
        CustomViewBus.get().register(this);

        // Re-enables the one-time caution dialog each time the host resumes.
        isShowCautionForInputID = true;
        btnLoginId.setVisibility(View.VISIBLE);
    }

    /**
     * このビューを表示する親のonPauseで呼ぶ必要がある
     */
    public void onPause() {
        CustomViewBus.get().unregister(this);
    }

    @Subscribe
    public void onDialogEvent(CvDialogEvent event) {
        switch (event.requestCode) {
            // ユーザIdの入力ルール確認メッセージ表示のClickを待ってキーボード表示する
            case DIALOG_CAUTION_FOR_INPUT_ID:
                // post queues the focus and keyboard request on the UI thread, so it runs after
                // the current event has finished.
                edtLoginId.post(new Runnable() {
                    @Override
                    public void run() {
                        edtLoginId.requestFocus();
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(edtLoginId, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                });
                break;
        }
    }

    /**
     * EditTextが空かを判定する
     */
    private boolean isEmptyEditText(EditText editText) {
        // An empty or null string counts as empty. Whitespace-only text counts as filled.
        return TextUtils.isEmpty(editText.getText().toString());
    }
}
