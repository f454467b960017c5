/*
 * Shows a rating as five star images on a ten-point scale, with each star covering two points.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlara.lib.R;

public class StarRating extends LinearLayout {

    private final static int STAR_EMPTY = R.drawable.star_empty;
    private final static int STAR_FULL = R.drawable.star_full;
    private final static int STAR_HALF = R.drawable.star_half_full;

    public StarRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.rating, this, true);
    }

    /**
     * Each star sees the value minus two points per earlier star; for 7 the stars see 7, 5, 3, 1
     * and -1, giving three full, one half and one empty.
     */
    public void setValue(int value) {
        setStar(R.id.star1, value);
        setStar(R.id.star2, value - 2);
        setStar(R.id.star3, value - 4);
        setStar(R.id.star4, value - 6);
        setStar(R.id.star5, value - 8);
    }

    private void setStar(int resid, int value) {
        ImageView star = (ImageView) findViewById(resid);
        // Above 1 is full, exactly 1 is half, and anything lower, including negatives, is empty.
        if (value > 1) {
            star.setBackgroundResource(STAR_FULL);
        } else if (value == 1) {
            star.setBackgroundResource(STAR_HALF);
        } else {
            star.setBackgroundResource(STAR_EMPTY);
        }
    }
}
