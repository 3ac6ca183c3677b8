// Stand-in for the YouTube Android Player API's initialisation result
// (com.google.android.youtube.player): the stand-in player always initialises, so no result is
// ever made; the two members the app's failure path calls exist for it to compile.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class YouTubeInitializationResult {
    private YouTubeInitializationResult() {
    }

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("The video player could not start.").create();
    }
}
