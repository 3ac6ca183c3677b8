/*
 * Turns a list of ranking row items into list rows. A row layout is inflated only when no recycled
 * view is offered; otherwise the child views cached on the row's tag are reused. Each call fills
 * the rank text, face, name, coin icon, coin text and follow icon from the item at that position.
 */
package com.bradetro.vibolive_1.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import beans.rankbeans;

import com.bradetro.vibolive_1.R;

import java.util.List;

public class rankListViewAdapter extends ArrayAdapter<rankbeans.RowItem> {

    Context context;

    public rankListViewAdapter(Context context, int resourceId,
                               List<rankbeans.RowItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /**
     * Caches the six child views of one row so a recycled row skips the findViewById lookups. It
     * is stored as the row's tag and only fits views inflated from activity_rank_listview.
     */
    private class ViewHolder {
        TextView rank_id;
        ImageView rank_img_face;
        TextView rank_contact_name_txt;
        ImageView rank_img_coins;
        TextView rank_coin_txt;
        ImageView rank_follow_icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        rankbeans.RowItem rowItem = getItem(position);

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means there is no row to reuse, so the layout is inflated and its
        // children are looked up once. A recycled row already carries its holder in the tag, which
        // the cast below relies on.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_rank_listview, null);
            holder = new ViewHolder();

            holder.rank_id = convertView.findViewById(R.id.rank_id); //Assign Id
            holder.rank_img_face = convertView.findViewById(R.id.rank_face); // Assigning face img
            holder.rank_contact_name_txt = convertView.findViewById(R.id.rank_contact_name);
            holder.rank_img_coins = convertView.findViewById(R.id.rank_coins);
            holder.rank_coin_txt = convertView.findViewById(R.id.rank_coins_txt);
            holder.rank_follow_icon = convertView.findViewById(R.id.rank_follow);

            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.rank_id.setText(rowItem.getrk_id());
        // The image setters take drawable resource ids, so the face, coin and follow getters must
        // return resource ids, not paths or bitmaps.
        holder.rank_img_face.setImageResource(rowItem.getrk_face_img());
        holder.rank_contact_name_txt.setText(rowItem.getrk_contact_name());
        holder.rank_img_coins.setImageResource(rowItem.getrk_coins());
        holder.rank_coin_txt.setText(rowItem.getrk_coinstxt());
        holder.rank_follow_icon.setImageResource(rowItem.getrk_addfollow());


        // Every view is set again on each call, so a recycled row keeps nothing from the item it
        // showed before.
        return convertView;
    }
}
