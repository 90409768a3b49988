/*
 * Fills trade area search result rows with the area's name, province and intro text, reusing
 * recycled rows through a tagged holder.
 */
package syravo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.SearchTradeareaInfo;

import java.util.List;

import utils.MyBaseAdapter;

public class SearchTradeAreaAdapter extends MyBaseAdapter {
    private Context context;
    private List<SearchTradeareaInfo> list;
    /**
     * Reassigned on each getView, so it only holds the holder of the row currently being bound.
     */
    private Viewholder viewholder = null;

    public SearchTradeAreaAdapter(Context context, List list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is rebuilt when it is null or carries no tag, so the cast below always finds a
        // Viewholder.
        if (convertView == null || convertView.getTag() == null) {
            viewholder = new Viewholder();
            convertView = LayoutInflater.from(context).inflate(R.layout.searchtradarealist_item, null);
            viewholder.area_tv = (TextView) convertView.findViewById(R.id.searchtradelist_name);
            viewholder.province_tv = (TextView) convertView.findViewById(R.id.searchtradelist_province);
            viewholder.discrib_tv = (TextView) convertView.findViewById(R.id.searchtradelist_tradeareadisc);
            convertView.setTag(viewholder);
        }
        viewholder = (Viewholder) convertView.getTag();
        SearchTradeareaInfo searchTradeareaInfo = list.get(position);
        // All three texts are set on every bind, so a recycled row shows nothing left over from
        // its previous item.
        viewholder.area_tv.setText(searchTradeareaInfo.getName());
        viewholder.province_tv.setText(searchTradeareaInfo.getProvince());
        viewholder.discrib_tv.setText(searchTradeareaInfo.getIntro());
        return convertView;
    }

    class Viewholder {
        TextView area_tv, province_tv, discrib_tv;
    }
}
