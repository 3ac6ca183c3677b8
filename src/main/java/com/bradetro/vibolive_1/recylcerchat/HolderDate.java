/*
 * Wraps a date-row view for RecyclerView; the constructor only passes itemView to its superclass.
 */
package com.bradetro.vibolive_1.recylcerchat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class HolderDate extends RecyclerView.ViewHolder {

    private TextView date;

    public HolderDate(View itemView) {
        super(itemView);
    }
}
