/*
 * Remote-control screen that turns drags on a control pad into left and right motor speeds and
 * posts them on MiimoBus as 0xd7 requests. A key icon must be opened before the blade button
 * reacts, and pressing the blade sends key-on requests with zero speeds. onCreate registers on
 * BluetoothBus, builds the views and starts a one-second inactivity timer. onResume loads the
 * scale factors from GlobalContainer and registers on MiimoBus. onPause sends a queue-clearing
 * stop and resets state. A successful 0xd7 response clears isRequested so the next drag sample can
 * go out, while error or mode-0 responses show a dialog whose OK finishes the activity.
 */
package com.ralvivia.miimonitor.activity.remocon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityBasis;
import com.ralvivia.miimonitor.common.GlobalContainer;
import com.ralvivia.miimonitor.dialog.DialogSimple;
import com.ralvivia.miimonitor.fragment.menu.FragmentToolBar;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.UtilCommFragment;
import com.ralvivia.miimonitor.miimo.bluetooth.BluetoothBus;
import com.ralvivia.miimonitor.miimo.bluetooth.MiimoReconnectEvent;
import com.ralvivia.miimonitor.miimo.comm.WipCommunicationEvent;
import com.ralvivia.miimonitor.miimo.comm.WipDataBasicPacket;
import com.ralvivia.miimonitor.miimo.data.MiimoCommand;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoResponse;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.ralvivia.miimonitor.utility.UtilLogy;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * リモートコントローラアクティビティ
 */
@SuppressWarnings("ALL")
public class ActivityRemocon extends ActivityBasis {

    private static final String TAG = "ActivityRemocon";

    /**
     * リクエストコード<br>
     * 65(0x41)
     */
    public static final int REQ_CODE_REMOCON = 0x41;

    /** EXTRAのキー：リモコン画面でBluetooth切断が発生したか否か */
    private static final String EXTRA_KEY_IS_DISCONNECT_IN_REMOCON = "EXTRA_KEY_IS_DISCONNECT_IN_REMOCON";

    public void log(String msg) {
        UtilLogy.d(TAG, msg);
    }

    // ###################################################
    // Data Application
    public GlobalContainer mGlobal;

    // ###################################################
    // Definition Private Variables
    private int mTargetL = 0;
    /**
     * Last left and right speeds, truncated from the floats computed in the pad listener. They are
     * zeroed on release and in onPause, along with mTargetL.
     */
    private int mTargetR = 0;

    /**
     * Both dialog tags are looked up before showing, so each dialog exists at most once in the
     * fragment manager.
     */
    private final static String FRAGMENT_TAG_DIALOG_ERROR_SIG = "RMCO"; //$NON-NLS-1$
    private final static String FRAGMENT_TAG_DIALOG_TIME_OUT = "RMNT"; //$NON-NLS-1$

    /**
     * True while the key is open. The blade listener ignores every touch unless this is set. It is
     * cleared by a second key tap, by lifting off the blade, by the key countdown ending, and in
     * onPause.
     */
    private boolean mIsKey = false;

    /**
     * mIsPivotTurn is recomputed on every pad sample. mCntPivotTurn counts consecutive pivot
     * samples so that sendCanMessage can emit a single zero-speed request on entering and on
     * leaving a pivot turn.
     */
    private boolean mIsPivotTurn = false;
    private int mCntPivotTurn = 0;

    /**
     * Full-scale values for turn and forward amounts, reloaded in onResume. mCntrlAreaOldY keeps
     * the last forward/back amount and is reset to 0 on release, which is what decides whether a
     * sideways drag counts as a pivot.
     */
    private int mCntrlAreaX = 0;
    private int mCntrlAreaY = 0;
    private int mCntrlAreaOldY = 0;
    /**
     * Built anew on each blade press by setBladeAnimation, so it stays null until the first press.
     * onPause only cancels it when mIsBlade is set.
     */
    private RotateAnimation mAnimRotate;
    /**
     * Closes the key 3.5 s after it is opened or after the blade is released. It is created in
     * initActivity before any listener can start it.
     */
    private CountDownTimer mCountTimerKey;
    /**
     * Changed only through startBladeAnimation, so it always matches whether the rotation was last
     * started or cancelled.
     */
    private boolean mIsBlade = false;

    /**
     * ViewHolder
     */
    ViewHolder mVH;

    /**
     * 電文送信要求後のReceive待ちフラグ
     */
    private boolean isRequested = false;

