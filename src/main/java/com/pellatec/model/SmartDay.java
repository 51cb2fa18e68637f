/*
 * ObjectBox entity that holds, for one instance and date string, a list of SmartItem entries
 * stored as a single String column through a converter.
 */
package com.pellatec.model;

import com.pellatec.utils.generic.GenericObject;

import io.objectbox.annotation.Convert;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.ArrayList;
import java.util.List;

@Entity
public class SmartDay extends GenericObject {
    @Id public long id;
    public String date;
    public String instance;
    /**
     * Starts as an empty list, because the cursor skips this column only when the list is null.
     */
    @Convert(converter = Converters.SmartItemConverter.class, dbType = String.class)
    public List<SmartItem> items = new ArrayList<>();

    public SmartDay() {}
    public SmartDay(String instance, String date) {
        this.instance = instance;
        this.date = date;
    }

}
