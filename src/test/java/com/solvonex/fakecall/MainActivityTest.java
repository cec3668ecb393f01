/*
 * Robolectric tests of the home screen: the custom action bar and two controls, a storage
 * permission request that names only the permissions still missing, the panic sound toggle and its
 * release, and the button that opens the options screen. launch resolves the launcher intent from
 * the manifest, so those tests also check that MainActivity is the declared launcher.
 */
package com.solvonex.fakecall;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Starts the app as the launcher does: from the MAIN/LAUNCHER intent that the manifest declares. */
    static MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails if the manifest's MAIN/LAUNCHER entry names any other activity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void startShowsActionBarAndControlsAndAsksForMissingStoragePermissions() {
        MainActivity activity = launch();
        ActionBar bar = activity.getSupportActionBar();
        assertTrue(bar.isShowing());
        assertEquals(ActionBar.DISPLAY_SHOW_CUSTOM, bar.getDisplayOptions());
        assertEquals("Fake Call", ((TextView) bar.getCustomView()).getText().toString());
        assertTrue(activity.panic_button_on.isShown());
        assertTrue(activity.fake_call_on.isShown());
        // The first launch holds neither permission, so both are asked for in this order.
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        // Once READ_EXTERNAL_STORAGE is granted, the next launch asks only for
        // WRITE_EXTERNAL_STORAGE.
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE},
                shadowOf(launch()).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // With both permissions granted, no request is made at all.
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void panicToggleStartsAndStopsTheSoundAndLeavingStopsIt() {
        // Registers the raw panic sound's resource URI with a 2000 ms duration so that
        // ShadowMediaPlayer can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.solvonex.fakecall/" + R.raw.panic_sound),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = home.get();
        activity.panic_button_on.performClick();
        assertTrue(activity.mPlayer2.isPlaying());
        activity.panic_button_on.performClick();
        // A second click releases the player instead of only pausing it, which leaves it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mPlayer2).getState());
        activity.panic_button_on.performClick();
        // A third click starts it again, so this destroy checks that leaving the screen releases a
        // playing sound.
        home.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mPlayer2).getState());
    }

    @Test
    public void fakeCallButtonOpensOptions() {
        MainActivity activity = launch();
        activity.fake_call_on.performClick();
        assertEquals(OptionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
