/*
 * List row with a title and a checkbox that implements Checkable by delegating all three methods
 * to the checkbox, so the checkbox holds the row's checked state.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.util.AssetHelper;

public class CategoryPickerItem extends LinearLayout implements Checkable {

  private AssetHelper assetHelper;

  public CategoryPickerItem(Context context) {
    super(context);
    LayoutInflater.from(context).inflate(R.layout.category_picker_item, this, true);

    // The checkbox does not take clicks itself; its state changes only through setChecked and
    // toggle.
    findViewById(R.id.checkbox).setClickable(false);
    assetHelper = AssetHelper.getInstance(context);
  }
  
  public void setItem(BaseItem item) {
    // A null item leaves the current title unchanged.
    if (item != null) {
      ((TextView)findViewById(R.id.title)).setText(item.title);
    }
  }
  
  @Override
  public void setChecked(boolean checked) {
    ((CheckBox)findViewById(R.id.checkbox)).setChecked(checked);
  }

  @Override
  public boolean isChecked() {
    return ((CheckBox)findViewById(R.id.checkbox)).isChecked();
  }

  @Override
  public void toggle() {
    ((CheckBox)findViewById(R.id.checkbox)).toggle();
    
  }
    
}
