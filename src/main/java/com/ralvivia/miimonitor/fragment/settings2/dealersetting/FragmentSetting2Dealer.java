/*
 * Turns clicks on four buttons in the dealer settings menu into calls on one listener that the
 * host sets. The layout is inflated in onCreateView and the activity is saved there. The buttons
 * are then looked up and wired in onActivityCreated, after the activity's view hierarchy exists.
 * The fragment takes no action of its own when a button is clicked; it only forwards the click.
 */
package com.ralvivia.miimonitor.fragment.settings2.dealersetting;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.GlobalContainer;

public class FragmentSetting2Dealer extends Fragment{

    private OnSettingDealerListener dealerListener;
    private GlobalContainer mGcontainer;
    private Activity mParent;
    ViewHolder mVH;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Saved here because initView, which runs later from onActivityCreated, needs the activity
        // to reach the Application.
        mParent = getActivity();
        return inflater.inflate(R.layout.fragment_setting2_dealer, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initView();
    }

    private void initView() {
        // Throws ClassCastException unless the app's Application class is GlobalContainer.
        mGcontainer = (GlobalContainer) mParent.getApplication();
        mVH = new ViewHolder();

        // Searched in the whole activity hierarchy, not this fragment's own view, so these ids
        // must not also belong to another view the activity shows.
        mVH.btn_show_room = getActivity().findViewById(R.id.btn_show_room);
        mVH.btn_demo = getActivity().findViewById(R.id.btn_demo);
        mVH.btn_history = getActivity().findViewById(R.id.btn_history);
        mVH.btn_back = getActivity().findViewById(R.id.btn_back);

        initListener();
    }

    private void initListener() {
        mVH.btn_show_room.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A click that comes before any listener is set is ignored; the same holds for
                // every button below.
                if (dealerListener != null) dealerListener.onClickShowRoom();
            }
        });

        mVH.btn_demo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (dealerListener != null) dealerListener.onClickDemo();
            }
        });

        mVH.btn_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (dealerListener != null) dealerListener.onClickHistory();
            }
        });

        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (dealerListener != null) dealerListener.onClickBack();
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null makes every button a no-op.
     */
    public void setOnSettingDealerListener(final OnSettingDealerListener listener){
        this.dealerListener = listener;
    }

    /**
     * Implemented by the host; each wired button calls exactly one of these methods.
     */
    public interface OnSettingDealerListener {
        void onClickShowRoom();
        void onClickDemo();
        void onClickHistory();
        void onClickDiagnostic();
        void onClickBack();
    }

    private class ViewHolder {
        private Button btn_show_room;
        private Button btn_demo;
        private Button btn_history;
        private Button btn_back;
    }
}
