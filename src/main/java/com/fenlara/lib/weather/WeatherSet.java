package com.fenlara.lib.weather;

import java.util.ArrayList;

/**
 * Everything parsed from one weather reply: the place, today's conditions and the forecast days.
 */
public class WeatherSet {

    private WeatherForecastInfo weatherForecastInfo = null;
    private WeatherCurrentCondition weatherCurrentCondition = null;
    private ArrayList<WeatherForecastCondition> weatherForecastConditions;

    public WeatherSet() {
        weatherForecastConditions = new ArrayList<WeatherForecastCondition>();
    }

    public WeatherForecastInfo getWeatherForecastInfo() {
        return weatherForecastInfo;
    }

    public void setWeatherForecastInfo(WeatherForecastInfo weatherForecastInfo) {
        this.weatherForecastInfo = weatherForecastInfo;
    }

    public WeatherCurrentCondition getWeatherCurrentCondition() {
        return weatherCurrentCondition;
    }

    public void setWeatherCurrentCondition(WeatherCurrentCondition weatherCurrentCondition) {
        this.weatherCurrentCondition = weatherCurrentCondition;
    }

    /**
     * The list itself, so entries added to it belong to this set.
     */
    public ArrayList<WeatherForecastCondition> getWeatherForecastConditions() {
        return weatherForecastConditions;
    }

    /**
     * The forecast day added last, or null while there is none.
     */
    public WeatherForecastCondition getLastWeatherForecastCondition() {
        if (weatherForecastConditions.isEmpty()) {
            return null;
        }
        return weatherForecastConditions.get(weatherForecastConditions.size() - 1);
    }
}
