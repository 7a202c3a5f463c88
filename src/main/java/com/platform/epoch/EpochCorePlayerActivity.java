/*
 * Unity host activity that relays lifecycle and touch events to registered listeners and routes
 * activity results both to them and to EpochCorePlayer. Listeners sit in copy-on-write lists, so
 * each dispatch loop walks a snapshot and a listener may add or remove listeners during a callback
 * without breaking the loop. Adding ignores a listener already present by equals, and removing
 * deletes every equal entry. Pause and resume notify listeners before the superclass, while new
 * intents and activity results reach the superclass first.
 */
package com.platform.epoch;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class EpochCorePlayerActivity extends UnityPlayerActivity {

    public static final int REQUEST_CODE_WASABII_LOGIN = 99;
    public static final int REQUEST_CODE_WASABII_LOGOUT = 98;
    public static final int REQUEST_CODE_GOOGLE_SIGN_IN = 1001;
    public static final int REQUEST_CODE_IMAGE_GALLERY = 1000;
    public static final int REQUEST_CODE_FILE_CHOOSER = 1002;

    private final static String TAG = "EpochCorePlayerActivity";

    /**
     * Add accepts null, so entries may be null; every dispatch loop skips them.
     */
    private final CopyOnWriteArrayList<EpochActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<EpochActivityEventListener>();
    private final CopyOnWriteArrayList<EpochTouchEventListener> touchEventListeners = new CopyOnWriteArrayList<EpochTouchEventListener>();

    // Initializes the NMSS module only when it is bundled with the app.
    public void initNMSSsa(){
        try {
            ClassLoader classLoader = getClass().getClassLoader();
            // A missing class makes loadClass throw rather than return null, so absence is handled
            // by the catch below and onCreate continues.
            if(classLoader != null && classLoader.loadClass("com.platform.epoch.EpochNMSS") != null){
                EpochNMSS.getInstance().initialize(this);
            }
        } catch (ClassNotFoundException e) {
            Log.w(TAG, "ClassNotFoundException :: " + e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the superclass sets up the window and content, as requestWindowFeature must
        // come before content is created.
        initNMSSsa();

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onPause() {
        for (EpochActivityEventListener listener : activityEventListeners) {
            if (listener != null) {
                listener.onPause();
            }
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        for (EpochActivityEventListener listener : activityEventListeners) {
            if (listener != null) {
                listener.onResume();
            }
        }

        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void addActivityEventListener(EpochActivityEventListener listener) {
        if (!activityEventListeners.contains(listener))
            activityEventListeners.add(listener);
    }

    public void removeActivityEventListener(EpochActivityEventListener listener) {
        // Walking backwards keeps unvisited indices stable while entries are removed, and
        // Objects.equals also matches a null listener against null entries.
        for (int idx = activityEventListeners.size() - 1; idx >= 0; idx--) {
            if (Objects.equals(activityEventListeners.get(idx), listener)) {
                activityEventListeners.remove(idx);
            }
        }
    }

    public void addTouchEventListener(EpochTouchEventListener listener) {
        if(!touchEventListeners.contains(listener))
            touchEventListeners.add(listener);
    }

    public void removeTouchEventListener(EpochTouchEventListener listener) {
        for (int idx = touchEventListeners.size() - 1; idx >= 0; idx--) {
            if (Objects.equals(touchEventListeners.get(idx), listener)) {
                touchEventListeners.remove(idx);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        for (EpochActivityEventListener listener : activityEventListeners) {
            if (listener != null) {
                listener.onNewIntent(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(TAG, "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);

        for (EpochActivityEventListener listener : activityEventListeners) {
            if (listener != null) {
                listener.onActivityResult(requestCode, resultCode, data);
            }
        }

        // Runs after all listeners, so EpochCorePlayer sends its gallery callback last.
        EpochCorePlayer.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        // Listeners only observe each event; their results are ignored and the superclass decides
        // whether the event is consumed.
        for(EpochTouchEventListener listener : touchEventListeners){
            if(listener != null){
                listener.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
