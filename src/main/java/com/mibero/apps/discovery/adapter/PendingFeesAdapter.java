/*
 * Shows a list of PendingFees rows, each with roll number and name, a pending amount and a
 * checkbox, and keeps a sorted set of the rows the user has ticked. getView inflates a row or
 * reuses one and stores the row's position in the checkbox tag. The checkbox listener reads that
 * tag to set the item's selected flag and to add or drop a copy of the item in selectedStudents.
 * Callers read the current selection through getList.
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
import com.mibero.apps.discovery.model.PendingFees;

import java.util.List;
import java.util.TreeSet;

public class PendingFeesAdapter extends ArrayAdapter<PendingFees> {

    private List<PendingFees> pendingFeesList;

    private Context context;

    private final boolean[] mCheckedState;

    /**
     * Filled only by the checkbox listener; a TreeSet keeps its entries ordered and matches them
     * by comparison, so it never holds two entries that compare equal.
     */
    private TreeSet<PendingFees> selectedStudents;

    public PendingFeesAdapter(List<PendingFees> studentList, Context context) {
        super(context, R.layout.pending_fee_item, studentList);
        this.pendingFeesList = studentList;
        this.context = context;
        mCheckedState = new boolean[studentList.size()];
        selectedStudents = new TreeSet<>();

    }

    /**
     * Returns the same set the listener keeps changing, so later ticks also show up through a
     * reference handed out earlier.
     */
    public TreeSet<PendingFees> getList() {
        return this.selectedStudents;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is used only on the inflate branch; on reuse it is replaced by the
        // holder stored in the view's tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pending_fee_item, parent, false);
            holder.studentName = (TextView) convertView.findViewById(R.id.name);
            holder.chkBox = (CheckBox) convertView.findViewById(R.id.chk_box);
            holder.pending = (TextView) convertView.findViewById(R.id.pending);

            // The listener is attached once per inflated row and stays through reuse, so it cannot
            // capture a position; it reads the current row from the checkbox tag instead.
            holder.chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    int rowPosition = (Integer) buttonView.getTag();
                    pendingFeesList.get(rowPosition).setSelected(buttonView.isChecked());
                    // A new PendingFees built from the item's name, id and roll number goes into
                    // the set. Removal later passes another such copy, which works because the
                    // TreeSet finds entries by comparison rather than by identity.
                    PendingFees pendingFee = new PendingFees(pendingFeesList.get(rowPosition).getName(), pendingFeesList.get(rowPosition).getStudId(), pendingFeesList.get(rowPosition).getRollNo(), buttonView.isChecked());
                    if (isChecked) { // to select student
                        selectedStudents.add(pendingFee);
                    } else {  // to deselect
                        if (selectedStudents.contains(pendingFee)) {
                            selectedStudents.remove(pendingFee);
                        }
                    }
                }
            });
            convertView.setTag(holder);

            convertView.setTag(R.id.name, holder.studentName);
            convertView.setTag(R.id.chk_box, holder.chkBox);
            convertView.setTag(R.id.pending, holder.pending);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.chkBox.setTag(position); // read back by the checkbox listener to find the row
        holder.studentName.setText("(" + pendingFeesList.get(position).getRollNo() + ")  " + pendingFeesList.get(position).getName());
        // Runs after the tag update above, because a change of checked state here fires the
        // listener, which reads the tag to decide which item to update.
        holder.chkBox.setChecked(pendingFeesList.get(position).isSelected());
        holder.pending.setText(pendingFeesList.get(position).getPendingFees());
        return convertView;
    }


    private static class ViewHolder {
        public TextView studentName;
        public CheckBox chkBox;
        public TextView pending;
    }

}
