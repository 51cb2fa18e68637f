/*
 * Opens settings from the home screen as a signed-in user and checks the account, app and about
 * rows. It then walks through the licence terms and the download prompt, and logs out. After
 * logout the screen must offer Log in instead of the account's e-mail, and FirebaseAuth must have
 * no current user.
 */
package com.pellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.auth.FirebaseAuth;
import com.pellatec.HomeTestBase;
import com.pellatec.R;

import org.junit.Test;

/** Job 19: the settings screen. */
public class PreferencesActivityTest extends HomeTestBase {

    @Test
    public void preferences() {
        account("ana@example.com", "secret1");
        MenuActivity home = home("city", true);
        tap(home.findViewById(R.id.preference_btn));
        PreferencesActivity prefs = start(PreferencesActivity.class, nextStarted());
        waitFor("the settings", () -> shows(prefs, "MY ACCOUNT"));
        for (String row : new String[] {"ana@example.com", "Test payment", "Log out", "APP", "Licences",
                "Download for offline use", "ABOUT GEO", "Version 1.4.4", "Contact: contact@example.com"}) {
            // Each row's text is also the assertion message, so a failure names the missing row.
            assertTrue(row, shows(prefs, row));
        }

        tapShown(prefs, "Licences");
        waitFor("the licences", () -> shows(prefs, "TERMS OF USE"));
        tap(prefs, "Accept");
        tapShown(prefs, "Download for offline use");
        waitFor("the download prompt", () -> shows(prefs, "Offline use"));
        tap(prefs, "Later");

        tapShown(prefs, "Log out");
        assertEquals("You are logged out", toast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(shows(prefs, "Log in"));
        assertFalse(shows(prefs, "ana@example.com"));
    }
}
