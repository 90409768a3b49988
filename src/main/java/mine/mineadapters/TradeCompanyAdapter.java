/*
 * Builds one list row per trade company, showing its name plus a red-dot marker. Rows are recycled
 * through a ViewHolder held in the view tag. The dot's visibility is decided on every bind from
 * the company's read flag and the stored user admin value.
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
import utils.Params;

/**
 * Description: 交易厂商adapter
 */

public class TradeCompanyAdapter extends MyBaseAdapter {
    private List<TradeCompanyInfo> list;
    private Context context;

    public TradeCompanyAdapter(Context context, List list) {
        super(context, list);
        this.list = list;
        this.context = context;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only a new row is inflated and searched with findViewById; a reused row returns its
        // holder from the tag.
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
        // The dot shows only when the read flag is neither "0" nor "null" and the admin value is
        // not "2". For example, flag "3" with admin "1" shows it, while flag "3" with admin "2",
        // or flag "0", hides it.
        if (!tradeCompanyInfo.getIsRead().equals("0")&&!tradeCompanyInfo.getIsRead().equals("null")
                &&!Params.getUserIsadmin(context).equals("2")) {
            viewHolder.reddot_img.setVisibility(View.VISIBLE);
        } else {
            // Setting GONE explicitly clears any dot a recycled row carried from an earlier
            // position.
            viewHolder.reddot_img.setVisibility(View.GONE);
        }
        return view;
    }

    class ViewHolder {
        TextView companyName_tv;
        ImageView reddot_img;
    }
}
