/*
 * Category row built from the item row layout: it inflates main_list_item into itself, hides the
 * views only items use, and setItem fills the title and description from the item's title and
 * summary.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.android_adapters.ViewHolderForAdapters;
import com.fenlara.lib.data.BaseItem;

/**
 * List row for a category (a sub-list): icon, title and summary. It uses the item row layout
 * with the item-only parts hidden.
 */
public class MainListCategory extends RelativeLayout {

    private static final int[] ITEM_ONLY_VIEWS = {R.id.rating, R.id.fave, R.id.audiovideo,
            R.id.distance_container, R.id.event_container, R.id.av_list_item_availableview};

    public MainListCategory(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.main_list_item, this, true);
        for (int id : ITEM_ONLY_VIEWS) {
            View view = findViewById(id);
            // An id not found in the inflated layout gives null and is skipped, so a layout
            // lacking some of these views still works.
            if (view != null) view.setVisibility(View.GONE);
        }
    }

    public void setItem(BaseItem item) {
        // A null item leaves the previous title and summary in place.
        if (item != null) {
            ((TextView) ViewHolderForAdapters.get(this, R.id.title)).setText(item.title);
            ((TextView) ViewHolderForAdapters.get(this, R.id.list_item_description)).setText(item.summary);
        }
    }
}
