package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's UnityPlayer: the engine is not rebuilt. A message to Unity becomes one
 * log line (tag "Unity") naming the game object, the method and the message.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Only logs here, whereas Unity calls the named method on that game object.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
