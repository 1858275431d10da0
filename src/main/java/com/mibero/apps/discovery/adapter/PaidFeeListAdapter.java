/*
 * Shows paid fees in a RecyclerView, one fees_paid_item row per Fees entry, with name, amount
 * paid, total amount and payment date. A receipt button appears only for fees that have a receipt
 * path, and tapping it reports that fee to the FeeRecieptClickInterface. The list passed to the
 * constructor is kept and later refilled in place by setPaidFeesList.
 */
package com.mibero.apps.discovery.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.model.Fees;
import com.mibero.apps.discovery.ui.fragments.FeesPaidParentFragment;

import java.util.List;

public class PaidFeeListAdapter extends RecyclerView.Adapter<PaidFeeListAdapter.DataObjectHolder> {


    /**
     * Must not be null, because getItemCount and onBindViewHolder read it directly.
     */
    private List<Fees> mFeesArrayList;
    private FeesPaidParentFragment.FeeRecieptClickInterface mFeeRecieptClickInterface;

    public PaidFeeListAdapter(List<Fees> feesArrayList, FeesPaidParentFragment.FeeRecieptClickInterface feeRecieptClickInterface) {
        super();
        this.mFeesArrayList = feesArrayList;
        this.mFeeRecieptClickInterface = feeRecieptClickInterface;
    }


    @Override
    public PaidFeeListAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fees_paid_item, parent, false);
        return new PaidFeeListAdapter.DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, final int position) {
        holder.name.setText(mFeesArrayList.get(position).getFee_name());
        holder.amountPaid.setText(mFeesArrayList.get(position).getAmount_paid());
        holder.totalAmount.setText(mFeesArrayList.get(position).getTotal_fee_amount());
        holder.paymentDate.setText(mFeesArrayList.get(position).getPayment_date());
        final String fee_receipt_path = mFeesArrayList.get(position).getFee_receipt_path();
        // A null or empty path hides the button. Any listener set on an earlier bind stays
        // attached, but the button cannot be tapped while it is GONE.
        if (fee_receipt_path != null && !fee_receipt_path.isEmpty()) {
            holder.feeReceiptBtn.setVisibility(View.VISIBLE);
            holder.feeReceiptBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The fee is looked up by the position captured when the row was bound, not by
                    // the holder's current adapter position.
                    mFeeRecieptClickInterface.OnClick(mFeesArrayList.get(position));
                }
            });
        } else {
            holder.feeReceiptBtn.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mFeesArrayList.size();
    }

    /**
     * Clears and refills the list object received in the constructor, so the caller who passed it
     * sees the new contents too. Every row is then redrawn.
     */
    public void setPaidFeesList(List<Fees> mFeesArrayList) {
        this.mFeesArrayList.clear();
        this.mFeesArrayList.addAll(mFeesArrayList);
        notifyDataSetChanged();
    }

    /**
     * Finds the four text views and the receipt button once per inflated row, so onBindViewHolder
     * only sets their contents.
     */
    public class DataObjectHolder extends RecyclerView.ViewHolder {

        TextView name, totalAmount, amountPaid, paymentDate;
        Button feeReceiptBtn;

        public DataObjectHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            totalAmount = (TextView) itemView.findViewById(R.id.total_amount);
            amountPaid = (TextView) itemView.findViewById(R.id.amount_paid);
            paymentDate = (TextView) itemView.findViewById(R.id.pay_date);
            feeReceiptBtn = (Button) itemView.findViewById(R.id.receipt_btn);
        }
    }
}
