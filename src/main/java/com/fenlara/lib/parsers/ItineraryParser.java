/*
 * Reads line placemarks from a KML itinerary asset into Itinerary objects, and either inserts them
 * into a SQLite database or returns them in a list. Both public methods make the same single
 * pull-parser pass. That pass collects placemarks grouped by their first styleUrl, Style elements
 * keyed by "#" plus their id, and the styleUrl paired with each StyleMap's "normal" key. Styles
 * are resolved through these maps and applied by setStyles only after the document ends, so no
 * itinerary is inserted or returned before the whole file has parsed. The private helpers turn KML
 * width and AABBGGRR color text into ints, falling back to given defaults.
 */
package com.fenlara.lib.parsers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.data.Coord;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.m2acore.helpers.M2ALog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ItineraryParser {

	private static final String TAG =  ItineraryParser.class.getSimpleName();

	/**
	 * These fallbacks are set on each new Placemark and set again by setStyles when no style
	 * resolves; the color is kept as hex text, not parsed.
	 */
	protected static final String ITINERARY_DEFAULT_COLOR = "F20A19";
	protected static final int ITINERARY_DEFAULT_THICKNESS = 4;
	protected static final int ITINERARY_DEFAULT_ALPHA = 120;

	/**
	 * Holds the values read from one KML Style element; fields whose width or color child is
	 * absent stay null or 0, and setStyles copies them that way.
	 */
	static class KmlStyle
	{
		String name;
		String color;
		int thickness;
		int alpha;
	}

	/**
	 * Any exception, including a malformed coordinate tuple, is logged and ends the method.
	 * Inserts only start after parsing, so a parse failure inserts nothing, while a failure during
	 * the insert loop leaves earlier rows in place.
	 */
	public static void parseAndStoreItinerariesFromKML(String itineraryFileName, String parentId, SQLiteDatabase db){

		try (InputStream itineraryInputStream = AssetHelper.getItinerary(M2aApp.getInstance() , itineraryFileName)) {

			// These maps form the lookup chain for styles: itineraryMaps groups placemarks by
			// styleUrl, styleIds strips the '#', styleMaps maps a StyleMap id to its normal
			// styleUrl, and kmlStyles maps '#' plus a Style id to the parsed style.
			HashMap<String, List<Itinerary>> itineraryMaps = new HashMap<String, List<Itinerary>>();
			HashMap<String, KmlStyle> kmlStyles =  new HashMap<String, KmlStyle>();
			HashMap<String, String> styleMaps = new HashMap<String, String>();
			HashMap<String, String> styleIds = new HashMap<String, String>();


			XmlPullParser bsParser = Xml.newPullParser();
			bsParser.setInput(itineraryInputStream, null);

			Itinerary currentItinerary = null;

			int eventType = bsParser.getEventType();
			KmlStyle currentStyle = null;
			String currentStyleMapId = null;
			// findStyleUrl lets only the first styleUrl after a Placemark start bind that
			// placemark; findNormalStyleKey marks that the next styleUrl belongs to a StyleMap's
			// "normal" pair.
			boolean findStyleUrl = false;
			boolean findNormalStyleKey = false;

			while (eventType != XmlPullParser.END_DOCUMENT){

				switch (eventType){

				case XmlPullParser.START_TAG:
					String tagName = bsParser.getName();

					if (tagName.equalsIgnoreCase("Placemark") ){
						currentItinerary = new Itinerary();
						currentItinerary.parent = parentId;
							
						//default values if no style spec
						currentItinerary.color = ITINERARY_DEFAULT_COLOR;
						currentItinerary.thickness = ITINERARY_DEFAULT_THICKNESS;
						currentItinerary.alpha = ITINERARY_DEFAULT_ALPHA;
													
						findStyleUrl = true;
															
					} else if (tagName.equalsIgnoreCase("StyleMap")){
						currentStyleMapId = bsParser.getAttributeValue("", "id");
					} else if (tagName.equalsIgnoreCase("styleUrl") && findStyleUrl){
						String styleUrl = bsParser.nextText().trim();
						// For example, "#route" maps to "route", which is then looked up as a
						// StyleMap id after parsing.
						styleIds.put(styleUrl, styleUrl.replace("#", ""));

						// Placemarks without any styleUrl never reach itineraryMaps, so they are
						// neither inserted nor returned.
						if (!itineraryMaps.containsKey(styleUrl))
							itineraryMaps.put(styleUrl, new LinkedList<Itinerary>());

						itineraryMaps.get(styleUrl).add(currentItinerary);
						findStyleUrl = false;
					} else if (tagName.equalsIgnoreCase("styleUrl") && findNormalStyleKey){
						// The text is stored untrimmed, and the StyleMap id comes from the most
						// recent StyleMap start tag.
						styleMaps.put(currentStyleMapId, bsParser.nextText());
						findNormalStyleKey = false;
					} else if (tagName.equalsIgnoreCase("key")) {
						String key = bsParser.nextText();
						if (key.equals("normal")) findNormalStyleKey = true;
					} else if (tagName.equalsIgnoreCase("Style")){
						currentStyle = new KmlStyle();
						currentStyle.name = bsParser.getAttributeValue("", "id");

					} else if (tagName.equalsIgnoreCase("width") && currentStyle!=null){
						// A decimal number of pixels, e.g. "10" gives 10 and "1.5" gives 2;
						// unparsable text gives 4.
						currentStyle.thickness = getWidth(bsParser.nextText(), ITINERARY_DEFAULT_THICKNESS);
					} else if (tagName.equalsIgnoreCase("color") && currentStyle!=null){
						//AABBGGRR
						final String colorAndAlpha = bsParser.nextText();
						// The whole trimmed string is kept, including alpha when it has 8
						// characters; getAlpha extracts the first two hex digits separately.
						currentStyle.color = colorAndAlpha.trim();

						currentStyle.alpha = getAlpha(colorAndAlpha, ITINERARY_DEFAULT_ALPHA);
					} else if (tagName.equalsIgnoreCase("color")  && currentItinerary!=null){
						//AABBGGRR
						final String colorAndAlpha = bsParser.nextText();
						// This branch is reached only outside a Style, and setStyles later
						// overwrites this color whether or not a style resolves.
						currentItinerary.color = colorAndAlpha.trim();

						currentItinerary.alpha = getAlpha(colorAndAlpha, ITINERARY_DEFAULT_ALPHA);
					} else if (tagName.equalsIgnoreCase("coordinates") && currentItinerary!=null){
						ArrayList<Coord> pointList = new ArrayList<Coord>();

						String coordinatesString = bsParser.nextText();						
						// Splitting on single whitespace characters yields empty strings between
						// repeated spaces or newlines, and the loop skips them.
						String[] coordStrings = coordinatesString.split("\\s");										

						for(String coordString : coordStrings){
							if (coordString.length() == 0) continue;

							String[] xyzStrings = coordString.split(",");

							// Tuples are read as lng,lat with any third value ignored, e.g.
							// "2.35,48.85,0" becomes Coord(48.85, 2.35); a tuple with no comma
							// throws and aborts the whole parse.
							double lng = Double.parseDouble(xyzStrings[0]);
							double lat = Double.parseDouble(xyzStrings[1]);
							pointList.add(new Coord(lat, lng));
						}

						currentItinerary.setPointList(pointList);	
					}



					break;

				case XmlPullParser.START_DOCUMENT:
					Log.d(TAG, "Start KML Document");

					break;


				case XmlPullParser.END_TAG:					
					String endTagName = bsParser.getName();
					if (endTagName.equalsIgnoreCase("Placemark") && currentItinerary!=null){
						// Clearing the placemark stops later color or coordinates tags from
						// attaching to it.
						currentItinerary = null;
					} else if (endTagName.equalsIgnoreCase("Style") && currentStyle!=null){
						// The key carries a leading '#' so it matches the styleUrl text that a
						// StyleMap pairs with "normal".
						kmlStyles.put("#"+currentStyle.name, currentStyle);
						currentStyle = null;
					}

					break;
					
				}
				
				eventType = bsParser.next();
									
			}

			/*
			 * Insert Itineraries into the database
			 */
			M2ALog.d(TAG, "Parsing complete. Will apply styles and insert ITINERARIES to database");

			// HashMap iteration returns the groups in no set order; within a group, placemarks
			// keep document order.
			for (Map.Entry<String, List<Itinerary>> entry : itineraryMaps.entrySet()){

				for (Itinerary itinerary : entry.getValue() ){

					// Example: styleUrl "#route" gives "route", StyleMap "route" gives normal url
					// "#route_n", and that finds the Style with id "route_n". A styleUrl that
					// names a Style directly finds no StyleMap, so the defaults apply.
					KmlStyle style = kmlStyles.get(styleMaps.get(styleIds.get(entry.getKey()))); 

					setStyles(itinerary, style);

					itinerary.insert(db);

				}
			}


		} catch (Exception e) {
			M2ALog.e(TAG, "Error parsing kml: " + android.util.Log.getStackTraceString(e));
		}


	}



	/**
	 * Runs the same parse as parseAndStoreItinerariesFromKML, but reads the asset through the
	 * given Context and returns the styled itineraries instead of inserting them. On any exception
	 * it returns what was collected so far, which is empty when the failure happens during
	 * parsing.
	 */
	public static LinkedList<Itinerary> parseItinerariesFromKML(Context context, String itineraryFileName, String parentId){

		LinkedList<Itinerary> itineraries = new LinkedList<Itinerary>();
		
		try (InputStream itineraryInputStream = AssetHelper.getItinerary(context, itineraryFileName)) {

			HashMap<String, List<Itinerary>> itineraryMaps = new HashMap<String, List<Itinerary>>();
			HashMap<String, KmlStyle> kmlStyles =  new HashMap<String, KmlStyle>();
			HashMap<String, String> styleMaps = new HashMap<String, String>();
			HashMap<String, String> styleIds = new HashMap<String, String>();


			XmlPullParser bsParser = Xml.newPullParser();
			bsParser.setInput(itineraryInputStream, null);

			Itinerary currentItinerary = null;

			int eventType = bsParser.getEventType();
			KmlStyle currentStyle = null;
			String currentStyleMapId = null;
			boolean findStyleUrl = false;
			boolean findNormalStyleKey = false;

			while (eventType != XmlPullParser.END_DOCUMENT){

				switch (eventType){

				case XmlPullParser.START_TAG:
					String tagName = bsParser.getName();

					if (tagName.equalsIgnoreCase("Placemark") ){
						currentItinerary = new Itinerary();
						currentItinerary.parent = parentId;
							
						//default values if no style spec
						currentItinerary.color = ITINERARY_DEFAULT_COLOR;
						currentItinerary.thickness = ITINERARY_DEFAULT_THICKNESS;
						currentItinerary.alpha = ITINERARY_DEFAULT_ALPHA;
													
						findStyleUrl = true;
															
					} else if (tagName.equalsIgnoreCase("StyleMap")){
						currentStyleMapId = bsParser.getAttributeValue("", "id");
					} else if (tagName.equalsIgnoreCase("styleUrl") && findStyleUrl){
						String styleUrl = bsParser.nextText().trim();
						styleIds.put(styleUrl, styleUrl.replace("#", ""));

						if (!itineraryMaps.containsKey(styleUrl))
							itineraryMaps.put(styleUrl, new LinkedList<Itinerary>());

						itineraryMaps.get(styleUrl).add(currentItinerary);
						findStyleUrl = false;
					} else if (tagName.equalsIgnoreCase("styleUrl") && findNormalStyleKey){
						styleMaps.put(currentStyleMapId, bsParser.nextText());
						findNormalStyleKey = false;
					} else if (tagName.equalsIgnoreCase("key")) {
						String key = bsParser.nextText();
						if (key.equals("normal")) findNormalStyleKey = true;
					} else if (tagName.equalsIgnoreCase("Style")){
						currentStyle = new KmlStyle();
						currentStyle.name = bsParser.getAttributeValue("", "id");

					} else if (tagName.equalsIgnoreCase("width") && currentStyle!=null){
						currentStyle.thickness = getWidth(bsParser.nextText(), ITINERARY_DEFAULT_THICKNESS);
					} else if (tagName.equalsIgnoreCase("color") && currentStyle!=null){
						//AABBGGRR
						final String colorAndAlpha = bsParser.nextText();
						currentStyle.color = colorAndAlpha.trim();

						currentStyle.alpha = getAlpha(colorAndAlpha, ITINERARY_DEFAULT_ALPHA);
					} else if (tagName.equalsIgnoreCase("color")  && currentItinerary!=null){
						//AABBGGRR
						final String colorAndAlpha = bsParser.nextText();
						currentItinerary.color = colorAndAlpha.trim();

						currentItinerary.alpha = getAlpha(colorAndAlpha, ITINERARY_DEFAULT_ALPHA);
					} else if (tagName.equalsIgnoreCase("coordinates") && currentItinerary!=null){
						ArrayList<Coord> pointList = new ArrayList<Coord>();

						String coordinatesString = bsParser.nextText();						
						String[] coordStrings = coordinatesString.split("\\s");										

						for(String coordString : coordStrings){
							if (coordString.length() == 0) continue;

							String[] xyzStrings = coordString.split(",");

							double lng = Double.parseDouble(xyzStrings[0]);
							double lat = Double.parseDouble(xyzStrings[1]);
							pointList.add(new Coord(lat, lng));
						}

						currentItinerary.setPointList(pointList);	
					}



					break;

				case XmlPullParser.START_DOCUMENT:
					Log.d(TAG, "Start KML Document");

					break;


				case XmlPullParser.END_TAG:					
					String endTagName = bsParser.getName();
					if (endTagName.equalsIgnoreCase("Placemark") && currentItinerary!=null){
						currentItinerary = null;
					} else if (endTagName.equalsIgnoreCase("Style") && currentStyle!=null){
						kmlStyles.put("#"+currentStyle.name, currentStyle);
						currentStyle = null;
					}

					break;
					
				}
				
				eventType = bsParser.next();
									
			}

			/*
			 * Apply styles and collect the itineraries
			 */
			M2ALog.d(TAG, "Parsing complete. Will apply styles and insert ITINERARIES to database");

			// Resolving after the full pass lets Styles and StyleMaps that appear after a
			// placemark still apply to it.
			for (Map.Entry<String, List<Itinerary>> entry : itineraryMaps.entrySet()){

				for (Itinerary itinerary : entry.getValue() ){

					KmlStyle style = kmlStyles.get(styleMaps.get(styleIds.get(entry.getKey()))); 

					setStyles(itinerary, style);

					itineraries.add(itinerary);
				}
			}


		} catch (Exception e) {
			M2ALog.e(TAG, "Error parsing kml: " + android.util.Log.getStackTraceString(e));
		}
		
		return itineraries;

	}
	


	/**
	 * A resolved style replaces color, thickness and alpha as a whole, including any color read
	 * inside the Placemark; a null style resets all three to the defaults.
	 */
	private static void setStyles(Itinerary itinerary , KmlStyle style)
	{
		if (style != null)
		{
			itinerary.color = style.color;
			itinerary.thickness = style.thickness;
			itinerary.alpha = style.alpha;
		}
		else
		{
			itinerary.color = ITINERARY_DEFAULT_COLOR;
			itinerary.thickness = ITINERARY_DEFAULT_THICKNESS;
			itinerary.alpha = ITINERARY_DEFAULT_ALPHA;
		}
	}

	/**
	 * Six characters parse as hex directly, and eight drop the leading alpha pair, e.g. "7f0000ff"
	 * becomes "0000ff" and gives 255; any other length gives defaultValue.
	 */
	private int getColor (String colorString, int defaultValue)
	{
		if (colorString.trim().length()== 6)
			return getInt (colorString, defaultValue);
		else if (colorString.trim().length()== 8)
			return getInt (colorString.trim().substring(2, colorString.trim().length()), defaultValue);
		else
			return defaultValue;

	}

	private static int getAlpha (String colorString, int defaultValue)
	{
		// Only the 8-character AABBGGRR form carries alpha, e.g. "7f0000ff" gives 0x7f = 127; a
		// 6-character color keeps defaultValue.
		if (colorString.trim().length()== 8)
			return getInt (colorString.trim().substring(0, 2), defaultValue);
		else
			return defaultValue;

	}

	/**
	 * KML gives a line width as a decimal number of pixels; it is rounded to whole pixels.
	 */
	private static int getWidth (String widthString, int defaultValue)
	{
		try
		{
			// Math.round rounds halves up, so "2.5" gives 3 and "-2.5" gives -2.
			return Math.round(Float.parseFloat(widthString.trim()));
		}
		catch (NumberFormatException nfe)
		{
			return defaultValue;
		}
	}

	private static int getInt (String intString, int defaultValue)
	{
		try
		{
			// The text is parsed as a base-16 long and cast to int, so "ff" gives 255, while 8 hex
			// digits above 7FFFFFFF come out negative; text that is not hex falls through to
			// defaultValue.
			return (int) Long.parseLong(intString.trim(), 16);
		}
		catch (NumberFormatException nfe)
		{

		}

		return defaultValue;

	}
}
