/*
 * An activity that only shows the activity_livesearch_listview layout; it keeps no state and has
 * no logic of its own.
 */
package com.bradetro.vibolive_1.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bradetro.vibolive_1.R;

public class livesearch_listview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_livesearch_listview);
    }
}
