/*
 * Builds a WeatherSet from SAX events for a weather XML feed in which each value sits in a "data"
 * attribute, not in element text. startDocument creates a fresh set. Each section element
 * (forecast_information, current_conditions, forecast_conditions) creates or appends its object
 * and raises a flag. Child elements then write their data attribute into the section the flags
 * mark, and endElement lowers the flag. Read getWeatherSet after parsing ends.
 */
package com.fenlara.lib.weather;

import com.fenlara.lib.util.Log;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GoogleWeatherHandler extends DefaultHandler {
  private static final String TAG = "WeatherHandler";
  
  /**
   * Null until startDocument runs; each new parse replaces it with an empty set.
   */
  private WeatherSet myWeatherSet = null;
    
  /**
   * Section flags: set in startElement and cleared in endElement, they decide which object a child
   * element's value goes into.
   */
  private boolean in_forecast_information = false;
  private boolean in_current_conditions = false;
  private boolean in_forecast_conditions = false;
  
  public WeatherSet getWeatherSet()
  {
    return myWeatherSet;
  }
  
  @Override
  public void characters(char[] ch, int start, int length) {
  
  }

  @Override
  public void endDocument() throws SAXException {
  
  }
  
  @Override
  public void startDocument() throws SAXException {
    myWeatherSet = new WeatherSet();
  }
  
  @Override
  public void startElement(String namespaceURI, String localName, String qName,
        Attributes atts) throws SAXException {
    if (localName.isEmpty()) localName = qName; // a parser without namespaces gives no localName
    Log.d(TAG, "Parsing: " + localName);
  
    if (localName.equals("forecast_information")) {
      myWeatherSet.setWeatherForecastInfo(new WeatherForecastInfo());
      in_forecast_information = true;
    }
    else if (localName.equals("current_conditions")) {
      myWeatherSet.setWeatherCurrentCondition(new WeatherCurrentCondition());
      in_current_conditions = true;
    }
    else if (localName.equals("forecast_conditions")) {
      // Each forecast_conditions block appends a new entry, so getLastWeatherForecastCondition is
      // the one being filled; the third block fills the third entry.
      myWeatherSet.getWeatherForecastConditions().add(new WeatherForecastCondition());
      in_forecast_conditions = true;
    }
    else {
      // Values come from the "data" attribute; for an element without it, getValue gives null and
      // that null is stored or parsed.
      String value = atts.getValue("data");
  
      // City is taken only inside forecast_information.
      if (localName.equals("city") && in_forecast_information)
        myWeatherSet.getWeatherForecastInfo().city = value;
      else if (localName.equals("postal_code")) {
      } else if (localName.equals("latitude_e6")) {
      } else if (localName.equals("longitude_e6")) {
      } else if (localName.equals("forecast_date")) {
      } else if (localName.equals("current_date_time")) {
      } else if (localName.equals("dayOfTheWeek")) {
        // dayOfTheWeek, icon and condition occur in both section kinds; current_conditions is
        // checked first, then the latest forecast entry.
        if (in_current_conditions)
          myWeatherSet.getWeatherCurrentCondition().dayofWeek = value;
        else if (in_forecast_conditions)
          myWeatherSet.getLastWeatherForecastCondition().dayofWeek = value;
      } else if (localName.equals("icon")) {
        if (in_current_conditions)
          myWeatherSet.getWeatherCurrentCondition().iconURL = value;
        else if (in_forecast_conditions)
          myWeatherSet.getLastWeatherForecastCondition().iconURL = value;
      } else if (localName.equals("condition")) {
        if (in_current_conditions)
          myWeatherSet.getWeatherCurrentCondition().condition = value;
        else if (in_forecast_conditions)
          myWeatherSet.getLastWeatherForecastCondition().condition = value;
      } else if (localName.equals("temp")) {
        try {
          // Temp is written to the current condition whatever section is open; a non-numeric value
          // is logged and the field keeps its previous value.
          myWeatherSet.getWeatherCurrentCondition().temp = Integer.parseInt(value);
        } catch (NumberFormatException e) {
          Log.e(TAG, android.util.Log.getStackTraceString(e));
        }
      } else if (localName.equals("humidity")) {
        try {
          // Humidity is stored as the raw string.
          myWeatherSet.getWeatherCurrentCondition().humidity = value;
        } catch (NumberFormatException e) {
          Log.e(TAG, android.util.Log.getStackTraceString(e));
        }
      } else if (localName.equals("wind_condition")) {
        myWeatherSet.getWeatherCurrentCondition().wind = value;
      } else if (localName.equals("low")) {
        try {
          // Low and high go to the latest forecast entry; on any parse failure the error is logged
          // and the field is left unchanged.
          myWeatherSet.getLastWeatherForecastCondition().tempMin = Integer.parseInt(value);
        } catch (Exception e) {
          Log.e(TAG, android.util.Log.getStackTraceString(e));
        }
      } else if (localName.equals("high")) {
        try {
          myWeatherSet.getLastWeatherForecastCondition().tempMax = Integer.parseInt(value);
        } catch (Exception e) {
          Log.e(TAG, android.util.Log.getStackTraceString(e));
        }
      }
    }
  }
  
  @Override
  public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    // Same qName fallback as startElement, so the flags still clear when the parser gives no
    // localName.
    if (localName.isEmpty()) localName = qName;
    if (localName.equals("forecast_information"))
      in_forecast_information = false;
    else if (localName.equals("current_conditions"))
      in_current_conditions = false;
    else if (localName.equals("forecast_conditions"))
      in_forecast_conditions = false;
  
  }
  
}
