/*
 * Shows a full-screen dialog with no title bar, holding a titled single-choice list and a SET
 * button, then reports the chosen text and index to a listener. The caller sets the title, items,
 * start position and listener through the setters before the dialog is built, because
 * onCreateDialog reads them only once. onCreateDialog pre-selects the start row through
 * setListView. Each row tap overwrites the pending choice, and SET hands that choice to the
 * listener and closes the dialog.
 */
package com.ralvivia.miimonitor.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

public class DialogSingleChoice extends DialogFragment
        implements View.OnClickListener {
    private ListView mListView;
    private String mTitle = "";             //Title
    private ArrayList<String> mItemList = new ArrayList<String>();   //List
    /**
     * Row checked when the dialog opens; it also seeds the pending choice, so pressing SET without
     * tapping reports this row.
     */
    private int mPosition = 0;              //Selected position
    /**
     * Pending choice text and index, updated on each row tap and read when SET is pressed.
     */
    private String mSelectItem = "";        //Select
    private int mSelectPos = 0;

    //Clicked SET listener
    public interface OnClickSetListener {
        public void onClickSet(String mSeletItem, int pos);
    }
    private OnClickSetListener clickSetListener;    //OnClickSetListener

    /**
     * Create Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = new Dialog(getActivity());

        // Remove the title
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Full Screen
        dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // View of Layout
        dlg.setContentView(R.layout.dialog_single_choise);
        // Window's back color to transparent
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Get resources(Title,Button,ListView)
        TextView textTitle = (TextView) dlg.findViewById(R.id.text_title);
        Button btnSet = (Button) dlg.findViewById(R.id.btn_positive);

        mListView = (ListView) dlg.findViewById(R.id.list_view);
        //Listener of Clicking
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text comes from the tapped row's text1 view, so the custom row layout must
                // contain that id; with items ["A","B"], a tap on row 1 stores "B" and 1.
                TextView textSelect = (TextView) view.findViewById(R.id.text1);
                mSelectItem = textSelect.getText().toString();
                mSelectPos = position;
            }
        });

        // Set default
        textTitle.setText(mTitle);          //Title
        // Must run after mListView is found, since setListView fills it and checks a row.
        setListView();

        // Setting listener
        btnSet.setOnClickListener(this);

        return dlg;
    }

    /**
     * Clicked Dialog
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_positive:
                // The listener may be null; SET then only closes the dialog.
                if(this.clickSetListener != null) {
                    this.clickSetListener.onClickSet(mSelectItem, mSelectPos);    //onClickSet
                }
                dismiss();  //Close Dialog
                break;
        }
    }

    /**
     * Common process
     */
    private void setListView()
    {
        // mPosition must index an existing item; with an empty list or a position past the end,
        // get throws IndexOutOfBoundsException and the dialog is not built.
        mSelectItem = mItemList.get(mPosition);
        mSelectPos = mPosition;
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(), R.layout.custom_list_item_single_choice, mItemList);
        mListView.setAdapter(adapter);
        // Single choice mode is what lets setItemChecked mark one row, and later taps move that
        // check.
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setItemChecked(mPosition, true);
    }

    /**
     * Set Title
     * @param title : Title
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    /**
     * Set List of Items(from array)
     * @param array : String array
     */
    public void setListItem(String[] array) {
        // Copies the array into the existing list, replacing any earlier items.
        mItemList.clear();
        for(int i = 0; i < array.length; i++) {
            mItemList.add(array[i]);
        }
    }

    /**
     * Set List of Items(from ArrayList)
     * @param array : String list
     */
    public void setListItem(ArrayList<String> array) {
        // Keeps the caller's list object itself, so changes the caller makes to it before the
        // dialog is built show up in the choices.
        this.mItemList = array;
    }

    /**
     * Set first position
     * @param position : position(Start with 0)
     */
    public void setPosition(int position) {
        this.mPosition = position;
    }

    /**
     * Set Clicked listener
     * @param listener : OnClickSetListener
     */
    public void setOnClickSetListener(OnClickSetListener listener) {
        this.clickSetListener = listener;
    }
}
