/*
 * Describes a drawn route: one row in the "itinerary" table for its style and parent, plus one row
 * per point in "itinerary_points". The cursor constructor reads only the five itinerary columns,
 * so pointList stays null until setPointList is called. insert first stores the itinerary row and
 * then, with the row id SQLite returned, stores each point. The Parcel constructor and
 * writeToParcel carry the style fields and the point list in matching order.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Itinerary implements Comparable<Itinerary>, Serializable, Parcelable {
	private static final long serialVersionUID = 1908742351519875610L;

	/**
	 * Database row id, set either from the _id column or from the value insert returns.
	 */
	public long id;
	public String parent = null;
	public String color = null;
	private static final int ITINERARY_DEFAULT_COLOR = Color.RED;
	public int alpha = 0;
	public int thickness = 0;
	/**
	 * Null until setPointList or the Parcel constructor sets it; a null list stores no points on
	 * insert.
	 */
	private ArrayList<Coord> pointList = null;
	
	public ArrayList<Coord> getPointList() {
		return pointList;
	}

	public void setPointList(ArrayList<Coord> pointList) {
		this.pointList = pointList;
	}

	//Itinerary table columns
	public static final String COL_ID = "_id";
	public static final String COL_KEY = "key";
	public static final String COL_PARENT = "parentkey";
	public static final String COL_COLOR = "color";
	public static final String COL_ALPHA = "alpha";
	public static final String COL_THICKNESS = "thickness";

	
	/**
	 * Loads no points; callers that need them must supply the list through setPointList.
	 */
	public Itinerary(Cursor c) {
		fillFromCursor(c);
	}

	public Itinerary() {
		super();
	}
	
	protected Itinerary(Parcel in) {
		// Reads fields in the order writeToParcel writes them; pointList is always a non-null list
		// afterwards.
		id = in.readLong();
		parent = in.readString();
		color = in.readString();
		alpha = in.readInt();
		thickness = in.readInt();
		pointList = new ArrayList<Coord>();
		in.readList(pointList, Coord.class.getClassLoader());
	}

	protected void fillFromCursor(Cursor c)
	{
		if(c==null) {
			return;
		}
		id = c.getInt(c.getColumnIndex(COL_ID));
		parent = c.getString(c.getColumnIndex(COL_PARENT));
		color = c.getString(c.getColumnIndex(COL_COLOR));
		alpha = c.getInt(c.getColumnIndex(COL_ALPHA));
		thickness = c.getInt(c.getColumnIndex(COL_THICKNESS));
	}

	
	@Override
	public int compareTo(Itinerary another) {
		if (another instanceof Itinerary) {

		}
		return 0;
	}

	/**
	 * Neither _id nor key is written; the row id is assigned by SQLite.
	 */
	public void insert(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put(COL_PARENT, parent);
		values.put(COL_COLOR, color);
		values.put(COL_ALPHA, alpha);
		values.put(COL_THICKNESS, thickness);

		// The id must be set before insertPoints, because each point stores it in its key column.
		// If the insert fails, the id is -1 and no points are stored.
		id = db.insert("itinerary", null, values);
		
		//salvo anche i punti
		if (id != -1) {
			insertPoints(db);
		}
	}

	//Salva i punti che compongono l'itinerario
	private void insertPoints(SQLiteDatabase db) {
		if (pointList!=null) {
			for (Coord coord : pointList) {
				ContentValues values = new ContentValues();
				// The key column of each point row holds this itinerary's numeric id, which links
				// the points to their route; points are stored in list order, one insert each.
				values.put(COL_KEY, id); 
				values.put("latitude", coord.latitude);
				values.put("longitude", coord.longitude);
				values.put("altitude", coord.altitude);
				
				db.insert("itinerary_points", null, values);
			}
		}
	}

	
	public String toString() {
		String sep = System.getProperty("line.separator");
		String name = this.getClass().getName();
		
		String str = name +" {"+ sep;
		str+=" Id: "+this.id+ sep;
		str+=" Parent: "+this.parent+ sep;
		str+=" Color: "+this.color+ sep;
		str+=" Alpha: "+this.alpha+ sep;
		str+=" Thickness: "+this.thickness+ sep;
		str+=" Points: "+this.pointList+ sep;
		str+="}";
		
		// Object.toString here gives the class name and hash code, followed by this object's field
		// block.
		str = super.toString()+sep+str;
		return str;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.parent);
		dest.writeString(this.color);
		dest.writeInt(this.alpha);
		dest.writeInt(this.thickness);
		// Written last so the Parcel constructor can read the list after the four scalar fields.
		dest.writeList(this.pointList);
	}
	 
	public static final Parcelable.Creator<Itinerary> CREATOR = new Parcelable.Creator<Itinerary>() {
		public Itinerary createFromParcel(Parcel source) {
			return new Itinerary(source);
		}
	 
		@Override
		public Itinerary[] newArray(int size) {
			return new Itinerary[size];
		}
	};

}
