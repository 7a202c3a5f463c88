/*
 * Contract for objects that want each touch event the player activity receives.
 */
package com.platform.epoch;

import android.view.MotionEvent;

/**
 * Touch events forwarded by EpochCorePlayerActivity to each registered listener.
 */
public interface EpochTouchEventListener {
    public void dispatchTouchEvent(MotionEvent event);
}
