/*
 * Holds the views of the map info balloon and passes an item to the MapOverlayItem inside it for
 * display. Holders come only from Builder.build, which inflates the map_overlay layout and lets
 * bindViews find the inner item and its icon. fill and fillWithoutImage hand non-null items to
 * setItem. The private manage helpers each set one child view's text or visibility from a BaseItem
 * field, choosing GONE or INVISIBLE per view.
 */
package com.fenlara.lib.view_holders;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.StringHelper;
import com.fenlara.lib.widget.AvailableView;
import com.fenlara.lib.widget.ItemDistance;
import com.fenlara.lib.widget.MapOverlayItem;
import com.fenlara.lib.widget.RecyclingImageView;
import com.fenlara.lib.widget.StarRating;
import com.fenlara.m2acore.helpers.M2ALog;
import com.fenlara.m2acore.maps.LMMapInfoViewHolder;

public class MapInfoOverlayViewHolder extends LMMapInfoViewHolder {

    private static final String TAG = MapInfoOverlayViewHolder.class.getName();

    /**
     * The inner layout that renders the item; set by bindViews and needed by setItem.
     */
    private MapOverlayItem mainListItem;
    public TextView title;
    public TextView descriptionTextView;
    public TextView eventTextView;
    public ItemDistance distanceItemView;
    public View distanceContainerView;
    public View eventContainerView;
    public View faveView;
    public AvailableView availableView;
    public ImageView audiovideoImageView;
    private StarRating ratingView;

    /**
     * Private, so every holder comes from Builder.build with its views bound.
     */
    private MapInfoOverlayViewHolder() {}

    /**
     * Logs the item's key and map icon, then skips a null item instead of passing it on.
     */
    public void fill(BaseItem item) {
        M2ALog.d(TAG, String.format("fill() with item: %s", item == null ? "null" : String.format("key: %s and icon: %s", item.key, item.iconMap)));
        if (item != null) {
            setItem(item);
        }
    }

    /**
     * Behaves the same as fill and also ends in setItem, with no separate image handling here.
     */
    public void fillWithoutImage(BaseItem item) {
        M2ALog.d(TAG, String.format("fillWithoutImage() with item: %s", item == null ? "null" : String.format("key: %s and icon: %s", item.key, item.iconMap)));
        if (item != null) {
            setItem(item);
        }
    }

    public static class Builder {

        private static final String TAG = MapInfoOverlayViewHolder.Builder.class.getName();

        /**
         * Inflates map_overlay with no parent view, so the holder's view comes back unattached.
         */
        public static MapInfoOverlayViewHolder build(Activity activity){
            M2ALog.d(TAG, "build()");
            MapInfoOverlayViewHolder vh = new MapInfoOverlayViewHolder();
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            View view = layoutInflater.inflate(R.layout.map_overlay, null);
            vh.bindViews(view);
            return vh;
        }
    }

    /**
     * Stores the view as the inherited container; with a null view, mainListItem stays null and a
     * later setItem call would throw.
     */
    private void bindViews(View view) {
        M2ALog.d(TAG, String.format("bindViews() with view!=null: %s", view != null));
        viewContainer = view;
        if (viewContainer != null) {
            mainListItem = (MapOverlayItem) viewContainer.findViewById(R.id.balloon_inner_layout);
            // The icon is looked up inside the inner layout, not the whole container.
            image = (RecyclingImageView) mainListItem.findViewById(R.id.icon);
        }

    }

    public void setItem(@NonNull BaseItem item) {
        M2ALog.d(TAG, "setItem()");
        mainListItem.setItem(item);
    }

    /**
     * A positive rating shows its value; zero or less hides the view with INVISIBLE, keeping its
     * space.
     */
    private void manageRating(BaseItem baseItem) {
        if (baseItem.rating > 0) {
            ratingView.setValue((baseItem.rating));
        } else {
            ratingView.setVisibility(View.INVISIBLE);
        }
    }

    private void manageTitleView(BaseItem item){
        M2ALog.d(TAG, String.format("manageTitleView() with title: %s", item.title));
        title.setText(item.title);
    }

    private void manageDescriptionView(BaseItem item){
        M2ALog.d(TAG, "manageDescriptionView()");
        if (!TextUtils.isEmpty(item.summary)) {
            String infoText = item.summary.trim();
            // The cut tests the untrimmed length: a 150-character summary keeps its first 100
            // characters, then trims them, so the text can end up shorter than 100.
            if (item.summary.length() > 100) {
                infoText = item.summary.substring(0, 100).trim();
            }
            descriptionTextView.setText(infoText);
        }
    }

    private void manageAvailabilityView(BaseItem item){
        M2ALog.d(TAG, "manageAvailabilityView()");
        if (availableView != null) {
            // An externalId of 0 hides the availability badge but keeps its space; any other id
            // shows the item's status.
            if (item.externalId != 0) {
                availableView.setVisibility(View.VISIBLE);
                availableView.setAvailabilityStatus(item.availabilityStatus);
            } else {
                availableView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void manageEventView(BaseItem item){
        M2ALog.d(TAG, "manageEventView()");
        // The event row appears only when a start date exists, with its text from
        // StringHelper.eventToString.
        if (item.startDate != null) {
            eventContainerView.setVisibility(View.VISIBLE);
            eventTextView.setText(StringHelper.eventToString(item.startDate, item.endDate));
        } else {
            eventContainerView.setVisibility(View.GONE);
        }
    }

    private void manageDistanceView(BaseItem item){
        M2ALog.d(TAG, "manageDistanceView()");
        // Without a location, GONE removes the distance row from the layout.
        if (item.getLocation() != null) {
            distanceContainerView.setVisibility(View.VISIBLE);
            distanceItemView.setItem(item);
        } else {
            distanceContainerView.setVisibility(View.GONE);
        }
    }

    private void manageAudioVideoIcon(BaseItem item){
        M2ALog.d(TAG, "manageAudioVideoIcon()");
        // Video wins over audio: an item with both gets only the video label.
        if (item.nvideos > 0) {
            audiovideoImageView.setImageResource(R.drawable.label_has_video);
            audiovideoImageView.setVisibility(View.VISIBLE);
        } else if (item.naudios > 0) {
            audiovideoImageView.setImageResource(R.drawable.label_has_audio);
            audiovideoImageView.setVisibility(View.VISIBLE);
        } else {
            audiovideoImageView.setVisibility(View.GONE);
        }
    }

    private void manageFavesView(BaseItem item){
        M2ALog.d(TAG, "manageFavesView()");
        if (item.isfave) {
            faveView.setVisibility(View.VISIBLE);
        } else {
            faveView.setVisibility(View.GONE);
        }
    }

}
