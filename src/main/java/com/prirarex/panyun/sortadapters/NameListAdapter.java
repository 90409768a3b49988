/*
 * Shared rendering for the filter lists. Each subclass keeps its own typed list and supplies
 * nameAt. This class inflates sortlist_item, writes the name, and colors the row by comparing its
 * position with selectedPosition.
 */
package com.prirarex.panyun.sortadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarex.panyun.R;

import java.util.List;

import utils.MyBaseAdapter;

/**
 * Rows of a market filter list showing each item's name; the selected row is highlighted.
 */
abstract class NameListAdapter extends MyBaseAdapter {
    private Context context;
    /**
     * Starts at 0, so the first row is highlighted until a caller sets another value. A value of
     * -1, or any other position with no row, highlights nothing.
     */
    private int selectedPosition = 0;

    NameListAdapter(Context context, List list) {
        super(context, list);
        this.context = context;
    }

    abstract String nameAt(int position);

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sortlist_item, null);
        }
        TextView name_tv = (TextView) convertView.findViewById(R.id.sortlist_name);
        name_tv.setText(nameAt(position));
        // Text color and background are set on every call, selected or not. Rows are reused, so
        // skipping the unselected case would leave the old highlight on a reused row.
        boolean selected = position == selectedPosition;
        name_tv.setTextColor(selected ? 0xff2bb9ef : 0xff333333);
        convertView.setBackgroundColor(selected ? 0xfff2f2f2 : 0xffffffff);
        return convertView;
    }
}
