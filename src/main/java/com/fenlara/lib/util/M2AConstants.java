package com.fenlara.lib.util;

/**
 * The type M2a app constants.
 */
public class M2AConstants {
    /**
     * Shared preference value
     */
    public static String SHARED_PREF = "M2APreferences";

    /**
     * Url of the configuration files
     */
    public static final String URL_CONFIG_TABS = "tabs/config.json";

    /**
     * The constant FIXED_XML_FILE.
     */
    public static final String FIXED_XML_FILE = "xmldata";

    /**
     * The constant FIXED_XML_FILE_TEST.
     */
    public static final String FIXED_XML_FILE_TEST = "xmldataTest";
}
