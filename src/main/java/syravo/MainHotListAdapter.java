/*
 * Binds MainHotInfo items to rows showing an image, product name, company name and bid count, with
 * either a status label or a day, hour and minute countdown. The image is loaded by LoadingImgUtil
 * from the item's picture path. The status branch follows the same over-flag values from Params
 * that the buy-info list uses.
 */
package syravo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.MainHotInfo;

import java.util.List;

import utils.LoadingImgUtil;
import utils.MyBaseAdapter;
import utils.Params;

public class MainHotListAdapter extends MyBaseAdapter {
	private Context context;
	private List<MainHotInfo> list;

	public MainHotListAdapter(Context context, List list) {
		super(context, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Tagged rows are reused; views are looked up only when a row is first inflated.
		if (convertView == null || convertView.getTag() == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.mainhotlist_item, null);
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.mainhotlistitem_img);
			viewHolder.poruductName_tv = (TextView) convertView
					.findViewById(R.id.mainhotlistitem_productmane);
			viewHolder.companyName_tv = (TextView) convertView
					.findViewById(R.id.mainhotlistitem_name);
			viewHolder.bidNum_tv = (TextView) convertView
					.findViewById(R.id.mainhotlistitem_bidnum);
			viewHolder.day_tv = (TextView) convertView
					.findViewById(R.id.mainhotlistitem_day);
			viewHolder.hour_tv = (TextView) convertView
					.findViewById(R.id.mainhotlistitem_hour);
			viewHolder.minute_tv = (TextView) convertView
					.findViewById(R.id.mainhotlistitem_minute);
			viewHolder.extra_tv = (TextView) convertView
					.findViewById(R.id.mainhotlistitem_extraflag);
			viewHolder.remain_layout = (LinearLayout) convertView
					.findViewById(R.id.mainhotlistitem_remainlayout);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		MainHotInfo info = list.get(position);
		viewHolder.bidNum_tv.setText(info.getBid_num());
		viewHolder.poruductName_tv.setText(info.getProduct_name());
		viewHolder.companyName_tv.setText(info.getCompany_name());
		// Called on every bind, so a recycled row's image is replaced with the current item's
		// picture.
		LoadingImgUtil.loadimgAnimateOption2(info.getPic_path(),viewHolder.img);
		// The not-started, no-time and over states hide the countdown and show a fixed label; any
		// other flag value shows the countdown. Each branch sets both visibilities because a
		// recycled row may still be in the other mode.
		if (info.getIsoverflag().equals(Params.BUYINFO_NOTSTART)) {
			viewHolder.remain_layout.setVisibility(View.GONE);
			viewHolder.extra_tv.setVisibility(View.VISIBLE);
			viewHolder.extra_tv.setText(context.getString(R.string.buyiinfo_notstart));
		} else if (info.getIsoverflag().equals(Params.BUYINFO_NOTIME)) {
			viewHolder.remain_layout.setVisibility(View.GONE);
			viewHolder.extra_tv.setVisibility(View.VISIBLE);
			viewHolder.extra_tv.setText(context
					.getString(R.string.buyiinfo_notime));
		} else if (info.getIsoverflag().equals(Params.BUYINFO_OVER)) {
			viewHolder.remain_layout.setVisibility(View.GONE);
			viewHolder.extra_tv.setVisibility(View.VISIBLE);
			viewHolder.extra_tv.setText(context.getString(R.string.buyiinfo_end));
		}else {
			// Day, hour and minute come from the item as three separate strings; nothing here
			// computes them from a time value.
			viewHolder.remain_layout.setVisibility(View.VISIBLE);
			viewHolder.extra_tv.setVisibility(View.GONE);
			viewHolder.day_tv.setText(info.getDay());
			viewHolder.hour_tv.setText(info.getHour());
			viewHolder.minute_tv.setText(info.getMinute());
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView poruductName_tv, companyName_tv, bidNum_tv;
		TextView  day_tv, hour_tv, minute_tv,extra_tv;
		LinearLayout remain_layout;
	}
}
