/*
 * Concrete BaseItemAdapter that draws list-type items as MainListCategory rows and other items as
 * MainListItem rows. New rows are created with the application instance as their context. bindView
 * stores the row's icon view in a field, and setFields reads that field right after to load the
 * item's square icon off the UI thread. The two calls must therefore run back to back for the same
 * row.
 */
package com.fenlara.lib.android_adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlara.lib.M2aApp;
import com.fenlara.lib.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;
import com.fenlara.lib.util.AssetHelper;
import com.fenlara.lib.widget.MainListCategory;
import com.fenlara.lib.widget.MainListItem;

public class ItemListAdapter extends BaseItemAdapter
{
	private ImageView imageView;
	private View convertView;


	public ItemListAdapter(Context context, BaseItemList list) {
		super(context, list);
	}


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);
        View v;
		this.convertView = convertView;
		if (convertView == null)
		{
			M2aApp m2aApp = M2aApp.getInstance();

			if (m2aApp != null) {
				// The row class is chosen from the view type. Recycled views come back only for
				// the same type, so the casts in bindView match.
				if (BaseItem.isList(type)) {
					v = new MainListCategory(m2aApp);
				} else {
					v = new MainListItem(m2aApp);
				}
			} else {
				v = null;
			}
		}
		else
		{
			v = convertView;
		}
    	bindView(v, position);
    	setFields(position);
    	return v;
    }
    
    private void bindView(View view, int position)
    {
    	// The icon view is found through the tag cache and kept in a field, so setFields (which
    	// gets only a position) can reach it.
    	imageView = ViewHolderForAdapters.get(view, R.id.icon);
		int type = getItemViewType(position);
    	
	    if (BaseItem.isList(type)) {
			MainListCategory mainListCategory = (MainListCategory) view;
	    	mainListCategory.setItem(getList().get(position));
		}  else {
			MainListItem mainListItem = (MainListItem) view;
	    	mainListItem.setItem(getList().get(position));
		}
    }


	public void setFields(int position)
    {
    	final String iconSquare = getList().get(position).iconSquare;
		// Loads the item's iconSquare asset into the icon view of the row bound just before.
		AssetHelper.getInstance(getContext()).fetchBitmapOnThread(getContext(), iconSquare, imageView, null, null);
    }

}
