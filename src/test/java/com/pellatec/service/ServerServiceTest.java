package com.pellatec.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pellatec.AppTestBase;
import com.pellatec.activity.EntityActivity;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoObject;
import com.pellatec.utils.InstanceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Mend 11: an entity screen shown from its stored copy; a list's first sync. */
public class ServerServiceTest extends AppTestBase {

    @Test
    public void aFailedReloadOfAStoredObjectKeepsTheScreenWithoutAnErrorDialog() {
        InstanceUtils.push(app(), "city", true);
        // stored by an earlier visit (or the offline download); the server no longer has it
        GeoObject stored = Dao.getGeoObject("city", "place", "p-gone");
        stored.setJson("{\"id\":\"p-gone\",\"entity\":\"place\",\"name\":\"Old bridge\",\"description\":\"A bridge that was.\"}");
        stored.name = "Old bridge";
        stored.enabled = true;
        Dao.objects().put(stored);
        EntityActivity screen = start(EntityActivity.class, EntityActivity.newInstance(app(), "place", "p-gone"));
        waitFor("the stored object", () -> shows(screen, "Old bridge"));
        settle(1500);
        assertFalse(shows(screen, "Retry"));
        assertFalse(screen.isFinishing());
        assertTrue(shows(screen, "Old bridge"));
    }

    /** A first list sync that fails after the user left its screen shows no error dialog on the gone screen. */
    @Test
    public void aFailedFirstSyncAfterTheUserLeftShowsNoDialog() {
        InstanceUtils.push(app(), "city", true);
        ActivityController<EntityActivity> screen = Robolectric.buildActivity(EntityActivity.class,
                EntityActivity.newInstance(app(), "place", "p-cathedral")).setup();
        waitFor("the cathedral", () -> shows(screen.get(), "Valencia Cathedral"));
        server.stop();
        try {
            ServerService.getInstance().syncList(screen.get(), screen.get().getInstance(), "event", null);
            screen.pause().stop().destroy();
            settle(1500);
        } finally {
            server.start();
        }
        assertFalse(shows(screen.get(), "Retry"));
    }
}
