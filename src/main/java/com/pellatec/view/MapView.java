/*
 * Shows a list of items (SmartItem, GeoObject or other objects read by key through JsonUtils) as
 * markers on a Google map, with a card pager over the map and a sliding-up panel below it that
 * holds a view supplied by the caller. The constructor builds the location button, the pager and
 * the panel, then asks for the map asynchronously. Once the map is ready, initMap sets up styling
 * and a ClusterManager whose MapItemRenderer draws the markers. After a 500 ms delay it marks the
 * view initialised and draws any list that showMarkers stored earlier. Selection is shared through
 * the selected id and the mapItems table, which fills as markers render. Panel changes flow
 * through SliderListener, which updates map and content paddings and, unless a caller suppressed
 * it, clears the selection and recentres the camera.
 */
package com.pellatec.view;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.pellatec.R;
import com.pellatec.activity.EntityActivity;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoObject;
import com.pellatec.model.SmartItem;
import com.pellatec.service.LocationService;
import com.pellatec.utils.ColorUtils;
import com.pellatec.utils.DimensUtils;
import com.pellatec.utils.ImageUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.MapUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.ViewUtils;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.utils.generic.Logger;
import com.pellatec.view.tools.HackyViewPager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Map GeoObjects
 */
public class MapView extends com.google.android.gms.maps.MapView implements ClusterManager.OnClusterClickListener<MapView.MapItem>,
        ClusterManager.OnClusterItemClickListener<MapView.MapItem>, GoogleMap.OnCameraMoveListener {

    /**
     * Zoom used for the initial camera when the data has no geo_fence.default_zoom value.
     */
    private static final float ZOOM_DEFAULT = 10f;
    /**
     * shouldRenderAsCluster groups markers only when the zoom captured in showMarkers is at or
     * below this value.
     */
    private static final float ZOOM_MARKER_CLUSTER = 0;
    /**
     * Cap on markers added per showMarkers call; positioned items past it get no marker, though
     * the pager still has a page for every list entry.
     */
    private static final int MAX_MARKERS = 50;

    protected GenericActivity activity;

    protected GoogleMap map;
    /**
     * Updated on every camera move and replayed by moveMapToCenter after the panel changes the
     * map's padding.
     */
    private LatLng lastCameraTarget;

    /**
     * Captured at the start of showMarkers and read by shouldRenderAsCluster; camera moves do not
     * update it.
     */
    protected float zoom;

    private ViewPager pagerView;

    private PagerAdapter pagerAdapter;

    /**
     * When true each marker gets a sequence number drawn on its icon, and shouldRenderAsCluster
     * always returns false.
     */
    protected boolean withNumbers;

    private FloatingActionButton fab;

    private ClusterManager<MapItem> clusterManager;

    /**
     * Raw element type because entries may be SmartItem, GeoObject or key-readable objects; pager
     * pages and MapItem indices are positions in this list.
     */
    private List<?> list = new ArrayList<>();

    /**
     * Keyed by item id and filled only in onClusterItemRendered, so it holds only items whose
     * markers were actually drawn; selection code looks markers up here to redraw them.
     */
    private Map<String, MapItem> mapItems = new HashMap<>();

    private MapItemRenderer mapItemRenderer;

    /**
     * Id of the selected item, or null; the renderer and MapItem.refresh compare against it to
     * pick the icon and z-index.
     */
    private String selected;

    /**
     * Becomes true in the delayed step of initMap; until then showMarkers only stores its list.
     */
    public boolean isInit = false;

    private SlidingUpPanelLayout sliderLayout;
    private ViewGroup content;

    /**
     * Carries a one-shot noMoveMap flag and callback from setSliderState to the next settled panel
     * state.
     */
    private SliderListener sliderListener;

    /**
     * content must be assigned before init(), because initSlider places it into the panel's list
     * area.
     */
    public MapView(GenericActivity activity, ViewGroup content) {
        super(activity, new GoogleMapOptions().mapType(GoogleMap.MAP_TYPE_NORMAL));
        this.activity = activity;
        this.content = content;
        this.withNumbers = true;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        init();
        // The answer goes to the activity under this request code; initMap enables the location
        // layer only if permission was already granted when the map became ready.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GenericActivity.REQUEST_PERMISSION_LOCATION);
    }

    /**
     * Builds children in order: button, pager, panel, then the async map request; initSlider moves
     * this view into the panel, so the button and pager travel with it.
     */
    protected void init() {
        // Hands this view to the activity before any child view is added.
        activity.initMapView(this);

        // Inflated without attaching so it can be added explicitly as a child of this map view.
        this.fab = (FloatingActionButton) LayoutInflater.from(activity).inflate(R.layout.fab_layout, this, false);
        this.fab.setBackgroundTintList(ColorUtils.getTint(Color.WHITE));
        this.fab.setAlpha(0.8f);
        addView(this.fab);
        this.fab.setImageDrawable(ImageUtils.tintDrawable(activity, R.drawable.ic_my_location, Color.parseColor("#444444"), DimensUtils.dpToPx(20)));
        this.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyLocation();
            }
        });

        // pager
        initPager();

        // slider
        initSlider();

        // map stays null until this callback runs; setPaddingBottom checks for that, while the
        // marker and selection paths rely on isInit, which is set only later.
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                initMap();
            }
        });
    }

    /**
     * Runs once the GoogleMap is available; configures UI, style, clustering and the initial
     * camera, then schedules the first marker draw.
     */
    protected void initMap() {
        // indoor
        map.setIndoorEnabled(true);
        UiSettings settings = map.getUiSettings();
        // settings
        settings.setMapToolbarEnabled(true);
        settings.setZoomControlsEnabled(true);
        // The built-in button is hidden; the floating button drives showMyLocation instead.
        settings.setMyLocationButtonEnabled(false);
        // Checked at this moment only, so a permission granted later does not turn on the location
        // layer here.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }

        map.setOnCameraMoveListener(this);

        // Customise the styling of the base map using a JSON object defined in a raw resource file.
        String mapStyle = activity.getInstance().getProperty("map_style");
        // Only the value "retro" loads a custom style; null or any other value keeps the default
        // map look.
        if ("retro".equals(mapStyle)) {
            try {
                boolean success = map.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.map_retro));
                // setMapStyle returns false when the style cannot be parsed; the map keeps working
                // and the failure is only logged.
                if (!success) {
                    Logger.w("Style parsing failed.");
                }
            } catch (Resources.NotFoundException e) {
                Logger.e("Style parsing failed.", e);
            }
        }

        // markers
        clusterManager = new ClusterManager<>(activity, map);
        // The renderer's constructor passes the map and clusterManager fields to its superclass,
        // so both must be assigned before this line.
        mapItemRenderer = new MapItemRenderer();
        clusterManager.setRenderer(mapItemRenderer);
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setAnimation(false);

        // The ClusterManager receives camera-idle and marker-click events, so it re-clusters after
        // each camera stop and dispatches taps to onClusterClick and onClusterItemClick.
        map.setOnCameraIdleListener(clusterManager);

        map.setOnMarkerClickListener(clusterManager);

        // center
        Object data = activity.getInstance().getData();
        // With no geo-fence center the camera is left where the map starts.
        LatLng center = MapUtils.getPositionByGeoFence(data);
        // This local zoom shadows the field; it only sets the initial camera.
        float zoom = JsonUtils.getFloat(data, "geo_fence.default_zoom", ZOOM_DEFAULT);
        if (center != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(center, zoom);
            MapUtils.moveMap(activity, map, false, cameraUpdate, null);
        }

        // updatePaddings reads the panel's measured height, which is zero before layout; the
        // delayed run applies the paddings later, then marks the view ready and draws any stored
        // list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePaddings(sliderLayout.getPanelState());
                isInit = true;
                // Replays a list that showMarkers stored before initialisation and fits the camera
                // to it.
                if (list.size() > 0) {
                    showMarkers(list, true);
                }
            }
        }, 500);
    }

    // ----- Markers -----

    public void showMarkers(List<?> list, boolean moveMap) {
        // Stores the list and refreshes the pager at once; markers and camera change only after
        // initialisation.
        this.list = list;
        // getItemPosition returns POSITION_NONE, so every page is rebuilt for the new list.
        pagerAdapter.notifyDataSetChanged();

        // Before initMap's delayed step, the list is only stored; that step calls back here with
        // moveMap true.
        if (!isInit) {
            return;
        }

        // Drops the previous selection and hides the pager before markers are replaced.
        unSelect();

        // markers
        zoom = map.getCameraPosition().zoom;
        // mapItems is not cleared here; its entries are replaced by id as the new markers render.
        clusterManager.clearItems();

        int markerCount = 0;
        // Starts at -1 because it is incremented at the top of the loop, so the first item gets 0
        // even if it is later skipped.
        int index = -1;
        // create bounds while adding markers
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // add markers
        for (Object item : list) {
            index++;
            LatLng position = MapUtils.getPositionByGeoLocation(activity, item);
            if (position == null) {
                continue;
            }
            builder.include(position);

            // A marker's index is its item's place in the list and pager. markerCount grows only for
            // items that have a position, so the numbers count positioned items. An item without a
            // position takes no number.
            MapItem mapItem = new MapItem(position, index, item);

            if (withNumbers) {
                mapItem.num = "" + (markerCount + 1);
            }
            clusterManager.addItem(mapItem);
            // Pre-increment counts the marker just added; with 60 positioned items the loop stops
            // after the 50th, and the bounds hold only those 50.
            if (++markerCount == MAX_MARKERS) {
                break;
            }
        }
        // Rendering is asynchronous; markers and mapItems entries appear through the renderer
        // afterwards.
        clusterManager.cluster();

        // move map
        if (markerCount > 0 && moveMap) {
            try {
                // One position gives bounds with no extent, so that point is centred at a fixed
                // zoom of 14 instead of fitting bounds.
                if (markerCount == 1) {
                    moveMap(true, CameraUpdateFactory.newLatLngZoom(builder.build().getCenter(), 14));
                } else {
                    int padding = DimensUtils.dpToPx(40);
                    LatLngBounds bounds = builder.build();
                    // A bounds update with padding can throw while the map has no size yet; the
                    // catch logs it and leaves the camera alone.
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    moveMap(true, cameraUpdate);
                }
            } catch (Exception e) {
                Logger.w(e);
            }
        }
    }

    /**
     * With permission granted, fetches a location once and centres on it; without it, shows a
     * dialog that can ask again.
     */
    private void showMyLocation() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationService.getLocation(activity, true, new LocationService.OnLocation() {
                @Override
                public void onData(LatLng location) {
                    // A null location is ignored and the camera stays put.
                    if (location != null) {
                        try {
                            moveMap(true, CameraUpdateFactory.newLatLng(location));
                        } catch (Exception e) {
                            Logger.w(e);
                        }
                    }
                }
            });
        } else{
            // The dialog is not cancelable, so the user must choose; accepting requests permission
            // under a separate request code the activity can tell apart.
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.location_denied)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, GenericActivity.REQUEST_PERMISSION_LOCATION_OK);
                        }
                    })
                    .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                        // Choosing no thanks only dismisses the dialog.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    @Override
    public void onCameraMove() {
        lastCameraTarget = map.getCameraPosition().target;
    }

    /**
     * Does nothing until the camera has moved at least once, because lastCameraTarget starts null.
     */
    public void moveMapToCenter() {
        if (lastCameraTarget != null) {
            try {
                moveMap(true, CameraUpdateFactory.newLatLng(lastCameraTarget));
            } catch (Exception e) {
                Logger.w(e);
            }
        }
    }

    /**
     * Passes the padding flag through to MapUtils.moveMap with a null final argument.
     */
    public void moveMap(boolean withPadding, CameraUpdate cameraUpdate) {
        MapUtils.moveMap(activity, map, withPadding, cameraUpdate, null);
    }

    @Override
    public boolean onClusterClick(Cluster<MapItem> cluster) {
        // Zooms two levels in around the cluster; returning true consumes the tap.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), map.getCameraPosition().zoom + 2f);
        MapUtils.moveMap(activity, map, true, cameraUpdate, null);
        return true;
    }

    @Override
    public boolean onClusterItemClick(MapItem item) {
        // A MapItem's index is its list position, which is also its pager page, so it can be
        // passed to select directly.
        select(item.getIndex());
        return true;
    }

    /**
     * PADDING
     */

    public void setPaddingBottom(int bottom) {
        // No-op until the map exists; the top padding is always 20dp, and only the bottom varies
        // with the panel state.
        if (map != null) {
            int padding = DimensUtils.dpToPx(20);
            map.setPadding(0, padding, 0, bottom);
        }
    }

    /**
     * SELECT
     */

    public boolean select(int i) {
        // The pager and button are swapped only when selectMarker accepts the index;
        // setCurrentItem can trigger onPageSelected, which repeats the same selection.
        boolean selected = selectMarker(i);
        if (selected) {
            pagerAdapter.selectItem(i);
            ViewUtils.fadeOut(activity, fab);
            ViewUtils.fadeIn(activity, pagerView);
        }
        return selected;
    }

    /**
     * selected is cleared before refresh so the old marker is redrawn with its normal icon and
     * lower z-index.
     */
    public void unSelect() {
        ViewUtils.fadeIn(activity, fab);
        ViewUtils.fadeOut(activity, pagerView);

        if (selected != null) {
            MapItem selectedItem = mapItems.get(selected);
            selected = null;
            if (selectedItem != null) {
                selectedItem.refresh();
            }
        }
    }

    /**
     * Returns false for an index past the end or an item without a position; otherwise selection
     * finishes once the panel has collapsed.
     */
    private boolean selectMarker(int index) {
        if (list.size() <= index) {
            return false;
        }
        Object item = list.get(index);
        final LatLng position = MapUtils.getPositionByGeoLocation(activity, item);
        if (position == null) {
            return false;
        }
        // noMoveMap true stops SliderListener from unselecting or recentring during the collapse;
        // if the panel is already collapsed, the callback runs at once.
        setSliderState(SlidingUpPanelLayout.PanelState.COLLAPSED, true, new Runnable() {
            @Override
            public void run() {
                // remove previous selection
                if (selected != null) {
                    // The old marker is redrawn as unselected before the new id is set.
                    MapItem selectedItem = mapItems.get(selected);
                    selected = null;
                    if (selectedItem != null) {
                        selectedItem.refresh();
                    }
                }

                // select new
                selected = getId(item);
                // If the new item's marker has not rendered yet, no entry exists; the renderer
                // still checks selected when it draws the marker.
                MapItem newItem = mapItems.get(selected);
                if (newItem != null) {
                    newItem.refresh();
                }

                if (position != null) {
                    try {
                        // Centres the camera on the chosen item after the panel has settled.
                        moveMap(true, CameraUpdateFactory.newLatLng(position));
                    } catch (Exception e) {
                        Logger.w(e);
                    }
                }
            }
        });

        return true;
    }

    /**
     * Reloads the stored GeoObject so the checkin flag is current, then redraws the marker; ids
     * without a rendered marker are ignored.
     */
    public void refreshMapItem(final String id) {
        final MapItem mapItem = mapItems.get(id);
        if (mapItem != null) {
            mapItem.go = Dao.getGeoObject(mapItem.go.instance, mapItem.go.entityType, mapItem.go.entityId); // update checkin
            mapItem.refresh();
        }
    }

    /**
     * PAGER
     */

    public class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        @Override
        public int getCount() {
            // One page per list entry, including items with no position and those past
            // MAX_MARKERS.
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            CardView view = (CardView) LayoutInflater.from(activity).inflate(R.layout.map_info_window, container, false);
            view.setUseCompatPadding(true);
            // Guards a position past the end of the list; such a page stays an empty card.
            if (list.size() > position) {
                final Object item = list.get(position);
                final ImageView imageView = view.findViewById(R.id.image);
                final TextView titleText = view.findViewById(R.id.title);
                Utils.setFontCatamaranBold(activity, titleText);
                final TextView subtitleText = view.findViewById(R.id.subtitle);
                JsonUtils.setItemImage(activity, imageView, item);
                JsonUtils.setText(titleText, getName(item));
                JsonUtils.setText(subtitleText, getSubtitle(item));

                // close
                view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unSelect();
                        // slider
                        setSliderState(SlidingUpPanelLayout.PanelState.ANCHORED, false, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                });

                // info
                int iconSize = DimensUtils.dpToPx(26);
                TextView info = view.findViewById(R.id.details);
                Utils.setFontCatamaranBold(activity, info);
                info.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        ImageUtils.tintDrawable(activity, R.drawable.ic_info_outline, Color.DKGRAY, iconSize),
                        null,
                        null);
                info.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the detail screen for the item's entity type and id, passing the
                        // tapped view.
                        Intent intent = EntityActivity.newInstance(activity, getEntity(item), getId(item));
                        activity.startActivity(intent, v);
                    }
                });

                // route
                TextView route = view.findViewById(R.id.route);
                Utils.setFontCatamaranBold(activity, route);
                route.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        ImageUtils.tintDrawable(activity, R.drawable.ic_directions, Color.DKGRAY, iconSize),
                        null,
                        null);
                route.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up again at tap time; directions open only when
                        // it resolves.
                        LatLng latLng = MapUtils.getPositionByGeoLocation(activity, item);
                        if (latLng == null) {
                            return;
                        }
                        MapUtils.openDirections(activity, getName(item), latLng.latitude, latLng.longitude);
                    }
                });
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are the inflated views themselves, matching isViewFromObject.
            if (object instanceof View) {
                container.removeView(((View) object));
            }
        }

        public void selectItem(int index) {
            // A negative index is logged and leaves the pager where it is.
            if (index >= 0) {
                pagerView.setCurrentItem(index);
            } else {
                Logger.w("Error index " + index);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so notifyDataSetChanged recreates all cards rather than
            // reusing stale ones.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, as returned by instantiateItem.
            return view == object;
        }

    }

    private void initPager() {
        // Hidden until select fades it in; it is added to this map view last, above the location
        // button.
        pagerView = new HackyViewPager(activity);
        pagerView.setVisibility(GONE);
        int padding = DimensUtils.get(activity, R.dimen.map_pager_padding);
        // Side padding combined with setClipToPadding(false) lets neighbouring cards show at the
        // edges.
        pagerView.setPadding(padding, 0, padding, 0);
        // Card height plus 7dp, pinned to the top of its parent.
        int pagerHeight = DimensUtils.get(activity, R.dimen.map_item_height) + DimensUtils.dpToPx(7);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pagerHeight);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pagerView.setLayoutParams(lp);
        pagerAdapter = new PagerAdapter();
        pagerView.setAdapter(pagerAdapter);
        pagerView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to a page selects that page's marker; the pager is already visible, so
                // no fade is needed.
                selectMarker(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        pagerView.setClipToPadding(false);
        pagerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Keeps up to three pages on each side alive, so nearby cards are not rebuilt while
        // swiping.
        pagerView.setOffscreenPageLimit(3);
        addView(pagerView);
    }

    // ------ Slider ------

    private void initSlider() {
        // Inflated against the activity content for layout params but not attached;
        // getSliderLayout exposes it to whoever places it.
        sliderLayout = (SlidingUpPanelLayout) LayoutInflater.from(activity).inflate(R.layout.sliding_up_panel, activity.getContent(), false);

        // main
        ViewGroup main = sliderLayout.findViewById(R.id.sliding_up_panel_main);
        // This map view becomes the panel's main area, so it is shown only inside the sliding
        // layout.
        main.addView(this);

        // sliding main
        ViewGroup bar = sliderLayout.findViewById(R.id.sliding_up_panel_bar);
        sliderLayout.setDragView(bar);

        // sliding content
        ViewGroup list = sliderLayout.findViewById(R.id.sliding_up_panel_list);
        list.addView(content);
        // Registers the content as the panel's scrollable view, so drags inside it are coordinated
        // with the panel's own drag.
        sliderLayout.setScrollableView(content);

        // clip to padding
        content.setClipToPadding(false);

        // slide behaviour
        sliderLayout.setPanelHeight(getSliderBarHeight() + activity.getNavigationBarHeight());
        // The listener is added after this, so the initial state causes no callback; initMap's
        // delayed step applies its paddings.
        sliderLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);

        sliderListener = new SliderListener();
        sliderLayout.addPanelSlideListener(sliderListener);
    }

    /**
     * Example: panel height 1000px, anchor point 0.4, bar 90px: anchored map bottom padding is
     * 400+90=490 and content bottom padding is 600+90=690; other states change nothing.
     */
    public void updatePaddings(SlidingUpPanelLayout.PanelState panelState) {
        if (SlidingUpPanelLayout.PanelState.COLLAPSED.equals(panelState)) { // map fullscreen
            setPaddingBottom(getSliderBarHeight() + activity.getNavigationBarHeight());
        } else if (SlidingUpPanelLayout.PanelState.ANCHORED.equals(panelState)) {
            setPaddingBottom(getAnchoredListHeight());
            content.setPadding(0, 0, 0, getAnchoredMapHeight());
        } else if (SlidingUpPanelLayout.PanelState.EXPANDED.equals(panelState)) { // list fullscreen
            // In the expanded state only the content padding changes; the map padding keeps its
            // last value.
            content.setPadding(0, 0, 0, activity.getNavigationBarHeight());
        }
    }

    private int getAnchoredListHeight() {
        // Part of the panel below the anchor point plus the bar, used as the map's bottom padding.
        return (int) (sliderLayout.getHeight() * sliderLayout.getAnchorPoint()) + getSliderBarHeight();
    }

    private int getAnchoredMapHeight() {
        // Part of the panel above the anchor point plus the bar, used as the content's bottom
        // padding.
        return (int) (sliderLayout.getHeight() * (1 - sliderLayout.getAnchorPoint())) + getSliderBarHeight();
    }

    private int getSliderBarHeight() {
        return DimensUtils.dpToPx(30);
    }

    public SlidingUpPanelLayout getSliderLayout() {
        return sliderLayout;
    }

    public void setSliderState(SlidingUpPanelLayout.PanelState panelState, boolean noMoveMap) {
        setSliderState(panelState, noMoveMap, null);
    }

    /**
     * If the panel is already in the requested state, the callback runs at once and the flag is
     * not stored, because no state change would reach the listener.
     */
    public void setSliderState(SlidingUpPanelLayout.PanelState panelState, boolean noMoveMap, Runnable callback) {
        if (panelState == sliderLayout.getPanelState()) {
            if (callback != null) {
                callback.run();
            }
            return;
        }
        // A second call before the panel settles overwrites this flag and callback, so only the
        // latest callback runs.
        sliderListener.noMoveMap = noMoveMap;
        sliderListener.callback = callback;
        sliderLayout.setPanelState(panelState);
    }

    class SliderListener implements SlidingUpPanelLayout.PanelSlideListener {

        public boolean noMoveMap;
        public Runnable callback;

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            // Dragging is skipped, so the stored flag and callback wait until the panel settles.
            if (newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                return;
            }

            updatePaddings(newState);

            // A state change not requested with noMoveMap clears the selection unless the panel
            // collapsed, which is where a selection is shown.
            if (!noMoveMap && newState != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                unSelect();
            }
            // Recentres on the last camera target unless the list fills the screen.
            if (!noMoveMap && newState != SlidingUpPanelLayout.PanelState.EXPANDED) {
                moveMapToCenter();
            }
            // The flag applies to one settled change only.
            if (noMoveMap) {
                noMoveMap = false;
            }

            // Cleared after running, so each callback runs at most once.
            if (callback != null) {
                callback.run();
                callback = null;
            }
        }
    }

    /**
     * DATA
     */

    private String getId(final Object item) {
        // SmartItem carries its own entity id; other objects are read by the "id" key.
        if (item instanceof SmartItem) {
            return ((SmartItem) item).getEntityId();
        } else {
            return JsonUtils.getString(item, "id");
        }
    }

    /**
     * Entity type for the detail screen and the GeoObject lookup, taken from SmartItem or the
     * "entity" key.
     */
    private String getEntity(final Object item) {
        if (item instanceof SmartItem) {
            return ((SmartItem) item).getEntityType();
        } else {
            return JsonUtils.getString(item, "entity");
        }
    }

    /**
     * SmartItem names come from the stored GeoObject for the activity's instance id, so each call
     * does a Dao lookup.
     */
    private String getName(final Object item) {
        if (item instanceof SmartItem) {
            SmartItem smartItem = (SmartItem) item;
            GeoObject geoObject = Dao.getGeoObject(activity.getInstanceId(), smartItem.getEntityType(), smartItem.getEntityId());
            return JsonUtils.getString(geoObject, "name");
        } else {
            return JsonUtils.getString(item, "name");
        }
    }

    /**
     * Address line for the card, resolved like getName but from the "geo_location.address" key.
     */
    private String getSubtitle(final Object item) {
        if (item instanceof SmartItem) {
            SmartItem smartItem = (SmartItem) item;
            GeoObject geoObject = Dao.getGeoObject(activity.getInstanceId(), smartItem.getEntityType(), smartItem.getEntityId());
            return JsonUtils.getString(geoObject, "geo_location.address");
        } else {
            return JsonUtils.getString(item, "geo_location.address");
        }
    }

    /**
     * GEO ITEM
     */

    class MapItem implements ClusterItem {
        private LatLng position;
        private String id;
        private String name;
        private int index;
        private Object item;
        /**
         * Holds the checkin flag that getIcon reads; refreshMapItem replaces it with a fresh
         * lookup.
         */
        private GeoObject go;

        /**
         * Set by the renderer once the marker is drawn; refresh does nothing while it is null.
         */
        private Marker marker;
        /**
         * Null when withNumbers is false, which makes getIcon return the prebuilt shared icons.
         */
        private String num;

        MapItem(LatLng latLng, int index, Object item) {
            this.position = latLng;
            this.index = index;
            this.item = item;
            // Id and name are resolved once here; for SmartItem the name needs a Dao lookup.
            this.id = MapView.this.getId(item);
            this.name = MapView.this.getName(item);
            // A GeoObject item is used directly; any other item is looked up by entity type and
            // id.
            if (item instanceof GeoObject) { // populated
                go = (GeoObject) item;
            } else { // get
                go = Dao.getGeoObject(activity.getInstanceId(), getEntity(item), id);
            }
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public String getSnippet() {
            return null;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Object getItem() {
            return item;
        }

        public int getIndex() {
            return index;
        }

        public String getNum() {
            return num;
        }

        public GeoObject getGeoObject() {
            return go;
        }

        /**
         * Redraws the marker's icon and z-index from the current selected id; skipped when the
         * marker is missing or the activity has finished.
         */
        public void refresh() {
            if (marker == null) {
                return;
            }
            if (Utils.isActivityFinished(activity)) {
                return;
            }
            BitmapDescriptor icon = mapItemRenderer.getIcon(this);
            if (icon != null) {
                marker.setIcon(icon);
            }
            if (getId().equals(selected)) {
                // The selected marker gets a higher z-index so it draws above the others.
                marker.setZIndex(10);
            } else {
                marker.setZIndex(1);
            }
        }
    }

    /**
     * Prebuilds the three unnumbered icons in its constructor; numbered icons are built on demand
     * in getIcon.
     */
    private class MapItemRenderer extends DefaultClusterRenderer<MapItem> {

        private BitmapDescriptor markerIcon;
        private BitmapDescriptor markerIconSelected;
        private int selectedColor;

        private BitmapDescriptor markerIconCheckin;
        private int checkinColor;

        MapItemRenderer() {
            super(activity, map, clusterManager);
            // The selected colour is the marker colour darkened by a factor of 0.5.
            selectedColor = ColorUtils.darken(activity.getResources().getColor(R.color.marker), 0.5);
            checkinColor = Color.parseColor("#848A9D");

            int size = DimensUtils.get(activity, R.dimen.map_icon);
            markerIcon = BitmapDescriptorFactory.fromBitmap(ImageUtils.resize(activity, R.drawable.map_marker, size, size));
            markerIconCheckin = BitmapDescriptorFactory.fromBitmap(
                    ImageUtils.resize(
                            ImageUtils.tint(activity, R.drawable.map_marker, checkinColor, true),
                            size, size));

            int sizeSelected = DimensUtils.get(activity, R.dimen.map_icon_selected);
            markerIconSelected = BitmapDescriptorFactory.fromBitmap(
                    ImageUtils.resize(ImageUtils.tint(activity, R.drawable.map_marker, selectedColor, true), sizeSelected, sizeSelected));
        }

        @Override
        protected void onBeforeClusterItemRendered(MapItem item, MarkerOptions markerOptions) {
            // The same z-index rule as MapItem.refresh, applied when the marker is first created.
            if (item.getId().equals(selected)) {
                markerOptions.zIndex(10);
            } else {
                markerOptions.zIndex(1);
            }

            BitmapDescriptor icon = getIcon(item);
            if (icon != null) {
                markerOptions.icon(icon);
            }
        }

        public BitmapDescriptor getIcon(MapItem item) {
            // Numbered markers need a new bitmap per call because each carries its own number; in
            // both branches the selected state wins over checkin.
            if (item.getNum() != null) {
                if (item.getId().equals(selected)) {
                    int size = DimensUtils.get(activity, R.dimen.map_icon_selected);
                    final Bitmap bitmap = ImageUtils.resize(ImageUtils.tint(activity, R.drawable.map_marker, selectedColor, true), size, size);
                    return BitmapDescriptorFactory.fromBitmap(ImageUtils.createMarkerWithText(activity, bitmap, item.getNum()));
                } else if (item.getGeoObject().checkin) {
                    int size = DimensUtils.get(activity, R.dimen.map_icon);
                    final Bitmap bitmap = ImageUtils.resize(ImageUtils.tint(activity, R.drawable.map_marker, checkinColor, true), size, size);
                    return BitmapDescriptorFactory.fromBitmap(ImageUtils.createMarkerWithText(activity, bitmap, item.getNum()));
                } else {
                    int size = DimensUtils.get(activity, R.dimen.map_icon);
                    final Bitmap marker = ImageUtils.resize(activity, R.drawable.map_marker, size, size);
                    return BitmapDescriptorFactory.fromBitmap(ImageUtils.createMarkerWithText(activity, marker, item.getNum()));
                }
            } else {
                if (item.getId().equals(selected)) {
                    return markerIconSelected;
                } else if (item.getGeoObject().checkin) {
                    return markerIconCheckin;
                } else {
                    return markerIcon;
                }
            }
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Example: with withNumbers false, five items at a captured zoom of 0 form a cluster,
            // but at zoom 3 they render as single markers; with numbers on they never cluster.
            return !withNumbers && cluster.getSize() > 4 && zoom <= ZOOM_MARKER_CLUSTER;
        }

        @Override
        protected void onClusterItemRendered(MapItem clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
            // Records the drawn marker and registers the item by id, so later selection changes
            // can find and redraw it.
            clusterItem.marker = marker;
            mapItems.put(clusterItem.getId(), clusterItem);
        }
    }

}