    /**
     * The timer is replaced by initControlTimer and cancelled in both finish and onDestroy.
     * mNoTouchTimeSec is incremented on the timer thread and reset on the UI thread, and both
     * happen under this activity's monitor.
     */
    @NonNull
    private Timer mTimerControl = new Timer();
    /** 無操作時間(秒) */
    private int mNoTouchTimeSec = 0;
    /** 刈刃効果音 */
    private ToneGenerator mToneG;

    /**
     * 操作画面ViewHolder
     */
    private static class ViewHolder {
        /** 操作領域 */
        private ImageView img_control_area;
        /** キーアイコン */
        private ImageView img_key;
        /** 刈刃 */
        private ImageView img_blade;
        /** キー開閉状態 */
        private boolean isOpenKey = false;

        /**
         * キー開閉設定。
         *
         * @param enable true:開ける isOpenKeyをtrueに false:閉じる isOpenKeyをfalseに
         */
        void setIsOpenKey(boolean enable) {
            // The icon and the flag change together, so the drawn key always matches isOpenKey.
            img_key.setImageResource(enable? R.drawable.img_key_on : R.drawable.img_key_off);
            this.isOpenKey = enable;
        }

        public boolean isOpenKey() {
            return isOpenKey;
        }
    }

    /**
     * {@inheritDoc}
     * <ul>
     *     <li>setContentView</li>
     *     <li>初期化</li>
     * </ul>
     *
     * @param savedInstanceState {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActivity, because it looks the views up by id.
        setContentView(R.layout.activity_remote_controller);

        // ###################################################
        // Instantiate Application
        mGlobal = (GlobalContainer)getApplication();

        new ActivityBasis.OnRequestIsShowReconnect(false).post();

        // The BluetoothBus registration lasts from onCreate to onDestroy, so reconnect events
        // arrive even while paused. MiimoBus events only arrive between onResume and onPause.
        BluetoothBus.get().register(this);
        initActivity();
        initControlTimer();
    }

    /**
     * {@inheritDoc}
     * <ul>
     *     <li>ツールバーの表示をオフにする</li>
     * </ul>
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The layout is expected to contain a FragmentToolBar under this id. It is hidden each
        // time the screen starts.
        FragmentToolBar ft = (FragmentToolBar)getSupportFragmentManager().findFragmentById(R.id.amb_fragment_top_banner);
        ft.setVisible(false,false);
    }

    /**
     * {@inheritDoc}
     * <ul>
     *     <li>値のセット、初期化</li>
     *     <li>MiimoBusにregister</li>
     * </ul>
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The values are truncated to int. The pad listener divides the pad's half width and half
        // height by them to get pixels per unit.
        mCntrlAreaX = (int)mGlobal.slowTurnRate;
        mCntrlAreaY = (int)mGlobal.opResolution;

        // Registering here lets onWipCommunicationEvent receive responses only while the screen is
        // in the foreground.
        MiimoBus.get().register(this);
    }

    /**
     * {@inheritDoc}
     * <ul>
     *     <li>CanMessageをStopに</li>
     *     <li>タイマーを停止、初期化</li>
     *     <li>制御系の変数も初期化</li>
     *     <li>Imageをクリア</li>
     *     <li>刈刃、キーのアニメーションを停止</li>
     *     <li>MiimoBusをunregister</li>
     * </ul>
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Stops with key off, zero speeds and a queue clear. The clear flag makes it go out even
        // while a response is still awaited, and it is posted before MiimoBus is unregistered
        // below.
        sendCanMessage(false,0, 0,true);
        initDrawControl();
        mTargetL = 0;
        mTargetR = 0;
        mIsKey = false;
        // The key is closed and its pending countdown cancelled, so no onFinish runs while the
        // screen is away.
        mVH.setIsOpenKey(false);
        if(mCountTimerKey!=null){
            mCountTimerKey.cancel();
        }
        mVH.img_blade.setImageResource(R.drawable.img_blade);

        // Only cancelled when running, because mAnimRotate exists only after a blade press.
        if(mIsBlade){
            startBladeAnimation(false);
        }
        mIsBlade = false;

        MiimoBus.get().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tone generator is released so the native audio resource is not kept after the
        // activity is gone.
        mTimerControl.cancel();
        mTimerControl.purge();
        if(mToneG != null){
            mToneG.release();
            mToneG = null;
        }
        BluetoothBus.get().unregister(this);
    }

    /**
     * アクティビティ終了
     */
    @Override
    public void finish() {
        super.finish();

        // Cancelling here means the inactivity dialog cannot be posted after leaving. Every finish
        // path, including both dialogs and the reconnect event, then posts the 0xd6 request below.
        mTimerControl.cancel();
        mTimerControl.purge();

        MiimoRequest.Req0xd6.requestRemoconOff();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs for every touch on the window, including ones the listeners reject, so any contact
        // restarts the 60 s count.
        resetControlTimer(); // 無操作時間リセット
        return super.dispatchTouchEvent(ev);
    }

