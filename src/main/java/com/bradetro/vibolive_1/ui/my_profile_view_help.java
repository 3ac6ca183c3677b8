/*
 * Shows help videos in five titled sections, each a horizontal strip of image tiles. A worker
 * thread fetches the video entries and sorts them into five lists by their group name. It then
 * posts one UI task that hides empty sections, titles the others and binds a CustomAdapter to each
 * strip. Tapping a tile opens popupvideo_help with that entry's link. Each tile loads its picture
 * through its own DownLoadImageTask.
 */
package com.bradetro.vibolive_1.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.models.help_video;
import com.bradetro.vibolive_1.ui.subviews.HorizontalListView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class my_profile_view_help extends AppCompatActivity {

    /**
     * Section containers 1 to 5; a container is hidden when its video list comes back empty.
     */
    RelativeLayout rl_1,rl_2,rl_3,rl_4,rl_5;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.my_profile_view_help);

        final TextView txt_title_1 = this.findViewById(R.id.txt_title_1);
        final TextView txt_title_2 = this.findViewById(R.id.txt_title_2);
        final TextView txt_title_3 = this.findViewById(R.id.txt_title_3);
        final TextView txt_title_4 = this.findViewById(R.id.txt_title_4);
        final TextView txt_title_5 = this.findViewById(R.id.txt_title_5);


        Typeface.createFromAsset(this.getAssets(),"fonts/Lato_Regular_0.ttf");
        // The bold face goes on all five section titles; their text is set later from the fetched
        // data.
        Typeface bold_font = Typeface.createFromAsset(this.getAssets(),"fonts/Lato_Bold.ttf");

        txt_title_1.setTypeface(bold_font);
        txt_title_2.setTypeface(bold_font);
        txt_title_3.setTypeface(bold_font);
        txt_title_4.setTypeface(bold_font);
        txt_title_5.setTypeface(bold_font);



        final ImageView btn_back_ = this.findViewById(R.id.btn_help_back);
        btn_back_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // These lists are filled on the worker thread and read only inside the UI task that the
        // worker posts after filling them.
        final ArrayList<help_video> items1 = new ArrayList<>();
        final ArrayList<help_video> items2 = new ArrayList<>();
        final ArrayList<help_video> items3 = new ArrayList<>();
        final ArrayList<help_video> items4 = new ArrayList<>();
        final ArrayList<help_video> items5 = new ArrayList<>();

         rl_1 = this.findViewById(R.id.rl_section_1);
         rl_2 = this.findViewById(R.id.rl_section_2);
         rl_3 = this.findViewById(R.id.rl_section_3);
         rl_4 = this.findViewById(R.id.rl_section_4);
         rl_5 = this.findViewById(R.id.rl_section_5);



        final Thread my_thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // Blocking fetch of every help entry, run off the UI thread.
                    ArrayList<help_video> Videos_item = help_video.get_help_videos(getApplicationContext());

                    for(int i=0;i<Videos_item.size();i++){

                        // Matches are exact and case-sensitive. An entry whose group is none of
                        // "Section 1" to "Section 5" is skipped, and an entry with a null group
                        // throws, which abandons the whole screen update.
                        if(Videos_item.get(i).v_group.equals("Section 1")){
                            items1.add(Videos_item.get(i));
                        }
                        else if(Videos_item.get(i).v_group.equals("Section 2")){
                            items2.add(Videos_item.get(i));
                        }
                        else if(Videos_item.get(i).v_group.equals("Section 3")){
                            items3.add(Videos_item.get(i));
                        }
                        else if(Videos_item.get(i).v_group.equals("Section 4")){
                            items4.add(Videos_item.get(i));
                        }
                        else if(Videos_item.get(i).v_group.equals("Section 5")){
                            items5.add(Videos_item.get(i));
                        }

                    }


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A section's title comes from its first entry's v_group_title. For
                            // example, if only items2 and items4 have entries, sections 1, 3 and 5
                            // are hidden.
                            if(items1.isEmpty()){
                                rl_1.setVisibility(View.GONE);
                            }else{
                               txt_title_1.setText(items1.get(0).v_group_title);
                            }

                            if(items2.isEmpty()){
                                rl_2.setVisibility(View.GONE);
                            }else{
                                txt_title_2.setText(items2.get(0).v_group_title);
                            }

                            if(items3.isEmpty()){
                                rl_3.setVisibility(View.GONE);
                            }else{
                                txt_title_3.setText(items3.get(0).v_group_title);
                            }

                            if(items4.isEmpty()){
                                rl_4.setVisibility(View.GONE);
                            }else{
                                txt_title_4.setText(items4.get(0).v_group_title);
                            }

                            if(items5.isEmpty()){
                                rl_5.setVisibility(View.GONE);
                            }else{
                                txt_title_5.setText(items5.get(0).v_group_title);
                            }

                            // Each strip is bound even when its section is hidden, so an empty
                            // list simply shows no tiles.
                            CustomAdapter adapter=new CustomAdapter(items1);
                            HorizontalListView listView= findViewById(R.id.ls_videos_help1);
                            listView.setAdapter(adapter);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The click position i indexes the same list the adapter was
                                    // built from, so the tapped tile's v_link goes out as the
                                    // "Video_code" extra.
                                    Intent intent = new Intent(getBaseContext(),popupvideo_help.class);
                                    intent.putExtra("Video_code",items1.get(i).v_link);
                                    startActivity(intent);
                                }
                            });

                            CustomAdapter adapter2=new CustomAdapter(items2);
                            HorizontalListView listView2= findViewById(R.id.ls_videos_help2);
                            listView2.setAdapter(adapter2);
                            listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Intent intent = new Intent(getBaseContext(),popupvideo_help.class);
                                    intent.putExtra("Video_code",items2.get(i).v_link);
                                    startActivity(intent);
                                }
                            });


                            CustomAdapter adapter3=new CustomAdapter(items3);
                            HorizontalListView listView3= findViewById(R.id.ls_videos_help3);
                            listView3.setAdapter(adapter3);
                            listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Intent intent = new Intent(getBaseContext(),popupvideo_help.class);
                                    intent.putExtra("Video_code",items3.get(i).v_link);
                                    startActivity(intent);
                                }
                            });

                            CustomAdapter adapter4=new CustomAdapter(items4);
                            HorizontalListView listView4= findViewById(R.id.ls_videos_help4);
                            listView4.setAdapter(adapter4);
                            listView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Intent intent = new Intent(getBaseContext(),popupvideo_help.class);
                                    intent.putExtra("Video_code",items4.get(i).v_link);
                                    startActivity(intent);
                                }
                            });

                            CustomAdapter adapter5=new CustomAdapter(items5);
                            HorizontalListView listView5= findViewById(R.id.ls_videos_help5);
                            listView5.setAdapter(adapter5);
                            listView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    Intent intent = new Intent(getBaseContext(),popupvideo_help.class);
                                    intent.putExtra("Video_code",items5.get(i).v_link);
                                    startActivity(intent);
                                }
                            });
                        }
                    });




                } catch (Exception e) {
                    // On failure the UI task is never posted: every section stays visible with its
                    // layout-default title and no tiles.
                    e.printStackTrace();
                }

            }
        });
        my_thread.start();

    }

    /**
     * Downloads one image off the UI thread and puts it into the given ImageView.
     */
    private class DownLoadImageTask extends AsyncTask<String,Void,Bitmap>{
        ImageView imageView;

        public DownLoadImageTask(ImageView imageView){
            this.imageView = imageView;
        }

        /*
            doInBackground(Params... params)
                Override this method to perform a computation on a background thread.
         */
        @Override
        protected Bitmap doInBackground(String...urls){
            // Only the first URL passed to execute is used.
            String urlOfImage = urls[0];
            Bitmap logo = null;
            try (InputStream is = new URL(urlOfImage).openStream()) { // closed after the decode
                /*
                    decodeStream(InputStream is)
                        Decode an input stream into a bitmap. If the input stream is null, or
                        cannot be used to decode a bitmap, the function returns null.
                 */
                logo = BitmapFactory.decodeStream(is);
            }catch(Exception e){ // Catch the download exception
                e.printStackTrace();
            }
            return logo;
        }

        /*
            onPostExecute(Result result)
                Runs on the UI thread after doInBackground(Params...).
         */
        @Override
        protected void onPostExecute(Bitmap result){
            // A null result, from a failed download or decode, leaves the view with no image.
            imageView.setImageBitmap(result);
        }
    }


    public class CustomAdapter extends BaseAdapter
    {
        /**
         * The constructor replaces this list with the caller's list object, so the adapter reads
         * the same list the click handlers index.
         */
        ArrayList<help_video> item = new ArrayList<>();
        CustomAdapter(ArrayList<help_video> items){
            item = items;
        }


        @Override
        public int getCount() {
            return item.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the entry's link string, not the help_video itself.
            return item.get(i).v_link;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new row is inflated on every call, so each row gets its own ImageView and a new
            // download. Scrolling a tile back into view fetches its image again.
            view=getLayoutInflater().inflate(R.layout.recycler_items_help_activity,null);
            // The host comes from the system property vibolive.http_server and falls back to the
            // default when the property is unset. For v_link "abc" the path added is
            // /vi/abc/0.jpg.
            String link = System.getProperty("vibolive.http_server", "https://img.youtube.com") + "/vi/" + item.get(i).v_link + "/0.jpg";
            ImageView URLImageView = view.findViewById(R.id.v_s_video);
            // The download runs asynchronously, so the tile first appears without an image.
            // Because rows aren't reused, the task always fills the view of its own row.
            new DownLoadImageTask(URLImageView).execute(new String[] {link});

            TextView textView = view.findViewById(R.id.txt_description);
            textView.setText(item.get(i).v_title);
            return view;
        }
    }
}
