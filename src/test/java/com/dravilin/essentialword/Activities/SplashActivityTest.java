/*
 * Checks that the splash screen ignores Back, starts nothing before 2.9 s and has finished with a
 * next screen by 3.1 s. The next screen depends on a stored flag: the intro on a first run, and
 * home once IS_SECOND_OPENING is true. launchAndWait does the timing checks both tests share and
 * returns the intent that was started.
 */
package com.dravilin.essentialword.Activities;

import android.content.Context;
import android.content.Intent;

import com.dravilin.essentialword.Host;
import com.dravilin.essentialword.SharedKeys;
import com.dravilin.essentialword.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = Host.giveDataFolder();
    }

    private Intent launchAndWait() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back during the splash must not close it, which the next assertion checks.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        Host.idle(2900);
        // Nothing is started at 2.9 s and something is started at 3.1 s, so the switch happens
        // between them.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Host.idle(200);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunOpensIntroAfterThreeSeconds() {
        assertEquals(IntroActivity.class.getName(), launchAndWait().getComponent().getClassName());
    }

    @Test
    public void laterRunOpensHome() {
        // The flag is stored before launch because the splash reads it when it picks its next
        // screen.
        Utils.savePreferencesBool(context, SharedKeys.IS_SECOND_OPENING, true);
        assertEquals(HomeActivity.class.getName(), launchAndWait().getComponent().getClassName());
    }
}
