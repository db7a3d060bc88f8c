/*
 * Adapts a list of group items, plus a parallel list of child lists, to an expandable list. Groups
 * and children are inflated from the same row layout. Group rows show the item text, its icon and
 * an expand indicator, while child rows show only the text and hide the icon. Child lookups index
 * mChildData by group position, so it must hold one list per group, empty if the group has no
 * children.
 */
package com.ralvivia.miimonitor.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;

import java.util.List;

public class MyExListAdapter extends BaseExpandableListAdapter {

    private final LayoutInflater mInflater;
    private final List<MyExListItem> mGroupData;
    /**
     * Entry i holds the children of group i; the wildcard type lets callers pass any List subtype
     * for the child lists.
     */
    private final List<? extends List<MyExListItem>> mChildData;

    public MyExListAdapter(
            Context context,
            List<MyExListItem> groupData,
            List<? extends List<MyExListItem>> childData
    ) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGroupData = groupData;
        mChildData = childData;
    }

    @Override
    public View getGroupView(
            int groupPosition,
            boolean isExpanded,
            View convertView,
            ViewGroup parent
    ) {
        View view = convertView;

        // Inflates only when no recycled view is supplied; parent supplies layout params, and
        // attaching is left to the list.
        if (view == null) {
            view = mInflater.inflate(R.layout.litem_myexlist, parent, false);
        }

        MyExListItem item = mGroupData.get(groupPosition);

        ((TextView) view.findViewById(R.id.litem_myexlist_text)).setText(item.text);
        ((ImageView) view.findViewById(R.id.litem_myexlist_img)).setImageResource(item.iconId);
        ImageView indicatorView = (ImageView) view.findViewById(R.id.litem_myexlist_indicator);
        // Groups with no children hide the indicator but keep its space. An expanded group shows
        // the close arrow, a collapsed one the open arrow.
        indicatorView.setVisibility(getChildrenCount(groupPosition) == 0 ? View.INVISIBLE : View.VISIBLE);
        indicatorView.setImageResource(
                isExpanded ?
                        R.drawable.expander_close_holo_light :
                        R.drawable.expander_open_holo_light
        );

        return view;
    }

    @Override
    public View getChildView(
            int groupPosition,
            int childPosition,
            boolean isLastChild,
            View convertView,
            ViewGroup parent
    ) {
        View view = convertView;

        if (view == null) {
            view = mInflater.inflate(R.layout.litem_myexlist, parent, false);
        }

        MyExListItem item = mChildData.get(groupPosition).get(childPosition);

        ((TextView) view.findViewById(R.id.litem_myexlist_text)).setText(item.text);
        // GONE removes the icon's space as well, so child text starts at the row's leading edge.
        view.findViewById(R.id.litem_myexlist_img).setVisibility(View.GONE);

        return view;
    }

    @Override
    public int getGroupCount() { return mGroupData.size(); }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a child id is unique only within its group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() { return true; }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
