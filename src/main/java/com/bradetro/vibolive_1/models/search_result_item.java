package com.bradetro.vibolive_1.models;

public class search_result_item {

    public String itm_autocoding = "";
    public String itm_uid        = "";
    public String itm_name       = "";
    public String itm_status     = "";
    public String itm_r_inst_id  = "";
    public String itm_room_uuid  = "";
    public String itm_gender     = "";
    public String itm_level      = "";
    public String itm_country    = "";

    //a flag to know if the single item is already got followed by the user
    public boolean isfollowed = false;

    //total views count
    public String itm_viewes_cnt = "";

    //is follower
    public boolean itm_isfollower = false;

    public int lu_index = 0;

}
