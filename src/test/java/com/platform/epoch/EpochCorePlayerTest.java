/*
 * Tests for EpochCorePlayer's static bridge helpers and for Utils. Messages meant for Unity are
 * read back from UnityLog in the form Object.Method(argument), so tests that check messages set a
 * callback object first. Asynchronous answers arrive through EpochNativeCallback, which the
 * callback helper turns into a completed future holding the text and the answering thread's name,
 * and tests wait on that future with a timeout. The areas covered are message routing, device and
 * advertising ids, time zone JSON, gallery picking, resource and manifest facts, and emulator type
 * codes.
 */
package com.platform.epoch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.jaltabex.ad.android.R;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EpochCorePlayerTest {

    /** Completes the future with "OK <result>" or "ERROR <text>" and the answering thread's name. */
    private static EpochNativeCallback callback(CompletableFuture<String[]> future) {
        // A CompletableFuture completes only once, so if both methods were called, the first
        // answer would be the one kept.
        return new EpochNativeCallback() {
            public void OnSuccess(String result) { future.complete(new String[]{"OK " + result, Thread.currentThread().getName()}); }
            public void OnError(String error) { future.complete(new String[]{"ERROR " + error, Thread.currentThread().getName()}); }
        };
    }

    @Test
    public void callbackTargetReceivesMessagesInEveryForm() {
        // A null object name is refused and reported as false.
        assertFalse(EpochCorePlayer.SetCallBackObject(null));
        assertTrue(EpochCorePlayer.SetCallBackObject("EpochBridge"));
        EpochCallBackMessage message = new EpochCallBackMessage(7);
        message.AddMessageData("key", "first");
        // Same key twice: the JSON keeps only the last value, "second".
        message.AddMessageData("key", "second");

        // A message object goes out as ObjectName.Callback(json), with callBackNum as the first
        // field.
        EpochCorePlayer.sendMessage(message);
        // A null message records nothing, which is why three lines are expected for four calls.
        EpochCorePlayer.sendMessage(null);
        // The two-argument form targets the stored callback object; the three-argument form names
        // its own target object.
        EpochCorePlayer.sendMessage("OnLogin", "ok");
        EpochCorePlayer.sendMessage("Other", "OnLogout", "bye");

        assertEquals(List.of("EpochBridge.Callback({\"callBackNum\":\"7\",\"key\":\"second\"})",
                "EpochBridge.OnLogin(ok)", "Other.OnLogout(bye)"), UnityLog.messages());
    }

    @Test
    public void androidIdComesFromTheDeviceSettings() {
        Activity activity = UnityLog.launch();
        // Written into the device settings so that both lookups below read the same value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        assertEquals("a1b2c3", EpochCorePlayer.GetAndroidID());
        assertEquals("a1b2c3", Utils.getAndroidId());
        UnityPlayer.currentActivity = null;
        // With no current activity the id falls back to an empty string.
        assertEquals("", Utils.getAndroidId());
    }

    @Test
    public void advertisingIdIsAnsweredOffTheCallersThreadAndKept() throws Exception {
        UnityLog.launch();
        CompletableFuture<String[]> first = new CompletableFuture<>();
        CompletableFuture<String[]> second = new CompletableFuture<>();

        // The first call works out the id; the second must return the identical string, so the
        // value is kept between calls.
        EpochCorePlayer.GetAndroidADIDInternal(callback(first));
        // Waits up to 5 seconds, because the answer comes from another thread.
        String[] answered = first.get(5, TimeUnit.SECONDS);
        EpochCorePlayer.GetAndroidADIDInternal(callback(second));

        // 36 characters of lowercase hex digits and hyphens, the length of a standard UUID string.
        assertTrue(answered[0].matches("OK [0-9a-f-]{36}"));
        // The answer must come from a thread other than the test's own.
        assertNotEquals(Thread.currentThread().getName(), answered[1]);
        assertEquals(answered[0], second.get(5, TimeUnit.SECONDS)[0]);
    }

    @Test
    public void advertisingIdWithoutActivityAnswersError() throws Exception {
        // Without an activity the lookup fails on the worker thread, and the failure reaches
        // OnError as text starting with the exception's simple name.
        UnityPlayer.currentActivity = null;
        CompletableFuture<String[]> future = new CompletableFuture<>();

        EpochCorePlayer.GetAndroidADIDInternal(callback(future));

        assertTrue(future.get(5, TimeUnit.SECONDS)[0].startsWith("ERROR error NullPointerException::"));
    }

    @Test
    public void timeZoneIsAnsweredAsJson() throws Exception {
        // The default time zone is global JVM state, so it is restored in finally for later tests.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        try {
            CompletableFuture<String[]> future = new CompletableFuture<>();
            EpochCorePlayer.GetLocalTimeZone(callback(future));

            // substring(3) drops the "OK " prefix that the callback helper adds, leaving the JSON
            // text.
            JSONObject json = new JSONObject(future.get()[0].substring(3));
            assertEquals("Asia/Seoul", json.getString("id"));
            // The offset is in minutes: +09:00 gives 9 × 60 = 540.
            assertEquals(540, json.getInt("baseUtcOffset"));
            // Android formats "ZZZZZ" as +09:00, the JVM under Robolectric as +0900.
            assertTrue(json.getString("displayName").matches("\\+09:?00"));
            assertEquals("Korean Standard Time", json.getString("standardDisplayName"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void galleryPickIsAnsweredForSuccessErrorAndCancel() throws Exception {
        EpochCorePlayerActivity activity = UnityLog.launch();
        EpochCorePlayer.SetCallBackObject("EpochBridge");
        ShadowActivity shadow = shadowOf(activity);

        // The first argument is a flag passed to the picker, and 31 is the callback number that
        // comes back as callBackNum; the picker is started for a result with the gallery request
        // code.
        EpochCorePlayer.getImageFromGallery(true, 31);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(EpochCorePlayerActivity.REQUEST_CODE_IMAGE_GALLERY, picker.requestCode);
        // A successful result gives resultCode 0, errorCode 0 and an imagePath equal to the URI's
        // path, /images/5.png.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/5.png")));

        EpochCorePlayer.getImageFromGallery(false, 32);
        picker = shadow.getNextStartedActivityForResult();
        // Picker error: the EXTRA_ERROR text is appended to "Profile Upload Error: ".
        shadow.receiveResult(picker.intent, ImagePicker.RESULT_ERROR, new Intent().putExtra(ImagePicker.EXTRA_ERROR, "too big"));
        // A cancel sent straight to onActivityResult with null data still produces a third
        // message, whose errorMessage ends in Cancelled.
        activity.onActivityResult(EpochCorePlayerActivity.REQUEST_CODE_IMAGE_GALLERY, Activity.RESULT_CANCELED, null);

        List<String> received = UnityLog.messages();
        assertEquals(3, received.size());
        // Removes the EpochBridge.Callback( ... ) wrapper so the inner JSON can be parsed.
        JSONObject ok = new JSONObject(received.get(0).replaceFirst("^EpochBridge\\.Callback\\((.*)\\)$", "$1"));
        assertEquals("31", ok.getString("callBackNum"));
        assertEquals("0", ok.getString("resultCode"));
        assertEquals("0", ok.getString("errorCode"));
        assertEquals("/images/5.png", ok.getString("imagePath"));
        // contains checks a literal substring, so field order matters too; errors carry resultCode
        // 1, errorCode 4019 and an empty imagePath.
        assertTrue(received.get(1).contains("\"callBackNum\":\"32\",\"resultCode\":\"1\",\"errorCode\":\"4019\",\"errorMessage\":\"Profile Upload Error: too big\",\"imagePath\":\"\""));
        assertTrue(received.get(2).contains("\"errorMessage\":\"Profile Upload Error: Cancelled\""));
    }

    @Test
    public void appFactsComeFromTheManifestAndResources() {
        Activity activity = UnityLog.launch();

        assertEquals(R.layout.view_loading_indicator, EpochCorePlayer.getResourceId(activity, "layout", "view_loading_indicator"));
        // An unknown name resolves to 0 instead of throwing.
        assertEquals(0, EpochCorePlayer.getResourceId(activity, "layout", "no_such_layout"));
        assertEquals("WPL Global", Utils.getAppName());
        assertEquals("com.gartevik.wplglobal", Utils.getPackageName());
        assertEquals("1.8.0", Utils.getAppVersion());
        // Local time in the form yyyy-MM-dd HH:mm:ss, checked only by its shape.
        assertTrue(Utils.getCurrentTime().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        UnityPlayer.currentActivity = null;
        // Without an activity the version falls back to "(unknown)".
        assertEquals("(unknown)", Utils.getAppVersion());
    }

    @Test
    public void emulatorTypesMatchByCodeAndMessagesCarryTheirNumber() throws Exception {
        // Companion.valueOf maps codes to enum values: 6 gives a named type, 999 gives Etc, and 9
        // gives None.
        assertEquals(EmulatorType.Genymotion, EmulatorType.Companion.valueOf(6));
        assertEquals(EmulatorType.Etc, EmulatorType.Companion.valueOf(999));
        assertEquals(EmulatorType.None, EmulatorType.Companion.valueOf(9));
        // A fresh message already carries its number as the string field callBackNum.
        assertEquals("12", new JSONObject(new EpochCallBackMessage(12).toString()).getString("callBackNum"));
    }
}
