/*
 * Shows a full-screen dialog with a transparent background. Its title, message, buttons, progress
 * indicator, list, explanation image and checkbox are each shown or hidden according to keys in
 * the arguments Bundle, which Builder fills. onCreateDialog inflates the layout and initView
 * applies the Bundle. A button click dismisses the dialog and posts a CvDialogEvent on
 * CustomViewBus with the request code, the checked list position and the checkbox state. A
 * positive TIMER value makes show start a Timer that closes the dialog and posts a positive event,
 * and onDismiss stops that timer and posts an OnDismiss event carrying the request code.
 */
package com.ralvivia.miimonitor.customviews.map.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;
import com.ralvivia.miimonitor.customviews.map.eventbus.CvDialogEvent;
import com.ralvivia.miimonitor.utility.UtilDialog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * カスタムビューのダイヤログ
 */
public class CvDialog extends DialogFragment {
    //===========================================================
    // 定数
    //===========================================================
    public static final String MESSAGE = "MESSAGE";
    /**
     * Bundle keys shared by Builder and initView; for most string keys, a null or absent value
     * hides the matching view.
     */
    public static final String TITLE = "TITLE";
    public static final String TITLE_DRAWABLE = "TITLE_DRAWABLE";
    public static final String OK = "OK";
    public static final String CANCEL = "CANCEL";
    public static final String SKIP = "SKIP";
    public static final String PROGRESS = "PROGRESS";
    public static final String IS_CANCELABLE = "IS_CANCELABLE";
    public static final String REQUEST_CODE = "REQUEST_CODE";
    public static final String LIST = "LIST";
    /**
     * Delay in milliseconds before show auto-dismisses; zero, negative values, or an absent key
     * (read as -1) start no timer.
     */
    public static final String TIMER = "TIMER";
    public static final String IMAGE = "IAMGE";
    public static final String CHECK_BOX = "CHECK_BOX";
    public static final String CHECK_BOX_IS_CHECKED = "CHECK_BOX_IS_CHECKED";

    //===========================================================
    // フィールド
    //===========================================================
    private ListView mListView;
    /**
     * Assigned in initView; its checked state is copied into every click event.
     */
    private CheckBox mCheckBox;
    /**
     * Set when show schedules the auto-dismiss, and cleared again when onDismiss cancels it.
     */
    private Timer mDismissTimer;

    //===========================================================
    // イベントリスナ
    //===========================================================
    // クリックされた
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses before building the event; the list and checkbox fields are still read
            // afterwards.
            dismiss();
            Bundle args = getArguments();
            // -1 is posted when there are no arguments or no REQUEST_CODE was set.
            int requestCode = -1;
            if (args != null) {
                requestCode = args.getInt(REQUEST_CODE, -1);
            }

            CvDialogEvent event = new CvDialogEvent(
                    CvDialogEvent.DialogEvent.getFromId(v.getId()),
                    v,
                    requestCode);
            // mListView is set only when a LIST was supplied; otherwise the event keeps
            // selectItemPostion at -1.
            if(mListView != null) {
                event.setSelectItemPosition(mListView.getCheckedItemPosition());
            }
            event.isCheck = mCheckBox.isChecked();

