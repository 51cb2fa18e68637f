/*
 * Sets GPS fixes near Valencia places and runs LocationService as a started service to check
 * arrivals. be sets a fix as the last known location, and locate creates and starts the service.
 * The test then waits on the results: the place's stored location flag, a notification keyed by
 * the entity id's hash, a location action and the linked prize's flag. openPlaces must run first,
 * because the list screen stores the places. backToTheApp pauses and resumes that screen to start
 * the lookup done on resume.
 */
package com.pellatec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.pellatec.GuideTestBase;
import com.pellatec.activity.ListActivity;
import com.pellatec.utils.generic.GenericActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** Job 20: a place within its radius is marked reached, its hint notified and its prizes won. */
public class LocationServiceTest extends GuideTestBase {

    // 50 m north of the Cathedral (radius 60) and 44 m from the Virgin square (no radius: 25 m)
    private static final double[] NEAR_CATHEDRAL = {39.47592, -0.37521};
    // 20 m south of the Virgin square, 73 m from the Cathedral
    private static final double[] NEAR_VIRGEN = {39.47613, -0.37531};
    /**
     * The Cathedral's hint, expected in its notification and on the list screen when an activity
     * can show it.
     */
    private static final String CATHEDRAL_HINT = "You reached the Cathedral: look for the Holy Grail chapel.";

    /**
     * The list screen stores the places and later stands for the app in front.
     */
    private ActivityController<ListActivity> places;

    @Test
    public void reachingThePlaceShowsItsHintAndWinsItsPrize() {
        openPlaces();
        be(NEAR_CATHEDRAL);
        ServiceController<LocationService> service = locate();
        // The flag is read from Dao, so waitFor polls until the service's asynchronous lookup has
        // stored it.
        waitFor("the Cathedral reached", () -> stored("place", "p-cathedral").location);
        Notification hint = notification("p-cathedral");
        assertEquals("Valencia Cathedral", hint.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(CATHEDRAL_HINT, hint.extras.getString(Notification.EXTRA_TEXT));
        // One location action with value true is queued; the second test checks it is not queued
        // again.
        assertEquals(List.of("true"), actions("location", "p-cathedral"));
        waitFor("the Cathedral's prize", () -> stored("prize", "pr-place").prize);
        assertTrue(shows(places.get(), CATHEDRAL_HINT));

        service.destroy();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(LocationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Destroying the service leaves an alarm about 60 seconds ahead, rounded to whole seconds,
        // that starts it again.
        assertEquals(60, Math.round((alarm.triggerAtTime - System.currentTimeMillis()) / 1000.0));
    }

    @Test
    public void onlyPlacesWithinTheirRadiusAreReachedOnceAndLookupsWaitAMinute() {
        openPlaces();
        be(NEAR_CATHEDRAL);
        locate();
        waitFor("the Cathedral reached", () -> stored("place", "p-cathedral").location);
        // The Virgin square is 44 m away, beyond its 25 m radius, so only the Cathedral is
        // reached.
        assertFalse(stored("place", "p-virgen").location);

        be(NEAR_VIRGEN);
        locate();
        // The immediate second run leaves p-virgen unreached; the resume in backToTheApp then
        // reaches it.
        assertFalse(stored("place", "p-virgen").location);
        backToTheApp();
        waitFor("the Virgin square reached", () -> stored("place", "p-virgen").location);
        assertEquals("The Water Tribunal meets by the Cathedral door on Thursdays at noon.", notification("p-virgen").extras.getString(Notification.EXTRA_TEXT));

        be(NEAR_CATHEDRAL);
        backToTheApp();
        // Back near the Cathedral, it is not reached again: there is still one location action.
        assertEquals(1, actions("location", "p-cathedral").size());
        // Neither fix comes within range of the Llotja.
        assertFalse(stored("place", "p-lonja").location);
    }

    /** Issue 9, mend 9: with the app in front but no activity to show a dialog on, the hint is only notified. */
    @Test
    public void withoutAnActivityTheHintIsOnlyNotified() {
        openPlaces();
        be(NEAR_CATHEDRAL);
        // With CURRENT_CONTEXT cleared there is no activity for a dialog, although the places
        // screen is still resumed.
        GenericActivity.CURRENT_CONTEXT = null;
        locate();
        waitFor("the Cathedral reached", () -> stored("place", "p-cathedral").location);
        assertEquals("Valencia Cathedral", notification("p-cathedral").extras.getString(Notification.EXTRA_TITLE));
        waitFor("the Cathedral's prize", () -> stored("prize", "pr-place").prize);
        assertFalse(shows(places.get(), CATHEDRAL_HINT));
        // Neither the hint nor the prize message appears on screen, though both stored flags are
        // set.
        assertFalse(shows(places.get(), "You won a prize!"));
    }

    /** The places are stored as the Places list stores them. */
    private void openPlaces() {
        // setup runs create, start and resume, so the list loads the places and stores them with
        // coordinates.
        places = Robolectric.buildActivity(ListActivity.class, ListActivity.newInstance(app(), "Places", "place", null, null)).setup();
        waitFor("the places", () -> stored("place", "p-lonja").latitude != null);
    }

    private void be(double[] at) {
        // The fine location permission is granted each time so that the service may read the fix.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(at[0]);
        location.setLongitude(at[1]);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** A run of the service, as its start on resume or its alarm does. */
    private ServiceController<LocationService> locate() {
        // startCommand(0, 1) passes no flags and start id 1; settle lets the service's background
        // work finish.
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        settle();
        return service;
    }

    /** The app goes to the background and comes back to the front. */
    private void backToTheApp() {
        // The app stays stopped for 600 ms before it comes back to the front.
        places.pause().stop();
        settle(600);
        places.restart().resume();
        settle();
    }

    private Notification notification(String entityId) {
        // Hint notifications use the entity id's hashCode as notification id, so each place has
        // its own.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(entityId.hashCode());
    }
}
