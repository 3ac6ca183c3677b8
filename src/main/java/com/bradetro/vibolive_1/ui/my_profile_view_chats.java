/*
 * Opens a chats screen with a header font and a back button, then builds one row item per contact
 * from four parallel fixed arrays.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import beans.chatsbeans;

import com.bradetro.vibolive_1.R;

import java.util.ArrayList;
import java.util.List;

public class my_profile_view_chats extends Activity {

    //beans = android object that contains only get and set methods

    Integer[] chats_contact_face_img={R.mipmap.default_profile_pic,R.mipmap.default_profile_pic,R.mipmap.default_profile_pic,R.mipmap.default_profile_pic};
    /**
     * The arrays are parallel: index i of each forms row i, and the loop runs over the names, so
     * the other arrays must be at least as long.
     */
    String[] chats_contact_name={"Anna Velder","Mia Torren","Lena Marsh","Demo Team"};
    String[] chats_small_msg={"Hey !!","GoodNight :)","I like it","Discover Demo app Stream"};
    String[] chats_track={"5mins ago","2h ago","4h ago","2d ago"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.my_profile_view_chats);

        TextView txt_chats_header = findViewById(R.id.txt_chats_header);
        txt_chats_header.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Lato_Regular_0.ttf"));

        ImageView btn_chats_back = findViewById(R.id.btn_chats_back);
        ListView list_chats = findViewById(R.id.chats_listview);

        btn_chats_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                my_profile_view_chats.this.finish();
            }
        });

        // Build the chat rows (no adapter is attached to the list view)
        List<chatsbeans.RowItem> rowItems = new ArrayList<chatsbeans.RowItem>();
        // Each row pairs an image resource with the name, last message and time text at the same
        // index; the list is local and is dropped when onCreate returns.
        for (int i = 0; i < chats_contact_name.length; i++) {
            chatsbeans.RowItem item = new chatsbeans.RowItem(chats_contact_face_img[i],  chats_contact_name[i], chats_small_msg[i], chats_track[i]);
            rowItems.add(item);
        }

    }
}
