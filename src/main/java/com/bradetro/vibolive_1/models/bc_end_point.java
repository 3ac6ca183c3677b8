/*
 * Holds the streaming and server addresses as static fields and can replace them with values
 * fetched from a configuration server. Each address starts from a system property, or a built-in
 * fallback when the property is unset. get_end_points_by_id posts device details and an endpoint
 * id, then overwrites every static field from one tilde-separated reply. The rest of the app reads
 * these statics directly, for example help_video's request URL and Room_Gift's profile picture
 * URL.
 */
package com.bradetro.vibolive_1.models;

import android.content.Context;

import com.bradetro.vibolive_1.GlobalVars;
import com.bradetro.vibolive_1.Helpers.helper_functions;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class bc_end_point {

    // Settings (system properties vibolive.rtmp_server/node_server/http_server) point the defaults at this machine.

    /**
     * autocoding as id
     */
    public static String end_p_autocoding = "0";

    public static String end_p_name = "rtmp_srs_1";

    /**
     * the rtmp push url
     */
    public static String end_p_rtmpPushUrl = System.getProperty("vibolive.rtmp_server", "rtmp://203.0.113.11/live/");

    /**
     * the rtmp play url
     */
    public static String end_p_rtmpPlayUrl = System.getProperty("vibolive.rtmp_server", "rtmp://203.0.113.11/live/");

    /**
     * the node server url
     */
    public static String end_p_node_serverUrl = System.getProperty("vibolive.node_server", "http://203.0.113.10:3000");

    /**
     * the server url used for communiction with the central server
     */
    public static String end_p_comm_server = System.getProperty("vibolive.http_server", "http://comm-server.example");

    /**
     * the pictures server url
     */
    public static String end_p_pix_server = System.getProperty("vibolive.http_server", "http://pix-server.example");

    /**
     * the pictures cdn server url
     */
    public static String end_p_pix_cdn_server = System.getProperty("vibolive.http_server", "http://pix-server.example");

    /**
     * The returned instance has no fields of its own, so callers must read the updated statics
     * rather than the return value. Any failure is printed and swallowed, which leaves the
     * previous addresses in place. This includes a network error, a malformed reply, or calling
     * from Android's main thread, where the network call throws.
     */
    public static bc_end_point get_end_points_by_id(Context cxt, String e_id) {
        bc_end_point end_p = new bc_end_point();

        try {
            // The configuration server address comes from its own system property, separate from
            // the addresses it returns.
            URL url = new URL(System.getProperty("vibolive.config_server", "http://endpoints.example") + "/e_d_p_handler/conf/gime_the_end_points_by_id");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");

            List<NameValuePair> params = new ArrayList<NameValuePair>(15);

            params.add(new BasicNameValuePair("devuid", GlobalVars.dev_uid));
            params.add(new BasicNameValuePair("AppName", cxt.getPackageName()));
            params.add(new BasicNameValuePair("platform", "Android"));
            params.add(new BasicNameValuePair("vers", GlobalVars.app_version));
            params.add(new BasicNameValuePair("machname", URLEncoder.encode(GlobalVars.device_name, "utf-8")));

            params.add(new BasicNameValuePair("device_ime", GlobalVars.device_ime));
            params.add(new BasicNameValuePair("device_imsi", GlobalVars.device_imsi));

            //the end point id
            params.add(new BasicNameValuePair("epid", e_id));

            // Writing the form body before reading the input stream is what sends the POST.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(helper_functions.getQuery(params));
            writer.flush();
            writer.close();
            os.close();

            String response = helper_functions.convertInputStreamToString(new BufferedInputStream(conn.getInputStream()));

            // A null or empty reply leaves every static unchanged.
            if ((response != null) && (!response.equalsIgnoreCase(""))) {
                //handle the response from the server

                String[] recelems = response.split("~",-1);

                // The split uses limit -1, so empty fields still occupy their slots and keep later
                // fields at fixed positions. A reply with fewer than eight fields throws here,
                // before any assignment. Either all eight statics change or none do.
                String Autocoding = recelems[0];
                String Name = recelems[1];
                String RtmpPushUrl = recelems[2];
                String RtmpPlayUrl = recelems[3];
                String Node_SUrl = recelems[4];

                String Comm_Url = recelems[5];
                String Pix_Url = recelems[6];
                String Pix_cdn = recelems[7];

                end_p_autocoding   = Autocoding;
                end_p_name         = Name;
                end_p_rtmpPushUrl  = RtmpPushUrl;
                end_p_rtmpPlayUrl  = RtmpPlayUrl;
                end_p_node_serverUrl = Node_SUrl;

                end_p_comm_server    = Comm_Url;
                end_p_pix_server     = Pix_Url;
                end_p_pix_cdn_server = Pix_cdn;

            }


        }catch (Exception ex) {
            ex.printStackTrace();
        }

        // The instance is returned even when the fetch failed.
        return end_p;
    }
}
