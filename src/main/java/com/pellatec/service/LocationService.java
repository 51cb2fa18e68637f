package com.pellatec.service;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.pellatec.activity.EntityActivity;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoObject;
import com.pellatec.utils.DateUtils;
import com.pellatec.utils.InstanceUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.MapUtils;
import com.pellatec.utils.NotificationUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.generic.Logger;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.maps.android.SphericalUtil;

import java.util.Date;

@SuppressWarnings("all")
public class LocationService extends Service {

    // ----------------------------------------------------------------------
    // SUBCLASSES
    // ----------------------------------------------------------------------

    public interface OnLocation {
        void onData(LatLng position);
    }

    // ----------------------------------------------------------------------
    // ATTRIBUTES
    // ----------------------------------------------------------------------

    // Last location, for the current session only
    private static Location lastLocation;

    // ----------------------------------------------------------------------
    // SET-UP
    // ----------------------------------------------------------------------

    public static void restart(Context context) {
        // Any failure to start the service is dropped silently, so callers get no signal that the
        // polling cycle did not begin.
        try { context.startService(new Intent(context, LocationService.class)); }
        catch (Throwable e) { }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * One pass of the polling cycle: a throttled lookup, then stopSelf, whose onDestroy arms the
     * next alarm. START_NOT_STICKY keeps the system from restarting the service itself, so only
     * the alarm brings it back.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationService.getLocation(getApplicationContext(), false, null);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every stop re-arms the alarm, so without this call polling ends after the current run.
        LocationService.schedule(this);
    }

    /**
     * Arms a single wake-up alarm that starts this service again, 60000 ms later while the app is
     * active and 300000 ms later otherwise.
     */
    public static void schedule(Context context) {

        // Start service
        Intent service = new Intent(context, LocationService.class);

        // Interval
        long interval = (AppService.IS_APP_ACTIVE) ? 60 * 1000 : 5 * 60 * 1000;

        // Alarm manager
        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        if (alarm == null) return;

        // Set one-shot alarm
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        // The fixed request code and intent match the same pending intent, so a new schedule
        // replaces a pending alarm instead of adding a second one.
        PendingIntent pending = PendingIntent.getService(context, 112211, service, flags);
        // RTC_WAKEUP counts wall-clock time and wakes the device, and set() may deliver later than
        // requested.
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pending);
    }

    // ----------------------------------------------------------------------
    // LOCATION
    // ----------------------------------------------------------------------

    public static void getLocation(Context context, boolean force, OnLocation callback) {

        // Return if location access is disabled
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // Without fine location permission nothing is stored and the callback is never called.
        if (permission != PackageManager.PERMISSION_GRANTED) return;

        // Check time difference from last stored location date
        // (only if a last date is stored)
        if (!force) {
            String last = DataService.get(context, DataService.DataEnum.LAST_LOCATION_DATE);
            if (StringUtils.isNotEmpty(last)) {
                // Allow one update per minute
                try {
                    Date lastDate = StringUtils.getDateFormat("yyyyMMddHHmmssSSSZ").parse(last);
                    // A stored run less than a minute old ends the call. Example: last run at
                    // 12:00:30 and now 12:01:10 gives one minute back as 12:00:10, which is before
                    // 12:00:30, so it returns.
                    if (DateUtils.addMinutes(new Date(), -1).before(lastDate)) return;
                } catch (Exception e) {
                    // A stored date that cannot be parsed also ends the call, before the write
                    // below.
                    Logger.e(e); return;
                }
            }
        }

        // Write last run date immediately
        Date now = new Date();
        // This is written before the asynchronous lookup, so calls in the next minute are
        // throttled even when the lookup yields nothing. The pattern must match the one used for
        // parsing above.
        DataService.set(context, DataService.DataEnum.LAST_LOCATION_DATE,
                StringUtils.getDateFormat("yyyyMMddHHmmssSSSZ").format(now));

        // Get location
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);
        client.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location loc) {
                // With no cached fix the callback is not called and nothing is saved.
                if (loc == null) return;

                // Set static last location
                lastLocation = loc;

                // Run callback
                LatLng position = new LatLng(loc.getLatitude(), loc.getLongitude());
                // The callback gets every fix, whatever the save result below.
                if (callback != null) callback.onData(position);

                // Save location (only if diff from last position)
                if (GeoDataService.getInstance().saveLocation(context, position) || force)
                    LocationService.searchLocations(context, position);
            }
        });
    }

    // Returns last known locations (even experienced during previous activity usage)
    public static LatLng getLastLocation(Context context) {

        // From current session
        if (lastLocation != null)
            return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());

        // From stored data
        String value = DataService.get(context, DataService.DataEnum.LAST_LOCATION);
        if (StringUtils.isNotBlank(value)) {
            String[] parts = value.split("#");
            if (parts.length == 2) {
                // The stored value must be two '#'-separated decimals, e.g. "45.5#9.2". Anything
                // else yields null.
                try { return new LatLng(new Double(parts[0]), new Double(parts[1])); }
                catch (Exception e) { Logger.e(e); }
            }
        }
        return null;
    }

    // ----------------------------------------------------------------------
    // GEO OBJECTS
    // ----------------------------------------------------------------------

    // Function used to program new notifications after the current
    // position has been found
    private static void searchLocations(Context context, LatLng position) {

        // Check instance
        String instanceId = InstanceUtils.current(context);
        if (StringUtils.isBlank(instanceId)) return;

        // Check all locations stored locally
        for (GeoObject location : Dao.getAllLocations(instanceId)) {

            // If the object position can not be found, skip to next object
            LatLng objectPosition = MapUtils.getPositionByGeoLocation(context, location);
            if (objectPosition == null) continue;

            // If the object is within its radius (25 meters by default), mark it as reached
            double distance = SphericalUtil.computeDistanceBetween(position, objectPosition);
            // A null or non-positive radius falls back to 25 metres. For example, an object with
            // no radius is not reached at 30 m and is reached at exactly 25 m.
            int radius = (location.radius == null || location.radius <= 0) ? 25 : location.radius;
            if(distance <= radius) {

                // Object has been reached
                location.location = true;
                // This runs on every search that finds the position inside the radius, whether or
                // not the object was reached before.
                Dao.objects().put(location);
                GeoDataService.getInstance().saveAction(context, location, "location", location.location);

                // If the object has a hint, show notification
                String hint = JsonUtils.getString(location, "geo_location.hint");
                if (StringUtils.isNotBlank(hint)) {
                    Intent intent = EntityActivity.newInstance(context, location.entityType, location.entityId);
                    NotificationUtils.show(context, location.entityId.hashCode(), intent, location.name, hint);
                }

                // Check if a prize has been won
                PrizeService.verify(context, location);
            }
        }
    }
}
