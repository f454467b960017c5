/*
 * Converts whole-degree temperatures between Celsius and Fahrenheit, truncating toward zero.
 */
package com.fenlara.lib.weather;

public class WeatherUtils {
    public static int celsiusToFahrenheit(int tempCelsius) {
        // 37 °C gives 98.6, returned as 98.
        return (int)(tempCelsius * 1.8f + 32);
    }

    public static int fahrenheitToCelsius(int tempFahrenheit) {
        return (int)((tempFahrenheit - 32)*0.5555556f);
    }
}