    // ###################################################
    // Event Subscribe
    @Subscribe
    public void onMiimoReconnectEvent(MiimoReconnectEvent ev) {

        // Only a reconnect in progress while online ends the screen. RESULT_CANCELED with the
        // extra set to true is exactly what isDisconnectInRemocon checks for.
        if (UtilAppli.isOnline(this) && ev.kind == MiimoReconnectEvent.EventKind.RECONNECT_ING) {
            // BLE通信エラーフラグを立てる
            Intent intent = new Intent();
            intent.putExtra(EXTRA_KEY_IS_DISCONNECT_IN_REMOCON, true);
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //region タッチイベント
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 操作レバーOntouchListener
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // DOWN and MOVE share the whole computation. Only DOWN adds the start-near-an-axis
            // check below.
            if((event.getAction() == MotionEvent.ACTION_MOVE) || (event.getAction() == MotionEvent.ACTION_DOWN)){

                // 操作領域上のタッチ座標値の取得（左上原点）
                int touchX = (int)event.getAxisValue(0);
                // Axis 0 and 1 are X and Y relative to the pad view, with the origin at its
                // top-left.
                int touchY = (int)event.getAxisValue(1);

                // A sample past the right or bottom edge is dropped without sending anything,
                // whereas negative coordinates are clamped to the left or top edge and still
                // drive.
                if((touchX > mVH.img_control_area.getWidth()) || (touchY > mVH.img_control_area.getHeight())){
                    return false;
                }
                if(touchX < 0){
                    touchX = 0;
                }
                if(touchY < 0){
                    touchY = 0;
                }

                // 操作領域のサイズとセンター座標の取得（左上原点）
                int areaWidth = mVH.img_control_area.getWidth();
                int areaHeight = mVH.img_control_area.getHeight();
                int centerX = areaWidth / 2;
                int centerY = areaHeight / 2;

                // 最大値に対する割合を求める
                float rateX = (float)centerX / (float)mCntrlAreaX;
                float rateY = (float)centerY / (float)mCntrlAreaY;

                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    // Distance from centre counted in tenths of the half size. For a 400 px wide
                    // area, centerX is 200 and the step is 20, so a touch at x = 215 gives 0 and
                    // counts as on the vertical axis.
                    int touchX_ = Math.abs(touchX - centerX) / (centerX / 10);
                    // Same tenth-step distance for Y. A result of 0 means the touch is within one
                    // step of the horizontal axis.
                    int touchY_ = Math.abs(touchY - centerY) / (centerY / 10);

                    // タッチ開始時、X・Y両軸とも中心から外れている場合は操作を受け付けない
                    if((touchX_ != 0) && (touchY_ != 0)){
                        return false;
                    }
                }

                // 画像の作成
                Bitmap resultBitmap = Bitmap.createBitmap(areaWidth, areaHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBitmap);
                Bitmap orgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_control);
                int orgWidth  = orgBitmap.getWidth();
                int orgHeight = orgBitmap.getHeight();
                double resize = 0.3;
                int dstWidth  = (int)(orgWidth * resize);
                int dstHeight = (int)(orgHeight * resize);
                Bitmap dstBitmap = Bitmap.createScaledBitmap(orgBitmap, dstWidth, dstHeight, false);

                int touchXX = touchX - dstWidth / 2;
                int touchYY = touchY - dstHeight / 2;
                // The knob's top-left corner is the touch point minus half its scaled size, then
                // shifted 20 px right and 20 px up.
                canvas.drawBitmap(dstBitmap, touchXX + 20, touchYY - 20, null);
                mVH.img_control_area.setImageBitmap(resultBitmap);
                mVH.img_control_area.invalidate();

                // 表示用座標値を計算、前進、旋回最大値を超えないように補正
                int dispX = Math.abs(touchX - centerX);
                int dispY = Math.abs(touchY - centerY);
                // Pixel offsets become units. With rateX 20 and dispX 150, zfX is 7.5. That is
                // above half of full scale (5), so it is rounded half-up to 8. A value of 4.6
                // stays unrounded and the int cast below makes it 4.
                float zfX = (float)dispX / rateX;
                float zfY = (float)dispY / rateY;
                if(zfX > (mCntrlAreaX / 2)){
                    zfX = (new BigDecimal(zfX)).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                }
                if(zfY > (mCntrlAreaY / 2)){
                    zfY = (new BigDecimal(zfY)).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
                }
                int touchXX_ = (int)zfX;
                int touchYY_ = (int)zfY;

                // 左右のパルス値を計算
                float reqLeft = 0.0f;
                float reqRight = 0.0f;
                // Cleared on every sample. Only the pure-sideways branch sets it again.
                mIsPivotTurn = false;
                // A sideways drag with no forward units spins in place, with equal and opposite
                // speeds from getMotorRevPivot. Right of centre drives left forward and right
                // backward, and left of centre does the reverse.
                if((touchXX_ > 0) && (touchYY_ == 0)){
                    zfX = getMotorRevPivot(touchXX_);

                    // mCntrlAreaOldY is not updated in this branch, so one forward or back sample
                    // before a sideways slide keeps the drag flagged as a pivot until release.
                    if(mCntrlAreaOldY != 0){
                        mIsPivotTurn = true;
                    }

                    if(touchX > centerX){
                        // R
                        reqLeft = zfX;
                        reqRight = -1 * zfX;
                    } else {
                        reqLeft = -1 * zfX;
                        reqRight = zfX;
                    }
                } else if((touchX < centerX) && (touchY < centerY)){
                    // R
                    reqLeft = getMotorRev(touchXX_,touchYY_);
                    reqRight = getMotorRev(touchYY_);
                    mCntrlAreaOldY = touchYY_;
                } else if((touchX < centerX) && (touchY > centerY)){
                    // B
                    reqLeft = -1 * getMotorRev(touchXX_,touchYY_);
                    reqRight = -1 * getMotorRev(touchYY_);
                    mCntrlAreaOldY = touchYY_;
                } else if((touchX > centerX) && (touchY < centerY)){
                    // RR
                    reqLeft = getMotorRev(touchYY_);
                    reqRight = getMotorRev(touchXX_,touchYY_);
                    mCntrlAreaOldY = touchYY_;
                } else if((touchX > centerX) && (touchY > centerY)){
                    // BB
                    reqLeft = -1 * getMotorRev(touchYY_);
                    // A touch exactly on a centre line that none of the branches match leaves both
                    // speeds at 0, for example touchX equal to centerX.
                    reqRight = -1 * getMotorRev(touchXX_,touchYY_);
                    mCntrlAreaOldY = touchYY_;
                }
                mTargetL = (int)reqLeft;
                // Float speeds are truncated toward zero, so for example 349.9 is sent as 349.
                mTargetR = (int)reqRight;

                // パルス情報送信（CAN送信）
                sendCanMessage(mIsBlade, mTargetL, mTargetR);
            } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){

                // Release redraws the centred knob and forgets the forward amount, so the next
                // sideways drag is not treated as a pivot. The zero-speed request clears the queue
                // so it is posted even while a response is pending.
                initDrawControl();
                mCntrlAreaOldY = 0;

                mTargetL = 0;
                mTargetR = 0;
                sendCanMessage(mIsBlade, mTargetL, mTargetR,true);
            } else {
                // Other actions, such as extra pointers, are not consumed.
                return false;
            }
            return true;
        }
    };

    /**
     * 刈刃OnTouchListener
     */
    public View.OnTouchListener touchListenerBlade = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Touches are ignored until the key icon has been opened.
            if(!mIsKey){
                return false;
            }

            if(event.getAction() == MotionEvent.ACTION_DOWN){
                startBlade();
            }else if((event.getAction() == MotionEvent.ACTION_MOVE)){
                int x = (int)event.getAxisValue(0);
                int y = (int)event.getAxisValue(1);
                // During a drag the blade keeps running unless the finger leaves the blade view's
                // bounds. In that case it stops but the key stays open and its countdown restarts.
                if(!mIsBlade || !(x < 0 || y < 0 || x > mVH.img_blade.getWidth() || y > mVH.img_blade.getHeight())){
                    return true;
                }
                clearBlade();
            }else if(event.getAction() == MotionEvent.ACTION_UP){
                // Lifting the finger stops the blade and also closes the key, so each blade use
                // needs a fresh key tap.
                clearBlade();
                mVH.setIsOpenKey(false);
                mIsKey = false;
            }
            return true;
        }


        /**
         * 刈刃画像のセット、効果音、振動、アニメーションを添付<br>
         * 刈刃CAN送信Start
         */
        private void startBlade() {
            mVH.img_blade.setImageResource(R.drawable.img_blade_on);
            setBladeEffect();
            // Must come before startBladeAnimation, which starts mAnimRotate.
            setBladeAnimation();

            startBladeAnimation(true);

            // The countdown is cancelled so the key cannot close while the blade is held. onFinish
            // also checks mIsBlade for the same reason.
            if(mCountTimerKey!=null){
                mCountTimerKey.cancel();
            }
            // The blade-on request carries zero speeds and is posted directly, without waiting on
            // isRequested.
            sendCanMessageBlade(true);
        }

        /**
         * 刈刃画像のセット、アニメーションを添付<br>
         * 刈刃CAN送信Stop
         */
        private void clearBlade() {
            mVH.img_blade.setImageResource(R.drawable.img_blade);
            startBladeAnimation(false);
            // Restarting the 3.5 s countdown closes the key if the blade is not pressed again in
            // time.
            mCountTimerKey.start();
            sendCanMessageBlade(false);
        }

        /**
         * 刈刃アニメーション初期化
         */
        private void setBladeAnimation() {
            // The pivot point is given in pixels at the blade view's centre. One turn takes 500 ms
            // and repeats until cancelled.
            mAnimRotate = new RotateAnimation(
                    0.0f, 360.0f,
                    (mVH.img_blade.getWidth()/2), (mVH.img_blade.getHeight()/2));
            mAnimRotate.setDuration(500);
            mAnimRotate.setRepeatCount(Animation.INFINITE);
            mAnimRotate.setInterpolator(new LinearInterpolator());
        }

        /**
         * 刈刃効果音・振動を再生
         */
        private void setBladeEffect() {
            AudioManager audioMgr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            int streamVolume = audioMgr.getStreamVolume(AudioManager.STREAM_RING);
            int streamMaxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_RING);
            // The tone volume follows the ring stream as a percentage. For example, 5 of 7 gives
            // 71.
            int volume = (int) ((double)streamVolume / (double)streamMaxVolume * 100);
            try {
                // Any previous generator is released first, so only one is held at a time. A
                // failure to create or play the tone is printed, and vibration still follows.
                if(mToneG != null){
                    mToneG.release();
                }
                mToneG = new ToneGenerator(AudioManager.STREAM_SYSTEM, volume);
                mToneG.startTone(88);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 400 ms on every blade press.
            vibrator.vibrate(400);
        }
    };

    /**
     * キーOnTouchListener
     */
    private View.OnTouchListener touchListenerKey = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Key taps are ignored while the blade is running, so the key cannot be closed
            // mid-cut.
            if(mIsBlade){
                return false;
            }
            if(event.getAction() == MotionEvent.ACTION_DOWN){
                // Each press toggles the key. Closing it cancels the countdown, and opening it
                // starts the 3.5 s countdown.
                if(mIsKey){
                    mIsKey = false;
                    mVH.setIsOpenKey(false);
                    if(mCountTimerKey!=null){
                        mCountTimerKey.cancel();
                    }
                }else{
                    mIsKey = true;
                    mVH.setIsOpenKey(true);
                    mCountTimerKey.start();
                }
            }

            return true;
        }
    };
    ///////////////////////////////////////////////////////////////////////////////////////////////
    //endregion タッチイベント
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * InitializeComponent
     */
    private void initActivity() {
        // Views are bound first, because the listeners, the countdown's onFinish and
        // initDrawControl all use mVH.
        mVH = new ViewHolder();
        mVH.img_control_area = (ImageView)findViewById(R.id.image_control_area);
        mVH.img_key = (ImageView)findViewById(R.id.image_key);
        mVH.img_blade = (ImageView)findViewById(R.id.image_blade);

        initListener();
        initCountDownTimer();
        initDrawControl();
    }

    /**
     * Set Listener.
     */
    private void initListener() {
        mVH.img_control_area.setOnTouchListener(touchListener);
        mVH.img_key.setOnTouchListener(touchListenerKey);
        mVH.img_blade.setOnTouchListener(touchListenerBlade);
    }

    /**
     * Initialize CountDownTimer for key.
     */
    private void initCountDownTimer() {
        // Runs for 3.5 s with ticks ignored. onFinish closes the key only if it is still open and
        // the blade is not running.
        mCountTimerKey = new CountDownTimer(3500, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if(mIsKey && !mIsBlade){
                    mIsKey = false;
                    mVH.setIsOpenKey(false);
                }
            }
        };
    }

    /**
     * 無操作タイマー起動。
     */
    private void initControlTimer() {
        // Any earlier timer is cancelled before a new one is made, since a cancelled Timer cannot
        // schedule more tasks.
        try {
            mTimerControl.cancel();
            mTimerControl.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTimerControl = new Timer();
        TimerTask task = new TimerTask(){
            @Override
            public void run() {
                int sec;
                synchronized (ActivityRemocon.this) {
                    // The count goes up once a second under the same monitor that
                    // resetControlTimer uses.
                    sec = ++mNoTouchTimeSec;
                }

                // Under 60 s nothing happens. From then on each tick posts to the UI thread until
                // a touch resets the count.
                if (sec < 60) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The tag lookup keeps one dialog at a time. showNoControlDialog skips
                        // showing while not ONLINE, so it is retried every second.
                        Fragment f =
                                getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_DIALOG_TIME_OUT);
                        if (f != null) return;

                        showNoControlDialog();

                    }
                });
            }
        };
        // 1秒毎に実行
        mTimerControl.schedule(task,1000,1000);
    }

    /**
     * 無操作タイマーリセット。
     */
    private void resetControlTimer() {
        // Uses the same monitor as the timer task, so a reset never interleaves with an increment.
        synchronized (this) {
            mNoTouchTimeSec = 0;
        }
    }

