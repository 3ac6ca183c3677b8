package com.bradetro.vibolive_1.models;

import org.json.JSONObject;

public class gift_user_share {

    //the room key
    public String roomKey = "";

    //the user share, first part of the value
    public String usr_share = "";

    public gift_user_share (JSONObject o) {
        this.roomKey = o.optString("p_key");
        String[] elems = o.optString("p_val").split("~", -1);
        this.usr_share = elems[0];
    }
}
