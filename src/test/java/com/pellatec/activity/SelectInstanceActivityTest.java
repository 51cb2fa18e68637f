/*
 * Tests the instance picker for different users. With nobody signed in, the login form comes
 * first. After login the root instances are listed, and a "SEE" button opens a child picker whose
 * choice selects the sub-instance and opens the home menu. An admin account sees only the
 * instances named in its record and gets no search field. A super user gets a search field once
 * its record is loaded, and the search narrows the list by name.
 */
package com.pellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.google.firebase.auth.FirebaseAuth;
import com.pellatec.HomeTestBase;
import com.pellatec.utils.InstanceUtils;

import org.junit.Test;

import java.util.List;

/** Job 2: the instance picker. */
public class SelectInstanceActivityTest extends HomeTestBase {

    @Test
    public void pickAnInstance() {
        account("super@example.com", "secret1");
        // The account is created and then signed out, so the picker must start on the login form.
        FirebaseAuth.getInstance().signOut();
        SelectInstanceActivity picker = start(SelectInstanceActivity.class, SelectInstanceActivity.newInstance(app()));
        waitFor("the login", () -> shows(picker, "Forgot your password?"));
        assertFalse(shows(picker, "Valencia"));
        type(picker, "E-mail", "super@example.com");
        type(picker, "Password", "secret1");
        tapShown(picker, "Log in");
        waitFor("the roots", () -> shows(picker, "Valencia") && shows(picker, "L'Albufera"));
        // Only root instances are listed here; Ciutat Vella shows up only inside its parent's
        // child picker.
        assertFalse(shows(picker, "Ciutat Vella"));
        assertFalse(shows(picker, "Forgot your password?"));

        tap(picker, "SEE 1");
        // The child picker's intent carries the parent's id, and its toolbar shows the parent's
        // name.
        Intent children = nextStarted();
        assertEquals("city", children.getStringExtra("id"));
        SelectInstanceActivity child = start(SelectInstanceActivity.class, children);
        waitFor("the sub-instances", () -> shows(child, "Ciutat Vella"));
        assertEquals("Valencia", child.getToolbarTitle().getText().toString());
        tap(child, "Ciutat Vella");
        assertEquals(List.of("oldtown"), InstanceUtils.list(app()));
        assertEquals(MenuActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** An admin sees the instances of their record and has no search; super searches by name. */
    @Test
    public void adminsIdsAndSuperSearch() {
        account("admin@example.com", "secret1");
        SelectInstanceActivity admin = start(SelectInstanceActivity.class, SelectInstanceActivity.newInstance(app()));
        waitFor("the admin's instances", () -> shows(admin, "Valencia"));
        assertFalse(shows(admin, "L'Albufera"));
        assertNull(searchView(admin.getWindow().getDecorView()));

        // super: the search shows once the picker has the user's record
        FirebaseAuth.getInstance().signOut();
        account("super@example.com", "secret1");
        SelectInstanceActivity picker = start(SelectInstanceActivity.class, SelectInstanceActivity.newInstance(app()));
        waitFor("the roots", () -> shows(picker, "L'Albufera"));
        waitFor("the search", () -> searchView(picker.getWindow().getDecorView()) != null);
        searchView(picker.getWindow().getDecorView()).setQuery("alb", false);
        // settle(800) gives the typed query time to be applied before the list is checked.
        settle(800);
        waitFor("the search result", () -> !shows(picker, "Valencia"));
        assertTrue(shows(picker, "L'Albufera"));
    }

    /**
     * A depth-first walk that returns the first SearchView it meets, or null when the tree has
     * none. The null result is how the test shows an admin has no search.
     */
    private SearchView searchView(View v) {
        if (v instanceof SearchView) return (SearchView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                SearchView found = searchView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