///////////////////////////////////////////////////////////////////////////////////////////////
//region 描画
///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * イメージセット
     */
    private void initDrawControl() {

        Bitmap setBitmap =
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.img_control_area);
        // The canvas takes the size of the decoded control-area drawable rather than the view. The
        // knob is scaled to 0.35 and centred. For example, a 100×100 knob becomes 35×35, drawn at
        // the centre minus 17 on each axis.
        Bitmap resultBitmap =
                Bitmap.createBitmap(setBitmap.getWidth(),
                        setBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(resultBitmap);

        setBitmap =
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.img_control);
        int orgWidth  = setBitmap.getWidth();
        int orgHeight = setBitmap.getHeight();
        double resize = 0.35;
        int dstWidth  = (int)(orgWidth * resize);
        int dstHeight = (int)(orgHeight * resize);
        Bitmap dstBitmap = Bitmap.createScaledBitmap(setBitmap, dstWidth, dstHeight, false);

        int x_ = (resultBitmap.getWidth() / 2) - (dstWidth / 2);
        int y_ = (resultBitmap.getHeight() / 2) - (dstHeight / 2);

        c.drawBitmap(dstBitmap, x_, y_, null);

        mVH.img_control_area.setImageBitmap(resultBitmap);
        mVH.img_control_area.invalidate();
    }

