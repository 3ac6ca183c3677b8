package com.bradetro.vibolive_1.models;

public class dc_end_point {

    // Settings (system properties vibolive.rtmp_server/node_server/http_server) point the defaults at this machine.

    /**
     * autocoding as id
     */
    public static String end_p_autocoding = "0";

    public static String end_p_name = "rtmp_srs_2";

    /**
     * the rtmp push url
     */
    public static String end_p_rtmpPushUrl = System.getProperty("vibolive.rtmp_server", "rtmp://203.0.113.13/live/");

    /**
     * the rtmp play url
     */
    public static String end_p_rtmpPlayUrl = System.getProperty("vibolive.rtmp_server", "rtmp://203.0.113.13/live/");

    /**
     * the node server url
     */
    public static String end_p_node_serverUrl = System.getProperty("vibolive.node_server", "http://203.0.113.12:3000");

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
}
