/*
 * List adapter for collected products. It binds each MainIntroduceInfo to a row showing place,
 * name, price, seller, date and up to three attribute texts. Tapping the row's collection icon
 * posts an unset request for that product. When the reply's code is "1", the product is removed
 * from the list, which is the activity's colle_list passed in by reference, and the view redraws.
 */
package mine.collectionlistadapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import infos.MainIntroduceInfo;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogTool;
import utils.MyBaseAdapter;
import utils.Params;
import utils.ToastTip;

public class ProductCollectionListAdapter extends MyBaseAdapter{
	
	private List<MainIntroduceInfo> list;
	/**
	 * Reused across calls; it points at the holder of the row being bound.
	 */
	ViewHolder viewHolder=null;
    private Context context;

	public ProductCollectionListAdapter(Context context, List list) {
		super(context, list);
		this.list=list;
		this.context=context;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views without a tag are inflated afresh, so every view bound below carries a ViewHolder.
		if (convertView==null||convertView.getTag()==null) {
			viewHolder=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.mainintroducelist_item, null);
			viewHolder.place_tv=(TextView) convertView.findViewById(R.id.mainintroduceitem_place);
			viewHolder.productname_tv=(TextView) convertView.findViewById(R.id.mainintroduceitem_productname);
			viewHolder.huifen_tv=(TextView) convertView.findViewById(R.id.mainintroduceitem_huifen);
			viewHolder.G_value_tv=(TextView) convertView.findViewById(R.id.mainintroduceitem_G_value);
			viewHolder.liufen_tv=(TextView) convertView.findViewById(R.id.mainintroduceitem_liufen);
			viewHolder.price_tv=(TextView) convertView.findViewById(R.id.mainintroduceitem_price);
			viewHolder.seller_tv=(TextView) convertView.findViewById(R.id.mainintroduceitem_seller);
			viewHolder.date_tv=(TextView) convertView.findViewById(R.id.mainintroduceitem_date);
			viewHolder.collection_img=(ImageView) convertView.findViewById(R.id.mainintroduceitem_collection);
			convertView.setTag(viewHolder);
		}
		viewHolder=(ViewHolder) convertView.getTag();
		final MainIntroduceInfo mainIntroduceInfo=list.get(position);
		viewHolder.place_tv.setText(mainIntroduceInfo.getPlace());
		viewHolder.productname_tv.setText(mainIntroduceInfo.getProduct_name());
		viewHolder.price_tv.setText(mainIntroduceInfo.getPrice());
		viewHolder.seller_tv.setText(mainIntroduceInfo.getSeller());
		viewHolder.date_tv.setText(mainIntroduceInfo.getDate());
		// A null attribute means the product had fewer major SKUs than this slot needs, so "--" is
		// shown instead of an empty text.
		viewHolder.huifen_tv.setText(mainIntroduceInfo.getHuifen()==null?"--":mainIntroduceInfo.getHuifen());
		viewHolder.G_value_tv.setText(mainIntroduceInfo.getG_value()==null?"--":mainIntroduceInfo.getG_value());
		viewHolder.liufen_tv.setText(mainIntroduceInfo.getLiufen()==null?"--":mainIntroduceInfo.getLiufen());
		// Every listed product is collected, so the icon is reset to the collected drawable on
		// each bind.
		viewHolder.collection_img.setImageDrawable(context.getResources().getDrawable(R.drawable.collection));
		viewHolder.collection_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RequestParams requestParams=new RequestParams();
				// Type is the product collection type, and ObjectId is the id of the product
				// captured when the row was bound.
				requestParams.put("Type",Params.COLLECTION_PRODUCT);
				requestParams.put("ObjectId", mainIntroduceInfo.getId());
				AsyncHttpClient client=new AsyncHttpClient();
				String authKey=Params.getAuthKey(context);
				client.addHeader("Authorization", authKey);
				client.post("https://www.shop.example/api/favorites/unset", requestParams, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result=new String(responseBody);
						DialogTool.dissDialog();
						Log.i("canclecollection", result);
						try {
							JSONObject jsonObject=new JSONObject(result);
							String code=jsonObject.optString("code");
							String message=jsonObject.optString("message");
							// Removal by reference also shrinks the activity's colle_list, since
							// both hold the same list; the server message is toasted either way.
							if (code.equals("1")) {
								list.remove(mainIntroduceInfo);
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
		TextView place_tv;
		TextView productname_tv;
		TextView huifen_tv;
		TextView G_value_tv;
		TextView liufen_tv;
		TextView price_tv;
		TextView seller_tv;
		TextView date_tv;
		ImageView collection_img;
	}
	
	
}
