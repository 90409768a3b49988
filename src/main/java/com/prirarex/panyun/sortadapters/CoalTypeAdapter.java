/*
 * Feeds coal-type names to the shared highlighted name list. The base class inflates the rows and
 * marks position 0 until told otherwise.
 */
package com.prirarex.panyun.sortadapters;

import android.content.Context;

import infos.CoalTypeInfo;

import java.util.List;

/**
 * Coal-type rows of the market filter.
 */
public class CoalTypeAdapter extends NameListAdapter {
    private List<CoalTypeInfo> list;

    public CoalTypeAdapter(Context context, List<CoalTypeInfo> list) {
        super(context, list);
        this.list = list;
    }

    @Override
    String nameAt(int position) {
        return list.get(position).getName();
    }
}
