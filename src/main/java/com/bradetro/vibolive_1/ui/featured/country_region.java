/*
 * Shows every country from Country.getAllCountries in a five-column grid through c_r_Adapter,
 * where tapping a flag opens rooms filtered to that country; tapping the back image finishes the
 * activity.
 */
package com.bradetro.vibolive_1.ui.featured;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.ui.countrypicker.Country;

public class country_region extends Activity {

    private RecyclerView country_region_recyclerview;
    RecyclerView.Adapter country_region_adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_region);

        ImageView btn_country_region_back = findViewById(R.id.btn_country_region_back);
        btn_country_region_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        country_region_recyclerview = findViewById(R.id.grd_countries);
        country_region_recyclerview.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        country_region_recyclerview.setLayoutManager(layoutManager);
        // This activity serves as both the Context and the Activity; the adapter starts the filter
        // screen through the Context.
        country_region_adapter = new c_r_Adapter(this,this, Country.getAllCountries());

        country_region_recyclerview.setAdapter(country_region_adapter);

    }
}
