/*
 * Shows each MainHotInfo as one line of text: its date followed directly by its product name, with
 * the date part in red.
 */
package syravo;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.MainHotInfo;

import java.util.List;

import utils.MyBaseAdapter;

public class MainBidListAdapter extends MyBaseAdapter {
	private List<MainHotInfo> list;
	private Context context;

	public MainBidListAdapter(Context context, List list) {
		super(context, list);
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A tagged row is reused; otherwise the layout is inflated and its holder stored as the
		// tag.
		if (convertView == null || convertView.getTag() == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.newmainlist_item, null);
			viewHolder.text_tv = (TextView) convertView
					.findViewById(R.id.miannewslist_text);
			convertView.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		MainHotInfo info = list.get(position);
		String date = info.getDate();
		String title = info.getProduct_name();
		// The strings are joined with no separator. The span covers indices 0 up to date.length(),
		// so a five-character date and a four-character title give characters 0 to 4 in red and 5
		// to 8 in the default color. EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text
		// inserted at either edge.
		SpannableStringBuilder builder = new SpannableStringBuilder(date + title);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.h_red));
		builder.setSpan(redSpan, 0, date.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.text_tv.setText(builder);
		return convertView;
	}

	class ViewHolder {
		TextView text_tv;
	}
}
