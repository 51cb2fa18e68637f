/*
 * Checks that queued outbound data is sent once MenuActivity starts. The queue holds the start
 * action the app queued, an error logged with Logger.e, and a record for a method the server
 * refuses. Afterwards the errors table is empty, only the refused record stays in the data table,
 * and the test server has received the action and the error with its type, description and device
 * fields.
 */
package com.pellatec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pellatec.AppTestBase;
import com.pellatec.activity.MenuActivity;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoData;
import com.pellatec.utils.InstanceUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.generic.Logger;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.Map;

/** Job 21: what the app queues (actions, errors) is sent when it comes to the front. */
public class GeoDataServiceTest extends AppTestBase {

    /** A send left running by an earlier test (its looper gone) would keep these singletons busy for good. */
    @Before
    public void idleOutboxes() throws Exception {
        // Both outboxes keep a private sending field; setting it to false lets this test's resume
        // start a new send.
        for (Object outbox : new Object[] {GeoDataService.getInstance(), GeoErrorService.getInstance()}) {
            java.lang.reflect.Field sending = outbox.getClass().getDeclaredField("sending");
            sending.setAccessible(true);
            sending.set(outbox, false);
        }
    }

    @Test
    public void queuedActionsAndErrorsAreSentOnResumeAndRefusedOnesStay() {
        // The first queued record is the start action the app queued before the test body ran.
        List<GeoData> queued = Dao.data().getAll();
        assertEquals("action", queued.get(0).method);
        Map<String, Object> start = JsonUtils.fromJson(queued.get(0).data);
        assertEquals("start", start.get("action"));
        // nanoTime makes the error's name unique, so it can be picked out of everything the server
        // has received.
        String message = "Map tiles lost " + System.nanoTime();
        Logger.e(message, new IllegalStateException("no tiles"));
        GeoDataService.getInstance().saveGeoData(app(), Map.of("x", "1"), "no/such");

        InstanceUtils.push(app(), "city", true);
        start(MenuActivity.class, MenuActivity.newInstance(app()));
        // The wait ends when every error is sent and one data record is left, the one for no/such.
        waitFor("the outbox sent", () -> Dao.errors().getAll().isEmpty() && Dao.data().getAll().size() == 1);

        assertEquals("no/such", Dao.data().getAll().get(0).method);
        // The sent action is also matched by the date of the queued one, so a start action from
        // another run cannot pass.
        assertTrue(server.received("action").stream().anyMatch(r -> "start".equals(r.get("action")) && start.get("date").equals(r.get("date"))));
        Map<String, Object> error = server.received("error").stream().filter(r -> message.equals(r.get("name"))).findFirst().orElseThrow();
        assertEquals(IllegalStateException.class.getName(), error.get("type"));
        assertTrue(String.valueOf(error.get("description")).contains("no tiles"));
        assertTrue(String.valueOf(error.get("deviceModel")).length() > 0 && String.valueOf(error.get("appVersion")).length() > 0);
    }
}
