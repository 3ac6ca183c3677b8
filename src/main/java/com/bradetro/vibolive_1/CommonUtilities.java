package com.bradetro.vibolive_1;

import com.bradetro.vibolive_1.models.Live_Room;

import java.util.ArrayList;

/**
 * Values shared between screens: the last known position (receivers.CClocation fills it) and the
 * hot live rooms the four-slot widget shows.
 */
public class CommonUtilities {

    public static String last_lat = "0";
    public static String last_long = "0";

    public static ArrayList<Live_Room> _hot_live_users = new ArrayList<Live_Room>();
}
