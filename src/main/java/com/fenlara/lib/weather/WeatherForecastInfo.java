package com.fenlara.lib.weather;

/**
 * The place a weather reply is for.
 */
public class WeatherForecastInfo {
    public String city = null;
}
