/*
 * Checks that each icon on the options screen starts its own screen. openFrom lets the other tests
 * open a screen the way the app does, from the intent an icon click starts.
 */
package com.solvonex.fakecall;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest {
    /** Opens the screen that the given icon starts, as OptionActivity does. */
    static <T extends Activity> T openFrom(int icon, Class<T> screen) {
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        options.findViewById(icon).performClick();
        // getNextStartedActivity returns the intent the click just started; the screen is built
        // from it so that it sees the same extras and flags.
        return Robolectric.buildActivity(screen, shadowOf(options).getNextStartedActivity()).setup().get();
    }

    @Test
    public void eachIconOpensItsScreen() {
        OptionActivity activity = Robolectric.buildActivity(OptionActivity.class).setup().get();
        View[] icons = {activity.iv_incomingCall, activity.iv_schedule, activity.iv_caller};
        Class<?>[] screens = {FakeCallActivity.class, ScheduleCall.class, Caller.class};
        // icons and screens are parallel arrays; getNextStartedActivity consumes each intent, so
        // each check sees only its own click.
        for (int i = 0; i < icons.length; i++) {
            icons[i].performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
