/*
 * Binds ManagerListInfo items to managerlist_item rows, setting seven text fields and a head
 * image, and wires each row's phone icon to dial the manager's mobile number. Every getView call
 * attaches a fresh click listener that closes over the item read for that position, so a recycled
 * row dials the number of the item it currently shows. The call is placed through an ACTION_CALL
 * intent started from the adapter's Context.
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

import infos.ManagerListInfo;

import java.util.List;

import utils.LoadingImgUtil;
import utils.MyBaseAdapter;

public class ManagerListAdapter extends MyBaseAdapter {

	private Context context;
	private List<ManagerListInfo> list;

	public ManagerListAdapter(Context context, List list) {
		super(context, list);
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.managerlist_item, null);
			viewHolder.head_img = (ImageView) convertView
					.findViewById(R.id.manageritem_header);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.manageritem_name);
			viewHolder.place = (TextView) convertView
					.findViewById(R.id.manageritem_place);
			viewHolder.match_tv = (TextView) convertView
					.findViewById(R.id.manageritem_matchcont);
			viewHolder.tel = (TextView) convertView
					.findViewById(R.id.manageritem_tel);
			viewHolder.comp = (TextView)convertView
					.findViewById(R.id.manageritem_comp);
			viewHolder.good = (TextView)convertView
					.findViewById(R.id.manageritem_good);
			viewHolder.job = (TextView)convertView
					.findViewById(R.id.manageritem_job);
			viewHolder.tel_img = (ImageView)convertView
					.findViewById(R.id.manageritem_telimg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Declared final so the anonymous click listener below can capture it, which means the
		// listener holds this item object and not the position.
		final ManagerListInfo managerListInfo = list.get(position);
		
		viewHolder.name.setText(managerListInfo.getManager_name());
		viewHolder.place.setText(managerListInfo.getPlace());
		viewHolder.match_tv.setText(managerListInfo.getMatchCount());
		viewHolder.tel.setText(managerListInfo.getMobile());
		viewHolder.comp.setText(managerListInfo.getComp());
		viewHolder.good.setText(managerListInfo.getGood());
		viewHolder.job.setText(managerListInfo.getJob());
		LoadingImgUtil.loadimgAnimateOption(managerListInfo.getHead_img(),
				viewHolder.head_img);
		
		viewHolder.tel_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dialing is skipped when the mobile is an empty string or the literal text
				// "null", so for rows without a number a tap on the icon does nothing.
				if (!(managerListInfo.getMobile().equals(""))&&!(managerListInfo.getMobile().equals("null"))) {
					try {
						// ACTION_CALL places the call without a confirmation screen and needs the
						// CALL_PHONE permission. Without that permission startActivity throws
						// SecurityException, which is caught here, so the tap just has no effect.
						Intent call_Intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + managerListInfo.getMobile())); // 直接拨打电话
						context.startActivity(call_Intent);
					} catch (SecurityException s) {

					}
				}
			}
		});
		return convertView;
	}

	class ViewHolder {		
		TextView name;
		TextView place;
		TextView tel;
		TextView match_tv;
		ImageView head_img;
		TextView comp;
		TextView good;
		TextView job;
		ImageView tel_img;
	}
}
