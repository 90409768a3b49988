/*
 * Supplies each SortInfo's name to the shared name list. Only the name is read, and row 0 is
 * highlighted by default.
 */
package com.prirarex.panyun.sortadapters;

import android.content.Context;

import infos.SortInfo;

import java.util.List;

/**
 * Sort-order rows of the market filter.
 */
public class SortAdapter extends NameListAdapter {
    private List<SortInfo> list;

    public SortAdapter(Context context, List<SortInfo> list) {
        super(context, list);
        this.list = list;
    }

    @Override
    String nameAt(int position) {
        return list.get(position).getName();
    }
}
