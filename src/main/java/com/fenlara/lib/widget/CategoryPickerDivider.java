/*
 * Header row for the category picker: a bold, padded TextView on the divider background colour,
 * whose text is set from an item's title.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;

/**
 * Section header of the category picker: the title of a category (type 0) above its lists.
 */
public class CategoryPickerDivider extends TextView {

  public CategoryPickerDivider(Context context) {
    super(context);
    int padding = getResources().getDimensionPixelSize(R.dimen.category_picker_divider_padding);
    setPadding(padding, padding, padding, padding);
    setBackgroundResource(R.color.category_picker_divider_background);
    setTextColor(getResources().getColor(R.color.category_picker_divider_text));
    setTypeface(Typeface.DEFAULT_BOLD);
  }

  public void setItem(BaseItem item) {
    // A null item keeps the text already shown, so a reused header keeps its old title.
    if (item != null) {
      setText(item.title);
    }
  }
}
