/*
 * Shows quality indicators as two-column rows of name and value taken from QualityInfo records. A
 * row view is inflated only when no tagged view is offered; otherwise the cached ViewHolder
 * children are reused.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.QualityInfo;

import java.util.List;

import utils.MyBaseAdapter;

public class ProductQualityAdapter extends MyBaseAdapter {
    private Context context;
    private List<QualityInfo> list;

    public ProductQualityAdapter(Context context, List list) {
        super(context, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view without a ViewHolder tag is treated as unusable and replaced by a freshly
        // inflated one.
        if (null == convertView || null == convertView.getTag()) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.productqualityitem_layout, null);
            viewHolder.name_tv = (TextView) convertView.findViewById(R.id.qualitiveindex_textview1);
            viewHolder.value_tv = (TextView) convertView.findViewById(R.id.qualitiveindex_textview2);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // Only position 0 sets the h_black color on both texts; other positions set no color here
        // and show whatever the view already has.
        if (position == 0) {
            viewHolder.name_tv.setTextColor(context.getResources().getColor(R.color.h_black));
            viewHolder.value_tv.setTextColor(context.getResources().getColor(R.color.h_black));
        }
        QualityInfo qualityInfo = list.get(position);
        viewHolder.name_tv.setText(qualityInfo.getName());
        viewHolder.value_tv.setText(qualityInfo.getValue());

        return convertView;
    }


    /**
     * The two text cells of a row, stored as the view's tag.
     */
    class ViewHolder {
        TextView name_tv;
        TextView value_tv;
    }

}
