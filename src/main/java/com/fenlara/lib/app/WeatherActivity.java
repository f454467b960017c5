/*
 * Fetches an XML weather forecast on a background task and shows it as one main view plus one
 * detail row per forecast entry. onCreate and retrieveAndFillByDegreesType each start a
 * WeatherLoader, whose doInBackground calls getWeather. getWeather builds the query URL from the
 * intent's options JSON, picks Celsius or Fahrenheit into the shared useCelsius field, and parses
 * the reply with GoogleWeatherHandler. onPostExecute reads useCelsius after that, shows the error
 * view when there is no result, and wires the unit switch so that a toggle rewrites the options,
 * saves the choice and loads again.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.util.UnitLocale;
import com.fenlara.lib.weather.GoogleWeatherHandler;
import com.fenlara.lib.weather.WeatherSet;
import com.fenlara.lib.widget.M2AWeatherDegreesTypeChooserButton;
import com.fenlara.lib.widget.NavBar;
import com.fenlara.lib.widget.WeatherDetailView;
import com.fenlara.lib.widget.WeatherMainView;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Shows the weather forecast for the place set in the "com.fenlara.extra.options" JSON extra. The
 * extra is read again on every load, so changing the intent's extras changes what the next load
 * fetches.
 */
public class WeatherActivity extends Activity
{
	private final String TAG = "Weather";

	/**
	 * Key under which the chosen unit is written into the options JSON as an enum name; isCelsius
	 * reads it back, ignoring case.
	 */
	public static final String TEMP_UNIT_MEASURE_PARAM = "tempUnitMeasure";
	
	public enum DEGREES_TYPE 
	{ 
		FAHRENHEIT, 
		CELSIUS 
	};

	/**
	 * Set by getWeather from the options on each load, "" when the key is absent.
	 */
	private String city = "";
	private String country = "";
	private LinearLayout errorView;
	private ProgressBar progBar;
	/**
	 * Written by getWeather on the background thread and read by onPostExecute afterwards, so the
	 * views and the switch always follow the units that were actually requested.
	 */
	private boolean useCelsius = false;
	private M2AWeatherDegreesTypeChooserButton weatherDegreesTypeChooserButton;

