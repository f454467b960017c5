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
	 * params[0] must be the category key String and params[1] the sort style Integer; fewer
	 * entries throw. Only the second part of the returned pair is handed back.
	 */
	@Override
	protected BaseItemList doInBackground(Object... params) {
		String categoryKey = ((String) params[0]);
		Integer sortStyle = ((Integer) params[1]);
		return dataAdapter.retrieveAndSortBaseItemsFromDB(categoryKey, sortStyle).second;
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
