/*
 * Reads and writes the app's SQLite content through DbHelper and turns rows into the library's
 * data objects. Every entry has a row in the lookup table holding fields shared by all entries,
 * such as key, parent key, title, icons, coordinates and fave flag. Item and category detail rows
 * join to it on key, and itineraries, media and messages live in their own tables. Most readers
 * build a SQL string, run it through the helper's select, map the cursor into model objects and
 * close it; a few return the raw cursor, which the caller must close. Search suggestions go
 * through a SQLiteQueryBuilder whose projection map renames lookup columns to the search
 * framework's column names.
 */
package com.fenlara.lib.storage.database;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;
import android.util.Log;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Coord;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.MainProvider;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.data.Message;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DbAdapter {
  private static final String TAG = DbAdapter.class.getCanonicalName();

  public static final String TABLE_LOOKUP = "lookuptable";
  public static final String TABLE_ITEM = "item";
  public static final String TABLE_MEDIA = "media";
  public static final String TABLE_CATEGORY = "category";
  public static final String TABLE_ITINERARY = "itinerary";
  public static final String TABLE_ITINERARY_POINTS = "itinerary_points";

  /**
   * Column list for every query on the lookup table, each qualified by the alias l, so any query
   * using it must name the table "AS l". Each column is re-aliased to its bare name so the model
   * constructors can read it by that name.
   */
  private static final String SELECT_LOOKUPTABLE_FIELDS =
		  "l.key AS key, " +
          "l.parentkey AS parentkey, " +
          "l.depth AS depth, " +
          "l.title AS title, " + 
          "l.type AS type, " + 
          "l.style AS style, " + 
          "l.summary AS summary, " +
          "l.iconSquare AS iconSquare, " +
          "l.iconMap AS iconMap, " +
          "l.iconFull AS iconFull, " +
          "l.latitude AS latitude, " +
          "l.longitude AS longitude, " +
          "l.altitude AS altitude, " +
          "l.rating AS rating, " +
          "l.nimages as nimages, " +
          "l.naudios as naudios, " +
          "l.nvideos AS nvideos, " +
          "l.startdate as startdate, " +
          "l.enddate as enddate, " +
          "l.expiration as expiration, " +
          "l.position as position, " +
          "l.isfave as isfave, " +
          "l.augmentedReality as augmentedReality, " + 
          "l.availabilityStatus as availabilityStatus, " + 
          "l.externalId as externalId";
		  
  /**
   * Fully qualified lookup columns, used as targets in the search projection map.
   */
  private static final String COL_KEY = TABLE_LOOKUP + ".key";
  private static final String COL_TITLE = TABLE_LOOKUP + ".title";
  private static final String COL_SUMMARY = TABLE_LOOKUP + ".summary";
  private static final String COL_TYPE = TABLE_LOOKUP + ".type";

  /**
   * Left null if the constructor's try block fails, and every method below then fails on first
   * use.
   */
  DbHelper mOpenHelper;

  /**
   * Maps suggestion column names to lookup table expressions, built once per adapter.
   */
  private HashMap<String, String> mColumnMap;

  /**
   * Any exception while building the map or the helper is logged and swallowed, so the adapter is
   * still returned even when half built.
   */
  public DbAdapter(Context context) {
    try {
      mColumnMap = buildColumnMap(context);
      mOpenHelper = new DbHelper(context);
    } catch (Exception e) {
      M2ALog.e(TAG, "Error creating a DbAdapter: " + Log.getStackTraceString(e));
    }
  }

  /**
   * Same as the other constructor, but the helper opens the database at dbPath and is given
   * requiredVersion.
   */
  public DbAdapter(Context context, String dbPath, int requiredVersion) {
    try {
      mColumnMap = buildColumnMap(context);
      mOpenHelper = new DbHelper(context, dbPath, requiredVersion);
    } catch (Exception e) {
      M2ALog.e(TAG, "Error creating a DbAdapter: " + Log.getStackTraceString(e));
    }
  }

  public void initialSetup() {
    mOpenHelper.initialSetup();
  }

  /**
   * Plain equality on key, unlike the MATCH lookups below. The cursor is returned as is, and the
   * caller owns and must close it.
   */
  public Cursor getBaseItem(String key) {
    String query = "SELECT " + SELECT_LOOKUPTABLE_FIELDS + " " 
                      + "FROM " + TABLE_LOOKUP + " AS l  "
                      + "WHERE key=" + DatabaseUtils.sqlEscapeString(String.valueOf(key));

    return mOpenHelper.select(query);
  }
  
  /**
   * Joins lookup and item rows on key, so an entry with no item row yields null.
   */
  public Item getItem(String key) {
	    // MATCH is SQLite's full-text operator. Wrapping the key in double quotes makes it a
	    // phrase query, and sqlEscapeString then adds single quotes: key abc becomes '"abc"'.
	    String query = "SELECT " + SELECT_LOOKUPTABLE_FIELDS + ", "
		          					+ "i.description AS description, "
		          					+ "i.banner AS banner, "
		                            + "i.email AS email, "
                               		+ "i.telephone AS telephone, "
                               		+ "i.price AS price, "
                               		+ "i.hours AS hours, "
                               		+ "i.url AS url, "
                               		+ "i.street AS street, "
                               		+ "i.city AS city, "
                               		+ "i.country AS country, "
                               		+ "i.zipcode AS zipcode, "
                               		+ "i.more AS more, "
                               		+ "i.bookingLink AS bookingLink "                               
	                         + "FROM " + TABLE_LOOKUP + " AS l, " + TABLE_ITEM + " AS i " 
                             + "WHERE l.key = i.key " 
                             + "AND l.key MATCH " + DatabaseUtils.sqlEscapeString("\"" + key + "\"") + " "
                             + "LIMIT 1";
	    
	    Item item = null;
	    Cursor cursor = mOpenHelper.select(query);
        if (cursor == null) return null;
        // Only the first row is used; with zero rows the method returns null.
        if (cursor.getCount() > 0) {
        	cursor.moveToFirst();
        	item = new Item(cursor);
        }
        cursor.close();

        return item;
   }
  
  /**
   * Static and given an open database, so it can run on any SQLiteDatabase handle and not only
   * this adapter's helper. Only the item and lookup tables are touched.
   */
  public static void emptyRssCategory(String key, SQLiteDatabase db) {
	    com.fenlara.lib.util.Log.d(TAG, "Deleting all items of the RSS category with key: " + key);
	    // get the keys of the category's children from the lookup table
	    String where = "parentkey=?";
	    String columns[] = { "key" };
	    
		Cursor cursor = db.query(TABLE_LOOKUP, columns, where, new String[] {key}, null, null, null);
		// If the category has no children nothing is deleted, including the lookup rows.
		if (cursor != null && cursor.moveToFirst()) {
			int colid = cursor.getColumnIndex("key");
			while (!cursor.isAfterLast()) {
				String itemKey = cursor.getString(colid);

				//delete the child's item row
				db.delete(TABLE_ITEM, "key=?", new String[] {itemKey});
				cursor.moveToNext();
            }
			
			//finally, delete the children from the lookup table
		    db.delete(TABLE_LOOKUP,
		                  "parentkey=?",
		                  new String[] {key});
		}
		if (cursor != null) {
			cursor.close();
		}
	}

  public void emptyRssCategory(String key) {
	  emptyRssCategory(key, mOpenHelper.getWritableDatabase());
  }
  
  /**
   * Same pattern as getItem but joined to the category table; returns null when no category row
   * matches.
   */
  public Category getCategory(String key) {
	    String query = "SELECT " + SELECT_LOOKUPTABLE_FIELDS + ", "                            
                				+ "c.description AS description, "
		          				+ "c.url AS url, "
		          				+ "c.banner AS banner, "
                               	+ "c.availability AS availability, "
                               	+ "c.itinerary AS itinerary "
	                     + "FROM " + TABLE_LOOKUP + " AS l, " + TABLE_CATEGORY + " AS c " 
                         + "WHERE l.key = c.key " 
                         + "AND l.key MATCH " + DatabaseUtils.sqlEscapeString("\"" + key + "\"") + " "
                         + "LIMIT 1";
	    
	    Category category = null;
	    Cursor cursor = mOpenHelper.select(query);
        if (cursor == null) return null;
        if (cursor.getCount() > 0) {
        	cursor.moveToFirst();
        	category = new Category(cursor);
        }
        cursor.close();

        return category;
   }
  
  /**
   * The argument is placed inside one pair of single quotes, so a caller wanting several keys must
   * pass them joined by "','": the input a','b becomes IN ('a','b'). Returns the parent key of
   * each matching category.
   */
  public List<String> getCategoryParentList(String parentKeysCommaSeparated) {
	    String query = "SELECT l.parentkey" + " "                            
                				+ "FROM " + TABLE_LOOKUP + " AS l, " + TABLE_CATEGORY + " AS c " 
                         		+ "WHERE l.key = c.key " 
                         		+ "AND l.key in ('" + parentKeysCommaSeparated + "') ";
	    
	    List<String> categoryParents = new ArrayList<String>();
	    Cursor cursor = mOpenHelper.select(query);
        if (cursor == null) return categoryParents;
        
        // No moveToFirst is called here, so reading starts from the position select returns the
        // cursor in.
        while (!cursor.isAfterLast()) {
        	categoryParents.add(cursor.getString(0));
        	cursor.moveToNext();
        }
        
        cursor.close();

        return categoryParents;
   }
  
  /**
   * Same lookup as getCategoryParentList, but collects each matching category's title.
   */
  public List<String> getCategoryList(String parentKeysCommaSeparated) {
	    String query = "SELECT l.title" + " "                            
                				+ "FROM " + TABLE_LOOKUP + " AS l, " + TABLE_CATEGORY + " AS c " 
                         		+ "WHERE l.key = c.key " 
                         		+ "AND l.key in ('" + parentKeysCommaSeparated + "') ";
	    
	    List<String> categoryTitles = new ArrayList<String>();
	    Cursor cursor = mOpenHelper.select(query);
        if (cursor == null) return categoryTitles;
        
        while (!cursor.isAfterLast()) {
        	categoryTitles.add(cursor.getString(0));
        	cursor.moveToNext();
        }
        
        cursor.close();

        return categoryTitles;
   }

  /**
   * The argument is put in parentheses as a whole SQL condition ANDed onto the join, not treated
   * as a key list.
   */
  public Cursor getCatPickerList(String parentKeysCommaSeparated) {
	    String query = "SELECT "+ SELECT_LOOKUPTABLE_FIELDS +
                				" FROM " + TABLE_LOOKUP + " AS l, " + TABLE_CATEGORY + " AS c " 
                         		+ " WHERE l.key = c.key AND " 
                         		+ "(" + parentKeysCommaSeparated +")";

      Cursor result = mOpenHelper.select(query);
      if (result == null) return null;

      // An empty result is turned into null, so a non-null return is always positioned on its
      // first row and must be closed by the caller.
      if (!result.moveToFirst()) {
        result.close();
        return null;
      }

      return result;
  }
  
  /**
   * The argument is the body of a WHERE clause on the itinerary table aliased i, for example
   * "i.parentkey='x'".
   */
  public ArrayList<Itinerary> getItinerariesByQuery(String query) {
	  String select_itinerary_fields = 
			  "i._id AS _id, " +			  		
			  		"i.parentkey AS parentkey, " +
			  		"i.color AS color, " +
			  		"i.alpha AS alpha, " +
			  		"i.thickness AS thickness ";

	  String query_ = "SELECT " + select_itinerary_fields + " "
                     + "FROM " + TABLE_ITINERARY + " AS i  "
                     + "WHERE " + query;
	  ArrayList<Itinerary> itineraries = new ArrayList<Itinerary>();
	  
	  Cursor cursor = mOpenHelper.select(query_);
	  if (cursor == null) return itineraries;

	  while (!cursor.isAfterLast()) {
		  Itinerary itinerary = new Itinerary(cursor);
		  
		  // Duplicates are detected through Itinerary's equals, so rows it considers equal keep
		  // only the first one.
		  if (!itineraries.contains(itinerary)) {
			  try {
				  itinerary.setPointList(getItineraryPoints(itinerary.id));
			  } catch (Exception e) {
				  M2ALog.e(TAG, Log.getStackTraceString(e));
			  }
			  
			  itineraries.add(itinerary);
		  }

		  cursor.moveToNext();
	  }

      cursor.close();

      return itineraries;
  }
  
  /**
   * Builds one "parentkey=?" per key joined by OR and binds the keys as arguments: three keys give
   * "parentkey=? OR parentkey=? OR parentkey=?". With no keys the selection is empty, so the query
   * has no WHERE clause and returns every itinerary row.
   */
  public ArrayList<Itinerary> getItineraryListByKeys(String... keys) {
	  StringBuilder where = new StringBuilder("");
	  for (int i = 0; i < keys.length; i++) {
		  if (i > 0) {
			  where.append(" OR ");
		  }
		  where.append("parentkey=?");
	  }
	  Cursor c = mOpenHelper.getReadableDatabase().query(TABLE_ITINERARY, null, where.toString(), keys, null, null, null);
	  
	  ArrayList<Itinerary> itineraries = new ArrayList<Itinerary>();
	  if (c != null) {

		  // moveToNext from the initial position visits every row starting at the first. Unlike
		  // getItinerariesByQuery, a failure loading points is not caught here.
		  while (c.moveToNext()) {
			  Itinerary itinerary = new Itinerary(c);
			  if (!itineraries.contains(itinerary)) {
				  itinerary.setPointList(getItineraryPoints(itinerary.id));
				  itineraries.add(itinerary);
			  }
		  }
		  
		  c.close();
	  }
	  
	  return itineraries;
  }
  
  public ArrayList<Itinerary> getItinerariesOfCategory(String categoryKey) {
	  return getItinerariesByQuery("i.parentkey=" + DatabaseUtils.sqlEscapeString(String.valueOf(categoryKey)) + " ");
  }
  
  /**
   * Point rows store the itinerary id in their key column as text. Points come back in the order
   * the query yields them, since no ORDER BY is given.
   */
  public ArrayList<Coord> getItineraryPoints(long itineraryId) {
	  Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE_ITINERARY_POINTS, null, "key=?", new String[] {String.valueOf(itineraryId)}, null, null, null);	  
	  ArrayList<Coord> points = new ArrayList<Coord>();
	  
	  if (cursor != null) {
		  while (cursor.moveToNext()) {
			  double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
			  double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
			  Coord c = new Coord(latitude, longitude);
			  points.add(c);
		  }
		  
		  cursor.close();
	  }	  
	  
	  return points;  
  }
  
 /**
  * Both key and type must match exactly; duplicate rows, judged by Media's equals, are dropped.
  */
 public List<Media> getMedia(String key, String type) {
   String query =
        "SELECT key, caption, type, contentType, extension, url, thumb, source, duration "
        + " FROM " + TABLE_MEDIA
            + " WHERE key = " + DatabaseUtils.sqlEscapeString(String.valueOf(key))
                    + " AND type = " + DatabaseUtils.sqlEscapeString(String.valueOf(type));

    com.fenlara.lib.util.Log.d(TAG, "sql");

    List<Media> mediaList = new ArrayList<Media>();
    Cursor cursor = mOpenHelper.select(query);
    if (cursor == null) return mediaList;

    while (!cursor.isAfterLast()) {
      Media media = new Media(cursor);
      if (!mediaList.contains(media)) mediaList.add(media);
      cursor.moveToNext();
    }

    cursor.close();

    return mediaList;
  }

  /**
   * Appending * makes a full-text prefix search: text "rom" matches words starting with rom.
   * Returns null when nothing matches.
   */
  public Cursor getItemMatches(String text, String[] columns) {
    String selection = SearchManager.SUGGEST_COLUMN_TEXT_1 + " MATCH ?";
    String[] selectionArgs = {text+"*"};	
    return query(selection, selectionArgs, columns);
  }

  public void setFave(String key, boolean fave) {
    // The flag is stored as 1 or 0, which getFaves tests with isfave=1.
    int num = fave ? 1 : 0;	
    String query = "UPDATE " + TABLE_LOOKUP
        + " SET "
        + "isfave" + "=" + num
        + " WHERE key MATCH " + DatabaseUtils.sqlEscapeString("\"" + key + "\"");
    
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    com.fenlara.lib.util.Log.d(TAG, "Q: " + query);
    db.execSQL(query);
  }

  /**
   * Returns an empty list rather than null when the select yields no cursor.
   */
  public BaseItemList getFaves() {
    String query = "SELECT " + SELECT_LOOKUPTABLE_FIELDS +
                " FROM " + TABLE_LOOKUP + " AS l " + " WHERE " + "isfave" + "=1";

    BaseItemList baseItems;
    Cursor cursor = mOpenHelper.select(query);

    if (cursor == null) {
      baseItems = new BaseItemList();
    } else {
      baseItems = new BaseItemList(cursor);
      cursor.close();
    }

    return baseItems;
  }

  /**
   * The argument is the WHERE clause body over the lookup table aliased l.
   */
  public BaseItemList getListByQuery(String query) {
    String innerQuery = query;
    query = "SELECT " + SELECT_LOOKUPTABLE_FIELDS +
                " FROM " + TABLE_LOOKUP + " AS l " + " WHERE " + innerQuery;

    BaseItemList baseItems;
    Cursor cursor = mOpenHelper.select(query);

    if (cursor == null) {
      baseItems = new BaseItemList();
    } else {
      baseItems = new BaseItemList(cursor);
      cursor.close();
    }

    return baseItems;
  }

  public SQLiteDatabase getReadableDatabase() {
    return mOpenHelper.getReadableDatabase();
  }
  
  public SQLiteDatabase getWritableDatabase() {
	    return mOpenHelper.getWritableDatabase();
	  }
  
  /**
   * Lists the children of a category by phrase-matching parentkey, then drops expired entries.
   */
  protected BaseItemList getUnsortedList(String categoryKey) {
		M2ALog.d(TAG, String.format("getUnsortedList() with baseKey: %s", categoryKey));

		String sql = String.format(
				"SELECT %s FROM %s AS l WHERE parentkey MATCH %s",
				SELECT_LOOKUPTABLE_FIELDS, TABLE_LOOKUP,
				DatabaseUtils.sqlEscapeString("\"" + categoryKey + "\""));

		BaseItemList itemList;
		Cursor cursor = mOpenHelper.select(sql);

		if (cursor == null) {
			itemList = new BaseItemList();
		} else {
			itemList = new BaseItemList(cursor);
			cursor.close();
		}
		
		// skip items whose expiration date has passed
		BaseItemList filteredList = new BaseItemList();
		Date now = new Date();
		for (BaseItem item : itemList) {
			// Entries with no expiration date are kept, and so is one expiring exactly now, since
			// only a strictly earlier date is skipped.
			if (item.expirationDate != null) {
				if (item.expirationDate.compareTo(now) < 0)
					continue;				
			}

			filteredList.add(item);
		}

		return filteredList;
	}

  protected BaseItemList unsortedSearch(String searchKey) {
      // escape single quotes so the search text stays inside the string literal
      String escapedKey = searchKey == null ? null : searchKey.replace("'", "''");
      String query = "SELECT " + SELECT_LOOKUPTABLE_FIELDS + " "
              + "FROM " + TABLE_LOOKUP + " AS l "
              + "WHERE title LIKE '%" + escapedKey + "%'";

	  Log.v(TAG, query);
      return getBaseItemsFromQuery(query);
  }
	
  /**
   * Unions the title-and-summary search with the location search, both built by DbQuery.Builder,
   * and maps the combined rows.
   */
  protected BaseItemList unsortedGlobalSearchWithAllChecks(String searchKey) {
	  	BaseItemList result;
	    String querySearchOnItemTable, querySearchOnLocationTable, finalQuery;     
			//search query from item table (search on location)
	    	querySearchOnLocationTable = DbQuery.Builder.buildQueryForTotalSearch_FromLocation(searchKey);
			//search query from item table (search on title and summary)
	    	querySearchOnItemTable = DbQuery.Builder.buildQueryForTotalSearch_FromTitleAndSummary(searchKey);
    		
			//deploy union between the two queries
	    	finalQuery = DbQuery.Builder.buildUnionBetweenQueries(querySearchOnItemTable, querySearchOnLocationTable);
	    	result = getBaseItemsFromQuery(finalQuery);
	    	return result;
  }
  
  protected BaseItemList unsortedSearchItemWithFromLocation(String searchKey) {
		//search query from item table (search on location)
	  	String querySearchOnLocationTable = DbQuery.Builder.buildQueryForTotalSearch_FromLocation(searchKey);
	  	return getBaseItemsFromQuery(querySearchOnLocationTable);	   	  	
  	}

  protected BaseItemList unsortedSearchFromTitleAndSummary(String searchKey) {
      //search query from item table (search on title and summary)
	    String querySearchOnItemTable = DbQuery.Builder.buildQueryForTotalSearch_FromTitleAndSummary(searchKey);
	    Log.d(TAG, "unsortedSearchFromTitleAndSummary: " + querySearchOnItemTable);
	    return getBaseItemsFromQuery(querySearchOnItemTable);
  }
  
  /**
   * Shared by the search methods; unlike getFaves and getListByQuery it builds the list with the
   * extra true argument.
   */
  protected BaseItemList getBaseItemsFromQuery(String query) {
		BaseItemList baseItems;
		Cursor cursor = mOpenHelper.select(query);

		if (cursor == null) {
			baseItems = new BaseItemList();
		} else {
			baseItems = new BaseItemList(cursor, true);
			cursor.close();
		}

		return baseItems;
  	}
  
  /**
   * The built SQL string is only logged; the actual query is issued separately with the same
   * arguments.
   */
  private Cursor query(String selection, String[] selectionArgs, String[] columns) {
    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    builder.setTables(TABLE_LOOKUP);
    // With a projection map each requested column is rewritten to its mapped expression, and
    // SQLiteQueryBuilder rejects a requested column that is not in the map.
    builder.setProjectionMap(mColumnMap);

    String q = builder.buildQuery(columns, selection, selectionArgs, null, null, null, null);
    com.fenlara.lib.util.Log.d(TAG, "Q: "+q);
    Cursor cursor=
        builder.query(mOpenHelper.getReadableDatabase(),
            columns, selection, selectionArgs, null, null, null);

    // A cursor with no rows is closed and null returned, so callers receive either null or a
    // cursor on its first row.
    if (cursor == null) {
      return null;
    } else if (!cursor.moveToFirst()) {
      cursor.close();
      return null;
    }
    return cursor;
  }

  /**
   * Repeated puts for the same key replace the value with an identical one, so the map ends with
   * seven entries.
   */
  private static HashMap<String, String> buildColumnMap(Context context) {
    HashMap<String, String> map = new HashMap<String, String>();
    String URI = MainProvider.getContentUri(context).toString();
    addAlias(map, BaseColumns._ID, "rowid");
    addAlias(map, SearchManager.SUGGEST_COLUMN_TEXT_1, COL_TITLE);
    addAlias(map, SearchManager.SUGGEST_COLUMN_TEXT_2, COL_SUMMARY);    
    addAlias(map, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, COL_KEY);
    // A quoted constant made of the provider's content URI followed by item, so every suggestion
    // row carries the same data string. Each row's own key comes through
    // SUGGEST_COLUMN_INTENT_DATA_ID.
    addAlias(map, SearchManager.SUGGEST_COLUMN_INTENT_DATA, "'" + URI+TABLE_ITEM+ "'");
    addAlias(map, SearchManager.SUGGEST_COLUMN_TEXT_1, COL_TITLE);
    addAlias(map, SearchManager.SUGGEST_COLUMN_TEXT_2, COL_SUMMARY);
    addAlias(map, "title", COL_TITLE);
    addAlias(map, "type", COL_TYPE);
    return map;
    }

  private static void addAlias(HashMap<String, String> map, String from, String to) {
    // addAlias(map, "title", "lookuptable.title") stores "lookuptable.title AS title" under
    // "title", keeping the requested name in the result.
    map.put(from, to+" AS "+from);
  }

  /**
   * One url column holding each distinct value from the three lookup icon columns and the media
   * url and thumb columns. NULL values are not filtered out, and the caller must close the cursor.
   */
  public Cursor getAllImages() {
    String query = "SELECT DISTINCT * FROM (" + 
                  "SELECT DISTINCT iconFull AS url " + "FROM " + TABLE_LOOKUP +
                  " UNION SELECT DISTINCT iconMap AS url " + "FROM " + TABLE_LOOKUP +
                  " UNION SELECT DISTINCT iconSquare AS url " + "FROM " + TABLE_LOOKUP +
                  " UNION SELECT DISTINCT url AS url " + "FROM " + TABLE_MEDIA+
                  " UNION SELECT DISTINCT thumb AS url " + "FROM " + TABLE_MEDIA+
                  ")";

    return mOpenHelper.select(query);
  }

  /**
   * Empty string when no "currentlang" preference has been stored.
   */
  public String getContentLanguage() {
    return mOpenHelper.getPref("currentlang", "");
  }
  
  /**
   * Ordering is on the stored published value, newest first under its sort order, and equal
   * messages are dropped through Message's equals.
   */
  public List<Message> getAllMessages() {
	    //messages table --> type, title, published, read
	    String query = "SELECT * FROM messages ORDER BY published DESC";

	    List<Message> messageList = new ArrayList<Message>();
	    Cursor cursor = mOpenHelper.select(query);
	    if (cursor == null) return messageList;

	    while (!cursor.isAfterLast()) {
	      Message message = new Message(cursor);
	      if (!messageList.contains(message)) messageList.add(message);
	      cursor.moveToNext();
	    }

	    cursor.close();

	    return messageList;  	
  }
  
  public void insertMessage(Message message){  	
	ContentValues contentValues = new ContentValues();
	contentValues.put("type", message.getType());  	
	contentValues.put("title", message.getTitle());
  	// published is stored in the form produced by getPublishedString, which is the value
  	// getAllMessages and getLastMessageDate sort on.
  	contentValues.put("published", message.getPublishedString());
  	contentValues.put("read", message.getReadInt());
  	
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    db.insert("messages", null, contentValues);
  }
  
  public void setAllMessagesRead() {	    
      // Marks every message read in one statement.
      String query = "UPDATE messages SET read = 1";
	    
	    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	    db.execSQL(query);
  }
  
  /**
   * Returns the empty string when the cursor is null or has no rows, otherwise the highest
   * published value.
   */
  public String getLastMessageDate() {
	    String date = "";
	  	//messages table --> type, title, published, read
	    String query = "SELECT published FROM messages ORDER BY published DESC LIMIT 1";
		    
	    Cursor cursor = mOpenHelper.select(query);
	    
	    if (cursor != null && cursor.getCount() != 0) {
	        date = cursor.getString(0);
	    }
	    if (cursor != null) {
	    	cursor.close();
	    }
		
		return date;
  }

 }
