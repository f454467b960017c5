package com.fenlara.lib.weather;

/**
 * Today's weather as the reply gives it; temp is in the unit system that was asked for.
 */
public class WeatherCurrentCondition {
    public String dayofWeek = null;
    public String iconURL = null;
    public String condition = null;
    public String humidity = null;
    public String wind = null;
    public int temp = 0;
}
