/*
 * Lets the user pick a minimum and maximum passage width from two spinners whose entries depend on
 * the build flavor: 16 centimetre values for the Europe domain, or 0 to 15 for the America domain.
 * The max spinner is rebuilt from the min selection, so it only offers entries from the chosen
 * minimum onward. Both settings are stored and sent as indexes into the full list through a 0xd2
 * request on MiimoBus. The OK after-callback and the back tap go to the host's listener.
 */
package com.ralvivia.miimonitor.fragment.settings.homing;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.MyFlavor;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Passage Width Setting
 */
public class FragmentSettingHomingPassage extends Fragment {

    private ViewHolder mVH;

    private class ViewHolder {

        private ArrayList<String> list;
        private ArrayAdapter<String> adapter_min, adapter_max;

        private Activity mAct;
        private Spinner spin_passage_min, spin_passage_max;
        private CvButtonEnableD3 btn_ok;
        private Button btn_back;

        public ViewHolder(Activity act) {
            mAct = act;

            spin_passage_min = (Spinner) act.findViewById(R.id.spin_passage_min);
            spin_passage_max = (Spinner) act.findViewById(R.id.spin_passage_max);

            btn_ok = (CvButtonEnableD3) act.findViewById(R.id.f_shp_cv_ok);
            btn_back = (Button) act.findViewById(R.id.btn_back);

            initSpinner();
            initListener();
        }

        private void initSpinner() {
            ArrayList<String> list = new ArrayList<>();

            // makes a different spinner for EU/USA
            if (MyFlavor.isEuropaDomain()) {
                // Indexes are stored, not centimetres: picking the entry for 40 stores 4.
                int[] arr = {0, 25, 30, 35, 40, 50, 60, 70, 80, 90, 100, 110,
                        120, 130, 140, 150};
                for (int num : arr) list.add(num + mAct.getString(R.string.sign_cm));
            } else if (MyFlavor.isAmericaDomain()) {
                // Here each entry's index equals its value, from 0 to 15.
                for (int num = 0; num <= 15; num++) list.add(String.format(Locale.US, "%d", num));
            }

            // If neither flavor check matches, the list stays empty.
            this.list = list;

            adapter_min = new ArrayAdapter<>(mAct, R.layout.spinner, this.list);
            adapter_min.setDropDownViewResource(R.layout.custom_list_item);
            spin_passage_min.setAdapter(adapter_min);

            // This first call creates adapter_max before the stored selection below is applied to
            // it.
            changeSpinnerMax();

            spin_passage_min.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position,
                                           long id) {

                    changeSpinnerMax();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            int min_num = MiimoCanPageTable.Homing.passage_width_min.getVal();
            int max_num = MiimoCanPageTable.Homing.passage_width_max.getVal();

            // The stored minimum is used directly as a position, because the min spinner holds the
            // whole list.
            spin_passage_min.setSelection(min_num);

            // The max spinner's positions are offset by the minimum, so the stored index is turned
            // into text and looked up there. For example, with min 3 and max 7, list item 7 sits
            // at position 4 of the sublist.
            String str_max = this.list.get(max_num);
            spin_passage_max.setSelection(adapter_max.getPosition(str_max));
        }

        /**
         * changed spinner by min selection, with selecting max item
         */
        void changeSpinnerMax() {
            int index = spin_passage_min.getSelectedItemPosition();

            // The sublist is a view of list from the min index to the end, so the max choices are
            // never below the min.
            List<String> subList;

            if (index < list.size()) {
                subList = list.subList(index, list.size());
            } else {
                // A min index past the end leaves only the last entry as a max choice.
                subList = list.subList(list.size() - 1, list.size());
            }

            // The previous max text is carried over to the new adapter so the choice survives a
            // change of min while it is still in range.
            String item = (String) spin_passage_max.getSelectedItem();

            adapter_max = new ArrayAdapter<>(mAct, R.layout.spinner, subList);
            adapter_max.setDropDownViewResource(R.layout.custom_list_item);
            spin_passage_max.setAdapter(adapter_max);
            spin_passage_max.setSelection(adapter_max.getPosition(item));
        }

        private void initListener() {

            btn_ok.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
                @Override
                public void onSend() {
                    // This position is already an index into the full list, because the min
                    // adapter wraps the whole list.
                    int min = spin_passage_min.getSelectedItemPosition(); // Min list

                    String maxString = (String) spin_passage_max.getSelectedItem();
                    // The max spinner shows a sublist, so its text is mapped back to a full-list
                    // index; entries are unique, so indexOf finds the one match.
                    int max = list.indexOf(maxString); // Max list

                    MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
                    builder.put(MiimoCanPageTable.Homing.passage_width_min, min);
                    builder.put(MiimoCanPageTable.Homing.passage_width_max, max);
                    builder.save();

                    MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
                }
            });
            btn_ok.setOnAfterListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no listener is set, the after-send tap does nothing.
                    if (passageListener != null)
                        passageListener.onClickOk();
                }
            });

            btn_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (passageListener != null)
                        passageListener.onClickBack();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_setting_homing_passage, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A new holder, with fresh spinners and listeners, is built every time the activity is
        // created.
        mVH = new ViewHolder(getActivity());
    }

    /**
     * Only one listener is held; setting another replaces it.
     */
    private OnClickPassageListener passageListener;

    public void setOnClickPassageListener(OnClickPassageListener listener) {
        passageListener = listener;
    }

    public interface OnClickPassageListener {
        void onClickOk();

        void onClickBack();
    }
}
