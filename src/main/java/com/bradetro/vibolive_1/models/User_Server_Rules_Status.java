package com.bradetro.vibolive_1.models;

public class User_Server_Rules_Status {

    //go live status
    public String GO_LIVE_STATUS = "";

    //go random calls status
    public String GO_RANDOM_CALLS_STATUS = "";

    //watching a room status
    public String WATCHING_A_ROOM_STATUS = "";

    //reporting a user status
    public String REPORTING_A_USER_STATUS = "";

    //watching a profile status
    public String WATCHING_A_PROFILE_STATUS = "";

    //commenting a room status
    public String COMMENTING_A_ROOM_STATUS = "";

    //sending a gift status
    public String SENDING_A_GIFT_STATUS = "";

    //follow a user status
    public String FOLLOW_A_USER_STATUS = "";

    //get more diamonds status
    public String GET_MORE_DIAMONDS_STATUS = "";

    //sending a feedback status
    public String SENDING_A_FEEDBACK_STATUS = "";

    //if there any server quick fix admin message
    public String QUICK_FIX_ADMIN_MESSAGE = "";

    public int c_dwn_val = 60;

    public User_Server_Rules_Status() {

        GO_LIVE_STATUS = "OK";
        GO_RANDOM_CALLS_STATUS = "OK";
        WATCHING_A_ROOM_STATUS = "OK";
        REPORTING_A_USER_STATUS = "OK";
        WATCHING_A_PROFILE_STATUS = "OK";
        COMMENTING_A_ROOM_STATUS = "OK";
        SENDING_A_GIFT_STATUS = "OK";
        FOLLOW_A_USER_STATUS = "OK";
        GET_MORE_DIAMONDS_STATUS = "OK";
        SENDING_A_FEEDBACK_STATUS = "OK";
        QUICK_FIX_ADMIN_MESSAGE = "OK";

        //default the count down value to 60
        c_dwn_val = 60;
    }
}
