/*
 * Map-backed entry for the SmartDay items list. It reads and writes entityType, entityId and
 * schedule as string keys through DocumentObject's getString and put.
 */
package com.pellatec.model;

import com.pellatec.utils.generic.DocumentObject;

import java.util.Map;

public class SmartItem extends DocumentObject {

    public SmartItem() {}
    public SmartItem(Map<String, Object> map) {
        super(map);
    }

    public String getEntityType() {
        return getString("entityType");
    }
    /**
     * The parameter is named entity but is stored under the entityType key, the same key the
     * getter reads.
     */
    public void setEntityType(String entity) {
        put("entityType", entity);
    }

    public String getEntityId() {
        return getString("entityId");
    }
    public void setEntityId(String entityId) {
        put("entityId", entityId);
    }

    public String getSchedule() {
        return getString("schedule");
    }
    public void setSchedule(String schedule) {
        put("schedule", schedule);
    }
}
