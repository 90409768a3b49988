/*
 * Turns each OrderStatueInfo into one row of the same item layout the delivery adapter uses, here
 * as a payment record. The value sits between the pay label and the price-unit label from string
 * resources, followed by the pay-way label joined to the way text, then the date. Rows are
 * recycled through a ViewHolder stored as the tag, so findViewById runs only for newly inflated
 * rows.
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

public class OrderStatuePayAdapter extends MyBaseAdapter {
  private Context context;
  private List<OrderStatueInfo> list;
  
  public OrderStatuePayAdapter(Context context, List list) {
    super(context, list);
    this.context = context;
    // Rows are read by position from this same list object, which the caller keeps filling.
    this.list = list;
  }
  
  @Override
  public View getView(int position, View containView, ViewGroup parent) {
    if (containView==null||containView.getTag()==null) {
      ViewHolder viewHolder = new ViewHolder();
      containView = LayoutInflater.from(context).inflate(R.layout.orderstatuefragmnets_item,null);
  
      viewHolder.valueName_tv = (TextView)containView.findViewById(R.id.orderstatueitem_name);
      viewHolder.value_tv = (TextView)containView.findViewById(R.id.orderstatueitem_value);
      viewHolder.valueunit_tv = (TextView)containView.findViewById(R.id.orderstatueitem_unit);
      viewHolder.way_tv = (TextView)containView.findViewById(R.id.orderstatueitem_way);
      viewHolder.date_tv = (TextView)containView.findViewById(R.id.orderstatueitem_date);
  
      containView.setTag(viewHolder);
    }
  
    ViewHolder viewHolder  = (ViewHolder)containView.getTag();
    OrderStatueInfo info = list.get(position);
  
    viewHolder.valueName_tv.setText(context.getString(R.string.pay_unit));
    viewHolder.value_tv.setText(info.getValue());
    viewHolder.valueunit_tv.setText(context.getString(R.string.price_unit));
    // The way line is the label string with the raw way value appended directly, with no separator
    // added.
    viewHolder.way_tv.setText(context.getString(R.string.pay_way)+info.getWay());
    viewHolder.date_tv.setText(info.getDate());
  
    return containView;
  }

  class ViewHolder {
    TextView valueName_tv;
    TextView value_tv;
    TextView valueunit_tv;
    TextView way_tv;
    TextView date_tv;
  }
}
