/*
 * A compound view wrapping a divider-less ListView backed by an InfoAdapter of InfoListData rows,
 * with methods to append, clear and read the rows and to set an item click listener. The rows
 * survive save and restore through the Saved state, which parcels them and refills the adapter on
 * restore. In the layout editor it shows four blank placeholder rows.
 */
package com.ralvivia.miimonitor.customviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.activity.InfoAdapter;
import com.ralvivia.miimonitor.activity.InfoListData;

import java.util.ArrayList;
import java.util.List;

public class CvInfoList extends LinearLayout {

    private ListView mList;
    private InfoAdapter mAdapter;

    public CvInfoList(Context context) {
        super(context);
        init();
    }

    public CvInfoList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CvInfoList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CvInfoList(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Every constructor ends here; the adapter starts on an empty list, so getItems returns an
     * empty list until setItem is called.
     */
    private void init() {
        inflate(getContext(), R.layout.customview_info_list, this);
        mList = (ListView) findViewById(R.id.list_info);
        mList.setDivider(null);
        mAdapter = new InfoAdapter(getContext(), 0, new ArrayList<InfoListData>());
        mList.setAdapter(mAdapter);

        // Placeholders are added only in the layout editor so the preview has visible rows.
        if (isInEditMode()) {
            mAdapter.add(new InfoListData());
            mAdapter.add(new InfoListData());
            mAdapter.add(new InfoListData());
            mAdapter.add(new InfoListData());
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state was produced by onSaveInstanceState below.
        Saved saved = (Saved) state;
        super.onRestoreInstanceState(saved.getSuperState());
        ArrayList<InfoListData> ary = saved.ary;
        InfoAdapter adapter = (InfoAdapter) mList.getAdapter();
        // Clearing first makes restored rows replace, not add to, current ones: two rows present
        // and three saved gives three rows.
        adapter.clear();
        for (InfoListData data : ary)
            adapter.add(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        // The parent's state is wrapped so it is restored by the super call in
        // onRestoreInstanceState.
        Saved saved = new Saved(parcelable);
        saved.ary = getItems();
        return saved;
    }

    /**
     * Appends rather than replaces: two rows plus setItem of three gives five, so call clearItem
     * first to replace.
     */
    public void setItem(List<InfoListData> ary) {
        InfoAdapter adapter = (InfoAdapter) mList.getAdapter();
        adapter.addAll(ary);
    }

    public void clearItem() {
        InfoAdapter adapter = (InfoAdapter) mList.getAdapter();
        adapter.clear();
    }

    /**
     * Builds a new list on each call, so adding to or removing from it does not change the
     * adapter's rows.
     */
    public ArrayList<InfoListData> getItems() {
        InfoAdapter adapter = (InfoAdapter) mList.getAdapter();
        ArrayList<InfoListData> ary = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ary.add(adapter.getItem(i));
        }
        return ary;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
        if (mList != null)
            mList.setOnItemClickListener(listener);
    }

    /**
     * Writes the parent state and then the typed row list; the Parcel constructor reads them back
     * in the same order.
     */
    public static class Saved extends BaseSavedState {
        public ArrayList<InfoListData> ary;

        public Saved(Parcelable parcelable) {
            super(parcelable);
        }

        public Saved(Parcel in) {
            super(in);
            ary = new ArrayList<InfoListData>();
            in.readTypedList(ary, InfoListData.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeTypedList(ary);
        }

        /**
         * Parcelable requires this static CREATOR to rebuild Saved from a Parcel through the
         * Parcel constructor.
         */
        public static final Parcelable.Creator<Saved> CREATOR
                = new Parcelable.Creator<Saved>() {
            public Saved createFromParcel(Parcel in) {
                return new Saved(in);
            }

            public Saved[] newArray(int size) {
                return new Saved[size];
            }
        };
    }
}
