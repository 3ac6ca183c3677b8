/*
 * Shows Gender entries, each with a name and a logo, in a spinner. The closed spinner and its
 * drop-down list use the same row layout through getCustomView. Recycled rows keep their child
 * views in a holder stored as the row's tag.
 */
package com.bradetro.vibolive_1.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.Gender;

import java.util.ArrayList;

public class spinnerAdapter extends ArrayAdapter<Gender> {
    LayoutInflater flater;
    static class ViewHolder{
        TextView name;
        ImageView img;
    }
    ArrayList<Gender> objects;
    /**
     * A scratch slot reassigned on every getCustomView call; it carries nothing from one row to
     * the next.
     */
    ViewHolder holder = null;
    public spinnerAdapter(Context context, int resouceId, ArrayList<Gender> objects) {
        super(context, resouceId, objects);
        // The context must be an Activity, since its inflater is reached through a cast; any other
        // Context throws ClassCastException here.
        flater = ((Activity)context).getLayoutInflater();
        this.objects = objects;
    }
    @Override
    public View getDropDownView(int position,   View convertView,  ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
    @Override
    public View getView(int position, View convertView,  ViewGroup parent) {
        return getCustomView(position,convertView, parent);
    }
    public View getCustomView(int position, View convertView,  ViewGroup parent) {
        Gender gender = objects.get(position);
        // A new row is inflated and its two children looked up once; a recycled row gives back its
        // holder from the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = flater.inflate(R.layout.spinner_value_layout, parent, false);
            holder.name = convertView.findViewById(R.id.spinner_text_view);
            holder.img = convertView.findViewById(R.id.spinner_image);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(gender.getName());
        // The logo is a drawable resource id and is set as the view's background, not as its image
        // source.
        holder.img.setBackgroundResource(gender.getLogo());
        return convertView;
    }
}
