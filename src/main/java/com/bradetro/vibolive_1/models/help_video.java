/*
 * Loads the help video catalogue for the signed-in user from the communication server. It returns
 * a list of plain records, one for each JSON object in the reply. The request URL is built from
 * bc_end_point's current comm server address, so it follows any endpoint update made earlier. The
 * request blocks the calling thread.
 */
package com.bradetro.vibolive_1.models;

import android.content.Context;

import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class help_video implements Serializable {

    public String autocoding = "";
    public String v_link = "";
    public String v_title = "";
    public String v_group = "";
    public String v_group_title = "";


    public static ArrayList<help_video> get_help_videos(Context cxt) {

        ArrayList<help_video> the_final_vids = new ArrayList<>();
        // With no stored user id the method returns an empty list without contacting the server.
        String cuuid = helper_functions.get_current_uid(cxt);
        if (!cuuid.equalsIgnoreCase("")) {
            try {

                // Reading the static at call time means an earlier bc_end_point refresh redirects
                // this request.
                URL url = new URL(bc_end_point.end_p_comm_server + "/mlhandler/c_loader/g_hlp_videos");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");

                List<NameValuePair> params = new ArrayList<NameValuePair>(15);
                params.add(new BasicNameValuePair("usrid", cuuid));
                params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
                params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));
                params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
                params.add(new BasicNameValuePair("AppName", cxt.getPackageName()));
                params.add(new BasicNameValuePair("platform", "Android"));
                params.add(new BasicNameValuePair("lang", GlobalVars.get_lang(cxt)));

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(helper_functions.getQuery(params));
                writer.flush();
                writer.close();
                os.close();

                // An error status or network failure throws from getInputStream. The catch below
                // then returns whatever the list holds, which is empty at this point.
                String response = helper_functions.convertInputStreamToString(new BufferedInputStream(conn.getInputStream()));

                if ((response != null) && (!response.equalsIgnoreCase(""))) {
                    // The reply must be a JSON array; anything else throws and yields an empty
                    // list.
                    JSONArray the_final_array = new JSONArray(response);
                    for (int i = 0;i <= the_final_array.length() - 1;i++) {
                        // optJSONObject returns null for a non-object element, and the next field
                        // read then throws. Videos already added before that element stay in the
                        // returned list, because the list lives outside the try.
                        JSONObject temp_obj = the_final_array.optJSONObject(i);
                        help_video temp_video = new help_video();
                        // optString turns a missing key into an empty string, so records never
                        // hold null fields.
                        temp_video.autocoding       = temp_obj.optString("autocoding");
                        temp_video.v_title          = temp_obj.optString("v_title");
                        temp_video.v_link           = temp_obj.optString("v_link");
                        temp_video.v_group          = temp_obj.optString("v_group");
                        temp_video.v_group_title    = temp_obj.optString("v_group_title");
                        the_final_vids.add(temp_video);
                    }
                }

            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Never null; empty when there is no user, no reply or an early failure.
        return the_final_vids;
    }
}
