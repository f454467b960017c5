/*
 * Represents a media attachment read from a SQLite cursor and written to the "media" table.
 * fillFromCursor copies eight columns and marks the object as loaded from a blob, and insert
 * writes the same eight plus source. getReadableDuration turns the stored duration into a
 * minutes:seconds label. It is Serializable but not Parcelable.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenlara.m2acore.M2aGlobalConstants;

import java.io.Serializable;

public class Media implements Comparable<Media>, Serializable {
	private static final long serialVersionUID = 5768281612812737815L;

	public String key;
	public String caption;
	public String url;
	public String thumb;
	public String type;
	public String contentType;
	public String extension;
	/**
	 * getReadableDuration treats this as a count of seconds.
	 */
	public int duration = 0;

	/**
	 * 0 until fillFromCursor sets SOURCE_BLOB; insert stores whatever value it holds.
	 */
	public int source = 0; //Indica da dove è stato caricato
	
	public static final int SOURCE_BLOB = 1; //Dal blob nel cursore
	/**
	 * Each value is the enum constant's name, so it matches the constant as spelled in FILE_TYPE.
	 */
	public static final String TYPE_IMAGE = M2aGlobalConstants.FILE_TYPE.image.name();
	public static final String TYPE_AUDIO = M2aGlobalConstants.FILE_TYPE.audio.name();
	public static final String TYPE_VIDEO = M2aGlobalConstants.FILE_TYPE.video.name();

	public static final String PATH_IMG = "img";

	// Media table columns
	public static final String COL_KEY = "key";
	public static final String COL_CAPTION = "caption";
	public static final String COL_URL = "url";
	public static final String COL_THUMB = "thumb";
	public static final String COL_TYPE = "type";
	public static final String COL_CTYPE = "contentType";
	public static final String COL_EXTENSION = "extension";
	public static final String COL_DURATION = "duration";
	public static final String COL_SOURCE = "source";

	public Media(Cursor c) {
		fillFromCursor(c);
	}

	public Media() {
		
	}
	
	public String getReadableDuration() {
		// Integer division splits the seconds, e.g. 125 gives 2 minutes and 5 seconds, shown as
		// "2:05"; 3600 gives "60:00", as there is no hours part.
		int minutes = duration/60;
		int seconds = duration % 60;
		return String.format("%d:%02d",  minutes, seconds);
	}

	protected void fillFromCursor(Cursor c) {
		
		// A null cursor leaves every field at its default, including source at 0.
		if(c==null) {
			return;
		}

		key = c.getString(c.getColumnIndex(COL_KEY));
		caption = c.getString(c.getColumnIndex(COL_CAPTION));
		url = c.getString(c.getColumnIndex(COL_URL));
		thumb = c.getString(c.getColumnIndex(COL_THUMB));
		type = c.getString(c.getColumnIndex(COL_TYPE));
		contentType = c.getString(c.getColumnIndex(COL_CTYPE));
		extension = c.getString(c.getColumnIndex(COL_EXTENSION));
		duration = c.getInt(c.getColumnIndex(COL_DURATION));
		// The source column is not read; loading from any cursor always sets SOURCE_BLOB.
		source = Media.SOURCE_BLOB;
	}

	@Override
	public int compareTo(Media another) {
		return 0;
	}

	
	/**
	 * source is not part of the printed block.
	 */
	public String toString() {
		String sep = System.getProperty("line.separator");
		String name = this.getClass().getName();
		
		String str = name +" {"+ sep;
		str+=" Key: "+this.key+ sep;
		str+=" Caption: "+this.caption+ sep;
		str+=" Url: "+this.url+ sep;
		str+=" Thumb: "+this.thumb+ sep;
		str+=" Type: "+this.type+ sep;
		str+=" ContentType: "+this.contentType+ sep;
		str+=" Extension: "+this.extension+ sep;
		str+=" Duration: "+this.duration+ sep;
		str+="}";
		
		return str;
	}
	
	
	public void insert(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put(COL_KEY, key);
		values.put(COL_CAPTION, caption);
		values.put(COL_URL, url);
		values.put(COL_THUMB, thumb);
		values.put(COL_TYPE, type);
		values.put(COL_CTYPE, contentType);
		values.put(COL_EXTENSION, extension);
		values.put(COL_DURATION, duration);
		values.put(COL_SOURCE, source);
		// The row id is not returned, so callers cannot tell whether the insert succeeded.
		db.insert("media", null, values);
	}

}
