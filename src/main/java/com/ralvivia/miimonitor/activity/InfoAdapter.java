/*
 * Binds each InfoListData to a row_info row: the title and day text, plus a "new" marker shown
 * only when isNew is set.
 */
package com.ralvivia.miimonitor.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;

import java.util.List;

public class InfoAdapter extends ArrayAdapter<InfoListData> {

    private LayoutInflater inflater;


    public InfoAdapter(Context context, int resource, List<InfoListData> objects) {
        // The resource id goes to ArrayAdapter, but getView inflates row_info itself.
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InfoListData item = getItem(position);//この行のデータを取得
        ViewHolder viewHolder = new ViewHolder();

        // A recycled row is reused and only its texts and visibility are rewritten; a new row is
        // inflated only when none is offered.
        if(convertView == null) {
            //xmlデータ(row_info.xml)を作成
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_info, null);
        }

        (viewHolder.text_title = (TextView) convertView.findViewById(R.id.text_info_title)).setText(item.title);
        (viewHolder.text_day = (TextView) convertView.findViewById(R.id.text_info_day)).setText(item.day);
        (viewHolder.text_new = (TextView) convertView.findViewById(R.id.text_info_new)).setVisibility(item.isNew ? View.VISIBLE : View.GONE);

        return convertView;
    }

    class ViewHolder {
        TextView text_title;
        TextView text_day;
        TextView text_new;
    }
}
