/*
 * Binds OrderSettlementInfo rows to the settlement item layout, showing each row's settlement
 * count, volume and time as given, with no labels added from resources. A newly inflated row
 * caches its three TextViews in a Viewholder tag, which later recycled rows reuse.
 */
package mine.orderstatueadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.OrderSettlementInfo;

import java.util.List;

import utils.MyBaseAdapter;

public class OrderStatueSettlementAdapter extends MyBaseAdapter {
  private Context context;
  private List<OrderSettlementInfo> list;
  
  public OrderStatueSettlementAdapter(Context context, List list) {
    super(context, list);
    this.context = context;
    this.list = list;
  }
  
  @Override
  public View getView(int position, View containView, ViewGroup parent) {
    // Views lacking the holder tag are inflated again, so the cast below gets a Viewholder.
    if (containView==null||containView.getTag()==null) {
      Viewholder viewholder = new Viewholder();
      containView = LayoutInflater.from(context).inflate(R.layout.orderstatuesettlementfragment_item,null);
      viewholder.count_tv = (TextView) containView.findViewById(R.id.orderstatuesettlementitem_value);
      viewholder.volume_tv = (TextView) containView.findViewById(R.id.orderstatuesettlementitem_value2);
      viewholder.date_tv = (TextView) containView.findViewById(R.id.orderstatuesettlementitem_date);
  
      containView.setTag(viewholder);
    }
  
    Viewholder viewholder = (Viewholder) containView.getTag();
    OrderSettlementInfo info = list.get(position);
  
    // Each getter result goes straight to setText, so any formatting has to be done before it
    // reaches the info object.
    viewholder.count_tv.setText(info.getSettlementcount());
    viewholder.volume_tv.setText(info.getSettlementvolume());
    viewholder.date_tv.setText(info.getSettlementtime());
    return containView;
  }
  
  class Viewholder {
    TextView count_tv;
    TextView date_tv;
    TextView volume_tv;
  }
  
}
