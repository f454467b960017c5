/*
 * Base list screen hosted inside a parent activity. The top bar's left button opens search and its
 * right button opens a sort dialog. DbListTask loads a category's items in the background, then
 * either fills the list adapter here or passes navigation to the parent MainActivity. When the
 * loaded category has availability data, a RetrieveAvailabilityInfoTask starts; its callback
 * merges the statuses into the shown items, saves them to the database and refreshes the adapter.
 * The fields list, itemListAdapter and topBar are shared by UI callbacks and task results, and
 * onCreate must run before any task because the tasks use topBar and errorView.
 */
package com.fenlara.lib.widget;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.util.Pair;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.android_adapters.BaseItemAdapter;
import com.fenlara.lib.android_adapters.ItemListAdapter;
import com.fenlara.lib.data.AvailableItem;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.ConfigManager;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.RetrieveAvailabilityInfoTask;
import com.fenlara.m2acore.helpers.M2ADeviceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class GenericListActivity extends ListActivity implements RetrieveAvailabilityInfoTask.AvailabilityInfoCallback {

    /*
     * Ritardo prima di aprire l'elemento cliccato, per lasciar terminare l'animazione.
     */
    private static final long ANIMATION_DURATION_VALUE = 300L;

    /**
     * Items currently shown, set through setList. Row clicks and the availability callback read
     * it, so it stays null until a load finishes.
     */
    protected BaseItemList list=null;
    public BaseItemAdapter itemListAdapter;
    protected int sort;
    /**
     * Selects which sort options onSortBtnClick offers through
     * BaseItemList.getAvailableSortStyles.
     */
    protected int listType;
    protected NavBar topBar;
    protected ArrayList<Itinerary> itineraries = null;
    /**
     * When non-null, setSort saves the chosen sort under this key in ConfigManager; when null, the
     * sort is applied but not saved.
     */
    protected String key=null;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Requests a fade-in/fade-out transition on entry; onStop requests the reverse pair on
        // leaving.
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_list);
        topBar= (NavBar) findViewById(R.id.topbar);
        topBar.setLeftBtnAction(new View.OnClickListener() {
            public void onClick(View view) {
                onSearchRequested();
            }
        });

        topBar.setRightBtnAction(new View.OnClickListener() {
            public void onClick(View view) {
                onSortBtnClick();
            }
        });

        // The unavailable-service panel starts hidden. Only DbListTask shows it, when the loaded
        // list reports an error.
        errorView= (LinearLayout) findViewById(R.id.rss_service_unavailable);
        errorView.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows when the screen returns. Before the first load the adapter is null and
        // nothing happens.
        if (itemListAdapter!=null)itemListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        overridePendingTransition(android.R.anim.fade_out,android.R.anim.fade_in);
    }

    @Override
    public boolean onSearchRequested() {
        super.onSearchRequested();
        // The result comes from the hosting parent activity, which handles the search UI.
        return getParent().onSearchRequested();
    }

    public BaseItemList getList() {
        return list;
    }

    public void setItineraries(ArrayList<Itinerary>items) {
        this.itineraries = items;
    }

    public ArrayList<Itinerary>getItineraries() {
        return itineraries;
    }

    protected void  setTitle(String title) {
        NavBar topBar= (NavBar) findViewById(R.id.topbar);
        topBar.setTitle(title);
    }

    protected void setSort(int sort) {
        // Does nothing until an adapter exists, so a sort picked before the first load is neither
        // applied nor saved.
        if (itemListAdapter!=null) {
            itemListAdapter.sort(sort);
            if (this.key != null) ConfigManager.getInstance().setSort(key, sort);
        }
    }

    protected void  onSortBtnClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getResources().getString(R.string.sort_popup));
        // Maps each localized label to a sort code. The map's key order sets the order of the
        // dialog rows, and items[which] maps the tapped row back to its code.
        final Map<String,Integer>sortTypes=BaseItemList.getAvailableSortStyles(getContext(), listType);
        final String[] items= sortTypes.keySet().toArray(new String[sortTypes.size()]);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getApplicationContext(), getContext().getResources().getString(R.string.sort_label) + " " + items[which].toLowerCase(), Toast.LENGTH_SHORT).show();
                int sort= sortTypes.get(items[which]);
                setSort(sort);
                dialog.dismiss();
            }

        });
        builder.show();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Turns the ListView position into an index into list by removing header rows. With one
        // header, tapping position 3 opens list.get(2); tapping the header gives -1, which is
        // ignored.
        position=position-l.getHeaderViewsCount();
        if (position<0)return; // potrebbe essere l'header
        clickAction(v,list.get(position));
    }

    private void clickAction(View v, final BaseItem item) {
        // On newer devices, opening waits ANIMATION_DURATION_VALUE (300 ms) so the row's press
        // animation can finish; older devices open at once. Either way the parent must be a
        // MainActivity, or the cast throws ClassCastException.
        if (M2ADeviceHelper.isPostJB()) {
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) getParent()).showGenericItem(item);
                }
            }, ANIMATION_DURATION_VALUE);
        }
        else {
            ((MainActivity) getParent()).showGenericItem(item);
        }
    }

    protected void setList(BaseItemList list) {
        this.list=list;
    }

    protected Context getContext() {
        // Falls back to this activity when it has no parent, so dialogs and the DataAdapter still
        // get a context.
        return getParent()!=null?getParent():this;
    }

    /**
     * Questo metodo viene eseguito quando l'operazione che va a recuperare le disponibilità dei vari eventi
     * è terminata. Se la lista corrente non è vuota, aggiorna la disponibilità dei suoi elementi, salva le modifiche
     * sul db e aggiorna l'adapter della lista.
     * @param availableInformationsList  lista contenente le informazioni sulla disponibilità dei vari eventi
     */
    @Override
    public void refreshAvailabilityInfoCallback(List<AvailableItem> availableInformationsList) {
        // Ignores results that arrive before a list is loaded, for an empty list, or with a null
        // payload.
        if(list == null || list.size() == 0 || availableInformationsList== null) return;
        List<BaseItem> items = mergeAvailableInformations(availableInformationsList, list.get());
        if (M2aApp.getInstance() != null) updateAvailableInformationsOnDB(M2aApp.getInstance(), items);
        // Sets list on the installed adapter again and notifies it, so the rows redraw with the
        // merged statuses.
        final BaseItemAdapter ja = ((BaseItemAdapter)getListAdapter());
        ja.setList(list);
        ja.notifyDataSetChanged();
    }

    /**
     * richiama il metodo del dataadapter che permette di aggiornare nel db la lista dei BaseItem
     * @param context context dell'app
     * @param items lista degli elementi da aggiornare
     */
    private void updateAvailableInformationsOnDB(Context context, List<BaseItem> items) {
        DataAdapter.getInstance(context).updateItems(items);
    }

    /**
     * Metodo che si occupa di aggiornare le availability information presenti sui BaseItem presenti nella lista degli items, prendendola da quella
     * fornita come origine
     * @param availableInformationSource lista delle availability information
     * @param itemsList lista items di destinazione a cui aggiornare le availability information
     * @return la lista degli items aggiornata
     */
    private List<BaseItem> mergeAvailableInformations(List<AvailableItem> availableInformationSource, List<BaseItem> itemsList) {

        // Compares every item with every availability entry, so 3 items and 4 entries take 12
        // comparisons. Items are changed in place and the same list is returned. If several
        // entries share an id, the last one wins; items with no match keep their old status. Both
        // ai.id and ai.getStato() must be decimal integers, or Integer.parseInt throws
        // NumberFormatException.
        for(BaseItem item : itemsList) {
            for(AvailableItem ai : availableInformationSource) {
                if(item.externalId == Integer.parseInt(ai.id)) item.availabilityStatus = Integer.parseInt(ai.getStato());
            }
        }
        return itemsList;
    }

    /**
     * Imposta la lista degli elementi e aggiorna (o crea) l'adapter della lista.
     * Se per la categoria esiste un'informazione di disponibilità, cioè se l'availability non è vuota,
     * avvia il recupero delle informazioni di disponibilità.
     */
    private void addOrUpdateItems(BaseItemList mergeItems, final Category selectedCategory) {
        setList(mergeItems);
        // The first load creates an ItemListAdapter and keeps it in itemListAdapter for setSort.
        // Later loads reuse the installed adapter and only swap its data.
        if (getListAdapter() == null) {
            itemListAdapter = new ItemListAdapter(this,mergeItems);
            setListAdapter(itemListAdapter);
        }
        else{
            final BaseItemAdapter ja = ((BaseItemAdapter) getListAdapter());
            ja.setList(mergeItems);
            ja.notifyDataSetChanged();
        }

        // Fetches availability only for a category with a non-empty availability value. The result
        // returns through refreshAvailabilityInfoCallback, and topBar.progress is passed to the
        // task for its progress display.
        if (selectedCategory!=null && !TextUtils.isEmpty(selectedCategory.availability)) RetrieveAvailabilityInfoTask.execute(selectedCategory.availability, this, topBar.progress);
    }

    public String getKey() {
        return key;
    }

    /**
     * Panel shown when a loaded list has its error flag set; it is looked up in onCreate.
     */
    private LinearLayout errorView;

    /**
     * Loads a category's items off the UI thread. Callers pass args[0] as the category id String
     * and args[1] as the Integer sort code; other types fail the casts. The category returned with
     * the items is kept in a field so onPostExecute can choose how to show them.
     */
    public class DbListTask extends AsyncTask<Object,Void,BaseItemList> {
        DataAdapter dataAdapter;
        private Category category=null;

        public DbListTask() {
            // Gets the DataAdapter on the UI thread when the task is built, before doInBackground
            // runs on a worker thread.
            dataAdapter = DataAdapter.getInstance(getContext());
        }

        @Override
        protected void onPreExecute () {
            GenericListActivity.this.topBar.showProgress(true);
        }

        @Override
        protected BaseItemList doInBackground(Object... args) {
            String categoryId=(String)args[0];
            Integer sort=(Integer)args[1];
            Pair<Category,BaseItemList>result= dataAdapter.retrieveAndSortBaseItemsFromDB(categoryId,sort);
            // Written on the worker thread and read in onPostExecute. AsyncTask makes
            // doInBackground's writes visible to onPostExecute.
            category= result.first;
            return result.second;
        }

        @Override
        protected void onPostExecute(BaseItemList list) {
            // On error the panel is shown and progress stops. The adapter is not touched, so any
            // earlier rows stay.
            if (list.error) {
                errorView.setVisibility(View.VISIBLE);
                GenericListActivity.this.topBar.showProgress(false);
                return;
            }
            // An RSS category shows the stored list now and also starts an RssUpdateTask. When
            // that task finishes, its inherited onPostExecute runs this same logic on the fetched
            // list. Its category field stays null, so that second pass goes to addOrUpdateItems
            // and starts no further update.
            if(category!= null && BaseItem.isRss(category.type)) {
                new RssUpdateTask().execute(category); // aggiorna in modo asincrono la lista RSS
            }
            MainActivity ma=null;
            if (getParent() instanceof MainActivity)ma= ((MainActivity) getParent());
            // Branches are tried in this order. With no category, an RSS category or no
            // MainActivity parent, the list is shown here. Otherwise a single item opens directly
            // and this screen finishes, and a grid-style category goes to the parent's showList
            // and this screen finishes. Any other style is shown here.
            if (category==null || BaseItem.isRss(category.type) || ma==null) {
                addOrUpdateItems(list, category);
            }
            else if (list.size()==1) {
                ma.showGenericItem(list.get(0));
                finish();
            }
            else if (category.style!=null) {
                if (category.style.equals(getResources().getString(R.string.layout_grid_style_id))) {
                    ma.showList(category);
                    finish();
                }
                else {
                    addOrUpdateItems(list, category);
                }
            }
            else {
                addOrUpdateItems(list, category);
            }

            // Progress stops on every path past the error check, including those that called
            // finish().
            GenericListActivity.this.topBar.showProgress(false);
        }
    }

    /**
     * Reuses DbListTask's progress display and result handling but fetches the category's RSS
     * list; execute must receive the Category as args[0].
     */
    private class RssUpdateTask extends DbListTask {
        @Override
        protected BaseItemList doInBackground(Object... args) {
            return DataAdapter.getInstance(getContext()).getRssList((Category) args[0]);
        }
    }

    /**
     * Loads a category's itineraries (args[0], an id String) in the background and stores them
     * with setItineraries. Until it finishes, getItineraries returns the previous value, which
     * starts as null.
     */
    public class DbItineraryTask extends AsyncTask<Object,Void,ArrayList<Itinerary>> {
        DataAdapter dataAdapter;

        public DbItineraryTask() {
            dataAdapter=DataAdapter.getInstance(getContext());
        }

        @Override
        protected void onPreExecute () {
            GenericListActivity.this.topBar.showProgress(true);
        }

        @Override
        protected ArrayList<Itinerary> doInBackground(Object... args) {
            String categoryId=(String)args[0];
            return dataAdapter.getItinerariesOfCategory(categoryId);
        }

        @Override
        protected void onPostExecute(ArrayList<Itinerary> itineraries) {
            setItineraries(itineraries);
            GenericListActivity.this.topBar.showProgress(false);
        }
    }
}
