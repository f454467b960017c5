/*
 * Grid cell that shows a BaseItem's title and keeps the item so a click handler can read it back
 * with getItem.
 */
package com.fenlara.lib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;

public class GridCategory extends LinearLayout {

    BaseItem item;
    public GridCategory(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.grid_category, this, true);
    }

    public void setItem(BaseItem item) {
        TextView tv;
        // A null item leaves both the title and the stored item unchanged.
        if(item!= null){
            this.item = item;
            tv= (TextView)findViewById(R.id.title);
            tv.setText(item.title);
        }
    }

    public BaseItem getItem() {
        return item;
    }

    @Override
    protected void  onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the width spec as the height spec too, so both directions get the same constraints;
        // with an exact width the cell comes out square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
