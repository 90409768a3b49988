/*
 * Builds one list row per trade company, showing the company name with a background that marks
 * whether that entry is checked. A row is inflated only when no recycled view is offered. Its
 * ViewHolder rides in the view's tag, so later calls for position i only rebind the text and
 * background.
 */
package mine.mineadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.TradeCompanyInfo;

import java.util.List;

import utils.MyBaseAdapter;

/**
 * Description: 交易厂商adapter
 */

public class StatisticsTradeCompanyAdapter extends MyBaseAdapter {
    /**
     * Same list handed to the base adapter; getView reads each row's data from this field by
     * position.
     */
    private List<TradeCompanyInfo> list;
    private Context context;

    public StatisticsTradeCompanyAdapter(Context context, List list) {
        super(context, list);
        this.list = list;
        this.context = context;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflation and the findViewById lookups run only for a fresh row; a recycled row hands
        // back its holder from the tag.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.tradecompanyitem_layout, null);
            viewHolder.companyName_tv = (TextView) view.findViewById(R.id.tradecompanyitem_name);
            viewHolder.reddot_img = (ImageView) view.findViewById(R.id.tradecompanyitem_reddot);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        TradeCompanyInfo tradeCompanyInfo = list.get(i);
        viewHolder.companyName_tv.setText(tradeCompanyInfo.getCompanyName());
        // Both branches set a background, so a recycled row never keeps the look of the company it
        // showed before.
        if (tradeCompanyInfo.ischeck()) {
            viewHolder.companyName_tv.setBackground(context.getResources().getDrawable(R.drawable.loginbtn_shape));
        } else {
            viewHolder.companyName_tv.setBackground(context.getResources().getDrawable(R.drawable.blue_hollow_fram));
        }
        return view;
    }

    class ViewHolder {
        TextView companyName_tv;
        ImageView reddot_img;
    }
}