    /** @see android.app.Activity#onCreate */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather);
		
		// Clears MainActivity's shared isAudioStopped flag each time this screen is created.
		MainActivity.isAudioStopped = false;
		
		final NavBar title = (NavBar)findViewById(R.id.topbar);
		
		progBar = (ProgressBar)findViewById(R.id.weather_progress);
		// The spinner shows and the error view hides until the first load finishes.
		progBar.setVisibility(View.VISIBLE);
		
		errorView = (LinearLayout)findViewById(R.id.weather_error);
		errorView.setVisibility(View.GONE);
		
		weatherDegreesTypeChooserButton = (M2AWeatherDegreesTypeChooserButton) findViewById(R.id.wea_degrees_switch);
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null)
		{
			if (extras.containsKey("com.fenlara.extra.options"))
			{
				try
				{
					String options = extras.getString("com.fenlara.extra.options");
					JSONObject jsonOptions = new JSONObject(options);
					Log.d(TAG, "Got options: "+jsonOptions.toString(2));
					
					// optString gives "" for a missing styleId, so the nav bar is hidden only on
					// an exact match with the hidden-navbar style id.
					if (jsonOptions.optString("styleId").equals(getResources().getString(R.string.layout_hiddennavbar_style_id)) )
					{
						title.setVisibility(View.GONE);
					}
				}
				catch (JSONException e)
				{
					// A malformed options string is only logged and the load still starts;
					// getWeather then fails on the same string, the endpoint stays empty, new
					// URL("") throws, and the error view appears.
					Log.e(TAG, "Error parsing tabs config.json: " + e.getMessage());
				}
			}
		}
		
		new WeatherLoader().execute();

	}
	
	
	/** Recupera los datos en las nuevas unidades indicadas */
	public void retrieveAndFillByDegreesType(boolean isCelsius, Bundle extras)
	{
		M2ALog.d(TAG, "retrieveAndFillByDegreesType()");
		
		if (extras != null)
		{
			if (extras.containsKey("com.fenlara.extra.options"))
			{
				try 
				{
					// Se obtienen los extras necesarios para generar el JSON de las opciones
					JSONObject jsonOptions = new JSONObject(extras.getString("com.fenlara.extra.options"));
					
					jsonOptions.put(TEMP_UNIT_MEASURE_PARAM, (isCelsius?DEGREES_TYPE.CELSIUS.name(): DEGREES_TYPE.FAHRENHEIT.name()));

					// Se actualizan los extras con las opciones generadas
					extras.putString("com.fenlara.extra.options", jsonOptions.toString());
					// getWeather reads getIntent on the next load, so the intent must be replaced
					// before the loader starts; the new intent carries only these extras.
					setIntent(new Intent().putExtras(extras));
					
					M2APreferenceHelper.saveWeatherDegreesPreferences(this, isCelsius);
				}
				catch(JSONException ex)
				{
					// On a JSON failure nothing is saved, but the reload below still runs with the
					// previous units.
					M2ALog.e(TAG, Log.getStackTraceString(ex));
				}
			}
		}
		
		// Recuperar los datos del API con las unidades indicadas 
		new WeatherLoader().execute();
	}
	
	/**
	 * Keeps the network and parsing in doInBackground; progress, error and result views are
	 * touched only in onPreExecute and onPostExecute on the main thread.
	 */
	private class WeatherLoader extends AsyncTask<Void, Void, WeatherSet>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// mostrar la barra de carga
			progBar.setVisibility(View.VISIBLE);
		}

		@Override
		public WeatherSet doInBackground(Void... item)
		{
			return getWeather();
		}
		
		@Override
		public void onPostExecute(WeatherSet weatherSet)
		{
			progBar.setVisibility(View.GONE);
			// Null means getWeather hit any exception: bad URL, network failure or parse error.
			if (weatherSet == null) 
			{
				errorView.setVisibility(View.VISIBLE);
			}
			else
			{
				try 
				{
					((WeatherMainView) findViewById(R.id.weather_today)).setData(
							weatherSet.getWeatherForecastInfo(), weatherSet.getWeatherCurrentCondition(), useCelsius);
                    int size = weatherSet.getWeatherForecastConditions().size();
                    LinearLayout ll = (LinearLayout)findViewById(R.id.container);
                    // Old rows are removed first so a reload after a unit change replaces the list
                    // instead of appending to it.
                    ll.removeAllViews();
                    for (int i=0; i<size; i++) {
                        WeatherDetailView wdv = new WeatherDetailView(WeatherActivity.this);
                        wdv.setData(weatherSet.getWeatherForecastConditions().get(i), useCelsius);
                        ll.addView(wdv);
                    }
					
					// mostrar el segmented
					weatherDegreesTypeChooserButton.setVisibility(View.VISIBLE);
					// seleccionar el boton que corresponde del segmented
					weatherDegreesTypeChooserButton.setChecked(useCelsius);
					
					// Set again after every successful load; a toggle passes the current intent
					// extras, which after an earlier toggle are the rewritten ones.
					weatherDegreesTypeChooserButton.setOnCheckedChangeListener(new M2AWeatherDegreesTypeChooserButton.OnCheckedChangeListener() 
					{
						@Override
						public void onCheckedChanged(M2AWeatherDegreesTypeChooserButton button, boolean isCelsius) 
						{
							M2ALog.d(TAG, "onCheckedChanged()");
							
							retrieveAndFillByDegreesType(isCelsius, getIntent().getExtras());
						}
					});
				} 
				catch (MalformedURLException e) 
				{
					// Thrown by the views' setData; the spinner is already hidden and the error
					// view stays hidden.
					Log.e(TAG, "Error updating the SingleWeatherInfoView: " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Builds the request URL from the options extra, then parses the XML reply; returns null on
	 * any exception. Without the options extra the endpoint stays empty, so the URL constructor
	 * throws and the result is null.
	 */
	private WeatherSet getWeather()
	{
		URL url;
		WeatherSet w = null;
		String language = Locale.getDefault().getLanguage();
		StringBuilder endpoint = new StringBuilder(64);

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			if (extras.containsKey("com.fenlara.extra.options"))
			{
				try
				{
					String sOptions = extras.getString("com.fenlara.extra.options");
					JSONObject jOptions = new JSONObject(sOptions);
					Log.d(TAG, "Got options: "+jOptions.toString(2));
					city = jOptions.optString("city", "");
					country = jOptions.optString("country", "");
					// The base path comes from the options, with a fixed default when absent.
					endpoint.append(jOptions.optString("basePath", "http://weather-proxy.example/weather"));
					endpoint.append("?");
					// This default follows the device's measurement system. The branch without
					// params always replaces it with the saved or configured choice, the branch
					// with params only with a saved one.
					useCelsius = (UnitLocale.getCurrent() == UnitLocale.Metric);
					JSONObject params = jOptions.optJSONObject("params"); 
					if (params != null)
					{
						// Only a saved preference overrides the locale default here; isCelsius
						// then returns that saved value.
						if (M2APreferenceHelper.isWeatherDegreesInCelsius(this) != null)
						{
							useCelsius = isCelsius(jOptions);
						}
						// getJSONObject throws when where, lang or system is missing; the catch
						// below logs it and the request goes out with the query built so far.
						JSONObject where = params.getJSONObject("where");
						where.put("@text", URLEncoder.encode(where.getString("@text").replace("+", " ")));
						JSONObject jLang = params.getJSONObject("lang");
						JSONObject jSystem = params.getJSONObject("system");
						// The config's own system value is overwritten with the chosen units.
						jSystem.put("@text", (useCelsius ? UnitLocale.Metric : UnitLocale.Imperial).toString());
						endpoint.append(createQueryParam(where));
						endpoint.append("&");
						endpoint.append(createQueryParam(jSystem));
						endpoint.append("&");
						// The device language is used only when the lang object has no @text.
						endpoint.append(createQueryParam(jLang, language));
					} 
					else 
					{
						// Without params, the query is built from city, country and the chosen units
						useCelsius = isCelsius(jOptions);
						// city and country are URL-encoded, e.g.
						// "where=New+York+US&system=metric&lang=en". Each is "" when absent.
						endpoint.append("where=");
						endpoint.append(URLEncoder.encode(city));
						endpoint.append("+");
						endpoint.append(URLEncoder.encode(country));
						endpoint.append("&");
						if (useCelsius) {
							endpoint.append("system=metric");
						} else {
							endpoint.append("system=imperial");
						}
						endpoint.append("&");
						endpoint.append("lang=");
						endpoint.append(language);
					}
				} catch (JSONException e) {
					Log.e(TAG, "Error getting weather properties: "+e.getMessage());
				}
			}
		}
		try
		{
			// Set the URL
			url = new URL(endpoint.toString());
			Log.d(TAG, "HTTP GET " + url.toString());

			// Get a SAXParser from the SAXPArserFactory
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();

			// Get the XMLReader of the SAXParser we created.
			XMLReader xr = sp.getXMLReader();
			try
			{
				// Disabling external entities stops the parser from loading outside content named
				// in the reply; a parser that rejects these features is used unchanged.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e)
			{
				// The parser does not support turning these features off
			}
			// Create a new ContentHandler and apply it to the XML-Reader
			GoogleWeatherHandler gwh = new GoogleWeatherHandler();
			xr.setContentHandler(gwh);

			// Parse the xml-data from our URL.
			try (InputStream in = url.openStream())
			{
				// The reader decodes as UTF-8, so any encoding declared in the XML itself is not
				// used.
				xr.parse(new InputSource(new InputStreamReader(in, "UTF-8")));
			}
			// Parsing has finished.
			// The handler now provides the parsed data to us.
			w = gwh.getWeatherSet();

		} catch (Exception e)
		{
			// Any failure is logged and w stays null, which onPostExecute shows as the error view.
			Log.e(TAG, "WeatherQueryError", e);
		}
		return w;
	}

	/**
	 * The saved preference wins when present; otherwise the tempUnitMeasure option is matched to
	 * an enum name ignoring case. Example: "celsius" gives CELSIUS and true; an empty or unknown
	 * value makes valueOf throw, which falls back to Fahrenheit and false.
	 */
	private boolean isCelsius(JSONObject jOptions)
	{
		M2ALog.d(TAG, "isCelsius()");
		String defaultValue = DEGREES_TYPE.FAHRENHEIT.name();
		Boolean isCelsius = M2APreferenceHelper.isWeatherDegreesInCelsius(this);
		
		if (isCelsius == null)
		{
			String optString = jOptions.optString(TEMP_UNIT_MEASURE_PARAM);
			
			if (optString != null)
			{
				try 
				{
					isCelsius = DEGREES_TYPE.valueOf(optString.toUpperCase()) == DEGREES_TYPE.CELSIUS;
				} 
				catch (IllegalArgumentException e) 
				{
					M2ALog.e(TAG, Log.getStackTraceString(e));
					isCelsius = DEGREES_TYPE.valueOf(defaultValue) == DEGREES_TYPE.CELSIUS;
				}
			}
			else
			{
				isCelsius = DEGREES_TYPE.valueOf(defaultValue) == DEGREES_TYPE.CELSIUS;
			}
		}
		
		return isCelsius;
	}
	
	private Object createQueryParam(JSONObject jsonObject) throws JSONException
	{
		return createQueryParam(jsonObject, "");
	}

	private String createQueryParam(JSONObject jsonObject, String extra) throws JSONException
	{
		String name = jsonObject.getString("@name");
		String value = jsonObject.optString("@text", extra);
		return name + "=" + value;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Reports the screen's start and stop to Google Analytics.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
