/*
 * Tests that scheduling sets one alarm for the typed delay, which opens the call screen with the
 * saved caller only when it comes due, and that an empty delay sets none. The alarm fires through
 * ShadowAlarmManager as the main looper's clock passes the trigger time.
 */
package com.solvonex.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import com.solvonex.fakecall.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ScheduleCallTest {
    /** Opens ScheduleCall as OptionActivity does. */
    private static ScheduleCall open() {
        return OptionActivityTest.openFrom(R.id.iv_schedule, ScheduleCall.class);
    }

    @Test
    public void aCallScheduledForNSecondsOpensTheIncomingCallThenWithTheSavedCaller() {
        Application app = RuntimeEnvironment.getApplication();
        // With auto-schedule on, the shadow fires a due alarm as the looper clock reaches it,
        // instead of only recording it.
        ShadowAlarmManager.setAutoSchedule(true);
        // Saved before scheduling, so the call screen opened by the alarm must read it.
        Preferences.writeString(app, "CALLER_NAME", "Mum");
        ScheduleCall schedule = open();
        schedule.et_seconds.setText("30");
        long now = System.currentTimeMillis();
        schedule.btn_schedule.performClick();
        ShadowAlarmManager alarms = shadowOf(schedule.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The 1000 ms tolerance covers the clock moving between reading now and the click.
        assertEquals(now + 30000, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 1000);
        assertEquals("Call scheduled in 30 seconds", ShadowToast.getTextOfLatestToast());

        ShadowLooper.idleMainLooper(29, TimeUnit.SECONDS);
        // At 29 seconds the alarm is not yet due, so nothing has started.
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The alarm starts the call screen from the application context, so its intent is recorded
        // on the application rather than on ScheduleCall.
        FakeCallActivity call = FakeCallActivityTest.start(shadowOf(app).getNextStartedActivity());
        assertEquals("Mum", call.tv_callerName.getText().toString());
    }

    @Test
    public void anEmptyDelaySetsNoAlarm() {
        ScheduleCall schedule = open();
        schedule.btn_schedule.performClick();
        assertEquals("Seconds are required", ShadowToast.getTextOfLatestToast());
        // The refused press leaves the alarm manager with no alarm at all.
        assertTrue(shadowOf(schedule.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
    }
}
