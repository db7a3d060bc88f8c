/*
 * Shows a full-screen single-choice list with negative and positive buttons and reports a row to
 * an OnClickListener. The caller supplies the title, the items and a preselected position before
 * the dialog is created; onCreateDialog builds the list from them and checks that row. Tapping a
 * row records its text and position. Either button passes the last recorded pair to the listener
 * without dismissing the dialog.
 */
package com.ralvivia.miimonitor.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivia.miimonitor.R;

import java.util.ArrayList;

public class DialogSelectBluetooth extends DialogFragment implements View.OnClickListener {

    private String mTitle = "";
    private ListView mListView;
    private ArrayList<String> mItemList = new ArrayList<>();
    /**
     * Text of the last tapped row; it keeps its initial value until a row is tapped, even though
     * the preselected row appears checked from the start.
     */
    private String mItem = "";
    /**
     * Both the row checked on opening and the row last tapped.
     */
    private int mPosition = 0;

    private OnClickListener clickListener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_select_bluetooth);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //for custom dialog

        TextView TVTitle = (TextView) dialog.findViewById(R.id.text_title);
        Button btnNegative = (Button) dialog.findViewById(R.id.btn_negative);
        Button btnPositive = (Button) dialog.findViewById(R.id.btn_positive);
        mListView          = (ListView) dialog.findViewById(R.id.list_view);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the label from the row layout's text1 view, so
                // custom_list_item_single_choice must contain a TextView with that id.
                TextView textView = (TextView) view.findViewById(R.id.text1);
                mItem = textView.getText().toString();
                mPosition = position;
            }
        });

        TVTitle.setText(mTitle);

        setListView();

        btnNegative.setOnClickListener(this);
        btnPositive.setOnClickListener(this);

        return dialog;
    }

    @Override
    public void onClick(View v) {

        // Neither branch dismisses, so the dialog stays open unless the listener or the user
        // closes it.
        switch (v.getId()) {
            case R.id.btn_negative:
                if (clickListener != null) {
                    clickListener.onClickNegative(mItem, mPosition);
                }
                break;

            case R.id.btn_positive:
                if (clickListener != null) {
                    clickListener.onClickPositive(mItem, mPosition);
                }
                break;
        }
    }

    private void setListView() {

        // The adapter wraps mItemList directly, so the list has to be filled before the dialog is
        // created.
        ArrayAdapter adapter = new ArrayAdapter(
                getActivity(),
                R.layout.custom_list_item_single_choice,
                mItemList);

        mListView.setAdapter(adapter);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checks the preselected row; mPosition defaults to 0.
        mListView.setItemChecked(mPosition, true);
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setListItem(String[] itemList) {
        // Copies the array's elements into the existing list.
        mItemList.clear();
        for (int i = 0 ; i < itemList.length ; i++) {
            mItemList.add(itemList[i]);
        }
    }

    public void setListItem(ArrayList<String> itemList) {
        // Keeps the caller's list itself, not a copy.
        this.mItemList = itemList;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public interface OnClickListener {

        void onClickNegative(String item, int position);
        void onClickPositive(String item, int position);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.clickListener = listener;
    }
}
