/*
 * Binds a list of BillInfo items to billlist_item rows, showing each item's name and loading its
 * image through LoadingImgUtil. A recycled row that carries a ViewHolder tag is rebound directly,
 * and any other row is inflated and its two child views are cached in a new holder.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.BillInfo;

import java.util.List;

import utils.LoadingImgUtil;
import utils.MyBaseAdapter;

public class BillListAdapter extends MyBaseAdapter {

	private Context context;
	private List<BillInfo> list;

	public BillListAdapter(Context context, List list) {
		super(context, list);
		// Keeps the same list object passed to the superclass, typed as BillInfo so getView can
		// read items without casting.
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A reused view without a ViewHolder tag is inflated again like a missing one, so the cast
		// in the else branch only ever sees tagged rows.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
				R.layout.billlist_item, null);
			viewHolder.name_tv = (TextView) convertView
					.findViewById(R.id.billlist_name);
			viewHolder.img_v = (ImageView) convertView
					.findViewById(R.id.billlist_img);
			convertView.setTag(viewHolder);
		} else {
				viewHolder = (ViewHolder) convertView.getTag();
		}
		BillInfo info = list.get(position);
		viewHolder.name_tv.setText(info.getName());
		LoadingImgUtil.loadimgAnimateOption2(info.getImg(), viewHolder.img_v);
		return convertView;
	}

	
	class ViewHolder {
		TextView name_tv;
		ImageView img_v;
	}
}
