/*
 * Checks InstanceUtils' stack of instance ids. Push with false appends an id, push with true
 * leaves only the pushed id, pop drops the last id, and current reads the last id. The first test
 * runs on the app's own context, where an empty stack has no current instance. The second test
 * wraps that context so its resources report "city" as the build's instance_id, and there the
 * stack never drops below that id.
 */
package com.pellatec.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.pellatec.AppTestBase;
import com.pellatec.R;

import org.junit.Test;

import java.util.List;

/** The instance stack: root first, current last. */
public class InstanceUtilsTest extends AppTestBase {

    @Test
    public void pushAndPop() {
        // An empty stack gives null, and popping it does not throw; the list stays empty.
        assertNull(InstanceUtils.current(app()));
        InstanceUtils.pop(app());
        assertEquals(List.of(), InstanceUtils.list(app()));

        // The first push uses true, but the stack is empty here, so "city" and "oldtown" both
        // remain and the list shows the true/false difference only later.
        InstanceUtils.push(app(), "city", true);
        InstanceUtils.push(app(), "oldtown", false);
        assertEquals(List.of("city", "oldtown"), InstanceUtils.list(app()));
        assertEquals("oldtown", InstanceUtils.current(app()));
        InstanceUtils.pop(app());
        assertEquals("city", InstanceUtils.current(app()));

        InstanceUtils.push(app(), "oldtown", false);
        // The stack holds "city" and "oldtown" here, and this true push leaves only "albufera".
        InstanceUtils.push(app(), "albufera", true);
        assertEquals(List.of("albufera"), InstanceUtils.list(app()));
        InstanceUtils.pop(app());
        // Popping the only entry empties the stack, so current is null again.
        assertNull(InstanceUtils.current(app()));
    }

    /**
     * The build's instance_id is blank (generic); a context whose resources give it a value stands for a
     * single-instance build: an empty stack means that instance, and it can't be popped.
     */
    @Test
    public void singleInstanceBuildFallsBackToItsInstance() {
        Resources resources = app().getResources();
        // These Resources reuse the app's assets, display metrics and configuration, so every
        // lookup except instance_id answers as the app's own resources do.
        Resources single = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.instance_id ? "city" : super.getString(id);
            }
        };
        // Code reading resources through this wrapper sees instance_id as "city"; every other call
        // goes to the app context.
        Context context = new ContextWrapper(app()) {
            @Override
            public Resources getResources() {
                return single;
            }
        };
        // isGenericApp reads instance_id through the context it is given, so the wrapper alone
        // makes this a single-instance build.
        assertFalse(Utils.isGenericApp(context));
        assertEquals("city", InstanceUtils.current(context));
        // Popping an empty stack leaves "city" in place.
        InstanceUtils.pop(context);
        assertEquals(List.of("city"), InstanceUtils.list(context));
        InstanceUtils.push(context, "oldtown", false);
        assertEquals(List.of("city", "oldtown"), InstanceUtils.list(context));
        // Popping "oldtown" brings the stack back to the build's instance and no lower.
        InstanceUtils.pop(context);
        assertEquals(List.of("city"), InstanceUtils.list(context));
    }
}
