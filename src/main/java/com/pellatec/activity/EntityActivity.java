/*
 * Shows one geo object fetched from the server by entity type and id. onCreateInit reads the
 * intent extras once, records a "details" action and requests the object. The server callback
 * builds either a trivia layout or a detail view. When the object has locations, that view is
 * wrapped in a map slider. Getters expose the resulting view, map and ids to other code.
 */
package com.pellatec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pellatec.model.GeoObject;
import com.pellatec.service.GeoDataService;
import com.pellatec.service.ServerService;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.view.EntityView;
import com.pellatec.view.MapView;
import com.pellatec.view.TriviaView;

import java.util.List;

public class EntityActivity extends GenericActivity {

    private String entity, entityId, title;
    private ViewGroup view;
    private MapView mapView;

    /**
     * Passes an empty title, which init(GeoObject) treats as blank, so the entity's display name
     * becomes the subtitle.
     */
    public static Intent newInstance(Context context, String entity, String entityId) {
        return newInstance(context, entity, entityId, "");
    }

    public static Intent newInstance(Context context, String entity, String entityId, String title) {
        Intent intent = new Intent(context, EntityActivity.class);
        intent.putExtra("entity", entity);
        intent.putExtra("entityId", entityId);
        intent.putExtra("title", title);
        return intent;
    }

    @Override
    public void onCreateInit() {
        title = getIntent().getStringExtra("title");
        entity = getIntent().getStringExtra("entity");
        entityId = getIntent().getStringExtra("entityId");

        GeoDataService.getInstance().saveAction(this, entity, entityId, "details", true);

        init();
    }


    public void init() {
        // With a blank id no request is made and no content is added.
        if (StringUtils.isBlank(entityId)) {
            return;
        }

        // The rtdb flag is ignored; every onData call runs init(data) with the received object.
        ServerService.getInstance().getGeoObject(this, getInstance(), entity, entityId, false, new ServerService.OnRequestedGeoObject() {
            @Override
            public void onData(GeoObject data, boolean rtdb) {
                init(data);
            }
        });
    }


    private void init(final GeoObject geoObject) {
        // Trivia entities, and entities that have trivias, get a transparent, invisible toolbar.
        // Other entities show the object name as the title, and either the caller's title or the
        // entity's name as the subtitle.
        if (getInstance().isGeoTrivia(entity) || getInstance().hasGeoTrivias(entity)) {
            setToolbarColor(Color.TRANSPARENT);
            getToolbarLayout().setVisibility(View.INVISIBLE);

            view = new TriviaView(this, geoObject);
        } else {
            setToolbarTitle(geoObject.name);

            if (StringUtils.isNotBlank(title)) {
                setToolbarSubTitle(title);
            } else {
                setToolbarSubTitle(getInstance().getEntityName(entity));
            }

            view = new EntityView(this);
            ((EntityView) view).init(geoObject);
        }

        // With at least one location, the built view goes into a MapView and its slider layout
        // takes the place of view, so view then holds the slider rather than the detail view.
        List<Object> locations = getInstance().getLocations(entity, geoObject);
        if (locations.size() > 0) {
            mapView = new MapView(this, view);
            mapView.showMarkers(locations, true);
            view = mapView.getSliderLayout();
        }


        addContent(view);
    }

    public RecyclerView getScrollView() {
        return ((RecyclerView) view);
    }


    public String getEntity() {
        return entity;
    }

    public String getEntityId() {
        return entityId;
    }

    public MapView getMapView() {
        return mapView;
    }

    public ViewGroup getView() {
        return view;
    }
}
