/*
 * Checks a password, then runs the handshake that asks the device to enter remote-control mode. A
 * matching password sends the D6 remote-on request and shows a wait dialog. The fragment stays
 * registered on MiimoBus from onCreate to onDestroy and picks D6 replies out of the communication
 * events. Depending on the reply it advances by posting NEXT_PAGE on CustomViewBus, shows a
 * refusal or no-response dialog, or shows a busy notice and resends the request. The ViewHolder
 * listens on CustomViewBus only while the fragment is resumed, so that closing any of its three
 * dialogs cancels remote control, just as the cancel button does.
 */
package com.ralvivia.miimonitor.fragment.remocon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.data.MiimoCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.squareup.otto.Subscribe;

public class FragmentRemoconPrepare extends Fragment {

    private ViewHolder mVH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remocon_prepare, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onResume and onPause call into mVH, so it must be created here, before the first resume.
        mVH = new ViewHolder(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Miimoイベント登録
        MiimoBus.get().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        mVH.register();
    }

    @Override
    public void onPause() {
        super.onPause();

        mVH.unregister();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregister();
    }

    /*--------------------------------------------------------------------------------
     * Miimo通信イベントの取得
     *--------------------------------------------------------------------------------
     */
    private void unregister() {
        try {
            MiimoBus.get().unregister(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void WipCommEvent(WipCommunicationEvent e) {
        if (e == null) return;

        WipDataBasicPacket req = e.getRequestPacket();
        if (req == null) return;
        // Only events for a D6 request are handled; all other traffic on MiimoBus returns here.
        if (req.getCommand() != MiimoCommand.D6_REQUEST_REMOCON) return;

        WipDataBasicPacket res = e.getResponsePacket();
        // Any result other than OK stops this fragment listening. With no response packet, the
        // no-response dialog is shown. With a response and any result except BUSY, the refusal
        // dialog is shown. BUSY with a response shows nothing.
        if (e.getResult() != WipCommunicationEvent.Result.RESULT_OK) {
            unregister();

            if (res == null) {
                // 応答なし
                mVH.showDialogNonResponse();

            } else if (e.getResult() != WipCommunicationEvent.Result.RESULT_BUSY) {
                // 拒否
                mVH.showDialogRemNegate();
            }
            return;
        }

        MiimoResponse mRes = new MiimoResponse(res);
        // The parsed reply is checked again for the D6 command and a non-null payload before its
        // accept field is read.
        if (mRes.getCommand() != MiimoCommand.D6_REQUEST_REMOCON) return;

        MiimoResponse.Res0xd6 responce = (MiimoResponse.Res0xd6) mRes.getResponce();
        if (responce == null) return;

        switch (responce.rem_AcceptRemocon) {
        case NEGATE:
            // 拒否
            mVH.showDialogRemNegate();
            break;

        case ACCEPT:
            // コマンド受諾(遠隔要求を開始)
            UtilDialog.dismiss(getActivity());
            Event.post(Event.ACTION.NEXT_PAGE);
            break;

        case PREPARE:
            // 準備中(他の機能を使っている)
            mVH.showDialogOperation();

            // リクエスト再送する
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Activity a = getActivity();
                    // After a cancel finishes the activity, or once the fragment is detached, the
                    // pending resend is dropped here.
                    if (a == null || a.isFinishing()) return;
                    MiimoRequest.Req0xd6.requestRemoconOn();
                }
            }, 500);
            break;
        }
    }

    /*--------------------------------------------------------------------------------
     * ボタン押下
     *--------------------------------------------------------------------------------
     */
    private static class ViewHolder {
        // ダイアログ区別ID
        private final int DIALOG_OPE_PRO = 986321876;      // 他の操作実行中
        /**
         * The three codes only need to differ from one another; onDialogEvent uses them to
         * recognise CvDialogEvents that come from this holder's dialogs.
         */
        private final int DIALOG_NEGATE = 731873281;       // 拒否
        private final int DIALOG_NONRES = 590381292;       // 応答なし

