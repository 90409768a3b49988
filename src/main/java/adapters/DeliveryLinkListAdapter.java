/*
 * Shows DeliveryLinkListInfo items as text-only delivery_link_item rows with a number and a date.
 * New rows are inflated and their two TextViews are cached in a ViewHolder tag. Recycled rows that
 * carry that tag are rebound without another lookup.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.DeliveryLinkListInfo;

import java.util.List;

import utils.MyBaseAdapter;

public class DeliveryLinkListAdapter extends MyBaseAdapter {

	private Context context;
	private List<DeliveryLinkListInfo> list;

	public DeliveryLinkListAdapter(Context context, List list) {
		super(context, list);
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Checking the tag as well as null means a reused view that lacks a holder is rebuilt,
		// rather than producing a null holder from getTag.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
				R.layout.delivery_link_item, null);
			viewHolder.number_tv = (TextView) convertView
					.findViewById(R.id.deliverylink_number);
			viewHolder.date_tv = (TextView) convertView
					.findViewById(R.id.deliverylink_date);

			convertView.setTag(viewHolder);
		} else {
				viewHolder = (ViewHolder) convertView.getTag();
		}
		DeliveryLinkListInfo info = list.get(position);
		viewHolder.number_tv.setText(info.getNumber());
		viewHolder.date_tv.setText(info.getDate());
		return convertView;
	}

	
	class ViewHolder {
		TextView date_tv;
		TextView number_tv;
	}
}
