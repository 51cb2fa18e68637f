/*
 * Plain stored record of one error report, with its text, type, creation time, device and app
 * versions.
 */
package com.pellatec.model;

import com.pellatec.utils.generic.GenericObject;

public class GeoError extends GenericObject {

    public long id;

    public String name;

    public String description;

    public String createAt;

    public String type;

    public String deviceModel;

    public String deviceVersion;

    public String appVersion;

}
