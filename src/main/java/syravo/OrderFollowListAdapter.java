/*
 * Lists order follow-up entries, with each row showing an entry's content and date as plain text.
 */
package syravo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.OrderFollowInfo;

import java.util.List;

import utils.MyBaseAdapter;

public class OrderFollowListAdapter extends MyBaseAdapter{
    private List<OrderFollowInfo> list;
    private Context context;
    public OrderFollowListAdapter(Context context, List list) {
        super(context, list);
        this.context=context;
        this.list=list;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder=null;
        // Rows are reused only if they already carry a holder tag. Otherwise a new row is inflated
        // and tagged, so the cast below always finds a holder.
        if(convertView==null||convertView.getTag()==null){
            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(context).inflate(R.layout.orderfollowlist_item,null);
            viewHolder.content_tv= (TextView) convertView.findViewById(R.id.orderfollowlist_content);
            viewHolder.date_tv= (TextView) convertView.findViewById(R.id.orderfollowlist_date);
            convertView.setTag(viewHolder);
        }
        viewHolder= (ViewHolder) convertView.getTag();
        OrderFollowInfo orderFollowInfo=list.get(position);
        // Both fields are set on every bind, so a recycled row never keeps text from the item it
        // showed before.
        viewHolder.content_tv.setText(orderFollowInfo.getContent());
        viewHolder.date_tv.setText(orderFollowInfo.getDate());
        return convertView;
    }


    class ViewHolder{
        TextView content_tv,date_tv;
    }
}
