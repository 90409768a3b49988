/*
 * Binds a list of MainHotInfo purchase entries to rows showing place, product, coal type,
 * quantity, buyer, bid count and date, plus a status area and a favourite icon. getView chooses
 * between a status label and the remaining days from the item's over flag, and wires the icon
 * according to login state and follow flag. The two inner listeners post the item's product id to
 * the favourites service with the stored auth key. On a success code they flip the item's follow
 * flag and call notifyDataSetChanged, so the next getView attaches the opposite listener.
 * Signed-out users are sent to LoginActivity instead.
 */
package syravo;

import android.content.Context;
import android.content.Intent;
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

import login.LoginActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogTool;
import utils.MyBaseAdapter;
import utils.Params;
import utils.ToastTip;

public class CoalBuyInfoListAdapter extends MyBaseAdapter {
	private Context context;
	/**
	 * Shared across getView calls; each call reassigns it to the holder of the row being bound,
	 * and the listeners made there capture that row's image view.
	 */
	private ViewHolder viewHolder = null;
	private List<MainHotInfo> list;
	/**
	 * Set by both listeners to the position that was clicked.
	 */
	private int currentPosition = 0;

	/**
	 * The same list goes to the base class and is kept here, so follow-flag changes made by the
	 * listeners show on the next redraw.
	 */
	public CoalBuyInfoListAdapter(Context context, List list) {
		super(context, list);
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when it carries a holder tag; otherwise the layout is
		// inflated, its views are looked up once, and the holder is stored as the tag.
		if (convertView == null || convertView.getTag() == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.buyinfolist_item, null);
			viewHolder.dict_tv = (TextView) convertView
					.findViewById(R.id.buyinfolistitem_place);
			viewHolder.productname_tv = (TextView) convertView
					.findViewById(R.id.buyinfolistitem_productname);
			viewHolder.collection_img = (ImageView) convertView
					.findViewById(R.id.buyinfolistitem_collection);
			viewHolder.coaltype_tv = (TextView) convertView
					.findViewById(R.id.buyinfolistitem_producttype);
			viewHolder.needcount_tv = (TextView) convertView
					.findViewById(R.id.buyinfolistitem_price);
			viewHolder.buyer_tv = (TextView) convertView
					.findViewById(R.id.buyinfolistitem_buyer);
			viewHolder.sellercount_tv = (TextView) convertView
					.findViewById(R.id.buyinfolistitem_bidnum);
			viewHolder.remain_layout = (LinearLayout) convertView
					.findViewById(R.id.buyinfolistitem_remainlayout);
			viewHolder.remainday_tv = (TextView) convertView
					.findViewById(R.id.buyinfolistitem_remainday);
			viewHolder.extra_tv = (TextView) convertView
					.findViewById(R.id.buyinfolistitem_extraflag);
			viewHolder.date_tv = (TextView) convertView
					.findViewById(R.id.buyinfolistitem_date);
			convertView.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) convertView.getTag();
		MainHotInfo info = list.get(position);
		viewHolder.dict_tv.setText(info.getDictname());
		viewHolder.productname_tv.setText(info.getProduct_name());
		viewHolder.coaltype_tv.setText(info.getCoaltype());
		viewHolder.needcount_tv.setText(info.getNeedcount());
		viewHolder.buyer_tv.setText(info.getCompany_name());
		viewHolder.sellercount_tv.setText(info.getBid_num());
		viewHolder.date_tv.setText(info.getDate());
		// The three states from Params replace the remaining-time area with a fixed label; any
		// other flag value shows the remaining days. Each branch sets both visibilities because a
		// recycled row may still hold the other mode.
		if (info.getIsoverflag().equals(Params.BUYINFO_NOTSTART)) {
			viewHolder.remain_layout.setVisibility(View.GONE);
			viewHolder.extra_tv.setVisibility(View.VISIBLE);
			viewHolder.extra_tv.setText(context
					.getString(R.string.buyiinfo_notstart));
		} else if (info.getIsoverflag().equals(Params.BUYINFO_NOTIME)) {
			viewHolder.remain_layout.setVisibility(View.GONE);
			viewHolder.extra_tv.setVisibility(View.VISIBLE);
			viewHolder.extra_tv.setText(context
					.getString(R.string.buyiinfo_notime));
		} else if (info.getIsoverflag().equals(Params.BUYINFO_OVER)) {
			viewHolder.remain_layout.setVisibility(View.GONE);
			viewHolder.extra_tv.setVisibility(View.VISIBLE);
			viewHolder.extra_tv
					.setText(context.getString(R.string.buyiinfo_end));
		} else {
			viewHolder.remain_layout.setVisibility(View.VISIBLE);
			viewHolder.extra_tv.setVisibility(View.GONE);
			viewHolder.remainday_tv.setText(info.getDay());
		}

