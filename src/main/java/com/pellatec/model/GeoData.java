/*
 * Plain stored record pairing a method name with its data string.
 */
package com.pellatec.model;

import com.pellatec.utils.generic.GenericObject;

public class GeoData extends GenericObject {

    public long id;

    public String method;

    public String data;
}
