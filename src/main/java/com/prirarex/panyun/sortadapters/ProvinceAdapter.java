/*
 * Supplies each ProvinceInfo's name to the shared name list. The first province is highlighted
 * until setSelectedPosition moves the highlight.
 */
package com.prirarex.panyun.sortadapters;

import android.content.Context;

import infos.ProvinceInfo;

import java.util.List;

/**
 * Province column of the market area filter.
 */
public class ProvinceAdapter extends NameListAdapter {
    private List<ProvinceInfo> list;

    public ProvinceAdapter(Context context, List<ProvinceInfo> list) {
        super(context, list);
        this.list = list;
    }

    @Override
    String nameAt(int position) {
        return list.get(position).getName();
    }
}
