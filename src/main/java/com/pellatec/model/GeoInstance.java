/*
 * Stored record for one instance, holding download and login flags, a version and a JSON payload.
 * Setting the payload stamps the update time, and its parsed form is cached until the next set.
 */
package com.pellatec.model;

import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.generic.GenericObject;

public class GeoInstance extends GenericObject {

    public GeoInstance() {}

    public GeoInstance(String name) {
        this.entityId = name;
    }

    public long id;

    public String entityId;

    public boolean hasAgenda;

    public boolean downloadShown;

    public boolean downloadedData;

    public boolean downloadedImages;

    public int version;

    public boolean loginShown;

    public String updated;

    private String json;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
        this.updated = StringUtils.getDateServer();
        _data = null;
    }

    // parsed form of json, rebuilt lazily after setJson
    private Object _data;
    public Object data() {
        // Blank json yields null. A json that parses to null is parsed again on every call, since
        // the cache only keeps non-null results.
        if (_data == null && StringUtils.isNotBlank(json)) {
            _data = JsonUtils.fromJson(json);
        }
        return _data;
    }

}
