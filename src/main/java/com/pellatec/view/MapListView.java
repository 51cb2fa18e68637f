/*
 * Map for a list screen that reloads the list as the user pans or zooms. Camera moves are
 * debounced by 250 ms in refreshDataDelay. refreshData then writes widened visible bounds into the
 * shared ListFilter and asks the list view to reload. Moves started through moveMap raise
 * programmaticMoveCount, which blocks deselection and reloads until 500 ms after the last such
 * move ends.
 */
package com.pellatec.view;

import android.os.Handler;

import com.pellatec.activity.ListActivity;
import com.pellatec.model.ListFilter;
import com.pellatec.utils.MapUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.VisibleRegion;

public class MapListView extends MapView {

	/**
	 * Filter shared with the list view, whose bounds refreshData overwrites. A null filter
	 * disables reloads.
	 */
	private ListFilter filter;
	private GenericListView listView;
	/**
	 * Bounds and zoom of the last reload, compared against to decide whether a new reload is
	 * needed.
	 */
	private double lastMinLat;
	private double lastMaxLat;
	private double lastMinLng;
	private double lastMaxLng;
	private float lastZoom;
	private float currentZoom;
	private int programmaticMoveCount = 0;
	private int refreshSequence = 0;

	public MapListView(ListActivity activity, GenericListView listView, ListFilter filter) {
		super(activity, listView);
		this.filter = filter;
		this.listView = listView;
		this.withNumbers = false;
	}

	@Override
	protected void initMap() {
		super.initMap();

		currentZoom = zoom;

		showMarkers(listView.getList(), true);
	}

	@Override
	public void moveMap(boolean animate, CameraUpdate cameraUpdate) {
		// Suppress data reloads while a programmatic camera move is in progress
		programmaticMoveCount++;
		// Only the callback of the most recent move resets the counter, 500 ms after that move ends.
		final int moveCount = this.programmaticMoveCount;
		MapUtils.moveMap(activity, map, animate, cameraUpdate, new Runnable() {
			@Override
			public void run() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Example: moves 1 and 2 overlap. Move 1's check sees 2 and leaves the
						// counter alone; move 2's check resets it.
						if (programmaticMoveCount == moveCount) {
							programmaticMoveCount = 0;
						}
					}
				}, 500);
			}
		});
	}

	@Override
	public void onCameraMove() {
		super.onCameraMove();
		// Only user moves clear the selection; programmatic moves keep it.
		if (programmaticMoveCount == 0) {
			unSelect();
		}
		if (filter == null || !isInit) {
			return;
		}
		refreshDataDelay();
	}

	private void refreshDataDelay() {
		refreshSequence++;
		final int sequence = refreshSequence;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshData(sequence);
			}
		}, 250);
	}

	private void refreshData(int sequence) {
		// Only the latest request runs, unless too many were skipped
		if (sequence != refreshSequence) {
			// Example: sequence 5 with refreshSequence 15 still runs, so continuous panning refreshes at
			// least every 10 moves.
			if (refreshSequence - sequence < 10) {
				return;
			}
		}
		if (programmaticMoveCount > 0) {
			return;
		}

		unSelect();

		currentZoom = map.getCameraPosition().zoom;
		boolean getData = false;

		// Visible bounds widened by half a tenth of their size on each side
		VisibleRegion region = map.getProjection().getVisibleRegion();
		double minLat = Math.min(region.nearLeft.latitude, region.farLeft.latitude);
		double maxLat = Math.max(region.nearLeft.latitude, region.farLeft.latitude);
		double offsetLat = (maxLat - minLat) / 10;
		double halfOffsetLat = offsetLat / 2;
		minLat -= halfOffsetLat;
		maxLat += halfOffsetLat;
		double minLng = Math.min(region.nearLeft.longitude, region.nearRight.longitude);
		double maxLng = Math.max(region.nearLeft.longitude, region.nearRight.longitude);
		double offsetLng = (maxLng - minLng) / 10;
		double halfOffsetLng = offsetLng / 2;
		minLng -= halfOffsetLng;
		maxLng += halfOffsetLng;

		// Reloads on a zoom change of more than one level, or when the widened view passes the
		// stored bounds by a tenth of its size. Example: visible latitudes 40.0–41.0 give an
		// offset of 0.1 and stored bounds of 39.95–41.05. The next reload then needs maxLat above
		// 41.15, or a similar move on another side.
		if (Math.abs(currentZoom - lastZoom) > 1) {
			getData = true;
		} else if (maxLat > lastMaxLat + offsetLat
				|| minLat < lastMinLat - offsetLat
				|| maxLng > lastMaxLng + offsetLng
				|| minLng < lastMinLng - offsetLng) {
			getData = true;
		}
		if (!getData) {
			return;
		}

		lastMaxLat = maxLat;
		lastMinLat = minLat;
		lastMaxLng = maxLng;
		lastMinLng = minLng;
		lastZoom = currentZoom;

		// The filter gets the widened bounds, so the list loads a little beyond the visible area.
		filter.minLat = lastMinLat;
		filter.minLng = lastMinLng;
		filter.maxLat = lastMaxLat;
		filter.maxLng = lastMaxLng;

		listView.refreshData(true);
	}

}
