/*
 * Feeds a spinner with children's names. The list given to the constructor is the same list
 * ArrayAdapter reads, so updateData refills it in place from a map's keys and then notifies the
 * spinner. Both the closed view and the drop-down rows are built by getCustomView.
 */
package com.mibero.apps.discovery.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mibero.apps.discovery.R;

import java.util.ArrayList;
import java.util.TreeMap;

public class ChildSpinnerAdapter extends ArrayAdapter<String> {
    private Context mContext;
    public Resources res;
    private LayoutInflater inflater;
    private ArrayList<String> data;
    private TreeMap<String, String> mStudentNamesMap;

    public ChildSpinnerAdapter(Context context, ArrayList<String> data) {
        super(context, R.layout.spinner_row, data);
        mContext = context;
        this.data = data;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * TreeMap keys come out in sorted order, so the rows follow the map's ordering. For example,
     * keys "b" and "a" give rows "a" then "b". The map itself is kept in mStudentNamesMap.
     */
    public void updateData(TreeMap studentMap) {
        mStudentNamesMap = studentMap;
        data.clear();

        // The children's names (the map's keys) label the rows.
        data.addAll(studentMap.keySet());
        notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, and convertView is not reused.
        View row = inflater.inflate(R.layout.spinner_row, parent, false);
        TextView label = (TextView) row.findViewById(R.id.spinner_item);
        label.setText(data.get(position).toString());


        return row;
    }

}
