/*
 * A compound view wrapping one button that, when pressed, runs an optional pre-check and then
 * either notifies the outer listener directly or sends a request through the Ano manager and acts
 * on its result. A successful result calls the send listener and then either notifies the outer
 * listener or asks the Brv manager for a play dialog. A NOT_STOP error instead goes through the
 * Brv manager's stop dialog, whose answer returns via mListenerBrv. Managers are created on attach
 * only when the device was online at init, and their buses are released on detach and after every
 * Ano result. Offline, sendD2 fakes a successful result so the same success path runs without
 * communication.
 */
package com.ralvivia.miimonitor.customviews;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.miimo.UtilCommManagerForSettingAno;
import com.ralvivia.miimonitor.miimo.UtilCommManagerForSettingBrv;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.UtilLogy;

public class CvButtonEnableD3 extends LinearLayout {

    private Button btnOk;
    /**
     * Outer listener that receives this view as the clicked view once the whole flow completes;
     * when null the flow ends silently.
     */
    @Nullable
    private OnClickListener mOnClickListener;
    /**
     * When true a click skips sending entirely and goes straight to onSend2Play(true).
     */
    private boolean mIsNormalButton = false;// 通常ボタン（送信しない）
    /**
     * Gates the success toast both in mListenerAno and in showAskPlayDialog.
     */
    private boolean mIsShowSuccessMessage = true;
    @Nullable
    private UtilCommManagerForSettingAno mManagerSettingAno;
    private UtilCommManagerForSettingBrv mManagerSettingBrv;
    private boolean mIsDisableOnAfter = false;
    /**
     * Read once in init and never refreshed, so it decides for the view's lifetime whether
     * managers exist and whether sendD2 communicates at all.
     */
    private boolean mIsOnline;
    /**
     * Used only after the stop dialog succeeds: true jumps straight to the click notification,
     * false shows the play dialog.
     */
    private boolean mIsSkipPlay = false;
    /**
     * Set true only on the NOT_STOP path and reset to false on every Ano result.
     */
    private boolean mIsDetectNotStop = false;

    public CvButtonEnableD3(Context context) {
        super(context);
        init(context, null);
    }