///////////////////////////////////////////////////////////////////////////////////////////////
//endregion 描画
///////////////////////////////////////////////////////////////////////////////////////////////

///////////////////////////////////////////////////////////////////////////////////////////////
//region ユーティリティ
///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 刈刃アニメーション開始、停止
     *
     * @param bStart true:開始 false:停止
     */
    private void startBladeAnimation(boolean bStart){
        // Sets the flag before starting or cancelling, so mIsBlade follows the animation state.
        mIsBlade = bStart;
        if(bStart){
            mVH.img_blade.startAnimation(mAnimRotate);
        } else {
            mAnimRotate.cancel();
        }
    }

    /**
     * 前進方向のモーター回転数計算
     *
     * @param pulse 前進方向の操作量
     * @return モーター回転数
     */
    private float getMotorRev(int pulse) {

        // Returns 0 when either value truncates to 0, which avoids dividing by zero. Otherwise the
        // speed is maxRev/opResolution per unit. For example, 1000 and 10 with pulse 7 give 700.
        if(((int)mGlobal.maxRev == 0) || ((int)mGlobal.opResolution == 0))
            return 0.0f;
        return (mGlobal.maxRev / mGlobal.opResolution) * pulse;
    }

    /**
     * 旋回内側のモーター回転数計算
     *
     * @param x 旋回方向の操作量
     * @param y 前進方向の操作量
     * @return 旋回内側のモーター回転数
     */
    private float getMotorRev(int x, int y) {

        if(((int)mGlobal.maxRev == 0) || ((int)mGlobal.slowTurnRate == 0)) return 0.0f;
        // Full forward speed is the same as in getMotorRev(int). The inner wheel loses
        // x/slowTurnRate of it. For example, forward 700 with slowTurnRate 10 and x 5 gives 700 −
        // 350 = 350, and at x 10 the inner wheel stops.
        float forwardRev = (mGlobal.maxRev / mGlobal.opResolution) * y;
        float turnRev = forwardRev / mGlobal.slowTurnRate * x;

        return (forwardRev - turnRev);
    }

    /**
     * 切り返し/超信地Left、Right回転数計算
     *
     * @param pulse 旋回方向の操作量
     * @return float 切り返し/超信地Left、Right回転数
     */
    private float getMotorRevPivot(int pulse) {

        if (((int) mGlobal.slowTurnRate) == 0 || ((int) mGlobal.pivotTurnRate) == 0) {
            return 0.0f;
        }
        // Copies into float locals so the division is done in float. For example, maxRev 1000,
        // slowTurn 10, pivotTurn 2 and pulse 5 give 1000/20×5 = 250.
        float maxRev = mGlobal.maxRev;
        float slowTurn = mGlobal.slowTurnRate;
        float pivotTurn = mGlobal.pivotTurnRate;
        return (maxRev / (slowTurn * pivotTurn)) * pulse;
    }

    /**
     * 電文送信要求<br>
     * 第４引数をfalseで送信
     *
     * @param keyOn キー
     * @param left 左
     * @param right 右
     */
    private void sendCanMessage(boolean keyOn, int left, int right){
        // Drag samples use this form and so wait for the previous response.
        sendCanMessage(keyOn, left, right, false);
    }

    /**
     * 電文送信要求<br>
     * 可能ならリクエスト送信
     *
     * @param keyOn キー
     * @param left 左
     * @param right 右
     * @param isClearQueue Queueをクリアして送信するか
     */
    private void sendCanMessage(boolean keyOn, int left, int right,boolean isClearQueue){
        // CAN要求送信(0xD7 操作リモコン)
        boolean isSend = false;
        // The first sample of a pivot turn sends key state with zero speeds instead of speeds.
        // Later pivot samples fall through to the normal send. The first non-pivot sample
        // afterwards resets the counter and again sends zero speeds.
        if (mIsPivotTurn) {
            mCntPivotTurn++;
            if (mCntPivotTurn == 1) {
                isSend = true;
            }
        } else if (mCntPivotTurn >= 1) {
            mCntPivotTurn = 0;
            isSend = true;
        }
        if(isSend){
            sendCanMessageBlade(keyOn);

        } else {

            /* Receive待ちでない時、またはQueueクリア通知発行要求がある時のみ送信 */
            if (!isRequested || isClearQueue) {

                // Set on each post and cleared only by an OK 0xd7 response. While it stays set,
                // drag samples are dropped, so at most one waits unanswered and only the latest
                // sample after a response is sent.
                isRequested = true;

                // Queueクリア通知発行要求がある場合、Queueクリア通知発行。
                ArrayList<Object> requestList = new ArrayList<>();
                // The queue-clear marker goes first in the list, ahead of the request, so the
                // request is not discarded along with older ones.
                if (isClearQueue) {
                    UtilCommFragment.OnQueueClear clear = new UtilCommFragment.OnQueueClear();
                    requestList.add(clear);
                }
                requestList.add(MiimoRequest.request0xd7(true, keyOn, left, right));
                MiimoBus.get().post(requestList);

            }


        }
    }

    /**
     * 電文送信要求<br>
     * リクエスト送信 パルス情報は0固定
     *
     * @param keyOn キー
     */
    private void sendCanMessageBlade(boolean keyOn){
        // Always posts exactly one request and never checks or sets isRequested.
        ArrayList<Object> requestList = new ArrayList<>();
        requestList.add(MiimoRequest.request0xd7(true, keyOn, 0, 0));
        MiimoBus.get().post(requestList);
    }

