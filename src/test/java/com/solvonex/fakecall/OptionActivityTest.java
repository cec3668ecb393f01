package com.solvonex.fakecall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {
    @Test
    public void eachIconOpensItsScreen() {
        OptionActivity activity = Robolectric.buildActivity(OptionActivity.class).setup().get();
        View[] icons = {activity.iv_incomingCall, activity.iv_schedule, activity.iv_caller};
        Class<?>[] screens = {FakeCallActivity.class, ScheduleCall.class, Caller.class};
        for (int i = 0; i < icons.length; i++) {
            icons[i].performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
