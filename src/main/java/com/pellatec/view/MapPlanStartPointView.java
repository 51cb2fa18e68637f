/*
 * Lets the user pick a plan's start point on a map and writes it into the shared PlanModel.
 * create() builds a Google MapView whose height comes from DimensUtils.getScreenMin and registers
 * it with the activity. Once the map is ready, initMap centres it on the start point or on the
 * instance geofence and places a draggable marker. Taps and drags then update model.startPoint.
 */
package com.pellatec.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.pellatec.R;
import com.pellatec.activity.PlanActivity;
import com.pellatec.utils.DimensUtils;
import com.pellatec.utils.ImageUtils;
import com.pellatec.utils.MapUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapPlanStartPointView {

	/**
	 * Fixed zoom used when centring on the start point.
	 */
	private static final float ZOOM_DEFAULT = 13f;

	private PlanActivity activity;
	private PlanView.PlanModel model;
	private GoogleMap map;
	private Marker marker;

	public MapPlanStartPointView(PlanActivity activity, PlanView.PlanModel model) {
		this.activity = activity;
		this.model = model;
	}

	/**
	 * The returned view shows no map until getMapAsync calls back; map and marker stay null until
	 * then.
	 */
	public View create() {
		GoogleMapOptions options = new GoogleMapOptions()
				.mapType(GoogleMap.MAP_TYPE_NORMAL);
		com.google.android.gms.maps.MapView view = new com.google.android.gms.maps.MapView(activity, options);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensUtils.getScreenMin(activity)));
		activity.initMapView(view);
		view.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map = googleMap;
				initMap();
			}
		});

		return view;
	}

	private void initMap() {
		int markerDimen = DimensUtils.get(activity, R.dimen.map_icon);
		Bitmap bitmapMarker = ImageUtils.resize(activity, R.drawable.map_marker, markerDimen, markerDimen);
		BitmapDescriptor markerDescriptor = BitmapDescriptorFactory.fromBitmap(bitmapMarker);

		map.setIndoorEnabled(false);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setMapToolbarEnabled(false);
		map.getUiSettings().setZoomControlsEnabled(true);

		// Without a start point, fall back to the instance geofence
		LatLng startPosition = model.startPoint;
		if (startPosition == null) {
			startPosition = MapUtils.getPositionByGeoFence(activity.getInstance().getData());
			if (startPosition == null) {
				// With nothing to centre on, no marker or listeners are set, so taps never change
				// the start point.
				return;
			}
			// The fallback is written back, so the model has a start point even if the user never
			// touches the map.
			model.startPoint = startPosition;
		}

		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(startPosition, ZOOM_DEFAULT);
		MapUtils.moveMap(activity, map, false, cameraUpdate, null);


		MarkerOptions markerOptions = new MarkerOptions()
				.position(startPosition)
				.draggable(true)
				.icon(markerDescriptor);
		marker = map.addMarker(markerOptions);

		// A tap moves the marker to that spot and makes it the new start point.
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				marker.setPosition(latLng);
				model.startPoint = latLng;
			}
		});
		// So does dragging the marker, where it is dropped.
		map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDragStart(Marker marker) {
			}

			@Override
			public void onMarkerDrag(Marker marker) {
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				// Only the drop position is stored; positions during the drag are ignored.
				model.startPoint = marker.getPosition();
			}
		});
	}

}
