/*
 * Runs the login screen, where the user switches between user and dealer login, fills in saved
 * credentials, checks the input and posts a login request on the cloud event bus. The result comes
 * back through the @Subscribe handlers. A successful result saves the credentials, reschedules an
 * alarm and shows the Bluetooth device list, and selecting a device starts Main2Activity. Three
 * flags link the other callbacks to onResume: one is set by the OAuth button and two by
 * onActivityResult, and onResume reads and clears them when it decides what to do. ViewHolder owns
 * the views and the isDealer mode that most paths read.
 */
package com.ralvivia.miimonitor.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.Main2Activity;
import com.ralvivia.miimonitor.cloud.alarm.CaAlarmReceiver;
import com.ralvivia.miimonitor.cloud.eventbus.EventBusCloud;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.ralvivia.miimonitor.cloud.oauth.GsonInetDealerInfo;
import com.ralvivia.miimonitor.cloud.oauth.OAuthManager;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.common.MyFlavor;
import com.ralvivia.miimonitor.customviews.CvPopupAppSetting;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.entity.UserLoginInformation;
import com.ralvivia.miimonitor.entity.convert.ResultLogin2UserLoginInfomation;
import com.ralvivia.miimonitor.fragment.menu.FragmentToolBar;
import com.ralvivia.miimonitor.popup.MyExListItem;
import com.ralvivia.miimonitor.react.modules.MiimoReactModule;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilAuthLogin;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.view.InputFilterRemoveSpace;
import com.ralvivia.miimonitor.utility.view.TextWatcherOnlyAlphanumeric;
import com.ralvivia.miimonitor.utility.view.TextWatcherRemoveSpace;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 起動画面
 */
public class FragmentLogin extends Fragment {

    /**
     * Built by initView from onActivityCreated. onResume, the click listeners and the bus handlers
     * all read it, so they rely on initView having run first.
     */
    private ViewHolder mVH;
    /**
     * May stay null, and in that case the register and demo clicks do nothing.
     */
    private OnClickLoginListener loginListener;
    /**
     * Created and registered once in onActivityCreated and unregistered in onDestroy.
     */
    private ManagerBluetoothList mMgrBluetoothList;//BluetoothList管理

    /**
     * クリックのリスナーです
     */
    public interface OnClickLoginListener {

        /**
         * 登録ボタンがクリックされたときの動作を受け取ります（アクティビティ用）
         */
        public void onClickRegist();

        /**
         * デモボタンがクリックされたときの動作を受け取ります（アクティビティ用）
         */
        public void onClickDemo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getFragmentManager();
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_login_for_dealer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ViewHolder finds its views through activity.findViewById, so this needs the inflated
        // layout to be reachable from the activity, as it is by onActivityCreated.
        initView();

