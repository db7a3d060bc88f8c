/*
 * Shows a full-screen start dialog that first asks, through radio buttons, whether to start in
 * auto, manual or return-home mode, and for manual or home then shows a panel of selectable
 * layouts. Each layout is tied to a Req0xd5 Work or Stop value; tapping one highlights it and
 * records it as selectedFl. The OK button either switches from the radio screen to a panel, or
 * builds a 0xd5 request from the selected value, posts it as a list on MiimoBus, tells the
 * optional listener which value was chosen, and closes the dialog. changeScreen keeps state and
 * the visible screen in step.
 */
package com.ralvivia.miimonitor.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.home.CvHomeStopInterval;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest.Req0xd5;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogStart extends DialogFragment{

    /**
     * RADIO is the first-step chooser and MANUAL and HOME are the second-step panels; state
     * decides what OK does.
     */
    private static enum KIND {RADIO, MANUAL, HOME};
    private KIND state = KIND.RADIO;
    private Button btn_ok;
    private RadioGroup radioGroup;
    private LinearLayout llMan;
    private FrameLayout selectedFl;
    private LinearLayout llHom;
    /**
     * llid maps a layout id to its view; lls maps each view to the Work or Stop value it stands
     * for.
     */
    private HashMap<Integer, FrameLayout> llid;
    private HashMap<FrameLayout, Object> lls ;
    private ScrollView scrollView;

    public interface OnClickDialogStartListener {
        public void onClickOk(MiimoRequest.Req0xd5.Work work);
        public void onClickOk(MiimoRequest.Req0xd5.Stop stop);
    }
    private OnClickDialogStartListener startListener;

    /**
     * Create Start dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = new Dialog(getActivity());

        // Remove the title
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Full Screen
        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // View of Layout
        dlg.setContentView(R.layout.dialog_start);
        // Window's back color to transparent
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Get resources
        btn_ok = (Button) dlg.findViewById(R.id.btn_ok);
        radioGroup = (RadioGroup) dlg.findViewById(R.id.dialog_start_rg);
        llMan = (LinearLayout) dlg.findViewById(R.id.dialog_start_ll_manual);
        llHom = (LinearLayout) dlg.findViewById(R.id.dialog_start_ll_home);
        scrollView = (ScrollView) dlg.findViewById(R.id.dialog_start_scv);
        // ar and ko are parallel: entry i of ar is the layout for entry i of ko, so layout_act2
        // maps to MANUAL_CHARGE and dialog_start_ll_stop to Stop.RETURN_HOME_INTERVAL; both must
        // keep the same length and order.
        int ar[] = {
                R.id.layout_act1,
                R.id.layout_act2,
                R.id.layout_act3,
                R.id.layout_act4,
                R.id.layout_act5,
                R.id.layout_act6,
                R.id.dialog_start_ll_stop
        };
        Object ko[] = {
                Req0xd5.Work.AUTOMODE,
                Req0xd5.Work.MANUAL_CHARGE,
                Req0xd5.Work.MANUAL_DYING,
                Req0xd5.Work.MANUAL_NCOUNT,
                Req0xd5.Work.RETURN_HOME_NEXTTIMER,
                Req0xd5.Work.RETURN_HOME_FOREVER,
                Req0xd5.Stop.RETURN_HOME_INTERVAL
        };
        llid = new HashMap<>();
        lls = new HashMap<>();
        for (int i = 0 ; i < ar.length ; ++i){
            FrameLayout l = (FrameLayout) dlg.findViewById(ar[i]);
            llid.put(ar[i], l);
            lls.put(l,ko[i]);
        }
        // changeScreen needs the views found above and initListener needs lls filled, so both run
        // after the loop.
        changeScreen(KIND.RADIO);
        initListener();

        return dlg;


    }

    private void initListener() {
        for (FrameLayout fl : lls.keySet()) {
            fl.setOnClickListener(layClickListener);
        }

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the radio screen, home and manual only switch to their panel and keep the
                // dialog open; auto skips the panel and selects layout_act1, which maps to
                // AUTOMODE.
                if(state == KIND.RADIO) {
                    int id = radioGroup.getCheckedRadioButtonId();
                    if (id == R.id.dialog_start_rb_home) {
                        changeScreen(KIND.HOME);
                        return;
                    } else
                        if (id == R.id.dialog_start_rb_manual) {
                        changeScreen(KIND.MANUAL);
                        return;
                    } else
                        if (id == R.id.dialog_start_rb_auto) {
                        selectedFl = llid.get(R.id.layout_act1);
                    }

                }
                // If nothing was selected, selectedFl is null, so o is null, neither branch below
                // runs, an empty list is posted and the listener is not called.
                Object o = lls.get(selectedFl);
                ArrayList list = new ArrayList<>();
                if (o instanceof MiimoRequest.Req0xd5.Work) {
                    MiimoRequest.Req0xd5.Work w = (MiimoRequest.Req0xd5.Work) o;
                    // A Work choice sends action on with stop off, zone off and a time of 0.
                    list.add(MiimoRequest.request0xd5(
                            new MiimoRequest.Req0xd5(
                                    MiimoRequest.Req0xd5.Act.REQ_ON,
                                    MiimoRequest.Req0xd5.Stop.REQ_OFF,
                                    w,
                                    MiimoRequest.Req0xd5.Zone.ZONE_OFF,
                                    0)
                    ));

                } else if(o instanceof MiimoRequest.Req0xd5.Stop){
                    MiimoRequest.Req0xd5.Stop s = (MiimoRequest.Req0xd5.Stop) o;
                    int mins=0;
                    if(s == MiimoRequest.Req0xd5.Stop.RETURN_HOME_INTERVAL){
                        // The stop layout must be a CvHomeStopInterval for this cast; its getTime
                        // value becomes the minutes sent, while any other Stop value sends 0.
                        CvHomeStopInterval view = (CvHomeStopInterval) selectedFl ;
                        mins = view.getTime();
                    }
                    list.add(MiimoRequest.request0xd5(
                            new MiimoRequest.Req0xd5(
                                    MiimoRequest.Req0xd5.Act.REQ_ON,
                                    s,
                                    MiimoRequest.Req0xd5.Work.REQ_OFF,
                                    MiimoRequest.Req0xd5.Zone.ZONE_OFF,
                                    mins)
                    ));
                }
                // The request list is posted before the listener runs and before the dialog
                // closes.
                MiimoBus.get().post(list);
                if(startListener!=null) {
                    if(o instanceof MiimoRequest.Req0xd5.Work)
                        startListener.onClickOk((MiimoRequest.Req0xd5.Work) o);
                    else if(o instanceof MiimoRequest.Req0xd5.Stop)
                        startListener.onClickOk((MiimoRequest.Req0xd5.Stop) o);
                }
                dismiss();
            }
        });
    }

    private View.OnClickListener layClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            FrameLayout fl = (FrameLayout) v;
            setActiveAct(fl);
        }
    };

    private void setActiveAct(FrameLayout fl) {
        for (FrameLayout flTmp : lls.keySet()) {
            // Every layout is repainted on each tap: the chosen one gets the btn_positive
            // background and the rest get spin, and only a chosen interval view is enabled, so
            // tapping another layout disables its time input.
            boolean b = flTmp == fl ;
            flTmp.setBackgroundResource(b ? R.drawable.btn_positive : R.drawable.spin);
            if(flTmp instanceof CvHomeStopInterval){
                CvHomeStopInterval cv = (CvHomeStopInterval) flTmp;
                cv.setEnable(flTmp == fl);
            }
        }
        selectedFl = fl;

    }

    private void changeScreen(KIND kind){
        // state must match the visible screen, because the OK handler branches on it.
        state = kind;
        radioGroup.setVisibility( kind==KIND.RADIO ? View.VISIBLE : View.GONE);
        // The scroll view holding the panels shows whenever the radio group is hidden, and inside
        // it only the panel for kind stays visible.
        scrollView.setVisibility( kind==KIND.RADIO ? View.GONE : View.VISIBLE);
        llMan.setVisibility( kind==KIND.MANUAL ? View.VISIBLE : View.GONE);
        llHom.setVisibility( kind==KIND.HOME ? View.VISIBLE : View.GONE);
    }

    public void setOnClickDialogStartListener(OnClickDialogStartListener listener) {
        this.startListener = listener;
    }
}