        private Activity act;
        private Button btnOk, btnCancel;
        private EditText edt;
        /**
         * No code here sets this back to false, so the busy dialog opens at most once per
         * ViewHolder, however many PREPARE replies arrive.
         */
        private boolean isShowing = false;  // 準備中画面表示

        ViewHolder(Activity act) {
            this.act = act;
            btnOk = (Button) this.act.findViewById(R.id.btn_positive);
            btnCancel = (Button) this.act.findViewById(R.id.btn_negative);
            edt = (EditText) this.act.findViewById(R.id.f_rep_edit_password);

            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // パスワード認証
                    GlobalContainer global = (GlobalContainer) ViewHolder.this.act.getApplicationContext();
                    String input = edt.getText().toString();
                    // The typed text is compared with the application object's exp field. On a
                    // mismatch an error dialog is shown and no request is sent.
                    if (!TextUtils.equals(input, global.exp)) {
                        // エラーダイアログの表示
                        String msg = ViewHolder.this.act.getString(R.string.label_remocon_incorrect_password);
                        UtilDialog.showErrorDialog(ViewHolder.this.act, msg);
                        return;
                    }

                    // リクエスト送信
                    MiimoRequest.Req0xd6.requestRemoconOn();
                    // The wait dialog stays up until WipCommEvent dismisses it on ACCEPT.
                    UtilDialog.showWaitDialog(ViewHolder.this.act);
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelRemocon();
                }
            });
        }

        public void register() {
            try {
                CustomViewBus.get().register(this);

            } catch (Exception e) {
                // A failure to register is printed rather than thrown, so the fragment still
                // resumes, but dialog closes are not handled.
                e.printStackTrace();
            }
        }

        public void unregister() {
            try {
                CustomViewBus.get().unregister(this);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 他の操作を実行中のときのダイアログ表示
        public void showDialogOperation() {
            if (isShowing) return;
            isShowing = true;

            String msg1 = act.getString(R.string.label_remocon_ope1);
            String msg2 = act.getString(R.string.label_remocon_ope2);
            String msg3 = act.getString(R.string.label_remocon_ope3);
            // Joins the three label strings onto separate lines, e.g. "A", "B" and "C" become
            // "A\nB\nC".
            String msg = String.format("%s\n%s\n%s", msg1, msg2, msg3);

            UtilDialog.showCancelDialog(act, msg, DIALOG_OPE_PRO);
        }

        // リクエスト拒否のダイアログ表示
        public void showDialogRemNegate() {
            String msg = act.getString(R.string.label_remocon_negate);
            UtilDialog.showErrorDialog(act, msg, DIALOG_NEGATE);
        }

        // 応答なしのダイアログ表示
        public void showDialogNonResponse() {
            String msg = act.getString(R.string.label_remocon_non_response);
            UtilDialog.showErrorDialog(act, msg, DIALOG_NONRES);
        }

        @Subscribe
        public void onDialogEvent(CvDialogEvent e) {
            // Closing the refusal, no-response or busy dialog cancels the whole flow; dialog
            // events with any other request code are ignored.
            if (e.requestCode == DIALOG_NEGATE || e.requestCode == DIALOG_NONRES || e.requestCode == DIALOG_OPE_PRO) {
                cancelRemocon();
            }
        }

        private void cancelRemocon() {
            // 遠隔取消
            MiimoRequest.Req0xd6.requestRemoconOff();
            act.finish();
        }
    }

    public static class Event {
        public enum ACTION {
            NEXT_PAGE
        }

        public ACTION action;

        /**
         * Same pattern as the notice page's Event, but this page only ever advances.
         */
        public static void post(ACTION action) {
            Event raw = new Event();
            raw.action = action;
            CustomViewBus.get().post(raw);
        }
    }
}
