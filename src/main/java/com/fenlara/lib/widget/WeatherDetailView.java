/*
 * Shows one forecast entry as a horizontal layout: an icon, the minimum and maximum temperatures,
 * the weekday and a condition text, filled in by setData. The two public constructors inflate the
 * weather_detail layout into this view, while the three-argument constructor skips inflation so a
 * subclass can inflate its own layout. The views are looked up by id on each setData call, so the
 * inflated layout must contain icon, min, max, day and condition.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.weather.WeatherForecastCondition;

import java.net.MalformedURLException;

public class WeatherDetailView extends LinearLayout {

	/**
	 * Degree sign appended to temperatures; protected so subclasses format values the same way.
	 */
	protected static final String str_degree = "\u00B0";

	private static final String TAG = "WeatherDetailView";
	private AssetHelper assetHelper;

	public WeatherDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View.inflate(context, R.layout.weather_detail, this);
		assetHelper = AssetHelper.getInstance(context);
	}

	public WeatherDetailView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.weather_detail, this, true);
		assetHelper = AssetHelper.getInstance(context);
	}

	// Does not inflate a layout; subclasses supply their own
	public WeatherDetailView(Context context, AttributeSet attrs, boolean classic) {
		super(context, attrs);
		assetHelper = AssetHelper.getInstance(context);
	}

	public void setData(WeatherForecastCondition condition, boolean fahrenheit) throws MalformedURLException {
		Log.d(TAG, "Setting weather detail data: " + condition.toString());

		if (getContext() != null) {
			// The icon is fetched off the UI thread into the icon view, so it may appear after the
			// text fields are filled.
			assetHelper.fetchBitmapOnThread(getContext(), condition.iconURL, (ImageView) findViewById(R.id.icon), null);
		}

		setMinMax(condition.tempMin, condition.tempMax, fahrenheit);

		((TextView) findViewById(R.id.day)).setText(condition.dayofWeek);
		((TextView) findViewById(R.id.condition)).setText(condition.condition);

	}

	/**
	 * Numbers are shown as given, with no unit conversion; for example min 12 and max 20 give the
	 * tmin label plus " 12°" and the tmax label plus " 20°".
	 */
	private void setMinMax(int min, int max, boolean fahrenheit) {
		String minstring = getResources().getString(R.string.meteo_tmin) + " " + min + str_degree;
		String maxstring = getResources().getString(R.string.meteo_tmax) + " " + max + str_degree;

		((TextView) findViewById(R.id.min)).setText(minstring);
		((TextView) findViewById(R.id.max)).setText(maxstring);
	}

}
