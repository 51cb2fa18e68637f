/*
 * Stored record keyed by instance, entity type and entity id, holding flags, an optional location
 * and radius, a list of sub-instances and two JSON payloads. Each payload has its own update stamp
 * and a lazily parsed cache. Each setter clears that cache, so the next read parses the new text.
 */
package com.pellatec.model;

import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.generic.GenericObject;

import java.util.Date;
import java.util.List;

public class GeoObject extends GenericObject {

    public GeoObject() {}

    public GeoObject(String instance, String entityType, String entityId) {
        this.instance = instance;
        this.entityType = entityType;
        this.entityId = entityId;
    }

    public long id;

    public String instance;

    public String entityType;

    public String entityId;

    public String categories;

    public String name;

    public boolean enabled;

    /**
     * Integer and Double fields are boxed, so null can mean an unset value, unlike the primitive
     * flags and rate, which default to false or 0.
     */
    public Integer priority;

    public boolean checkin;

    public int rate;

    public boolean smart;
    public boolean qr;

    public boolean prize;

    public String days;

    public Integer radius;

    public Double latitude;
    public Double longitude;
    public boolean location;

    public boolean favorite;

    public boolean finished;

    public String tmp;
    public Date tmp2;

    public List<String> subInstances;

    private String json;
    public String updated;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        // Stamps the current server date; the two-argument form lets a caller supply the stamp
        // itself.
        setJson(json, StringUtils.getDateServer());
    }

    public void setJson(String json, String updated) {
        this.json = json;
        this.updated = updated;
        _data = null;
    }

    // parsed form of json, rebuilt lazily after setJson
    private Object _data;
    public Object data() {
        // Blank json gives null. A parse result of null is not cached, so that text is parsed
        // again on every call.
        if (_data == null && StringUtils.isNotBlank(json)) {
            _data = JsonUtils.fromJson(json);
        }
        return _data;
    }

    private String jsonList;
    public String updatedList;

    public String getJsonList() {
        return jsonList;
    }

    public void setJsonList(String jsonList) {
        setJsonList(jsonList, StringUtils.getDateServer());
    }

    public void setJsonList(String jsonList, String updatedList) {
        this.jsonList = jsonList;
        this.updatedList = updatedList;
        _dataList = null;
    }

    // parsed form of jsonList, rebuilt lazily after setJsonList
    private Object _dataList;
    public Object dataList() {
        if (_dataList == null && StringUtils.isNotBlank(jsonList)) {
            _dataList = JsonUtils.fromJson(jsonList);
        }
        return _dataList;
    }

}
