/*
 * Plays Unity's side of the plugin in a Robolectric test. The player activity is started through
 * the manifest's launcher intent. The bridge classes are then called in the order Unity's scripts
 * would call them. Native callbacks are gathered with a latch. The gallery pick is answered by
 * hand through the activity's shadow. The web view dialog is reached by idling the main looper,
 * and every answer is printed or read back from the "Unity" log.
 */
package com.platform.epoch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part and no more: Android starts the player activity from the manifest, then the
 * bridge is called the way Unity's scripts call it. Lines tagged "Unity" are what Unity receives.
 * Run: mvn -q test -Dtest=UnityHostExample [-Durl=https://example.com]
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // Set before launch so that lines logged while the activity starts are printed too.
        ShadowLog.stream = System.out;
        EpochCorePlayerActivity activity = UnityLog.launch();

        EpochCorePlayer.SetCallBackObject("EpochManager");
        // Sized for the two requests below, and counted down once per OnSuccess or OnError. await
        // returns when both have answered or after five seconds, and the test goes on either way.
        CountDownLatch answers = new CountDownLatch(2);
        EpochNativeCallback printer = new EpochNativeCallback() {
            public void OnSuccess(String result) { System.out.println("OnSuccess(" + result + ")"); answers.countDown(); }
            public void OnError(String error) { System.out.println("OnError(" + error + ")"); answers.countDown(); }
        };
        EpochCorePlayer.GetLocalTimeZone(printer);
        EpochCorePlayer.GetAndroidADIDInternal(printer);
        answers.await(5, TimeUnit.SECONDS);

        EpochCorePlayer.getImageFromGallery(true, 1);
        ShadowActivity shadow = shadowOf(activity);
        // This takes the intent that getImageFromGallery started for a result and returns
        // RESULT_OK with a content URI, as a system picker would. It needs that activity to have
        // been started.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/42")));

        EpochNMSS.getInstance().run("player-1");
        EpochNMSS.getInstance().getCertValue("login-token", 2);
        // The 2 is the callback number given to getCertValue, so this waits up to five seconds for
        // the Unity message that carries it.
        UnityLog.await("\"callBackNum\":\"2\"");

        EpochWebView.ShowWebView(System.getProperty("url", "https://example.com"), "{\"SetShowTitleBar\":true}", 7);
        // Runs the work posted to the main thread so the dialog exists before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        EpochWebViewDialog dialog = (EpochWebViewDialog) ShadowDialog.getLatestDialog();
        WebView webView = (WebView) ((android.view.ViewGroup) dialog.findViewById(
                EpochCorePlayer.getResourceId(activity, "id", "webview_container"))).getChildAt(0);
        System.out.println("Web view shows " + shadowOf(webView).getLastLoadedUrl());
        EpochWebView.CloseWebView();
        // Idles again so the work posted by CloseWebView runs before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
