package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Stand-in for the push messaging activity for Unity: the messaging service is not rebuilt, so
 * it is Unity's activity and nothing more.
 */
public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
