/*
 * Adapter that fills a shopgrid_item cell with the name of the ShopInfo at each position. The list
 * is passed to MyBaseAdapter and also kept here for getView.
 */
package search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarex.panyun.R;

import java.util.List;

import utils.MyBaseAdapter;

/**
 * Grid cells with the names of an agent's shops (ManagerDetailsNewActivity).
 */
public class MyAdapter extends MyBaseAdapter {
    private Context context;
    private List<ShopInfo> list;

    public MyAdapter(Context context, List<ShopInfo> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are inflated only when none is offered for reuse. The name is rewritten on each
        // call, so a recycled cell shows the current shop.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.shopgrid_item, null);
        }
        TextView name_tv = (TextView) convertView.findViewById(R.id.shopgrid_name);
        name_tv.setText(list.get(position).getName());
        return convertView;
    }

}