///////////////////////////////////////////////////////////////////////////////////////////////
//endregion ユーティリティ
///////////////////////////////////////////////////////////////////////////////////////////////

///////////////////////////////////////////////////////////////////////////////////////////////
//region ダイアログ表示
///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * リモートコントロールOFFエラーダイアログ表示
     */
    private void showRemoconOffDialog(){

        GlobalContainer cont = (GlobalContainer)getApplication();
        // Shown only while the application is ONLINE and no dialog with this tag exists. Its OK
        // button finishes the activity.
        if(cont.appliState != GlobalContainer.AppliState.ONLINE) return;

        DialogFragment f =
                (DialogFragment)
                        getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_DIALOG_ERROR_SIG);
        if(f != null) return;

        DialogSimple fd = new DialogSimple();
        fd.setTitle(getResources().getString(R.string.label_error));
        fd.setMessage(getResources().getString(R.string.msg_remocon_error_1));
        fd.setOnClickDialogSimpleListener(new DialogSimple.OnClickDialogSimpleListener() {
            @Override
            public void onClickOk() {
                finish();
            }
        });
        UtilDialog.show(getSupportFragmentManager(), fd, FRAGMENT_TAG_DIALOG_ERROR_SIG);
    }

    /**
     * 無操作エラーダイアログ
     */
    private void showNoControlDialog(){

        GlobalContainer cont = (GlobalContainer)getApplication();
        if(cont.appliState != GlobalContainer.AppliState.ONLINE) return;

        // Any earlier timeout dialog is dismissed by tag before a new one is shown. Its OK button
        // finishes the activity, which also cancels the timer.
        UtilDialog.dismiss(this, FRAGMENT_TAG_DIALOG_TIME_OUT);

        DialogSimple fd = new DialogSimple();
        fd.setTitle(getResources().getString(R.string.label_error));
        fd.setMessage(getString(R.string.msg_remocon_error_2));
        fd.setOnClickDialogSimpleListener(new DialogSimple.OnClickDialogSimpleListener() {
            @Override
            public void onClickOk() {
                finish();
            }
        });
        UtilDialog.show(getSupportFragmentManager(), fd, FRAGMENT_TAG_DIALOG_TIME_OUT);
    }

