/*
 * Exercises the home menu and the prompts its checks() raises. It covers the header and rows of
 * the menu, opening a sub-instance and backing out of it, a tile that goes straight to its only
 * object, the offline button hiding once data is downloaded, and the login gate. The selected
 * instances are read with InstanceUtils.list, which grows by one id when a sub-instance opens and
 * shrinks on each back press. The rows helper flattens the menu into strings so a whole layout can
 * be compared in one assertion.
 */
package com.pellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellatec.HomeTestBase;
import com.pellatec.R;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoInstance;
import com.pellatec.service.DataService;
import com.pellatec.service.ServerService;
import com.pellatec.utils.InstanceUtils;
import com.pellatec.utils.JsonUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 5, the home menu, and the gates of its checks(). */
public class MenuActivityTest extends HomeTestBase {

    @Test
    public void homeMenuAndSubInstance() {
        MenuActivity home = home("city", true);
        assertEquals(View.VISIBLE, home.findViewById(R.id.header_logo).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.header_title).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.offline_btn).getVisibility());
        // Folder titles come out as bare strings and tile rows as "A | B". In "Tourist office |
        // _", the second tile is present but not VISIBLE.
        assertEquals(List.of("Places | Events", "PLAY", "History quiz | Survey", "Prizes | Routes", "PLAN YOUR VISIT",
                "New plan | My plan", "MORE", "Ciutat Vella | Old town places", "Tourist office | _"), rows(home));

        tapShown(home, "Ciutat Vella");
        // The sub-instance's id is appended after the parent's, so the list runs from the root to
        // the current instance.
        assertEquals(List.of("city", "oldtown"), InstanceUtils.list(app()));
        MenuActivity sub = start(MenuActivity.class, nextStarted());
        waitFor("the sub-instance's home", () -> sub.findViewById(R.id.menu_list) != null);
        TextView name = sub.findViewById(R.id.header_title);
        assertEquals("Ciutat Vella", name.getText().toString());
        assertTrue(name.isShown());
        assertTrue(rows(sub).contains("Places | Events"));
        assertFalse(rows(sub).contains("PLAY"));

        sub.onBackPressed();
        assertTrue(sub.isFinishing());
        // Back on the sub-instance pops its id. Back on the root then empties the list and returns
        // to the instance picker.
        assertEquals(List.of("city"), InstanceUtils.list(app()));
        home.onBackPressed();
        assertEquals(SelectInstanceActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, InstanceUtils.list(app()).size());
    }

    /** Mend 2: a tile with categories and one result opens that object when the local query finds just it. */
    @Test
    public void oneResultTileOpensItsObject() {
        MenuActivity home = home("city", true);
        // The tile works on the local store, so the quizzes are synced first. The wait ends once
        // both quiz objects are stored, and the tile's categories must then leave just
        // quiz-history.
        ServerService.getInstance().syncList(home, home.getInstance(), "quiz", null);
        waitFor("the quizzes", () -> Dao.getAll("city").stream().filter(o -> "quiz".equals(o.entityType)).count() == 2);
        tapShown(home, "History quiz");
        Intent next = nextStarted();
        assertEquals(EntityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("quiz-history", next.getStringExtra("entityId"));
    }

    /** Mend 17. */
    @Test
    public void offlineButtonHiddenOnceDownloaded() {
        GeoInstance gi = Dao.getGeoInstance("city");
        // Both download flags are written to the store before the home screen starts, so the
        // screen sees the instance as already downloaded.
        gi.downloadedData = true;
        gi.downloadedImages = true;
        Dao.instances().put(gi);
        MenuActivity home = home("city", true);
        assertEquals(View.GONE, home.findViewById(R.id.offline_btn).getVisibility());
    }

    @Test
    public void loginGate() {
        // With licences already accepted, albufera's home goes straight to the download offer and
        // shows no account prompt.
        DataService.set(app(), DataService.DataEnum.LICENSES, "true");
        MenuActivity albufera = home("albufera", false);
        waitFor("the download prompt", () -> shows(albufera, "Offline use"));
        assertFalse(shows(albufera, "Create account"));
        tap(albufera, "Later");

        // geo_login.show: once
        MenuActivity home = home("city", false);
        waitFor("the login", () -> shows(home, "Join the Valencia guide"));
        // Showing the login marks loginShown on the stored instance. That flag is what keeps the
        // later checks() from showing the login again while it is not required.
        assertTrue(Dao.getGeoInstance("city").loginShown);
        tap(home.findViewById(R.id.exit));
        waitFor("the download prompt", () -> shows(home, "Offline use"));
        tap(home, "Later");
        home.checks();
        settle();
        assertFalse(shows(home, "Join the Valencia guide"));

        // geo_login.required: shown again, and it can't be closed
        JsonUtils.set(JsonUtils.get(home.getInstance().getData(), "geo_login"), "required", true);
        home.checks();
        settle();
        assertTrue(shows(home, "Join the Valencia guide"));
        assertFalse(home.findViewById(R.id.exit).isShown());
        // Switching to the login form and pressing exit still leaves the join screen up while
        // login is required.
        tapShown(home, "I have an account");
        tap(home.findViewById(R.id.exit));
        assertTrue(shows(home, "Join the Valencia guide"));

        // a verified user passes it
        account("ana@example.com", "secret1");
        // The required flag is still set, so the fresh home passes the gate only because of the
        // signed-in account.
        assertTrue(JsonUtils.getBoolean(InstanceUtils.MAP.get("city").getData(), "geo_login.required"));
        MenuActivity again = start(MenuActivity.class, MenuActivity.newInstance(app()));
        waitFor("the home", () -> shows(again, "Places"));
        assertFalse(shows(again, "Join the Valencia guide"));
    }

    /** The menu's rows: a folder title, or the tiles of a row ("_" for the invisible twin). */
    private List<String> rows(MenuActivity home) {
        // The casts expect every child that is not a TextView to be a ViewGroup whose visible
        // tiles hold a title view. Any other kind of child would throw here.
        List<String> rows = new ArrayList<>();
        ViewGroup list = home.findViewById(R.id.menu_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView) {
                rows.add(((TextView) row).getText().toString());
                continue;
            }
            List<String> tiles = new ArrayList<>();
            for (int j = 0; j < ((ViewGroup) row).getChildCount(); j++) {
                View tile = ((ViewGroup) row).getChildAt(j);
                tiles.add(tile.getVisibility() == View.VISIBLE ? ((TextView) tile.findViewById(R.id.title)).getText().toString() : "_");
            }
            rows.add(String.join(" | ", tiles));
        }
        return rows;
    }
}
