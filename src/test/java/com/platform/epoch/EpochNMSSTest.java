/*
 * Tests for the EpochNMSS singleton: certificate values returned through Unity callbacks, the
 * reaction to a failed integrity check, and emulator detection driven by shadowed Build fields.
 * Because EpochNMSS is shared and the Build values are set globally, each test sets the state it
 * needs before asserting.
 */
package com.platform.epoch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class EpochNMSSTest {

    private static String certValue(String token, int callbackNum) throws Exception {
        EpochNMSS.getInstance().getCertValue(token, callbackNum);
        // Blocks until a message with this callback number is recorded, because getCertValue
        // answers later rather than at once.
        String received = UnityLog.await("\"callBackNum\":\"" + callbackNum + "\"");
        // Unwraps NmssBridge.Callback(...) and returns the certValue field.
        return new JSONObject(received.replaceFirst("^NmssBridge\\.Callback\\((.*)\\)$", "$1")).getString("certValue");
    }

    @Test
    public void certValueIsSentBackForTheRunningPlayer() throws Exception {
        UnityLog.launch();
        EpochCorePlayer.SetCallBackObject("NmssBridge");

        EpochNMSS.getInstance().run("player-1");
        String first = certValue("token-a", 41);
        // Switching the running player changes the value for the same token, so the player id
        // feeds into it.
        EpochNMSS.getInstance().run("player-2");

        // 64 lowercase hex characters, which is 256 bits written as hex.
        assertTrue(first.matches("[0-9a-f]{64}"));
        assertNotEquals(first, certValue("token-a", 42));
    }

    @Test
    public void tamperedApkShowsAlertAndExits() {
        EpochCorePlayerActivity activity = UnityLog.launch();

        EpochNMSS.getInstance().detectApkIntgError(true, true);
        // The alert and the finish are posted to the main looper, so it has to be idled before
        // checking them.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emulatorIsDetectedByName() {
        EpochNMSS nmss = EpochNMSS.getInstance();
        // The default build values are not recognised, giving None and an empty result string.
        assertFalse(nmss.isDetectedEmulator());
        assertEquals(EmulatorType.None, nmss.getDetectedEmulatorType());
        assertEquals("", nmss.getDetectedEmulatorResult());

        ShadowBuild.setModel("Nox A5");
        assertTrue(nmss.isDetectedEmulator());
        assertEquals(EmulatorType.Nox, nmss.getDetectedEmulatorType());
        // The result text starts with the field that matched, here the model.
        assertTrue(nmss.getDetectedEmulatorResult().startsWith("model=Nox A5"));

        ShadowBuild.setModel("Pixel");
        // A hardware value can also trigger detection; a match without a named type is reported as
        // Etc with code 999.
        ShadowBuild.setHardware("ranchu");
        assertEquals(EmulatorType.Etc, nmss.getDetectedEmulatorType());
        assertEquals(999, nmss.getDetectedEmulatorTypeValue());
    }
}
