/*
 * Shows the last wizard screen and finishes the setup. Once the host activity exists, it finds the
 * OK button and the character image in the activity's view tree. It sets the image from the
 * "MiimoCharacter" preference and hides the step indicator when the host is an
 * ActivityManageWizard. Pressing OK sends wizard state 6 through MiimoCanManager and then calls
 * the completion listener, if one is set.
 */
package com.ralvivia.miimonitor.fragment.wizard;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.ActivityManageWizard;
import com.ralvivia.miimonitor.dialog.DialogAppSetFavorite;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;

public class FragmentWizardComplete extends Fragment {

    private ViewHolder mVH;
    /**
     * Null until setOnSetupCompleteListener is called; the OK handler then sends the state but
     * skips the callback.
     */
    private OnSetupCompleteListener setupCompleteListener;

    public interface OnSetupCompleteListener {
        public void onComplete();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wizerd_complete, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        mVH = new ViewHolder();

        mVH.btn_ok = (Button) getActivity().findViewById(R.id.btn_ok);

        // 캐릭터 아이콘 변경
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // getString returns null when the key is absent, and the enum's valueOf throws on null
            // or on an unknown name; the catch below then leaves the layout's own image in place.
            DialogAppSetFavorite.CharaType type = DialogAppSetFavorite.CharaType.valueOf(preferences.getString("MiimoCharacter", null));
            ((ImageView) getActivity().findViewById(R.id.f_wic_imageView)).setImageResource(type.getFavImage());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The instanceof check lets this fragment sit in another activity without a
        // ClassCastException; the step indicator is then left alone.
        if (getActivity() instanceof ActivityManageWizard) {
            ((ActivityManageWizard) getActivity()).noStepImage();
        }

        initListener();
    }

    private void initListener() {
        mVH.btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is sent before the listener runs, so anything the listener does
                // happens after the send.
                MiimoCanManager.sendSetupWizardState(6);
                if (setupCompleteListener != null) {
                    setupCompleteListener.onComplete();
                }
            }
        });
    }

    public void setOnSetupCompleteListener(OnSetupCompleteListener setupCompleteListener) {
        this.setupCompleteListener = setupCompleteListener;
    }

    private class ViewHolder {
        private Button btn_ok;
    }
}
