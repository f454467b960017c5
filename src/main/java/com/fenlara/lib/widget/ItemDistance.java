/*
 * Compound view that shows how far an item's location is from the device, as localized distance
 * text. XML attributes can set its text color and a default text for when no distance can be
 * computed.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.location.Location;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.UnitLocale;
import com.fenlara.m2acore.helpers.LocationHelper;

public class ItemDistance extends LinearLayout {
    private String defaultText=null;

    public ItemDistance(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.distance, this, true);
        TypedArray attrsList=context.obtainStyledAttributes(attrs,R.styleable.distance,0,0);
        // 0 is the value returned when the attribute is absent, so a color of exactly 0 cannot be
        // set this way and the layout's color stays.
        int color=attrsList.getColor(R.styleable.distance_distanceTextColor,0);
        if (color!=0) setTextColor(color);
        defaultText= attrsList.getString(R.styleable.distance_distanceDefaultText);
        attrsList.recycle();
    }

    public void setTextColor(int color) {
        TextView tv= (TextView) findViewById(R.id.text);
        tv.setTextColor(color);
    }

    public void setItem(BaseItem item) {
        Location location=item.getLocation();
        TextView tv= (TextView) findViewById(R.id.text);
        // The default text is written first and is replaced only when both a location and a
        // distance exist. With no default text and no distance, the previous text stays.
        if (defaultText!=null) tv.setText(defaultText);
        if (location!=null) {
            Float distance = LocationHelper.getDistance(getContext(), location);
            if (distance!=null) tv.setText(UnitLocale.getLocalizedDistance(distance.floatValue()));
        }
    }

}
