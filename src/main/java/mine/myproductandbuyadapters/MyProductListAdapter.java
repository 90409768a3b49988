/*
 * Shows the user's own postings as list rows and lets each row act on its posting through the
 * server or other screens. getView builds or reuses a row through ViewHolder, fills in the item's
 * fields, then picks icon, status text, visible controls and click handlers by comparing the
 * item's status with four Params constants. A waiting item can be put up, edited, deleted or
 * viewed; a put-up item can be taken down or viewed; pending and cancelled items offer a call to
 * support, and cancelled ones can also be deleted. The up, down and delete calls post with the
 * stored auth key, keep a progress dialog open until the reply, and on code "1" change the item's
 * status or remove it from the shared list, then call notifyDataSetChanged so getView redraws the
 * row under its new status.
 */
package mine.myproductandbuyadapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.prirarex.panyun.CoalBuyInfoDetailsActivity;
import com.prirarex.panyun.ProductDetailsActivity;
import com.prirarex.panyun.R;

import infos.MyProductInfo;

import java.util.List;

import mine.BuyEditActivity;
import mine.ProductEditActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogTool;
import utils.MyBaseAdapter;
import utils.Params;
import utils.ToastTip;

/**
 * Each row's buttons are rebound on every getView call, so a reused row always acts on the item it
 * currently shows.
 */
public class MyProductListAdapter extends MyBaseAdapter {
	/**
	 * The same list object handed to the base adapter; the click handlers change or remove its
	 * items in place before asking for a redraw.
	 */
	private List<MyProductInfo> list;
	private Context context;
	/**
	 * Button icons are loaded once in the constructor and shared by every row instead of being
	 * loaded per bind.
	 */
	private Drawable up;
	private Drawable dowm;
	private Drawable edit;
	private Drawable details;
	private Drawable contract_tel;

