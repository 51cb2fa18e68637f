package com.pellatec.service;

import android.content.Context;

import com.pellatec.dao.Dao;
import com.pellatec.model.GeoError;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.rest.Response;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads the stored GeoError rows to geo/error.json, the same way GeoDataService sends its rows.
 */
public class GeoErrorService {

    private final static GeoErrorService INSTANCE = new GeoErrorService();

    // True while a sendErrors run is posting rows, so a second run does not send them twice.
    private boolean sending;

    private GeoErrorService() {
    }

    public static GeoErrorService getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the rows one after the other. A row is deleted when the server answers 2xx and kept
     * for the next run otherwise; without an answer (no connection) the run stops.
     */
    public void sendErrors(Context context) {
        if (sending) {
            return;
        }
        List<GeoError> list = Dao.errors().getAll();
        if (list.isEmpty()) {
            return;
        }
        sending = true;
        send(context.getApplicationContext(), list, 0);
    }

    private void send(final Context context, final List<GeoError> list, final int index) {
        if (index >= list.size()) {
            sending = false;
            return;
        }
        final GeoError geoError = list.get(index);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("name", StringUtils.defaultString(geoError.name));
        params.put("description", StringUtils.defaultString(geoError.description));
        params.put("createAt", StringUtils.defaultString(geoError.createAt));
        params.put("type", StringUtils.defaultString(geoError.type));
        params.put("deviceModel", StringUtils.defaultString(geoError.deviceModel));
        params.put("deviceVersion", StringUtils.defaultString(geoError.deviceVersion));
        params.put("appVersion", StringUtils.defaultString(geoError.appVersion));

        ServerService.getInstance().postBackground(context, "geo/error.json", params, new ServerTask.Callbacks() {
            @Override
            public void onFinish(Response response) {
                int status = response.getStatusCode();
                if (status >= 200 && status < 300) {
                    Dao.errors().remove(geoError.id);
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
