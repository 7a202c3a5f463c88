package com.reveny.emulatordetector.plugin;

import android.os.Build;

import java.util.Locale;

/**
 * Stand-in for the emulator detection library (not served here): it checks the device's Build
 * fields for the names of known emulators, then for generic emulator marks. Types: 0 none,
 * 1 BlueStacks, 2 Nox, 3 MEmu, 4 LDPlayer, 5 Andy, 6 Genymotion, 7 Droid4X, 8 KOPlayer, 999 another.
 */
public class EmulatorDetection {

    private static final int OTHER_EMULATOR = 999;
    private static final String[] EMULATOR_NAMES =
            {"", "bluestacks", "nox", "memu", "ldplayer", "andy", "genymotion", "droid4x", "koplayer"};
    private static final String[] GENERIC_MARKS =
            {"generic", "emulator", "goldfish", "ranchu", "sdk_gphone", "google_sdk", "vbox86"};

    private int emulatorType;
    private String result;

    public boolean isDetected() {
        return getEmulatorType() != 0;
    }

    public int getEmulatorType() {
        detect();
        return emulatorType;
    }

    public String getResult() {
        detect();
        return result;
    }

    private synchronized void detect() {
        String[][] fields = {
                {"manufacturer", Build.MANUFACTURER}, {"model", Build.MODEL}, {"product", Build.PRODUCT},
                {"brand", Build.BRAND}, {"hardware", Build.HARDWARE}, {"fingerprint", Build.FINGERPRINT}};
        for (int type = 1; type < EMULATOR_NAMES.length; type++) {
            if (match(fields, EMULATOR_NAMES[type], type))
                return;
        }
        for (String mark : GENERIC_MARKS) {
            if (match(fields, mark, OTHER_EMULATOR))
                return;
        }
        emulatorType = 0;
        result = "";
    }

    private boolean match(String[][] fields, String name, int type) {
        for (String[] field : fields) {
            if (field[1] != null && field[1].toLowerCase(Locale.ROOT).contains(name)) {
                emulatorType = type;
                result = field[0] + "=" + field[1] + " (" + name + ")";
                return true;
            }
        }
        return false;
    }
}
