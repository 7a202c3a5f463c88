/*
 * Unity host activity built on the Firebase messaging activity: it publishes itself in a static
 * field once created, sends a test string to the Unity object "AndroidManager" through
 * "SetJavaLog", and can open the system image picker, whose returned Uri is stored and logged.
 */
package com.syreno.playfab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

public class MPLAYFAB extends MessagingUnityPlayerActivity {

    private static final int PICK_FROM_ALBUM = 1;

    public static Object currentActivity = null;

    private Uri mImageCaptureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after the superclass finishes creating the activity; the field is typed Object, so
        // callers must cast it.
        currentActivity = this;
    }

    /**
     * Appends "HelloWorld" to the argument, so "abc" reaches Unity as "abcHelloWorld".
     */
    public void javaTestFunc(String str) {
        UnityPlayer.UnitySendMessage(
                "AndroidManager",
                "SetJavaLog",
                str + "HelloWorld"
        );
    }

    private void doTakeAlbumAction() {
        Log.i("MPLAYFAB", "doTakeAlbumAction()");
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Directory MIME type for images, so the picker lists image entries.
        intent.setType("vnd.android.cursor.dir/image");
        startActivityForResult(intent, PICK_FROM_ALBUM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MPLAYFAB", "onActivityResult");

        // Cancelled or failed picks return here before the request code is checked.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == PICK_FROM_ALBUM) {
            Log.d("MPLAYFAB", "PICK_FROM_ALBUM");
            mImageCaptureUri = data.getData();
            Log.d("MPLAYFAB", mImageCaptureUri.getPath());
        }
    }


}
