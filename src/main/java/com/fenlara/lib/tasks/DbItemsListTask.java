package com.fenlara.lib.tasks;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.m2acore.widgets.ProgressAsyncTask;

public class DbItemsListTask extends ProgressAsyncTask {
	DataAdapter dataAdapter = DataAdapter.getInstance(M2aApp.getInstance());
	private final DatabaseRetrieverCallbackI callback;
	private Category category = null;

	public DbItemsListTask(DatabaseRetrieverCallbackI callback) {
		this.callback = callback;
	}


	/**
	 * params[0] must be the itinerary key String and params[1] the item type Integer; fewer
	 * entries throw. Only the second part of the returned pair is handed back.
	 */
	@Override
	protected BaseItemList doInBackground(Object... params) {
		String itineraryKey = ((String) params[0]);
		Integer itemType = ((Integer) params[1]);
		return (BaseItemList) dataAdapter.retrieveAndSortBaseItemsFromDB(itineraryKey, itemType).second;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		callback.onDatabaseItemsRetrieved(result);
	}



	public interface DatabaseRetrieverCallbackI {
		void onDatabaseItemsRetrieved(Object... args);
	}

}
