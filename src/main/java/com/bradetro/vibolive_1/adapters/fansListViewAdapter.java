package com.bradetro.vibolive_1.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import beans.fansbeans;

import com.bradetro.vibolive_1.R;

import java.util.List;

public class fansListViewAdapter extends ArrayAdapter<fansbeans.RowItem> {

    Context context;
    int resource_id;

    public fansListViewAdapter(Context context, int resourceId,
                               List<fansbeans.RowItem> items) {
        super(context, resourceId, items);
        this.context = context;
        this.resource_id = resourceId;
    }

    private class ViewHolder {
        ImageView fans_img_face;
        TextView fans_contact_name_txt;
        TextView fans_level_txt;
        ImageView fans_check_icon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        fansbeans.RowItem rowItem = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resource_id, parent, false);
            holder = new ViewHolder();
            holder.fans_img_face = convertView.findViewById(R.id.fans_face);
            holder.fans_contact_name_txt = convertView.findViewById(R.id.fans_contact_name);
            holder.fans_level_txt = convertView.findViewById(R.id.fans_level);
            holder.fans_check_icon = convertView.findViewById(R.id.fans_check);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.fans_img_face.setImageResource(rowItem.getfa_face_img());
        holder.fans_contact_name_txt.setText(rowItem.getfa_contact_name());
        holder.fans_level_txt.setText(rowItem.getfa_level());
        holder.fans_check_icon.setImageResource(rowItem.getfa_check_img());

        return convertView;
    }
}
