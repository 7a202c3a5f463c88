/*
 * Tests for the player activity and the classes launched with it. Each test starts the activity
 * through UnityLog, whose recorded messages show what was sent out. The checks cover launch wiring
 * the NMSS layer and the current Unity activity, activity and touch listeners being registered
 * once, called in order and silenced after removal, MPLAYFAB recording itself and answering Unity,
 * and the loading indicator binding inflating into a parent.
 */
package com.platform.epoch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jaltabex.ad.android.databinding.ViewLoadingIndicatorBinding;
import com.syreno.playfab.MPLAYFAB;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EpochCorePlayerActivityTest {

    /**
     * Builds a single-pointer event at (12, 34) whose down time and event time are the same
     * moment.
     */
    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 12f, 34f, 0);
    }

    @Test
    public void launcherStartsPlayerWithNmssRegisteredAndUnityActivitySet() {
        EpochCorePlayerActivity activity = UnityLog.launch();

        assertSame(activity, UnityPlayer.currentActivity);
        // The first NmssSa entry must be the init call naming the app's package, and onResume must
        // also have been logged.
        assertTrue(UnityLog.messages("NmssSa").get(0).startsWith("init com.gartevik.wplglobal"));
        assertTrue(UnityLog.messages("NmssSa").contains("onResume"));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE));
        // Down and move are both dispatched, yet "GetPoint 12.0,34.0" must appear exactly once, so
        // only one of the two actions reports its coordinates.
        assertEquals(1, UnityLog.messages("NmssSa").stream().filter(m -> m.equals("GetPoint 12.0,34.0")).count());
    }

    @Test
    public void listenersHearEachEventOnceUntilRemoved() {
        ActivityController<EpochCorePlayerActivity> controller =
                Robolectric.buildActivity(EpochCorePlayerActivity.class).setup();
        EpochCorePlayerActivity activity = controller.get();
        List<String> heard = new ArrayList<>();
        EpochActivityEventListener listener = new EpochActivityEventListener() {
            public void onPause() { heard.add("pause"); }
            public void onResume() { heard.add("resume"); }
            public void onActivityResult(int requestCode, int resultCode, Intent data) { heard.add("result " + requestCode); }
            public void onNewIntent(Intent intent) { heard.add("intent"); }
        };
        EpochTouchEventListener touchListener = event -> heard.add("touch");
        // Each listener is added twice on purpose; the expected list shows every event arriving
        // only once.
        activity.addActivityEventListener(listener);
        activity.addActivityEventListener(listener);
        activity.addTouchEventListener(touchListener);
        activity.addTouchEventListener(touchListener);

        // Driving pause, resume and newIntent through the controller runs the activity's own
        // lifecycle methods, which reach listeners in this order.
        controller.pause().resume().newIntent(new Intent());
        // Called directly; request code 7 comes back as the entry "result 7".
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // Exactly five entries prove both double registrations were kept as one.
        assertEquals(List.of("pause", "resume", "intent", "result 7", "touch"), heard);

        // A single remove is enough to stop all delivery to that listener.
        activity.removeActivityEventListener(listener);
        activity.removeTouchEventListener(touchListener);
        controller.pause().resume();
        activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // The size stays at 5: the second pause, resume and touch reach no listener.
        assertEquals(5, heard.size());
    }

    @Test
    public void playFabActivityRecordsItselfAndAnswersUnity() {
        // Like UnityPlayer.currentActivity, MPLAYFAB.currentActivity is set to the activity during
        // setup.
        MPLAYFAB activity = Robolectric.buildActivity(MPLAYFAB.class).setup().get();

        assertSame(activity, MPLAYFAB.currentActivity);
        activity.javaTestFunc("log:");
        // javaTestFunc appends HelloWorld to its argument and sends the result to
        // AndroidManager.SetJavaLog.
        assertEquals(List.of("AndroidManager.SetJavaLog(log:HelloWorld)"), UnityLog.messages());
    }

    @Test
    public void loadingIndicatorInflatesIntoItsParent() {
        Activity activity = UnityLog.launch();
        FrameLayout parent = new FrameLayout(activity);

        // With attachToParent set to true the root is added to parent, so it becomes child 0.
        ViewLoadingIndicatorBinding binding =
                ViewLoadingIndicatorBinding.inflate(activity.getLayoutInflater(), parent, true);

        assertTrue(binding.getRoot() instanceof RelativeLayout);
        assertSame(binding.getRoot(), parent.getChildAt(0));
        // Inflated without a parent, the root still holds exactly one child view.
        assertEquals(1, ViewLoadingIndicatorBinding.inflate(activity.getLayoutInflater()).getRoot().getChildCount());
    }
}
