/*
 * Runs first-time app configuration as an AsyncTask, doing work only when the DbHelper built in
 * onPreExecute reports that initialization is needed. The background step parses bundled XML into
 * a multimap keyed by item-type ordinal. It fills SQLite from that map, restores the list returned
 * by initialSetup, then downloads audio, icons, a grid background image and big images. All work
 * after parsing goes through one fixed thread pool, and the pool's shutdown state doubles as the
 * stop flag: isTerminating() reports it, and the skip button's terminate() sets it. onPostExecute
 * calls the completion callback whether setup succeeded, failed or was skipped.
 */
package com.fenlara.lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenlara.core.interfaces.TerminableProcess;
import com.fenlara.core.structures.M2aMultiMap;
import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.addons.trackers.M2ATrackersBusiness;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.dialogs.AppModeAlertDialog;
import com.fenlara.lib.parsers.FixedXMLParse;
import com.fenlara.lib.personalization.FixedXMLProperties;
import com.fenlara.lib.storage.database.DbGenerator;
import com.fenlara.lib.storage.database.DbHelper;
import com.fenlara.lib.storage.database.GetDownloadCallable;
import com.fenlara.lib.storage.database.GetItineraryDownloadCallable;
import com.fenlara.lib.storage.database.GetRssDownloadCallable;
import com.fenlara.lib.widget.ConfigurationProgressUpdateDelegate;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.xmlpull.v1.XmlPullParserException;

public class ConfigurationProcess extends AsyncTask<Void, Void, Void> implements TerminableProcess {
	private static final String TAG = ConfigurationProcess.class.getName();
	/**
	 * Pool size, so at most five downloads or DB-filling tasks run at the same time.
	 */
	private static final int NTHREDS = 5;

	private M2aMultiMap<Integer, Object> parsedObjectMap;
	private final WeakReference<Activity> activityRef;
	private DbHelper dbHelper;
	private final ConfigurationProgressUpdateDelegate progressManager;
	/**
	 * Shared by the itinerary and RSS invokeAll calls and by every media download batch. A
	 * shut-down executor cannot be restarted, so each instance runs one configuration.
	 */
	private ThreadPoolExecutor m2a_downloader_thread_pool_executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(NTHREDS);
	private DialogFragment appModeAlertDialog;
	/**
	 * Stays false if DbHelper creation throws, and then doInBackground does nothing.
	 */
	private boolean isToInitializeDB;
	private final ConfigurationProcessCompleteCallback callback;
	/**
	 * Set only when initialization runs; trackConfigurationTiming unboxes it, so it must be set
	 * before that call.
	 */
	private Long startProcessTime;

	public ConfigurationProcess(Activity activity, ConfigurationProgressUpdateDelegate progressManager, ConfigurationProcessCompleteCallback callback) {
		// Field initializers run before the constructor body, so the pool already exists when
		// init() configures it.
		init();
		this.progressManager = progressManager;
		this.activityRef = new WeakReference<>(activity);
		this.callback = callback;
	}

	private void init() {
		/* if the downloader_thread_pool has so many items waiting to begin */
		m2a_downloader_thread_pool_executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Context appCtx = M2aApp.getInstance().getApplicationContext();
		if (appCtx != null) {
			try {
				dbHelper = new DbHelper(appCtx);
				// onPreExecute runs on the UI thread before doInBackground starts, so dbHelper and
				// this flag are set before the background step reads them.
				isToInitializeDB = dbHelper.hasToRunInitializzation();
			} catch (IOException iOException) {
				M2ALog.e(TAG, Log.getStackTraceString(iOException));
			}
		}
	}



	@Override
	protected Void doInBackground(Void... params) {
		// When no initialization is needed, the task ends at once and onPostExecute still reports
		// completion.
		if (isToInitializeDB) {
			// The list is taken before the DB is filled and handed to restoreFaves only after
			// dbFillingProcess.
			List<String> previousFaves = dbHelper.initialSetup();
			startProcessTime = System.currentTimeMillis();
			try {
				FixedXMLParse parse = FixedXMLParse.Builder.build("xmldata");
				// A null parser or a null or empty map skips all DB filling, downloads and
				// finalizeSetup.
				if (parse != null) {
					parsedObjectMap = parse.parse(progressManager, dbHelper.getDbLang());
					if (isToInitializeDB && parsedObjectMap != null && !parsedObjectMap.isEmpty()) {

						// The progress maximum is set from the whole map before any worker reports
						// progress.
						setProgressMaxValue(progressManager, parsedObjectMap);
						// The invokeAll calls inside this step block, so RSS and itinerary storing
						// finish before any media download starts.
						dbFillingProcess();
						dbHelper.restoreFaves(previousFaves);

						// Each download stage blocks until its batch is drained or the pool is
						// shut down, so audio, icons and big images run one after another.
						audioDownloadProcess();

						imagesDownloadingProcess(parsedObjectMap);

						dismissOnlineOfflineAlert();

						trackConfigurationTiming();

						// After the skip button, the pool is shut down, so setup is not finalized.
						if (!isTerminating())
							dbHelper.finalizeSetup();
					}
				}
			} catch (IOException | XmlPullParserException | DbGenerator.UnsupportedLanguageException e) {
				// Any of these exceptions abandons the rest of setup; the pool is still shut down
				// below.
				M2ALog.e(TAG, String.format("Error parsing xml: %s", Log.getStackTraceString(e)));
			} catch (InterruptedException e) {
				M2ALog.e(TAG, String.format("Error downloading media: %s", Log.getStackTraceString(e)));
			}
			// Setup is over: the pool takes no more work, and its threads end once queued work is done.
			m2a_downloader_thread_pool_executor.shutdown();
		}
		return null;
	}

