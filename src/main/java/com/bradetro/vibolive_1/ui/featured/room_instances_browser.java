/*
 * Lists live rooms that match a filter passed in the launching intent's extras: the filter kind,
 * its first parameter, a header title and an icon source. onCreate reads the extras, picks the
 * header icon according to the filter kind, and calls load_filterd_rooms. That method sets up the
 * grid and fetches the first page on a worker thread, then builds the adapter on the UI thread.
 * Later pages come through the adapter's load-more callback, which runs the same fetch with
 * b_loadmore set and appends the results. The fetch posts form fields to the server and turns the
 * JSON array it gets back into Live_Room objects.
 */
package com.bradetro.vibolive_1.ui.featured;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bradetro.vibolive_1.CommonUtilities;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.room_instances_browser_adapter;
import com.bradetro.vibolive_1.models.Live_Room;
import com.bradetro.vibolive_1.models.bc_end_point;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class room_instances_browser extends Activity {
    /**
     * The filter values are sent with every request; b_filter_param2 is not assigned anywhere in
     * this class, so fltrp2 always goes out empty.
     */
    String b_filter = "";
    String b_filter_param1 = "";
    String b_filter_param2 = "";
    String b_filter_param1_display = "";
    String b_param1_img_source = "";

    RecyclerView.Adapter rooms_adapter;
    ArrayList<Live_Room> _list_of_rooms_instances;
    RecyclerView rooms_grd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.room_instances_browser);
        // getExtras() and the "b_filter" extra must be present, since b_filter is dereferenced by
        // the equalsIgnoreCase checks below.
        b_filter = getIntent().getExtras().getString("b_filter");
        // hot live and channels send no param1; a null would stop the request (getQuery)
        b_filter_param1 = getIntent().getExtras().getString("b_filter_param1", "");
        // These two extras have no default; for the four known filters b_param1_img_source must be
        // non-null, because each branch calls replace or toLowerCase on it.
        b_filter_param1_display = getIntent().getExtras().getString("b_filter_param1_display");
        b_param1_img_source = getIntent().getExtras().getString("b_param1_img_source");

        SimpleDraweeView img_room_icon = findViewById(R.id.img_room_icon);
        Resources resources = null;
        int resourceId = 0;

        // A category icon is a remote URL, swapped to its white variant: for example
        // ".../cat_icn_trans/a.png" becomes ".../cat_whity_icn_trans/a.png".
        if(b_filter.equalsIgnoreCase("by_category")){
            b_param1_img_source = b_param1_img_source.replace("cat_icn_trans", "cat_whity_icn_trans");
            Uri imageUri = Uri.parse(b_param1_img_source);
            img_room_icon.setImageURI(imageUri);
        }

        // The source for a country is the name of a drawable resource, lowercased (for example
        // "US" becomes "us"). The resulting id is turned into a res: URI that the image view loads
        // as a local resource. Any filter other than the four handled here leaves the icon unset.
        if(b_filter.equalsIgnoreCase("by_country")){
            resources = getResources();
            resourceId = resources.getIdentifier(b_param1_img_source.toLowerCase(), "drawable", getPackageName());
            img_room_icon.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build());
        }
        // hot_live and vibo_channels use the same lookup as countries, but in mipmap instead of
        // drawable.
        if(b_filter.equalsIgnoreCase("hot_live")){
            resources = getResources();
            resourceId = resources.getIdentifier(b_param1_img_source.toLowerCase(), "mipmap", getPackageName());
            img_room_icon.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build());
        }
        if(b_filter.equalsIgnoreCase("vibo_channels")){
            resources = getResources();
            resourceId = resources.getIdentifier(b_param1_img_source.toLowerCase(), "mipmap", getPackageName());
            img_room_icon.setImageURI(new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build());
        }


        TextView lbl_browser_header_title = findViewById(R.id.lbl_browser_header_title);
        lbl_browser_header_title.setText(b_filter_param1_display);

        RelativeLayout dv_header_back = findViewById(R.id.dv_header_back);
        dv_header_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                room_instances_browser.this.finish();
            }
        });
        load_filterd_rooms();
    }
    public void load_filterd_rooms(){
        // The grid uses four columns on tablets and two on other devices.
        rooms_grd = findViewById(R.id.rooms_grid);
        rooms_grd.setHasFixedSize(true);
        if (helper_functions.isTablet(this)) {
            rooms_grd.setLayoutManager(new GridLayoutManager(this, 4));
        } else {
            rooms_grd.setLayoutManager(new GridLayoutManager(this, 2));
        }
        // The fetch does network I/O, so it runs off the main thread; creating the adapter and
        // attaching it are posted back to the UI thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    _list_of_rooms_instances = get_list_of_vibo_live_rooms(room_instances_browser.this, true, false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rooms_adapter = new room_instances_browser_adapter( _list_of_rooms_instances, rooms_grd, room_instances_browser.this);
                            // the next page starts after the last room shown (l_l_id)
                            ((room_instances_browser_adapter) rooms_adapter).setOnLoadMoreListener(() -> {
                                // Only runs when rooms are already loaded, because the load-more
                                // fetch reads the last element of the list to build l_l_id.
                                if (_list_of_rooms_instances.size() > 0) {
                                    new Thread(() -> {
                                        final ArrayList<Live_Room> next_page = get_list_of_vibo_live_rooms(room_instances_browser.this, true, true);
                                        runOnUiThread(() -> {
                                            // The new page is appended and the adapter notified on
                                            // the UI thread, which is also where the adapter reads
                                            // the list; setLoaded is called after the rows are
                                            // added.
                                            _list_of_rooms_instances.addAll(next_page);
                                            ((room_instances_browser_adapter) rooms_adapter).setLoaded();
                                            rooms_adapter.notifyDataSetChanged();
                                        });
                                    }).start();
                                }
                            });
                            rooms_grd.setAdapter(rooms_adapter);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    public ArrayList<Live_Room> get_list_of_vibo_live_rooms(Context ctx, boolean validate, boolean b_loadmore) {
        ArrayList<Live_Room> rooms = new ArrayList<Live_Room>();
        // Without a current uid, no request is made and an empty list comes back: the first load
        // then shows an empty grid, and a load-more adds nothing.
        String uid = helper_functions.get_current_uid(ctx);
        if(uid.equalsIgnoreCase("")){
            return rooms;
        }
        try {
            URL url = new URL(bc_end_point.end_p_comm_server + "/mlhandler/rooms/get_fltrd_r_insts");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // 15 is only the initial capacity; 11 fields are added, plus l_l_id when loading more.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(15);
            nameValuePairs.add(new BasicNameValuePair("usrid", uid));
            nameValuePairs.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            nameValuePairs.add(new BasicNameValuePair("AppName", ctx.getPackageName()));
            nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
            nameValuePairs.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            nameValuePairs.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
            nameValuePairs.add(new BasicNameValuePair("last_lat", CommonUtilities.last_lat));
            nameValuePairs.add(new BasicNameValuePair("last_long", CommonUtilities.last_long));
            nameValuePairs.add(new BasicNameValuePair("fltr", b_filter));
            nameValuePairs.add(new BasicNameValuePair("fltrp1", b_filter_param1));
            nameValuePairs.add(new BasicNameValuePair("fltrp2", b_filter_param2));

            // when loading more, send the id of the last room already shown
            if(b_loadmore){
                // For example, if rooms with autocoding a, b and c are loaded, l_l_id is "c".
                String _lid = _list_of_rooms_instances.get(_list_of_rooms_instances.size() - 1).autocoding;
                nameValuePairs.add(new BasicNameValuePair("l_l_id", _lid));
            }

            // The form body is written as UTF-8 and the writer is closed before getInputStream,
            // which sends the POST and reads the response.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(helper_functions.getQuery(nameValuePairs));
            writer.flush();
            writer.close();
            os.close();
            InputStream in = new BufferedInputStream(conn.getInputStream());
            String result = helper_functions.convertInputStreamToString(in);
            // A null or empty response yields an empty list; a response that is not a JSON array
            // throws and ends up in the catch below.
            if (result != null && !result.equalsIgnoreCase("")) {
                JSONArray jArray = new JSONArray(result);
                for (int i = 0; i <= jArray.length() - 1; i++) {
                    JSONObject json_data = jArray.optJSONObject(i);
                    Live_Room _r = new Live_Room();
                    // optString turns a missing key into an empty string, and optInt further down
                    // turns a missing r_inst_amnt_to_unlock into 0. The JSON key r_aud_oly maps to
                    // is_audio_only.
                    _r.autocoding = json_data.optString("autocoding");
                    _r.uuid = json_data.optString("uuid");
                    _r.room_title = json_data.optString("room_title");
                    _r.room_uid = json_data.optString("room_uid");
                    _r.r_acc_l_r = json_data.optString("r_acc_l_r");
                    _r.is_audio_only = json_data.optString("r_aud_oly");
                    _r.r_categ = json_data.optString("r_categ");
                    _r.r_grp = json_data.optString("r_grp");
                    _r.r_inst_country = json_data.optString("r_inst_country");
                    _r.r_inst_end_points_node = json_data.optString("r_inst_end_points_node");
                    _r.r_inst_end_stamp = json_data.optString("r_inst_end_stamp");
                    _r.r_inst_ip = json_data.optString("r_inst_ip");
                    _r.r_inst_lat = json_data.optString("r_inst_lat");
                    _r.r_inst_lng = json_data.optString("r_inst_lng");
                    _r.r_inst_scope = json_data.optString("r_inst_scope");
                    _r.r_inst_start_stamp = json_data.optString("r_inst_start_stamp");
                    _r.r_tag = json_data.optString("r_tag");
                    _r.r_inst_live_guest_share = json_data.optString("r_inst_live_guest_share");
                    _r.r_inst_live_guest_diamonds_to_accept = json_data.optString("r_inst_live_guest_diamonds_to_accept");
                    _r.r_inst_live_guest_minimum_seconds_to_redeem = json_data.optString("r_inst_live_guest_minimum_seconds_to_redeem");
                    _r.r_inst_live_guest_diamonds_to_go_private = json_data.optString("r_inst_live_guest_diamonds_to_go_private");

                    _r.r_i_down_pi = json_data.optString("r_i_down_pi");
                    _r.r_i_on_since = json_data.optString("r_i_on_since");
                    _r.r_inst_viewers_c = json_data.optString("r_inst_viewers_c");
                    _r.r_inst_likes_c = json_data.optString("r_inst_likes_c");
                    _r.r_inst_dist = json_data.optString("r_inst_dist");
                    _r.related_insts = json_data.optString("related_insts");
                    _r.excpt1 = json_data.optString("excpt1");
                    _r.excpt2 = json_data.optString("excpt2");
                    _r.r_inst_external_lnk = json_data.optString("r_inst_external_lnk");
                    _r.r_inst_amnt_to_unlock = json_data.optInt("r_inst_amnt_to_unlock");

                    rooms.add(_r);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rooms;
    }
}
