/*
 * Builds a row of tab buttons inside a radio group from a JSON array and keeps each supported
 * tab's JSON under its type name for lookups. Checking a button forwards it to one outside click
 * listener, while setSelected moves the checked state by tab id without firing that listener. Each
 * button sits in its own container, which also holds a badge that is shown or hidden by position.
 */
package com.fenlara.lib.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.fenlara.lib.R;
import com.fenlara.lib.app.TabStyleBean;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.helpers.M2APreferenceHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabBar extends RelativeLayout {

    private static final String TAG = TabBar.class.getName();
    /**
     * Next id for a button container; it starts at 0 and goes up by one per added button, so ids
     * follow the order of addition.
     */
    private int childId = 0;
    private Context context = null;
    private View.OnClickListener clickListener;
    /**
     * Keyed by the type enum's name, so a later tab of the same type replaces the earlier entry.
     */
    public HashMap<String, JSONObject> jsonFromClassTypeMap = new HashMap<String, JSONObject>();



    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tabbar, this, true);
        this.context = context;
    }

    public void generateTabsFromJson(String json) {

        // A JSONException stops the loop; buttons already added stay in place.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jTab = array.getJSONObject(i);
                String type = jTab.getString("type");
                if (TabButton.isSupportedModule(type)) {

                    // Only the entry at index 0 starts selected, so if that entry's type is
                    // unsupported, no button starts selected.
                    addButton(jTab, i == 0);
                    jsonFromClassTypeMap.put(TabStyleBean.TYPE.valueOf(type).name(), jTab);
                }
            }
        } catch (JSONException e) {
            M2ALog.e(TAG, "Error configuring tabs: " + Log.getStackTraceString(e));
        }
    }

    public boolean thereIsTab(TabStyleBean.TYPE tabType) {
        return jsonFromClassTypeMap.containsKey(tabType.name());
    }

    public JSONObject getMapTabJson() {
        return jsonFromClassTypeMap.get(TabStyleBean.TYPE.map.name());
    }

    public void addButton(JSONObject jTab, boolean selected) {
        RelativeLayout btnContainer = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.tabbar_btn, this, false);
        btnContainer.setId(childId++);

        TabButton btn = getTabButton(btnContainer);
        btn.setJson(jTab, selected);

        RadioGroup row = (RadioGroup) findViewById(R.id.radio_group);
        row.addView(btnContainer);

        try {
            // Stores the container's id in the tab's options so users of this JSON can find its
            // view; a tab without options is logged and still keeps its button.
            jTab.getJSONObject("options").put("view", btnContainer.getId());
        } catch (Exception e) {
            M2ALog.e(TAG, "Error parsing JSON: " + e.getMessage());
        }

        // Zero width with weight 1 gives every button an equal share of the row, since RadioGroup
        // is a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        btnContainer.setLayoutParams(params);

        btn.setOnCheckedChangeListener(btnNavBarOnCheckedChangeListener);
        btn.setOnLongClickListener(homeTablongClickListener);

    }

    /*
     * Long press on the Home tab shows the data version and last update.
     */
    private View.OnLongClickListener homeTablongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            String dataVersionText = "Data Version: v "+ M2APreferenceHelper.getValueFromSavedPreferences(context, "dataVersion");
            dataVersionText += " - "+M2APreferenceHelper.getValueFromSavedPreferences(context, "lastUpdate");


            // Exact class match, so a subclass of TabButton gets no dialog; returning true below
            // consumes every long press either way.
            if(TabButton.class.equals(v.getClass())) {

                TabButton tabButton = (TabButton) v;
                if ("Home".equals(tabButton.title)){
                    showDialog(context, dataVersionText, "OK");
                    tabButton.setSelected(false);

                }
            }


            return true;
        }
    };

    /**
     * buttonLabel becomes the neutral button's label; its null listener just dismisses the dialog.
     */
    private void showDialog(Context parent, String message, String buttonLabel) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(parent);
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setNeutralButton(buttonLabel,null);
        alertDialogBuilder.show();
    }

    /*
     * Listen to item selection internally and forward to the clickListener
     */
    private CompoundButton.OnCheckedChangeListener btnNavBarOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The uncheck of the previous button is not forwarded, so one selection gives one
            // onClick call with the newly checked button.
            if (isChecked && clickListener != null) {
                clickListener.onClick(buttonView);
            }
        }
    };

    public TabButton getButtonAt(int position) {
        return getTabButton(getButtonContainerAt(position));
    }

    private TabButton getTabButton(RelativeLayout btnContainer) {
        // Relies on the tab button being the first child of the tabbar_btn layout.
        return (TabButton) btnContainer.getChildAt(0);
    }

    public RelativeLayout getButtonContainerAt(int position) {
        RadioGroup row = (RadioGroup) findViewById(R.id.radio_group);
        // Position counts children of the radio group; past its end, getChildAt returns null.
        return (RelativeLayout) row.getChildAt(position);
    }

    /*
     * Set which button is selected based on the tab id.
     */
    public void setSelected(String id) {
        com.fenlara.lib.util.Log.d(TAG, "setSelected " + id);
        RadioGroup row = (RadioGroup) findViewById(R.id.radio_group);
        for (int i = 0; i < row.getChildCount(); i++) {
            View btnContainer = row.getChildAt(i);
            if (RelativeLayout.class.equals(btnContainer.getClass())) {
                TabButton btn = getTabButton((RelativeLayout) btnContainer);
                if (TabButton.class.equals(btn.getClass())) {
                    // Every button is updated, so the one with a matching id is checked and all
                    // others are unchecked; with no match, none stays checked.
                    Boolean isSelected = id.equals(btn.id);
                    btn.setSelected(isSelected);
                    // Toggle the item with the click listener nulled, so the
                    // change event is suppressed.
                    OnClickListener listener = clickListener;
                    clickListener = null;
                    btn.setChecked(isSelected);
                    clickListener = listener;
                }
            }
        }
    }

    public void setOnButtonClickListener(View.OnClickListener onNavBtnClick) {
        clickListener = onNavBtnClick;
    }

    public void showBadge(int tabPosition) {
        RelativeLayout btnContainer = getButtonContainerAt(tabPosition);
        // The badge is looked up inside this one container, so it picks this tab's badge and not
        // the first one in the bar.
        View v = btnContainer.findViewById(R.id.badge);
        v.setVisibility(View.VISIBLE);
    }

    public void hideBadge(int tabPosition) {
        RelativeLayout btnContainer = getButtonContainerAt(tabPosition);
        if (btnContainer != null) {
            View v = btnContainer.findViewById(R.id.badge);
            v.setVisibility(View.INVISIBLE);
        }
    }
}
