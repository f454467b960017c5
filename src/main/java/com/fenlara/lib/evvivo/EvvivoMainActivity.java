/*
 * Hosts the augmented reality screen for a list of places. It takes a BaseItemList from the
 * launching intent, converts it to JSON off the main thread and pushes it into the view's
 * JavaScript world. A category picker can replace the shown places with a new list or with
 * favourites; these are cleared and redrawn through the asynchronous conversion callback. Messages
 * from the JavaScript side arrive as single key-value JSON objects and are routed to item details,
 * a far-away alert, or closing the wait. One progress dialog is shown when loading starts and
 * hidden when the world loads, fails, or reports its points loaded.
 */
package com.fenlara.lib.evvivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.app.CategoryPickerActivity;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.widget.NavBar;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2AProgressDialogController;
import com.fenlara.m2acore.helpers.M2AToastHelper;
import com.fenlara.wikitudelib.EvvivoActivity;
import com.evvivo.architect.ArchitectJavaScriptInterfaceListener;
import com.evvivo.architect.ArchitectView;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EvvivoMainActivity extends EvvivoActivity implements EvvivoBeansAdapter.EvvivoDateConverterCallback, ArchitectView.ArchitectWorldLoadedListener {

    private static final String TAG = EvvivoMainActivity.class.getSimpleName();

    /**
     * Shared by every load path. It is shown at creation and on each redraw, and hidden by the
     * world load events, by the loaded and far messages, or when there is nothing to draw.
     */
    M2AProgressDialogController progressWaitingDialogController;

    /**
     * The full list from the intent or from the picker. It is null when the picker returned no
     * arg_pois or the intent carried none.
     */
    private BaseItemList baseItemList;
    /**
     * The favourites the picker last returned. When set, they are the places the world shows.
     */
    private BaseItemList favouriteBaseItemList;
    /**
     * Passed back to the picker when it reopens. It is true only when the picker's last result
     * carried favourites.
     */
    private boolean isMapItemFav;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null && getIntent().getExtras() != null) {
            // A different Serializable stored under this key would fail the cast to BaseItemList.
            baseItemList = (BaseItemList) getIntent().getExtras().getSerializable("pois_list");
        }

        NavBar nav = (NavBar) findViewById(R.id.topbar);

        nav.setRightBtnAction(pickCategoryClickListener);

        progressWaitingDialogController = new M2AProgressDialogController(this);
        // Shown before the world has loaded; worldWasLoaded or worldLoadFailed hides it.
        progressWaitingDialogController.show();
    }

    private View.OnClickListener pickCategoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picker's choice comes back through onActivityResult.
            CategoryPickerActivity.launch(EvvivoMainActivity.this, baseItemList, isMapItemFav);
        }
    };

    /**
     * Picks one source. A non-empty BaseItemList is converted in the background and delivered to
     * fillWithPois. Otherwise a JSON string already held by the parent class is drawn by super.
     * With neither, the dialog is hidden and a warning toast is shown.
     */
    @Override
    protected void drawPois() {
        Log.i(TAG, "drawPois");

        if (baseItemList != null && baseItemList.get() != null && !baseItemList.get().isEmpty()) {

            progressWaitingDialogController.show();

            BuildPoisJsonFromBaseItemsTask task = new BuildPoisJsonFromBaseItemsTask(this, baseItemList);
            task.execute();

        } else if (!TextUtils.isEmpty(poisListJsonString)) {

            progressWaitingDialogController.show();
            super.drawPois();

        } else {

            progressWaitingDialogController.hide();

            M2AToastHelper.showWarningToast(this, getString(R.string.warning_pois_empty_msg));
            M2ALog.w(TAG, getString(R.string.warning_pois_empty_msg));
        }

    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_evvivo_main;
    }

    @Override
    public int getArchitectViewId() {
        return R.id.architectView;
    }

    /**
     * Falls back to the test key resource when the configured augmentedRealityKey string is empty.
     */
    @Override
    public String getEvvivoSDKLicenseKey() {
        String augmentedRealityKey = getString(R.string.augmentedRealityKey);
        augmentedRealityKey = TextUtils.isEmpty(augmentedRealityKey) ? getString(R.string.test_key) : augmentedRealityKey;

        return augmentedRealityKey;
    }

    /**
     * Receives the JSON objects sent by the javascript side of the augmented reality view.
     * Each object is expected to carry a single key-value pair, which is turned into a redirect action.
     *
     * @return a subclass of ArchitectJavaScriptInterfaceListener
     */
    @Override
    public ArchitectJavaScriptInterfaceListener getJavaScriptInterfaceListener() {
        return new ArchitectJavaScriptInterfaceListener() {
            @Override
            public void onJSONObjectReceived(JSONObject jsonObject) {

                Log.i(TAG, "onJSONObjectReceived: " + jsonObject.toString());

                Pair<String, String> keyValueAction = retrieveJsonSingleKeyValue(jsonObject);
                if (keyValueAction != null) {
                    manageRedirectActions(keyValueAction);
                }
            }
        };

    }

    /**
     * Returns null for an object with no keys, or when reading the first key's value as a string
     * throws JSONException. The listener then does nothing with the message.
     */
    private Pair<String, String> retrieveJsonSingleKeyValue(JSONObject jsonObject) {
        @SuppressWarnings("unchecked")
        Iterator<String> keys = jsonObject.keys();
        // Only the first key of the object is considered
        if (keys.hasNext()) {
            String key = keys.next();

            try {
                String value = jsonObject.getString(key);

                return new Pair<>(key, value);

            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * Maps the pair to a URL_REDIRECT_CASES value and runs the matching handler, returning whether
     * one handled it. A null from retrieveActionFromTag, or any other enum value, gives false.
     */
    private boolean manageRedirectActions(Pair<String, String> singelKeyValue) {

        boolean isHandling = false;

        URL_REDIRECT_CASES redirectionValue = retrieveActionFromTag(singelKeyValue);


        if (redirectionValue != null) {
            switch (redirectionValue) {
                case POI_DETAIL:

                    isHandling = redirectActionInDetailView(singelKeyValue);

                    break;

                case ALERT_POIS_FAR:

                    isHandling = redirectActionPOIsFar();

                    break;
                case LOADED_POIS:

                    isHandling = redirectActionLoadedPOIs();

                    break;

                default:
                    break;
            }
        }

        return isHandling;

    }

    /**
     * Sent by the JavaScript world once its points are placed. It ends the wait started in
     * onCreate, drawPois or addOverlayList.
     */
    private boolean redirectActionLoadedPOIs() {

        progressWaitingDialogController.hide();

        return true;
    }

    /**
     * Shows the far-away alert and also ends the wait.
     */
    private boolean redirectActionPOIsFar() {

        M2AAlertDialogHelper.getBuilder(this)
                    .setMessage(getString(R.string.alert_pois_far_msg))
                    .create()
                    .show();

        progressWaitingDialogController.hide();

        return true;
    }

    /**
     * The pair's value is the item key; the pair's key only chose this handler. When both lists
     * are null nothing is searched and false is returned.
     */
    private boolean redirectActionInDetailView(Pair<String, String> singelKeyValue) {
        Log.i(TAG, "redirectActionInDetailView: " + singelKeyValue.first + ", " + singelKeyValue.second);

        String poisKey = singelKeyValue.second;
        boolean success = false;
        if (baseItemList != null || favouriteBaseItemList != null) {
            success = showItemDetails(poisKey);
        }

        return success;
    }

    /**
     * Matches by key among the places shown (the favourites when the picker returned them), and
     * the first match is shown by the hosting MainActivity. This activity must
     * run as a child of MainActivity, as Builder.launch arranges. Any exception, including a
     * failed cast, is logged and gives false.
     */
    protected boolean showItemDetails(String poisKey) {
        Log.i(TAG, "showItemDetails: " + poisKey);

        boolean isShown = false;
        try {
            for (BaseItem baseItem : (favouriteBaseItemList != null ? favouriteBaseItemList : baseItemList).get()) {
                if (baseItem.key.equals(poisKey)) {
                    ((MainActivity) getParent()).showGenericItem(baseItem);
                    isShown = true;
                    break;
                }
            }
        } catch (Exception e) {
            M2ALog.e(TAG, Log.getStackTraceString(e));
        }
        return isShown;
    }

    /**
     * Every result clears favourites mode first, but only RESULT_OK changes the lists. Any other
     * result keeps the current lists and markers.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        com.fenlara.lib.util.Log.d(TAG, "onActivityResult and resultCode = " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        isMapItemFav = false;

        if (resultCode == CategoryPickerActivity.RESULT_OK) {
            // Favourites are dropped first, so showItemDetails goes back to baseItemList unless
            // this result brings new favourites.
            favouriteBaseItemList = null;

            if (data.getSerializableExtra("arg_pois") != null){
                baseItemList = (BaseItemList) data.getSerializableExtra("arg_pois");
                M2ALog.d(TAG, "Data is ok, items: " + baseItemList.size());
                // Old markers are removed before the new list is converted. The new markers arrive
                // later through convertFromBaseItemToJsonCallback.
                clearOverlayList();
                addOverlayList(baseItemList);
            } else {
                baseItemList = null;
            }

            // When favourites are present they become the list shown and the one searched by
            // showItemDetails, and the picker will reopen in favourites mode.
            if (data.getSerializableExtra("com.fenlara.extra.favourites") != null){
                isMapItemFav = true;
                favouriteBaseItemList = (BaseItemList) data.getSerializableExtra("com.fenlara.extra.favourites");
                M2ALog.d(TAG, "Data is ok, faveitems: " + favouriteBaseItemList.size());
                clearOverlayList();
                addOverlayList(favouriteBaseItemList);
            }
        }
    }

    /**
     * A null list is ignored. Otherwise the dialog stays up until the world reports its points
     * loaded.
     */
    private void addOverlayList(BaseItemList selectedItems) {
        if (selectedItems != null){
            progressWaitingDialogController.show();
            EvvivoBeansAdapter.executeConversionFromBaseItemToJson(this, selectedItems, this);
        }
    }

    /**
     * The JSON is inserted verbatim into the script, so it must be a valid JavaScript literal. For
     * example, [{...}] becomes World.loadPoisFromJsonData([{...}]);, and a null json becomes
     * World.loadPoisFromJsonData(null);.
     */
    @Override
    public void convertFromBaseItemToJsonCallback(String json) {
        architectView.callJavascript(String.format("World.loadPoisFromJsonData(%s);", json));
    }

    private void clearOverlayList() {
        architectView.callJavascript("World.removeMarker();");
    }

    @Override
    public void worldWasLoaded(String url) {
        progressWaitingDialogController.hide();
    }

    /**
     * Hides the dialog on failure too, so a failed world load does not leave it on screen.
     */
    @Override
    public void worldLoadFailed(int i, String s, String s1) {
        progressWaitingDialogController.hide();
    }

    /**
     * Writes the intent extras this screen reads. poisBean goes under pois_list and a non-empty
     * JSON string under pois_json_list.
     */
    public static class Builder extends EvvivoActivity.Builder {

        public Builder(@NonNull Activity activity,String poisListJsonString, Class evvivoClass, Serializable poisBean) {
            super(activity, poisListJsonString, evvivoClass, poisBean);
        }

        /**
         * The pois_list key must match the one onCreate reads. The launching activity must be a
         * MainActivity, which hosts this screen as the child "evvivo".
         */
        @Override
        protected void launch(Activity activity) {
            Intent intent = new Intent(activity, evvivoClass);

            if (poisBean != null) {
                intent.putExtra("pois_list", poisBean);
            }

            // A null or empty JSON string is not stored in the intent.
            if (!TextUtils.isEmpty(poisListJsonString)){
                intent.putExtra("pois_json_list", poisListJsonString);
            }

            ((MainActivity) activity).startChildActivity("evvivo", intent, false);
        }
    }

}
