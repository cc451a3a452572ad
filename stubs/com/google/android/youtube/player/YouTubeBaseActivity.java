// Stand-in for the YouTube Android Player API class
// com.google.android.youtube.player.YouTubeBaseActivity; not the real library: a plain
// Activity, since the stand-in player needs no service connection kept by its activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
