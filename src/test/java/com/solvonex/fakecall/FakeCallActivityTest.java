/*
 * Robolectric tests of the call screen. They cover ringing on open, the arrow animation, answering
 * and rejecting by swipe, the call timer, ending the call, and leaving the screen. start pauses
 * the Choreographer so that frames advance only with the looper clock. It also registers the
 * default ringtone with ShadowMediaPlayer and keeps the controller in a static field for
 * assertLeftStopped. swipe synthesises a three-event gesture, and pass moves the clock in 10 ms
 * steps, so timers and animations progress as on a device.
 */
package com.solvonex.fakecall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FakeCallActivityTest {
    /**
     * Holds the controller of the screen started last; each start replaces it, and
     * assertLeftStopped destroys only that one.
     */
    static ActivityController<FakeCallActivity> controller;

    /** Starts the call screen; as its host, registers the ringtone and lets frames come with the clock. */
    static FakeCallActivity start(Intent intent) {
        // With the Choreographer paused, animation frames come only as pass advances the clock, so
        // alpha values depend on the time passed.
        ShadowChoreographer.setPaused(true);
        // MediaInfo(30000, 0) gives the ringtone a 30 s duration and no preparation delay; without
        // media info registered for this source, ShadowMediaPlayer rejects the data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(30000, 0));
        controller = Robolectric.buildActivity(FakeCallActivity.class, intent).setup();
        return controller.get();
    }

    /** Opens the incoming call as OptionActivity does. */
    static FakeCallActivity open() {
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        options.iv_incomingCall.performClick();
        return start(shadowOf(options).getNextStartedActivity());
    }

    private static void swipe(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // The gesture goes down at (100, 100), reaches half the offset at 20 ms and lifts at the
        // full offset at 40 ms. A 300 px offset covered in 40 ms is roughly 7500 px/s, far above
        // the swipe thresholds, while a 40 px offset stays below the 100 px travel threshold.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100 + dx / 2, 100 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    /** Lets time pass in small steps, as on a phone, so that each frame and each timer tick runs. */
    private static void pass(long millis) {
        // The first idle runs what is already due; the loop then moves the clock 10 ms at a time,
        // so pass(700) is 70 steps.
        ShadowLooper.idleMainLooper();
        for (long t = 0; t < millis; t += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    private static void assertRinging(FakeCallActivity a, boolean ringing) {
        // Ringing means three things at once: the private player field "mp" is playing, the
        // vibrator runs and the speakerphone is on.
        assertEquals(ringing, ReflectionHelpers.<MediaPlayer>getField(a, "mp").isPlaying());
        assertEquals(ringing, shadowOf(a.getSystemService(Vibrator.class)).isVibrating());
        assertEquals(ringing, a.getSystemService(AudioManager.class).isSpeakerphoneOn());
    }

    /** Destroys the screen as leaving it does; then nothing of it may run on. */
    private static void assertLeftStopped() {
        controller.destroy();
        pass(2000);
        // Two seconds after destroy, no animator may still be registered and the main looper may
        // hold no scheduled task.
        assertEquals(0, AnimationHandler.getAnimationCount());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime());
    }

    private static void assertEnded(FakeCallActivity a) {
        int orange = a.getColor(R.color.orange);
        assertEquals("Call ended", a.tv_callTimer.getText().toString());
        assertEquals(orange, ((ColorDrawable) a.rl_hover.getBackground()).getColor());
        assertEquals(orange, a.getWindow().getStatusBarColor());
        assertEquals(View.GONE, a.ll_incoming_calling.getVisibility());
        assertEquals(View.GONE, a.rl_pick_call.getVisibility());
        // The screen does not close at once: it stays for the next 2 seconds of clock and only
        // then is finishing.
        assertFalse(a.isFinishing());
        pass(2000);
        assertTrue(a.isFinishing());
        assertEquals("Call ended", a.tv_callTimer.getText().toString());
    }

    @Test
    public void openingShowsDefaultCallerRingsAndAnimatesArrowsUntilLeft() {
        FakeCallActivity a = open();
        assertEquals("Unknown", a.tv_callerName.getText().toString());
        assertEquals("123456789", a.tv_callerNumber.getText().toString());
        assertEquals(R.drawable.person_call, shadowOf(a.iv_personCall.getDrawable()).getCreatedFromResId());
        assertRinging(a, true);
        // The vibrator gets the pattern 0, 1000, 1000, 1000, 1000 in milliseconds.
        assertArrayEquals(new long[]{0, 1000, 1000, 1000, 1000}, shadowOf(a.getSystemService(Vibrator.class)).getPattern());
        View img1 = a.findViewById(R.id.img1), left3 = a.findViewById(R.id.img_left3);
        // Both arrows start fully transparent, a sum of 0; after 700 ms both are fully opaque, a
        // sum of 2.
        assertEquals(0f, img1.getAlpha() + left3.getAlpha(), 0);
        pass(700);
        assertEquals(2f, img1.getAlpha() + left3.getAlpha(), 0);
        // Keeps the player before destroying, since END is checked on that same object afterwards.
        MediaPlayer mp = ReflectionHelpers.getField(a, "mp");
        assertLeftStopped();
        assertRinging(a, false);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    }

    @Test
    public void swipeUpOrRightOnAnswerStopsRingingAndCountsTheCall() {
        // Up is a negative dy and right a positive dx, each 300 px.
        for (float[] direction : new float[][]{{0, -300}, {300, 0}}) {
            FakeCallActivity a = open();
            swipe(a.iv_pickCall, direction[0], direction[1]);
            assertRinging(a, false);
            assertEquals(View.VISIBLE, a.rl_pick_call.getVisibility());
            assertEquals(View.GONE, a.ll_incoming_calling.getVisibility());
            // 65500 ms of clock shows 01:05, which is 65 whole seconds as minutes and seconds.
            pass(65500);
            assertEquals("01:05", a.tv_callTimer.getText().toString());
        }
    }

    @Test
    public void swipeUpOrLeftOnRejectStopsRingingAndEndsTheCall() {
        for (float[] direction : new float[][]{{0, -300}, {-300, 0}}) {
            FakeCallActivity a = open();
            swipe(a.iv_rejectCall, direction[0], direction[1]);
            assertRinging(a, false);
            assertEnded(a);
        }
    }

    @Test
    public void endCallEndsTheAnsweredCall() {
        FakeCallActivity a = open();
        swipe(a.iv_pickCall, 300, 0);
        pass(1000);
        a.iv_endCall.performClick();
        assertEnded(a);
        assertLeftStopped();
    }

    @Test
    public void withoutADefaultRingtoneTheCallStillOpensAndAnswers() {
        // Makes the default ringtone fail with IOException, as on a device with no playable
        // ringtone.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new IOException());
        FakeCallActivity a = open();
        swipe(a.iv_pickCall, 300, 0);
        assertEquals(View.VISIBLE, a.rl_pick_call.getVisibility());
        assertLeftStopped();
    }

    @Test
    public void tapsShortSwipesAndUnwiredDirectionsChangeNothing() {
        FakeCallActivity a = open();
        // A tap, a 40 px drag, and down or left on answer, then down or right on reject; none of
        // these is wired to an action.
        swipe(a.iv_pickCall, 0, 0);
        swipe(a.iv_pickCall, 40, 0);
        swipe(a.iv_pickCall, 0, 300);
        swipe(a.iv_pickCall, -300, 0);
        swipe(a.iv_rejectCall, 0, 300);
        swipe(a.iv_rejectCall, 300, 0);
        pass(3000);
        assertRinging(a, true);
        assertEquals(View.VISIBLE, a.ll_incoming_calling.getVisibility());
        assertEquals(View.GONE, a.rl_pick_call.getVisibility());
        // No answer happened, so the timer text is still empty.
        assertEquals("", a.tv_callTimer.getText().toString());
        assertFalse(a.isFinishing());
    }
}
