/*
 * Process-wide entry point to the local database, holding one DbAdapter behind a single static
 * instance. Most methods pass straight through to DbAdapter. A few add logic: turning item lists
 * into key arrays, retrying RSS categories through a refresh, and updating items on one writable
 * database. retrieveAndSortBaseItemsFromDB descends through chains of categories that hold only
 * one sub-list, then sorts the final list.
 */
package com.fenlara.lib.storage.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.data.Message;
import com.fenlara.lib.data.RSSAdapter;

import java.util.ArrayList;
import java.util.List;

public class DataAdapter {

	/**
	 * Created once per DataAdapter, so a reset instance also gets a new DbAdapter.
	 */
	private DbAdapter dbAdapter;

	/**
	 * Shared by every caller until getInstance is called with reset set to true.
	 */
	private static DataAdapter mDataAdapter;

	// With reset the instance is recreated; without it the shared one is returned
	public static DataAdapter getInstance(Context context, boolean reset) {
		if (reset) {
			mDataAdapter = null;
		}
		return getInstance(context);
	}

	/**
	 * The context matters only when the instance is first created. Later calls return the existing
	 * adapter and ignore the argument.
	 */
	public static DataAdapter getInstance(Context context) {
		if (mDataAdapter == null) {
			mDataAdapter = new DataAdapter(context);
		}
		return mDataAdapter;
	}

	protected DataAdapter(Context context) {
		dbAdapter = new DbAdapter(context);
	}

	public Item getItem(String key) {
		return dbAdapter.getItem(key);
	}

	public Cursor getBaseItem(String key) {
		return dbAdapter.getBaseItem(key);
	}

	public Cursor getAllImages() {
		return dbAdapter.getAllImages();
	}

	public Cursor getCatPickerList(String key) {
		return dbAdapter.getCatPickerList(key);
	}

	public ArrayList<Itinerary> getItinerariesOfCategory(String catKey) {
		return dbAdapter.getItinerariesOfCategory(catKey);
	}

	public ArrayList<Itinerary> getItinerariesByQuery(String query) {
		return dbAdapter.getItinerariesByQuery(query);
	}

	public ArrayList<Itinerary> getItinerariesByItems(@NonNull List<BaseItem> baseItemList) {
		// Keys keep the list's order. An empty list passes an empty array.
		String[] itemKeyArray = new String[baseItemList.size()];
		for (int i = 0; i < baseItemList.size(); i++) {
			itemKeyArray[i] = baseItemList.get(i).key;
		}
		return dbAdapter.getItineraryListByKeys(itemKeyArray);
	}

	public Category getCategory(String key) {
		return dbAdapter.getCategory(key);
	}

	public List<String> getCategoryList(String key) {
		return dbAdapter.getCategoryList(key);
	}

	public List<String> getCategoryParentList(String key) {
		return dbAdapter.getCategoryParentList(key);
	}

	public BaseItemList getList(Category category) {
		return getList(category, 0);
	}

	/**
	 * A null category yields an empty, non-error list. An RSS category whose stored list is empty
	 * is retried through getRssList.
	 */
	private BaseItemList getList(Category category, int timeSinceUpdate) {
		BaseItemList baseItems;

		if (category != null) {
			baseItems = dbAdapter.getUnsortedList(category.key);

			if (baseItems.size() == 0 && BaseItem.isRss(category.type)) {
				baseItems = getRssList(category);
			}
		} else {
			baseItems = new BaseItemList();
		}
		return baseItems;
	}

	public BaseItemList getRssList(Category category) {
		// The refresh writes through the same writable database the reread then uses. If the
		// category is still empty afterwards, the list is flagged as an error, not returned
		// silently empty.
		RSSAdapter.refreshIfNeeded(category, dbAdapter.getWritableDatabase());
		BaseItemList baseItems = dbAdapter.getUnsortedList(category.key);
		if (baseItems.size() == 0)
			baseItems.error = true;
		return baseItems;
	}

	public BaseItemList search(String query) {
		return unsortedSearch(query);
	}

	public BaseItemList searchForSearchActivity(String query) {
		return dbAdapter.unsortedGlobalSearchWithAllChecks(query);
	}

	protected BaseItemList unsortedSearch(String query) {
		return dbAdapter.unsortedSearch(query);
	}

	public void setFave(String key, boolean fave) {
		dbAdapter.setFave(key, fave);
	}

	public BaseItemList getFaves() {
		return dbAdapter.getFaves();
	}

	public BaseItemList getListByQuery(String query) {
		return dbAdapter.getListByQuery(query);
	}

	public List<Media> getMedia(String itemKey, String type) {
		return dbAdapter.getMedia(itemKey, type);
	}

	public Cursor getItemMatches(String query, String[] columns) {
		return dbAdapter.getItemMatches(query, columns);
	}

	public String getContentLanguage() {
		return dbAdapter.getContentLanguage();
	}

	public List<Message> getAllMessages() {
		return dbAdapter.getAllMessages();
	}

	public void insertMessage(Message message) {
		dbAdapter.insertMessage(message);
	}

	public void setAllMessagesRead() {
		dbAdapter.setAllMessagesRead();
	}

	public String getLastMessageDate() {
		return dbAdapter.getLastMessageDate();
	}

	/**
	 * Each item writes itself through one shared writable database handle, in list order.
	 */
	public void updateItems(List<BaseItem> baseItems) {
		SQLiteDatabase writableDatabase = dbAdapter.getWritableDatabase();
		for (BaseItem baseItem : baseItems) {
			baseItem.update(writableDatabase);
		}
	}

	@NonNull
	public Pair<Category, BaseItemList> retrieveAndSortBaseItemsFromDB(String categoryKey, Integer sort) {
		Category category = getCategory(categoryKey);

		BaseItemList baseItems = getList(category);

		while (hasCategoryOneSubcategory(category, baseItems)) {
			// The single child's key is looked up as a category, so a child that is not a category
			// ends the loop with a null category and an empty list.
			category = getCategory(baseItems.get(0).key);
			baseItems = getList(category);
		}

		baseItems.sort(sort.intValue());
		return new Pair<>(category, baseItems);
	}

	/**
	 * True only for a non-null, non-RSS category with exactly one child that is itself a list.
	 */
	public boolean hasCategoryOneSubcategory(Category category, BaseItemList baseItems) {
		return (category != null) && (!BaseItem.isRss(category.type)) && (baseItems.size() == 1)
				&& (baseItems.get(0).isList());
	}

	public BaseItemList unsortedSearchItemWithFromLocation(String query) {
		return dbAdapter.unsortedSearchItemWithFromLocation(query);
	}

	public BaseItemList unsortedSearchFromTitleAndSummary(String query) {
		return dbAdapter.unsortedSearchFromTitleAndSummary(query);
	}

}
