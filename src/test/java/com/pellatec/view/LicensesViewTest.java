/*
 * Walks the licence gate shown on a home. The withdrawn licence is absent from the list, and
 * tapping an entry opens LicenseActivity with the text shown without HTML tags. On fresh starts,
 * Reject finishes the home and stores "false", and Accept stores "true" and moves on to the
 * register screen. The stored value carries from one start to the next within the test.
 */
package com.pellatec.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.pellatec.HomeTestBase;
import com.pellatec.R;
import com.pellatec.activity.LicenseActivity;
import com.pellatec.activity.MenuActivity;
import com.pellatec.service.DataService;

import org.junit.Test;

/** Job 4: the licences, the first gate of the home. */
public class LicensesViewTest extends HomeTestBase {

    @Test
    public void licences() {
        MenuActivity home = home("city", false);
        waitFor("the licences", () -> shows(home, "TERMS OF USE"));
        assertTrue(shows(home, "PRIVACY POLICY"));
        // A withdrawn licence must not be listed.
        assertFalse(shows(home, "OLD TERMS (WITHDRAWN)"));
        tap(home, "TERMS OF USE");
        assertFalse(shows(home, "PRIVACY POLICY"));
        // The tap only records an intent, so LicenseActivity is started by hand from it.
        LicenseActivity licence = start(LicenseActivity.class, nextStarted());
        waitFor("the licence", () -> licence.findViewById(R.id.license_text) != null);
        assertEquals("Terms of use", licence.getToolbarTitle().getText().toString());
        String text = ((TextView) licence.findViewById(R.id.license_text)).getText().toString();
        assertTrue(text.contains("This city guide is offered as is."));
        // The licence text is rendered, so no raw paragraph tags remain.
        assertFalse(text.contains("<p>"));

        // reject closes the app
        MenuActivity again = start(MenuActivity.class, MenuActivity.newInstance(app()));
        waitFor("the licences", () -> shows(again, "TERMS OF USE"));
        tap(again, "Reject");
        // Reject finishes the home and stores "false" as the licence answer.
        assertTrue(again.isFinishing());
        assertEquals("false", DataService.get(app(), DataService.DataEnum.LICENSES));

        // the next start asks again; accept goes on to the login
        MenuActivity last = start(MenuActivity.class, MenuActivity.newInstance(app()));
        // A stored "false" does not skip the gate: the licences are shown again.
        waitFor("the licences", () -> shows(last, "TERMS OF USE"));
        tap(last, "Accept");
        assertEquals("true", DataService.get(app(), DataService.DataEnum.LICENSES));
        // After Accept the home goes on to the register screen.
        waitFor("the login", () -> shows(last, "Join the Valencia guide"));
    }
}
