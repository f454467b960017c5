/*
 * Shows a multi-select list of top-level categories and POI lists from the local database, with an
 * optional favourites row, and returns the matching POIs, favourites and itineraries. launch
 * starts it with request code 0 and passes the current list's parent keys and a favourite flag.
 * onCreate wires the buttons and starts ListTask. ListTask builds the list off the main thread
 * with a recursive fill, then in onPostExecute installs the adapter, stores the list in the shared
 * list field and preselects rows from the launch extras. The OK handler uses the checked ids as
 * row indices into that list, which works because the inner adapter uses positions as stable ids.
 */
package com.fenlara.lib.app;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.CategoryPickerDivider;
import com.fenlara.lib.widget.CategoryPickerItem;
import com.fenlara.lib.widget.NavBar;
import com.fenlara.m2acore.helpers.M2ALog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Multi-select picker of categories and POI lists. OK returns RESULT_OK with "arg_pois",
 * "com.fenlara.extra.favourites" and "arg_itineraries". Cancel returns RESULT_CANCEL. These are
 * this class's own codes, 1 and 2, not Activity.RESULT_OK (-1) or RESULT_CANCELED (0).
 */
public class CategoryPickerActivity extends ListActivity
{
    private static final String TAG = "CategoryPicker";
    public static final String MAP_ITEM_PARENT_KEYS = "mapItemParentKeys";
    public static final String IS_CATEGORY_FAVOURITE = "isCategoryFavourite";
    public static final int RESULT_OK = 1;
    public static final int RESULT_CANCEL = 2;
    /**
     * Stays null until ListTask.onPostExecute runs. The OK handler indexes into it by checked id.
     */
    protected BaseItemList list = null;
    private BaseAdapter itemListAdapter;
    private NavBar topBar;
    private AssetHelper assetHelper;

    private View.OnClickListener okClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Intent returnIntent = new Intent();

            M2ALog.d(TAG, "Ok Clicked");

            // getCheckedItemIds needs stable ids. The inner adapter returns the position as the
            // id, so each value here is a row index into list.
            long[] checkedIds = getListView().getCheckedItemIds();
            if (checkedIds.length > 0)
            {
                BaseItemList favourites = null;
                BaseItemList poiList = null;

                // This builds a full-text MATCH clause. For example, with checked rows keyed a and
                // b (neither is favourites) the query is ` ( l.parentkey MATCH '"a" OR "b"')`.
                String query = " ( l.parentkey MATCH '";
                boolean containsPoi = false;
                for (int i = 0; i < checkedIds.length; i++)
                {
                    BaseItem item = list.get((int) checkedIds[i]);
                    // type 11 is the favourites entry
                    if (item.type != BaseItem.TYPE_FAVOURITE)
                    {
                        if (i > 0)
                        {
                            query += " OR ";
                        }
                        query += "\"" + item.key + "\"";
                        containsPoi = true;
                    }
                    else
                    {
                        // The favourites row adds no key. Instead it brings in every stored
                        // favourite through getFaves.
                        favourites = DataAdapter.getInstance(getContext()).getFaves();
                    }
                }
                if (containsPoi)
                {
                    // The POI query runs only if at least one non-favourite row is checked.
                    // Otherwise poiList stays null and null is put in the extra.
                    poiList = DataAdapter.getInstance(getContext()).getListByQuery(query + "')");
                }

                returnIntent.putExtra("arg_pois", poiList);
                returnIntent.putExtra("com.fenlara.extra.favourites", favourites);

                // Itineraries are looked up for the checked non-favourite rows plus every
                // favourite item.
                ArrayList<BaseItem> items = new ArrayList<BaseItem>();
                for (long id : checkedIds)
                {
                    BaseItem item = list.get((int) id);
                    if (item.type != BaseItem.TYPE_FAVOURITE)
                    {
                        items.add(item);
                    }
                }
                if (favourites != null)
                {
                    for (BaseItem item : favourites)
                    {
                        items.add(item);
                    }
                }
                returnIntent.putExtra("arg_itineraries", DataAdapter.getInstance(getContext())
                        .getItinerariesByItems(items));
            }

