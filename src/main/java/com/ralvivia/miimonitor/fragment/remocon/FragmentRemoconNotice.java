/*
 * Shows the notice page that comes before remote control and reports the user's choice. The notice
 * text is built by joining a string array resource with newlines. Both buttons share one listener,
 * which posts an Event carrying NEXT_PAGE or CANCEL on CustomViewBus for whichever subscriber
 * drives the page flow.
 */
package com.ralvivia.miimonitor.fragment.remocon;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.customviews.map.eventbus.CustomViewBus;

public class FragmentRemoconNotice extends Fragment {

    private ViewHolder mVH;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_remocon_notice, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ViewHolder looks its views up through the activity, so it can only be built once the
        // fragment's layout is in the activity's view tree, which is the case by
        // onActivityCreated.
        mVH = new ViewHolder(getActivity());
    }

    private static class ViewHolder {
        private Activity act;
        private Button btnOk, btnCancel;

        ViewHolder(Activity act) {
            this.act = act;
            btnOk = (Button) act.findViewById(R.id.btn_positive);
            btnCancel = (Button) act.findViewById(R.id.btn_negative);

            btnOk.setOnClickListener(mOnClickListener);
            btnCancel.setOnClickListener(mOnClickListener);

            // 注意欄の設定
            String[] mMsgs = act.getResources().getStringArray(R.array.msg_remocon_before_use);
            // A newline goes only between entries, so ["a", "b"] becomes "a\nb" with no trailing
            // break, and an empty array leaves the message view empty.
            StringBuilder sb = new StringBuilder();
            for (String msg : mMsgs) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(msg);
            }

            TextView txtMsg = (TextView) act.findViewById(R.id.f_ren_txt_msg);
            txtMsg.setText(sb.toString());
        }

        private View.OnClickListener mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener branches on the clicked view's id; a view with any other id posts
                // nothing.
                int id = view.getId();

                if (id == R.id.btn_positive) {
                    Event.post(Event.ACTION.NEXT_PAGE);

                } else if (id == R.id.btn_negative) {
                    Event.post(Event.ACTION.CANCEL);
                }
            }
        };
    }

    public static class Event {
        public enum ACTION {
            NEXT_PAGE,
            CANCEL
        }

        public ACTION action;

        /**
         * Each call wraps the action in a new Event, so subscribers receive this nested class's
         * type rather than the bare enum.
         */
        public static void post(ACTION action) {
            Event raw = new Event();
            raw.action = action;
            CustomViewBus.get().post(raw);
        }
    }
}
