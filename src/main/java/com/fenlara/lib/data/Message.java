package com.fenlara.lib.data;

import android.database.Cursor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message class need for display all alerts inside the app.
 * 
 */
public class Message {
	
	public static final String NEW_MESSAGES_PREF = "newMessages";

	public static final String PREF_MESSAGES = "messagePreferences";
	public static final String LAST_MODIFIED_PREF = "lastModified";


	private String type;
	private String title;
	private Date published;
	private boolean read;
	
	public Message(Cursor c) {
		fillFromCursor(c);
	}

	public Message(JSONObject jObj) {
		fillFromJSON(jObj);
	}
	
	private void fillFromCursor (Cursor c) {
		if(c==null) {
			return;
		}
		
		type = c.getString(c.getColumnIndex("type"));
		title = c.getString(c.getColumnIndex("title"));
		
		String dateTime = c.getString(c.getColumnIndex("published"));
		published = getDate(dateTime);
		read = getBoolean(c.getInt(c.getColumnIndex("read")));
		
	}
	
	private void fillFromJSON(JSONObject jObj) {
		if(jObj==null) {
			return;
		}		
		
		try {
			type  = jObj.getString("type");
    		title = jObj.getString("title");
    		
    		// On a JSON or parse failure the exception is ignored, so fields not yet set stay null
    		// and published may be null; isNewer then reports false, so such a message is not stored.
    		String isoDateTime = jObj.getString("published");
    		published = parseISO8601(isoDateTime);
    		
		} catch (JSONException e) {
		} catch (ParseException e) {
		}
		
		// Messages read from JSON always start unread.
		read = false;
	}	
	
	
	private Date parseISO8601(String isoDateTime) throws ParseException
	{
		// The input needs milliseconds and must end either in "Z" or in a six-character offset.
		// "Z" becomes "GMT-00:00", and "...05.678+02:00" becomes "...05.678GMT+02:00", which the Z
		// pattern accepts when parsing.
		if (isoDateTime.endsWith("Z")) {
			//sostituisce la Z finale con l'offset GMT esplicito
			isoDateTime = isoDateTime.substring(0, isoDateTime.length()-1) + "GMT-00:00" ;
		} else {
			//inserisce "GMT" davanti all'offset numerico finale
		    isoDateTime = isoDateTime.substring(0, isoDateTime.length()-6) + "GMT" + isoDateTime.substring(isoDateTime.length()-6, isoDateTime.length());
		}
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
		return formatter.parse(isoDateTime);
	}

	private String getFormattedDateTime(Date date)
	{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		return formatter.format(date);
	}	
	
	
	/**
	 * Ritorna un oggetto Date, partendo dalla stringa
	 * formato per creare la data
	 * qualsiasi data non corretta storicizzo la data di default
	 * @param formattedDateTime
	 * @return
	 */
	private Date getDate(String formattedDateTime)
	{
		// If the string does not parse, the current time is kept. The format has no zone, so the
		// default time zone applies.
		Date date = new Date();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		
		try {
			date = formatter.parse(formattedDateTime);
		} catch (ParseException e) {
		}
		return date;
		
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public Date getPublished() {
		return published;
	}
	
	public String getPublishedString() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		return formatter.format(published);
	}	
	
	public String getFormattedDateString() {
		
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.getDefault());
		return formatter.format(published);
	}


	public int getReadInt() {
		return getSqlBoolean(read);
	}


	public boolean isRead() {
		return read;
	}
	
	/**
	 * True if the publication date is "newer".
	 * Work only for compatible formats
	 * @param publicationDate
	 * @return
	 */
	public boolean isNewer(String publicationDate) {
		if (published == null) {
			return false;
		}
		
		String localPublished = getPublishedString();
		
		// Comparing the strings works because this format is fixed-width and zero-padded. The
		// result is true only when the stored date is later than the argument.
		if (localPublished.compareTo(publicationDate) > 0) {
			return true;
		}
		return false;
	}
	
	

	private boolean getBoolean(int dbVal) {
		// Only 1 counts as read, and getSqlBoolean writes 1 or 0 back.
		if (dbVal == 1) {
			return true;
		} 
		return false;
	}	
	
	private int getSqlBoolean(boolean boolVal) {
		if (boolVal) {
			return 1;
		} 
		return 0;
	}
	
	
}
