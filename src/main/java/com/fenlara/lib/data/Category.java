/*
 * Maps a category record between a SQLite cursor row, its public fields and the "category" table.
 * The cursor constructor lets the parent fill its own fields and then reads five text columns.
 * insert and update both let the parent write first and then build the same column set through
 * getContentValues, with update matching rows on key. toString puts the parent's description
 * before this class's block.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlara.m2acore.helpers.M2ALog;

public class Category extends BaseItem {
	private static final long serialVersionUID = 3598724429647281500L;

	/**
	 * description starts as an empty string while the other text fields start as null, so a
	 * category built with the no-arg constructor stores and prints "" for description but null for
	 * the rest.
	 */
	public String description = "";
	public String url = null;
	public String banner = null;
	public String itinerary = null;
	public String availability = null;
	
	//Category table columns
	public static final String COL_DESCRIPTION = "description";
	public static final String COL_URL = "url";
	public static final String COL_BANNER = "banner";
	public static final String COL_ITINERARY = "itinerary";
	public static final String COL_EMAIL = "email";
	public static final String COL_AVAILABILITY = "availability";

	
	public Category(Cursor c) {
		super(c);
		fillFromCursor(c);
	}

	public Category() {
		super();
	}
	
	
	protected void fillFromCursor(Cursor c)
	{
		// A null cursor skips the parent's filling too, so every field keeps its default;
		// otherwise the cursor must already sit on a row holding all five columns.
		if(c!=null)
		{
			super.fillFromCursor(c);
	
			description = c.getString(c.getColumnIndex(COL_DESCRIPTION));
			url = c.getString(c.getColumnIndex(COL_URL));
			banner = c.getString(c.getColumnIndex(COL_BANNER));
			availability = c.getString(c.getColumnIndex(COL_AVAILABILITY));
			itinerary = c.getString(c.getColumnIndex(COL_ITINERARY));
		}
	}

	
	@Override
	public int compareTo(BaseItem another) {
		if (another instanceof Category) {

		}
		return 0;
	}

	/**
	 * Returns the row id from the "category" insert, or -1 if SQLite rejects the row; the parent
	 * insert runs first and its outcome is not part of the result.
	 */
	public long insert(SQLiteDatabase db) {
		long id;
		super.insert(db);
		ContentValues values = getContentValues();

		id = db.insert("category", null, values);
		M2ALog.v(Category.class.getName(), "insert id: "+id);
		
		return id;
	}

	/**
	 * Rewrites every row whose key column equals this key; if none match, nothing changes and no
	 * row is created.
	 */
	public void update(SQLiteDatabase db) {
		super.update(db);
		ContentValues values = getContentValues();
		final String selection = "key" + "=?";
		final String[] selectionArgs = new String[] { key };

		db.update("category",
				values, selection, selectionArgs);
	}

	/**
	 * Shared by insert and update so both write the same columns; on update the key column is
	 * rewritten with the value it was matched on.
	 */
	private ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put(COL_URL, url);
		values.put(COL_DESCRIPTION, description);
		values.put(COL_AVAILABILITY, availability);
		values.put(COL_BANNER, banner);
		values.put(COL_ITINERARY, itinerary);
		return values;
	}
	

	public String toString() {
		String sep = System.getProperty("line.separator");
		String name = this.getClass().getName();
		
		String str = name +" {"+ sep;
		str+=" Description: "+this.description+ sep;
		str+=" Url: "+this.url+ sep;
		str+=" Banner: "+this.banner+ sep;
		str+=" Availability: "+this.availability+ sep;
		str+=" Itinerary: "+this.itinerary+ sep;
		str+="}";
		
		// The parent's text comes first, separated by a line break from this class's block.
		str = super.toString()+sep+str;
		return str;
	}
	
}
