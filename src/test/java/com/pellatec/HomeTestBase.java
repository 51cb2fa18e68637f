package com.pellatec;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.pellatec.activity.MenuActivity;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoInstance;
import com.pellatec.service.DataService;
import com.pellatec.utils.InstanceUtils;

import org.robolectric.shadows.ShadowToast;

/** What the home, picker and account tests share: an instance's home and a user's account. */
public abstract class HomeTestBase extends AppTestBase {

    /**
     * The home of an instance chosen in the picker. With passed, the user has already been through its gates:
     * the licences accepted and the login and download prompts seen, stored as the app stores them.
     */
    protected MenuActivity home(String id, boolean passed) {
        if (passed) {
            DataService.set(app(), DataService.DataEnum.LICENSES, "true");
            GeoInstance gi = Dao.getGeoInstance(id);
            gi.loginShown = true;
            gi.downloadShown = true;
            Dao.instances().put(gi);
        }
        InstanceUtils.push(app(), id, true);
        MenuActivity home = start(MenuActivity.class, MenuActivity.newInstance(app()));
        waitFor("the home of " + id, () -> home.findViewById(R.id.menu_list) != null);
        settle();
        return home;
    }

    /** An account as registering creates it (verified, signed in). */
    protected void account(String email, String password) {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification();
    }

    /** Taps what shows the text after scrolling it into view, as a user scrolls to it. */
    protected void tapShown(Activity activity, String text) {
        View v = find(activity, text);
        if (v == null) fail("Nothing shows \"" + text + "\"");
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        settle(100);
        tap(v);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
