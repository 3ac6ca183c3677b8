/*
 * Shows a level screen with a styled header, a progress bar set to fixed values and a back button
 * that closes the activity.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradetro.vibolive_1.R;

public class my_profile_view_level extends Activity {

    private ProgressBar firstBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_profile_view_level);

        final TextView txt_level = this.findViewById(R.id.txt_level_header);
        txt_level.setTypeface(Typeface.createFromAsset(this.getAssets(),"fonts/Lato_Regular_0.ttf"));

        firstBar = this.findViewById(R.id.firstBar);
        // The bar is filled to a fixed 120 out of a maximum of 150, which is 80%; nothing else
        // sets it.
        firstBar.setMax(150);
        firstBar.setProgress(120);

        final ImageView btn_back_ = this.findViewById(R.id.btn_level_back);
        btn_back_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    
    
}
