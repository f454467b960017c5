/*
 * Generic ArrayAdapter base that inflates one layout resource per new row and lets subclasses fill
 * rows in two steps. bindView receives the row view, and setFields then receives only the
 * position. ViewHolder caches each row's child views in a SparseArray kept as the row's tag, so
 * later lookups of the same id skip findViewById.
 */
package com.fenlara.lib.android_adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collection;
import java.util.List;

public abstract class FatherListAdapter<T> extends ArrayAdapter<T> {
	protected LayoutInflater inflater;
	protected int myResourceId;
	protected Context context;
	protected List<T> objects;

	public FatherListAdapter(Context context, int resourceId, List<T> objects) {
		super(context, resourceId, objects);
		myResourceId = resourceId;
		this.context = context;
		this.objects = objects;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false so the parent's layout params apply while ListView adds the
			// row itself.
			convertView = inflater.inflate(myResourceId, parent, false);
		}
		// bindView always runs before setFields for the same position. Because setFields gets no
		// view, a subclass that needs the row there must keep it from bindView.
		bindView(convertView, position);
		setFields(position);
		return convertView;
	}

	protected static class ViewHolder {
		public static <T extends View> T get(View view, int id) {
			// The row's tag is taken over as the cache. Any other object stored with setTag on a
			// row view would make this cast fail.
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				// If the id is not in the row, null is cached, so that id is searched again on
				// every call.
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}

	}

	protected abstract void bindView(View view, int position);
	protected abstract void setFields(int position);

	public List<T> getObjects() {
		return objects;
	}

	public void setObjects(List<T> objects) {
		// Only this field changes. The ArrayAdapter superclass keeps the list passed to the
		// constructor for its own count and item lookups.
		this.objects = objects;
	}

	public void addAll(Collection<? extends T> colection) {
		// Adds straight to the held list and does not call notifyDataSetChanged.
		objects.addAll(colection);
	}

}
