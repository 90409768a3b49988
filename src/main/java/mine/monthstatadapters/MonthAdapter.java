/*
 * Adapter that turns each MonthInfo of the given list into a month_item row showing its name. The
 * list goes both to MyBaseAdapter and to this field, which getView reads by position.
 */
package mine.monthstatadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.MonthInfo;

import java.util.List;

import utils.MyBaseAdapter;

/**
 * Month names for the monthly statistics screen.
 */
public class MonthAdapter extends MyBaseAdapter {
    private Context context;
    private List<MonthInfo> list;

    public MonthAdapter(Context context, List<MonthInfo> list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated. The name is set again on every call, so a recycled
        // row never keeps an earlier month's text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.month_item, null);
        }
        TextView name_tv = (TextView) convertView.findViewById(R.id.monthitem_name);
        name_tv.setText(list.get(position).getName());
        return convertView;
    }

}
