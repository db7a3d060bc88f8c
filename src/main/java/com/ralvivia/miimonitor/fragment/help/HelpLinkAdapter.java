/*
 * Renders each UrlMyInfo as one row_help_link row with the link name as title and the raw URL
 * below it. A new row is inflated only when the list has no view to recycle. Its two TextViews are
 * cached in a ViewHolder stored as the view's tag, so a recycled row skips the lookups.
 */
package com.ralvivia.miimonitor.fragment.help;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.cloud.gson.MyGson;

import java.util.List;

public class HelpLinkAdapter extends ArrayAdapter<MyGson.UrlMyInfo> {
	public HelpLinkAdapter(Context context, int textViewResourceId,
                           List<MyGson.UrlMyInfo> objects) {
		super(context, textViewResourceId, objects);
	}

    private static class ViewHolder {

        TextView text_link_title;
        TextView text_link;

        public ViewHolder(View view) {
            text_link_title = (TextView) view.findViewById(R.id.text_help_link_title);
            text_link = (TextView) view.findViewById(R.id.text_help_link);
        }
    }

    @NonNull
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		//ViewHolderの生成
        ViewHolder holder;
		// A null convertView means there is nothing to recycle, so a row is inflated and its
		// holder is attached.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.row_help_link, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		else {
			// Every recycled view was created in the branch above, so its tag is always a
			// ViewHolder.
			holder = (ViewHolder)view.getTag();
		}

		MyGson.UrlMyInfo item = getItem(position);
        // A null item leaves the row showing whatever text the recycled view last held.
        if (item != null) {
            holder.text_link_title.setText(item.urlName);
            holder.text_link.setText(item.url);
        }

		return view;
	}
}