            // When no row is checked, the result is still RESULT_OK, with an intent that carries
            // no extras.
            setResult(RESULT_OK, returnIntent);
            finish();
        }

    };
    private View.OnClickListener cancelClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            Intent returnIntent = new Intent();

            setResult(RESULT_CANCEL, returnIntent);
            finish();

        }
    };

    public static void launch(Activity activity, @Nullable BaseItemList currentCategoryList, boolean isFavourite)
    {
        Log.d(TAG, "Firing up Category Selection");

        // The HashMap removes duplicate parent keys, since each key maps to itself. The distinct
        // parents are sent as an ArrayList so that onPostExecute can read them back as a
        // serializable List.
        Intent PickerIntent = new Intent(activity, CategoryPickerActivity.class);
        HashMap<String, String> mapItemParent = new HashMap<String, String>();
        if (currentCategoryList != null && currentCategoryList.get() != null)
        {
            for (BaseItem currentItem : currentCategoryList)
                mapItemParent.put(currentItem.parent, currentItem.parent);
            PickerIntent.putExtra(MAP_ITEM_PARENT_KEYS,
                    new ArrayList<String>(mapItemParent.values()));
        }
        // The flag is added only when true. A missing extra reads back as false in onPostExecute.
        if (isFavourite)
            PickerIntent.putExtra(IS_CATEGORY_FAVOURITE, isFavourite);
        activity.startActivityForResult(PickerIntent, 0);

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.category_picker);
        topBar = (NavBar) findViewById(R.id.topbar);

        M2ALog.d(TAG, "Da Picker OnCreate ");

        findViewById(R.id.cancelbtn).setOnClickListener(cancelClickListener);
        findViewById(R.id.okbtn).setOnClickListener(okClickListener);

        // Multiple-choice mode makes each click toggle a row and lets getCheckedItemIds return all
        // checked rows.
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        new ListTask().execute();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (itemListAdapter != null)
        {
            itemListAdapter.notifyDataSetChanged();
        }
    }

    protected Context getContext()
    {
        // When hosted inside a parent activity, the parent is used as the context for database and
        // asset access.
        return getParent() != null ? getParent() : this;
    }

    public class ListTask extends AsyncTask<Void, Void, BaseItemList> {
        DataAdapter dbAdapter;

        public ListTask() {
            // The adapter is fetched when the task is constructed, which happens on the UI thread
            // in onCreate.
            dbAdapter = DataAdapter.getInstance(getContext());
        }

        @Override
        protected void onPreExecute() {
            topBar.showProgress(true);
        }

        @Override
        protected BaseItemList doInBackground(Void... params) {

            Thread.currentThread().setName("Async " + this.getClass().getCanonicalName());
            BaseItemList mainList = new BaseItemList();

            // Only depth-0 rows are read here. fill descends into each category by itself.
            Cursor cursor = dbAdapter.getCatPickerList(" l.depth = 0 ");
            fill(mainList, cursor);

            // The favourites row is appended last, and onPostExecute relies on that when it clicks
            // the last row for IS_CATEGORY_FAVOURITE.
            if (AssetHelper.hasFavourites(getContext())) {
                BaseItem faves = new BaseItem();
                faves.type = BaseItem.TYPE_FAVOURITE;
                faves.title = getResources().getString(R.string.tabbar_favourites);
                mainList.add(faves);
            }

            // Child cursors are closed inside fill. Only the top-level cursor is closed here.
            if (cursor != null)
            {
                cursor.close();
            }
            return mainList;
        }

        /**
         * Returns true if this cursor's rows, or those of any category below them, added a POI
         * list. A category row is added before its children only when mainList is already
         * non-empty, so the very first category gets no divider. After the recursion, a category
         * whose subtree added no POI list is removed again. For example, category A with child
         * list L gives rows A and L and returns true, while category B with no lists is added and
         * then removed.
         */
        private boolean fill(BaseItemList mainList, Cursor cursor) {
            if (cursor == null) {
                return false;
            }
            boolean foundPois = false;
            // There is no moveToFirst here, so the cursor is assumed to be positioned on its first
            // row already.
            while (!cursor.isAfterLast()) {
                BaseItem item = new BaseItem(cursor);
                // type 0 is a category
                if (item.type == BaseItem.TYPE_CATEGORY) {
                    if (mainList.size() > 0)
                        mainList.add(item);

                    // Selects rows whose parentkey matches this key. A key k gives l.parentkey
                    // MATCH '"k"'.
                    Cursor cursor2 = dbAdapter.getCatPickerList("l.parentkey MATCH \'\"" + item.key + "\"\'");
                    boolean showDivider = fill(mainList, cursor2);
                    if (cursor2 != null)
                        cursor2.close();
                    if (showDivider) {

                        foundPois = true;
                    } else {

                        // Removing the childless category keeps dividers only above categories
                        // that have selectable lists.
                        if (mainList.contains(item))
                            mainList.remove(item);
                    }
                }

                // POI list rows are always kept and mark this level as having found POIs.
                if (BaseItem.isPoiList(item.type)) {
                    mainList.add(item);
                    foundPois = true;
                }

                cursor.moveToNext();
            }

            return foundPois;
        }

        @Override
        protected void onPostExecute(BaseItemList list) {
            itemListAdapter = new ItemListAdapter(CategoryPickerActivity.this, list);
            setListAdapter(itemListAdapter);

            topBar.showProgress(false);

            // The list field is set only here, after the adapter is installed. Until then the OK
            // handler has no list to index.
            CategoryPickerActivity.this.list = list;
            final ListView lv = (ListView) findViewById(android.R.id.list);
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().getSerializable(
                        MAP_ITEM_PARENT_KEYS) != null) {
                    List<String> parentKeys = (List<String>) getIntent()
                            .getExtras().getSerializable(MAP_ITEM_PARENT_KEYS);
                    // Turns the list's toString form into a quoted, comma-joined fragment. "[a,
                    // b]" becomes "[a',' b]", then "a',' b", then "a','b". Because every space is
                    // stripped, spaces inside keys are lost too.
                    List<String> catKeys = DataAdapter.getInstance(
                            getContext())
                            .getCategoryList(
                                    parentKeys
                                            .toString()
                                            .replace(",", "','")
                                            .replace("[", "")
                                            .replace("]", "")
                                            .replace(" ", ""));
                    List<String> catParentKeys = DataAdapter.getInstance(
                            getContext()).getCategoryParentList(

                            parentKeys.toString().replace(",", "','")
                                    .replace("[", "").replace("]", "")
                                    .replace(" ", ""));

                    // An IndexOutOfBoundsException is logged, and the rows already clicked stay
                    // checked.
                    try {
                        selectCategory(lv, catKeys, catParentKeys);

                    } catch (IndexOutOfBoundsException exception) {
                        M2ALog.e(TAG, android.util.Log.getStackTraceString(exception));
                    }

                }
                if (getIntent().getExtras().getBoolean(
                        IS_CATEGORY_FAVOURITE)) {
                    if (getIntent().getExtras().getBoolean(
                            IS_CATEGORY_FAVOURITE)) {
                        // This clicks the last row, which is the favourites row whenever
                        // doInBackground added one. The click toggles that row's checked state.
                        lv.performItemClick(lv, getListView().getCount() - 1, lv
                                .getItemIdAtPosition(getListView().getCount() - 1));

                    }
                }
            }
        }

        /**
         * Clicks on category corresponding with category in multi category
         * intent
         * @param lv
         * @throws IndexOutOfBoundsException
         */
        private void selectCategory(ListView lv, List<String> catKeys,
                                    List<String> catParentKeys) throws IndexOutOfBoundsException
        {

            // Each key is searched from the first visible row, so keys may match rows in any
            // order. catKeys is read with the same index, so it must be at least as long as
            // catParentKeys, or IndexOutOfBoundsException reaches the caller.
            for (int i = 0; i < catParentKeys.size(); i++)
            {
                // If no row matches, x ends at the first visible position plus the row count,
                // which fails the range check below. For example, with 5 rows starting at 0, x
                // becomes 5 and nothing is clicked.
                int x = getListView().getFirstVisiblePosition();
                for (int j = 0; j < lv.getCount(); j++)
                {
                    String value = lv.getItemAtPosition(x).toString();
                    // Rows without a parent fall back to their own text for the parent comparison.
                    String parent = ((BaseItem) lv.getItemAtPosition(x)).parent != null ? ((BaseItem) lv
                            .getItemAtPosition(x)).parent : lv.getItemAtPosition(x)
                            .toString();
                    if (value != null &&
                            (value.contains(catKeys.get(i).trim()) &&
                                    parent.contains(catParentKeys.get(i).trim())))
                    {

                        break;
                    }
                    x++;
                }
                if ((x >= 0) && (x < getListView().getCount()) && !lv.isItemChecked(x))
                {
                    // In multiple choice mode performItemClick toggles the row, so a row that
                    // an earlier key already checked is not clicked again.
                    lv.performItemClick(lv, x, lv.getItemIdAtPosition(x));
                }
            }
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Only defers to super. Toggling checks is done by the ListView's multiple-choice mode.
        super.onListItemClick(l, v, position, id);
    }

    /**
     * This private adapter shadows the ItemListAdapter in android_adapters. It builds a new row
     * view on every getView call and does not reuse convertView.
     */
    private class ItemListAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private Context context;
        private BaseItemList list;

        public ItemListAdapter(Context context, BaseItemList list)
        {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getItemViewType(int position)
        {
            return list.get(position).type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {

            View v;
            int type = getItemViewType(position);

            BaseItem item = list.get(position);
            // type 0 is drawn as a divider
            if (type == BaseItem.TYPE_CATEGORY)
            {
                // Categories are drawn as divider rows and the other types as picker items.
                v = new CategoryPickerDivider(inflater.getContext());
                ((CategoryPickerDivider) v).setItem(item);
            }

            else
            {

                Log.d(TAG, "Drawing");

                v = new CategoryPickerItem(inflater.getContext());
                ((CategoryPickerItem) v).setItem(item);

                // The favourites row uses a fixed drawable instead of an asset icon.
                if (type == BaseItem.TYPE_FAVOURITE)
                {
                    ((ImageView) v.findViewById(R.id.icon)).setImageResource(R.drawable.btn_favourited);
                }
                else
                {
                    AssetHelper.getInstance(v.getContext()).fetchBitmapOnThread(v.getContext(), item.iconSquare, (ImageView) v.findViewById(R.id.icon), null);
                }
            }
            return v;
        }

        public void sort(int locationMethod)
        {
            list.sort(context, locationMethod);
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The id equals the position, and with hasStableIds returning true, getCheckedItemIds
            // reports row indices that the OK handler uses to index into list.
            return position;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

    }

}
