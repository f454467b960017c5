/*
 * Builds a top navigation bar by inflating a fixed layout into itself and styling it from XML
 * attributes: each of four image buttons gets its drawable or is hidden, and the title is set when
 * one is given. After construction, the host drives the bar through setters. These look each child
 * up by id on every call and change click handlers, selected state, images, visibility, the title
 * and a progress indicator.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlara.lib.R;

public class NavBar extends RelativeLayout {

    public ProgressBar progress;

    public NavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view (third argument true) puts the layout's children directly under
        // this bar, which is what lets the findViewById calls below and in every setter find them.
        LayoutInflater.from(context).inflate(R.layout.navbar, this, true);

        // Every read from this array must happen before the recycle call further down.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.topbar, 0, 0);

        // Indices into the topbar styleable: four button drawables, then the title
        setupButton(a, R.id.button_left, R.styleable.topbar_navLeft);
        setupButton(a, R.id.button_left_alt, R.styleable.topbar_navLeftAlt);
        setupButton(a, R.id.button_right, R.styleable.topbar_navRight);
        setupButton(a, R.id.button_right_alt, R.styleable.topbar_navRightAlt);

        String title = a.getString(R.styleable.topbar_navTitle);
        // A missing navTitle attribute leaves whatever text the layout itself defines.
        if (title != null) {
            ((TextView)findViewById(R.id.title)).setText(title);
        }
        a.recycle();
        // Looked up once and kept in a public field, unlike the buttons, which are found again on
        // each call.
        progress = (ProgressBar) findViewById(R.id.progress);
    }

    /**
     * attrIndex is an index into the topbar attributes, not a resource id. A button with no drawable
     * is set to GONE rather than INVISIBLE, so it takes no space.
     */
    private void setupButton(TypedArray a, int buttonId, int attrIndex) {
        ImageButton button = (ImageButton) findViewById(buttonId);
        Drawable drawable = a.getDrawable(attrIndex);
        if (drawable != null) {
            button.setImageDrawable(drawable);
        } else {
            button.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        // Null is ignored and keeps the current title; an empty string still replaces it.
        if (title != null) {
            ((TextView)findViewById(R.id.title)).setText(title);
        }
    }
    public void showProgress(boolean show) {
        if (show) {
            progress.setVisibility(View.VISIBLE);
        } else {
            // GONE also frees the indicator's space in the relative layout.
            progress.setVisibility(View.GONE);
        }
    }

    public void setLeftBtnAction(OnClickListener listener) {
        findViewById(R.id.button_left).setOnClickListener(listener);
    }

    public void setLeftAltBtnAction(OnClickListener listener) {
        findViewById(R.id.button_left_alt).setOnClickListener(listener);
    }

    /**
     * Selected state only changes how state-list drawables are drawn; it does not fire the click
     * listener.
     */
    public void setLeftBtnSelected(Boolean selected) {
        findViewById(R.id.button_left).setSelected(selected);
    }

    public void setRightBtnAction(OnClickListener listener) {
        findViewById(R.id.button_right).setOnClickListener(listener);
    }

    public void setRightBtnSelected(Boolean selected) {
        findViewById(R.id.button_right).setSelected(selected);
    }

    /**
     * Only swaps the image; a right button hidden at construction for lacking a drawable stays
     * GONE until showRightBtn is called.
     */
    public void setRightDrawableResource(int resid) {
        ((ImageButton) findViewById(R.id.button_right)).setImageResource(resid);
    }

    public void hideRightBtn() {findViewById(R.id.button_right).setVisibility(View.GONE);
    }

    public void showRightBtn() {findViewById(R.id.button_right).setVisibility(View.VISIBLE);
    }

    public void setRightAltBtnAction(OnClickListener listener) {
        findViewById(R.id.button_right_alt).setOnClickListener(listener);
    }

    public void setRightAltBtnSelected(Boolean selected) {
        findViewById(R.id.button_right_alt).setSelected(selected);
    }

    public void setRightAltDrawableResource(int resid) {
        ((ImageButton) findViewById(R.id.button_right_alt)).setImageResource(resid);
    }

    public void showRightAltBtn() {findViewById(R.id.button_right_alt).setVisibility(View.VISIBLE);
    }

    public void hideRightAltBtn() {findViewById(R.id.button_right_alt).setVisibility(View.GONE);
    }

    public void hideLeftAltBtn() {findViewById(R.id.button_left_alt).setVisibility(View.GONE);
    }

    public void showLeftAltBtn() {findViewById(R.id.button_left_alt).setVisibility(View.VISIBLE);
    }
}
