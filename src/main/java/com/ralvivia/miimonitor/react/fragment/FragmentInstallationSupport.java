/*
 * Turns taps on four buttons into section ids from MiimoReactModule for a listener that the host
 * supplies. The layout is inflated in onCreateView, but the buttons are looked up only in
 * onActivityCreated, and through the activity rather than the fragment's view. So the fragment's
 * layout must already be attached to the activity by then.
 */
package com.ralvivia.miimonitor.react.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.react.modules.MiimoReactModule;

/**
 * Native menu of support sections. Each button passes its section id to the listener, which the
 * host must register with setOnSupportSectionListener.
 */
public class FragmentInstallationSupport extends Fragment {

    private ViewHolder mVH;
    private OnSupportSectionListener supportSectionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_support, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lookups go through getActivity(), which can find these ids only once the view returned
        // above is in the activity's hierarchy. That is why this is done here rather than in
        // onCreateView.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onActivityCreated having created the holder, which the fragment lifecycle runs
        // before onResume.
        mVH.onResume();
    }

    private void initView() {
        mVH = new ViewHolder(getActivity());
        initListener();
    }

    private void initListener() {

        mVH.btn_sales.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before a listener is registered are dropped, not queued.
                if (supportSectionListener != null) {
                    supportSectionListener.onClickInstallationSupportSection(MiimoReactModule.SECTION_SALES);
                }
            }
        });
        mVH.btn_installation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (supportSectionListener != null) {
                    supportSectionListener.onClickInstallationSupportSection(MiimoReactModule.SECTION_INSTALLATION);
                }
            }
        });
        mVH.btn_troubleshooting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (supportSectionListener != null) {
                    supportSectionListener.onClickInstallationSupportSection(MiimoReactModule.SECTION_TROUBLESHOOTING);
                }
            }
        });
        mVH.btn_dealer_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (supportSectionListener != null) {
                    supportSectionListener.onClickInstallationSupportSection(MiimoReactModule.SECTION_DEALER_MODE);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener, and null stops delivery. This can be called before or after
     * the view exists, since the click handlers read the field at tap time.
     */
    public void setOnSupportSectionListener(OnSupportSectionListener listener) {
        supportSectionListener = listener;
    }

    /**
     * Holds the activity and the four buttons. activity.findViewById returns the first match in
     * the whole window, so a duplicate id elsewhere in the activity would be picked up instead.
     */
    private static class ViewHolder {
        private final Activity activity;
        private Button btn_sales;
        private Button btn_installation;
        private Button btn_troubleshooting;
        private Button btn_dealer_mode;

        public ViewHolder(Activity activity) {
            this.activity = activity;
            btn_sales = (Button) activity.findViewById(R.id.btn_sales);
            btn_installation = (Button) activity.findViewById(R.id.btn_installation);
            btn_troubleshooting = (Button) activity.findViewById(R.id.btn_troubleshooting);
            btn_dealer_mode = (Button) activity.findViewById(R.id.btn_dealer_mode);
        }

        public void onResume() {}
    }

    public interface OnSupportSectionListener {
        /**
         * When sent from this fragment, type is SECTION_SALES, SECTION_INSTALLATION,
         * SECTION_TROUBLESHOOTING or SECTION_DEALER_MODE.
         */
        void onClickInstallationSupportSection(String type);
    }
}
