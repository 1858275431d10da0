/*
 * Lists Profile entries by their display role and lets the user switch between them. Each bind
 * colours the selected profile with the primary colour and white text, and resets any other to no
 * background and black text. Tapping an unselected entry hands it to the ProfileDisplayListener;
 * tapping the selected one does nothing. The adapter never changes the selected flags itself, so
 * the highlight moves only when the data changes and the rows are bound again.
 */
package com.mibero.apps.discovery.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.model.Profile;
import com.mibero.apps.discovery.ui.fragments.UserProfilesFragment;

import java.util.List;

public class UserProfileAdapter extends RecyclerView.Adapter<UserProfileAdapter.MyViewHolder> {

    private List<Profile> profileList;
    private Context context;
    /**
     * Called only from a row's click listener, with the tapped Profile.
     */
    private UserProfilesFragment.ProfileDisplayListener profileDisplayListener ;

    public UserProfileAdapter(Context context, List<Profile> profileList, UserProfilesFragment.ProfileDisplayListener profileDisplayListener) {
        this.context = context;
        this.profileList = profileList;
        this.profileDisplayListener = profileDisplayListener;
    }

    /**
     * Holds the view for one profile item.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView profileDisplayName;

        public MyViewHolder(View view) {
            super(view);
            profileDisplayName = (TextView) view.findViewById(R.id.profileDisplayName);
        }
    }

    @NonNull
    @Override
    public UserProfileAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserProfileAdapter.MyViewHolder holder, int position) {
        final Profile profile = profileList.get(position);
        holder.profileDisplayName.setText(profile.getDisplayRole());

        // The selected profile is highlighted; any other gets the plain style back, so a recycled
        // holder keeps no highlight.
        if(profile.isSelected()){
            holder.profileDisplayName.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
            holder.profileDisplayName.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.profileDisplayName.setBackground(null);
            holder.profileDisplayName.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        // Set on every bind, replacing the listener of a recycled holder; it captures this
        // position's profile, so a tap acts on the item last bound there.
        holder.profileDisplayName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!profile.isSelected()) {
                    profileDisplayListener.changeProfile(profile);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows rather than an exception.
        return (profileList != null) ? profileList.size() : 0;
    }
}
