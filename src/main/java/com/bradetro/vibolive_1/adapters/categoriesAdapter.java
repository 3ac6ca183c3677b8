package com.bradetro.vibolive_1.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.category;

import java.util.ArrayList;

/**
 * Spinner of room categories: each item shows the category's name and icon. Categories are told
 * apart by name (cn). Position 0 is a placeholder named str_select_category.
 */
public class categoriesAdapter extends ArrayAdapter<category> {

    private final int resource_id;
    private final ArrayList<category> objects;

    public categoriesAdapter(Context context, int resource_id, ArrayList<category> objects) {
        super(context, resource_id, objects);
        this.resource_id = resource_id;
        this.objects = objects;
        // the first entry is the "select category" placeholder that the broadcaster's Start refuses
        category placeholder = new category();
        placeholder.cn = context.getString(R.string.str_select_category);
        objects.add(0, placeholder);
    }

    /**
     * The position of the category with the same name as item, or -1.
     */
    @Override
    public int getPosition(category item) {
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i).cn.equals(item.cn)) return i;
        }
        return -1;
    }

    /**
     * The position of the default category (cisdef), or 0 when none is marked.
     */
    public int get_default_item_position() {
        for (int i = 0; i < objects.size(); i++) {
            if (objects.get(i).cisdef) return i;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return get_custom_view(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return get_custom_view(position, convertView, parent);
    }

    private View get_custom_view(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(resource_id, parent, false);
        }
        category cat = objects.get(position);
        ((TextView) convertView.findViewById(R.id.spinner_text_view)).setText(cat.cn);
        ImageView img = convertView.findViewById(R.id.spinner_image);
        if (cat.cpic.isEmpty()) {
            img.setImageDrawable(null);
        } else {
            Glide.with(getContext()).load(cat.cpic).into(img);
        }
        return convertView;
    }
}
