/*
 * Shows and sends the mowing pattern setting for auto or manual mode, as chosen by mMode. In auto
 * mode five spinners each pick a pattern and show a matching image. In manual mode a radio group
 * picks one pattern, and a reference image follows it. initView builds the ViewHolder, which reads
 * mMode to pick the visible layout and the first radio choice, then wires the listeners and fills
 * the spinners from the page table. On OK, the send step packs the chosen values into a
 * MiimoCanManager builder, saves it and posts a 0xd2 request on MiimoBus; a separate
 * after-listener forwards to onClickOk.
 */
package com.ralvivia.miimonitor.fragment.settings.automanual;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentSettingModeMowingPattern extends Fragment {

    /**
     * Null until onActivityCreated runs initView, so every listener and helper that touches it
     * depends on that call having happened first.
     */
    ViewHolder mVH;
    // 0 = auto mode, 1 = manual mode
    private int mMode = 0;

    /**
     * The constant order RANDOM, DIRECTIONAL, MIX gives ordinals 0, 1, 2, which are the spinner
     * positions used by getMowing and setData, so reordering the constants would shift every
     * spinner selection.
     */
    public enum MowingPattern {
        RANDOM, DIRECTIONAL, MIX;

        public int getResouceId() {
            switch (this) {
                case RANDOM:
                    return R.id.radio_random;
                case DIRECTIONAL:
                    return R.id.radio_directional;
                case MIX:
                    return R.id.radio_mixed;
            }
            // Every constant is handled above, so this fallback is not reached for a real
            // constant.
            return 0;
        }

        public int getDrawableId() {
            switch (this) {
                case RANDOM:
                    return R.drawable.img_mowing_pattern_random;
                case DIRECTIONAL:
                    return R.drawable.img_mowing_pattern_directional;
                case MIX:
                    return R.drawable.img_mowing_pattern_mix;
            }
            return 0;
        }

        /**
         * Protocol value written into the builder: 1, 2 or 3, so 0 never names a pattern.
         */
        public int getVal() {
            switch (this) {
                case RANDOM:
                    return 1;
                case DIRECTIONAL:
                    return 2;
                case MIX:
                    return 3;
            }
            return 0;
        }

        public int getStringId() {
            switch (this) {
                case RANDOM:
                    return R.string.label_random;
                case DIRECTIONAL:
                    return R.string.label_directional;
                case MIX:
                    return R.string.label_mixed;
            }
            return 0;
        }

        @Nullable
        public static MowingPattern convertMowingPatternByte(int value) {
            for (MowingPattern e : values()) {
                if (value == e.getVal())
                    return e;
            }
            return null;
        }
    }

    public interface OnClickMowingListener {
        void onClickOk();

        void onClickBack();
    }

    private OnClickMowingListener mowingListener;

    /**
     * The listener is optional; with none set, OK still sends the data and back does nothing.
     */
    public void setOnClickMowingListener(OnClickMowingListener listener) {
        this.mowingListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_mode_mowing_pattern, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up through the activity, so this runs here, after onCreateView has
        // inflated the layout.
        initView();
    }

    private void initView() {
        // The ViewHolder comes first because it reads mMode. Adapters are set before setData
        // selects positions in them, and listeners are attached before setData so that its
        // selections also refresh the images.
        mVH = new ViewHolder(getActivity());
        initSpinner();
        initListener();
        mVH.setData();
    }

    private void initSpinner() {
        String[] items = getResources().getStringArray(R.array.mowing_pattern_list);
        // One adapter is shared by all five spinners, and its positions 0, 1, 2 are read by
        // getMowing as RANDOM, DIRECTIONAL, MIX.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner, items);
        adapter.setDropDownViewResource(R.layout.custom_list_item);
        mVH.spinPattern1.setAdapter(adapter);
        mVH.spinPattern2.setAdapter(adapter);
        mVH.spinPattern3.setAdapter(adapter);
        mVH.spinPattern4.setAdapter(adapter);
        mVH.spinPattern5.setAdapter(adapter);
    }

    private void initListener() {
        mVH.spinPattern1.setOnItemSelectedListener(itemSelectedPatternListener);
        mVH.spinPattern2.setOnItemSelectedListener(itemSelectedPatternListener);
        mVH.spinPattern3.setOnItemSelectedListener(itemSelectedPatternListener);
        mVH.spinPattern4.setOnItemSelectedListener(itemSelectedPatternListener);
        mVH.spinPattern5.setOnItemSelectedListener(itemSelectedPatternListener);

        // Swaps the reference image and stores the chosen pattern in the group's tag, which the
        // manual branch of the send reads back; an unknown id leaves the tag null.
        mVH.radio_gr_mowing.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                MowingPattern pattern = null;
                switch (checkedId) {
                    case R.id.radio_directional:
                        mVH.img_reference.setImageResource(R.drawable.img_mowing_pattern_directional);
                        pattern = MowingPattern.DIRECTIONAL;
                        break;
                    case R.id.radio_random:
                        mVH.img_reference.setImageResource(R.drawable.img_mowing_pattern_random);
                        pattern = MowingPattern.RANDOM;
                        break;
                    case R.id.radio_mixed:
                        mVH.img_reference.setImageResource(R.drawable.img_mowing_pattern_mix);
                        pattern = MowingPattern.MIX;
                        break;
                }
                mVH.radio_gr_mowing.setTag(pattern);
            }
        });

        mVH.btn_ok.setOnSendListener(new CvButtonEnableD3.OnSendListener() {
            @Override
            public void onSend() {
                MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
                // Each mowing entry is paired with the spinner at the same index in
                // getArraysMowing, so entry index 2 takes its value from spinPattern3.
                if (mMode == 0) {
                    ArrayList<MiimoCanPageTable.AutoMode> autoModes = MiimoCanPageTable.AutoMode.getArraysMowing();
                    for (MiimoCanPageTable.AutoMode e : autoModes) {
                        int value = mVH.getMowing(autoModes.indexOf(e));
                        builder.put(e, value);
                    }
                } else {
                    MowingPattern pattern = (MowingPattern) mVH.radio_gr_mowing.getTag();
                    // With a null tag no manual entry is put, and the builder is still saved and
                    // posted without it.
                    if (pattern != null) {
                        int value = pattern.getVal();
                        builder.put(MiimoCanPageTable.ManualMode.manual_mowing_pattern, value);
                    }
                }
                // The builder is saved before create is called and the request is posted.
                builder.save();
                MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
            }
        });
        // Runs apart from the send step, so the host is told only through this listener.
        mVH.btn_ok.setOnAfterListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mowingListener != null) {
                    mowingListener.onClickOk();
                }
            }
        });
        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mowingListener != null) {
                    mowingListener.onClickBack();
                }
            }
        });
    }

    /**
     * Resolves the preview image from the selected label text rather than from the position, then
     * routes it by the spinner's id.
     */
    private AdapterView.OnItemSelectedListener itemSelectedPatternListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            Spinner spinner = (Spinner) adapterView;
            String item = (String) adapterView.getItemAtPosition(i);
            int imgId = getDrawableId(item);
            setPatternImage(spinner.getId(), imgId);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * The string-array entries must match these labels exactly; any other text returns 0.
     */
    private int getDrawableId(String item) {
        if (item.equals(getString(R.string.label_random)))
            return R.drawable.img_mowing_pattern_random;
        else if (item.equals(getString(R.string.label_directional)))
            return R.drawable.img_mowing_pattern_directional;
        else if (item.equals(getString(R.string.label_mixed)))
            return R.drawable.img_mowing_pattern_mix;
        return 0;
    }

    /**
     * A spinner id not listed here changes no image.
     */
    private void setPatternImage(int spinnerId, int imgID) {
        switch (spinnerId) {
            case R.id.spin_pattern1:
                mVH.imgPattern1.setImageResource(imgID);
                break;
            case R.id.spin_pattern2:
                mVH.imgPattern2.setImageResource(imgID);
                break;
            case R.id.spin_pattern3:
                mVH.imgPattern3.setImageResource(imgID);
                break;
            case R.id.spin_pattern4:
                mVH.imgPattern4.setImageResource(imgID);
                break;
            case R.id.spin_pattern5:
                mVH.imgPattern5.setImageResource(imgID);
                break;
        }
    }


    /**
     * This must be called before onActivityCreated to affect the title, layout and first radio
     * choice; a later call only changes which branch the send takes.
     */
    public void setMode(int modeId) {
        this.mMode = modeId;
    }

    /**
     * Holds the screen's views, looked up through the activity, and sets up the mode-dependent
     * title, layout and initial radio state when it is built.
     */
    private class ViewHolder {
        private Spinner spinPattern1, spinPattern2, spinPattern3, spinPattern4, spinPattern5;
        private ImageView imgPattern1, imgPattern2, imgPattern3, imgPattern4, imgPattern5;

        private RadioGroup radio_gr_mowing;
        private ImageView img_reference;
        private Button btn_back;
        private CvButtonEnableD3 btn_ok;
        private TextView text_title;
        private LinearLayout llAutoMode;
        private LinearLayout llManualMode;

        public ViewHolder(Activity activity) {
            spinPattern1 = (Spinner) activity.findViewById(R.id.spin_pattern1);
            imgPattern1 = (ImageView) activity.findViewById(R.id.img_pattern1);
            spinPattern2 = (Spinner) activity.findViewById(R.id.spin_pattern2);
            imgPattern2 = (ImageView) activity.findViewById(R.id.img_pattern2);
            spinPattern3 = (Spinner) activity.findViewById(R.id.spin_pattern3);
            imgPattern3 = (ImageView) activity.findViewById(R.id.img_pattern3);
            spinPattern4 = (Spinner) activity.findViewById(R.id.spin_pattern4);
            imgPattern4 = (ImageView) activity.findViewById(R.id.img_pattern4);
            spinPattern5 = (Spinner) activity.findViewById(R.id.spin_pattern5);
            imgPattern5 = (ImageView) activity.findViewById(R.id.img_pattern5);

            radio_gr_mowing = (RadioGroup) activity.findViewById(R.id.radio_gr_mowing);
            img_reference = (ImageView) activity.findViewById(R.id.img_reference);

            text_title = (TextView) activity.findViewById(R.id.text_title);
            llAutoMode = (LinearLayout) activity.findViewById(R.id.layout_auto);
            llManualMode = (LinearLayout) activity.findViewById(R.id.layout_manual);


            btn_back = (Button) activity.findViewById(R.id.btn_back);
            btn_ok = (CvButtonEnableD3) activity.findViewById(R.id.f_smmp_cv_ok);

            // Auto mode seeds the radio from the first auto point's val, and manual mode from the
            // manual entry. Any other mode keeps 0, which converts to null, so RANDOM is checked
            // and neither layout's visibility is changed.
            int value = 0;
            if (mMode == 0) {
                text_title.setText(getString(R.string.label_auto_mode));
                value = MiimoCanPageTable.AutoMode.Auto_mowing_pattern1_point1.val;
                llAutoMode.setVisibility(View.VISIBLE);
                llManualMode.setVisibility(View.GONE);
            } else if (mMode == 1) {
                text_title.setText(getString(R.string.label_manual_mode));
                value = MiimoCanPageTable.ManualMode.manual_mowing_pattern.val;
                llAutoMode.setVisibility(View.GONE);
                llManualMode.setVisibility(View.VISIBLE);
            }

            MowingPattern pattern = MowingPattern.convertMowingPatternByte(value);
            if (pattern != null) {
                // The image is set directly here because the radio listener is attached only
                // later, in initListener.
                radio_gr_mowing.check(pattern.getResouceId());
                img_reference.setImageResource(pattern.getDrawableId());
            } else {
                radio_gr_mowing.check(R.id.radio_random);
                img_reference.setImageResource(R.drawable.img_mowing_pattern_random);
            }

        }

        /**
         * The list order defines the index used by getMowing and setData, so spinner k sits at
         * index k minus 1.
         */
        public ArrayList<Spinner> vSpinners() {
            ArrayList<Spinner> arrays = new ArrayList<>();

            Collections.addAll(arrays, spinPattern1, spinPattern2, spinPattern3, spinPattern4, spinPattern5);
            return arrays;
        }

        /**
         * Maps the selected position to a protocol value, for example position 1 gives DIRECTIONAL
         * and returns 2. Any other position, including none selected, keeps RANDOM and returns 1.
         */
        public int getMowing(int index) {
            int position = vSpinners().get(index).getSelectedItemPosition();
            MowingPattern mowingPattern = MowingPattern.RANDOM;
            if (position == 0) {
                mowingPattern = MowingPattern.RANDOM;
            } else if (position == 1) {
                mowingPattern = MowingPattern.DIRECTIONAL;
            } else if (position == 2) {
                mowingPattern = MowingPattern.MIX;
            }
            return mowingPattern.getVal();
        }

        /**
         * Preselects each spinner from the stored value of the mowing entry at the same index; a
         * value that converts to null leaves that spinner at its default.
         */
        public void setData() {
            ArrayList<MiimoCanPageTable.AutoMode> arraysMowing = MiimoCanPageTable.AutoMode.getArraysMowing();
            ArrayList<Spinner> v = vSpinners();

            for (MiimoCanPageTable.AutoMode e : arraysMowing) {
                // indexOf returns the first match, and a list longer than the five spinners would
                // make get throw.
                Spinner viewSpinner = v.get(arraysMowing.indexOf(e));
                MowingPattern mowingPattern = MowingPattern.convertMowingPatternByte(e.val);
                if (mowingPattern != null) {
                    viewSpinner.setSelection(mowingPattern.ordinal());
                }
            }
        }

    }
}
