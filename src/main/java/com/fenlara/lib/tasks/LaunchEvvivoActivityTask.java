/*
 * Shows a wait dialog, builds a JSON string from a BaseItemList in the background, then dismisses
 * the dialog and starts the Evvivo activity through its Builder. The activity is held weakly, so
 * if it is collected the JSON is not built and no activity is started. The static execute()
 * creates the task with a raw type and starts it.
 */
package com.fenlara.lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.evvivo.EvvivoBeansAdapter;
import com.fenlara.lib.evvivo.EvvivoMainActivity;

import java.lang.ref.WeakReference;

public class LaunchEvvivoActivityTask<T extends Activity & ActivityCompat.OnRequestPermissionsResultCallback> extends AsyncTask<Void, Void, Void> {
	private static final String TAG = "LaunchEvvivoActivityTask";
	private final WeakReference <T> activitiWeakRef;
	private final BaseItemList baseItemList;

	String jsonList = null;
	private ProgressDialog progressDialog;

	public LaunchEvvivoActivityTask(@NonNull T activity, @NonNull BaseItemList baseItemlist) {
		this.baseItemList = baseItemlist;
		activitiWeakRef = new WeakReference<>(activity);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (activitiWeakRef.get() != null) {
			// The dialog is created only if the activity is still alive, which is why
			// onPostExecute checks it for null.
			progressDialog = new ProgressDialog(activitiWeakRef.get());
			progressDialog.setMessage(activitiWeakRef.get().getString(R.string.wait));
			progressDialog.show();
		}

	}
	@Override
	protected Void doInBackground(Void... params) {
		if (activitiWeakRef.get() != null) {
			// jsonList stays null if the activity is gone when background work begins.
			jsonList = EvvivoBeansAdapter.buildJsonStringFromBaseItem(baseItemList);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (activitiWeakRef.get() != null) {
			// The JSON, the activity class and the original list are all passed to the Builder;
			// the start happens on the UI thread.
			new EvvivoMainActivity.Builder(activitiWeakRef.get(), jsonList, EvvivoMainActivity.class, baseItemList).startEvvivoWorldWithCheck();
		}

	}

	public static void execute(Activity activity, BaseItemList baseItemList) {
		new LaunchEvvivoActivityTask(activity, baseItemList).execute();
	}
}