		// A login flag of "1" means signed in. An isfollow of "0" gets the empty icon and the add
		// listener; any other value gets the filled icon and the remove listener.
		if (Params.getLoginFlag(context).equals("1")) {
			if (info.getIsfollow().equals("0")) {
				viewHolder.collection_img.setImageDrawable(context
						.getResources().getDrawable(R.drawable.collection_1));
				viewHolder.collection_img.setOnClickListener(new collectListener(
						position, viewHolder.collection_img));
			} else {
				viewHolder.collection_img.setImageDrawable(context
						.getResources().getDrawable(R.drawable.collection));
				viewHolder.collection_img.setOnClickListener(new discollectListener(
						position, viewHolder.collection_img));
			}
		} else {
			viewHolder.collection_img.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.collection_1));
			// A new listener is set on every bind, replacing the one left from the row's previous
			// item.
			viewHolder.collection_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转登陆页面
					Intent login_Intent = new Intent(context,LoginActivity.class);
					context.startActivity(login_Intent);
				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		TextView dict_tv, productname_tv, coaltype_tv, needcount_tv,
				buyer_tv, sellercount_tv, remainday_tv, extra_tv, date_tv;
		LinearLayout remain_layout;
		ImageView collection_img;
	}

	/**
	 * Adds the item at the captured position to favourites; the captured image view is updated
	 * directly, so the icon changes before the list redraws.
	 */
	class collectListener implements View.OnClickListener {
		private int position;
		private ImageView img;

		public collectListener(int position, ImageView currentimg) {
			this.position = position;
			this.img = currentimg;
		}

		@Override
		public void onClick(View v) {
			currentPosition = position;
			DialogTool.showDialog(context, "");
			RequestParams params = new RequestParams();
			params.put("Type", Params.COLLECTION_BUYINFO);
			params.put("ObjectId", list.get(position).getProduct_id());
			AsyncHttpClient client = new AsyncHttpClient();
			String authKey = Params.getAuthKey(context);
			// The Authorization header carries the key read from Params on each click; the body
			// holds the buy-info type and the item's product id.
			client.addHeader("Authorization", authKey);
			client.post("https://www.tradehub.example/api/favorites/set", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String result = new String(responseBody);
							// Dismissed before parsing so a malformed body still closes the
							// dialog; in that case only the stack trace is printed and no toast
							// appears.
							DialogTool.dissDialog();
							Log.i("setcollection", result);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								String code = jsonObject.optString("code");
								String message = jsonObject.optString("message");
								// Only code "1" changes state; the server message is shown either
								// way, and optString gives an empty string when a key is missing.
								if (code.equals("1")) {	
									img.setImageDrawable(context.getResources().getDrawable(R.drawable.collection));
									list.get(position).setIsfollow("1");
									// The redraw lets getView see isfollow "1" and attach
									// discollectListener to this row.
									notifyDataSetChanged();
								}
								ToastTip.showToast(context, message);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							DialogTool.dissDialog();
							ToastTip.showToast(context, context.getString(R.string.error_tip));
						}
					});
		}

	}
	
	/**
	 * Mirrors collectListener against the unset endpoint: on code "1" it shows the empty icon and
	 * sets isfollow back to "0", so the next bind attaches collectListener again.
	 */
	class discollectListener implements View.OnClickListener {
		private int position;
		private ImageView img;

		public discollectListener(int position, ImageView currentimg) {
			this.position = position;
			this.img = currentimg;
		}

		@Override
		public void onClick(View v) {
			currentPosition = position;
			DialogTool.showDialog(context, "");
			RequestParams params = new RequestParams();
			params.put("Type", Params.COLLECTION_BUYINFO);
			params.put("ObjectId", list.get(position).getProduct_id());
			AsyncHttpClient client = new AsyncHttpClient();
			String authKey = Params.getAuthKey(context);
			client.addHeader("Authorization", authKey);
			client.post("https://www.tradehub.example/api/favorites/unset", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String result = new String(responseBody);
							DialogTool.dissDialog();
							Log.i("canclecollection", result);
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(result);
								String code = jsonObject.optString("code");
								String message = jsonObject.optString("message");
								if (code.equals("1")) {	
									img.setImageDrawable(context.getResources().getDrawable(R.drawable.collection_1));
									list.get(position).setIsfollow("0");
									notifyDataSetChanged();
								}
								ToastTip.showToast(context, message);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							DialogTool.dissDialog();
							ToastTip.showToast(context, context.getString(R.string.error_tip));
						}
					});
		}

	}
}
