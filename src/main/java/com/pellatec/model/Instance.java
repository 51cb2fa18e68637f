/*
 * Wraps one GeoInstance and answers questions about its configuration data by reading JsonUtils
 * paths such as "categoryList", "entityList" or "geo_translations.<name>". Derived values (colors,
 * the entity-by-id map, languages, the chosen language and the child-to-parents tree map) are
 * computed on the first call and kept in fields for the object's lifetime. Entity lookups feed the
 * binding checks (geo_location, geo_trivia and the others), and those feed the column searches in
 * `getGeoTriviasField` and `getLocations`. The sub-instance tree is flattened into a parent map,
 * which `parseSubInstances` then walks to expand ids into their ancestors.
 */
package com.pellatec.model;

import android.graphics.Color;

import com.pellatec.utils.ColorUtils;
import com.pellatec.utils.JsonUtils;
import com.pellatec.utils.StringUtils;
import com.pellatec.utils.Utils;
import com.pellatec.utils.generic.Constants;
import com.pellatec.utils.generic.GenericObject;
import com.pellatec.utils.generic.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Instance extends GenericObject {

    /**
     * The single source of data: every lookup goes through `gi.data()`.
     */
    private GeoInstance gi;
    /**
     * Caches derived colors under fixed keys. Because the secondary and darker colors depend on
     * the primary one, they are all computed consistently from the first value seen.
     */
    private Map<String, Integer> colors = new HashMap<>();
    /**
     * Maps entity id to entity, built on the first `getEntity` call with a non-blank id.
     */
    private Map<String, Object> entities;
    /**
     * Maps a sub-instance id to the ids of every tree node that lists it.
     */
    private Map<String, List<String>>TREE_PARENT;
    private String language;
    private List<String> languages;

    public Instance(GeoInstance gi) {
        this.gi = gi;
    }

    public Object getData(){
        return gi.data();
    }

    public String getId(){
        return gi.entityId;
    }

    public GeoInstance get() {
        return gi;
    }

    public Object getGeoSmarter(){
        return JsonUtils.get(getData(), "geo_smarter");
    }

    public List<Object> getGeoSmarterCategories(){
        // Dotted paths address nested keys, here `categoryList` inside `geo_smarter`.
        return JsonUtils.getList(getData(), "geo_smarter.categoryList");
    }

    public List<Object> getEntityCategories(String entityId){
        // Keeps, in their original order, the categories whose "entities" list contains entityId.
        List<Object> categories = JsonUtils.getList(getData(), "categoryList");
        List<Object> res = new ArrayList<>();
        for(Object c : categories){
            if(JsonUtils.getList(c, "entities").contains(entityId)){
                res.add(c);
            }
        }
        return res;
    }

    public String getCategoryName(String categoryId){
        // Returns the name of the first category whose id matches. Because `equals` is called on
        // categoryId, it must not be null.
        for(Object c : JsonUtils.getList(getData(), "categoryList")){
            if(categoryId.equals(JsonUtils.getString(c, "id"))){
                return JsonUtils.getString(c, "name");
            }
        }
        return null;
    }

    public int getColorPrimary(){
        Integer color = colors.get("color_primary");
        if(color == null) {
            // Uses Constants.COLOR_BLUE_DARK when "color_primary" is absent.
            color = JsonUtils.getColor(getData(), "color_primary", Constants.COLOR_BLUE_DARK);
            colors.put("color_primary", color);
        }
        return color;
    }

    public int getColorPrimaryDarker(){
        Integer color = colors.get("color_primary_darker");
        if(color == null) {
            // Picks the first dark color among primary, then secondary, and falls back to
            // COLOR_GRAY_DARK when neither is dark.
            color = getColorPrimary();
            if(!ColorUtils.isColorDark(color)){
                color = getColorSecondary();
                if(!ColorUtils.isColorDark(color)){
                    color = Constants.COLOR_GRAY_DARK;
                }
            }
            colors.put("color_primary_darker", color);
        }
        return color;
    }

    public int getColorSecondary(){
        Integer color = colors.get("color_secondary");
        if(color == null) {
            // Checking for the key first means a missing "color_secondary" falls back to the
            // primary color instead of the COLOR_BLUE default.
            if(JsonUtils.get(getData(), "color_secondary") != null) {
                color = JsonUtils.getColor(getData(), "color_secondary", Constants.COLOR_BLUE);
            }
            if(color == null){
                color = getColorPrimary();
            }

            // Compares by value (the Integer is unboxed). When secondary equals primary it is
            // shifted to stay distinct: a primary darker than 0.75 is lightened by 0.8, otherwise
            // it is darkened by 0.4.
            if(color == getColorPrimary()){
                if(ColorUtils.getDarkness(getColorPrimary()) > 0.75) {
                    color = ColorUtils.lighten(getColorPrimary(), 0.8);
                } else {
                    color = ColorUtils.darken(getColorPrimary(), 0.4);
                }
            }
            colors.put("color_secondary", color);
        }
        return color;
    }

    public int getTextColorPrimary(){
        Integer color = colors.get("text_color");
        if(color == null) {
            // Black text goes on a light primary color and white text on a dark one.
            if(!ColorUtils.isColorDark(getColorPrimary())){
                color = Color.BLACK;
            } else {
                color = Color.WHITE;
            }
            colors.put("text_color", color);
        }
        return color;
    }
    public int getTextColorMenu(){
        Integer color = colors.get("text_color_menu");
        if(color == null) {
            // Falls back to the primary text color when "menu_text_color" is absent.
            color = JsonUtils.getColor(getData(), "menu_text_color", getTextColorPrimary());
            colors.put("text_color_menu", color);
        }
        return color;
    }

    public Object getEntity(String entityId){
        // A blank id returns null before the map is built.
        if(StringUtils.isBlank(entityId)){
            return null;
        }
        if(entities == null){
            entities = new HashMap<>();
            // Entities sharing an id overwrite each other, so the last one in entityList wins.
            for(Object e : getEntityList()){
                entities.put(JsonUtils.getString(e, "id"), e);
            }
        }
        Object entity = entities.get(entityId);
        if(entity == null){
            // "instance" resolves to the whole data object when no entity uses that id. This
            // fallback is not stored in the map, and any other miss logs a warning and returns
            // null.
            if("instance".equals(entityId)){
                return gi.data();
            } else {
                Logger.w("Entity not found " + entityId);
            }
        }
        return entity;
    }

    public List<Object> getEntityList() {
        return JsonUtils.getList(getData(), "entityList");
    }

    public boolean isEntity(String entityId) {
        // True for entities whose "type" is "entity", and always true for "instance".
        return "entity".equals(JsonUtils.getString(getEntity(entityId), "type")) || "instance".equals(entityId);
    }

    public List<Object> getGeoMenu(){
        return JsonUtils.getList(getData(), "geo_menu");
    }

    public int getEntityCount(String entityId){
        if(StringUtils.isBlank(entityId)){
            return 0;
        }
        // Reads "entityCounters.<entityId>", defaulting to 0, and gives 0 for a blank id.
        return JsonUtils.getInteger(getData(), "entityCounters." + entityId, 0);
    }

    public String getSmartTitle() {
        for(Object menuItem : getGeoMenu()){
            if("my_smart".equals(JsonUtils.getString(menuItem, "target"))){
                return JsonUtils.getString(menuItem, "name");
            }
        }
        return null;
    }

    public String getEntityName(String entityId){
        return JsonUtils.getString(getEntity(entityId), "name");
    }

    public String getGeoTranslation(String entityId, String name, boolean uppercaseFirstLetter){
        // A blank name logs a warning and yields "". Otherwise the entity's
        // "geo_translations.<name>" is used, then `StringUtils.toText(name)` if
        // uppercaseFirstLetter is set, and finally name as given.
        if(StringUtils.isBlank(name)){
            Logger.w("Field empty for entity " + entityId);
            return "";
        }
        String value = JsonUtils.getString(getEntity(entityId), "geo_translations." + name);
        if(StringUtils.isNotBlank(value)){
            return value;
        } else if(uppercaseFirstLetter){
            return StringUtils.toText(name);
        }
        return name;
    }

    public boolean isGeoLocation(String entityId) {
        return hasBinding(entityId, "geo_location");
    }
    public boolean isGeoSchedule(String entityId) {
        return hasBinding(entityId, "geo_schedule");
    }
    public boolean isGeoTrivia(String entityId) {
        return hasBinding(entityId, "geo_trivia");
    }
    public boolean isGeoPrize(String entityId) {
        return hasBinding(entityId, "geo_prize");
    }

    /**
     * Shared by the four `isGeo…` checks: true only when the entity exists and its "binding"
     * value, read as a list, contains name.
     */
    private boolean hasBinding(String entityId, String name) {
        Object entity = getEntity(entityId);
        if(entity != null) {
            Object binding = JsonUtils.get(entity, "binding");
            return binding != null && JsonUtils.getListByObject(binding, null).contains(name);
        }
        return false;
    }

    public boolean hasGeoTrivias(String entityId){
        return getGeoTriviasField(entityId) != null;
    }

    public String getGeoTriviasField(String entityId){
        // Returns the name of the first column whose type starts with "list" and whose "param"
        // entity has the geo_trivia binding, or null if none does.
        for(Object column : JsonUtils.getList(getEntity(entityId), "columns")){
            String type = JsonUtils.getString(column, "type");
            String param = JsonUtils.getString(column, "param");
            if(type.startsWith("list") && isGeoTrivia(param)){
                return JsonUtils.getString(column, "name");
            }
        }
        return null;
    }

    public String getProperty(String name) {
        return JsonUtils.getString(getData(), name);
    }

    public List<String> getLanguages() {
        if(languages == null){
            // Keeps only String entries from "languages".
            List<Object> list = JsonUtils.getList(getData(), "languages");
            List<String> res = new ArrayList<>();
            for(Object lang : list){
                if(lang instanceof String){
                    res.add((String) lang);
                }
            }
            languages = res;
        }
        return languages;
    }

    public String getLanguage() {
        if(language == null){
            // Uses the device language if the instance offers it, otherwise the first offered
            // language. With no languages listed it uses the device language.
            String deviceLang = Utils.getDeviceLanguage();
            List<String> langs = getLanguages();
            if(langs.size() > 0){
                if(langs.contains(deviceLang)){
                    language = deviceLang;
                } else {
                    language = langs.get(0);
                }
            } else {
                language = deviceLang;
            }
        }

        return language;
    }

    public List<Object> getLocations(String entityId, Object entity){
        // Only non-hidden columns whose type is exactly "list" count, unlike the prefix match in
        // `getGeoTriviasField`. The result is the first such column's non-empty list in entity
        // whose param entity has the geo_location binding, otherwise a new empty list.
        for(Object column : JsonUtils.getList(getEntity(entityId), "columns")){
            if(JsonUtils.getBoolean(column, "hidden")){
                continue;
            }
            if(!"list".equals(JsonUtils.getString(column, "type"))){
                continue;
            }
            String name = JsonUtils.getString(column, "name");

            String subentityId = JsonUtils.getString(column, "param");
            List<Object> list = JsonUtils.getList(entity, name);
            if(list.size() > 0 && isEntity(subentityId) && isGeoLocation(subentityId)){
                return list;
            }
        }
        return new ArrayList<>();
    }

    public Map<String, Object> getSubInstancesTree(){
        return JsonUtils.getMap(getData(), "subInstancesTree");
    }
    public List<Object> getSubInstances(){
        return JsonUtils.getList(getSubInstancesTree(), "list");
    }

    public Map<String, List<String>> getSubInstancesTreeParent(){
        // Built once from "subInstancesTree" on the first call.
        if(TREE_PARENT == null){
            TREE_PARENT = new HashMap<>();
            fillTreeParent(getSubInstancesTree());
        }
        return TREE_PARENT;
    }

    /**
     * Recursively records each item's enclosing node as a parent, so an item listed under several
     * nodes collects several parents. For example, {id:"r", list:[{id:"a", list:[{id:"b"}]}]}
     * gives a→[r] and b→[a], and the root gets no entry.
     */
    private void fillTreeParent(Object node) {
        if(TREE_PARENT == null || node == null){
            return;
        }
        String nodeId = JsonUtils.getString(node, "id");
        List<Object> list = JsonUtils.getList(node, "list");
        List<String> ids = new ArrayList<>();
        for(Object item : list){
            String itemId = JsonUtils.getString(item, "id");
            ids.add(itemId);
            List<String> parentIds = TREE_PARENT.get(itemId);

            if(parentIds == null){
                parentIds = new ArrayList<>();
                TREE_PARENT.put(itemId, parentIds);
            }
            parentIds.add(nodeId);
            fillTreeParent(item);
        }
    }

    /**
     * Splits a comma-separated string without trimming and expands each id with all its ancestors.
     * With the tree above, "b" gives [b, a, r]. A blank string returns null rather than an empty
     * list.
     */
    public List<String> parseSubInstances(String entityId, String str) {
        if(StringUtils.isBlank(str)){
            return null;
        }
        Map<String, List<String>> tree = getSubInstancesTreeParent();
        List<String> ids = new ArrayList<>();

        for(String subInstance : str.split(",")){
            fillSubInstances(entityId, subInstance, ids, tree);
        }
        return ids;
    }

    private void fillSubInstances(String entityId, String subInstance, List<String> ids, Map<String, List<String>> tree) {
        if(StringUtils.isBlank(subInstance)){
            return;
        }
        // Skipping ids already collected keeps the list free of duplicates and ends the recursion
        // even if the parent links loop. entityId itself is never added, and the walk does not
        // continue through it.
        if(!subInstance.equals(entityId) && !ids.contains(subInstance)){
            ids.add(subInstance);
            List<String> parentIds = tree.get(subInstance);
            if(parentIds != null){
                for(String parentId : parentIds){
                    fillSubInstances(entityId, parentId, ids, tree);
                }
            }
        }
    }
}
