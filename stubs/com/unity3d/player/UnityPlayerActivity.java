package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for Unity's activity: the engine is not rebuilt, so it only records itself as
 * UnityPlayer.currentActivity.
 */
public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only records the activity, whereas Unity's activity also creates the player and shows
        // its view.
        UnityPlayer.currentActivity = this;
    }
}