	/**
	 * This method set the progress number of all download tasks to mark the total progress
	 * @param progressManager interface
	 * @param parsedObjectMap m2a data
	 */
	private void setProgressMaxValue(ConfigurationProgressUpdateDelegate progressManager, M2aMultiMap<Integer, Object> parsedObjectMap) {
		progressManager.setMaxProgressFromFixedMap(parsedObjectMap);
	}

	private void audioDownloadProcess() throws InterruptedException {
		downloadMedia(parsedObjectMap, FixedXMLProperties.ITEM_TYPE.TYPE_AUDIO, ConfigurationProcess.this, Media.TYPE_AUDIO);
	}

	@Override
	protected void onPostExecute(Void args) {
		// Runs on the UI thread after doInBackground returns, on every path.
		callback.configurationIsCompletedCallback();
	}

	private void trackConfigurationTiming() { //I want to measure configuration timing!
		Long endProcessTime = System.currentTimeMillis();
		// Elapsed milliseconds: for example, a start of 1000 and an end of 4500 report "3500".
		Long totalProcessTime = endProcessTime - startProcessTime;
		M2ALog.d(TAG, String.format("CONFIGURATION TOTAL TIME: %s", totalProcessTime));
		new M2ATrackersBusiness().trackEventWithAllTrackers("[configuration]", "Initial configuration process", "configuration total time", String.valueOf(totalProcessTime), null);
	}

	private void dismissOnlineOfflineAlert() {
		// appModeAlertDialog is assigned in a runnable posted to the UI thread, so it can still be
		// null here, and then nothing is cancelled.
		if (appModeAlertDialog != null && appModeAlertDialog.isVisible() && !M2APreferenceHelper.isInitializationAlertClosed(M2aApp.getInstance())) {
			Log.i(TAG, "2-----The alert cancelling");
			appModeAlertDialog.getDialog().cancel();
		}
	}

	/**
	 * This method is responsible for big images and icons downloading. Videos are not download here
	 *
	 * @param parsedObjectMap the object to be parsed and downloaded
	 */
	private void imagesDownloadingProcess(M2aMultiMap<Integer, Object> parsedObjectMap) {
		try {
			iconsDownloadingProcess(parsedObjectMap);
			//show online/offline alert
			showOnlineOfflineAlertAndButton((FragmentActivity) activityRef.get());
			// Big images start only after the skip button is enabled, so the user can stop this
			// longest stage.
			bigImagesDownloadingProcess(parsedObjectMap);
		} catch (InterruptedException e) {
			M2ALog.e(TAG, Log.getStackTraceString(e));
		}
	}


	private void bigImagesDownloadingProcess(M2aMultiMap<Integer, Object> parsedObjectMap) throws InterruptedException {
		M2ALog.d(TAG, "START to download big images ");
		long startTime = System.currentTimeMillis();
		// The progress label changes only when there are big images; downloadMedia itself returns
		// early on a missing or empty set.
		if (parsedObjectMap != null && parsedObjectMap.get(FixedXMLProperties.ITEM_TYPE.TYPE_IMAGE.ordinal()) != null && !parsedObjectMap.get(FixedXMLProperties.ITEM_TYPE.TYPE_IMAGE.ordinal()).isEmpty())
			progressManager.setProgressTextViewFromThread(M2aApp.getInstance().getResources().getString(R.string.progress_fourth_step));
		downloadMedia(parsedObjectMap, FixedXMLProperties.ITEM_TYPE.TYPE_IMAGE, ConfigurationProcess.this, Media.TYPE_IMAGE);
		long endTime = System.currentTimeMillis();
		long executionTime = endTime - startTime;
		M2ALog.d(TAG, String.format("big images downloaded in: %s ms", executionTime));

	}

