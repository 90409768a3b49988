/*
 * Renders order summary rows: a status icon and caption picked from the order's status code, the
 * date, seller, buyer, product, unit price, quantity and total, and a manager phone field that
 * places a call when tapped. getView inflates a row only when no tagged view is offered, caches
 * its children in a ViewHolder stored as the tag, and rebinds them from the MyOderInfo at the
 * given position.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.MyOderInfo;

import java.util.List;

import utils.MyBaseAdapter;
import utils.Params;

public class MyOderListAdapter extends MyBaseAdapter {
    /**
     * Scratch holder reassigned from the row's tag on every bind; it holds no state that later
     * calls depend on.
     */
    private ViewHolder viewHolder = null;
    private Context context;
    private List<MyOderInfo> list;

    public MyOderListAdapter(Context context, List list) {
        super(context, list);
        this.list = list;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuse rule: an offered view is kept only if it already carries a ViewHolder tag.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.myoderlist_item, null);
            viewHolder.statue_img = (ImageView) convertView.findViewById(R.id.myoderlist_statuimg);
            viewHolder.statue_tv = (TextView) convertView.findViewById(R.id.myoderlist_statutext);
            viewHolder.date = (TextView) convertView.findViewById(R.id.myoderlist_datetext);
            viewHolder.managerTel_tv = (TextView) convertView.findViewById(R.id.myoderlist_namagertel);
            viewHolder.seller_tv = (TextView) convertView.findViewById(R.id.myoderlist_seller);
            viewHolder.buyer_tv = (TextView) convertView.findViewById(R.id.myoderlist_buyer);
            viewHolder.productName_tv = (TextView) convertView.findViewById(R.id.myoderlist_productname);
            viewHolder.price_tv = (TextView) convertView.findViewById(R.id.myoderlist_price);
            viewHolder.count_tv = (TextView) convertView.findViewById(R.id.myoderlist_count);
            viewHolder.totalPrice_tv = (TextView) convertView.findViewById(R.id.myoderlist_addall);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();
        MyOderInfo myOderInfo = list.get(position);

        // The status is compared with five Params codes in turn; a status matching none of them
        // sets neither the icon nor the caption, so both keep their earlier content.
        if (myOderInfo.getStatus().equals(Params.ORDER_WAITE)) {
            viewHolder.statue_img.setImageDrawable(context.getResources().getDrawable(R.drawable.the_order_icon3));
            viewHolder.statue_tv.setText(context.getString(R.string.order_waite));
        } else if (myOderInfo.getStatus().equals(Params.ORDER_CANCLE)) {
            viewHolder.statue_img.setImageDrawable(context.getResources().getDrawable(R.drawable.the_order_icon4));
            viewHolder.statue_tv.setText(context.getString(R.string.order_cancle));
        } else if (myOderInfo.getStatus().equals(Params.ORDER_GOING)) {
            viewHolder.statue_img.setImageDrawable(context.getResources().getDrawable(R.drawable.the_order_zhixing));
            viewHolder.statue_tv.setText(context.getString(R.string.order_going));
        } else if (myOderInfo.getStatus().equals(Params.ORDER_OVER)) {
            viewHolder.statue_img.setImageDrawable(context.getResources().getDrawable(R.drawable.order_over));
            viewHolder.statue_tv.setText(context.getString(R.string.order_over));
        } else if (myOderInfo.getStatus().equals(Params.ORDER_COMPLETE)) {
            viewHolder.statue_img.setImageDrawable(context.getResources().getDrawable(R.drawable.the_order_icon5));
            viewHolder.statue_tv.setText(context.getString(R.string.order_complete));
        }
        // The date text is shown exactly as the record holds it, with no reformatting.
        viewHolder.date.setText(myOderInfo.getDate());
        viewHolder.seller_tv.setText(myOderInfo.getSeller());
        viewHolder.buyer_tv.setText(myOderInfo.getBuyer());
        viewHolder.productName_tv.setText(myOderInfo.getProductName());
        viewHolder.price_tv.setText(myOderInfo.getPrice());
        viewHolder.count_tv.setText(myOderInfo.getCount());
        viewHolder.totalPrice_tv.setText(myOderInfo.getTotlePrice());

        // An anonymous listener capturing the final position is set on each bind, replacing the
        // one from the view's previous row.
        viewHolder.managerTel_tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The record is read again at tap time, so the number comes from whatever the list
                // holds at that index then.
                MyOderInfo oderInfo = list.get(position);
                // ACTION_CALL dials directly; a SecurityException, raised when the call permission
                // is not held, is swallowed so the tap does nothing.
                try {
                    Intent call_Intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + oderInfo.getManagerTel()));
                    context.startActivity(call_Intent);
                } catch (SecurityException e) {

                }
            }
        });
        return convertView;
    }


    /**
     * Child views of one summary row, kept as the row view's tag so recycled views skip
     * findViewById.
     */
    class ViewHolder {
        //状态图标
        ImageView statue_img;
        //状态图标下的文字
        TextView statue_tv;
        //时间
        TextView date;
        //卖方公司
        TextView seller_tv;
        //买方公司
        TextView buyer_tv;
        //经理电话
        TextView managerTel_tv;
        //煤炭种类
        TextView productName_tv;
        //单价
        TextView price_tv;
        //吨数
        TextView count_tv;
        //总价
        TextView totalPrice_tv;
    }
}
