/*
 * Abstract list adapter over a BaseItemList. Each item's type field serves as its row view type,
 * and subclasses supply getView. sort reorders the held list and redraws the rows, and every row
 * reports item id 0.
 */
package com.fenlara.lib.android_adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.BaseItemList;

public abstract class BaseItemAdapter extends BaseAdapter
{
	private BaseItemList list;
	private Context context;

	public BaseItemAdapter(Context context, BaseItemList list)
	{
		this.context = context;
		this.list = list;
	}

	@Override
	public int getItemViewType(int position)
	{
		// The item's type code is used directly as the view type. It must stay below
		// getViewTypeCount(), because ListView uses it to index its recycle bins.
		return list.get(position).type;
	}

	/**
	 * One view type per item type code (TYPE_CATEGORY to TYPE_FAVOURITE), so a recycled row is
	 * only handed back to a row of the same type.
	 */
	@Override
	public int getViewTypeCount()
	{
		return BaseItem.TYPE_FAVOURITE + 1;
	}

	public void sort (int locationMethod)
	{
		list.sort(context, locationMethod);
		// The list is sorted in place, so the adapter must be told the data changed for visible
		// rows to redraw.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		// Every row has id 0 and hasStableIds is not overridden, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public abstract View getView(int position, View oldView, ViewGroup parent);
	

    public void setList(BaseItemList list)
    {
    	// Swapping the list does not notify the ListView. The caller must call
    	// notifyDataSetChanged afterwards.
    	this.list = list;
    }

	public BaseItemList getList()
	{
		return this.list;
	}

	public Context getContext()
	{
		return this.context;
	}
}
