/*
 * Renders InfosPopupBean rows, each an icon and a text, for the info dialogs. getView inflates a
 * row only when no recycled view is given. It then finds the icon and text views through a
 * SparseArray cache kept in the row's tag, and fills them from the bean at that position. The
 * found views sit in fields between bindView and setFields, so those two calls must run back to
 * back for the same row.
 */
package com.fenlara.lib.widget.popup;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class InfosPopupAdapter extends ArrayAdapter<InfosPopupBean> {

    private TextView textView;
    private ImageView iconView;

    private final LayoutInflater inflater;
    /**
     * The same list given to ArrayAdapter; getItem and setFields read it directly.
     */
    private final List<InfosPopupBean> objects;
    private final int myResourceId;

    public InfosPopupAdapter(Context context, int resource, List<InfosPopupBean> objects) {
        super(context, resource, objects);

        myResourceId = resource;
        this.objects = objects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(myResourceId, parent, false);
        }

        bindView(convertView, position);
        setFields(position);

        return convertView;
    }

    private void bindView(View convertView, int position) {
        iconView = ViewHolder.get(convertView, android.R.id.icon);
        textView = ViewHolder.get(convertView, android.R.id.text1);
    }

    /**
     * An icon of 0 or an empty text clears that view, so a recycled row keeps nothing of its last
     * item.
     */
    private void setFields(int position) {
        // With a null or empty list, the row's views are left as they were.
        if (objects != null && !objects.isEmpty()) {

                InfosPopupBean currentItem = objects.get(position);

                if (currentItem.icon != 0) {
                    // icon is a drawable resource id; an id with no resource makes getDrawable
                    // throw Resources.NotFoundException.
                    iconView.setImageDrawable(getContext().getResources().getDrawable(currentItem.icon));
                } else {
                    iconView.setImageDrawable(null);
                }
                if (!TextUtils.isEmpty(currentItem.text)) {
                    textView.setText(currentItem.text);
                } else {
                    textView.setText(null);
                }
        }
    }

    @Override
    public InfosPopupBean getItem(int position) {
        return objects != null && !objects.isEmpty() ? objects.get(position) : null;
    }

    protected static class ViewHolder {
        public static <T extends View> T get(View view, int id) {
            // The first lookup on a fresh row creates the cache and stores it in the tag. Later
            // lookups for the same id skip findViewById.
            SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
            if (viewHolder == null) {
                viewHolder = new SparseArray<View>();
                view.setTag(viewHolder);
            }
            View selectedView = viewHolder.get(id);
            if (selectedView == null) {
                // A missing id stores null, so that id is searched again on the next lookup.
                selectedView = view.findViewById(id);
                viewHolder.put(id, selectedView);
            }

            return (T) selectedView;
        }

    }
}