	private void iconsDownloadingProcess(M2aMultiMap<Integer, Object> parsedObjectMap) throws InterruptedException {
		M2ALog.d(TAG, "START to download icons ");
		if (parsedObjectMap != null && parsedObjectMap.get(FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE.ordinal()) != null && !parsedObjectMap.get(FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE.ordinal()).isEmpty())
			progressManager.setProgressTextViewFromThread(M2aApp.getInstance().getResources().getString(R.string.progress_third_step));
		long startTime = System.currentTimeMillis();
		downloadMedia(parsedObjectMap, FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE, ConfigurationProcess.this, Media.TYPE_IMAGE);
		long endTime = System.currentTimeMillis();
		long executionTime = endTime - startTime;
		M2ALog.d(TAG, String.format("icons downloaded in: %s ms", executionTime));

		// The background image is submitted outside any CompletionService, so nothing waits for
		// it.
		downloadGridBackgroundImage();


	}

	/**
	 * If is displayed Media Grid layout, it needs to download a background image
	 */
	private void downloadGridBackgroundImage() {
		// Only the first array entry is used; an empty array or an empty first entry skips the
		// download.
		String[] layout_grid_background_images = M2aApp.getInstance().getResources().getStringArray(R.array.layout_grid_background_images);
		if(layout_grid_background_images.length > 0) {
			String layout_grid_background_image = layout_grid_background_images[0];
			if (!TextUtils.isEmpty(layout_grid_background_image))
				m2a_downloader_thread_pool_executor.submit(new GetDownloadCallable(layout_grid_background_image, Media.TYPE_IMAGE, 1, progressManager, FixedXMLProperties.ITEM_TYPE.TYPE_ICON_IMAGE));
		}
	}

	private void downloadMedia(M2aMultiMap<Integer, Object> m2aDataMap, FixedXMLProperties.ITEM_TYPE itemType, TerminableProcess terminableProcess, final String mediaType) throws InterruptedException {
		if (m2aDataMap != null) {
			HashSet<Object> objects = m2aDataMap.get(itemType.ordinal());
			if (objects != null && !objects.isEmpty()) {
				// Each batch gets its own CompletionService, so take() returns only this batch's
				// futures even though the pool is shared.
				CompletionService<GetDownloadCallable> downloadCompletionService = new ExecutorCompletionService<>(m2a_downloader_thread_pool_executor);
				ArrayList<Future<GetDownloadCallable>> futures = launchFutureTask(objects, downloadCompletionService, mediaType, itemType);
				checkMediaDownload(futures, downloadCompletionService, terminableProcess);
			}
		}
	}

	@NonNull
	private ArrayList<Future<GetDownloadCallable>> launchFutureTask(HashSet<Object> objects, CompletionService<GetDownloadCallable> downloadCompletionService, String mediaType, FixedXMLProperties.ITEM_TYPE itemType) {
		// HashSet iteration order is unspecified, so downloads are submitted in arbitrary order.
		// Every element must be a String, or the cast throws.
		ArrayList<Future<GetDownloadCallable>> futures = new ArrayList<>(objects.size());
		for (Object obItem : objects) {
            /* submits a value-returning task for execution and returns a Future representing the pending results of the task */
			Future<GetDownloadCallable> future = downloadCompletionService.submit(new GetDownloadCallable((String) obItem, mediaType, 1, progressManager, itemType));
			futures.add(future);
		}
		return futures;
	}

	private void checkMediaDownload(ArrayList<Future<GetDownloadCallable>> futures, CompletionService<GetDownloadCallable> downloadCompletionService, TerminableProcess terminableProcess) throws InterruptedException {
		// The loop ends once every future, including resubmitted ones, has been taken, or once the
		// pool is shut down. For example, three items with one retry take four completions.
		while (!futures.isEmpty() && !terminableProcess.isTerminating()) {
			Future<GetDownloadCallable> f = downloadCompletionService.take(); //return Future from completed tasks
			// ExecutorCompletionService hands back the same Future object that submit returned, so
			// removal by reference works.
			futures.remove(f);
			try {
				GetDownloadCallable download = f.get(); //waits if necessary for the computation to complete, and then retrieves its result
				// a failed download asks to be submitted again
				if (download.isToReTry()) {
					// The resubmitted future joins the list, so the loop also waits for the retry.
					futures.add(downloadCompletionService.submit(download));
				}
			} catch (InterruptedException | ExecutionException e) {
				M2ALog.e(TAG, Log.getStackTraceString(e));
			}
		}
	}


