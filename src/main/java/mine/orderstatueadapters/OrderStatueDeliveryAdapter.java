/*
 * Turns each OrderStatueInfo into one row of the shared order-status item layout as a delivery
 * record. The value sits between the delivery label and the coal-unit label, both from string
 * resources, followed by the delivery-way label joined to the way text, then the date. A row view
 * is inflated only when no recycled view with a holder is offered, and its TextViews are cached in
 * a ViewHolder tag.
 */
package mine.orderstatueadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.OrderStatueInfo;

import java.util.List;

import utils.MyBaseAdapter;

public class OrderStatueDeliveryAdapter extends MyBaseAdapter {
  private Context context;
  private List<OrderStatueInfo> list;

  public OrderStatueDeliveryAdapter(Context context, List list) {
    super(context, list);
    this.context = context;
    // getView reads rows by position from this same list object, so rows the caller later adds to
    // it are what gets bound.
    this.list = list;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled view without a holder tag is inflated afresh, so the cast below finds a
    // ViewHolder.
    if (convertView==null||convertView.getTag()==null) {
      ViewHolder viewHolder = new ViewHolder();
      convertView = LayoutInflater.from(context).inflate(R.layout.orderstatuefragmnets_item,null);
  
      viewHolder.valueName_tv = (TextView)convertView.findViewById(R.id.orderstatueitem_name);
      viewHolder.value_tv = (TextView)convertView.findViewById(R.id.orderstatueitem_value);
      viewHolder.valueunit_tv = (TextView)convertView.findViewById(R.id.orderstatueitem_unit);
      viewHolder.way_tv = (TextView)convertView.findViewById(R.id.orderstatueitem_way);
      viewHolder.date_tv = (TextView)convertView.findViewById(R.id.orderstatueitem_date);
  
      convertView.setTag(viewHolder);
    }
  
    ViewHolder viewHolder  = (ViewHolder)convertView.getTag();
    OrderStatueInfo info = list.get(position);
  
    viewHolder.valueName_tv.setText(context.getString(R.string.delivery_unit));
    viewHolder.value_tv.setText(info.getValue());
    viewHolder.valueunit_tv.setText(context.getString(R.string.coalunit));
    viewHolder.way_tv.setText(context.getString(R.string.delivery_way)+info.getWay());
    viewHolder.date_tv.setText(info.getDate());
  
    return convertView;
  }

  class ViewHolder {
    TextView valueName_tv;
    TextView value_tv;
    TextView valueunit_tv;
    TextView way_tv;
    TextView date_tv;
  }
}
