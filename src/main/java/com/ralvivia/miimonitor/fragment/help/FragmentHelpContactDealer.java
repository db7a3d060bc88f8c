/*
 * Asks whether to attach the error history before contacting the dealer and hands the choice to a
 * listener. Views are looked up through the activity once it is created, Next puts the checkbox
 * state into a Bundle under BUNDLE_KEY_IS_SEND_HISTORY for onNext, and Back calls onBack. Both
 * buttons do nothing until setOnHelpContactDealerListener has been called. The image shows the
 * character stored in default shared preferences.
 */
package com.ralvivia.miimonitor.fragment.help;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.dialog.DialogAppSetFavorite;
import com.ralvivia.miimonitor.utility.UtilAppli;

public class FragmentHelpContactDealer extends Fragment {

    private ViewHolder mVH;
    private OnHelpContactDealerListener mListener;

    /**
     * Read by FragmentHelpContactDealer2.setData to decide whether history is gathered and
     * attached to the message.
     */
    public static final String BUNDLE_KEY_IS_SEND_HISTORY = "BUNDLE_KEY_IS_SEND_HISTORY";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_contact_dealer, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because ViewHolder finds its views through the
        // activity, which can reach this fragment's inflated layout only after it is attached.
        initView();
    }

    private void initView() {
        mVH = new ViewHolder(getActivity());
        mVH.btnSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    Bundle bundle = new Bundle();
                    // The checked state is read even when the checkbox is hidden while offline, so
                    // a hidden box still passes whatever state it holds.
                    bundle.putBoolean(BUNDLE_KEY_IS_SEND_HISTORY, mVH.chkErrHistory.isChecked());
                    mListener.onNext(bundle);
                }
            }
        });

        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBack();
                }
            }
        });
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing preference falls back to the name of type A.
        String str = sharedPreferences.getString("MiimoCharacter", DialogAppSetFavorite.CharaType.A.name());
        // valueOf throws for a stored name that matches no CharaType, and the catch then shows
        // type A's image instead.
        try {
            DialogAppSetFavorite.CharaType type =
                    DialogAppSetFavorite.CharaType.valueOf(str);
            mVH.img.setImageResource(type.getFavImage());
        } catch (Exception e) {
            mVH.img.setImageResource(DialogAppSetFavorite.CharaType.A.getFavImage());
            e.printStackTrace();
        }

    }

    public void setOnHelpContactDealerListener(OnHelpContactDealerListener listener) {
        mListener = listener;
    }

    private static class ViewHolder {

        private Button btnSendMsg, btn_back;
        private CheckBox chkErrHistory;
        private ImageView img;

        public ViewHolder(Activity act) {
            // Lookups go through the whole activity hierarchy, so these IDs must not be reused by
            // another visible layout.
            btnSendMsg = (Button) act.findViewById(R.id.btn_send_message);
            chkErrHistory = (CheckBox) act.findViewById(R.id.chk_err_history);
            btn_back = (Button) act.findViewById(R.id.btn_back);
            img = (ImageView) act.findViewById(R.id.f_hcd_img_mii);

            chkErrHistory.setVisibility(
                    UtilAppli.isOffline(act) ? View.GONE : View.VISIBLE);
        }

    }

    public interface OnHelpContactDealerListener {
        void onNext(Bundle bundle);
        void onBack();
    }
}
