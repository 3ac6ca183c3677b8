/*
 * A live search screen. Each edit of the text box, or a search key press, restarts a 500 ms timer
 * on a Handler. When the timer fires, querier_timeout reads the box and starts a worker thread
 * that calls send_search_query, which POSTs the query and maps the returned JSON array to items.
 * The results go back to the UI thread, where they replace the list's adapter and toggle a
 * background view that shows when nothing was found. All views and the handler are bound in
 * onCreate, which must run before any of these callbacks.
 */
package com.bradetro.vibolive_1.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bradetro.vibolive_1.CommonUtilities;
import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;
import com.bradetro.vibolive_1.R;
import com.bradetro.vibolive_1.adapters.livesearchListViewAdapter;
import com.bradetro.vibolive_1.models.bc_end_point;
import com.bradetro.vibolive_1.models.search_result_item;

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

import pl.droidsonroids.gif.GifTextView;

import utils.Utilities;

public class main_search_view extends Activity {
    /**
     * Background view shown when a search yields no items and hidden otherwise.
     */
    RelativeLayout dv_s_bg;
    RelativeLayout btn_livesearch_cancel;
    EditText txt_search_box;
    /**
     * Clears the box when tapped, and doubles as the progress indicator by swapping its background
     * between a loader and a close icon.
     */
    GifTextView img_clear_txt_search_box;
    /**
     * Schedules querier_timeout on the main thread so that rapid edits collapse into one search.
     */
    Handler removing_handler;
    ListView grd_search_result;
    /**
     * Holds the list last shown, replaced whole on the UI thread after each accepted search.
     */
    ArrayList<search_result_item> list_of_search_result_item;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_search_view);
        final Activity activity=this;
        dv_s_bg=findViewById(R.id.dv_s_bg);
        btn_livesearch_cancel=findViewById(R.id.btn_livesearch_cancel);
        txt_search_box=findViewById(R.id.txt_search_box);
        img_clear_txt_search_box=findViewById(R.id.img_clear_txt_search_box);
        // The handler is created before the listeners below, because they post to it as soon as
        // text changes.
        removing_handler=new Handler();
        grd_search_result=findViewById(R.id.grd_search_result);
        btn_livesearch_cancel.setOnClickListener((v)->{
            activity.finish();
        });
        img_clear_txt_search_box.setOnClickListener((v)->{
            // Setting empty text fires onTextChanged, so a search is scheduled, but it stops early
            // on empty text and leaves the last results in place.
            txt_search_box.setText("");
        });
        txt_search_box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (removing_handler!=null){
                    // Cancelling before reposting makes this a debounce. For example, typing "abc"
                    // with 200 ms between keys cancels the runs for "a" and "ab", and only one
                    // search, for "abc", starts 500 ms after the last key.
                    removing_handler.removeCallbacks(querier_timeout);
                }
                removing_handler.postDelayed(querier_timeout,500);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The search key uses the same 500 ms path instead of searching at once, so it also
        // cancels any search already pending from typing.
        txt_search_box.setOnEditorActionListener((v,actionid,event)->{
            if (actionid== EditorInfo.IME_ACTION_SEARCH) {
                if (removing_handler!=null){
                    removing_handler.removeCallbacks(querier_timeout);
                }
                removing_handler.postDelayed(querier_timeout,500);
                // Returning true consumes the search action, and any other action returns false so
                // the keyboard's default handling applies.
                return true;
            }
            return false;
        });
        setTaskBarColored(this);
    }
    // Draws a colored bar behind the translucent status bar and pushes the content below it
    public void setTaskBarColored(Activity activity)
    {
        // Below KitKat nothing changes, and the content keeps its normal place under the system
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = activity.getWindow();
            // The translucent flag lets the window draw under the status bar, which is why a
            // colored view and a top margin are added below.
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Taking the height from the real status bar means the colored strip and the margin
            // match it exactly.
            int height = Utilities.getStatusBarHeight(activity);
            View statusbar = new View(activity);
            statusbar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
            statusbar.getLayoutParams().height = height;
            ViewGroup root = (ViewGroup) w.getDecorView();
            // Added to the decor view, the strip sits at the top of the window, outside the
            // inflated layout.
            root.addView(statusbar);
            statusbar.setBackgroundColor(activity.getResources().getColor(R.color.mjahul_top_bg_color));
            RelativeLayout dv_main_root_container=findViewById(R.id.dv_main_root_container);
            // This cast assumes the container's parent is a FrameLayout; any other parent type
            // would make it throw a ClassCastException.
            FrameLayout.LayoutParams dv_main_root_container_params=(FrameLayout.LayoutParams)dv_main_root_container.getLayoutParams();
            // Offsetting the root by the bar height keeps the search box from being hidden under
            // the strip.
            dv_main_root_container_params.setMargins(0,height,0,0);
            dv_main_root_container.setLayoutParams(dv_main_root_container_params);

        }
    }
    // Runs the search on a background thread and shows the results in the list
    Runnable querier_timeout=new Runnable() {
        @Override
        public void run() {
            // The box is read here, on the UI thread, when typing has paused. The worker fills a
            // list of its own; it becomes the shown list on the UI thread, and only while the box
            // still holds the text searched for, so a slower earlier search is dropped.
            String query=txt_search_box.getText().toString();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Empty text stops here, before the loader icon appears, leaving the current
                    // list shown.
                    if (query.equalsIgnoreCase("")){return;}
                    runOnUiThread(()-> {
                        img_clear_txt_search_box.setBackgroundResource(R.drawable.mj_loader_quick);
                    });
                    ArrayList<search_result_item> results=send_search_query(query);
                    runOnUiThread(()->{
                        // The close icon comes back even when the result is dropped below, so the
                        // loader never stays shown after a search ends.
                        img_clear_txt_search_box.setBackgroundResource(R.mipmap.close);
                        if (!query.equals(txt_search_box.getText().toString())){return;}
                        list_of_search_result_item=results;
                        // A new adapter is built for each accepted result, and the activity is
                        // passed twice, as context and as the extra argument the adapter takes.
                        livesearchListViewAdapter adaptor=new livesearchListViewAdapter(main_search_view.this,R.layout.activity_livesearch_listview,list_of_search_result_item,main_search_view.this);
                        grd_search_result.setAdapter(adaptor);
                        if (list_of_search_result_item.size()>0){
                            dv_s_bg.setVisibility(View.GONE);
                        }else{
                            dv_s_bg.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }).start();


        }
    };
    /**
     * Returns a new list of the results. With no current user id no request is made and the list
     * is empty.
     */
    public ArrayList<search_result_item> send_search_query(String qritem){
        // Because the list is created up front, the method never returns null, even when the
        // request fails.
        ArrayList<search_result_item> results=new ArrayList<>();
        String u_uID=helper_functions.get_current_uid(main_search_view.this);
        if (!u_uID.equalsIgnoreCase("")) {
            try {
                String p_uID=helper_functions.get_current_room_uid(main_search_view.this);
                URL url = null;
                // The request is a form-encoded POST whose body is built from the parameter list
                // by helper_functions.getQuery.
                url = new URL(bc_end_point.end_p_comm_server + "/mlhandler/srchengine/get_se_qr_by_parms");
                HttpURLConnection httpURLConnection = null;
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                List<NameValuePair> params = new ArrayList<NameValuePair>(15);

                params.add(new BasicNameValuePair("usrid", u_uID));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("AppName", main_search_view.this.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                // The device name and the search text are URL-encoded here, before going into the
                // parameter list, unlike the other values.
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("r_uid", p_uID));
                params.add(new BasicNameValuePair("last_lat", CommonUtilities.last_lat));
                params.add(new BasicNameValuePair("last_long", CommonUtilities.last_long));
                params.add(new BasicNameValuePair("srchq", URLEncoder.encode(qritem, "utf-8")));
                OutputStream os = null;

                os = httpURLConnection.getOutputStream();

                BufferedWriter writer = null;

                writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

                // The body must be fully written and its stream closed before getInputStream is
                // called, which sends the request and waits for the response.
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                os.close();

                InputStream inputStream = null;
                inputStream = new BufferedInputStream(httpURLConnection.getInputStream());

                String result = helper_functions.convertInputStreamToString(inputStream);
                // An empty or null body yields an empty list, and the view shows its no-results
                // background.
                if (result != null && !result.equalsIgnoreCase("")) {
                    JSONArray json_arr_resp = new JSONArray(result);
                    // The body must be a JSON array of objects; with zero elements the loop does
                    // not run.
                    for (int i = 0; i <= json_arr_resp.length() - 1; i++) {
                        JSONObject new_result_item_obj = json_arr_resp.optJSONObject(i);
                        search_result_item result_item = new search_result_item();
                        // Only this field is read with getString, so if an item lacks it a
                        // JSONException ends the loop, and the items already added are still
                        // returned.
                        result_item.itm_autocoding=new_result_item_obj.getString("itm_autocoding");
                        result_item.itm_uid=new_result_item_obj.optString("itm_uid");
                        result_item.itm_name=new_result_item_obj.optString("itm_name");
                        result_item.itm_status=new_result_item_obj.optString("itm_status");
                        result_item.itm_r_inst_id=new_result_item_obj.optString("itm_r_inst_id");
                        result_item.itm_room_uuid=new_result_item_obj.optString("itm_room_uuid");
                        result_item.itm_gender=new_result_item_obj.optString("itm_gender");
                        result_item.itm_level=new_result_item_obj.optString("itm_level");
                        result_item.itm_country=new_result_item_obj.optString("itm_country");
                        // The opt getters default to "" or false, so other missing fields leave an
                        // item usable.
                        result_item.isfollowed=new_result_item_obj.optBoolean("itm_isfollowed");
                        result_item.itm_viewes_cnt=new_result_item_obj.optString("itm_viewes_cnt");
                        result_item.itm_isfollower=new_result_item_obj.optBoolean("itm_isfollower");
                        results.add(result_item);
                    }

                }
            }catch (Exception ex){
                // Any failure is only logged: network, encoding and parse errors all end in
                // returning whatever was collected, often an empty list.
                ex.printStackTrace();
            }
        }
        return results;
    }

}
