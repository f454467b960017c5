package com.fenlara.lib.app;

import android.os.AsyncTask;
import android.os.Bundle;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.widget.GenericListActivity;

/**
 * Search results: the items whose title, summary or address contain the query given in
 * "com.fenlara.extra.search". A row opens its item through the parent MainActivity, like the
 * other lists.
 */
public class SearchActivity extends GenericListActivity {
	private static final String TAG = "Search";

	public static final String EXTRA_SEARCH = "com.fenlara.extra.search";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String query = getIntent().getStringExtra(EXTRA_SEARCH);
		setTitle(query);
		// Results are items of every kind, so every sort style is offered.
		listType = BaseItem.TYPE_MIXEDLIST;

		SearchTask task = new SearchTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
	}

	public class SearchTask extends DbListTask {
		DataAdapter dataAdapter = DataAdapter.getInstance(SearchActivity.this.getContext());

		@Override
		protected BaseItemList doInBackground(Object... p) {
			return dataAdapter.searchForSearchActivity((String) p[0]);
		}
	}
}
