/*
 * Seeds the ETag cache for the terms licence with an old text, opens the licence screen for the
 * city instance, and waits until the text from the server shows. It then checks the content holds
 * one copy of the layout, so a screen that kept the cached copy beside the fresh one fails.
 */
package com.pellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.pellatec.AppTestBase;
import com.pellatec.R;
import com.pellatec.utils.InstanceUtils;
import com.pellatec.utils.rest.Request;

import org.junit.Test;

/** Mend 7: a licence cached with an older text shows the fresh one, in one copy of the layout. */
public class LicenseActivityTest extends AppTestBase {

    @Test
    public void freshTextReplacesTheCachedOne() {
        String key = "geo/license/terms.json";
        // Cached body holds "Old terms"; the wait below passes only once the server's phrase
        // appears.
        Request.saveEtagData(app(), key, "\"old\"", "{\"name\":\"Terms of use\",\"description\":\"<p>Old terms</p>\"}");
        InstanceUtils.push(app(), "city", true);
        LicenseActivity licence = start(LicenseActivity.class, LicenseActivity.newInstance(app(), "terms"));
        // The null check comes first because the text view may not exist until the licence has
        // loaded.
        waitFor("the fresh text", () -> licence.findViewById(R.id.license_text) != null
                && ((TextView) licence.findViewById(R.id.license_text)).getText().toString().contains("offered as is"));
        ViewGroup content = licence.getContent();
        // One child only: a second copy of the layout would fail here.
        assertEquals(1, content.getChildCount());
        TextView text = content.getChildAt(0).findViewById(R.id.license_text);
        assertTrue(text.getText().toString().contains("This city guide is offered as is."));
    }
}
