/*
 * Binds a list of Player objects to rows of a ListView through a BaseAdapter. getView inflates a
 * row only when no recycled view is given and caches its child views in a ViewHolder stored as the
 * view tag. It then fills the row from the player at that index: last name, the getPos value,
 * nationality and body text. Both image buttons are hidden on every bind.
 */
package com.mibero.apps.discovery.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mibero.apps.discovery.R;
import com.mibero.apps.discovery.model.Player;

import java.util.List;

public class PlayerListAdapter extends BaseAdapter {
    Activity context;
    List<Player> playerList;
    private String listFragment;

    static class ViewHolder {
        public TextView img;
        public TextView title;
        public TextView body;
        public TextView info;
        public TextView subTitle;
        public TextView tinytext;
        public ImageButton imageView, deleteImageView;
    }

    public PlayerListAdapter(Activity context, List<Player> playerList) {
        this.context = context;
        this.playerList = playerList;

    }

    public PlayerListAdapter(Activity context, List<Player> playerList, String listFragment) {
        this.context = context;
        this.playerList = playerList;
        this.listFragment = listFragment;
    }


    @Override
    public int getCount() {
        return playerList.size();
    }

    @Override
    public Object getItem(int position) {
        return playerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the index, so an id follows the position, not the player, when the
        // list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        Player player;
        // reuse views
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.list_row_layout1, null);
            // configure view holder

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.img = (TextView) rowView.findViewById(R.id.img);
            // The initial's view is hidden when a row is created, yet its text is still set on
            // each bind below.
            viewHolder.img.setVisibility(View.GONE);
            viewHolder.title = (TextView) rowView.findViewById(R.id.title);
            viewHolder.subTitle = (TextView) rowView.findViewById(R.id.subtitle);
            viewHolder.body = (TextView) rowView.findViewById(R.id.body_txt);
            viewHolder.info = (TextView) rowView.findViewById(R.id.info);
            viewHolder.imageView = (ImageButton) rowView.findViewById(R.id.attachedFile);
            viewHolder.deleteImageView = (ImageButton) rowView.findViewById(R.id.deleteFile);

            rowView.setTag(viewHolder);

        }

        // fill data
        player = playerList.get(position);
        ViewHolder holder = (ViewHolder) rowView.getTag();

        // Each bind resets both buttons to invisible, so a recycled row never shows them from an
        // earlier use; INVISIBLE keeps their space in the layout, unlike GONE.
        holder.deleteImageView.setImageResource(R.drawable.ic_action_trash);
        holder.deleteImageView.setVisibility(View.INVISIBLE);
        holder.imageView.setVisibility(View.INVISIBLE);
        holder.title.setText(player.getLastName());
        holder.subTitle.setText(player.getPos());
        holder.info.setText(player.getNationality());
        holder.body.setText(player.getBody());
        try {
            // The initial is the first character after trimming, so "  Silva" gives "S". An empty
            // or all-blank last name makes charAt(0) throw; the exception is caught and logged and
            // the initial's text is left unchanged.
            String initial = String.valueOf(player.getLastName().trim().charAt(0));
            holder.img.setText(initial);
        } catch (StringIndexOutOfBoundsException ex) {
            Log.e("", ex + "");
        }

        return rowView;
    }

}
