/*
 * Shows current conditions for a city, reusing the parent's degree formatting but inflating the
 * weather_main layout through the parent's non-inflating constructor. setData fills the icon,
 * temperature, city, weekday, condition, wind and humidity, then makes the degrees switch visible.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.weather.WeatherCurrentCondition;
import com.fenlara.lib.weather.WeatherForecastInfo;

import java.net.MalformedURLException;

public class WeatherMainView extends WeatherDetailView {

	private static final String TAG = "WeatherMainView";
	/**
	 * Separate from the parent's private field of the same name, which this class cannot reach.
	 */
	private AssetHelper assetHelper;

	public WeatherMainView(Context context, AttributeSet attrs) {
		super(context, attrs, false);
		LayoutInflater.from(context).inflate(R.layout.weather_main, this, true);
		assetHelper = AssetHelper.getInstance(context);
	}

	public WeatherMainView(Context context) {
		// Delegates so both constructors inflate weather_main.
		this(context, null);
	}

	/**
	 * This overload takes the city from the forecast info and everything else from the current
	 * condition; the layout must provide every id used below.
	 */
	public void setData(WeatherForecastInfo info, WeatherCurrentCondition condition, boolean fahrenheit) throws MalformedURLException {

		if (getContext() != null) {
			assetHelper.fetchBitmapOnThread(getContext(), condition.iconURL, (ImageView) findViewById(R.id.icon), null);
		}
		
		setTemp(condition.temp, fahrenheit);

		((TextView) findViewById(R.id.city)).setText(info.city);
		((TextView) findViewById(R.id.day)).setText(condition.dayofWeek);
		((TextView) findViewById(R.id.condition)).setText(condition.condition);
		((TextView) findViewById(R.id.wind)).setText(condition.wind);
		((TextView) findViewById(R.id.humidity)).setText(condition.humidity);

		// The degrees switch is made visible only once data has been shown.
		this.findViewById(R.id.wea_degrees_switch).setVisibility(View.VISIBLE);
	}

	private void setTemp(int temp, boolean fahrenheit) {
		// The value is shown unconverted, so 21 gives "21°".
		String tempstring = temp + str_degree;
		((TextView) findViewById(R.id.temp)).setText(tempstring);
	}

}
