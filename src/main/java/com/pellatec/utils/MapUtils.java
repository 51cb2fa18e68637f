/*
 * Resolves a map position from a model object or JSON-style data, and moves a GoogleMap camera one
 * move at a time. The shared movingMap flag marks a move in progress: moveMap sets it before
 * starting the camera and clears it when the move completes, fails or is abandoned. A call made
 * off the UI thread, or while another move is running, is rescheduled with its try count raised by
 * one. After five tries the move is dropped. The callback runs once the visible region is known,
 * or when the move is given up, except when the activity has finished.
 */
package com.pellatec.utils;

import android.content.Context;
import android.os.Handler;

import com.pellatec.dao.Dao;
import com.pellatec.model.GeoObject;
import com.pellatec.model.SmartItem;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.utils.generic.Logger;
import com.pellatec.utils.generic.UiThread;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapUtils {
	private static boolean movingMap = false;

	/**
	 * Builds a Google Maps directions URL with the destination as "lat,lng" and opens it. For
	 * example, 40.4 and -3.7 give destination=40.4,-3.7.
	 */
	public static void openDirections(Context context, String title, double latitude, double longitude) {
		Utils.openUrl(context, "https://www.google.com/maps/dir/?api=1&destination=" + latitude + "," + longitude);
	}

	/**
	 * A SmartItem is swapped for the GeoObject the Dao holds for the current instance, but only
	 * when an instance id exists. A GeoObject with both coordinates set goes through createLatLng,
	 * and one missing either coordinate gives null. Any other data, including a SmartItem with no
	 * instance, is read at the geo_location paths with 0 as the default, which createLatLng turns
	 * into null.
	 */
	public static LatLng getPositionByGeoLocation(Context context, Object data) {
		if (data instanceof SmartItem) {
			SmartItem smartItem = (SmartItem) data;
			String instanceId = InstanceUtils.current(context);
			if (StringUtils.isNotBlank(instanceId))
				data = Dao.getGeoObject(instanceId, smartItem.getEntityType(), smartItem.getEntityId());
		}
		if (data instanceof GeoObject) {
			GeoObject geoObject = (GeoObject) data;
			if (geoObject.latitude != null && geoObject.longitude != null)
				return createLatLng(geoObject.latitude, geoObject.longitude);
			return null;
		}

		return createLatLng(JsonUtils.getDouble(data, "geo_location.latitude", 0), JsonUtils.getDouble(data, "geo_location.longitude", 0));
	}

	/**
	 * Reads the fence centre from the geo_fence paths, so a missing value becomes 0 and then null.
	 */
	public static LatLng getPositionByGeoFence(Object data) {
		return createLatLng(JsonUtils.getDouble(data, "geo_fence.center_latitude", 0), JsonUtils.getDouble(data, "geo_fence.center_longitude", 0));
	}

	/**
	 * Either coordinate being exactly 0 counts as no position, and so does a latitude outside
	 * -85..85 or a longitude outside -180..180. For example, (40.4, -3.7) gives a LatLng, while
	 * (40.4, 0) and (86, 10) give null.
	 */
	private static LatLng createLatLng(double latitude, double longitude) {
		if (!(latitude != 0 && longitude != 0 && latitude <= 85 && latitude >= -85 && longitude <= 180 && longitude >= -180)) // geo location failed
			return null;
		return new LatLng(latitude, longitude);
	}

	/**
	 * Clears the shared flag, so the next moveMap starts at once instead of polling every 200 ms.
	 */
	public static void resetMoveMap() {
		movingMap = false;
	}

	public static void moveMap(final GenericActivity activity, final GoogleMap map, boolean animate, final CameraUpdate cameraUpdate, final Runnable callback) {
		moveMap(0, activity, map, animate, cameraUpdate, callback);
	}

	private static void moveMap(final int tries, final GenericActivity activity, final GoogleMap map, final boolean animate, final CameraUpdate cameraUpdate, final Runnable callback) {
		// Every reschedule passes tries + 1, so tries 0 to 4 are attempted. At 5 the flag is
		// cleared and the callback still runs, so the caller is not left waiting.
		if (tries == 5) {
			Logger.wn("Cannot move the map by max tries (5)");
			movingMap = false;
			if (callback != null)
				callback.run();
			return;
		}
		// A finished activity ends the move silently, and the callback is not run.
		if (Utils.isActivityFinished(activity)) {
			Logger.wn("Activity finished");
			movingMap = false;
			return;
		}
		if (!UiThread.currentThreadIsUi()) {
			Logger.wn("Waiting for ui thread");
			// The hop to the UI thread uses up one try.
			UiThread.run(new UiThread.UiRunnable() {
				@Override
				protected void runUi() {
					MapUtils.moveMap(tries + 1, activity, map, animate, cameraUpdate, callback);
				}
			});
			return;
		}
		if (movingMap) {
			// Polls every 200 ms while another move holds the flag. Since each poll uses a try,
			// about a second of waiting exhausts the tries.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					moveMap(tries + 1, activity, map, animate, cameraUpdate, callback);
				}
			}, 200L);
			return;
		}
		movingMap = true;
		// Runs after the animation finishes or is cancelled, or right after an instant move, so
		// both paths share one completion check.
		final Runnable completed = new Runnable() {
			@Override
			public void run() {
				movingMap = false;
				LatLngBounds latLngBounds = null;
				try {
					latLngBounds = map.getProjection().getVisibleRegion().latLngBounds;
				} catch (Exception e) { // 0 size
				}
				// A missing region, or a northeast latitude of 0 or -180, is taken to mean the map
				// is not laid out yet. The same camera update is then retried after 200 ms, and
				// the callback waits.
				if (latLngBounds == null || latLngBounds.northeast.latitude == 0 || latLngBounds.northeast.latitude == -180) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							moveMap(tries + 1, activity, map, animate, cameraUpdate, callback);
						}
					}, 200L);
					return;
				}
				// Exceptions from the callback are logged, so they do not escape into the map's
				// completion callback.
				try {
					if (callback != null)
						callback.run();
				} catch (Exception e) {
					Logger.e(e);
				}
			}
		};
		try {
			if (animate)
				map.animateCamera(cameraUpdate, 500, new GoogleMap.CancelableCallback() {
					@Override
					public void onFinish() {
						completed.run();
					}

					@Override
					public void onCancel() {
						completed.run();
					}
				});
			else {
				map.moveCamera(cameraUpdate);
				completed.run();
			}
		} catch (Exception e) {
			// The move did not start, so it no longer holds back the next one.
			movingMap = false;
			// A zero-size map is not retried; the callback runs at once.
			if (e.getMessage() != null && e.getMessage().contains("Map size can't be 0")) {
				if (callback != null)
					try {
						callback.run();
					} catch (Exception e1) {
						Logger.e(e1);
					}
				return;
			}

			// Other failures retry at tries 0 to 3. A failure at try 4 is logged, and then the
			// callback runs.
			if (tries < 4) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						moveMap(tries + 1, activity, map, animate, cameraUpdate, callback);
					}
				}, 200L);
				return;
			}

			Logger.e(e);
			if (callback != null)
				try {
					callback.run();
				} catch (Exception e1) {
					Logger.e(e1);
				}
		}
	}
}