	private void showOnlineOfflineAlertAndButton(final FragmentActivity activity) {
		if (activity != null) {
			activity.runOnUiThread((new Runnable() {
				@Override
				public void run() {
					// The dialog field is written on the UI thread and read later from the
					// background thread in dismissOnlineOfflineAlert.
					appModeAlertDialog = AppModeAlertDialog.launch(activity.getSupportFragmentManager(), ConfigurationProcess.this);
				}
			}));
		}

		//to allow user to skip the initialization tasks
		progressManager.enableSkipButtonFromThread(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				terminate();
			}
		});
	}

	private void dbFillingProcess() {
		// storeObjectListOnDB iterates this set directly, so the map is expected to contain the
		// TYPE_DB_OBJECT entry.
		HashSet<Object> objects = parsedObjectMap.get(FixedXMLProperties.ITEM_TYPE.TYPE_DB_OBJECT.ordinal());
		if(dbHelper != null && dbHelper.getWritableDatabase() != null) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Plain objects are inserted on this thread first; RSS and itineraries then run in
			// pool tasks that write to the same database handle.
			this.storeObjectListOnDB(objects, db);
			this.storeRssOnDB(db, parsedObjectMap);
			this.parseAndStoreItinerariesOnDB(db, parsedObjectMap);
		}
	}

	private void storeObjectListOnDB(HashSet<Object> objectList, SQLiteDatabase db) {
		for (Object ob : objectList) {
			commit(ob, db);
		}
	}

	/**
	 * Called by the skip button on the UI thread. Once the pool is shut down, isTerminating()
	 * stays true, which ends the checkMediaDownload loops and prevents finalizeSetup. The pool is
	 * also shut down when setup ends, so isTerminating() is true from then on as well.
	 */
	@Override
	public void terminate() {
		M2ALog.d(TAG, "terminate");
		//shutdown() stops the executor from accepting new tasks
		m2a_downloader_thread_pool_executor.shutdown();

		//purge() removes cancelled tasks from the work queue
		m2a_downloader_thread_pool_executor.purge();

		/* drops all waiting work and interrupts the tasks that are executing */
		m2a_downloader_thread_pool_executor.shutdownNow();
	}

	@Override
	public boolean isTerminating() {
		// True after terminate() and also after the shutdown at the end of doInBackground.
		return m2a_downloader_thread_pool_executor.isShutdown();
	}


	private void parseAndStoreItinerariesOnDB(SQLiteDatabase db, M2aMultiMap<Integer, Object> parsedObjectsMap) {
		long startTime = System.currentTimeMillis();
		HashSet kmlList = parsedObjectsMap.get(FixedXMLProperties.ITEM_TYPE.TYPE_KML.ordinal());
		if (kmlList != null && !kmlList.isEmpty()) {
			progressManager.setProgressTextViewFromThread(M2aApp.getInstance().getResources().getString(R.string.progress_second_step));
			List<GetItineraryDownloadCallable> itineraryFutures = new ArrayList<>(kmlList.size());
			// Elements of the raw set are treated as Category; any other type throws on the cast.
			for (Category category : (HashSet<Category>) kmlList) {
				GetItineraryDownloadCallable parsingWorkerCallable = new GetItineraryDownloadCallable(category.itinerary, category.key, db, ConfigurationProcess.this.progressManager);
				itineraryFutures.add(parsingWorkerCallable);
			}

			try {
				// Blocks until every itinerary task finishes; their results and exceptions are
				// ignored.
				m2a_downloader_thread_pool_executor.invokeAll(itineraryFutures);
			} catch (InterruptedException e) {
				M2ALog.e(TAG, Log.getStackTraceString(e));
			}
		}
		long endTime = System.currentTimeMillis();
		long executionTime = endTime - startTime;
		M2ALog.d(TAG, String.format("ITINERARY PARSE AND STORE PROCESS completed in %s", executionTime));

	}

	private void storeRssOnDB(SQLiteDatabase db, M2aMultiMap<Integer, Object> parsedObjectsMap) {
		HashSet<Object> rssList = parsedObjectsMap.get(FixedXMLProperties.ITEM_TYPE.TYPE_RSS.ordinal());
		if (rssList != null && !rssList.isEmpty()) {
			List<GetRssDownloadCallable> rssFutures = new ArrayList<>(rssList.size());

			for (Object ob : rssList) {
				GetRssDownloadCallable getRssDownloadCallable = new GetRssDownloadCallable((Category) ob, db, ConfigurationProcess.this.progressManager);
				rssFutures.add(getRssDownloadCallable);
			}

			try {
				// Blocks until every RSS task finishes, so itinerary parsing starts only after RSS
				// storing is done.
				m2a_downloader_thread_pool_executor.invokeAll(rssFutures);
			} catch (InterruptedException e) {
				M2ALog.e(TAG, Log.getStackTraceString(e));
			}
		}
	}

	private static void commit(Object ob, SQLiteDatabase db) {
		// Objects that are neither BaseItem nor Media are skipped.
		if (ob instanceof BaseItem) {
			((BaseItem) ob).insert(db);
		} else if (ob instanceof Media) {
			((Media) ob).insert(db);
		}
	}

	public interface ConfigurationProcessCompleteCallback {
		void configurationIsCompletedCallback();
	}
}
