package com.fenlara.lib.weather;

/**
 * One forecast day; tempMin and tempMax are in the unit system that was asked for.
 */
public class WeatherForecastCondition {
    public String dayofWeek = null;
    public String iconURL = null;
    public String condition = null;
    public int tempMin = 0;
    public int tempMax = 0;
}
