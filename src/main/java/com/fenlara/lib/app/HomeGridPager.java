/*
 * Presents a category's children as pages of icon grids. onCreate sets up the top bar, messages
 * button and extras, then a background task loads the category for the key and its child list from
 * the DataAdapter. When the list arrives, MyAdapter splits it into pages of itemsPerPage items.
 * Each page is an ItemGridFragment whose GridView is filled by ItemGridAdapter with GridCategory
 * tiles and icons fetched off the main thread. Tapping a tile asks the parent MainActivity, if
 * there is one, to open that item, and the messages icon follows the same stored flag as in
 * HomeActivity.
 */
package com.fenlara.lib.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenlara.lib.MainActivity;
import com.fenlara.lib.R;
import com.fenlara.lib.android_adapters.BaseItemAdapter;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.data.Category;
import com.fenlara.lib.data.Itinerary;
import com.fenlara.lib.storage.database.DataAdapter;
import com.fenlara.lib.tasks.M2AThreadPoolExecutorHelper;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.util.ImageHelper;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.util.MessagesCheckTask;
import com.fenlara.lib.widget.CirclePageIndicator;
import com.fenlara.lib.widget.GridCategory;
import com.fenlara.lib.widget.NavBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeGridPager extends FragmentActivity {
    private static final String TAG = "Home";

    /**
     * Static and shared with the nested adapter. onCreate replaces the default of 6 with columns
     * times rows from resources, so it must be set before any page is counted or built.
     */
    private static int itemsPerPage = 6;
    MyAdapter mAdapter;
    ViewPager mPager;
    protected NavBar topBar;
    protected BaseItemList list = null;
    protected ArrayList<Itinerary> itineraries = null;
    protected int listType;
    protected String key = null;
    protected int sort;
    private boolean clearstack = false;
    private AssetHelper assetHelper;
    private SharedPreferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets fade animations for this activity's entry.
        overridePendingTransition(android.R.anim.fade_in,
                android.R.anim.fade_out);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_grid_pager);
        assetHelper = AssetHelper.getInstance(this);
        // For example, 3 columns and 2 rows give 6 tiles per page.
        itemsPerPage = getResources().getInteger(R.integer.layout_grid_columns) * getResources().getInteger(R.integer.layout_grid_rows);

        topBar = (NavBar)findViewById(R.id.topbar);
        pref = getSharedPreferences("messagePreferences", Context.MODE_PRIVATE);
        // The left button opens the system search.
        topBar.setLeftBtnAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchRequested();
            }
        });
        topBar.hideRightBtn();

        mPager = (ViewPager) findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one alive, so swiping across nearby
        // pages does not rebuild their fragments.
        mPager.setOffscreenPageLimit(3);

        Bundle i = getIntent().getExtras();
        setTitle(getString(R.string.app_name));

        // Runs before the extras are read; unlike in HomeActivity, the messages button is wired
        // whatever the extras hold.
        setupMessages();

        listType = BaseItem.TYPE_CATEGORY;

        if (i != null)
        {
            if (i.containsKey(HomeActivity.EXTRA_TYPE))
            {
                listType = i.getInt(HomeActivity.EXTRA_TYPE);
            }
            if (i.containsKey(HomeActivity.EXTRA_TITLE))
            {
                setTitle(i.getString(HomeActivity.EXTRA_TITLE));
            }
            if (i.containsKey(HomeActivity.EXTRA_KEY))
            {
                key = i.getString(HomeActivity.EXTRA_KEY);
            }
            if (i.containsKey("com.fenlara.extra.clearstack")){
                clearstack = i.getBoolean("com.fenlara.extra.clearstack");
            }
            if (i.containsKey("com.fenlara.extra.options")) {
                try {
                    JSONObject options = new JSONObject(
                            i.getString("com.fenlara.extra.options")
                    );
                    Log.d(TAG, "Got options: " + options.toString(2));

                    // As in HomeActivity, the options "ref" replaces any EXTRA_KEY and gives an
                    // empty string when missing.
                    key = options.optString("ref");

                    if (options.optString("styleId").equals(getResources().getString(R.string.layout_hiddennavbar_style_id))){
                        topBar.setVisibility(View.GONE);
                    }

                    // Any showInfo value, including "false", shows the info button. Without the
                    // key, the button stays hidden from the earlier hideRightBtn call.
                    if (options.optString("showInfo", null) != null) {
                        topBar.setRightDrawableResource(R.drawable.btn_info);
                        topBar.setRightBtnAction(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HomeActivity.onInfoBtnClick(HomeGridPager.this);
                            }
                        });
                        topBar.showRightBtn();
                    }

                } catch (JSONException e) {
                    Log.e(TAG, "Error parsing tabs config.json: " + e.getMessage());
                }

            }
        }


        HomeGridLoadItemFromDbTask task = new HomeGridLoadItemFromDbTask();
        // Only the key is passed; the background step looks up the category and its children.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, key);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first configured background image is used. It is fetched off the main thread
        // and cropped to its bottom when set; with an empty array the background stays as the
        // layout defines it.
        String[] imageResources = getResources().getStringArray(R.array.layout_grid_background_images);

        if (imageResources.length > 0) {
            ImageView imageView = (ImageView) findViewById(R.id.grid_background_image);
            assetHelper.fetchBitmapOnThread(this, imageResources[0], imageView, new AssetHelper.ImageSetter() {
                @Override
                public void setImage(ImageView view, Drawable drawable) {
                    ImageHelper.transformImageToCropBottom(view, drawable);
                }
            }, null);
        }

        updateMessagesIcon();
        // Refreshes the icon from the stored flag at once, then checks again in the background.
        checkForMessages();
    }
    @Override
    public void onBackPressed() {
        // Back goes to the parent activity; without one the press is consumed.
        if (getParent() != null)
        {
            getParent().onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Fade animations are set again as the activity stops.
        overridePendingTransition (android.R.anim.fade_out,
                android.R.anim.fade_in);
    }

    protected void setList(BaseItemList child) {
        this.list = child;
    }

    private void setupMessages() {
        String url = getString(R.string.messages_url);

        // A non-empty URL shows the messages button and starts a check; otherwise the button is
        // hidden.
        if (url != null && !url.isEmpty()) {
            topBar.setRightAltBtnAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HomeGridPager.this, MessagesActivity.class);
                    startActivity(intent);
                }
            });

            updateMessagesIcon();

            topBar.showRightAltBtn();

            checkForMessages();
        } else {
            topBar.hideRightAltBtn();
        }
    }

    private void checkForMessages() {
        String messagesUrl = getResources().getString(R.string.messages_url);
        if(messagesUrl != null){
            MessagesCheckTask messageTask = new MessagesCheckTask(this, new MessagesCheckTask.MessageListener() {
                @Override
                public void onMessagesChecked() {
                    updateMessagesIcon();
                }
            });

            // Runs on the image thread pool from M2AThreadPoolExecutorHelper rather than the
            // default pool.
            messageTask.executeOnExecutor(M2AThreadPoolExecutorHelper.M2A_IMAGES_THREAD_POOL_EXECUTOR, new String[]{messagesUrl});
        }
    }

    private void updateMessagesIcon() {
        if (pref.getBoolean("newMessages", false)) {
            topBar.setRightAltDrawableResource(R.drawable.btn_message_new);
        } else {
            topBar.setRightAltDrawableResource(R.drawable.btn_message);
        }
    }

    /**
     * Loads the grid's data off the main thread. It shows the top bar's progress indicator,
     * resolves the key to a category and fetches its child list, then installs the pager adapter
     * and hides the progress again.
     */
    public class HomeGridLoadItemFromDbTask extends AsyncTask<Object, Void, BaseItemList>
    {
        /**
         * Created with the task, on the thread that constructs it.
         */
        DataAdapter dataAdapter = DataAdapter.getInstance(getContext());
        private Category category = null;

        private Context getContext() {
            return HomeGridPager.this;
        }
        @Override
        protected void onPreExecute() {
            topBar.showProgress(true);
        }

        @Override
        protected BaseItemList doInBackground(Object ...p) {
            String key = (String)p[0];
            // The key arrives as the single task parameter, and the category found for it is what
            // getList reads children from.
            this.category = dataAdapter.getCategory(key);

            return dataAdapter.getList(category);
        }

        @Override
        protected void onPostExecute(BaseItemList child) {
            // A fresh adapter replaces any earlier one each time the task completes.
            mAdapter = new MyAdapter(getSupportFragmentManager(), child);
            mPager.setAdapter(mAdapter);
            // The page indicator is attached and shown only when there is more than one page; with
            // one page or none it keeps the visibility the layout gives it.
            if (mAdapter.getCount() > 1){
                CirclePageIndicator mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
                mIndicator.setViewPager(mPager);
                mIndicator.setVisibility(View.VISIBLE);
            }
            topBar.showProgress(false);
        }
    }

    /**
     * Splits the loaded list into fixed-size pages using the shared itemsPerPage.
     */
    public static class MyAdapter extends FragmentPagerAdapter {
        BaseItemList items;

        public MyAdapter(FragmentManager fm, BaseItemList child) {
            super(fm);
            items = child;
        }

        @Override
        public int getCount() {
            // Rounds up so a partly filled last page still counts: 14 items at 6 per page give
            // ceil(14/6) = 3 pages, and an empty list gives 0.
            int totalPageCount = (int)Math.ceil((double)items.size()/(double)itemsPerPage);
            return totalPageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // At 6 per page, page 1 covers items 6 up to, but not including, 12.
            int start = position*itemsPerPage;
            int end = start + itemsPerPage;
            return ItemGridFragment.newInstance(position, items.subList(start, end));
        }
    }

    /**
     * This class manages Grid Item Fragment
     */
    public static class ItemGridFragment extends Fragment {
        /**
         * Page number from the arguments, or 1 when there are none.
         */
        int mNum;
        private BaseItemList items;

        /**
         * Create a new instance of ItemGridFragment, providing "num"
         * and "items" as arguments.
         */
        static ItemGridFragment newInstance(int num, BaseItemList items) {
            ItemGridFragment f = new ItemGridFragment();

            // Supply num and items as arguments.
            Bundle args = new Bundle();
            args.putInt("num", num);
            // Passing the items as a Serializable argument lets the framework restore them when it
            // recreates the fragment through its no-argument constructor.
            args.putSerializable("items", items);
            f.setArguments(args);

            return f;
        }

        /**
         * When creating, retrieve this instance's number and items from its arguments.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mNum = getArguments() != null ? getArguments().getInt("num") : 1;
            items  = getArguments() != null ? (BaseItemList)getArguments().getSerializable("items") : new BaseItemList();
        }

        /**
         * The Fragment's UI is a grid of the page's items.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.home_grid, container, false);
            LinearLayout lm = (LinearLayout) v.findViewById(R.id.gridview_container);
            // A single-row layout with exactly two items centres them in the container instead of
            // leaving them at the start.
            if (items.size() == 2 && getResources().getInteger(R.integer.layout_grid_rows) == 1) {
                lm.setGravity(Gravity.CENTER);
            }
            GridView g = (GridView) v.findViewById(R.id.gridview);
            ItemGridAdapter a = new ItemGridAdapter(getActivity(), items);
            g.setAdapter(a);
            g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Only GridCategory tiles respond, and only when this activity is hosted
                    // inside MainActivity; anywhere else a tap does nothing.
                    if(v instanceof GridCategory) {
                        if (getActivity().getParent() instanceof MainActivity){
                            // The item is read back from the tile view, which getView set for this
                            // position.
                            BaseItem item = ((GridCategory) v).getItem();
                            ((MainActivity)getActivity().getParent()).showGenericItem(item);
                        }
                    }
                }
            });
            return v;
        }
    }


    /**
     * Grid Adapter
     */
    public static class ItemGridAdapter extends BaseItemAdapter {
        private AssetHelper assetHelper;

        public ItemGridAdapter(Context context, BaseItemList items) {
            super(context, items);
            // Each adapter keeps the AssetHelper instance for its context to fetch icons.
            assetHelper = AssetHelper.getInstance(context);
        }

        @Override
        public int getCount() {
            return getList().size();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            //create a GridCategory view and set its item, also on a recycled view
            if (convertView == null) {
                // A new GridCategory is built only when there is no recycled view; a recycled tile
                // keeps its instance but gets this position's item below.
                convertView = new GridCategory(getContext());
            }
            ((GridCategory)convertView).setItem(getList().get(position));

            // This position's square icon is fetched into the tile's icon view off the main thread
            // on every call, recycled views included, so a reused tile does not keep a stale image
            // source.
            String imageResource = getList().get(position).iconSquare;

            //fetch bitmap and set to imageView
            ImageView imageView =(ImageView) convertView.findViewById(R.id.icon);
            assetHelper.fetchBitmapOnThread(convertView.getContext(), imageResource, imageView, null, null);

            return convertView;
        }
    }
}
