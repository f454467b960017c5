package com.fenlara.m2acore.addons.models.json;

import java.util.List;

/**
 * One entry of addons.json, filled by Gson: the addon name, its key, the platform it is meant for
 * and an optional list of name/value properties.
 */
public class AddonJson {

    public String name;

    public String key;

    public String platform;

    public List<PropertyJson> properties;

    /**
     * One name/value pair of an addon's properties.
     */
    public static class PropertyJson {

        public String name;

        public String value;
    }
}
