/*
 * Lists one row per automatic-mode zone with its mowing pattern, and lets a host change each
 * pattern through a dialog that the host owns. The rows are built once from
 * MiimoCanPageTable.AutoMode.getArraysMowing, decoding each zone's stored value into a
 * MowingPattern. A tap sends the current pattern's ordinal and the row position to the OnDialog
 * listener. The host then calls setDialogResult with the chosen ordinal and the same position, and
 * getData collects each zone with its pattern value.
 */
package com.ralvivia.miimonitor.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.fragment.settings.automanual.FragmentSettingModeMowingPattern;
import com.ralvivia.miimonitor.miimo.data.MiimoCanPageTable;

import java.util.ArrayList;
import java.util.HashMap;

public class CvAutoModeMowingPattern extends LinearLayout {
    /**
     * Prefix of the row labels, so the first zone reads "Zone1".
     */
    private static final String ZONE = "Zone";

    private CustomAdapter mAdapter;
    private ListView mListView;

    private OnDialog mListener;

    public CvAutoModeMowingPattern(Context context) {
        super(context);

        init();
    }

    public CvAutoModeMowingPattern(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CvAutoModeMowingPattern(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CvAutoModeMowingPattern(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init() {
        // Inflates the layout into this view itself, so the list is then found among this view's
        // own children.
        inflate(getContext(), R.layout.fragment_setting_mowing_automode, this);
        mListView = (ListView) findViewById(R.id.fsma_listview);

        mAdapter = new CustomAdapter(getContext(), R.layout.fragment_setting_mowing_automode_item);
        mListView.setAdapter(mAdapter);

        final ArrayList<MiimoCanPageTable.AutoMode> autoModes = MiimoCanPageTable.AutoMode.getArraysMowing();
        for (MiimoCanPageTable.AutoMode autoMode : autoModes) {
            final CustomData item = new CustomData();
            item.autoMode = autoMode;
            // Label numbers are one-based list positions. indexOf returns the first equal entry,
            // so repeated entries would share a number.
            item.zoneName = ZONE + (autoModes.indexOf(autoMode) + 1);
            // May leave mowing null, which the adapter and getData treat as having no pattern.
            item.mowing = FragmentSettingModeMowingPattern.MowingPattern.convertMowingPatternByte(autoMode.val);

            mAdapter.add(item);
        }

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final CustomData item = mAdapter.getItem(position);
                // A row with no pattern reports ordinal 0 to the dialog.
                final int mowingIndex = item.mowing != null ? item.mowing.ordinal() : 0;

                if (mListener != null) {
                    mListener.onDialogRequest(mowingIndex, position);
                }
            }
        });
    }

    public void setOnDialog(OnDialog listener) {
        this.mListener = listener;
    }

    /**
     * resultIndex must be a valid MowingPattern ordinal and position a current row, because both
     * are used directly as indexes. notifyDataSetChanged redraws the row with the new text and
     * image.
     */
    public void setDialogResult(int resultIndex, int position) {
        final CustomData item = mAdapter.getItem(position);
        item.mowing = FragmentSettingModeMowingPattern.MowingPattern.values()[resultIndex];

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Maps each zone to its pattern's value. Rows whose pattern is null are left out, so the map
     * can have fewer entries than the list.
     */
    public HashMap<MiimoCanPageTable.AutoMode, Integer> getData() {
        final HashMap<MiimoCanPageTable.AutoMode, Integer> autoModeValues = new HashMap<>();
        final int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            final CustomData item = mAdapter.getItem(i);
            if (item.mowing != null) {
                autoModeValues.put(item.autoMode, item.mowing.getVal());
            }
        }
        return autoModeValues;
    }

    private class CustomData {
        public String zoneName;
        @Nullable public FragmentSettingModeMowingPattern.MowingPattern mowing;
        public MiimoCanPageTable.AutoMode autoMode;
    }

    /**
     * Recycles row views through a ViewHolder kept as each row's tag, so findViewById runs only
     * when a row is first inflated.
     */
    private static class CustomAdapter extends ArrayAdapter<CustomData> {
        private int drawableItem;

        public CustomAdapter(Context context, int resource) {
            super(context, resource);

            drawableItem = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflating with attachToRoot false leaves attaching the row to the ListView.
                convertView = LayoutInflater.from(getContext()).inflate(drawableItem, parent, false);
                holder = new ViewHolder();
                holder.txtZone = (TextView) convertView.findViewById(R.id.fsmai_textview_zone);
                holder.txtMow = (TextView) convertView.findViewById(R.id.fsmai_textview_mowing);
                holder.img = (ImageView) convertView.findViewById(R.id.fsmai_imageview_mowing);
                holder.llMix = (LinearLayout) convertView.findViewById(R.id.fsmai_layout_mowing_mix);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final CustomData item = getItem(position);
            holder.txtZone.setText(item.zoneName);
            final Resources res = getContext().getResources();
            holder.txtMow.setText(item.mowing != null ? res.getString(item.mowing.getStringId()) : "");
            // A null ID clears the image, so a recycled row does not keep the image of the item it
            // showed before.
            final Integer imageId = item.mowing != null ? item.mowing.getDrawableId() : null;
            if (imageId != null) {
                holder.img.setImageResource(imageId);
            } else {
                holder.img.setImageDrawable(null);
            }
            // MIX shows the mix layout instead of the single image. Any other pattern, null
            // included, shows the image and hides the mix layout.
            holder.img.setVisibility(item.mowing != FragmentSettingModeMowingPattern.MowingPattern.MIX ? View.VISIBLE : View.GONE);
            holder.llMix.setVisibility(item.mowing == FragmentSettingModeMowingPattern.MowingPattern.MIX ? View.VISIBLE : View.GONE);
            return convertView;
        }

        private static class ViewHolder {
            public TextView txtZone;
            public TextView txtMow;
            public ImageView img;
            public LinearLayout llMix;
        }
    }

    /**
     * The host implements this to open the pattern dialog for a row and answers through
     * setDialogResult.
     */
    public interface OnDialog {
        void onDialogRequest(int mowingIndex, int position);
    }
}
