/*
 * Shows a checkbox list of students for marking attendance and tracks which ones are ticked. The
 * Attendance objects in the list hold each row's checked state, so a recycled row's checkbox is
 * restored from the model. A separate TreeSet of copies collects the ticked students, and callers
 * read it through getList. One change listener per inflated row reads the row position from the
 * checkbox tag to find which student changed.
 */
package com.mibero.apps.discovery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.model.Attendance;

import java.util.List;
import java.util.TreeSet;

/**
 * Adapter for Attendance screen list
 */
public class AttendanceAdapter extends ArrayAdapter<Attendance> {


    private final boolean[] mCheckedState;
    private List<Attendance> attendanceList;
    private Context context;
    /**
     * Holds copies, not the list's own objects. Membership follows the TreeSet ordering, which is
     * Attendance's natural ordering.
     */
    private TreeSet<Attendance> selectedStudents;

    public AttendanceAdapter(List<Attendance> attendances, Context context) {
        super(context, R.layout.single_listview_item_att, attendances);
        this.attendanceList = attendances;
        this.context = context;
        mCheckedState = new boolean[attendances.size()];
        selectedStudents = new TreeSet<>();
        // Students already marked absent start ticked, also those whose row is never bound.
        for (Attendance attendance : attendances) {
            if (attendance.isSelected()) {
                selectedStudents.add(new Attendance(attendance.getName(), attendance.getStudId(), attendance.getRollNo(), true));
            }
        }
    }

    /**
     * Returns the set itself, so later ticks and unticks appear in it.
     */
    public TreeSet<Attendance> getList(){
        return selectedStudents;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.single_listview_item_att, parent, false);
            holder.studentName = (TextView) convertView.findViewById(R.id.name);
            holder.chkBox = (CheckBox) convertView.findViewById(R.id.chk_box);

            // Created once per inflated view and kept while the view is recycled, so it reads the
            // position from the tag instead of capturing one.
            holder.chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int rowPosition = (int) (buttonView.getTag());
                    attendanceList.get(rowPosition).setSelected(buttonView.isChecked());

                    Attendance attendance = new Attendance(attendanceList.get(rowPosition).getName(),attendanceList.get(rowPosition).getStudId(),attendanceList.get(rowPosition).getRollNo(),buttonView.isChecked());
                    if (isChecked) {
                        selectedStudents.add(attendance);
                    }else {
                        // A newly built copy matches the stored one when the two compare equal
                        // under the set's ordering.
                        if (selectedStudents.contains(attendance)){
                            selectedStudents.remove(attendance);
                        }
                    }
                }
            });

            convertView.setTag(holder);
            convertView.setTag(R.id.name, holder.studentName);
            convertView.setTag(R.id.chk_box, holder.chkBox);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Example: a view first used for row 3 is recycled for row 10. Without retagging here,
        // setChecked below would fire the listener with tag 3 and overwrite student 3's state with
        // student 10's.
        holder.chkBox.setTag(position); // This line is important.

        holder.studentName.setText("("+attendanceList.get(position).getRollNo()+")" + "  " + attendanceList.get(position).getName());
        // If this changes the box's state, it fires the listener, which writes the same value back
        // to the list and updates the set to match.
        holder.chkBox.setChecked(attendanceList.get(position).isSelected());
        return convertView;
    }

    private static class ViewHolder {
        public TextView studentName;
        public CheckBox chkBox;

    }
}
