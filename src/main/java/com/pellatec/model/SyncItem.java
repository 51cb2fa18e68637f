/*
 * Plain holder of an entity name with count and index integers.
 */
package com.pellatec.model;

import com.pellatec.utils.generic.GenericObject;

public class SyncItem extends GenericObject {
    public String entity;
    public int count;
    public int index;
}
