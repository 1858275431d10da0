/*
 * Shows StudentDetail records in a RecyclerView. Each card switches between a read-only view card
 * and an edit card with name, date of birth and two mobile fields. The result of
 * Util.identifyUserType(mUserType) decides which name getters fill the row and which labels or
 * date fields appear. The update button opens the edit card. Submit checks the mobile numbers,
 * builds a new StudentDetail from the edit fields, redraws the view card and passes the object to
 * the StudentDetailChangeInterface. Cancel redraws the view card from the object bound at that
 * position.
 */
package com.mibero.apps.discovery.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.model.StudentDetail;
import com.mibero.apps.discovery.ui.fragments.ProfileFragment;
import com.mibero.apps.discovery.util.Util;

import java.util.List;

public class ProfileDetailAdapter extends RecyclerView.Adapter<ProfileDetailAdapter.MyViewHolder> {

    private List<StudentDetail> profileDetailList;
    private Context mContext;
    /**
     * Receives each edit that passes the checks on submit; the adapter itself does not change
     * profileDetailList on submit.
     */
    private ProfileFragment.StudentDetailChangeInterface updateStudentDetails;
    /**
     * Read in every MyViewHolder constructor and bind, so it has to be set before any holder is
     * created, which the constructor does.
     */
    private String mUserType;

