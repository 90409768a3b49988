package com.prirarex.panyun.sortadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.TradeAreaInfo;

import java.util.List;

import utils.MyBaseAdapter;

/**
 * Trade-area column of the market area filter (the areas of the selected province).
 */
public class TradeAreaAdapter extends MyBaseAdapter {
    private Context context;
    private List<TradeAreaInfo> list;

    public TradeAreaAdapter(Context context, List<TradeAreaInfo> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sortlist_item, null);
        }
        TextView name_tv = (TextView) convertView.findViewById(R.id.sortlist_name);
        name_tv.setText(list.get(position).getName());
        return convertView;
    }

}
