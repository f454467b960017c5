/*
 * Picks imperial or metric units from the default locale's country and turns a distance in meters
 * into short text. getLocalizedDistance asks getCurrent for the system, picks a unit by a
 * threshold, and converts through the m-to-unit helpers, which share one one-decimal formatter.
 */
package com.fenlara.lib.util;

import android.annotation.SuppressLint;

import java.util.Locale;

public final class UnitLocale {
    static final double KM_PER_METER = 0.001;
    static final double MILES_PER_METER = 0.000621371;
    static final double YARD_PER_METER = 1.0936133;
    /**
     * getCurrent returns one of these two shared instances, so callers compare by reference.
     */
    public static final UnitLocale Imperial = new UnitLocale("imperial");
    public static final UnitLocale Metric = new UnitLocale("metric");
    private String unitCode;

    private UnitLocale(String code) {
        unitCode = code;
    }

    public boolean equals(Object rhs) {
        return (rhs instanceof UnitLocale && ((UnitLocale) rhs).unitCode == unitCode);
    }

    public String toString() {
        return unitCode;
    }

    /**
     * Detect unit system from current locale country code
     * @return UnitLocale
     */
    public static UnitLocale getCurrent() {
        // Only the country codes US, LR and MM map to Imperial; any other country, including an
        // empty one, gives Metric.
        final String country = Locale.getDefault().getCountry();
        if ("US".equals(country))
            return Imperial;
        if ("LR".equals(country))
            return Imperial;
        if ("MM".equals(country))
            return Imperial;
        else return Metric;
    }

    /**
     * Converts Distance in meters to a localized text,
     * converting to appropriate format based current locale
     * @param distance Distance in meters
     * @return Distance in localized metric or imperial units (based from locale country code)
     */
    public static String getLocalizedDistance(double distance) {
        UnitLocale currentLocale = UnitLocale.getCurrent();
        StringBuilder sb = new StringBuilder();
        if (currentLocale == UnitLocale.Imperial) {
            // Above 1609 m the text is in miles: 3000 m × 0.000621371 ≈ 1.86 shows as "1.9 mi". At
            // or below that, 500 m gives "546.8 yd".
            if (distance > 1609.0 ) {
                sb.append(mToMile(distance));
                sb.append(" mi");
            } else {
                sb.append(mToYard(distance));
                sb.append(" yd");
            }
        } else {
            // Above 1000 m it is kilometers, e.g. 2500 m gives "2.5 km"; exactly 1000 m stays
            // "1000 m", rounded to whole meters.
            if (distance > 1000 ) {
                sb.append(mToKm(distance));
                sb.append(" km");
            } else {
                sb.append(Math.round(distance));
                sb.append(" m");
            }
        }
        return sb.toString();
    }

    @SuppressLint("DefaultLocale")
    private static String doubleToShortString(double number) {
        // Uses the decimal separator of the default locale.
        return String.format("%.1f", number);
    }

    private static String mToKm(double meters){
        return doubleToShortString(meters*KM_PER_METER);
    }

    private static String mToMile(double meters){
        return doubleToShortString(meters*MILES_PER_METER);
    }

    private static String mToYard(double meters){
        return doubleToShortString(meters*YARD_PER_METER);
    }


}