    public CvButtonEnableD3(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CvButtonEnableD3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CvButtonEnableD3(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.customview_button_enable_d3, this);
        btnOk = (Button) findViewById(R.id.cv_bed3_btn);
        // attrs is null when built from code, so the button keeps whatever text the layout gives
        // it.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(
                    attrs, R.styleable.CvButtonEnableD3);
            String text = ta.getString(R.styleable.CvButtonEnableD3_btnText);
            // The text is already copied into a local, so recycling before setText is fine.
            ta.recycle();
            setText(text);

        }
        // In the layout editor the online check is skipped, leaving mIsOnline false so no managers
        // are created.
        if (!isInEditMode())
            mIsOnline = UtilAppli.isOnline(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null checks let a view that is detached and reattached reuse its existing manager
        // instances.
        if (mIsOnline) {
            if (mManagerSettingAno == null) {
                mManagerSettingAno = new UtilCommManagerForSettingAno(getContext());
            }
            if (mManagerSettingBrv == null) {
                mManagerSettingBrv = new UtilCommManagerForSettingBrv(getContext());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mIsOnline) {
            // Each unregister has its own try so a failure in the first still lets the second run;
            // exceptions are only logged.
            try {
                if (mManagerSettingAno != null)
                    mManagerSettingAno.unregisterBus();
            } catch (Exception e) {
                UtilLogy.d(CvButtonEnableD3.class.getSimpleName(), e.getMessage());
            }
            try {
                if (mManagerSettingBrv != null)
                    mManagerSettingBrv.unregisterBus();
            } catch (Exception e) {
                UtilLogy.d(CvButtonEnableD3.class.getSimpleName(), e.getMessage());
            }
        }
    }

    public void setText(String text) {
        if (btnOk != null)
            btnOk.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (btnOk != null)
            btnOk.setEnabled(enabled);
    }


    public void setIsNormalButton(boolean isNormalButton) {
        mIsNormalButton = isNormalButton;
    }

    public void setEnableSuccessMessage(boolean isEnable) {
        mIsShowSuccessMessage = isEnable;
    }

    /**
     * 送信後にクリック通知と再生確認を行わない
     *
     * @param isDisable
     */
    public void setIsDisableOnAfter(boolean isDisable) {
        mIsDisableOnAfter = isDisable;
    }

    public void setIsSkipPlay(boolean isSkipPlay) {
        mIsSkipPlay = isSkipPlay;
    }

    public boolean isDetectNonStop() {
        return mIsDetectNotStop;
    }

    /**
     * ２次送信が成功し、ボタン押下後の通知
     *
     * @param listener
     */
    public void setOnAfterListener(OnClickListener listener) {
        // This is the only place mOnClick is attached to the button, so until it is called
        // pressing the button does nothing in this class.
        mOnClickListener = listener;
        btnOk.setOnClickListener(mOnClick);
    }

    @NonNull
    OnClickListenerBefore mOnClickBefore = new OnClickListenerBefore() {

        @Override
        public boolean isBeforeCheck() {
            return true;
        }
    };

    /**
     * ボタン押下時、送信前の確認
     *
     * @param listener
     */
    public void setOnClickListenerBefore(@NonNull OnClickListenerBefore listener) {
        this.mOnClickBefore = listener;
    }

    private OnClickListener mOnClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // A false pre-check cancels the flow before anything is sent or notified.
            if (!mOnClickBefore.isBeforeCheck()) return;
            if (mIsNormalButton)
                onSend2Play(true);
            else
                sendD2();
        }
    };

    public interface OnClickListenerBefore {
        public boolean isBeforeCheck();
    }

    ;

    @NonNull
    OnSendListener mOnSendListener = new OnSendListener() {
        @Override
        public void onSend() {

        }
    };

    public interface OnSendListener {
        public void onSend();
    }

    ;

    /**
     * デモ時、送信後の通知を行わない場合に呼ばれる
     */
    @NonNull
    OnExsListener onExsListener = new OnExsListener() {

        @Override
        public void onExs() {

        }
    };

    public interface OnExsListener {
        public void onExs();
    }

    ;

    public void setOnSendListener(@NonNull OnSendListener listener) {
        this.mOnSendListener = listener;
    }

    public void setOnExsListener(@NonNull OnExsListener listener) {
        this.onExsListener = listener;
    }

    /**
     * Online, the result arrives asynchronously in mListenerAno; if the manager is still null
     * (before attach) nothing happens. Offline, a success result is built and passed to the same
     * listener synchronously.
     */
    public void sendD2() {
        if (mIsOnline) {
            if (mManagerSettingAno != null) {
                mManagerSettingAno.registerBus();
                mManagerSettingAno.setOnSendSettingListener(mListenerAno);
                mManagerSettingAno.sendRequest();
            }
        } else {
            UtilCommManagerForSettingAno.ResultOnSendSetting r = new UtilCommManagerForSettingAno.ResultOnSendSetting();
            r.isSuccess = true;
            mListenerAno.onSendSetting(r);
        }
    }

    UtilCommManagerForSettingAno.OnSendSettingListener mListenerAno = new UtilCommManagerForSettingAno.OnSendSettingListener() {
        @Override
        public void onSendSetting(UtilCommManagerForSettingAno.ResultOnSendSetting result) {
            mIsDetectNotStop = false;
            Context context = getContext();
            if (result.isSuccess) {
                if (mIsShowSuccessMessage)
                    Toast.makeText(getContext(), getContext().getString(R.string.msg_write_check_ok), Toast.LENGTH_LONG).show();
                // Passing true means the outer listener is notified directly with no play dialog,
                // unless mIsDisableOnAfter is set.
                onSend2Play(true);
            } else {
                if (result.errorEvent == UtilCommManagerForSettingAno.ResultOnSendSetting.ErrorEvent.NOT_STOP) {
                    // 停止していないため停止確認を行う
                    mIsDetectNotStop = true;
                    // The answer to the stop dialog arrives in mListenerBrv with checkKind
                    // ASK_STOP.
                    mManagerSettingBrv.registerBus();
                    mManagerSettingBrv.setOnSendSettingListener(mListenerBrv);
                    mManagerSettingBrv.showAskStopDialog();
                } else {
                    String message;
                    // An exception takes precedence over errorEvent; COVER_OPEN and LOCK_PIN get
                    // their own messages and everything else falls back to the generic one.
                    if (result.isException) {
                        message = context.getString(R.string.msg_write_check_ng);
                    } else if (result.errorEvent == UtilCommManagerForSettingAno.ResultOnSendSetting.ErrorEvent.COVER_OPEN) {
                        message = context.getString(R.string.msg_plz_close_cover);
                    } else if (result.errorEvent == UtilCommManagerForSettingAno.ResultOnSendSetting.ErrorEvent.LOCK_PIN) {
                        message = context.getString(R.string.msg_write_check_ng_lock_pin);
                    } else {
                        message = context.getString(R.string.msg_write_check_ng);
                    }
                    // With a non-Activity context no dialog is shown and the failure is silent.
                    if (context instanceof Activity) {
                        UtilDialog.showErrorDialog(context, message);
                    }
                }
            }
            // Runs after every result, so each sendD2 must register the bus again.
            if (mManagerSettingAno != null)
                mManagerSettingAno.unregisterBus();
        }
    };

    UtilCommManagerForSettingBrv.OnSendSettingListener mListenerBrv = new UtilCommManagerForSettingBrv.OnSendSettingListener() {
        @Override
        public void onSendSetting(UtilCommManagerForSettingBrv.ResultOnSendSetting result) {
            Context context = getContext();
            // A communication exception shows an error and stops; neither the cancel nor the
            // success branch runs.
            if (result.isException) {
                UtilDialog.showErrorDialog(context, context.getString(R.string.msg_test_error_communication));
                return;
            }
            if (result.isCanceled) {
                // Cancelling the play dialog still notifies the outer listener; cancelling the
                // stop dialog ends the flow.
                if (result.checkKind == UtilCommManagerForSettingBrv.CHECK_KIND.ASK_PLAY) {
                    onClick();
                }
                return;
            }

            if (result.isSuccess) {
                // A confirmed stop resumes the success path; with mIsSkipPlay false,
                // onSend2Play(false) then shows the play dialog.
                if (result.checkKind == UtilCommManagerForSettingBrv.CHECK_KIND.ASK_STOP) {
                    onSend2Play(mIsSkipPlay);
                } else if (result.checkKind == UtilCommManagerForSettingBrv.CHECK_KIND.ASK_PLAY) {
                    onClick();
                }
            } else {
                UtilDialog.showErrorDialog(context, context.getString(R.string.msg_test_error_communication));
            }
        }
    };

    /**
     * ２次送信が成功した場合の処理
     */
    private void onSend2Play(boolean isSkipPlay) {
        // onSend always fires first; then, unless mIsDisableOnAfter is set, either the outer click
        // or the play dialog follows. When it is set, only demo mode triggers onExs.
        mOnSendListener.onSend();
        if (!mIsDisableOnAfter) {
            if (isSkipPlay) {
                onClick();
            } else {
                showAskPlayDialog();
            }
        } else {
            if (UtilAppli.isDemo(getContext())) onExsListener.onExs();
        }
    }

    /**
     * 外部にクリックされた通知
     */
    private void onClick() {
        if (mOnClickListener != null)// 結果による処理
            mOnClickListener.onClick(this);
    }

    public void showAskPlayDialog() {
        if (mIsShowSuccessMessage)
            Toast.makeText(getContext(), getContext().getString(R.string.msg_write_check_ok), Toast.LENGTH_LONG).show();
        // Its answer reaches mListenerBrv only if that listener was set on the Brv manager, which
        // this class does only on the NOT_STOP path.
        mManagerSettingBrv.showAskPlayDialog();
    }

    public void showAskPlayDialog(boolean mIsDisableOnAfter) {
        // The flag stays set afterwards, so it also affects later sends.
        setIsDisableOnAfter(mIsDisableOnAfter);
        showAskPlayDialog();
    }
}
