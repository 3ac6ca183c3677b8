/*
 * Holds process-wide static references to one streamer, one video player and the room to join, so
 * separate screens can pass them to each other through these setters and getters. Each setter
 * replaces the previous value, and nothing is cleared here.
 */
package com.bradetro.vibolive_1.ui.floating_tech;

import android.annotation.SuppressLint;

import com.ksyun.media.player.KSYTextureView;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.bradetro.vibolive_1.models.Live_Room;

public class ViboGlobalControllers {
    @SuppressLint("StaticFieldLeak")
    private static KSYStreamer sStreamer;
    private static KSYTextureView mVideoView;
    /**
     * Private constructor, so the class is used only through its static members.
     */
    private ViboGlobalControllers() {
    }
    private static Live_Room room_to_join;

    public static void set_streamer_instance(KSYStreamer stremer) {
        sStreamer = stremer;
    }

    public static KSYStreamer get_streamer_instance() {
        return sStreamer;
    }

    public static void set_player_instance(KSYTextureView player) {
        mVideoView = player;
    }

    public static KSYTextureView get_playerinstance() {
        return mVideoView;
    }

    public static Live_Room getRoom_to_join() {
        return room_to_join;
    }

    public static void setRoom_to_join(Live_Room r) {
        ViboGlobalControllers.room_to_join = r;
    }
}
