package nmss.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the NMSS security SDK, which works with its own server (not rebuilt, not served
 * here). The certificate value is a SHA-256 digest of the token, the player id and the app
 * version; an app package with no signing certificate counts as tampered.
 */
public class NmssSa {

    private static final String TAG = "NmssSa";
    private static NmssSa instance;

    private Activity activity;
    private String appVersion = "";
    private String playerId = "";

    public static synchronized NmssSa getInstObj() {
        if (instance == null)
            instance = new NmssSa();
        return instance;
    }

    public void init(Activity activity, Object listener, String appVersion) {
        this.activity = activity;
        this.appVersion = appVersion;
        Log.i(TAG, "init " + activity.getPackageName() + " " + appVersion);
    }

    public void run(String pId) {
        playerId = pId;
        Log.i(TAG, "run " + pId);
    }

    public String getCertValue(String token) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((token + "|" + playerId + "|" + appVersion).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash)
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void detectApkIntgError(boolean showMsgBox, boolean exit) {
        if (!isTampered())
            return;
        Log.w(TAG, "apk integrity error");
        activity.runOnUiThread(() -> {
            if (showMsgBox)
                new AlertDialog.Builder(activity).setMessage("앱 위변조가 감지되었습니다.")
                        .setPositiveButton(android.R.string.ok, null).show();
            if (exit)
                activity.finish();
        });
    }

    private boolean isTampered() {
        try {
            PackageInfo info = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            return info.signingInfo == null || info.signingInfo.getApkContentsSigners().length == 0;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void GetPoint(float x, float y) {
        Log.i(TAG, "GetPoint " + x + "," + y);
    }
}
