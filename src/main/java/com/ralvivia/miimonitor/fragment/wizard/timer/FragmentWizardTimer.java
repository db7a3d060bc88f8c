/*
 * Shows step 4 of the wizard, where the user chooses between the automatic and manual timer and
 * sees the recommended work time. Views are looked up through the activity once it exists, the
 * radio group starts on the automatic choice, and Next passes 0 for automatic or 1 otherwise to
 * the listener. The work-time text is read once from the shared setup-wizard table when the holder
 * is built.
 */
package com.ralvivia.miimonitor.fragment.wizard.timer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageWizard;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

/**
 * タイマータイプ選択
 */
public class FragmentWizardTimer extends Fragment {

    private ViewHolder mVH;
    private OnTimerSetupListener timerSetupListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No holder is made here; the views are found later through the activity in
        // onActivityCreated.
        return inflater.inflate(R.layout.fragment_wizerd_timer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 初期化
        initView();
    }

    /**
     * 初期化
     */
    private void initView() {

        // The holder resolves its ids against the activity's whole view tree, not against the view
        // returned by onCreateView.
        mVH = new ViewHolder(getActivity());

        // ステップのイメージを設定
        if (getActivity() instanceof ActivityManageWizard) {
            ((ActivityManageWizard) getActivity()).setStepImage(R.drawable.img_wizerd_step_4);
        }

        // リスナー登録
        initListener();
    }

    /**
     * リスナー登録
     */
    private void initListener() {

        // 「次へ」ボタン
        mVH.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerSetupListener != null) {
                    // The listener receives the code from getAutoOrManual, 0 for automatic and 1
                    // for anything else.
                    timerSetupListener.onClickNext(mVH.getAutoOrManual());
                }
            }
        });

        // 「戻る」ボタン
        mVH.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerSetupListener != null) {
                    timerSetupListener.onClickBack();
                }
            }
        });

    }

    public void setOnTimerSetupListener(OnTimerSetupListener timerSetupListener) {
        this.timerSetupListener = timerSetupListener;
    }

    /**
     * onClickNext receives 0 for automatic and 1 for manual or no choice.
     */
    public interface OnTimerSetupListener {
        /**
         * 次へ
         */
        void onClickNext(int autoOrManual);

        /**
         * 戻る
         */
        void onClickBack();

    }

    /**
     * Static, so it holds no reference to the fragment; it keeps only the views it looks up.
     */
    private static class ViewHolder {

        /**
         * 1日のどの時間帯に作業するかのラジオボタン
         */
        private RadioGroup radioAutoOrManual;
        /**
         * 作業時間
         */
        private TextView textWorkTime;
        /**
         * 戻るボタン
         */
        private Button btnBack;
        /**
         * 次へボタン
         */
        private Button btnNext;

        ViewHolder(Activity activity) {
            radioAutoOrManual = (RadioGroup) activity.findViewById(R.id.radio_gr_setup);
            textWorkTime = (TextView) activity.findViewById(R.id.text_work_time);
            btnBack = (Button) activity.findViewById(R.id.btn_back);
            btnNext = (Button) activity.findViewById(R.id.btn_next);

            // The recommended hours are read once at construction, so a later change to the table
            // value does not update this text. The empty-string concatenation turns the value into
            // text before it is shown.
            textWorkTime.setText(MiimoCanPageTable.SetupWizard.recommend_work_hour.val + "");

            // 初期値は自動
            radioAutoOrManual.check(R.id.radio_auto);
        }

        /**
         * @return 自動が選択されている場合0、それ以外は1を返す
         */
        public int getAutoOrManual() {
            // With no button checked, getCheckedRadioButtonId returns -1, which is not radio_auto,
            // so the result is 1.
            return radioAutoOrManual.getCheckedRadioButtonId() == R.id.radio_auto ? 0 : 1;
        }
    }

}
