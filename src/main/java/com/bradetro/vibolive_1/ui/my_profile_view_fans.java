/*
 * Shows a fans list from four fixed parallel arrays. onCreate sets the header font, wires the back
 * button to close the screen, builds one row per entry and binds the rows through
 * fansListViewAdapter with the fans row layout.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import beans.fansbeans;

import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.fansListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class my_profile_view_fans extends Activity {

    //beans = android object that contains only get and set methods

    Integer[] fa_contact_face_img = {R.mipmap.profile_icon, R.mipmap.profile_icon, R.mipmap.profile_icon, R.mipmap.profile_icon};
    /**
     * Index i of each array forms row i, and the loop runs over the names, so the other arrays
     * must be at least that long.
     */
    String[] fa_contact_name = {"Anna Velder", "Mia Torren", "Lena Marsh", "Nora Quill"};
    String[] fa_level = {"Lvl 32", "Lvl 50", "Lvl 42", "Lvl 12"};
    Integer[] fa_checklist_img={R.mipmap.fans_checkicon,R.mipmap.fans_checkicon,R.mipmap.fans_checkicon,R.mipmap.fans_checkicon};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile_view_fans);

        TextView txt_fans_header = findViewById(R.id.txt_fans_header);
        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/Lato_Regular_0.ttf");
        txt_fans_header.setTypeface(font);

        ImageView btn_fans_back = findViewById(R.id.btn_fans_back);
        btn_fans_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                my_profile_view_fans.this.finish();
            }
        });

        ListView list_fans = findViewById(R.id.fans_listview);
        List<fansbeans.RowItem> rowItems = new ArrayList<fansbeans.RowItem>();
        for (int i = 0; i < fa_contact_name.length; i++) {
            // Each row pairs a profile image and a check image resource with the name and level
            // text.
            fansbeans.RowItem item = new fansbeans.RowItem(fa_contact_face_img[i],fa_contact_name[i],fa_level[i],fa_checklist_img[i]);
            rowItems.add(item);
        }
        // The adapter receives the finished list of four rows and is bound to the list view.
        fansListViewAdapter adapter = new fansListViewAdapter(this, R.layout.activity_fans_listview, rowItems);
        list_fans.setAdapter(adapter);
    }
}
