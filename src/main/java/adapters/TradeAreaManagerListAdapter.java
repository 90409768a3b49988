/*
 * Shows trade-area managers as rows with a name and an introduction text taken from
 * ManagerListInfo records. Row views are inflated only when no tagged view is offered, and their
 * children are cached in a ViewHolder stored as the tag.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.ManagerListInfo;

import java.util.List;

import utils.MyBaseAdapter;

public class TradeAreaManagerListAdapter extends MyBaseAdapter {
    private Context context;
    private List<ManagerListInfo> list;

    public TradeAreaManagerListAdapter(Context context, List list) {
        super(context, list);
        this.list = list;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view without a ViewHolder tag is replaced by a freshly inflated one instead of being
        // reused.
        if (null == convertView || null == convertView.getTag()) {
            ViewHolder viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tradeareamanageritem_layout, null);
            viewHolder.head_img = (ImageView) convertView.findViewById(R.id.trademannageritem_header);
            viewHolder.name = (TextView) convertView.findViewById(R.id.trademannageritem_name);
            viewHolder.place = (TextView) convertView.findViewById(R.id.trademannageritem_place);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        ManagerListInfo managerListInfo = list.get(position);
        viewHolder.name.setText(managerListInfo.getManager_name());
        // The place view is filled with the manager's introduction text.
        viewHolder.place.setText(managerListInfo.getIntroduction());
        return convertView;
    }

    /**
     * Header image and two text views of one manager row, kept as the view's tag.
     */
    class ViewHolder {
        ImageView head_img;
        TextView name;
        TextView place;
    }
}
