/*
 * Shows the broadcasting categories in a two-column grid below a header drawn in a custom font,
 * and closes when the header's back area is tapped. The list comes from
 * helper_functions.get_categories, called once in onCreate, and is handed with this activity to
 * broad_Adapter.
 */
package com.bradetro.vibolive_1.ui.featured;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.category;

import java.util.ArrayList;

public class categories_browser extends Activity {
    ArrayList<category> categories;
    RecyclerView broad_cat_RecyclerView;
    RecyclerView.Adapter bAdapter;
    RecyclerView.LayoutManager b_LayoutManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_browser);
        RelativeLayout dv_broad_header_back = findViewById(R.id.dv_header_back);
        dv_broad_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView txt_brod_header = findViewById(R.id.txt_brod_header);
        // Loads Lato_Regular_0.ttf from the app's assets on every creation; createFromAsset throws
        // if the font file cannot be found.
        txt_brod_header.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf"));

        categories = helper_functions.get_categories(this,true);

        broad_cat_RecyclerView = findViewById(R.id.broadcasting_recycler_view);
        // Lets RecyclerView skip re-measuring itself when item contents change, since the grid's
        // size does not depend on them.
        broad_cat_RecyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        broad_cat_RecyclerView.setLayoutManager(layoutManager);
        bAdapter = new broad_Adapter(categories_browser.this,categories);

        broad_cat_RecyclerView.setAdapter(bAdapter);

    }

}
