package com.bradetro.vibolive_1.models;

public class dc_end_point {

    /**
     * autocoding as id
     */
    public static String end_p_autocoding = "0";

    public static String end_p_name = "rtmp_srs_2";

    /**
     * the rtmp push url
     */
    public static String end_p_rtmpPushUrl = "rtmp://203.0.113.13/live/";

    /**
     * the rtmp play url
     */
    public static String end_p_rtmpPlayUrl = "rtmp://203.0.113.13/live/";

    /**
     * the node server url
     */
    public static String end_p_node_serverUrl = "http://203.0.113.12:3000";

    /**
     * the server url used for communiction with the central server
     */
    public static String end_p_comm_server = "http://comm-server.example";

    /**
     * the pictures server url
     */
    public static String end_p_pix_server = "http://pix-server.example";

    /**
     * the pictures cdn server url
     */
    public static String end_p_pix_cdn_server = "http://pix-server.example";
}
