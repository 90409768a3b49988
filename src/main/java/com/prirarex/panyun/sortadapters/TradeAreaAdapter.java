package com.prirarex.panyun.sortadapters;

import android.content.Context;

import infos.TradeAreaInfo;

import java.util.List;

/**
 * Trade-area column of the market area filter (the areas of the selected province); no row is marked.
 */
public class TradeAreaAdapter extends NameListAdapter {
    private List<TradeAreaInfo> list;

    public TradeAreaAdapter(Context context, List<TradeAreaInfo> list) {
        super(context, list);
        this.list = list;
        // -1 matches no position, so no area is highlighted until a caller selects one.
        setSelectedPosition(-1);
    }

    @Override
    String nameAt(int position) {
        return list.get(position).getName();
    }
}
