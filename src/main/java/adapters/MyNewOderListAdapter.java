/*
 * Renders each order record as a list row with seller, buyer, coal type, price, quantity and
 * total, six progress lines for upstream and downstream delivery, settlement and payment, and the
 * manager's avatar, name and phone. getView builds a row view only when no reusable one is
 * offered, caches its child views in a ViewHolder stored as the view's tag, and fills them from
 * the MyOderInfo at the requested position. Every bind attaches new click listeners that keep the
 * row position and read the record from the shared list when tapped. The two stream panels open
 * UpDownstreamActivity with order and company ids plus a direction flag, the avatar opens
 * ManagerDetailsNewActivity, and the phone icon places a call. Label fragments are read from
 * resources once, in the constructor.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.MyOderInfo;

import java.util.List;

import mine.UpDownstreamActivity;

import search.ManagerDetailsNewActivity;

import utils.LoadingImgUtil;
import utils.MyBaseAdapter;
import utils.Params;

public class MyNewOderListAdapter extends MyBaseAdapter {
    /**
     * Scratch holder shared across getView calls; it is reassigned from the row's tag on every
     * bind, so its value between calls carries no meaning.
     */
    private ViewHolder viewHolder = null;
    private Context context;
    private List<MyOderInfo> list;
    /**
     * Localized label fragments, loaded once in the constructor and concatenated into the progress
     * lines so each row needs no resource lookup for them.
     */
    private String dot;
    private String delivery;
    private String settle;
    private String pay;
    private String unit;
    private String money_unit;
    private String car;
    private String month;
    private String day;

    /**
     * The same list reference goes to the base class and to this field; getView and the click
     * listeners both read it, so changes to it appear on the next bind or tap.
     */
    public MyNewOderListAdapter(Context context, List list) {
        super(context, list);
        this.list = list;
        this.context = context;
        this.dot = context.getString(R.string.dot);
        this.delivery = context.getString(R.string.delivery);
        this.settle = context.getString(R.string.settle);
        this.pay = context.getString(R.string.pay);
        this.unit = context.getString(R.string.coalunit);
        this.money_unit = context.getString(R.string.price_unit);
        this.car = context.getString(R.string.car);
        this.month = context.getString(R.string.month);
        this.day = context.getString(R.string._day);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is built anew when none is offered or when the offered one carries no ViewHolder
        // tag; otherwise its cached child views are reused as they are.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the parent's layout parameters are not applied to the
            // row root.
            convertView = LayoutInflater.from(context).inflate(R.layout.myorderlistitem_layout, null);
            viewHolder.seller_tv = (TextView) convertView.findViewById(R.id.orderlistitem_upcompany);
            viewHolder.buyer_tv = (TextView) convertView.findViewById(R.id.orderlistitem_downcompany);
            viewHolder.coalType_tv = (TextView) convertView.findViewById(R.id.myorderlist_coaltype);
            viewHolder.price_tv = (TextView) convertView.findViewById(R.id.myorderlist_price);
            viewHolder.count_tv = (TextView) convertView.findViewById(R.id.myorderlist_count);
            viewHolder.totalPrice_tv = (TextView) convertView.findViewById(R.id.myorderlist_addall);
            viewHolder.updelivery_tv = (TextView) convertView.findViewById(R.id.orderlistitem_upelivery);
            viewHolder.upsettle_tv = (TextView) convertView.findViewById(R.id.orderlistitem_upsettle);
            viewHolder.uppay_tv = (TextView) convertView.findViewById(R.id.orderlistitem_uppay);
            viewHolder.downdelivery_tv = (TextView) convertView.findViewById(R.id.orderlistitem_downdelivery);
            viewHolder.downsettle_tv = (TextView) convertView.findViewById(R.id.orderlistitem_downsettle);
            viewHolder.downpay_tv = (TextView) convertView.findViewById(R.id.orderlistitem_downpay);
            viewHolder.up_layout = (RelativeLayout) convertView.findViewById(R.id.orderlistitem_uplayout);
            viewHolder.down_layout = (RelativeLayout) convertView.findViewById(R.id.orderlistitem_downlayout);
            viewHolder.manager_img = (ImageView) convertView.findViewById(R.id.orderlistitem_managerhead);
            viewHolder.managerName_tv = (TextView) convertView.findViewById(R.id.orderlistitem_managername);
            viewHolder.managerTel_tv = (TextView) convertView.findViewById(R.id.orderlistitem_managertel);
            viewHolder.phone_btn = (ImageView) convertView.findViewById(R.id.orderlistitem_managercall);
            // Storing the holder as the tag is what lets the check above skip inflation and
            // findViewById for recycled rows.
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();
        MyOderInfo myOderInfo = list.get(position);

        viewHolder.seller_tv.setText(myOderInfo.getSeller());
        viewHolder.buyer_tv.setText(myOderInfo.getBuyer());
        viewHolder.coalType_tv.setText(myOderInfo.getCoalType());
        viewHolder.price_tv.setText(myOderInfo.getPrice());
        viewHolder.count_tv.setText(myOderInfo.getCount());
        viewHolder.totalPrice_tv.setText(myOderInfo.getTotlePrice());

        // A missing date arrives as the literal text "null", not a Java null, and selects the
        // waiting message; the same test guards each of the six progress lines below.
        if (myOderInfo.getUpDeliveryDate().equals("null")) {
            viewHolder.updelivery_tv.setText(context.getString(R.string.wait_delivery));
        } else {
            // Expects a date laid out as yyyy-MM-dd and at least ten characters long: indices 5 to
            // 7 give the two-digit month, 8 to 10 the two-digit day, and the year is dropped.
            String updelivery_mon = myOderInfo.getUpDeliveryDate()
                    .substring(5, 7);
            String updelivery_day = myOderInfo.getUpDeliveryDate()
                    .substring(8, 10);
            // Joined in order: month, month label, day, day label, separator, delivery label with
            // tonnage and coal unit, separator, truck count with its label.
            viewHolder.updelivery_tv.setText(updelivery_mon + month
                    + updelivery_day + day + dot + delivery
                    + myOderInfo.getUpDeliveryCount() + unit + dot
                    + myOderInfo.getUpDeliveryCarNum() + car);
        }
        // Settlement and payment lines slice the date the same way but end with an amount and the
        // money unit instead of tonnage and trucks.
        if (myOderInfo.getUpSettleDate().equals("null")) {
            viewHolder.upsettle_tv.setText(context.getString(R.string.wait_settle));
        } else {
            String upsettle_mon = myOderInfo.getUpSettleDate().substring(5, 7);
            String upsettle_day = myOderInfo.getUpSettleDate().substring(8, 10);
            viewHolder.upsettle_tv.setText(upsettle_mon + month
                    + upsettle_day + day + dot + settle
                    + myOderInfo.getUpSettleVolume() + money_unit);
        }
        if (myOderInfo.getUpPayDate().equals("null")) {
            viewHolder.uppay_tv.setText(context.getString(R.string.wait_pay));
        } else {
            String uppay_mon = myOderInfo.getUpPayDate().substring(5, 7);
            String uppay_day = myOderInfo.getUpPayDate().substring(8, 10);
            viewHolder.uppay_tv.setText(uppay_mon + month
                    + uppay_day + day + dot + pay
                    + myOderInfo.getUpPayVolume() + money_unit);
        }
        // Downstream lines repeat the upstream formats using the down-side fields of the same
        // record.
        if (myOderInfo.getDownDeliveryDate().equals("null")) {
            viewHolder.downdelivery_tv.setText(context.getString(R.string.wait_delivery));
        } else {
            String downdelivery_mon = myOderInfo.getDownDeliveryDate()
                    .substring(5, 7);
            String downlivery_day = myOderInfo.getDownDeliveryDate()
                    .substring(8, 10);
            viewHolder.downdelivery_tv.setText(downdelivery_mon + month
                    + downlivery_day + day + dot + delivery
                    + myOderInfo.getDownDeliveryCount() + unit + dot
                    + myOderInfo.getDownDeliveryCarNum() + car);
        }
        if (myOderInfo.getDownSettleDate().equals("null")) {
            viewHolder.downsettle_tv.setText(context.getString(R.string.wait_settle));
        } else {
            String downsettle_mon = myOderInfo.getDownSettleDate()
                    .substring(5, 7);
            String downsettle_day = myOderInfo.getDownSettleDate()
                    .substring(8, 10);
            viewHolder.downsettle_tv.setText(downsettle_mon + month
                    + downsettle_day + day + dot + settle
                    + myOderInfo.getDownSettleVolume() + money_unit);
        }
        if (myOderInfo.getDownPayDate().equals("null")) {
            viewHolder.downpay_tv.setText(context.getString(R.string.wait_pay));
        } else {
            String downpay_mon = myOderInfo.getDownPayDate().substring(5, 7);
            String downpay_day = myOderInfo.getDownPayDate().substring(8, 10);
            viewHolder.downpay_tv.setText(downpay_mon + month
                    + downpay_day + day + dot + pay
                    + myOderInfo.getDownPayVolume() + money_unit);
        }
        viewHolder.managerName_tv.setText(myOderInfo.getManagerName());
        viewHolder.managerTel_tv.setText(myOderInfo.getManagerTel());
        // Avatar loading is handed to LoadingImgUtil with the image address taken from the record.
        LoadingImgUtil.loadimgAnimateOption(myOderInfo.getManagerImg(), viewHolder.manager_img);

        // New listeners are attached on every bind, replacing those from the view's previous row,
        // so a recycled view always acts on its current position.
        viewHolder.up_layout.setOnClickListener(new upLayoutListener(position));
        viewHolder.down_layout.setOnClickListener(new downLayoutListener(position));
        viewHolder.phone_btn.setOnClickListener(new callListener(position));
        viewHolder.manager_img.setOnClickListener(new managerListner(position));
        return convertView;
    }

    /**
     * 点击经理头像
     */
    class managerListner implements View.OnClickListener {
        /**
         * Row index captured at bind time; the record itself is read from the shared list only
         * when the avatar is tapped.
         */
        private int position;

        public managerListner(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The manager id travels to the details screen under Params.MANAGER_ID.
            String managerId = list.get(position).getManagerId();
            Intent intent = new Intent(context, ManagerDetailsNewActivity.class);
            intent.putExtra(Params.MANAGER_ID, managerId);
            context.startActivity(intent);
        }
    }

    /**
     * 拨打经理电话
     */
    class callListener implements View.OnClickListener {
        private int position;

        public callListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A SecurityException, raised when the call permission is not held, is caught and
            // ignored, so the tap then does nothing.
            try {
                // ACTION_CALL dials directly rather than opening the dialer; the tel: URI uses the
                // record's phone text unchanged.
                Intent call_Intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + list.get(position).getManagerTel()));
                context.startActivity(call_Intent);
            } catch (SecurityException e) {

            }
        }
    }

    /**
     * 下游
     */
    class downLayoutListener implements View.OnClickListener {
        private int position;

        public downLayoutListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Sends the same five order and company extras as the upstream listener; only the
            // UPDOWN_STREAM flag differs, set to DOWNSTREAM_VALUE here.
            Intent intent = new Intent(context, UpDownstreamActivity.class);
            intent.putExtra(Params.ORDER_ID, list.get(position).getOderId());
            intent.putExtra(Params.SELLER, list.get(position).getSeller());
            intent.putExtra(Params.BUYER, list.get(position).getBuyer());
            intent.putExtra(Params.SELLERID, list.get(position).getSellerCompanyId());
            intent.putExtra(Params.BUYERID, list.get(position).getBuyerCompanyId());
            intent.putExtra(Params.UPDOWN_STREAM, Params.DOWNSTREAM_VALUE);
            context.startActivity(intent);
        }
    }

    /**
     * 上游
     */
    class upLayoutListener implements View.OnClickListener {
        private int position;

        public upLayoutListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Opens the shared stream screen for this order with UPSTREAM_VALUE as the direction
            // flag, so one activity serves both panels.
            Intent intent = new Intent(context, UpDownstreamActivity.class);
            intent.putExtra(Params.ORDER_ID, list.get(position).getOderId());
            intent.putExtra(Params.SELLER, list.get(position).getSeller());
            intent.putExtra(Params.BUYER, list.get(position).getBuyer());
            intent.putExtra(Params.SELLERID, list.get(position).getSellerCompanyId());
            intent.putExtra(Params.BUYERID, list.get(position).getBuyerCompanyId());
            intent.putExtra(Params.UPDOWN_STREAM, Params.UPSTREAM_VALUE);
            context.startActivity(intent);
        }
    }


    /**
     * Child views of one row, created once per inflated view and kept as that view's tag for
     * reuse.
     */
    class ViewHolder {
        TextView seller_tv;
        TextView buyer_tv;
        TextView coalType_tv;
        TextView price_tv;
        TextView count_tv;
        TextView totalPrice_tv;
        TextView updelivery_tv;
        RelativeLayout up_layout;
        TextView upsettle_tv;
        RelativeLayout down_layout;
        TextView uppay_tv;
        TextView downdelivery_tv;
        TextView downsettle_tv;
        TextView downpay_tv;
        //经理头像
        ImageView manager_img;
        //经理姓名
        TextView managerName_tv;
        //经理电话
        TextView managerTel_tv;
        //经理拨打图标
        ImageView phone_btn;
    }
}
