package com.fenlara.m2acore.addons;

/**
 * Names accepted in addons.json. Each constant name is the exact, case-sensitive "name" value of
 * an entry, because the factories and the isAnAddon/isATracker checks look them up with valueOf.
 */
public class M2AddonsConstants {

    /**
     * Addons that are not trackers, built by M2AddonsFactory.
     */
    public enum ADDONS_NAMES {
        mapbox
    }

    /**
     * Trackers built by M2ATrackerFactory. M2ATrackersBusiness sends to all of them in this order.
     */
    public enum TRACKER_NAMES {
        googleAnalytics, localytics, adjust
    }
}
