package com.mibero.apps.discovery.ui.custom.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose tap opens a list with a tick box per item, so that several items can be
 * chosen. Closed, it shows the chosen items joined with "," or, when none is chosen, the
 * default text.
 */
public class MultiSelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    private final ArrayAdapter<String> label;
    private String[] items = new String[0];
    private boolean[] selected = new boolean[0];
    private String defaultText = "";

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
        setAdapter(label);
    }

    /**
     * Replaces the items with a copy of the list and clears the choice.
     *
     * @param defaultText shown while nothing is chosen, and as the list's title
     */
    public void setItems(List<String> items, String defaultText) {
        this.items = items.toArray(new String[0]);
        this.selected = new boolean[this.items.length];
        this.defaultText = defaultText;
        showSelection();
    }

    /** @return the chosen items in list order, joined with ","; "" when none is chosen */
    public String getSelectedItemsAsString() {
        return TextUtils.join(",", getSeletectedList());
    }

    /** @return the chosen items in list order; empty when none is chosen */
    public List<String> getSeletectedList() {
        List<String> chosen = new ArrayList<String>();
        for (int i = 0; i < items.length; i++) {
            if (selected[i]) {
                chosen.add(items[i]);
            }
        }
        return chosen;
    }

    @Override
    public boolean performClick() {
        new AlertDialog.Builder(getContext())
                .setTitle(defaultText)
                .setMultiChoiceItems(items, selected, this)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selected[which] = isChecked;
        showSelection();
    }

    private void showSelection() {
        String chosen = getSelectedItemsAsString();
        label.clear();
        label.add(chosen.isEmpty() ? defaultText : chosen);
    }
}
