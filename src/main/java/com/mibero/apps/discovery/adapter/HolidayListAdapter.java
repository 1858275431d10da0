/*
 * Lists holidays in a RecyclerView, with one row per Holiday showing its date text and
 * description. The adapter keeps the caller's list by reference and never modifies it. Changes
 * made to that list appear only after the adapter is notified.
 */
package com.mibero.apps.discovery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.model.Holiday;

import java.util.List;

public class HolidayListAdapter extends RecyclerView.Adapter<HolidayListAdapter.MyViewHolder> {

    private List<Holiday> holidayList;

    /**
     * View holder class
     * */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date, holiday;

        public MyViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.date);
            holiday = (TextView) view.findViewById(R.id.holiday);

        }
    }


    /**
     * A null list is accepted, and the adapter then reports zero items.
     */
    public HolidayListAdapter(List<Holiday> holidayList) {
        this.holidayList = holidayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.holiday_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The date is shown as the text the model returns, with no formatting applied here.
        Holiday holiday = holidayList.get(position);
        holder.date.setText(holiday.getHoliday_date());
        holder.holiday.setText(holiday.getHoliday_desc());
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list means onBindViewHolder is never called on it.
        return holidayList != null ? holidayList.size() : 0;
    }
}
