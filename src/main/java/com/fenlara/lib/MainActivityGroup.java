package com.fenlara.lib;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.m2acore.helpers.M2AAlertDialogHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * Hosts child activities in a stack of view IDs on top of the deprecated ActivityGroup.
 */
@SuppressWarnings("ALL")
public class MainActivityGroup extends ActivityGroup {

    /**
     * Stack of child ids, oldest first. The last entry is the child on screen.
     */
    protected ArrayList<String> mIdList;
    private static final String TAG = "MainGroup";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mIdList == null)
            mIdList = new ArrayList<>();

    }

    /**
     * finishFromChild()
     * -----------------
     * This method closes activities that have been launched or opened from the main
     * ActivityGroup wrapper.
     */
    @Override
    public void finishFromChild(Activity child) {
        Log.d(TAG, "finishFromChild: " + child.getClass());
        LocalActivityManager manager = getLocalActivityManager();

        // The root child is never removed. With fewer than two entries, nothing happens.
        if (mIdList.size() < 2)
            return;

        String chID = null;
        //Check if its a GenericListActivity and if so get his key for ID
        if (child instanceof GenericListActivity) {
            GenericListActivity a = (GenericListActivity) child;
            chID = a.getKey();
            if (!mIdList.remove(chID))
                chID = null;
        }
        if (chID == null) {
            chID = mIdList.remove(mIdList.size() - 1);
        }
        //ok let's terminate...
        manager.destroyActivity(chID, true);

        /*
                In order to correctly destroy LocalActivityManager references
                we must clear its internal maps.
         */

        //do till we find a valid ID
        while (manager.getActivity(mIdList.get(mIdList.size() - 1)) == null
                || mIdList.get(mIdList.size() - 1) == chID) {
            // Pops entries whose activity is gone, or that equal the removed id, until a live
            // child is on top.
            Log.d(TAG, "Skipping not valid ID: " + mIdList.get(mIdList.size() - 1));
            mIdList.remove(mIdList.size() - 1);
        }
        // Getting the last activity from list
        String lastID = mIdList.get(mIdList.size() - 1);
        Log.d(TAG, "LastID: " + lastID);


        // The destroyed id is dropped from the manager's private map and array. This makes a later
        // startActivity with that id build a fresh activity. These are platform-internal fields,
        // so any failure is only logged.
        try {
            //get mActivities container and remove ID before calling startActivity
            Field field = LocalActivityManager.class.getDeclaredField("mActivities");

            if (field != null) {
                field.setAccessible(true);
                Map<String, ?> mActivities = (Map) field.get(manager);
                if (mActivities != null)
                    mActivities.remove(chID);
                field = LocalActivityManager.class.getDeclaredField("mActivityArray");

                if (field != null) {
                    field.setAccessible(true);
                    ArrayList<Object> mActivityArray = (ArrayList) field.get(manager);
                    if (mActivityArray != null) {
                        for (Object object : mActivityArray) {
                            field = object.getClass().getDeclaredField("id");
                            if (field != null) {
                                field.setAccessible(true);
                                if (chID.equals(field.get(object))) {
                                    Log.d(TAG, "Removing undead ID: " + object);
                                    // Breaking right after the removal avoids a
                                    // ConcurrentModificationException from the for-each loop.
                                    mActivityArray.remove(object);
                                    break;
                                }
                            }

                        }
                    }
                }
            }
        } catch (Exception exc) {
            Log.e(TAG, "Error generic: " + exc.getMessage());
        }


        //Get intents, to see if we should reload last intent to fresh data
        Intent currentIntent = null;
        if (manager.getCurrentActivity() != null)
            currentIntent = manager.getCurrentActivity().getIntent();

        Intent newIntent = manager.getActivity(lastID).getIntent();
        // filterEquals ignores extras. The revealed child is restarted only when its action, data,
        // type or component differ from the current intent.
        if (currentIntent == null || !newIntent.filterEquals(currentIntent)) {
            Window newWindow = manager.startActivity(lastID, newIntent);
            setContent(newWindow.getDecorView());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key down and handled on key up, so one press runs onBackPressed
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // DO NOTHING
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Handle back on key release through onBackPressed
            onBackPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Are there more than one view added to this activity?
        int lastIndex = mIdList.size();
        // Finishing the top child routes through finishFromChild. With only the root left, the
        // user is asked to confirm exit instead.
        if (lastIndex > 1) {
            // Yes there are, so terminate last added view
            String toCloseID = mIdList.get(lastIndex - 1);
            Activity toClose = getLocalActivityManager().getActivity(toCloseID);
            Log.d(TAG, "Terminating: " + toClose);
            toClose.finish();
        } else {
            // No there isn't, so were on home - ask if user wants to exit
            AlertDialog.Builder builder = M2AAlertDialogHelper.getBuilder(this, R.style.M2ADialogTheme);
            Resources res = getResources();
            builder.setMessage(res.getString(R.string.exit_question))
                    .setTitle(res.getString(R.string.guide_title))
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener)
                    .show();
        }
    }

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    Log.d(TAG, "Exiting...");
                    // Finishes the whole group, including its children.
                    MainActivityGroup.this.finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * getPrevious()
     * ---------------
     * Get accessor to last item in history
     *
     * @return previous, an Activity referenced to the previous element in stack
     */
    public Activity getPrevious() {
        Activity previous = null;
        int lastIndex = mIdList.size();
        // Returns the top entry, which is the child currently shown, or null when the stack is
        // empty.
        if (lastIndex >= 1) {
            String toCloseID = mIdList.get(lastIndex - 1);
            previous = getLocalActivityManager().getActivity(toCloseID);
        }
        return previous;
    }

    /**
     * startChildActivity()
     * --------------------
     * Create an activity, give it an id and add it's ID to the stack of view IDs.
     */

    protected void startChildActivity(String id, Intent intent, boolean clearStack) {
        LocalActivityManager manager = getLocalActivityManager();
        Log.d(TAG, "startChildActivity: " + intent.toString());

        // All children are dropped, so the new one becomes the only entry.
        if (clearStack) {
            Log.d(TAG, "Cleaning stack");
            mIdList.clear();
            manager.removeAllActivities();
            Log.d(TAG, "Stack cleared");
        }

        // CLEAR_TOP is added to the caller's own intent object.
        Window window = manager.startActivity(id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));


        // A null window leaves both the stack and the content unchanged.
        if (window != null) {
            /* if new window was created add to ID list */
            if (!mIdList.isEmpty() && mIdList.get(mIdList.size() - 1).equals(id)) {
                mIdList.remove(mIdList.size() - 1);
            }
            mIdList.add(id);
            Log.d(TAG, "Adding view: " + id + " to stack");
            setContent(window.getDecorView());
        }
    }


	/* Private Methods */

    /**
     * setContent
     * --------------
     * This sets the View to be displayed inside the "Main" view container
     * It is called at the end of startChildActivity()
     */
    private void setContent(View view) {
        FrameLayout target = (FrameLayout) findViewById(R.id.tabcontent);
        // Does nothing if the layout has no tabcontent frame.
        if (null != target) {
            target.removeAllViews();
            target.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