	/**
	 * Resources.getDrawable(int) is deprecated, and the constructor calls it five times.
	 */
	@SuppressWarnings("deprecation")
	public MyProductListAdapter(Context context, List list) {
		super(context, list);
		this.list = list;
		this.context = context;
		up = context.getResources().getDrawable(R.drawable.shangjia);
		dowm = context.getResources().getDrawable(R.drawable.xiajia);
		edit = context.getResources().getDrawable(R.drawable.bianji);
		details = context.getResources().getDrawable(R.drawable.details);
		contract_tel = context.getResources().getDrawable(R.drawable.kefu);
		// setCompoundDrawables draws a drawable only within the bounds already set on it, so each
		// icon gets bounds equal to its own minimum size before any row uses it.
		up.setBounds(0, 0, up.getMinimumWidth(), up.getMinimumHeight());
		dowm.setBounds(0, 0, dowm.getMinimumWidth(), dowm.getMinimumHeight());
		edit.setBounds(0, 0, edit.getMinimumWidth(), edit.getMinimumHeight());
		details.setBounds(0, 0, details.getMinimumWidth(),
				details.getMinimumHeight());
		contract_tel.setBounds(0, 0, contract_tel.getMinimumWidth(),
				contract_tel.getMinimumHeight());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A view without a ViewHolder tag cannot be reused, so it is inflated fresh and its child
		// views are looked up once and stored in the tag.
		if (convertView == null || convertView.getTag() == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.myproductlist_item, null);
			viewHolder.statue_img = (ImageView) convertView
					.findViewById(R.id.myproductlist_statuimg);
			viewHolder.statue_tv = (TextView) convertView
					.findViewById(R.id.myproductlist_statutext);
			viewHolder.date_tv = (TextView) convertView
					.findViewById(R.id.myproductlist_datetext);
			viewHolder.delete_img = (ImageView) convertView
					.findViewById(R.id.myproductlist_delete);
			viewHolder.productName_tv = (TextView) convertView
					.findViewById(R.id.myproductlist_productname);
			viewHolder.skuvalue1_tv = (TextView) convertView
					.findViewById(R.id.myproductlist_huifen);
			viewHolder.skuvalue2_tv = (TextView) convertView
					.findViewById(R.id.myproductlist_G_value);
			viewHolder.skuvalue3_tv = (TextView) convertView
					.findViewById(R.id.myproductlist_liufen);
			viewHolder.price_tv = (TextView) convertView
					.findViewById(R.id.myproductlist_price);
			viewHolder.unit_tv = (TextView) convertView
					.findViewById(R.id.myproductlist_unit);
			viewHolder.statue1_btn = (TextView) convertView
					.findViewById(R.id.myproductlist_btn1);
			viewHolder.statue2_btn = (TextView) convertView
					.findViewById(R.id.myproductlist_btn2);
			viewHolder.statue3_btn = (TextView) convertView
					.findViewById(R.id.myproductlist_btn3);
			convertView.setTag(viewHolder);
		}
		// From here on every row, new or reused, is bound the same way from its tag.
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// Final so the click handlers created below can reach this bind's item after getView
		// returns.
		final MyProductInfo myProductInfo = list.get(position);
		viewHolder.date_tv.setText(myProductInfo.getDate());
		viewHolder.productName_tv.setText(myProductInfo.getProductName());
		viewHolder.price_tv.setText(myProductInfo.getPrice());
		// The three quality texts are set only when the item has a value for them.
		if (myProductInfo.getHuifen() != null)
			viewHolder.skuvalue1_tv.setText(myProductInfo.getHuifen());
		if (myProductInfo.getG_value()!=null)
			viewHolder.skuvalue2_tv.setText(myProductInfo.getG_value());
		if (myProductInfo.getLiufen()!=null)
		viewHolder.skuvalue3_tv.setText(myProductInfo.getLiufen());
		// Only items whose type is "1" get the coal unit text; type and status must be non-null,
		// since equals is called on them.
		if(myProductInfo.getType().equals("1")){
			viewHolder.unit_tv.setText(this.context.getString(R.string.coalunit));
		}
		// The status string chooses one of four layouts; a status that matches none of the
		// constants leaves the row's controls as they already were.
		String statue = myProductInfo.getStatue();
		// Waiting items show every control: delete, put up, edit and details.
		if (statue.equals(Params.PRODUCT_WAITE)) {
			viewHolder.statue_img.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.the_order_icon6));
			viewHolder.statue_tv
					.setText(context.getString(R.string.myproduct_statuwait));
			viewHolder.delete_img.setVisibility(View.VISIBLE);
			viewHolder.statue1_btn.setVisibility(View.VISIBLE);
			viewHolder.statue2_btn.setVisibility(View.VISIBLE);
			viewHolder.statue3_btn.setVisibility(View.VISIBLE);
			viewHolder.statue1_btn.setText(context
					.getString(R.string.product_up));
			viewHolder.statue2_btn.setText(context
					.getString(R.string.product_edit));
			viewHolder.statue3_btn.setText(context
					.getString(R.string.check_details));
			// The icon goes to the left of the text; top, right and bottom stay empty.
			viewHolder.statue1_btn.setCompoundDrawables(up, null, null, null);
			viewHolder.statue2_btn.setCompoundDrawables(edit, null, null, null);
			viewHolder.statue3_btn.setCompoundDrawables(details, null, null,
					null);
			// 上架按钮
			viewHolder.statue1_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The progress dialog opened here is closed in both onSuccess and onFailure,
					// so every reply ends it.
					DialogTool.showDialog(context, "");
					String id = myProductInfo.getProductId();
					// A new client is made for each click, so the Authorization header is set on
					// that client alone.
					AsyncHttpClient httpClient = new AsyncHttpClient();
					String authKey = Params.getAuthKey(context);
					httpClient.addHeader("Authorization", authKey);
					httpClient.post("https://www.coaltrade.example/api/my/product/up/" + id, null,
							new AsyncHttpResponseHandler() {
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									DialogTool.dissDialog();
									// The reply body is decoded with the platform's default
									// charset before being parsed as JSON.
									String result = new String(responseBody);
									Log.i("upresult", result);
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										String code = jsonObject
												.optString("code");
										String message = jsonObject
												.optString("message");
										// optString gives "" for a missing key, so only an
										// explicit code of "1" counts as success; then the item
										// becomes PRODUCT_PUTED and the redraw moves the row into
										// the put-up branch. The server's message is shown whether
										// or not the call succeeded.
										if (code.equals("1")) {
											list.get(position).setStatue(
													Params.PRODUCT_PUTED);
											MyProductListAdapter.this
													.notifyDataSetChanged();
										}
										ToastTip.showToast(context,
												message);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									// A failed request only closes the dialog; the row stays as it
									// was and no message is shown.
									DialogTool.dissDialog();
								}
							});
				}
			});
			// 发布编辑按钮
			viewHolder.statue2_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyProductInfo info = list.get(position);
					String postId = info.getProductId();
					info.getProductName();
					info.getCategoryname();
                     // Type "0" items open the coal edit screen and all other types open the
                     // purchase edit screen; both get the id under Params.PRODUCT_ID.
                     if(info.getType().equals("0")){//煤炭
                    	 Intent edit_Intent = new Intent(context,
     							ProductEditActivity.class);
     					edit_Intent.putExtra(Params.PRODUCT_ID, postId);
     					context.startActivity(edit_Intent);
                     }else{//求购
                    	 Intent edit_Intent = new Intent(context,
        							BuyEditActivity.class);
        					edit_Intent.putExtra(Params.PRODUCT_ID, postId);
        					context.startActivity(edit_Intent);
                     }
				}
			});
			// 删除按钮
			viewHolder.delete_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deleting asks for confirmation first; the cancel button has an empty
					// handler, so it only closes the dialog.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage(context
							.getString(R.string.issure_delete));
					builder.setNegativeButton(
							context.getString(R.string.cancle),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.setPositiveButton(
							context.getString(R.string.enter),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									DialogTool
											.showDialog(context, "");
									String id = myProductInfo.getProductId();
									AsyncHttpClient httpClient = new AsyncHttpClient();
									String authKey = Params
											.getAuthKey(context);
									httpClient.addHeader("Authorization",
											authKey);
									// Waiting items are deleted through the "del" path, cancelled
									// ones through "delpublic" below.
									httpClient.post("https://www.coaltrade.example/api/my/product/del/" + id,
											null, new AsyncHttpResponseHandler() {
												public void onSuccess(
														int statusCode,
														Header[] headers,
														byte[] responseBody) {
													DialogTool.dissDialog();
													String result = new String(
															responseBody);
													Log.i("downresult", result);
													try {
														JSONObject jsonObject = new JSONObject(
																result);
														String code = jsonObject
																.optString("code");
														String message = jsonObject
																.optString("message");
														// On success the item leaves the shared list, and
														// the redraw shifts every later row up by one.
														if (code.equals("1")) {
															list.remove(position);
															MyProductListAdapter.this
																	.notifyDataSetChanged();
														}
														ToastTip
																.showToast(
																		context,
																		message);
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onFailure(
														int statusCode,
														Header[] headers,
														byte[] responseBody,
														Throwable error) {
													DialogTool.dissDialog();
												}
											});
								}
							});
					builder.create();
					// show() builds the dialog from the builder and displays it.
					builder.show();
				}
			});
			// 查看详情
			viewHolder.statue3_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyProductInfo productInfo = list.get(position);
					String id = productInfo.getProductId();
					// Details follow the same type split as editing: "0" opens the product details
					// screen, any other type the purchase details screen.
					if(productInfo.getType().equals("0")){
						Intent details_Intent = new Intent(context,
								ProductDetailsActivity.class);
						details_Intent.putExtra(Params.PRODUCT_ID, id);
						context.startActivity(details_Intent);
					}else{
						Intent details_Intent = new Intent(context,
								CoalBuyInfoDetailsActivity.class);
						details_Intent.putExtra(Params.PRODUCT_ID, id);
						context.startActivity(details_Intent);
					}
				}
			});

		} else if (statue.equals(Params.PRODUCT_PUTED)) {
			// Put-up items hide the put-up and delete controls and turn the second button into
			// take-down.
			viewHolder.statue_img.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.the_order_icon5));
			viewHolder.statue_tv
					.setText(context.getString(R.string.myproduct_statuputed));
			viewHolder.delete_img.setVisibility(View.INVISIBLE);
			// INVISIBLE keeps the hidden button's space, so the other buttons stay in place across
			// statuses.
			viewHolder.statue1_btn.setVisibility(View.INVISIBLE);
			viewHolder.statue2_btn.setVisibility(View.VISIBLE);
			viewHolder.statue3_btn.setVisibility(View.VISIBLE);
			viewHolder.statue2_btn.setText(context
					.getString(R.string.product_down));
			viewHolder.statue3_btn.setText(context
					.getString(R.string.check_details));
			viewHolder.statue2_btn.setCompoundDrawables(dowm, null, null, null);
			viewHolder.statue3_btn.setCompoundDrawables(details, null, null,
					null);
			// 下架
			viewHolder.statue2_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taking down follows the same request pattern as putting up, with the down
					// path.
					DialogTool.showDialog(context, "");
					String id = myProductInfo.getProductId();
					AsyncHttpClient httpClient = new AsyncHttpClient();
					String authKey = Params.getAuthKey(context);
					httpClient.addHeader("Authorization", authKey);
					httpClient.post("https://www.coaltrade.example/api/my/product/down/" + id, null,
							new AsyncHttpResponseHandler() {
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									DialogTool.dissDialog();
									String result = new String(responseBody);
									Log.i("downresult", result);
									try {
										JSONObject jsonObject = new JSONObject(
												result);
										String code = jsonObject
												.optString("code");
										String message = jsonObject
												.optString("message");
										// On code "1" the item goes back to PRODUCT_WAITE, so the
										// redraw brings back the put-up, edit and delete controls.
										if (code.equals("1")) {
											list.get(position).setStatue(
													Params.PRODUCT_WAITE);
											MyProductListAdapter.this
													.notifyDataSetChanged();
										}
										ToastTip.showToast(context,
												message);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(int statusCode, Header[] headers,
										byte[] responseBody, Throwable error) {
									DialogTool.dissDialog();
								}
							});

				}

			});
			// 查看详情
			viewHolder.statue3_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyProductInfo productInfo = list.get(position);
					String id = productInfo.getProductId();
					if(productInfo.getType().equals("0")){
						Intent details_Intent = new Intent(context,
								ProductDetailsActivity.class);
						details_Intent.putExtra(Params.PRODUCT_ID, id);
						context.startActivity(details_Intent);
					}else{
						Intent details_Intent = new Intent(context,
								CoalBuyInfoDetailsActivity.class);
						details_Intent.putExtra(Params.PRODUCT_ID, id);
						context.startActivity(details_Intent);
					}
				}
			});

		} else if (statue.equals(Params.PRODUCT_WAITDO)) {

			// Pending items can only contact support: delete and the first two buttons are hidden,
			// and the third button calls the number from Params.getTel.
			viewHolder.statue_img.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.the_order_icon3));
			viewHolder.statue_tv.setText(context
					.getString(R.string.myproduct_statuwaitdo));
			viewHolder.delete_img.setVisibility(View.INVISIBLE);
			viewHolder.statue3_btn.setText(context
					.getString(R.string.contact_server));
			viewHolder.statue1_btn.setVisibility(View.INVISIBLE);
			viewHolder.statue2_btn.setVisibility(View.INVISIBLE);
			viewHolder.statue3_btn.setVisibility(View.VISIBLE);
			viewHolder.statue3_btn.setCompoundDrawables(contract_tel, null,
					null, null);
			// 联系客服
			viewHolder.statue3_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// ACTION_CALL dials at once and needs the CALL_PHONE permission; without
						// it startActivity throws SecurityException, which is caught, so the tap
						// does nothing.
						Intent call_Intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:"
										+ Params.getTel(context)));
						context.startActivity(call_Intent);
					} catch (SecurityException e) {
					}
				}
			});

		} else if (statue.equals(Params.PRODUCT_CANCLE)) {
			// Cancelled items get the support call plus delete; their delete goes through the
			// "delpublic" path instead of "del".
			viewHolder.statue_img.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.the_order_icon4));
			viewHolder.statue_tv.setText(context
					.getString(R.string.myproduct_statucancle));
			viewHolder.delete_img.setVisibility(View.VISIBLE);
			viewHolder.statue1_btn.setVisibility(View.INVISIBLE);
			viewHolder.statue2_btn.setVisibility(View.INVISIBLE);
			viewHolder.statue3_btn.setVisibility(View.VISIBLE);
			viewHolder.statue3_btn.setText(context
					.getString(R.string.contact_server));
			viewHolder.statue3_btn.setCompoundDrawables(contract_tel, null,
					null, null);
			// 联系客服
			viewHolder.statue3_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent call_Intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:"
										+ Params.getTel(context)));
						context.startActivity(call_Intent);
					} catch (SecurityException e) {
					}
				}
			});
			// 删除按钮
			viewHolder.delete_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							context);
					builder.setMessage(context
							.getString(R.string.issure_delete));
					builder.setNegativeButton(
							context.getString(R.string.cancle),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.setPositiveButton(
							context.getString(R.string.enter),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									DialogTool.showDialog(context, "");
									String id = myProductInfo.getProductId();
									AsyncHttpClient httpClient = new AsyncHttpClient();
									String authKey = Params.getAuthKey(context);
									httpClient.addHeader("Authorization",
											authKey);
									httpClient.post(
											"https://www.coaltrade.example/api/my/product/delpublic/" + id,
											null, new AsyncHttpResponseHandler() {
												public void onSuccess(
														int statusCode,
														Header[] headers,
														byte[] responseBody) {
													DialogTool.dissDialog();
													String result = new String(
															responseBody);
													Log.i("downresult", result);
													try {
														JSONObject jsonObject = new JSONObject(
																result);
														String code = jsonObject
																.optString("code");
														String message = jsonObject
																.optString("message");
														// As with the other delete, only code "1" removes
														// the item and redraws; any other code just shows
														// the server's message.
														if (code.equals("1")) {
															list.remove(position);
															MyProductListAdapter.this
																	.notifyDataSetChanged();
														}
														ToastTip
																.showToast(
																		context,
																		message);
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}

												@Override
												public void onFailure(
														int statusCode,
														Header[] headers,
														byte[] responseBody,
														Throwable error) {
													DialogTool.dissDialog();
												}
											});
								}
							});
					builder.create();
					builder.show();
				}
			});
		}

		// The same view is returned whether it was inflated or reused, now bound to this
		// position's item.
		return convertView;
	}

	/**
	 * Holds the row's child views so a reused row skips the findViewById lookups.
	 */
	class ViewHolder {
		ImageView statue_img;
		TextView statue_tv;
		TextView date_tv;
		ImageView delete_img;
		TextView productName_tv;
		TextView skuvalue1_tv;
		TextView skuvalue2_tv;
		TextView skuvalue3_tv;
		TextView price_tv;
		TextView unit_tv;
		TextView statue1_btn;
		TextView statue2_btn;
		TextView statue3_btn;
	}

}
