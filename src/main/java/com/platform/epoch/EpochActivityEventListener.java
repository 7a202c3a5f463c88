/*
 * Callbacks that EpochCorePlayerActivity relays from its pause, resume, activity-result and
 * new-intent events.
 */
package com.platform.epoch;

import android.content.Intent;

public interface EpochActivityEventListener {
    public void onPause();
    public void onResume();
    public void onActivityResult(int requestCode, int resultCode, Intent data);
    public void onNewIntent(Intent intent);
}
