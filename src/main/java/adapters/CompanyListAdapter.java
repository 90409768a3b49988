/*
 * Fills companylist_item rows from CompanyListInfo items with name, province and place text plus a
 * logo loaded by LoadingImgUtil. getView reuses a recycled row when it carries a ViewHolder tag.
 * Otherwise it inflates a new row and stores its four child views in a holder set as the row's
 * tag, so later rebinds skip the lookups.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.CompanyListInfo;

import java.util.List;

import utils.LoadingImgUtil;
import utils.MyBaseAdapter;

public class CompanyListAdapter extends MyBaseAdapter {

	private Context context;
	private List<CompanyListInfo> list;

	public CompanyListAdapter(Context context, List list) {
		super(context, list);
		// The same list the superclass receives, kept as a typed field so getView gets
		// CompanyListInfo directly.
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.companylist_item, null);
			viewHolder.head_img = (ImageView) convertView
					.findViewById(R.id.companyitem_header);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.companyitem_name);
			viewHolder.province = (TextView) convertView
					.findViewById(R.id.companyitem_province);
			viewHolder.place = (TextView) convertView
					.findViewById(R.id.companyitem_place);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CompanyListInfo compInfo = list.get(position);
		viewHolder.name.setText(compInfo.getName());
		// Province and place come from two separate dictionary fields of the item, getDictProvince
		// and getDictName, each going to its own TextView.
		viewHolder.province.setText(compInfo.getDictProvince());
		viewHolder.place.setText(compInfo.getDictName());
		LoadingImgUtil.loadimgAnimateOption(compInfo.getLogo(),
				viewHolder.head_img);
		return convertView;
	}

	/**
	 * Holds the row's child views, found once when the row is inflated and stored as its tag.
	 */
	class ViewHolder {
		ImageView head_img;
		TextView name;
		TextView place;
		TextView province;
	}
}
