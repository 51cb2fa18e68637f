package com.pellatec.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pellatec.AppTestBase;
import com.pellatec.activity.EntityActivity;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoObject;
import com.pellatec.utils.InstanceUtils;

import org.junit.Test;

/** Mend 11: an entity screen shown from its stored copy. */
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
}
