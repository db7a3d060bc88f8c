package com.ralvivia.miimonitor.fragment.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvivia.miimonitor.R;

/**
 * オープンソースライセンスの表示
 * <p>
 * Lists the libraries the app ships and the licence they are under. Opened from the menu through
 * ActivitySimple; the text is all in the layout.
 */
public class FragmentLegalOpenSourceLicenses extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_legal_open_source_licenses, container, false);
    }
}
