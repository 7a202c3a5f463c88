/*
 * Static bridge between Unity scripts and Android: it keeps a client id and the name of the Unity
 * game object that receives callbacks, and forwards messages to it through
 * UnityPlayer.UnitySendMessage. Device queries (Android ID, advertising ID, local time zone)
 * report through EpochNativeCallback. Image picking spans two steps: getImageFromGallery records a
 * callback number and launches ImagePicker with the gallery request code, and
 * EpochCorePlayerActivity later hands the result to onActivityResult here, which sends a callback
 * message carrying that stored number. The overloads of sendMessage without an object name target
 * whatever SetCallBackObject last stored.
 */
package com.platform.epoch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class EpochCorePlayer {
    private final static String TAG = "EpochCorePlayer";
    private static String ClientID;
    private static final int ADID_RETRY_COUNT = 3;
    /**
     * Target game object for the first two sendMessage overloads; null until SetCallBackObject
     * stores a name.
     */
    private static String CallBackObject;

    /**
     * Shared between getImageFromGallery and onActivityResult; a second pick started before the
     * first result arrives overwrites it, so only the latest number is reported.
     */
    private static int profileCallbackNum;

    public static void SetClientID(String id) {
        ClientID = id;
    }

    public static String GetClientID() {
        return ClientID;
    }

    /**
     * A null name is still stored, clearing the previous target, and the method then returns
     * false.
     */
    public static boolean SetCallBackObject(String obj) {
        CallBackObject = obj;
        if (CallBackObject != null) {
            Log.i(TAG, "EpochCorePlayer Set CallBack Object :: " + obj);
            return true;
        } else {
            Log.e(TAG, "EpochCorePlayerSet CallBack Object Fail");
            return false;
        }
    }

    /**
     * Sends the serialized JSON to the "Callback" method of the stored object; a null message is
     * dropped without any call.
     */
    public static void sendMessage(EpochCallBackMessage message){
        if(message == null){
            return;
        }

        UnityPlayer.UnitySendMessage(CallBackObject, "Callback", message.toString());
    }

    public static void sendMessage(String methodName, String message){
        UnityPlayer.UnitySendMessage(CallBackObject, methodName, message);
    }

    /**
     * Names its own target object, independent of CallBackObject.
     */
    public static void sendMessage(String obj, String methodName, String message){
        UnityPlayer.UnitySendMessage(obj, methodName, message);
    }

    public static Activity GetCurrentActivity() {
        return UnityPlayer.currentActivity;
    }

    /**
     * Returns 0 when no resource of that type and name exists in the app's package.
     */
    public static int getResourceId(Context context, String resourceType, String resourceName) {
        return context
                .getResources()
                .getIdentifier(resourceName, resourceType, context.getPackageName());
    }

    /**
     * The value comes from the secure settings of the application context; null is returned when
     * that context is null.
     */
    public static String GetAndroidID() {
        Context context = EpochCorePlayer.GetCurrentActivity().getApplicationContext();
        if (context == null) {
            Log.e(TAG, "getAndroidID. context is null");
            return null;
        }

        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Starts the retry budget at ADID_RETRY_COUNT, allowing one first attempt plus up to three
     * retries, four lookups in all.
     */
    public static void GetAndroidADIDInternal(final EpochNativeCallback callback) {
        GetAndroidADIDInternal(callback, ADID_RETRY_COUNT);
    }

    // Looks up the advertising id off the main thread, retrying on timeouts.
    private static void GetAndroidADIDInternal(final EpochNativeCallback callback, int retryCount) {
        // Each attempt, retries included, gets its own single-thread executor; shutdown below lets
        // the queued task still run and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // If the lookup returns no info, this empty string is reported through OnSuccess.
            String advertisingId = "";
            String error = "";
            try {
                Context context = GetCurrentActivity().getApplicationContext();
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                if (info != null) {
                    advertisingId = info.getId();
                }
            }
            catch (GooglePlayServicesNotAvailableException e){
                error = "error " + "GooglePlayServicesNotAvailableException:: " + e.getMessage();
            }
            catch (GooglePlayServicesRepairableException e){
                error = "error " + "GooglePlayServicesRepairableException:: " + e.getMessage();
            }
            catch (IOException e){
                error = "error " + "IOException:: " + e.getMessage();
            }
            catch (NullPointerException e){
                error = "error " + "NullPointerException:: " + e.getMessage();
            }
            // Every catch branch sets a message starting with "error", so this prefix alone
            // separates failure from success.
            if(error.startsWith("error")){
                // A timeout is recognized only by "TimeoutException" appearing in the message
                // text; each retry lowers the count, and at 0 the error is reported instead.
                if(error.contains("TimeoutException") && retryCount > 0) {
                    GetAndroidADIDInternal(callback, retryCount - 1);
                }
                else {
                    // Both callbacks run on the executor's worker thread, not the caller's thread.
                    callback.OnError(error);
                }
            }
            else {
                callback.OnSuccess(advertisingId);
            }
        });
        executor.shutdown();
    }

    public static void getImageFromGallery(boolean canCrop, int callbackNum) {
        profileCallbackNum = callbackNum;
        // The picker is limited to the gallery and the three MIME types listed, with compression
        // and a 1080 by 1080 cap on the result.
        ImagePicker.Builder builder = ImagePicker.with(GetCurrentActivity())
                .galleryOnly()
                .galleryMimeTypes(
                        new String[]{
                                "image/png",
                                "image/jpg",
                                "image/jpeg"
                        })
                .compress(1024)
                .maxResultSize(1080, 1080);

        // Forces a 1:1 crop step before the result is returned.
        if(canCrop){
            builder.cropSquare();
        }

        // The result arrives in EpochCorePlayerActivity.onActivityResult under this request code,
        // which passes it on to onActivityResult in this class.
        builder.start(EpochCorePlayerActivity.REQUEST_CODE_IMAGE_GALLERY);
    }

    /**
     * Runs on the caller's thread, and the callback fires before the method returns.
     */
    public static void GetLocalTimeZone(final EpochNativeCallback callback){
        TimeZone timeZone = TimeZone.getDefault();
        // The UTC calendar only supplies the current instant; the formatter below still uses the
        // device's default zone.
        Date currentDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault()).getTime();

        // Raw offset in milliseconds converted to minutes, without daylight saving: a zone 9 hours
        // ahead gives 32400000 / 60000 = 540, one 5 hours behind gives -300.
        int baseUtcOffset = timeZone.getRawOffset() / (60*1000);
        // Formats the current instant in the default zone, so unlike baseUtcOffset this text
        // reflects any daylight saving now in effect.
        String displayName = new SimpleDateFormat("ZZZZZ", Locale.getDefault()).format(currentDate);

        JSONObject data = new JSONObject();
        try {
            data.put("id", timeZone.getID());
            data.put("baseUtcOffset", baseUtcOffset);
            data.put("displayName", displayName);
            // Long standard-time name, since false asks for the non-daylight variant.
            data.put("standardDisplayName", timeZone.getDisplayName(false, TimeZone.LONG));

            callback.OnSuccess(data.toString());
        }
        catch (Exception e){
            callback.OnError("TimeZone Exception");
        }
    }

    /**
     * Only the gallery request code is handled; other request codes are ignored here.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EpochCorePlayerActivity.REQUEST_CODE_IMAGE_GALLERY) {
            String imagePath = "";
            // Defaults are kept on failure: an error or a cancel sets resultCode "1" but leaves
            // errorCode "4019", and only success sets errorCode to "0".
            String resultCd = "0";
            String errorCd = "4019";
            String errorMsg = "";
            //noinspection ConstantConditions
            if (resultCode == Activity.RESULT_OK) {
                //Image Uri will not be null for RESULT_OK
                imagePath = data.getData().getPath();
                resultCd = "0";
                errorCd = "0";
            } else if (resultCode == ImagePicker.RESULT_ERROR) {
                resultCd = "1";
                errorMsg = "Profile Upload Error: " + ImagePicker.getError(data);
            } else {
                resultCd = "1";
                errorMsg = "Profile Upload Error: Cancelled";
            }
            // For a cancel with stored number 7 this sends
            // {"callBackNum":"7","resultCode":"1","errorCode":"4019","errorMessage":"Profile
            // Upload Error: Cancelled","imagePath":""}.
            EpochCallBackMessage callBackMessage = new EpochCallBackMessage(profileCallbackNum);
            callBackMessage.AddMessageData("resultCode", resultCd);
            callBackMessage.AddMessageData("errorCode", errorCd);
            callBackMessage.AddMessageData("errorMessage", errorMsg);
            callBackMessage.AddMessageData("imagePath",imagePath);

            EpochCorePlayer.sendMessage(callBackMessage);
        }
    }
}
