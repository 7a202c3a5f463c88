/*
 * Test helpers that read what was logged under a tag through Robolectric's ShadowLog, poll that
 * log for an expected Unity message, and start the player activity the way Android would.
 */
package com.platform.epoch;

import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * What Unity receives (the stand-in UnityPlayer logs each message under tag "Unity"), and the
 * activity Android starts from the manifest.
 */
final class UnityLog {

    private UnityLog() {
    }

    static List<String> messages(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    static List<String> messages() {
        return messages("Unity");
    }

    /** Waits up to five seconds for a message from another thread that contains part. */
    static String await(String part) throws InterruptedException {
        // 100 rounds of 50 ms make the five-second limit. Each round rescans the whole log, so a
        // message logged before this call matches too.
        for (int i = 0; i < 100; i++) {
            for (String message : messages()) {
                if (message.contains(part))
                    return message;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("Unity received no message with " + part + ": " + messages());
    }

    static EpochCorePlayerActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the manifest's launcher entry, so the activity gets the same intent Android
        // would start it with.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs create, start, postCreate, resume and visible, so the activity comes back
        // resumed.
        return Robolectric.buildActivity(EpochCorePlayerActivity.class, launcher).setup().get();
    }
}
