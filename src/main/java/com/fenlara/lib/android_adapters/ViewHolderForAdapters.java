/*
 * Caches a row's child views by id in a SparseArray kept as the row's tag, so findViewById runs
 * once per id per row. A missing id caches null and is searched again on the next call.
 */
package com.fenlara.lib.android_adapters;

import android.util.SparseArray;
import android.view.View;

public class ViewHolderForAdapters {
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}

}
