package com.fenlara.m2acore.maps;

import android.view.View;
import android.widget.ImageView;

/**
 * Views of a marker's info window: the whole window and the image loaded into it once the
 * window opens. Subclasses bind the rest of their layout.
 */
public class LMMapInfoViewHolder {

    public View viewContainer;
    public ImageView image;
}
