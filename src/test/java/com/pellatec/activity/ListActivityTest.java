/*
 * Checks that a list of prizes, whose entity type the instance also marks as geolocated, still
 * shows its three items as a plain list with no map view, along with the QR-reading action.
 */
package com.pellatec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pellatec.view.ListSteps;

import org.junit.Test;

/** Mend 8: a prize list whose entity is also bound to geo_location. */
public class ListActivityTest extends ListSteps {

    @Test
    public void prizeEntityAlsoBoundToLocationsListsItsPrizesWithoutAMap() {
        ListActivity prizes = list("Prizes");
        assertTrue(prizes.getInstance().isGeoLocation("prize"));
        assertNull(prizes.getMapView());
        assertEquals(3, prizes.getListView().getList().size());
        assertTrue(shows(prizes, "Read QR code"));
    }
}