            // Otto delivers synchronously on this thread to every subscriber for CvDialogEvent on
            // the shared bus.
            CustomViewBus.get().post(event);
        }
    };

    //===========================================================
    // ライフサイクル
    //===========================================================
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        // Window features must be requested before setContentView, so this call has to come before
        // the layout is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_map_nov);

        // 背景透過
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs after setContentView because initView looks up views inside the dialog's content.
        initView(dialog);
        return dialog;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        super.show(manager, tag);
        if(getArguments() != null) {
            int dissmissTimer = getArguments().getInt(TIMER, -1);
            // Example: a TIMER of 3000 closes the dialog about three seconds after show, unless
            // onDismiss cancels the timer first.
            if(dissmissTimer > 0) {
                // 指定時間後に自動で閉じて肯定イベントを通知
                mDismissTimer = new Timer();
                // The TimerTask runs on the Timer's background thread, so the work is handed to
                // the UI thread before it touches the dialog.
                mDismissTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismisses by the same tag that show was called with.
                                UtilDialog.dismiss(getActivity(), tag);
                                Bundle args = getArguments();
                                int requestCode = -1;
                                if (args != null) {
                                    requestCode = args.getInt(REQUEST_CODE, -1);
                                }
                                // A timeout counts as a positive answer; no view was clicked, so
                                // the view is null and no list position or checkbox state is
                                // filled.
                                CvDialogEvent event = new CvDialogEvent(
                                        CvDialogEvent.DialogEvent.POSITIVE, null,
                                        requestCode);
                                CustomViewBus.get().post(event);
                            }
                        });
                    }
                }, dissmissTimer);
            }
        }
    }

    /**
     * Applies the arguments Bundle to the views; with no arguments, only the progress indicator is
     * hidden and the click listeners are attached, and everything else keeps the layout defaults.
     */
    private void initView(Dialog d) {

        // The progress indicator shows whenever PROGRESS holds any string; only its presence is
        // tested.
        Bundle args = getArguments();

        // プログレスの表示
        d.findViewById(R.id.dmn_prog).setVisibility(
                (args != null && args.getString(PROGRESS) != null) ? View.VISIBLE : View.GONE);

        // ボタンのクリック
        d.findViewById(R.id.dmn_btn_positive).setOnClickListener(mOnClickListener);
        // All three buttons share one listener, and getFromId tells them apart by view id.
        d.findViewById(R.id.dmn_btn_negative).setOnClickListener(mOnClickListener);
        d.findViewById(R.id.dmn_btn_3rd).setOnClickListener(mOnClickListener);

        if(args != null) {

            // タイトル・メッセージ
            String title = args.getString(TITLE);
            // Without a title, the whole title row, image included, is hidden and TITLE_DRAWABLE
            // is ignored.
            if(title != null) {
                ((TextView) d.findViewById(R.id.dmn_txt_title)).setText(title);
                // タイトルイメージ
                int drawable = args.getInt(TITLE_DRAWABLE, -1);
                // -1 is the default for an absent drawable; setTitleDrawable never stores 0, so a
                // stored value is a resource id.
                ImageView img = (ImageView) d.findViewById(R.id.dmn_img_title);
                // 画像指定あり
                if(drawable != -1) {
                    img.setImageResource(drawable);

                    // 画像指定なし
                } else {
                    img.setVisibility(View.GONE);
                }

            } else {
                d.findViewById(R.id.dmn_ll_title).setVisibility(View.GONE);
            }

            String message = args.getString(MESSAGE);
            ((TextView) d.findViewById(R.id.dmn_txt_message)).setText(message);
            // The message row is hidden only when MESSAGE is null; an empty string still shows it.
            d.findViewById(R.id.dmn_ll2).setVisibility(message != null ? View.VISIBLE : View.GONE);

            // Each button's visibility follows whether its label is non-null.
            Button positive = (Button) d.findViewById(R.id.dmn_btn_positive);
            String ok = args.getString(OK);
            positive.setText(ok);
            positive.setVisibility(ok != null ? View.VISIBLE : View.GONE);
            Button negative = (Button) d.findViewById(R.id.dmn_btn_negative);
            String cancel = args.getString(CANCEL);
            negative.setText(cancel);
            negative.setVisibility(cancel != null ? View.VISIBLE : View.GONE);
            Button third = (Button) d.findViewById(R.id.dmn_btn_3rd);
            String skip = args.getString(SKIP);
            third.setText(skip);
            third.setVisibility(skip != null ? View.VISIBLE : View.GONE);

            // With no label for any of the three buttons, the whole button bar is hidden as well.
            if (args.getString(OK) == null
                    && args.getString(CANCEL) == null
                    && args.getString(SKIP) == null) {
                d.findViewById(R.id.dmn_ll_buttons).setVisibility(View.GONE);
            }

            // リストがセットされた場合は表示する
            if (args.getStringArrayList(LIST) != null) {
                // The list layout is inflated into dmn_ll only when LIST is present, so mListView
                // stays null otherwise.
                LinearLayout v = (LinearLayout) d.findViewById(R.id.dmn_ll);
                v.setVisibility(View.VISIBLE);
                // リストの設定
                View view2 = d.getLayoutInflater().inflate(R.layout.dialog_map_nov_2,null);
                v.addView(view2);

                ArrayList<String> lang = args.getStringArrayList(LIST);
                mListView = (ListView) v.findViewById(R.id.dmn2_list);

                // Each string is shown with the dialog_map_nov_item row layout.
                ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                        R.layout.dialog_map_nov_item, lang);
                mListView.setAdapter(adapter);
                mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Pre-checks the first row, so the posted position is 0 unless the user picks
                // another.
                mListView.setItemChecked(0, true);
            }

            // -1 marks that there is no explanation image, since setExplainImage skips resource id
            // 0.
            int explainImage = args.getInt(IMAGE, -1);
            boolean hasImage = explainImage != -1;
            ImageView explainImageView = (ImageView) d.findViewById(R.id.dmn_img_explain);
            explainImageView.setVisibility(hasImage ? View.VISIBLE : View.GONE);
            if(hasImage) {
                explainImageView.setImageResource(explainImage);
            }

            String checkFlag = args.getString(CHECK_BOX, null);
            // TextUtils.isEmpty treats null and an empty string alike, so either one hides the
            // checkbox; its checked state is still applied and reported.
            boolean enableCheckflag = !TextUtils.isEmpty(checkFlag);
            mCheckBox = (CheckBox) d.findViewById(R.id.dmn_checkBox);
            mCheckBox.setVisibility(enableCheckflag ? View.VISIBLE:View.GONE);
            mCheckBox.setText(checkFlag);
            boolean isChecked = args.getBoolean(CHECK_BOX_IS_CHECKED, false);
            mCheckBox.setChecked(isChecked);

            // キャンセル可能の設定
            boolean isCancel = args.getBoolean(IS_CANCELABLE, true);
            // Cancelable defaults to true; the flag is set on the Dialog for back presses and
            // outside touches, and on the fragment as well.
            d.setCancelable(isCancel);
            d.setCanceledOnTouchOutside(isCancel);
            setCancelable(isCancel);
        }



    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Stops a pending auto-dismiss so it cannot fire after the dialog was closed another way;
        // purge drops the cancelled task from the queue.
        if(mDismissTimer != null) {
            try {
                mDismissTimer.cancel();
                mDismissTimer.purge();
                mDismissTimer = null;

            } catch(Exception e) {
                // A failure while stopping the timer is only printed, so the OnDismiss event below
                // is still posted.
                e.printStackTrace();
            }
        }

        // OnDismiss is posted on every dismissal, including button clicks and the timer, with -1
        // as the fallback request code.
        Bundle args = getArguments();
        int requestCode = -1;
        if (args != null) {
            requestCode = args.getInt(REQUEST_CODE, -1);
        }

        CvDialogEvent.OnDismiss o = new CvDialogEvent.OnDismiss();
        o.requestCode = requestCode;
        CustomViewBus.get().post(o);
    }

    //===========================================================
    // クラス
    //===========================================================

    public static class Builder {

        /**
         * Collects every option as a Bundle entry; create() hands this Bundle to the new fragment
         * as its arguments.
         */
        private Bundle b = new Bundle();
        private boolean cancelable;

        /** 生成 */
        public DialogFragment create() {
            // The Bundle is read only later, in onCreateDialog and show, so the options take
            // effect when the dialog is shown.
            CvDialog f = new CvDialog();
            f.setArguments(b);
            return f;
        }

        /** リクエストコード設定 */
        public Builder setRequestCode(int code) {
            // Subscribers use this code to match events to this dialog; without it they receive
            // -1.
            b.putInt(REQUEST_CODE, code);
            return this;
        }

        /** タイトル設定 */
        public Builder setTitle(String title) {
            b.putString(TITLE, title);
            return this;
        }

        /** メッセージ設定 */
        public Builder setMessage(String message) {
            b.putString(MESSAGE, message);
            return this;
        }

        /** 肯定ボタン設定 */
        public Builder setPositive(String message) {
            b.putString(OK, message);
            return this;
        }

        /** 否定ボタン設定 */
        public Builder setNegative(String message) {
            b.putString(CANCEL, message);
            return this;
        }

        /**
         * Only presence matters: true stores an empty string, which shows the progress indicator,
         * and false stores null, which hides it.
         */
        public Builder setProgress(boolean isSet) {
            b.putString(PROGRESS, isSet ?"" : null);
            return this;
        }

        /**
         * Without this call the dialog is cancelable, since initView defaults IS_CANCELABLE to
         * true.
         */
        public Builder setCancelable(boolean bl) {
            b.putBoolean(IS_CANCELABLE, bl);
            return this;
        }

        /**
         * A supplied list is shown in single-choice mode with the first item checked.
         */
        public Builder setStringArrayList(ArrayList<String> arrayList) {
            b.putStringArrayList(LIST, arrayList);
            return this;
        }

        /**
         * A resId of 0 leaves the key unset, so initView reads -1 and hides the image.
         */
        public Builder setExplainImage(int resId) {
            if(resId != 0) {
                b.putInt(IMAGE, resId);
            }

            return this;
        }

        /**
         * Resolves the string resource and then delegates; a resId of 0 leaves the checkbox unset
         * and hidden.
         */
        public Builder setCheckBox(Context context, int resId, boolean isSelected) {

            if(resId != 0) {
                return setCheckBox(context.getString(resId),isSelected);
            }

            return this;
        }
        /**
         * A null or empty msg hides the checkbox, though isSelected is still stored and posted.
         */
        public Builder setCheckBox(String msg, boolean isSelected) {
            b.putString(CHECK_BOX, msg);
            b.putBoolean(CHECK_BOX_IS_CHECKED, isSelected);
            return this;
        }

        /**
         * A resId of 0 is ignored, leaving TITLE_DRAWABLE absent so the title image is hidden; the
         * image appears only when a title is also set.
         */
        public Builder setTitleDrawable(int resId) {
            if(resId != 0) {
                b.putInt(TITLE_DRAWABLE, resId);
            }

            return this;
        }
    }
}
