/*
 * Edits up to five narrow-passage settings, each made of a direction spinner and a from–to
 * distance button, and sends them to the device. The ViewHolder reads the current values from
 * MiimoCanPageTable entries when the activity is created. It converts metres to feet when the USA
 * measure system is active and keeps each button's range as a FromTo tag. Tapping a button opens
 * either DialogNarrow (Europa domain) or the chained digit pickers of UsaDialogShower (America
 * domain), and the chosen range is written back into that button's text and tag. On OK the tags
 * and spinner positions are turned back into metres, saved through MiimoCanManager.Builder and
 * posted on MiimoBus as a 0xd2 request; OK and Back also notify the host through
 * OnClickNarrowListener.
 */
package com.ralvivia.miimonitor.fragment.settings.automanual;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.common.MyFlavor;
import com.ralvivia.miimonitor.common.MyLanguage;
import com.ralvivia.miimonitor.common.MyUnitConverter;
import com.ralvivia.miimonitor.customviews.CvButtonEnableD3;
import com.ralvivia.miimonitor.dialog.DialogNarrow;
import com.ralvivia.miimonitor.dialog.DialogNthDigitsPicker;
import com.ralvivia.miimonitor.miimo.MiimoBus;
import com.ralvivia.miimonitor.miimo.data.MiimoCanManager;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;
import com.ralvivia.miimonitor.miimo.data.MiimoRequest;
import com.ralvivia.miimonitor.utility.UtilDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class FragmentSettingModeNarrow extends Fragment
{
    /**
     * Holds every widget and all per-row state; it stays null until onActivityCreated runs.
     */
    private ViewHolder mVH;
    /**
     * Optional host callback; each use is null-checked, so the screen works without one.
     */
    private OnClickNarrowListener narrowListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_setting_mode_narrow, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The holder finds its views through the activity rather than the inflated view, so it can
        // only be built once the activity's view tree contains this fragment's layout, which is
        // the case here and not yet in onCreateView.
        mVH = new ViewHolder(getActivity());
    }

    public void setOnClickNarrowListener(OnClickNarrowListener listener)
    {
        narrowListener = listener;
    }

    /**
     * A distance range in the units currently shown (feet under the USA measure system, otherwise
     * metres); one is kept as each narrow button's tag.
     */
    static private class FromTo
    {
        int from;
        int to;

        public FromTo(int from, int to)
        {
            this.from = from;
            this.to = to;
        }
    }

    interface OnDialogListener
    {
        void onSetFromTo(FromTo ft);
    }

    /**
     * Runs two digit pickers in a row, first 'from' and then 'to', and passes the combined range
     * to fromToListener. A new instance is made per click, so its fields belong to one edit only.
     */
    private class UsaDialogShower  // for USA
    {
        private static final int MIN = 0;
        private static final int MAX = 600;
        int min;
        int max;

        /**
         * The range the button showed when it was tapped; its 'to' seeds the second picker.
         */
        FromTo originalFromTo;
        /**
         * Filled in by the two pickers in turn: 'from' by the first, 'to' by the second.
         */
        FromTo ft = new FromTo(0, 0);

        DialogNthDigitsPicker.OnDialogEventListener onSetFromDialogListener = new DialogNthDigitsPicker.OnDialogEventListener()
        {
            @Override
            public void onSet(int value)
            {
                ft.from = value;

                // Example: the original range is 10–20 and the user picks 40 as 'from'; 'to' is
                // raised to 40, so the second picker opens at 40 with 40 as its minimum, and 'to'
                // can never be below 'from'.
                int to = originalFromTo.to;
                if (to < value)   // if the original 'to' is smaller than the selected 'from'
                    to = value;

                // show 'to' dialog
                DialogNthDigitsPicker.Builder cb = new DialogNthDigitsPicker.Builder();
                cb.setTitle(getString(R.string.label_narrow_passage));
                cb.setOnDialogEventListener(onSetToDialogListener);
                // max comes from showFromDialog, which must run first; it is already in display
                // units.
                cb.setMin(value).setMax(max).setValue(to);
                if (MyLanguage.isUsaMeasureSystem(getActivity()))
                    cb.setStep(10);

                UtilDialog.show(getActivity().getSupportFragmentManager(), cb.create(), null);
            }
        };

        DialogNthDigitsPicker.OnDialogEventListener onSetToDialogListener = new DialogNthDigitsPicker.OnDialogEventListener()
        {
            @Override
            public void onSet(int value)
            {
                ft.to = value;
                // Only the second picker reports to fromToListener, so a user who closes it
                // without setting a value leaves the button unchanged.
                fromToListener.onSetFromTo(ft);
            }
        };

        /**
         * A no-op default; the click handler replaces it with one that updates the tapped button.
         */
        OnDialogListener fromToListener = new OnDialogListener()
        {
            @Override
            public void onSetFromTo(FromTo ft)
            {
                // nothing to do
            }
        };

        void showFromDialog(FromTo originalFromTo)
        {
            // The 0–600 limits are in metres; under the USA measure system both are converted to
            // feet so they match the values shown on the buttons.
            min = MIN;
            max = MAX;
            if (MyLanguage.isUsaMeasureSystem(getActivity()))
            {
                min = MyUnitConverter.WireLength.metreToFt(min);
                max = MyUnitConverter.WireLength.metreToFt(max);
            }

            DialogNthDigitsPicker.Builder cb = new DialogNthDigitsPicker.Builder();
            cb.setTitle(getString(R.string.label_narrow_passage));
            cb.setOnDialogEventListener(onSetFromDialogListener);

            // Kept for onSetFromDialogListener, which reads originalFromTo.to when the first
            // picker reports.
            this.originalFromTo = originalFromTo;
            int value = this.originalFromTo.from;
            cb.setMin(min).setMax(max).setValue(value);
            if (MyLanguage.isUsaMeasureSystem(getActivity()))
                cb.setStep(10);

            UtilDialog.show(getActivity().getSupportFragmentManager(), cb.create(), null);
        }
    }

    private class ViewHolder
    {
        private Spinner spinCwAcw1;
        private Button btnNarrow1;
        private Spinner spinCwAcw2;
        private Button btnNarrow2;
        private Spinner spinCwAcw3;
        private Button btnNarrow3;
        private Spinner spinCwAcw4;
        private Button btnNarrow4;
        private Spinner spinCwAcw5;
        private Button btnNarrow5;
        private Button btn_back;
        private CvButtonEnableD3 btn_ok;

        /**
         * Row order matters: list position i is narrow passage number i + 1 in the page-table
         * lookups, both here and in onSend.
         */
        private ArrayList<Spinner> spins = new ArrayList<>();
        private ArrayList<Button> btns = new ArrayList<>();

        public ViewHolder(Activity activity)
        {
            spinCwAcw1 = (Spinner) activity.findViewById(R.id.spin_cw_acw1);
            btnNarrow1 = (Button) activity.findViewById(R.id.btn_narrow1);
            spinCwAcw2 = (Spinner) activity.findViewById(R.id.spin_cw_acw2);
            btnNarrow2 = (Button) activity.findViewById(R.id.btn_narrow2);
            spinCwAcw3 = (Spinner) activity.findViewById(R.id.spin_cw_acw3);
            btnNarrow3 = (Button) activity.findViewById(R.id.btn_narrow3);
            spinCwAcw4 = (Spinner) activity.findViewById(R.id.spin_cw_acw4);
            btnNarrow4 = (Button) activity.findViewById(R.id.btn_narrow4);
            spinCwAcw5 = (Spinner) activity.findViewById(R.id.spin_cw_acw5);
            btnNarrow5 = (Button) activity.findViewById(R.id.btn_narrow5);

            Collections.addAll(spins, spinCwAcw1, spinCwAcw2, spinCwAcw3, spinCwAcw4, spinCwAcw5);
            Collections.addAll(btns, btnNarrow1, btnNarrow2, btnNarrow3, btnNarrow4, btnNarrow5);

            btn_back = (Button) activity.findViewById(R.id.btn_back);
            btn_ok = (CvButtonEnableD3) activity.findViewById(R.id.f_smn_cv_ok);

            String[] cwAcwList = activity.getResources().getStringArray(R.array.cw_acw_list);
            // One adapter is shared by all five spinners, since they offer the same list.
            ArrayAdapter<String> adapterCwAcw = new ArrayAdapter<>(activity, R.layout.spinner, cwAcwList);
            adapterCwAcw.setDropDownViewResource(R.layout.custom_list_item);
            for (Spinner spin : spins)
            {
                spin.setAdapter(adapterCwAcw);
            }

            // Each spinner position is taken directly from the stored direction value, so the
            // order of cw_acw_list has to match those values; rows with no entry keep the default
            // selection.
            for (Spinner spin : spins)
            {
                int index = spins.indexOf(spin) + 1;  // index will be 1 ~ 5
                MiimoCanPageTable.StartPoint direction = MiimoCanPageTable.StartPoint.getNarrowDirection(index);
                if (direction != null)
                    spin.setSelection(direction.val);
            }

            for (Button btn : btns)
            {
                int index = btns.indexOf(btn) + 1;   // index will be 1 ~ 5
                MiimoCanPageTable.StartPoint start = MiimoCanPageTable.StartPoint.getNarrowStart(index);
                MiimoCanPageTable.StartPoint end = MiimoCanPageTable.StartPoint.getNarrowEnd(index);

                // A missing start or end entry is shown as 0.
                int from = start != null ? start.val : 0;
                int to = end != null ? end.val : 0;

                if (MyLanguage.isUsaMeasureSystem(getActivity()))
                {
                    from = MyUnitConverter.WireLength.metreToFt(from);
                    to = MyUnitConverter.WireLength.metreToFt(to);
                }

                // setBtn also sets the tag, so every button has a FromTo tag before any click can
                // happen.
                setBtn(btn, from, to);
            }

            initListener();
        }

        private void initListener()
        {
            for (Button btn : btns)
            {
                // One listener serves all five buttons; it tells them apart by the View passed in
                // and that view's tag.
                btn.setOnClickListener(clickNarrowListener);
            }

            btn_ok.setOnSendListener(onSendListener);
            btn_ok.setOnAfterListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (narrowListener != null)
                    {
                        narrowListener.onClickOk();
                    }
                }
            });
            btn_back.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (narrowListener != null)
                    {
                        narrowListener.onClickBack();
                    }
                }
            });
        }

        private View.OnClickListener clickNarrowListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Button btn = (Button) v;
                FromTo ft = (FromTo) btn.getTag();
                if (ft == null)
                    return;

                // The two dialogs are exclusive by domain; if neither domain applies, the tap does
                // nothing.
                if (MyFlavor.isEuropaDomain())
                {
                    DialogNarrow narrow = new DialogNarrow();
                    narrow.setTitle(getString(R.string.label_narrow_passage));
                    narrow.setNarrowValue(ft.from, ft.to);
                    narrow.setOnClickDialogNarrowListener(new DialogNarrow.OnClickDialogNarrowListener()
                    {
                        @Override
                        public void onClickSet(int from, int to)
                        {
                            setBtn(btn, from, to);
                        }
                    });
                    UtilDialog.show(getFragmentManager(), narrow, null);
                }
                else if (MyFlavor.isAmericaDomain())
                {
                    // show from dialog
                    UsaDialogShower dialog = new UsaDialogShower();
                    dialog.showFromDialog(ft);
                    // Assigned after showFromDialog returns; this works because fromToListener is
                    // read only when the second picker reports a value.
                    dialog.fromToListener = new OnDialogListener()
                    {
                        @Override
                        public void onSetFromTo(FromTo ft)
                        {
                            setBtn(btn, ft.from, ft.to);
                        }
                    };
                }
            }
        };

        private CvButtonEnableD3.OnSendListener onSendListener = new CvButtonEnableD3.OnSendListener()
        {
            @Override
            public void onSend()
            {
                MiimoCanManager.Builder builder = new MiimoCanManager.Builder();
                // All rows are sent together, each as three entries: direction, start and end.
                int size = spins.size();
                for (int i = 0; i < size; i++)
                {
                    int index = i + 1;     // index will be 1 ~ 5
                    // The spinner position is sent as the direction value, the reverse of the
                    // mapping used when the spinner was filled.
                    builder.put(MiimoCanPageTable.StartPoint.getNarrowDirection(index), getCwAcw(i));
                    FromTo tag = getFromTo(i);
                    // A copy is converted, so the button's tag keeps its display units if the user
                    // sends again.
                    FromTo ft = new FromTo(tag.from, tag.to);

                    // USA 용 단위 변환이 필요한가?
                    if (MyLanguage.isUsaMeasureSystem(getActivity()))
                    {
                        ft.from = MyUnitConverter.WireLength.ftToMetre(ft.from);
                        ft.to = MyUnitConverter.WireLength.ftToMetre(ft.to);
                    }

                    builder.put(MiimoCanPageTable.StartPoint.getNarrowStart(index), ft.from);
                    builder.put(MiimoCanPageTable.StartPoint.getNarrowEnd(index), ft.to);
                }

                // Saved locally before the same entries are posted to the device as a 0xd2
                // request.
                builder.save();
                MiimoBus.get().post(MiimoRequest.request0xd2(builder.create()));
            }
        };

        /**
         * Indexes beyond the row count give 0 rather than throwing.
         */
        public int getCwAcw(int index)
        {
            if (index < spins.size())
            {
                Spinner spin = spins.get(index);
                return spin.getSelectedItemPosition();
            }

            return 0;
        }

        /**
         * Falls back to 0–0 when the index is out of range or the button has no tag.
         */
        public FromTo getFromTo(int index)
        {
            if (index < btns.size())
            {
                Button btn = btns.get(index);
                FromTo ft = (FromTo) btn.getTag();
                if (ft != null)
                    return ft;
            }

            return new FromTo(0, 0);
        }

        public void setBtn(Button btn, int from, int to)
        {
            StringBuilder sb = new StringBuilder();
            // Example: from 10 and to 50 under the metric system give the text "10－50m"; the dash
            // is a full-width character.
            sb.append(String.format(Locale.US, "%d－%d", from, to));
            if (MyLanguage.isUsaMeasureSystem(getActivity()))
                sb.append("ft");
            else
                sb.append("m");
            btn.setText(sb.toString());
            // The tag is the only store of the range; clicks and onSend both read it back from
            // here.
            btn.setTag(new FromTo(from, to));
        }
    }

    public interface OnClickNarrowListener
    {
        void onClickOk();
        void onClickBack();
    }
}
