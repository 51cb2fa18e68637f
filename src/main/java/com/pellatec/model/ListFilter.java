/*
 * Holds the state of a list filter: search text, day, index, entity type, sub-instance, sort
 * order, which objects to show, category and sub-instance lists, and optional longitude/latitude
 * bounds. ShowEnum turns a "show" choice into the entityIds of stored GeoObject rows of one entity
 * type whose matching flag is true.
 */
package com.pellatec.model;

import com.pellatec.R;
import com.pellatec.dao.Dao;
import com.pellatec.utils.generic.GenericObject;

import io.objectbox.Property;

import java.util.ArrayList;
import java.util.List;

public class ListFilter extends GenericObject {

    public String searchText;
    public String day;
    public int index;
    public String entity;
    public String subInstance;

    public enum SortEnum {

        /**
         * Each constant carries a string resource id in txtRes for its label.
         */
        RELEVANT(R.string.sort_relevant),
        ALPHA(R.string.sort_alpha),
        DATE(R.string.chronology),
        ;

        public int txtRes;
        SortEnum(int txt){
            this.txtRes = txt;
        }
    }

    public enum ShowEnum {
        ALL(R.string.all),
        FAVORITES(R.string.favorites),
        CHECKINS(R.string.checkins),
        SMART(R.string.planneds)
        ;

        public int txtRes;
        ShowEnum(int txt){
            this.txtRes = txt;
        }

        /**
         * Maps FAVORITES, SMART and CHECKINS to their GeoObject_ boolean property and queries rows
         * with that flag set for the given entityType.
         */
        public List<String> getIds(String entity) {
            Property<GeoObject> property = null;
            switch (this){
                case FAVORITES: property = GeoObject_.favorite; break;
                case SMART: property = GeoObject_.smart; break;
                case CHECKINS: property = GeoObject_.checkin; break;
            }
            if(property == null){
                // ALL has no property, so it returns an empty list.
                return new ArrayList<>();
            }
            List<GeoObject> list = Dao.objects().query()
                    .equal(GeoObject_.entityType, entity)
                    .equal(property, true)
                    .build()
                    .find();
            List<String> res = new ArrayList<>();
            for(GeoObject g : list){
                res.add(g.entityId);
            }
            // A query with no matches yields the single id "phantom_id", so the result is empty
            // only for ALL.
            if(res.size() == 0){
                res.add("phantom_id");
            }
            return res;
        }
    }

    public SortEnum sort = SortEnum.RELEVANT;
    public ShowEnum show = ShowEnum.ALL;
    public List<String> categories = new ArrayList<>();
    public List<String> subInstances = new ArrayList<>();
    /**
     * Boxed bounds that stay null until set.
     */
    public Double minLng, maxLng, minLat, maxLat;

    public ListFilter(String entity){
        this.entity = entity;
    }
}
