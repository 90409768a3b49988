/*
 * Binds a list of system-message records to list rows, each showing a title, content and date.
 * getView reuses a recycled row when it carries a ViewHolder tag; otherwise it inflates the row
 * layout and caches its three text views in a new holder, so later binds skip the view lookups.
 */
package syravo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.SysMessageInfo;

import java.util.List;

import utils.MyBaseAdapter;

public class SysMessageListAdapter extends MyBaseAdapter{

	/**
	 * Kept alongside the copy handed to the superclass; getView reads rows by position from this
	 * reference.
	 */
	private List<SysMessageInfo> list;
	private Context context;
	
	public SysMessageListAdapter(Context context, List list) {
		super(context, list);
		this.context = context;
		this.list = list;
	}
	 class ViewHolder{
		 TextView title_tv,content_tv,date_tv;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder=null;
		// A recycled view without a tag counts as new, because the cast in the else branch needs a
		// ViewHolder tag to be present.
		if (convertView==null||convertView.getTag()==null) {
			holder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.sysmessagelist_item, null);
			holder.title_tv=(TextView) convertView.findViewById(R.id.sysmessageitem_title);
			holder.content_tv=(TextView)convertView.findViewById(R.id.sysmessageitem_content);
			holder.date_tv=(TextView) convertView.findViewById(R.id.sysmessageitem_date);
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		SysMessageInfo sysMessageInfo=list.get(position);
		holder.title_tv.setText(sysMessageInfo.getTitle());
		holder.content_tv.setText(sysMessageInfo.getContent());
		holder.date_tv.setText(sysMessageInfo.getDate());
		
		return convertView;
	}

}
