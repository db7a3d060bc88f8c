/*
 * Shows a list of help links whose entries open their URL through an ACTION_VIEW intent when
 * tapped. The fragment registers its ViewHolder on the cloud event bus in onCreate and unregisters
 * it in onDestroy, and binds views in onActivityCreated. The first init fills the list: in demo
 * mode from two string arrays, otherwise by posting a cloud request and waiting for
 * onGetUrlMyInfos. A successful reply is shown and stored as JSON in default shared preferences; a
 * failed one falls back to that stored JSON, then to the demo arrays. The back button only
 * forwards to the listener set by setOnHelpLinkListener.
 */
package com.ralvivia.miimonitor.fragment.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ralvivia.miimonitor.R;
import com.ralvivia.miimonitor.cloud.eventbus.EventBusCloud;
import com.ralvivia.miimonitor.cloud.eventbus.MyCloud;
import com.ralvivia.miimonitor.cloud.gson.MyGson;
import com.ralvivia.miimonitor.utility.UtilAppli;
import com.ralvivia.miimonitor.utility.UtilDialog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FragmentHelpLink extends Fragment {

    /**
     * Callback for the back button; the fragment ignores the click while no listener is set.
     */
    public interface OnHelpLinkListener {
        void onClickBack();
    }

    /**
     * Holds the views and the adapter, and is the object subscribed on the cloud bus, so cloud
     * replies land here rather than on the fragment.
     */
    private static class ViewHolder {

        /**
         * Stays null until the first init, which is how init tells a first call from a later one.
         */
        private Context context;

        /**
         * Created once and reattached on later init calls, so items already loaded survive a
         * rebuilt view.
         */
        private HelpLinkAdapter adapterLink;

        private ListView list_help_link;
        private Button btn_back;

        /**
         * Views are looked up on the activity, so the fragment layout must already be attached
         * when this runs.
         */
        public void init(final Activity context) {
            boolean isFirst = this.context == null;
            this.context = context;
            list_help_link = (ListView) context.findViewById(R.id.list_help_link);
            btn_back = (Button)context.findViewById(R.id.btn_back);

            if (isFirst) {
                adapterLink = new HelpLinkAdapter(this.context, 0, new ArrayList<MyGson.UrlMyInfo>());
            }
            list_help_link.setAdapter(adapterLink);
            list_help_link.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MyGson.UrlMyInfo info = adapterLink.getItem(position);
                    if (info != null) {
                        Intent intent;
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(info.url));
                        context.startActivity(intent);
                    }
                }
            });

            // Later calls stop here after binding the new views, so the list is not requested
            // again.
            if (!isFirst) {
                return;
            }
            if(UtilAppli.isDemo(this.context)) {
                loadDemoLink();
            }
            else {
                loadLink();
            }
        }

        /**
         * The wait dialog stays up until onGetUrlMyInfos dismisses it.
         */
        private void loadLink() {
            MyCloud.ApiGetUrlMyInfos.post();
            UtilDialog.showWaitDialog(context);
        }

        /**
         * Pairs names[i] with urls[i] by index, looping over names only; urls must have at least
         * as many entries as names, and extra URLs are ignored.
         */
        private void loadDemoLink() {

            List<MyGson.UrlMyInfo> urlMyInfos = new ArrayList<>();
            String[] names = context.getResources().getStringArray(R.array.help_link_name);
            String[] urls = context.getResources().getStringArray(R.array.help_link_url);

            for(int i=0;i<names.length;++i) {

                MyGson.UrlMyInfo info = new MyGson.UrlMyInfo();
                info.urlName = names[i];
                info.url = urls[i];
                urlMyInfos.add(info);
            }

            setLinkList(urlMyInfos);
        }

        /**
         * Returns false when nothing was ever saved, because loadLinkSaved then yields null; the
         * caller uses that to fall back to the demo arrays.
         */
        private boolean loadLocalSaved() {
            String jsonString = UtilSp.loadLinkSaved(context);
            boolean isSaved = jsonString != null;
            if (isSaved) {
                List<MyGson.UrlMyInfo> list = Arrays.asList(new Gson().fromJson(jsonString, MyGson.UrlMyInfo[].class));
                setLinkList(list);
            }
            return isSaved;
        }

        /**
         * Clears before adding, so each call replaces the list instead of appending to it.
         */
        void setLinkList(List<MyGson.UrlMyInfo> list) {
            adapterLink.clear();
            adapterLink.addAll(list);
        }

        void saveLinkList(List<MyGson.UrlMyInfo> list) {
            // Stored as an array type so that loadLocalSaved can read it back as UrlMyInfo[].
            String jsonString = new Gson().toJson(list.toArray(new MyGson.UrlMyInfo[0]), MyGson.UrlMyInfo[].class);
            UtilSp.saveLinkSaved(context, jsonString);
        }

        @SuppressWarnings("unused")
        @Subscribe
        public void onGetUrlMyInfos(final MyCloud.ApiGetUrlMyInfos.Result result) {
            // Dismissed first, on success and failure alike, because loadLink showed it before the
            // request.
            UtilDialog.dismiss(context);

            if (result.isSuccess) {

                setLinkList(result.list);
                saveLinkList(result.list);
                // Records the time of the last successful fetch in epoch milliseconds.
                UtilSp.saveLinkLatest(context);
            } else {

                if (!loadLocalSaved()) {
                    // クラウドからの受信とローカルからの読み出しに失敗したらローカル参照
                    loadDemoLink();
                }
            }
        }
    }

    private ViewHolder mVH;
    private OnHelpLinkListener helpLinkListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, before any view exists, and kept until onDestroy, so a reply
        // that arrives while the view is being rebuilt is still received.
        mVH = new ViewHolder();
        EventBusCloud.get().register(mVH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help_link, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusCloud.get().unregister(mVH);
    }

    private void initView() {
        // context is set only by init, so the list is loaded once per fragment instance even if
        // onActivityCreated runs again; later calls only bind the new views.
        mVH.init(getActivity());
        mVH.btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(helpLinkListener != null) {
                    helpLinkListener.onClickBack();
                }
            }
        });
    }

    public void setOnHelpLinkListener(OnHelpLinkListener listener) {
        helpLinkListener = listener;
    }


    /**
     * Uses the app's default shared preferences; the saved list and the fetch time live under
     * separate keys.
     */
    private static class UtilSp {

        static void saveLinkLatest(Context context) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putLong("PREFKEY_LINK_LALEST", System.currentTimeMillis());
            editor.apply();
        }

        static void saveLinkSaved(Context context, String json) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString("PREFKEY_LINK_SAVED", json);
            editor.apply();
        }

        /**
         * Returns 0 when no fetch has ever succeeded.
         */
        static long loadLinkLatest(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getLong("PREFKEY_LINK_LALEST", 0);
        }

        static String loadLinkSaved(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getString("PREFKEY_LINK_SAVED", null);
        }

    }
}
