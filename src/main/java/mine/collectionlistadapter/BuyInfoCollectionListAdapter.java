/*
 * List adapter for collected buy-info entries (MainHotInfo). Each row shows place, product, type,
 * needed count, buyer, bid count and date, plus either a remaining-days block or a status text
 * chosen by isoverflag. Tapping the row's collection icon posts an unset request for that entry.
 * On a code "1" reply the entry is removed from the list the caller passed in, and the view
 * redraws.
 */
package mine.collectionlistadapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import infos.MainHotInfo;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogTool;
import utils.MyBaseAdapter;
import utils.Params;
import utils.ToastTip;

public class BuyInfoCollectionListAdapter extends MyBaseAdapter{

	private List<MainHotInfo> list=null;
	private Context context;
	/**
	 * Holder for the row currently being bound; it is reassigned on every getView call rather than
	 * kept per row.
	 */
	private ViewHolder viewHolder=null;

	/**
	 * Keeps the caller's list by reference, so entries removed here also disappear from the
	 * caller's list.
	 */
	public BuyInfoCollectionListAdapter(Context context, List list) {
		super(context, list);
		this.list=list;
		this.context=context;
	}
	
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// A recycled view that has no tag is replaced by a fresh inflate, so every view that
		// reaches the binding code below carries a ViewHolder.
		if (convertView==null||convertView.getTag()==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.buyinfolist_item, null);
			viewHolder.dict_tv=(TextView) convertView.findViewById(R.id.buyinfolistitem_place);
			viewHolder.productname_tv=(TextView) convertView.findViewById(R.id.buyinfolistitem_productname);
			viewHolder.collection_img=(ImageView) convertView.findViewById(R.id.buyinfolistitem_collection);
			viewHolder.coaltype_tv=(TextView) convertView.findViewById(R.id.buyinfolistitem_producttype);
			viewHolder.needcount_tv=(TextView) convertView.findViewById(R.id.buyinfolistitem_price);
			viewHolder.buyer_tv=(TextView) convertView.findViewById(R.id.buyinfolistitem_buyer);
			viewHolder.sellercount_tv=(TextView) convertView.findViewById(R.id.buyinfolistitem_bidnum);
			viewHolder.remain_layout=(LinearLayout) convertView.findViewById(R.id.buyinfolistitem_remainlayout);
			viewHolder.remainday_tv=(TextView) convertView.findViewById(R.id.buyinfolistitem_remainday);
			viewHolder.extra_tv=(TextView) convertView.findViewById(R.id.buyinfolistitem_extraflag);
			viewHolder.date_tv=(TextView) convertView.findViewById(R.id.buyinfolistitem_date);
			convertView.setTag(viewHolder);
		}
		viewHolder=(ViewHolder) convertView.getTag();
		final MainHotInfo mainHotInfo=list.get(position);
		viewHolder.dict_tv.setText(mainHotInfo.getDictname());
		viewHolder.productname_tv.setText(mainHotInfo.getProduct_name());
		viewHolder.coaltype_tv.setText(mainHotInfo.getCoaltype());
		viewHolder.needcount_tv.setText(mainHotInfo.getNeedcount());
		viewHolder.buyer_tv.setText(mainHotInfo.getCompany_name());
		viewHolder.sellercount_tv.setText(mainHotInfo.getBid_num());
		viewHolder.date_tv.setText(mainHotInfo.getDate());
		// Each of the three status values hides the remaining-days block and shows its own text;
		// any other value shows the remaining days instead. Both branches set visibility
		// explicitly, because recycled rows keep whatever state they had last. isoverflag must be
		// non-null, since equals is called on it.
		if (mainHotInfo.getIsoverflag().equals(Params.BUYINFO_NOTSTART)) {
			viewHolder.remain_layout.setVisibility(View.GONE);
			viewHolder.extra_tv.setVisibility(View.VISIBLE);
			viewHolder.extra_tv.setText(context.getString(R.string.buyiinfo_notstart));
		}else if (mainHotInfo.getIsoverflag().equals(Params.BUYINFO_NOTIME)) {
			viewHolder.remain_layout.setVisibility(View.GONE);
			viewHolder.extra_tv.setVisibility(View.VISIBLE);
			viewHolder.extra_tv.setText(context.getString(R.string.buyiinfo_notime));
		}else if (mainHotInfo.getIsoverflag().equals(Params.BUYINFO_OVER)) {
			viewHolder.remain_layout.setVisibility(View.GONE);
			viewHolder.extra_tv.setVisibility(View.VISIBLE);
			viewHolder.extra_tv.setText(context.getString(R.string.buyiinfo_end));
		}else {
			viewHolder.remain_layout.setVisibility(View.VISIBLE);
			viewHolder.extra_tv.setVisibility(View.GONE);
			viewHolder.remainday_tv.setText(mainHotInfo.getDay());
		}
		
		// Every listed entry is already collected, so the icon is reset to the collected drawable
		// on each bind.
		viewHolder.collection_img.setImageDrawable(context.getResources().getDrawable(R.drawable.collection));
		viewHolder.collection_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestParams requestParams=new RequestParams();
				// Type marks the entry as buy info and ObjectId comes from getProduct_id; the
				// Authorization header carries the stored auth key.
				requestParams.put("Type",Params.COLLECTION_BUYINFO);
				requestParams.put("ObjectId", mainHotInfo.getProduct_id());
				AsyncHttpClient client=new AsyncHttpClient();
				String authKey=Params.getAuthKey(context);
				client.addHeader("Authorization", authKey);
				client.post("https://www.shop.example/api/favorites/unset", requestParams, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Decoded with the platform default charset.
						String result=new String(responseBody);
						DialogTool.dissDialog();
						Log.i("canclecollection", result);
						try {
							JSONObject jsonObject=new JSONObject(result);
							String code=jsonObject.optString("code");
							String message=jsonObject.optString("message");
							// The entry is removed by reference, not by position, so the right
							// entry is still found if earlier rows were removed after this one was
							// bound. The server message is toasted whether or not the unset
							// succeeded.
							if (code.equals("1")) {
								list.remove(mainHotInfo);
								notifyDataSetChanged();
							}
							ToastTip.showToast(context, message);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						
					}
				});	
			}
		});
		return convertView;
	}
	
	
	class ViewHolder{
		TextView dict_tv;
		TextView productname_tv;
		ImageView collection_img;
		TextView coaltype_tv;
		TextView needcount_tv;
		TextView buyer_tv;
		TextView sellercount_tv;
		LinearLayout remain_layout;
		TextView remainday_tv;
		TextView extra_tv;
		TextView date_tv;
	}
}
