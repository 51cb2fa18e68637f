package com.pellatec.utils.generic;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A document kept as a map of values. Being a Map, Gson writes it as a flat JSON object (the keys
 * of the subclass, not its fields), and it is read back with the Map constructor.
 */
public class DocumentObject extends LinkedHashMap<String, Object> {

    public DocumentObject() {
        super();
    }

    public DocumentObject(Map<String, Object> map) {
        super(map);
    }

    /**
     * Null for a missing key; any other value as its text.
     */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

}
