/*
 * Supplies list rows that pair each text entry with the drawable resource id at the same index in
 * a parallel int array. The livesearch_flag layout is inflated only when no row is offered for
 * reuse.
 */
package com.bradetro.vibolive_1.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetro.vibolive_1.R;

public class flagadapter extends BaseAdapter {
    /**
     * getCount uses txt.length, so flags must be at least as long as txt. A shorter flags array
     * throws ArrayIndexOutOfBoundsException in getView.
     */
    LayoutInflater inflter; private Context context; private final String[] txt; private final int[] flags;
    public flagadapter(Context applicationContext,String[] txts,int[] flagss) {

        this.context = applicationContext;
        this.flags = flagss;
        this.txt = txts;
    }
    @Override
    public int getCount() {
        return txt.length;
    }
    @Override
    public Object getItem(int i) {
        // getItem returns null and getItemId returns 0 for every position, so callers must index
        // the arrays by position themselves.
        return null;
    }
    @Override
    public long getItemId(int i) {
        return 0;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = new View(context);
            view = inflater.inflate(R.layout.livesearch_flag, null);
        }
        // Bind on every call so recycled rows show the current item
        TextView textView = view
                .findViewById(R.id.flat_txt);
        ImageView imageView = view
                .findViewById(R.id.flag);
        textView.setText(txt[i]);
        imageView.setImageResource(flags[i]);
        return view;
    }
}