///////////////////////////////////////////////////////////////////////////////////////////////
//endregion ダイアログ表示
///////////////////////////////////////////////////////////////////////////////////////////////

///////////////////////////////////////////////////////////////////////////////////////////////
//region CAN通信イベント
///////////////////////////////////////////////////////////////////////////////////////////////

    @Subscribe
    public void onWipCommunicationEvent(WipCommunicationEvent event){

        WipCommunicationEvent.Result res = event.getResult();

        if(res == WipCommunicationEvent.Result.RESULT_OK){

            try{
                // Only 0xd7 responses are handled. OK responses of other types leave isRequested
                // as it is.
                if(event.getResponseType() == MiimoCommand.D7_OPERATE_REMOCON){ //リモコンモード
                    WipDataBasicPacket receivePacket = event.getResponsePacket();
                    MiimoResponse toolInf = new MiimoResponse(receivePacket);
                    MiimoResponse.Res0xd7 res0xd7;
                    res0xd7 = (MiimoResponse.Res0xd7)toolInf.getResponce();

                    // A remote mode of 0 shows the error dialog and returns before isRequested is
                    // cleared. From then on only queue-clearing sends, such as release or pause,
                    // are posted.
                    if(res0xd7 != null && res0xd7.rem_RemoconMode == 0){
                        showRemoconOffDialog();
                        return;
                    }

                    isRequested = false;

                }
            }catch(Exception e){
                // A parse failure is printed and also leaves isRequested set.
                e.printStackTrace();
            }

        }else if(res == WipCommunicationEvent.Result.RESULT_ERROR) {
            // Both error and disconnect results show the same dialog. Any other result is ignored.
            showRemoconOffDialog();
        }else if(res == WipCommunicationEvent.Result.RESULT_DISCON){
            showRemoconOffDialog();

        }

    }

///////////////////////////////////////////////////////////////////////////////////////////////
//endregion CAN通信イベント
///////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * Bluetooth 切断中フラグ取得。
     *
     * @param requestCode リクエストコード
     * @param resultCode リザルトコード
     * @param data インテント
     * @return true : 切断中, false : 切断中でない(リクエストコードが異なる、data == null など)
     */
    public static boolean isDisconnectInRemocon(
            int requestCode, int resultCode, @Nullable Intent data) {

        // The & binds tighter than &&, so this reads as matching code AND (data present AND
        // cancelled). getBooleanExtra is reached only with non-null data.
        if (requestCode == ActivityRemocon.REQ_CODE_REMOCON
            && (data != null) & (resultCode == RESULT_CANCELED)) {
            // A missing extra defaults to false. For example, a cancelled result whose intent
            // lacks the key gives false.
            return data.getBooleanExtra(
                    ActivityRemocon.EXTRA_KEY_IS_DISCONNECT_IN_REMOCON, false);
        } else {
            return false;
        }
    }
}