    /**
     * Non-static so it can read the adapter's mUserType while it sets up labels and hides fields.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        EditText firstName,middleName, lastName,dob,mobile1,mobile2;
        LinearLayout editLayout;
        ImageButton updatebtn,submitBtn,cancelBtn;
        TextView firstNameTxt,middleNameTxt,dobText;
        CardView viewCardView,editCardView;
        TextView viewFullName,viewDoB,viewMobileNo,viewMobileNo2;

        public MyViewHolder(View itemView) {
            super(itemView);
            firstName=(EditText)itemView.findViewById(R.id.firstName);
            middleName=(EditText)itemView.findViewById(R.id.stud_middle_name);
            lastName=(EditText)itemView.findViewById(R.id.lasName);
            dob=(EditText)itemView.findViewById(R.id.stud_dob);
            mobile1=(EditText)itemView.findViewById(R.id.mobileNo1);
            mobile2=(EditText)itemView.findViewById(R.id.mobileNo2);

            updatebtn=(ImageButton)itemView.findViewById(R.id.updateBtn);
            submitBtn=(ImageButton)itemView.findViewById(R.id.submiBtn);
            cancelBtn=(ImageButton)itemView.findViewById(R.id.cancleBtn);

            editLayout=(LinearLayout)itemView.findViewById(R.id.editLayout);
            firstNameTxt=(TextView) itemView.findViewById(R.id.firstNameTxt);
            middleNameTxt=(TextView) itemView.findViewById(R.id.middleNameTxt);
            dobText=(TextView) itemView.findViewById(R.id.dobText);

            viewCardView=(CardView)itemView.findViewById(R.id.viewmode);
            editCardView=(CardView)itemView.findViewById(R.id.editmode);

            viewFullName=(TextView) itemView.findViewById(R.id.vwFullName);
            viewDoB=(TextView) itemView.findViewById(R.id.vwDOB);
            viewMobileNo=(TextView) itemView.findViewById(R.id.vMobile1);
            viewMobileNo2=(TextView) itemView.findViewById(R.id.vMobile2);

            // New holders start in view mode; only the update button makes the edit card visible.
            editCardView.setVisibility(View.GONE);

            // When the check is false, the edit labels are renamed for a student's first name and
            // father's name; when it is true, the date of birth field, its label and its view text
            // are hidden instead.
            if(!Util.identifyUserType(mUserType)){
                firstNameTxt.setText("Student's First Name");
                middleNameTxt.setText("Father's Name");
            } else {
                dob.setVisibility(View.GONE);
                dobText.setVisibility(View.GONE);
                viewDoB.setVisibility(View.GONE);
            }

        }
    }


    public ProfileDetailAdapter(List<StudentDetail> profileDetailList, Context mContext,ProfileFragment.StudentDetailChangeInterface updateStudentDetails,String userType) {
        this.profileDetailList = profileDetailList;
        this.mContext = mContext;
        this.updateStudentDetails = updateStudentDetails;
        mUserType=userType;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_detail_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

        final StudentDetail studentDetail = profileDetailList.get(position);

        // The same check picks which getters supply the names:
        // getFirst_name/getMiddle_name/getLast_name or
        // getFirstName/getStud_middle_name/getStud_last_name. The full name joins them with a tab
        // and a space.
        if(Util.identifyUserType(mUserType)){
            holder.firstName.setText(studentDetail.getFirst_name());
            holder.middleName.setText(studentDetail.getMiddle_name());
            holder.lastName.setText(studentDetail.getLast_name());
            holder.viewFullName.setText(studentDetail.getFirst_name()+"\t "+studentDetail.getMiddle_name()+"\t "+studentDetail.getLast_name());
        } else {
            holder.firstName.setText(studentDetail.getFirstName());
            holder.middleName.setText(studentDetail.getStud_middle_name());
            holder.lastName.setText(studentDetail.getStud_last_name());
            holder.viewFullName.setText(studentDetail.getFirstName()+"\t "+studentDetail.getStud_middle_name()+"\t "+studentDetail.getStud_last_name());
        }
        holder.dob.setText(studentDetail.getStud_dob());

        holder.viewDoB.setText(mContext.getString(R.string.dob)+studentDetail.getStud_dob());
        holder.viewMobileNo.setText(studentDetail.getTelephone1());
        holder.viewMobileNo2.setText(studentDetail.getTelephone2());
        holder.mobile1.setText(studentDetail.getTelephone1());
        holder.mobile2.setText(studentDetail.getTelephone2());

        // All three listeners are set again on every bind, replacing those of a recycled holder,
        // and each captures this position's holder and studentDetail.
        holder.updatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.firstName.setFocusableInTouchMode(true);
                holder.middleName.setFocusableInTouchMode(true);
                holder.lastName.setFocusableInTouchMode(true);
                holder.dob.setFocusableInTouchMode(true);
                holder.mobile1.setFocusableInTouchMode(true);
                holder.mobile2.setFocusableInTouchMode(true);

                holder.editLayout.setVisibility(View.VISIBLE);
                holder.editCardView.setVisibility(View.VISIBLE);
                holder.viewCardView.setVisibility(View.GONE);
                holder.updatebtn.setVisibility(View.GONE);
            }
        });

        holder.submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String tempMobileNo1 = holder.mobile1.getText().toString();
                String tempMobileNo2 = holder.mobile2.getText().toString();

                if((tempMobileNo1 != null) && !tempMobileNo1.isEmpty()){

                    // The two bounds make this an exact-length test: a 10-character entry such as
                    // "0123456789" passes, while "01234" or an 11-character entry gets the
                    // invalid-number toast.
                    if(tempMobileNo1.length() >= 10 && tempMobileNo1.length() <= 10){
                        // The second number may be empty or exactly 10 characters.
                        if((tempMobileNo2.isEmpty() || tempMobileNo2.length() >= 10)&& tempMobileNo2.length() <= 10 ){

                            // A fresh object, shadowing the bound studentDetail, carries only the
                            // edited values. It always uses getFirstName-style and stud_* setters,
                            // whatever the user type, and copies nothing else from the bound
                            // record.
                            StudentDetail studentDetail = new StudentDetail();
                            studentDetail.setFirstName(holder.firstName.getText().toString());
                            studentDetail.setStud_last_name(holder.lastName.getText().toString());
                            studentDetail.setStud_middle_name(holder.middleName.getText().toString());
                            studentDetail.setTelephone1(holder.mobile1.getText().toString());
                            studentDetail.setTelephone2(holder.mobile2.getText().toString());
                            studentDetail.setStud_dob(holder.dob.getText().toString());

                            holder.viewFullName.setText(holder.firstName.getText().toString()+"\t "+holder.middleName.getText().toString()+"\t"+holder.lastName.getText().toString());
                            holder.viewDoB.setText(mContext.getString(R.string.dob)+studentDetail.getStud_dob());
                            holder.viewMobileNo.setText(studentDetail.getTelephone1());
                            holder.viewMobileNo2.setText(studentDetail.getTelephone2());

                            // The card goes back to view mode only after both checks pass; on any
                            // failure the edit card stays open with the typed text.
                            holder.editCardView.setVisibility(View.GONE);
                            holder.viewCardView.setVisibility(View.VISIBLE);
                            holder.editLayout.setVisibility(View.GONE);
                            holder.updatebtn.setVisibility(View.VISIBLE);

                            // The listener gets the new object, not the list entry;
                            // profileDetailList still holds the record bound at this position.
                            updateStudentDetails.studentDetailsChanged(studentDetail);

                        } else{
                            Toast.makeText(mContext,"Enter Valid 2nd Mobile number",Toast.LENGTH_SHORT).show();

                        }

                    } else {
                        Toast.makeText(mContext,"Enter Valid Mobile number",Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(mContext,"Mobile number can not be empty",Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancel rebuilds the view card from the record captured in onBindViewHolder, so
                // text typed in the edit fields does not appear in view mode.
                if(Util.identifyUserType(mUserType)){
                    holder.viewFullName.setText(studentDetail.getFirst_name()+"\t "+studentDetail.getMiddle_name()+"\t "+studentDetail.getLast_name());
                } else {
                    holder.viewFullName.setText(studentDetail.getFirstName()+"\t "+studentDetail.getStud_middle_name()+"\t "+studentDetail.getStud_last_name());
                }
                holder.viewDoB.setText(mContext.getString(R.string.dob)+studentDetail.getStud_dob());
                holder.viewMobileNo.setText(studentDetail.getTelephone1());
                holder.viewMobileNo2.setText(studentDetail.getTelephone2());

                holder.editCardView.setVisibility(View.GONE);
                holder.viewCardView.setVisibility(View.VISIBLE);
                holder.editLayout.setVisibility(View.GONE);
                holder.updatebtn.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than an exception.
        return (profileDetailList != null) ? profileDetailList.size() : 0;
    }

    /**
     * Replaces the contents of the list passed to the constructor in place and redraws all rows;
     * when that list is null, nothing happens and the new data is dropped.
     */
    public void setData(List<StudentDetail> studentDetailList) {
        if (profileDetailList != null) {
            profileDetailList.clear();
            profileDetailList.addAll(studentDetailList);
            notifyDataSetChanged();
        }
    }
}
