/*
 * Info card for an item on a map, filled from a BaseItem with the same fields as a list row. The
 * XML constructor inflates map_info_overlay and applies optional title, description and distance
 * colors; the one-argument constructor inflates main_list_item. Because the card is refilled for
 * different items, setItem sets the visibility of each optional part in both branches.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.android_adapters.ViewHolderForAdapters;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.StringHelper;

public class MapOverlayItem extends RelativeLayout {

    public MapOverlayItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.main_list_item, this, true);
    }

    public MapOverlayItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.map_info_overlay, this, true);
        TypedArray attrsList=context.obtainStyledAttributes(attrs,R.styleable.listitem,0,0);
        // A color of 0 means the attribute was absent and the layout color is kept. The
        // description and distance colors use the same test.
        int color=attrsList.getColor(R.styleable.listitem_titleColor,0);
        if (color!=0) {
            TextView tv=(TextView)findViewById(R.id.title);
            tv.setTextColor(color);
        }
        color=attrsList.getColor(R.styleable.listitem_descriptionColor,0);
        if (color!=0) {
            TextView tv=(TextView)findViewById(R.id.list_item_description);
            tv.setTextColor(color);
        }
        color=attrsList.getColor(R.styleable.listitem_distanceColor,0);
        if (color!=0) {
            ItemDistance itd=(ItemDistance)findViewById(R.id.distance);
            itd.setTextColor(color);
        }
        // Recycled after all reads, as TypedArray requires.
        attrsList.recycle();
    }

    public void setItem(BaseItem item) {
        // A null item leaves the card showing whatever it showed before.
        if (item!=null) {
            ((TextView)ViewHolderForAdapters.get(this, R.id.title)).setText(item.title);
            ((TextView)ViewHolderForAdapters.get(this, R.id.list_item_description)).setText(item.summary);

            // With no positive rating the stars are INVISIBLE, keeping their space in the card; the
            // card is reused, so a rated item shows them again.
            if (item.rating>0) {
                ((StarRating)ViewHolderForAdapters.get(this, R.id.rating)).setValue(item.rating);
                ViewHolderForAdapters.get(this, R.id.rating).setVisibility(VISIBLE);
            }
            else ViewHolderForAdapters.get(this, R.id.rating).setVisibility(INVISIBLE);
            // The favourite mark is GONE rather than INVISIBLE when unset, so it takes no space in
            // the card.
            if (item.isfave) ViewHolderForAdapters.get(this, R.id.fave).setVisibility(VISIBLE);
            else ViewHolderForAdapters.get(this, R.id.fave).setVisibility(View.GONE);
            ImageView image=(ImageView)ViewHolderForAdapters.get(this, R.id.audiovideo);
            // Video outranks audio: with both, only the video label is shown.
            if (item.nvideos>0) {
                image.setImageResource(R.drawable.label_has_video);
                image.setVisibility(VISIBLE);
            }
            else if (item.naudios>0) {
                image.setImageResource(R.drawable.label_has_audio);
                image.setVisibility(VISIBLE);
            }
            else image.setVisibility(GONE);
            // The distance block appears only for items with a location; ItemDistance computes and
            // formats the distance.
            if (item.getLocation()!=null) {
                ViewHolderForAdapters.get(this, R.id.distance_container).setVisibility(View.VISIBLE);
                ((ItemDistance)ViewHolderForAdapters.get(this, R.id.distance)).setItem(item);
            }
            else {
                ViewHolderForAdapters.get(this, R.id.distance_container).setVisibility(GONE);
            }
            // Event dates appear only when startDate is set; StringHelper turns start and end into
            // one string.
            if (item.startDate!=null) {
                ViewHolderForAdapters.get(this, R.id.event_container).setVisibility(View.VISIBLE);
                ((TextView)ViewHolderForAdapters.get(this, R.id.event)).setText(StringHelper.eventToString(item.startDate, item.endDate));
            }
            else {
                ViewHolderForAdapters.get(this, R.id.event_container).setVisibility(View.GONE);
            }
            // Null-checked because the layout may not contain the availability view. It is shown
            // only for a non-zero externalId, the id that availability data is matched against.
            AvailableView availableView = (AvailableView)ViewHolderForAdapters.get(this, R.id.av_list_item_availableview);
            if(availableView!=null) {
                if(item.externalId != 0) {
                    availableView.setVisibility(VISIBLE);
                    availableView.setAvailabilityStatus(item.availabilityStatus);
                }
                else availableView.setVisibility(INVISIBLE);
            }
        }
    }
}
