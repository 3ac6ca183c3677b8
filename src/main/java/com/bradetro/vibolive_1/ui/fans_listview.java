/*
 * Displays the activity_fans_listview layout and adds no behaviour beyond the AppCompatActivity
 * defaults.
 */
package com.bradetro.vibolive_1.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bradetro.vibolive_1.R;

public class fans_listview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans_listview);


    }
}