        // The null guard keeps one registered manager per fragment instance, even if
        // onActivityCreated runs again.
        if(mMgrBluetoothList == null) {
            mMgrBluetoothList = new ManagerBluetoothList(getActivity());
            mMgrBluetoothList.setIsLoadSavedSerial(true);
            mMgrBluetoothList.setIsCancelableDialog(true);
            mMgrBluetoothList.register();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration here pairs with the unregister calls in onPause, so login results and
        // device selections reach this fragment only while it is resumed.
        EventBusCloud.get().register(this);
        CustomViewBus.get().register(this);

        final FragmentToolBar ftb = (FragmentToolBar) getActivity().getSupportFragmentManager().findFragmentById(R.id.amb_fragment_top_banner);
        ftb.setVisible(false, true);

        // Each flag is used once and then cleared. A return from the OAuth page does nothing. A
        // return from a cancelled Bluetooth enable request only dismisses the dialog. Any other
        // resume checks whether to start automatically.
        if (isOAuthRequesting) {
            // OAuth認証済みの、再開動作です。なので、何もせず、OAuthアクセストークンを解析します。
            isOAuthRequesting = false;
        } else if(isCanceledToEnableBluetooth) {
            isCanceledToEnableBluetooth = false;
            // Closes the dialog left open when the user declined to enable Bluetooth.
            UtilDialog.dismiss(FragmentLogin.this.getActivity());
        } else {
            if (checkDebugLogin()){
                //Debug用のログイン 又はBluetoothデバイス選択へ
                mMgrBluetoothList.showBluetoothList(true);
            } else {


            //認証情報をチェックして、自動ログインするかしないか、確認します。
                boolean isStart = false;
                // Automatic start happens when login information is saved, or when
                // onActivityResult asked for the device list.
                final UserLoginInformation information = UtilAuthLogin.loadLoginInformation(getActivity());
                if (information.isExistInfo()) {
                    // Switches the screen to the saved role, and through setLoginData this also
                    // refills the id and password fields.
                    mVH.changeDealer(information.isDealerInfo());
                }
                // isShowBluetoothList is cleared only when nothing is saved. With saved
                // information the list is shown anyway, and the flag keeps its value.
                if (information.isExistInfo() || isShowBluetoothList) {
                    if (!information.isExistInfo()) {
                        isShowBluetoothList = false;
                    }
                    isStart = true;
                }

                if ( isStart ){

                    // React用のインスタンスマネージャーを生成
                    if (mVH.isDealer){
                        // The React instance manager is started only in dealer mode, just before
                        // the list is shown.
                        MiimoReactModule.startReactInstanceManager(getActivity().getApplication());
                    }
                    mMgrBluetoothList.showBluetoothList(mVH.isDealer);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters from both buses to balance the registration in onResume.
        EventBusCloud.get().unregister(this);
        CustomViewBus.get().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Bluetooth list manager and the OAuth manager. oAuthManager is created with
        // the fragment, so it is never null here.
        mMgrBluetoothList.unregister();
        oAuthManager.unregister();
    }

    /**
     * Written in onActivityResult and read and cleared in onResume, which Android calls after
     * onActivityResult when the launched activity returns.
     */
    private boolean isCanceledToEnableBluetooth = false;
    private boolean isShowBluetoothList = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK gives show=true and canceled=false. RESULT_CANCELED gives show=false and
        // canceled=true. Any other code clears both flags.
        if(requestCode == UtilMgrBl.REQUEST_ENABLE_BLUETOOTH) {
            isCanceledToEnableBluetooth = (resultCode == Activity.RESULT_CANCELED);
            isShowBluetoothList = (resultCode == Activity.RESULT_OK);

        }else if(requestCode == UtilMgrBl.REQUEST_BLUETOOTH_SETTINGS) {
            // After the Bluetooth settings screen the list is requested whatever the result code
            // is.
            isShowBluetoothList = true;
        }
    }

    /**
     * Set by the OAuth login button before the browser login starts, so that the next onResume
     * skips the automatic start.
     */
    private boolean isOAuthRequesting = false;
    /**
     * Created with the fragment, so onNewIntent and onDestroy can use it without a null check.
     */
    OAuthManager oAuthManager = new OAuthManager();

    /**
     * OAuthのコールバック内容を解析します。
     *
     * @param intent
     */
    public void onNewIntent(Intent intent) {
        // Nothing happens unless the intent carries an access token. When dealer info arrives, a
        // dealer login request is posted with the loginId and dealerNumber, with an empty password
        // and country, and its result comes back through onEventBusLoginAsDealer.
        if (oAuthManager.checkAccessToken(intent)) {
            // ローディングを表示していいです。
            UtilDialog.showWaitDialog(getActivity());

            oAuthManager.onOAuthEventListener = new OAuthManager.OnOAuthEventListener() {
                @Override
                public void onGetDealerInfo(GsonInetDealerInfo info) {
                    EventBusCloud.get().post(new MyCloud.RequestDealerLogin.Post(
                            info.loginId, "", "", info.dealerNumber
                            )
                    );
                }
            };
        }
    }

    /**
     * Viewの生成を行います
     */
    private void initView() {
        // The ViewHolder must exist before initListener, which attaches listeners to its views.
        mVH = new ViewHolder(getActivity());
        initListener();

        //TopBanner
        final FragmentToolBar ftb = (FragmentToolBar) getFragmentManager().findFragmentById(R.id.amb_fragment_top_banner);
        // Builds the toolbar menu. Index 0 is the role toggle, which setChangeMenu replaces, and
        // index 1 is the version entry.
        ftb.onItemSelectedListener =
                new CvPopupAppSetting.OnItemSelectedListener() {

                    // 初期化
                    private ArrayList<MyExListItem> ali = new ArrayList<>();

                    // Both labels are read once, when the anonymous listener is created.
                    private final String LAS_USER = getString(R.string.label_login_as_user);
                    private final String LAS_DEAL = getString(R.string.label_login_as_dealer);

                    {
                        // The first toggle label comes from the saved role. Saved dealer
                        // information offers "login as user", and anything else offers "login as
                        // dealer".
                        final UserLoginInformation information = UtilAuthLogin.loadLoginInformation(getActivity());

                        setChangeMenu(information.isExistInfo() && information.isDealerInfo());

                        // A fixed version string is combined with the localized version label and
                        // appended after the toggle entry.
                        final String ver = "1.2.1";
                        final String version_string = String.format("%s %s", getString(R.string.label_splash_appli_version), ver);
                        ali.add(new MyExListItem(version_string, R.drawable.ic_menu_favorite ));

                        ftb.setMenus(ali);
                    }

                    @Override
                    public void onItemSelected(int pos, @StringRes int textId) { };

                    @Override
                    public void onItemSelected(int pos, String text) {
                        // Only index 0, the toggle, has an action, and selecting the version row
                        // does nothing. The toggle flips the mode and then relabels itself for the
                        // opposite role.
                        if ( pos == 0 ){
                            final boolean isDealer = !mVH.isDealer;

                            mVH.changeDealer(isDealer);

                            setChangeMenu(isDealer);
                        }
                    }

                    // Replaces index 0 instead of inserting, so the list keeps one toggle entry.
                    // Example: the list starts empty, the toggle is added at 0 and the version at
                    // 1. Each later toggle removes index 0 and adds it back, so the version stays
                    // at 1.
                    public void setChangeMenu(boolean isNextDealer){

                        // まず、ユーザーかディーラーの２つサある
                        if ( 0 < ali.size() ){
                            ali.remove(0);
                        }

                        // The label names the other role. If the new mode is dealer, the item
                        // offers "login as user".
                        final String  change_next = isNextDealer ? LAS_USER : LAS_DEAL;
                        ali.add(0, new MyExListItem(change_next, R.drawable.ic_menu_favorite));

                        ftb.setMenus(ali);


                    }
                };
    }

    /**
     * リスナーの生成を行います
     */
    private void initListener() {
        //新規登録
        mVH.txtNewRegist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the hosting activity only when a listener has been set.
                if (loginListener != null) {
                    loginListener.onClickRegist();
                }
            }
        });

