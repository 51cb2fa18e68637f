/*
 * Reads loosely typed JSON trees (maps, lists, strings and Gson numbers) and GeoObjects through
 * "."- or "/"-separated paths, and converts what it finds into strings, numbers, lists and maps,
 * mostly logging bad values and returning defaults instead of throwing. Every typed getter goes
 * through get, which feeds each path segment to getByKey and passes the result on to the next
 * segment. A Map found where text is expected is treated as text keyed by language code, resolved
 * through the instance of the activity held in the static GenericActivity.CURRENT_CONTEXT. On top
 * of these getters sit helpers that fill list-item views and build schedule, timetable and
 * duration values. The schedule helpers share one filter: dates from today to 365 days ahead, read
 * in list order, where today's slot counts until its end time passes.
 */
package com.pellatec.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellatec.R;
import com.pellatec.dao.Dao;
import com.pellatec.model.GeoObject;
import com.pellatec.model.Instance;
import com.pellatec.model.SmartItem;
import com.pellatec.service.ImageService;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericActivity;
import com.pellatec.utils.generic.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    /**
     * Keys that getByKey may answer from a GeoObject's dataList instead of its data, but only
     * while updatedList is later than updated.
     */
    private final static List<String> listKeys = Arrays.asList("name", "description_short", "geo_schedule", "priority");

    /**
     * A new Gson with default settings is built on each call, so null fields are left out of the
     * output.
     */
    public static String toJson(Object value) {
        return new Gson().toJson(value);
    }

    /**
     * Gives null for blank text and for text containing "<html", such as a web page returned
     * instead of JSON, so callers must check for null; malformed JSON makes Gson throw.
     */
    public static Map<String, Object> fromJson(String string) {
        if (StringUtils.isBlank(string)) {
            return null;
        }
        else if (string.contains("<html")) {
            Logger.w("String is not json. Is html.");
            return null;
        }
        return new Gson().fromJson(string, Map.class);
    }

    /**
     * Unlike fromJson there is no blank or HTML check before parsing the array.
     */
    public static List<Object> fromJsonToList(String string) {
        Type listType = new TypeToken<List<Object>>() {
        }.getType();
        return new Gson().fromJson(string, listType);
    }

    /**
     * A null at any step ends the walk as null. Segments split on "." whenever a dot is present,
     * otherwise on "/", so "a.b/c" yields "a" and "b/c". Example: "geo_schedule.dates" reads
     * "geo_schedule" from the root, then "dates" from that result.
     */
    public static Object get(Object map, String keys) {
        if (map == null || keys == null) {
            return null;
        }
        String[] splitedKeys = null;
        if (keys.contains(".")) {
            splitedKeys = keys.split("[.]");
        }
        else if (keys.contains("/")) {
            splitedKeys = keys.split("[/]");
        }
        else {
            splitedKeys = new String[]{keys};
        }
        for (String key : splitedKeys) {
            map = getByKey(map, key);
        }
        return map;
    }

    private static Object getByKey(Object map, String key) {
        // A GeoObject is unwrapped before the lookup: a key from listKeys is served from dataList
        // when that list was updated later and holds a non-null value; every other case reads
        // data(), or dataList() when data() is null.
        if (map instanceof GeoObject) {
            GeoObject geoObject = (GeoObject) map;
            if (geoObject.updatedList != null && geoObject.updated != null && geoObject.updatedList.compareTo(geoObject.updated) > 0 && listKeys.contains(key)) {
                Object dataList = geoObject.dataList();
                if (dataList instanceof Map) {
                    Object o = ((Map<String, Object>) dataList).get(key);
                    if (o != null) {
                        return o;
                    }
                }
            }
            map = geoObject.data();
            if (map == null) {
                map = geoObject.dataList();
            }
        }
        if (map == null) {
            return null;
        }
        else if (map instanceof Map) {
            return ((Map<String, Object>) map).get(key);
        }
        else if (map instanceof List) {
            List<Object> list = (List<Object>) map;
            try {
                return list.get(Integer.valueOf(key));
            } catch (Exception e) {
                Logger.e("failed in " + map.getClass() + " when getting " + key + " in " + map, e);
            }
        } else {
            // Strings, numbers and other leaf values cannot be walked into, so the path ends here
            // as null.
            Logger.e("not implemented type " + map.getClass() + " when getting '" + key + "' in " + map);
        }
        return null;
    }

    /**
     * Only Map targets are written; the key is stored literally and not split into a path, so
     * "a.b" becomes a single key.
     */
    public static void set(Object map, String key, Object object) {
        if (map == null) {
            return;
        }
        else if (map instanceof Map) {
            ((Map<String, Object>) map).put(key, object);
        }
        else {
            Logger.e("not implemented type " + map.getClass());
        }
        return;
    }

    public static String getString(Object map, String keys) {
        return getString(get(map, keys));
    }

    /**
     * Never returns null: a missing value gives "". A Map is read as per-language text: the
     * current instance's language wins, then the value under the map's first key in iteration
     * order. Example: {"en":"Hall","de":"Halle"} gives "Halle" for language "de", and "Hall" with
     * no instance when the map keeps JSON key order, as Gson's maps do.
     */
    public static String getString(Object object) {
        if (object != null) {
            if (object instanceof String) {
                return (String) object;
            }
            else if (object instanceof Map) {
                // Outside a GenericActivity, or without an instance, the language step is skipped
                // and only the first-key fallback applies.
                if (GenericActivity.CURRENT_CONTEXT instanceof GenericActivity) {
                    GenericActivity genericActivity = (GenericActivity) GenericActivity.CURRENT_CONTEXT;
                    if (genericActivity.hasInstance()) {
                        String s = getStringRaw(object, genericActivity.getInstance().getLanguage());
                        if (StringUtils.isNotBlank(s)) {
                            return s;
                        }
                    }
                }
                Map map = (Map) object;
                if (map.size() > 0) {
                    String s = getStringRaw(object, (String) map.keySet().iterator().next());
                    if (StringUtils.isNotBlank(s)) {
                        return s;
                    }
                }
                return "";
            }
            else if (object instanceof List) {
                List list = (List) object;
                // Only the first element's type is checked before the list is cast and joined with
                // ",".
                if (list.size() > 0 && list.get(0) instanceof String) {
                    return StringUtils.join((List<String>) object, ",");
                }
                return "";
            }
            else {
                // Numbers come through toString, so a Gson number 3 prints as "3.0".
                return object.toString();
            }
        }
        return "";
    }

    /**
     * Unlike getString, anything at the path that is not a String gives null, with no language
     * resolution; callers use this to test whether a language key has text.
     */
    public static String getStringRaw(Object map, String keys) {
        Object o = get(map, keys);
        if (o instanceof String) {
            return (String) o;
        }
        return null;
    }

    public static String getLanguage(Instance instance, Object map, String keys) {
        return getLanguage(instance, get(map, keys));
    }

    /**
     * Picks the language whose text will be shown: the instance language if the map has non-blank
     * text for it, else the map's first key, else the instance's first configured language, else
     * "en". Null and non-map values go straight to the instance's languages; instance itself is
     * dereferenced and must not be null.
     */
    public static String getLanguage(Instance instance, Object object) {
        if (object != null && object instanceof Map) {
            String language = instance.getLanguage();
            if (StringUtils.isNotBlank(getStringRaw(object, language))) {
                return language;
            }

            Map map = (Map) object;
            if (map.size() > 0) {
                return (String) map.keySet().iterator().next();
            }

        }

        List<String> languages = instance.getLanguages();
        if (languages.size() > 0) {
            return languages.get(0);
        }
        return "en";
    }

    public static int getInteger(Object map, String keys, int defaultValue) {
        Integer result = getInteger(map, keys);
        if (result == null) {
            return defaultValue;
        }
        else {
            return result;
        }
    }

    /**
     * Integers pass through and Doubles are truncated toward zero; any other value is read as text
     * cut at its first ".", so "12.7" gives 12 and "-3.9" gives -3. Unparseable text, or text
     * beyond the int range, is logged and gives null.
     */
    public static Integer getInteger(Object map, String keys) {
        Object object = get(map, keys);
        if (object != null) {
            if (object instanceof Integer) {
                return (Integer) object;
            }
            else if (object instanceof Double) {
                return ((Double) object).intValue();
            }
            String value = object.toString();
            if (value.contains(".")) {
                value = value.split("[.]")[0];
            }
            try {
                return Integer.valueOf(value);
            } catch (Exception e) {
                Logger.e("Cannot parse " + object + " to int. Path: " + keys + ". Type: " + object.getClass().getSimpleName());
            }
        }
        return null;
    }

    /**
     * Unlike getInteger, text is parsed whole, so a string "12.5" is logged and gives null.
     */
    public static Long getLong(Object map, String keys) {
        Object object = get(map, keys);
        if (object != null) {
            if (object instanceof Long) {
                return (Long) object;
            }
            else if (object instanceof Double) {
                // fromJson gives numbers as Double; the fraction is truncated toward zero.
                return ((Double) object).longValue();
            }
            try {
                return Long.valueOf(object.toString());
            } catch (Exception e) {
                Logger.e("Cannot parse " + object + " to long. Path: " + keys + ". Type: " + object.getClass().getSimpleName());

            }
        }
        return null;
    }

    /**
     * A missing path gives false, and text is true only when it equals "true" ignoring case, so
     * "yes" or "1" give false.
     */
    public static boolean getBoolean(Object map, String keys) {
        Object object = get(map, keys);
        if (object != null) {
            if (object instanceof Boolean) {
                return (Boolean) object;
            }
            try {
                return Boolean.valueOf(object.toString());
            } catch (Exception e) {
                Logger.e("Cannot parse " + object + " to boolean. Path: " + keys);
            }
        }
        return false;
    }

    public static double getDouble(Object map, String keys, double defaultValue) {
        Double result = getDouble(map, keys);
        if (result == null) {
            return defaultValue;
        }
        else {
            return result;
        }
    }

    /**
     * Non-Double values are parsed from their text, so an Integer 5 gives 5.0, while a string
     * "abc" is logged and gives null.
     */
    public static Double getDouble(Object map, String keys) {
        Object object = get(map, keys);
        if (object != null) {
            if (object instanceof Double) {
                return (Double) object;
            }
            try {
                return Double.valueOf(object.toString());
            } catch (Exception e) {
                Logger.e("Cannot parse " + object + " to double. Path: " + keys);
            }
        }
        return null;
    }

    public static float getFloat(Object map, String keys, float defaultValue) {
        Float result = getFloat(map, keys);
        if (result == null) {
            return defaultValue;
        }
        else {
            return result;
        }
    }

    /**
     * Gson numbers are Double, not Float, so they go through text: 1.5 becomes "1.5" and then
     * 1.5f.
     */
    public static Float getFloat(Object map, String keys) {
        Object object = get(map, keys);
        if (object != null) {
            if (object instanceof Float) {
                return (Float) object;
            }
            try {
                return Float.valueOf(object.toString());
            } catch (Exception e) {
                Logger.e("Cannot parse " + object + " to float. Path: " + keys);
            }
        }
        return null;
    }

    /**
     * Reads through getString, so per-language maps also resolve, and a missing "#" is added:
     * "ff0000" becomes "#ff0000". Color.parseColor throws IllegalArgumentException for text it
     * cannot read, and nothing here catches it.
     */
    public static int getColor(Object map, String keys, int defaultColor) {
        String colorString = getString(map, keys);
        if (StringUtils.isBlank(colorString)) {
            return defaultColor;
        }
        if (!colorString.startsWith("#")) {
            colorString = "#" + colorString;
        }
        return Color.parseColor(colorString);
    }

    /**
     * Blank text sets GONE so the view takes no layout space; any other text shows it. A null view
     * is ignored.
     */
    public static void setText(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
        if (StringUtils.isNotBlank(text)) {
            textView.setVisibility(View.VISIBLE);
        }
        else {
            textView.setVisibility(View.GONE);
        }
    }

    public static List<Object> getList(Object map, String keys) {
        return getList(map, keys, null);
    }

    public static List<Object> getList(Object map, String keys, final String fieldToSort) {
        return getListByObject(get(map, keys), fieldToSort);
    }

    /**
     * Always returns a non-null list, empty when nothing usable is found. A List value is returned
     * as the same object, so sorting it reorders the stored data as well. A Map becomes a new list
     * of its non-null values in key iteration order; a String is split on ",". With fieldToSort
     * set, items are ordered by that field read through getInteger.
     */
    public static List<Object> getListByObject(Object object, final String fieldToSort) {
        List<Object> result = null;
        if (object != null) {
            if (object instanceof List) {
                result = (List<Object>) object;
            }
            else if (object instanceof Map) {
                Map<Object, Object> map = (Map<Object, Object>) object;
                for (Object mapKey : map.keySet()) {
                    Object mapObject = map.get(mapKey);
                    if (mapObject != null) {
                        // entries of a keyed map remember their key
                        if (mapObject instanceof Map) {
                            Map<String, Object> mapObjectMap = (Map<String, Object>) mapObject;
                            // Writes into the child map itself, so the added "key" stays in the
                            // source tree; an existing "key" entry is kept.
                            if (!mapObjectMap.containsKey("key")) {
                                mapObjectMap.put("key", mapKey);
                            }
                        }
                        if (result == null) {
                            result = new ArrayList<Object>();
                        }
                        result.add(mapObject);
                    }
                }
            }
            else if (object instanceof String) {
                result = Arrays.asList(StringUtils.split((String) object, ","));
            }
            else {
                Logger.e("Cannot parse to list object " + object);
            }

            if (result != null && StringUtils.isNotBlank(fieldToSort)) {
                Collections.sort(result, new Comparator<Object>() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        // When either side has no readable integer the pair counts as equal, so
                        // such items are not moved past that neighbour.
                        Integer n1 = JsonUtils.getInteger(lhs, fieldToSort);
                        Integer n2 = JsonUtils.getInteger(rhs, fieldToSort);
                        if (n1 != null && n2 != null) {
                            return n1.compareTo(n2);
                        }
                        return 0;
                    }
                });
            }

        }
        if (result == null) {
            result = new ArrayList<Object>();
        }
        return result;
    }

    public static Map<String, Object> getMap(Object map, String keys) {
        return getMap(get(map, keys));
    }

    /**
     * A Map is returned as the same object, so writes reach the source; anything else gives a new
     * empty HashMap whose changes are kept nowhere, and non-null non-maps are logged.
     */
    public static Map<String, Object> getMap(Object object) {
        if (object != null) {
            if (object instanceof Map) {
                return (Map<String, Object>) object;
            }
            Logger.e("Cannot parse to map object " + object);
        }
        return new HashMap<String, Object>();
    }

    public static void setItemTitle(TextView view, Object item) {
        JsonUtils.setText(view, JsonUtils.getString(item, "name"));
    }

    public static void setItemSubtitle(final Instance instance, TextView view, Object item, Date date) {
        JsonUtils.setText(view, getItemSubtitle(instance, item, date));
    }

    /**
     * For entities the instance marks as geo schedule, starts with the schedule text (the slots of
     * the given day, or else the first upcoming date) plus a newline. Then comes
     * description_short, or the full description converted from HTML to plain text. Either part
     * may be empty, and schedule text without a description keeps its trailing newline.
     */
    public static String getItemSubtitle(final Instance instance, Object item, Date date) {
        String result = "";
        if (instance.isGeoSchedule(JsonUtils.getString(item, "entity"))) {
            if (date != null) {
                // The date is formatted as yyyy-MM-dd to match the stored "day" strings that
                // getScheduleTime compares against.
                result = JsonUtils.getScheduleTime(item, StringUtils.getDateFormat("yyyy-MM-dd").format(date));
            }
            else {
                result = JsonUtils.getScheduleDates(item, 1);
            }
            if (StringUtils.isNotBlank(result)) {
                result += "\n";
            }
        }
        String description = JsonUtils.getString(item, "description_short");
        if (StringUtils.isBlank(description)) {
            description = JsonUtils.getString(item, "description");
            if (StringUtils.isNotBlank(description)) {
                description = StringUtils.fromHtml(description).toString();
            }
        }
        if (StringUtils.isNotBlank(description)) {
            result += description;
        }
        return result;
    }

    public static void setItemImage(GenericActivity activity, ImageView view, Object item) {
        setItemImage(activity, view, item, -1);
    }

    public static void setItemImage(GenericActivity activity, ImageView view, Object item, int placeHolderColorIndex) {
        setItemImage(activity, view, item, placeHolderColorIndex, false);
    }

    /**
     * With no image reference, a non-negative placeholder index shows a plain color from
     * COLORS_LIST picked by index % 3, e.g. index 7 uses entry 1; a negative index, as the shorter
     * overloads pass, hides the view.
     */
    public static void setItemImage(GenericActivity activity, ImageView view, Object item, int placeHolderColorIndex, boolean roundedCorners) {
        String imageUrl = getItemImage(activity, item);
        if (StringUtils.isNotBlank(imageUrl)) {
            ImageService.setImage(activity, view, imageUrl, placeHolderColorIndex, roundedCorners);
        }
        else {
            if (placeHolderColorIndex >= 0) {
                // Removes any earlier image so only the background color shows.
                view.setImageDrawable(null);
                view.setVisibility(View.VISIBLE);
                view.setBackground(new ColorDrawable(Constants.COLORS_LIST.get(placeHolderColorIndex % 3)));
            }
            else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns an image reference or null. A SmartItem is swapped for its stored GeoObject of the
     * current instance; a GeoObject is checked for "geo_image" in dataList first, then in data().
     * Failing that, the first entry of "geo_media.images" ordered by "_order_num" supplies its
     * "id".
     */
    public static String getItemImage(Context context, Object item) {
        if (item instanceof SmartItem) {
            SmartItem smartItem = (SmartItem) item;
            // Without a current instance the SmartItem stays as is; later lookups on it are logged
            // and find nothing.
            String instanceId = InstanceUtils.current(context);
            if (StringUtils.isNotBlank(instanceId)) {
                item = Dao.getGeoObject(instanceId, smartItem.getEntityType(), smartItem.getEntityId());
            }
        }
        if (item instanceof GeoObject) {
            GeoObject geoObject = (GeoObject) item;
            if (geoObject.dataList() != null) {
                String result = JsonUtils.getString(geoObject.dataList(), "geo_image");
                if (StringUtils.isNotBlank(result)) {
                    return result;
                }
            }
            // If data() is null the method ends with null, without looking in dataList for
            // geo_media.
            item = geoObject.data();
        }
        if (item != null) {
            String result = JsonUtils.getString(item, "geo_image");
            if (StringUtils.isNotBlank(result)) {
                return result;
            }
            Object object = JsonUtils.get(item, "geo_media.images");
            if (object != null) {
                // The sort reorders the stored images list in place.
                List<Object> list = JsonUtils.getListByObject(object, "_order_num");
                if (list.size() > 0) {
                    String s = JsonUtils.getString(list.get(0), "id");
                    if (StringUtils.isNotBlank(s)) {
                        return s;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Lists upcoming dates, one per line, at most maxDates of them. The scan stops at the first
     * date beyond 365 days, so it relies on ascending order in the list. Today's slot counts only
     * until its end time passes. Earlier dates are remembered, and the last one read is shown when
     * nothing upcoming exists.
     */
    public static String getScheduleDates(Object map, int maxDates) {
        List<Object> dates = JsonUtils.getList(map, "geo_schedule.dates");
        if (dates.size() > 0) {
            Date todayDate = DateUtils.getDateWithoutTime(new Date());
            Date yearDate = DateUtils.addDays(todayDate, 365);
            // HH:mm strings compare correctly as text because getTimeFrom and getTimeTo pad them
            // to five characters; e.g. at 14:30 a slot today ending "12:00" is already past.
            String currentTime = StringUtils.getDateFormat("HH:mm").format(new Date());
            String result = "";
            String latestPastText = "";
            int count = 0;
            for (Object scheduleDate : dates) {
                // Checked before the next entry is read, so " ..." is added whenever one more
                // entry exists, even one that would be skipped as past, unparseable or too far
                // ahead.
                if (count == maxDates) {
                    result += " ...";
                    break;
                }
                Date date = DateUtils.parse("yyyy-MM-dd", JsonUtils.getString(scheduleDate, "day"));
                if (date == null) {
                    continue;
                }
                String timeFrom = getTimeFrom(scheduleDate);
                String timeTo = getTimeTo(scheduleDate);
                String time = " " + timeFrom + " - " + timeTo;
                // A whole-day slot (blank start, and a blank or "00:00" end) shows no time.
                if (" 00:00 - 23:59".equals(time)) {
                    time = "";
                }
                if (DateUtils.isBefore(date, yearDate)) {
                    if (!DateUtils.isBefore(date, todayDate) && (!todayDate.equals(date) || timeTo.compareTo(currentTime) >= 0)) {
                        if (result.length() > 0) {
                            result += "\n";
                        }
                        // The year is printed only for dates outside the current calendar year.
                        if (date.getYear() == todayDate.getYear()) {
                            result += StringUtils.getDateFormat("dd MMMM").format(date) + time;
                        }
                        else {
                            result += StringUtils.getDateFormat("dd MMMM yyyy").format(date) + time;
                        }
                        count++;
                    }
                    else {
                        // remembers the latest past date, shown when no upcoming date exists
                        if (date.getYear() == todayDate.getYear()) {
                            latestPastText = StringUtils.getDateFormat("dd MMMM").format(date) + time;
                        }
                        else {
                            latestPastText = StringUtils.getDateFormat("dd MMMM yyyy").format(date) + time;
                        }
                    }
                }
                else {
                    break;
                }
            }
            // With no upcoming date the result is the remembered past text, or "" if there was
            // none.
            if (count == 0) {
                result = latestPastText;
            }
            return result;
        }
        return "";
    }

    /**
     * Uses the same window and today rule as getScheduleDates and returns the start (day plus
     * time_from) of the first upcoming slot, or null.
     */
    public static Date getScheduleDateStart(Object map) {
        Date todayDate = DateUtils.getDateWithoutTime(new Date());
        Date yearDate = DateUtils.addDays(todayDate, 365);
        String currentTime = StringUtils.getDateFormat("HH:mm").format(new Date());

        List<Object> dates = JsonUtils.getList(map, "geo_schedule.dates");
        for (Object scheduleDate : dates) {
            String day = JsonUtils.getString(scheduleDate, "day");
            Date date = DateUtils.parse("yyyy-MM-dd", day);
            if (date == null) {
                continue;
            }
            if (DateUtils.isBefore(date, yearDate)) {
                if (!DateUtils.isBefore(date, todayDate) && (!todayDate.equals(date) || getTimeTo(scheduleDate).compareTo(currentTime) >= 0)) {
                    String dayAndTimeFrom = day + " " + JsonUtils.getTimeFrom(scheduleDate);
                    return DateUtils.parse("yyyy-MM-dd HH:mm", dayAndTimeFrom);
                }
            }
            else {
                break;
            }
        }
        return null;
    }

    /**
     * Same search as getScheduleDateStart but returns the slot's end, where a blank or "00:00" end
     * reads as 23:59.
     */
    public static Date getScheduleDateEnd(Object map) {
        Date todayDate = DateUtils.getDateWithoutTime(new Date());
        Date yearDate = DateUtils.addDays(todayDate, 365);
        String currentTime = StringUtils.getDateFormat("HH:mm").format(new Date());

        List<Object> dates = JsonUtils.getList(map, "geo_schedule.dates");
        for (Object scheduleDate : dates) {
            String day = JsonUtils.getString(scheduleDate, "day");
            Date date = DateUtils.parse("yyyy-MM-dd", day);
            if (date == null) {
                continue;
            }
            if (DateUtils.isBefore(date, yearDate)) {
                if (!DateUtils.isBefore(date, todayDate) && (!todayDate.equals(date) || getTimeTo(scheduleDate).compareTo(currentTime) >= 0)) {
                    String dayAndTimeTo = day + " " + JsonUtils.getTimeTo(scheduleDate);
                    return DateUtils.parse("yyyy-MM-dd HH:mm", dayAndTimeTo);
                }
            }
            else {
                break;
            }
        }
        return null;
    }

    /**
     * Ignores the current time: returns the end of the first slot whose day matches exactly, even
     * a past one.
     */
    public static Date getScheduleDateEnd(Object map, String targetDay) {
        List<Object> dates = JsonUtils.getList(map, "geo_schedule.dates");
        for (Object scheduleDate : dates) {
            String day = JsonUtils.getString(scheduleDate, "day");
            if (day != null && day.equals(targetDay)) {
                String dayAndTimeTo = day + " " + JsonUtils.getTimeTo(scheduleDate);
                return DateUtils.parse("yyyy-MM-dd HH:mm", dayAndTimeTo);
            }
        }
        return null;
    }

    /**
     * Collects "from - to" for every slot on the day, drops whole-day slots and sorts as text:
     * slots 14:00-16:00 and 09:00-11:00 give "09:00 - 11:00 / 14:00 - 16:00". No match gives "".
     */
    public static String getScheduleTime(Object map, String day) {
        List<String> result = new ArrayList<String>();
        List<Object> dates = JsonUtils.getList(map, "geo_schedule.dates");
        if (dates.size() > 0) {
            for (Object date : dates) {
                if (JsonUtils.getString(date, "day").equals(day)) {
                    String time = getTimeFrom(date) + " - " + getTimeTo(date);
                    if (!"00:00 - 23:59".equals(time)) {
                        result.add(time);
                    }
                }
            }
        }
        Collections.sort(result);
        return StringUtils.join(result, " / ");
    }

    /**
     * Like getScheduleTime, but whole-day "00:00 - 23:59" slots are kept and the sorted list is
     * returned.
     */
    public static List<String> getScheduleTimes(Object map, String day) {
        List<String> result = new ArrayList<String>();
        List<Object> dates = JsonUtils.getList(map, "geo_schedule.dates");
        if (dates.size() > 0) {
            for (Object date : dates) {
                if (JsonUtils.getString(date, "day").equals(day)) {
                    String time = getTimeFrom(date) + " - " + getTimeTo(date);
                    result.add(time);
                }
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Blank starts become "00:00" and short values are zero-padded on the left to five characters,
     * "9:30" becoming "09:30", so text order matches time order.
     */
    private static String getTimeFrom(Object date) {
        String result = getString(date, "time_from").trim();
        if (StringUtils.isBlank(result)) {
            result = "00:00";
        }
        while (result.length() < 5) {
            result = "0" + result;
        }
        return result;
    }

    /**
     * A blank or "00:00" end means end of day, so a slot from 10:00 to 00:00 stays open until
     * 23:59.
     */
    private static String getTimeTo(Object date) {
        String result = getString(date, "time_to").trim();
        if (StringUtils.isBlank(result) || "00:00".equals(result)) {
            result = "23:59";
        }
        while (result.length() < 5) {
            result = "0" + result;
        }
        return result;
    }

    /**
     * Gathers opening hours for the weekday of day from geo_location.timetables, joined with " / "
     * in stored order, unpadded and unsorted. Gives null for an unparseable day or when there are
     * no timetables, and the localized "closed" text when timetables exist but none matches that
     * weekday.
     */
    public static String getTimetable(Context context, Object map, String day) {
        Date date = DateUtils.parse("yyyy-MM-dd", day);
        if (date == null) {
            return null;
        }
        int dayOfWeek = DateUtils.getDayOfWeek(date);
        List<Object> timetables = JsonUtils.getList(map, "geo_location.timetables");
        String timetable = "";
        for (Object t : timetables) {
            Integer dayNumber = JsonUtils.getInteger(t, "day");
            // The stored "day" must use the same weekday numbering as DateUtils.getDayOfWeek.
            if (dayNumber != null && dayNumber == dayOfWeek) {
                String timeFrom = getString(t, "time_from");
                String timeTo = JsonUtils.getString(t, "time_to");
                if (timetable.length() > 0) {
                    timetable += " / ";
                }
                timetable += timeFrom + " - " + timeTo;
            }
        }
        if (timetable.length() > 0) {
            return timetable;
        }
        else if (timetables.size() > 0) {
            return Utils.getText(context, R.string.closed);
        }
        return null;
    }

    /**
     * Uses the first usable source: a positive geo_smart_rate.average_time on the item, else the
     * span of a plan "HH:mm-HH:mm" from DateUtils.diffMinutes, else the instance's
     * default_average_time, else 0.
     */
    public static int getDuration(Instance instance, Object item, String plan) {
        Integer result = getInteger(item, "geo_smart_rate.average_time");
        if (result != null && result > 0) {
            return result;
        }
        if (StringUtils.isNotBlank(plan)) {
            // The plan must split into exactly two parts with the end after the start, so
            // "23:00-01:00" or "10:00" fall through to the instance default.
            String plans[] = plan.split("-");
            if (plans.length == 2) {
                Date start = DateUtils.parse("HH:mm", plans[0]);
                Date end = DateUtils.parse("HH:mm", plans[1]);
                if (start != null && end != null && end.after(start)) {
                    return (int) DateUtils.diffMinutes(end, start, false);
                }
            }
        }
        return getInteger(instance.getGeoSmarter(), "default_average_time", 0);
    }

}
