/*
 * Binds PutProductCoalTypeInfo items to popup rows and shows only each item's name; its id and
 * quality list are not read here.
 */
package com.prirarex.panyun.putproductadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.PutProductCoalTypeInfo;

import java.util.List;

import utils.MyBaseAdapter;

/**
 * Coal-type rows of the publish screens' type popup.
 */
public class PutProductCoalTypeAdapter extends MyBaseAdapter {
    private Context context;
    private List<PutProductCoalTypeInfo> list;

    public PutProductCoalTypeAdapter(Context context, List<PutProductCoalTypeInfo> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A fresh row inflates putproductcoaltype_item. A reused row keeps its views and only
            // has its name text replaced.
            convertView = LayoutInflater.from(context).inflate(R.layout.putproductcoaltype_item, null);
        }
        TextView name_tv = (TextView) convertView.findViewById(R.id.putproductcoaltype_name);
        // The position indexes the caller's list directly, so the list must still hold at least
        // position + 1 items when the row is drawn.
        name_tv.setText(list.get(position).getName());
        return convertView;
    }

}