        mVH.txtForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forgot-password only shows a message to contact the dealer, and no request is
                // sent.
                UtilDialog.showOkDialog(
                        getActivity(),
                        getString(R.string.label_please_contact_to_dealer),
                        0);
            }
        });

        //パスワードをみせる
        mVH.chk_pass_see.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Adding the visible-password variation shows the characters in plain text.
                    mVH.edit_pass.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD |
                            InputType.TYPE_CLASS_TEXT);
                } else {
                    // Goes back to the masked password input.
                    mVH.edit_pass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });

        //デモ
        mVH.btn_demo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginListener != null) {
                    loginListener.onClickDemo();
                }
            }
        });
        //ログイン
        mVH.btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkDebugLogin returns false, so a click always goes through preStartLogin.
                if (checkDebugLogin()){
                    //Debug用のログイン
                    mMgrBluetoothList.showBluetoothList(true);
                } else {
                    preStartLogin();
                }
            }
        });
    }

    /**
     * Debugを行う時はTrueを返します。
     *
     * @return
     */
    private boolean checkDebugLogin(){
        // Always returns false, so the debug branches in onResume, the login click and
        // onSelectedDevice are never taken.
        return false;
    }

    /**
     * ログインを行う前動作
     */
    private void preStartLogin() {

        // The network is checked before anything else. With no network an error is shown and no
        // request is made.
        if (!UtilAppli.isEnabledNetwork(getActivity())) {
            //ネットワークが接続されていません
            UtilDialog.showErrorDialog(getActivity(), getString(R.string.msg_register_login_error_3));
            return;
        }
        // An American-domain dealer logs in through an OAuth page in another activity. Local input
        // is not checked, and the result returns through onNewIntent.
        if (MyFlavor.isAmericaDomain() && mVH.isDealer) {
            //認証ページを表示します
            Intent i = OAuthManager.createIntent();
            startActivity(i);
        } else {
            // The wait dialog is shown before the request is posted, and onEventLogin dismisses it
            // on failure.
            if (mVH.checkInput()) {
                // クラウドへログインします
                UtilDialog.showWaitDialog(getActivity());
                mVH.startLogin();
            }
        }
    }

    /**
     * ViewのHolderを設定
     */
    private class ViewHolder {
        /**
         * Remembers each watcher per field, so turning the restriction on twice adds it once and
         * turning it off can remove the same instance.
         */
        private HashMap<EditText, TextWatcherOnlyAlphanumeric> hashTextWatcher = new HashMap<>();
        private Activity activity;
        /**
         * Only changeDealer sets this. Login routing, input rules, menu labels and whether the ID
         * is saved all depend on it.
         */
        boolean isDealer = false;
        //画面関係
        private AutoCompleteTextView edit_id;
        private EditText edit_pass;
        private TextView txtNewRegist;
        private CheckBox chk_pass_see;
        private CheckBox chk_save;
        private Button btn_demo;
        private Button btn_login;
        private EditText edtCountry;
        private EditText edtDealer;
        private TextView txtForgotPass;
        private LinearLayout llMain;
        private Button btnLoginUsa;


        /**
         * Every view is looked up before changeDealer(false) runs, because changeDealer uses most
         * of them. It starts in user mode and loads any saved user credentials.
         */
        public ViewHolder(Activity activity) {
            this.activity = activity;
            edit_id = (AutoCompleteTextView) activity.findViewById(R.id.edit_id);
            edit_pass = (EditText) activity.findViewById(R.id.edit_password);
            txtNewRegist = (TextView) activity.findViewById(R.id.text_new_regist);
            chk_pass_see = (CheckBox) activity.findViewById(R.id.chk_pass_see);
            chk_save = (CheckBox) activity.findViewById(R.id.chk_save);
            btn_demo = (Button) activity.findViewById(R.id.btn_demo);
            btn_login = (Button) activity.findViewById(R.id.btn_login);
            edtCountry = (EditText) activity.findViewById(R.id.f_login_country);
            edtDealer = (EditText) activity.findViewById(R.id.f_login_dealer);
            txtForgotPass = (TextView) activity.findViewById(R.id.f_lfd_txt_forgotPassword);
            llMain = (LinearLayout) activity.findViewById(R.id.f_lfd_ll_main);
            btnLoginUsa = (Button) activity.findViewById(R.id.f_lfd_btn_inLogin);
            changeDealer(false);

            // Spaces in the country and dealer codes are removed by an input filter as they are
            // typed and also by a text watcher.
            for (EditText edt : new EditText[]{edtCountry, edtDealer}) {
                edt.addTextChangedListener(new TextWatcherRemoveSpace(edt));
                edt.setFilters(new InputFilter[]{new InputFilterRemoveSpace()});
            }

            // 下線を引く
            txtNewRegist.setText(Html.fromHtml("<u>" + txtNewRegist.getText() + "</u>"));
            txtForgotPass.setText(Html.fromHtml("<u>" + txtForgotPass.getText() + "</u>"));

            btnLoginUsa.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before the programmatic click, so the resume that follows
                    // the OAuth page does not start automatically.
                    isOAuthRequesting = true;
                    btn_login.performClick();
                }
            });
        }

        /**
         * 半角英数だけ許可するように
         * @param toAlphaNumericOnly trueなら、半角英数字のみ受付
         */
        private void setInputAlphanumericOnly(boolean toAlphaNumericOnly) {
            // The same rule is applied to both the id field and the password field.
            for (EditText edt : new EditText[]{edit_id, edit_pass}) {
                TextWatcherOnlyAlphanumeric twoa = hashTextWatcher.get(edt);
                if (toAlphaNumericOnly) {
                    if (twoa == null) {
                        twoa = new TextWatcherOnlyAlphanumeric(edt);
                        hashTextWatcher.put(edt, twoa);
                        edt.addTextChangedListener(twoa);
                    }
                } else {
                    if (twoa != null) {
                        hashTextWatcher.remove(edt);
                        edt.removeTextChangedListener(twoa);
                    }
                }
            }
        }

        /**
         * ログイン情報をViewへ設定します
         */
        private void setLoginData() {
            // Cleared first, so switching to a role that has no saved data leaves both fields
            // empty.
            edit_id.setText("");
            edit_pass.setText("");
            final UserLoginInformation information = UtilAuthLogin.loadLoginInformation(activity);
            // Fields are filled only when the saved role matches the current mode. Example: with
            // saved user data, switching to dealer leaves everything blank.
            if (information.isExistInfo() && isDealer == information.isDealerInfo()) {
                final String pass = information.hash.get(UserLoginInformation.Type.PASSWORD);
                edit_id.setText(information.hash.get(UserLoginInformation.Type.USER_ID));
                edit_pass.setText(pass);
                chk_save.setChecked(true);
                edtDealer.setText(information.getHashData(UserLoginInformation.Type.DEALER_CODE));
                edtCountry.setText(information.getHashData(UserLoginInformation.Type.COUNTRY_CODE));
                // The saved password is also handed to UtilAppli.setPassword at this point, before
                // any login succeeds.
                UtilAppli.setPassword(activity, pass);

            } else {
                edit_id.setText("");
                edit_pass.setText("");
            }
        }

        /**
         * The single mode switch. It sets the flag, stores the mode through UtilAppli.setIsDealer,
         * changes which views are visible and the input rules, and then reloads the fields.
         */
        void changeDealer(boolean isChangeDealer) {
            isDealer = isChangeDealer;
            UtilAppli.setIsDealer(activity, isChangeDealer);
            txtNewRegist.setVisibility(isChangeDealer ? View.GONE : View.VISIBLE);
            txtForgotPass.setVisibility(isChangeDealer ? View.GONE : View.VISIBLE);
            activity.findViewById(R.id.f_login_layout_dealer).setVisibility(isDealer ?
                    View.VISIBLE : View.GONE);

            // Only alphanumeric input is allowed in user mode, and the restriction is removed in
            // dealer mode.
            setInputAlphanumericOnly(!isDealer);

            // 今までの情報を隠す
            btnLoginUsa.setVisibility(View.GONE);

            // Americaのみ対象
            if (MyFlavor.isAmericaDomain()) {
                // American-domain dealer mode hides the normal form and the login button and shows
                // only the OAuth button. User mode does the opposite.
                llMain.setVisibility((isDealer) ? View.GONE : View.VISIBLE);
                btnLoginUsa.setVisibility((isDealer) ? View.VISIBLE : View.GONE);

                //ディーラーOAuthの場合は、ボタンを非表示にします。
                btn_login.setVisibility((isDealer) ? View.GONE : View.VISIBLE);
            }
            // Fields are refilled last, after the alphanumeric watchers have been added or
            // removed.
            setLoginData();
        }

        /**
         * ディーラー入力のチェックを行います
         *
         * @return
         */
        boolean checkDealerEmpty() {
            // In user mode there are no dealer fields, so the check passes.
            if (!isDealer) {
                return false;
            }
            EditText[] ets = {edtCountry, edtDealer};
            // ||演算子だと、前方が真のときは、後方は評価されません。
            // 必ずループすることになります。
            boolean isEmpty = false;
            for (EditText et : ets) {
                if (et != null) {
                    isEmpty |= TextUtils.isEmpty(et.getText().toString());
                }
            }
            // The toast is shown once, even if both fields are empty.
            if (isEmpty) {
                Toast.makeText(activity, activity.getString(R.string.err_msg_empty_field), Toast.LENGTH_SHORT).show();
            }
            return isEmpty;
        }

        /**
         * ログイン処理を呼び出します
         */
        void startLogin() {
            // The id and password are used in both modes, and dealer mode also sends the country
            // and dealer code.
            String id = edit_id.getText().toString();
            String password = edit_pass.getText().toString();

            if (isDealer) {
                String country = null;
                String dealer = null;
                if (edtCountry != null) {
                    country = edtCountry.getText().toString();
                }
                if (edtDealer != null) {
                    dealer = edtDealer.getText().toString();
                }
                // The dealer request is posted only when both the country and dealer fields were
                // found.
                if (country != null && dealer != null) {
                    EventBusCloud.get().post(new MyCloud.RequestDealerLogin.Post(
                            id, password, country, dealer));
                }
            } else {
                // A user login result arrives through onEventBusLogin.
                EventBusCloud.get().post(
                        new MyCloud.PostLogin(id, password)
                );
            }
        }

        /**
         * OAuthの場合はIDをSavingしないようにします
         *
         * @return
         */
        boolean isSavableID() {
            // Only an American-domain dealer, who logs in through OAuth, has the ID left unsaved.
            // Every other case returns true.
            if (MyFlavor.isAmericaDomain()) {
                return !isDealer;
            } else {
                return true;
            }
        }

        /**
         * 入力チェックを行います設定します。
         */
        private boolean checkInput() {
            // Checked in order: id, then password, then the dealer fields. The first failure shows
            // its message and stops the check.
            if (TextUtils.isEmpty(edit_id.getText().toString())) {
                //IDが入力されていません
                UtilDialog.showErrorDialog(getActivity(), FragmentLogin.this.getString(R.string.err_msg_id));
                return false;
            }
            if (TextUtils.isEmpty(edit_pass.getText().toString())) {
                //パスワードが入力されていません
                UtilDialog.showErrorDialog(getActivity(), FragmentLogin.this.getString(R.string.err_msg_password));
                return false;
            }
            // Negated because checkDealerEmpty returns true when a field is missing.
            return !checkDealerEmpty();
        }
    }

    /**
     * リスナーの設定を行います（アクティビティ用）
     *
     * @param loginListener
     */
    public void setOnClickLoginListener(OnClickLoginListener loginListener) {
        // Called by the hosting activity to receive register and demo clicks.
        this.loginListener = loginListener;

    }

    /**
     * ログインしようとした結果を受け取ります
     *
     * @param r
     */
    @Subscribe
    public void onEventBusLogin(MyCloud.ResultLogin r) {
        // The user login result is converted to UserLoginInformation for saving, then handled by
        // the shared onEventLogin.
        final UserLoginInformation information = ResultLogin2UserLoginInfomation.from(r);
        onEventLogin(r, information);
    }

    @Subscribe
    public void onEventBusLoginAsDealer(MyCloud.RequestDealerLogin.Result rdlr) {
        // Turns the dealer result into a ResultLogin so that one handler serves both modes. The
        // id, password and token are copied only when the login succeeded.
        MyCloud.ResultLogin r = new MyCloud.ResultLogin();
        r.isResult = rdlr.isResult;
        r.httpResponseCode = rdlr.httpResponseCode;
        if (rdlr.isResult) {
            r.id = rdlr.tx.id;
            r.password = rdlr.tx.password;
            r.accessToken = rdlr.accessToken;
        }

        final UserLoginInformation information = ResultLogin2UserLoginInfomation.from(rdlr);
        onEventLogin(r, information);
    }

    /**
     * 　ログイン処理
     *
     * @param r
     * @param information
     */
    public void onEventLogin(MyCloud.ResultLogin r, UserLoginInformation information) {

        // Success saves the credentials, stores the password, resets the alarm and shows the
        // device list. Failure dismisses the wait dialog and shows an error.
        if (r.isResult) {
            // 永続化するモードならば、永続化します。
            if (mVH.isSavableID()) {
                // The save checkbox state is passed along, and UtilAuthLogin decides what that
                // means for persistence.
                UtilAuthLogin.saveLoginInformation(getActivity(), mVH.chk_save.isChecked(), information);
            }

            UtilAppli.setPassword(getActivity(), r.password);

            // アラーム設定
            final Context c = getActivity().getApplicationContext();
            // The alarm is cancelled and set again on every successful login.
            CaAlarmReceiver r_alarm = new CaAlarmReceiver();
            r_alarm.cancelAlarm(c);
            r_alarm.setAlarm(c);

            // Bluetoothリストを表示します。
            mMgrBluetoothList.showBluetoothList();
        } else {
            UtilDialog.disWaitDialog(getActivity());
            // A throwable shows the communication error, and no response code is checked.
            if (r.throwable != null) {
                //通信に失敗しました
                UtilDialog.showErrorDialog(getActivity(), getResources().getString(R.string.msg_register_login_error_3));
            } else {
                // Example: 401 shows the wrong ID or password message, 503 shows the server or
                // network message, and 0 or 302 fall to the final branch with the wrong-login
                // message.
                if (400 <= r.httpResponseCode && r.httpResponseCode < 500) {
                    //登録されていないID又は間違ったパスワードです
                    UtilDialog.showErrorDialog(getActivity(), getResources().getString(R.string.err_msg_login));
                } else if (r.httpResponseCode >= 500) {
                    //サーバーが混雑しています或いはネットワークが遅延しています
                    UtilDialog.showErrorDialog(getActivity(), getResources().getString(R.string.msg_register_login_error_3));
                } else {
                    //その他のエラー
                    UtilDialog.showErrorDialog(getActivity(), getResources().getString(R.string.err_msg_login));
                }
            }
        }
    }

    /**
     * 選択されたBluetoothDeviceを取得してMainActivityへ遷移します。
     *
     * @param selectedDevice 選択されたBluetoothDevice
     */
    @Subscribe
    public void onSelectedDevice(ManagerBluetoothList.Tx.OnSelectedBluetoothDevice selectedDevice) {
        // Never true, because checkDebugLogin returns false.
        if (checkDebugLogin()) {
            UtilAppli.setIsDealer(getActivity(), true);
        }

        // 内部情報を保存しておきます
        if (selectedDevice.device != null) {

            // The cast needs the application object to be a GlobalContainer. The device name is
            // stored as the serial number.
            final GlobalContainer mContainer = (GlobalContainer) getActivity().getApplicationContext();
            mContainer.serial_number = selectedDevice.device.getName();
        }

        Intent intent = new Intent(getActivity(), Main2Activity.class);
        // Connect with a device puts its MAC address in the extras and sets ONLINE. Connect
        // without a device changes neither. No connect sets OFFLINE.
        if(selectedDevice.isConnect) {
            if(selectedDevice.device != null) {
                //状態をオンラインに変更します。
                Bundle b = new Bundle();
                b.putString("KEY_BLUETOOTH_DEVICE_MAC_ADDRESS", selectedDevice.device.getAddress());
                intent.putExtras(b);
                UtilAppli.setAppliState(GlobalContainer.AppliState.ONLINE, getActivity());
            }
        }else{
            //状態をオフラインに変更します。
            UtilAppli.setAppliState(GlobalContainer.AppliState.OFFLINE, getActivity());
        }
        // Main2Activity starts in every case, whether the state is online, offline or unchanged.
        startActivity(intent);
    }
}
