/*
 * Shows each string of the list in one item_popupwindow row, taking the row's text view from a
 * recycled view when one is given. Position is also the item id.
 */
package com.briratec.glx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briratec.glx.R;

import java.util.List;

/**
 * Rows of a filter dialog's option list; a null list gives no rows.
 */
public class ListPopupWindowAdapter extends BaseAdapter {

    private List<String> list;
    private Context context;

    public ListPopupWindowAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only its text is replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_popupwindow, parent, false);
        }
        // No holder is kept, so the text view is looked up on each call.
        TextView textView = (TextView) convertView.findViewById(R.id.tv_item_popupwindow);
        textView.setText(list.get(position));
        return convertView;
    }
}
