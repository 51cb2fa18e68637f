/*
 * Checks where the launcher leads. With no instance stored, MenuActivity starts nothing at first
 * and opens SelectInstanceActivity on a cleared task one second later. With the city instance
 * pushed, the same activity stays and shows its home menu.
 */
package com.pellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pellatec.AppTestBase;
import com.pellatec.utils.InstanceUtils;

import org.junit.Test;

/** Job 1: the launcher. */
public class StartTest extends AppTestBase {

    @Test
    public void genericBuildOpensThePickerAfterASecond() {
        // The launcher intent must resolve to MenuActivity, so both cases go through the same
        // entry point.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(MenuActivity.class.getName(), launch.getComponent().getClassName());
        start(MenuActivity.class, launch);
        assertNull(InstanceUtils.current(app()));
        assertNull(nextStarted());
        // Before this wait nextStarted() was null, so the picker is opened only by the delayed
        // step.
        settle(1000);
        Intent next = nextStarted();
        assertEquals(SelectInstanceActivity.class.getName(), next.getComponent().getClassName());
        // Because of FLAG_ACTIVITY_CLEAR_TASK, the picker replaces the task, and back cannot
        // return to the launcher screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aSelectedInstanceOpensItsHome() {
        InstanceUtils.push(app(), "city", true);
        MenuActivity home = start(MenuActivity.class, MenuActivity.newInstance(app()));
        waitFor("the home menu", () -> shows(home, "Places"));
        // Waiting 1200 ms, past the 1000 ms the picker case needs, shows that no delayed start
        // follows once an instance is selected.
        settle(1200);
        assertNull(nextStarted());
    }
}
