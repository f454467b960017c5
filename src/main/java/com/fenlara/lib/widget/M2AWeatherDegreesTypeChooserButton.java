/*
 * Two-radio-button switch exposed as a Checkable, where checked means the "on" button is selected.
 * setChecked sets both buttons and swaps their text colors between the normal and highlighted
 * navigation colors. A user's change reaches the RadioGroup listener, which recolors the buttons
 * and passes the new state to the caller's OnCheckedChangeListener. Both constructors call init
 * first, because every other method uses the three views it finds.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.fenlara.lib.R;
import com.fenlara.m2acore.helpers.M2ALog;

public class M2AWeatherDegreesTypeChooserButton extends FrameLayout implements Checkable {

    private static final String TAG = "com.fenlara.lib.widget.M2AWeatherDegreesTypeChooserButton";

    private RadioButton radioButtonOn;
    private RadioButton radioButtonOff;

    private RadioGroup radioGroup;

    public M2AWeatherDegreesTypeChooserButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        M2ALog.d(TAG, "M2AWeatherDegreesTypeChooserButton()");
        init(context);
    }

    public M2AWeatherDegreesTypeChooserButton(Context context) {
        super(context);
        M2ALog.d(TAG, "M2AWeatherDegreesTypeChooserButton()");
        init(context);
    }

    private void init(Context context) {
        M2ALog.d(TAG, "init()");

        LayoutInflater.from(context).inflate(R.layout.weather_degrees_type_chooser, this, true);

        radioGroup = (RadioGroup) findViewById(R.id.rg_weather_degrees_type_chooser_container);
        radioButtonOn = (RadioButton) findViewById(R.id.rb_weather_degrees_type_chooser_on);
        radioButtonOff = (RadioButton) findViewById(R.id.rb_weather_degrees_type_chooser_off);
    }

    @Override
    public void setChecked(boolean checked) {
        M2ALog.i(TAG, "setChecked: ");
        // Sets both buttons directly so exactly one is checked, then recolors them. If a listener
        // is registered, these changes can also fire it through the RadioGroup.
        radioButtonOn.setChecked(checked);
        radioButtonOff.setChecked(!checked);
        check(checked);
    }

    @Override
    public boolean isChecked() {
        // State is read from the "on" button alone, so it is true only when that button is
        // checked.
        boolean isChecked = radioButtonOn.isChecked();
        M2ALog.d(TAG, String.format("isChecked(): %s", isChecked));
        return isChecked;
    }

    @Override
    public void toggle() {
    }

    private void check(boolean checked) {
        M2ALog.d(TAG, "check()");
        // Both colors come from drawables that must be ColorDrawable resources, or the cast throws
        // ClassCastException.
        final ColorDrawable navBtn = (ColorDrawable) ContextCompat.getDrawable(getContext(), R.drawable.config_color_nav_btn);
        final ColorDrawable navBtnHigh = (ColorDrawable) ContextCompat.getDrawable(getContext(), R.drawable.config_color_nav_high);

        // The selected side gets the highlighted color and the other side the normal one. Checked
        // highlights "on"; unchecked highlights "off".
        if(checked){
            radioButtonOff.setTextColor(navBtn.getColor());
            radioButtonOn.setTextColor(navBtnHigh.getColor());
        }else{
            radioButtonOff.setTextColor(navBtnHigh.getColor());
            radioButtonOn.setTextColor(navBtn.getColor());
        }
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener onCheckedChangeListener) {
        M2ALog.d(TAG, "setOnCheckedChangeListener()");

        // Replaces any earlier RadioGroup listener. The checkedId is ignored: the state is read
        // again with isChecked, and the colors are updated before the caller is notified.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                M2ALog.d(TAG, "onCheckedChanged()");
                final boolean checked = isChecked();
                check(checked);
                onCheckedChangeListener.onCheckedChanged(M2AWeatherDegreesTypeChooserButton.this, checked);
            }
        });
    }

    public interface OnCheckedChangeListener{
        void onCheckedChanged(M2AWeatherDegreesTypeChooserButton button, boolean isChecked);
    }
}
