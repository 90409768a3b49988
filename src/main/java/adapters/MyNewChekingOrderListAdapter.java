/*
 * Binds MyOderInfo orders to mycheckorderlistitem_layout rows, showing seller, buyer, coal type,
 * price, count, total, and the manager's name, phone and head image. Each row has two click
 * targets that act on the order at that row's position. The call icon dials the manager's phone
 * through an ACTION_CALL intent. The head image opens ManagerDetailsNewActivity with the manager
 * id under Params.MANAGER_ID. Both listeners store only the position and read the list when
 * clicked, so they act on whatever order sits at that index at click time.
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

import search.ManagerDetailsNewActivity;

import utils.LoadingImgUtil;
import utils.MyBaseAdapter;
import utils.Params;

public class MyNewChekingOrderListAdapter extends MyBaseAdapter {

	private Context context;
	private List<MyOderInfo> list;

	public MyNewChekingOrderListAdapter(Context context, List list) {
		super(context, list);
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a null convertView is inflated here; any reused view is expected to carry the
		// ViewHolder set below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
				R.layout.mycheckorderlistitem_layout, null);
			viewHolder.seller_tv = (TextView) convertView
					.findViewById(R.id.orderlistitem_upcompany);
			viewHolder.buyer_tv = (TextView) convertView
					.findViewById(R.id.orderlistitem_downcompany);
			viewHolder.coalType_tv = (TextView) convertView
					.findViewById(R.id.mycheckorderlist_coaltype);
			viewHolder.price_tv = (TextView) convertView
					.findViewById(R.id.mycheckorderlist_price);
			viewHolder.count_tv = (TextView) convertView
					.findViewById(R.id.mycheckorderlist_count);
			viewHolder.totalPrice_tv = (TextView) convertView
					.findViewById(R.id.mycheckorderlist_addall);
			viewHolder.manager_img =(ImageView)convertView
					.findViewById(R.id.orderlistitem_managerhead);
			viewHolder.managerName_tv =(TextView)convertView
					.findViewById(R.id.orderlistitem_managername);
			viewHolder.managerTel_tv =(TextView)convertView
					.findViewById(R.id.orderlistitem_managertel);
			viewHolder.phone_btn = (ImageView)convertView
					.findViewById(R.id.orderlistitem_managercall);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		MyOderInfo orderInfo = list.get(position);
		viewHolder.seller_tv.setText(orderInfo.getSeller());
		viewHolder.buyer_tv.setText(orderInfo.getBuyer());
		viewHolder.coalType_tv.setText(orderInfo.getCoalType());
		viewHolder.price_tv.setText(orderInfo.getPrice());
		viewHolder.count_tv.setText(orderInfo.getCount());
		viewHolder.totalPrice_tv.setText(orderInfo.getTotlePrice());
		viewHolder.managerName_tv.setText(orderInfo.getManagerName());
		viewHolder.managerTel_tv.setText(orderInfo.getManagerTel());
		LoadingImgUtil.loadimgAnimateOption(orderInfo.getManagerImg(), viewHolder.manager_img);
		
		// New listeners are attached on every bind, replacing those from the row's previous
		// position, so a reused row never acts on the earlier order.
		viewHolder.phone_btn.setOnClickListener(new callListener(position));
		viewHolder.manager_img.setOnClickListener(new managerListner(position));
		return convertView;
	}
	/**
	 * Opens the manager detail screen for the order at the stored position; the manager id is
	 * looked up from the list on click, not at bind time.
	 */
	class managerListner implements View.OnClickListener{
		private int position;
		public managerListner(int position){
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			String id = list.get(position).getManagerId();
			Intent intent = new Intent(context,ManagerDetailsNewActivity.class);
			intent.putExtra(Params.MANAGER_ID, id);
			context.startActivity(intent);
			
			
		}
		
	}
	/**
	 * Dials the manager phone of the order at the stored position. The number is read from the
	 * list when tapped and appended to "tel:" to form the call URI. A SecurityException from
	 * missing call permission is caught, and the tap then has no effect.
	 */
	class callListener implements View.OnClickListener {
		private int position;

		public callListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			try {
				Intent call_Intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + list.get(position).getManagerTel())); // 直接拨打电话
				context.startActivity(call_Intent);
			} catch (SecurityException s) {

			}
		}

	}

	class ViewHolder {
		TextView seller_tv;
		TextView buyer_tv;
		TextView coalType_tv;
		TextView price_tv;
		TextView count_tv;
		TextView totalPrice_tv;
		ImageView manager_img;
		TextView managerTel_tv;
		TextView managerName_tv;
		ImageView phone_btn;

	}

}
