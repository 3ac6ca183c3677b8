/*
 * Backs a list view of countries with one inflated row per item, filling flag, name and dial code
 * from each Country. The check shows only when is_selected is set. The adapter holds the caller's
 * list by reference, not a copy, so its count and rows follow that list.
 */
package com.bradetro.vibolive_1.ui.countrypicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.vibolive_1.R;

import java.util.List;

/**
 * Rows of the country picker: flag, name and dial code, with a check mark on selected countries.
 * It shows the caller's list as it is at each refresh.
 */
public class CountryListAdapter extends BaseAdapter {

    private final Context context;
    private final List<Country> countries;

    public CountryListAdapter(Context context, List<Country> countries) {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Object getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, not tied to a particular country.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so every field is set again on each call, the check included, to
        // replace what the row showed before.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.country_picker_row, parent, false);
        }
        Country country = countries.get(position);
        ((ImageView) convertView.findViewById(R.id.row_icon)).setImageResource(country.getFlag());
        ((TextView) convertView.findViewById(R.id.row_title)).setText(country.getName());
        ((TextView) convertView.findViewById(R.id.row_dial_code)).setText(country.getDialCode());
        // INVISIBLE, unlike GONE, keeps the check's space in the row layout.
        convertView.findViewById(R.id.row_check).setVisibility(country.is_selected ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
