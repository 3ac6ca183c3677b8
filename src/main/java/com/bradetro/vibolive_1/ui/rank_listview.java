/*
 * Activity that only shows the activity_rank_listview layout and adds no behavior of its own.
 */
package com.bradetro.vibolive_1.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bradetro.vibolive_1.R;

public class rank_listview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank_listview);
    }
}
