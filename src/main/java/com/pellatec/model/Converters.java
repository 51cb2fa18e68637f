/*
 * Two ObjectBox property converters that store a list as one JSON string column and rebuild it on
 * load. Both write null for a null or empty list.
 */
package com.pellatec.model;

import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;

import io.objectbox.converter.PropertyConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Converters {
    public static class ListStringConverter implements PropertyConverter<List<String>, String> {

        @Override
        public List<String> convertToEntityProperty(String value) {
            // A blank column reads back as null rather than as an empty list, so a list saved
            // empty comes back null.
            if (StringUtils.isBlank(value)) return null;
            return (List<String>) (List) JsonUtils.fromJsonToList(value);
        }

        @Override
        public String convertToDatabaseValue(List<String> items) {
            if (items == null || items.size() == 0) return null;
            return JsonUtils.toJson(items);
        }
    }

    public static class SmartItemConverter implements PropertyConverter<List<SmartItem>, String> {

        @Override
        public List<SmartItem> convertToEntityProperty(String value) {
            // Here a blank column reads back as a new empty list, so callers get a list rather
            // than null.
            if (StringUtils.isBlank(value)) return new ArrayList<>();
            List items = JsonUtils.fromJsonToList(value);
            List<SmartItem> list = new ArrayList<>();
            // Only JSON objects, which arrive as Map, become SmartItem; any other element, such as
            // a bare number, is dropped.
            for (Object item : items) {
                if (item instanceof Map)
                    list.add(new SmartItem((Map)item));
            }
            return list;
        }

        @Override
        public String convertToDatabaseValue(List<SmartItem> items) {
            if (items == null || items.size() == 0) return null;
            return JsonUtils.toJson(items);
        }
    }
}
