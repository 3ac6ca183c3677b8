// Stand-in for the YouTube Android Player API's base activity (com.google.android.youtube.player):
// a plain Activity that hosts a YouTubePlayerView (stand-in).
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
