package com.pellatec.service;

import android.content.Context;

import com.pellatec.dao.Dao;
import com.pellatec.model.GeoData;
import com.pellatec.model.GeoObject;
import com.pellatec.utils.InstanceUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.rest.Response;
import com.pellatec.view.PlanView;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseUser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Outbox of what the user does. Each save stores a GeoData row (method = the geo type it is posted
 * to, data = the params as JSON); sendData posts the rows to geo/&lt;method&gt;.json and deletes
 * each one the server took.
 */
public class GeoDataService {

    private final static GeoDataService INSTANCE = new GeoDataService();

    // True while a sendData run is posting rows, so a second run does not send them twice.
    private boolean sending;

    private GeoDataService() {
    }

    public static GeoDataService getInstance() {
        return INSTANCE;
    }

    // ----------------------------------------------------------------------
    // ACTIONS
    // ----------------------------------------------------------------------

    /**
     * The app start.
     */
    public void saveAction(Context context) {
        saveAction(context, "start", true);
    }

    public void saveAction(Context context, String action, Object value) {
        saveAction(context, InstanceUtils.current(context), null, null, action, value);
    }

    public void saveAction(Context context, GeoObject geoObject, String action, Object value) {
        saveAction(context, geoObject.instance, geoObject.entityType, geoObject.entityId, action, value);
    }

    public void saveAction(Context context, String entity, String entityId, String action, Object value) {
        saveAction(context, InstanceUtils.current(context), entity, entityId, action, value);
    }

    private void saveAction(Context context, String instance, String entity, String entityId, String action, Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("action", action);
        data.put("value", value == null ? "" : String.valueOf(value));
        data.put("entity", StringUtils.defaultString(entity));
        data.put("entityId", StringUtils.defaultString(entityId));
        data.put("instance", StringUtils.defaultString(instance));
        data.put("user", getUser());
        data.put("date", StringUtils.getDateServer());
        save("action", data);
    }

    /**
     * Login (true) or logout (false) of the signed-in user, saved as the action "login".
     */
    public void saveUser(Context context, boolean loggedIn) {
        saveAction(context, "login", loggedIn);
    }

    /**
     * A record of the given type, sent as it is to geo/&lt;type&gt;.json (e.g. the registration of a
     * user as "user").
     */
    public void saveGeoData(Context context, Map<String, Object> data, String type) {
        save(type, data);
    }

    /**
     * Stores the position as the last location ("lat#lng"). Returns false, saving nothing, when it
     * equals the last one.
     */
    public boolean saveLocation(Context context, LatLng position) {
        String value = position.latitude + "#" + position.longitude;
        if (value.equals(DataService.get(context, DataService.DataEnum.LAST_LOCATION))) {
            return false;
        }
        DataService.set(context, DataService.DataEnum.LAST_LOCATION, value);

        Map<String, Object> data = new LinkedHashMap<>();
        data.put("latitude", String.valueOf(position.latitude));
        data.put("longitude", String.valueOf(position.longitude));
        data.put("instance", InstanceUtils.current(context));
        data.put("user", getUser());
        data.put("date", StringUtils.getDateServer());
        save("location", data);
        return true;
    }

    /**
     * The choices of the plan wizard; only the parts the plan uses are sent.
     */
    public void savePreferences(Context context, PlanView.PlanModel planModel) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("instance", InstanceUtils.current(context));
        data.put("user", getUser());
        data.put("date", StringUtils.getDateServer());
        if (planModel.isUseTypes()) {
            data.put("type", StringUtils.defaultString(planModel.type.get()));
        }
        if (planModel.isUseDates()) {
            if (planModel.dateFrom.get() != null) {
                data.put("dateFrom", StringUtils.getDateFormat("yyyy-MM-dd").format(planModel.dateFrom.get()));
            }
            if (planModel.dateTo.get() != null) {
                data.put("dateTo", StringUtils.getDateFormat("yyyy-MM-dd").format(planModel.dateTo.get()));
            }
            data.put("timeFrom", StringUtils.defaultString(planModel.timeFrom.get()));
            data.put("timeTo", StringUtils.defaultString(planModel.timeTo.get()));
        }
        if (planModel.isUsePeople()) {
            data.put("people", StringUtils.join(planModel.people.get(), ","));
        }
        if (planModel.isUseCategories()) {
            data.put("categories", StringUtils.join(planModel.categories.get(), ","));
        }
        if (planModel.isUseSubInstances()) {
            data.put("instances", StringUtils.join(planModel.subInstances.get(), ","));
        }
        if (planModel.startPoint != null) {
            data.put("latitude", String.valueOf(planModel.startPoint.latitude));
            data.put("longitude", String.valueOf(planModel.startPoint.longitude));
        }
        data.put("includeFavorites", String.valueOf(planModel.includeFavorites.get()));
        data.put("includeCheckins", String.valueOf(planModel.includeCheckins.get()));
        data.put("includeSmarts", String.valueOf(planModel.includeSmarts.get()));
        save("preferences", data);
    }

    private void save(String method, Map<String, Object> data) {
        GeoData geoData = new GeoData();
        geoData.method = method;
        geoData.data = JsonUtils.toJson(data);
        Dao.data().put(geoData);
    }

    /**
     * The e-mail of the signed-in user, "" when none.
     */
    private String getUser() {
        FirebaseUser user = Utils.getUserRaw();
        return user == null ? "" : StringUtils.defaultString(user.getEmail());
    }

    // ----------------------------------------------------------------------
    // SEND
    // ----------------------------------------------------------------------

    /**
     * Posts the stored rows one after the other. A row is deleted when the server answers 2xx and
     * kept for the next run otherwise; without an answer (no connection) the run stops.
     */
    public void sendData(Context context) {
        if (sending) {
            return;
        }
        List<GeoData> list = Dao.data().getAll();
        if (list.isEmpty()) {
            return;
        }
        sending = true;
        send(context.getApplicationContext(), list, 0);
    }

    private void send(final Context context, final List<GeoData> list, final int index) {
        if (index >= list.size()) {
            sending = false;
            return;
        }
        final GeoData geoData = list.get(index);
        ServerService.getInstance().postBackground(context, "geo/" + geoData.method + ".json", JsonUtils.fromJson(geoData.data), new ServerTask.Callbacks() {
            @Override
            public void onFinish(Response response) {
                int status = response.getStatusCode();
                if (status >= 200 && status < 300) {
                    Dao.data().remove(geoData.id);
                }
                if (status == 0) {
                    sending = false;
                    return;
                }
                send(context, list, index + 1);
            }

            @Override
            public void onBackground(Response response) { }
        });
    }

}
