/*
 * Shows the details of one order. onCreate shows a loading dialog, binds the views with the rows
 * not yet clickable, then asks for the order named by the launching intent. The shared
 * asyncInterface callback sorts responses by request code. The detail response fills the views,
 * stores the shop, company and agent ids in fields, turns the numeric status into a Params
 * constant and picks which panels and buttons appear. A successful delete response goes back to
 * MyOderActivity. The click handlers read the stored fields, so they depend on the detail response
 * arriving first.
 */
package mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import search.CompanyDescribActivity;
import search.CompanyDetailsActivity;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.ExitAppliation;
import utils.Params;
import utils.ToastTip;

public class MyOrderDetailsActivity extends Activity{
	private ImageButton back_btn;
	private TextView title_tv,orderId_tv,statue_tv,
	haveneworderName_tv,havenewodercount_tv,havenewordervolume_tv,haveneworder_time,seller_tv,buyer_tv,productName_tv,productPrice_tv,producCount_tv,producttotalPrice_tv,
	deliveryCount_tv,deliveryOrderNum_tv,settlementCount_tv,settlementVolume_tv,settlementOrderNum_tv,payVolume_tv,payOrderNum_tv,orderCreatTime_tv,
	managerName_tv,callManager_btn,checkorder_btn;
	private RelativeLayout new_Layout,havenew_Layout;
	private RelativeLayout havenewdetails_layout,seller_layout,buyer_layout,delivery_layout,settlement_layout,pay_layout;
	private LinearLayout orderstatue_layout;
	/**
	 * orderId and checkongstatue come from the intent in getData. The other fields are filled by
	 * the DATA_WHAT response. orderstatue first holds the server's raw code and is then replaced
	 * by a Params constant.
	 */
	private String orderId,managerTel,buyerShopId,sellerShopId,buyercompanyid,sellercompanyid,checkongstatue,orderstatue;
	private Intent intent;
	/**
	 * Keeps the deleted-order alert so it can be set to ignore touches outside it after it is
	 * shown.
	 */
	private AlertDialog dialog;
	/**
	 * Request codes passed to getAsync and postAsync. The callback gets them back as what, so they
	 * must stay distinct.
	 */
	private final int DATA_WHAT=0,DELETE_WHAT=1,DELETECHECKING_WHAT=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorderdetails_layout);
		ExitAppliation.getInstance().addActivity(this);
		// This loading dialog is closed in every onSuccess branch and in onError.
		DialogTool.showDialog(MyOrderDetailsActivity.this, "");
		// initView must run before getData, because the response callback writes into the view
		// fields it assigns.
		initView();
		getData();
	}

	private void initView() {
		back_btn=(ImageButton) findViewById(R.id.title_left);
		title_tv=(TextView) findViewById(R.id.title_center);
		orderId_tv=(TextView) findViewById(R.id.myorderdetails_ordernum);
		new_Layout=(RelativeLayout) findViewById(R.id.myorderdetails_newlayout);
		statue_tv=(TextView) findViewById(R.id.myorderdetails_nonewstatue);
		havenew_Layout=(RelativeLayout) findViewById(R.id.myorderdetails_ishavenewlayout);
		havenewdetails_layout=(RelativeLayout) findViewById(R.id.myorderdetails_neworderlayout);
		haveneworderName_tv=(TextView) findViewById(R.id.myorderdetails_ordername);
		havenewodercount_tv=(TextView) findViewById(R.id.myorderdetails_ordercount);
		havenewordervolume_tv=(TextView) findViewById(R.id.myorderdetails_ordervolume);
		haveneworder_time=(TextView) findViewById(R.id.myorderdetails_orderdate);
		seller_layout=(RelativeLayout) findViewById(R.id.myorderdetails_sellerlayout);
		seller_tv=(TextView) findViewById(R.id.myorderdetails_seller);
		buyer_layout=(RelativeLayout) findViewById(R.id.myorderdetails_buyerlayout);
		buyer_tv=(TextView) findViewById(R.id.myorderdetails_buyer);
		productName_tv=(TextView) findViewById(R.id.myorderdetails_productname);
		productPrice_tv=(TextView) findViewById(R.id.myorderdetails_price);
		producCount_tv=(TextView) findViewById(R.id.myorderdetails_count);
		producttotalPrice_tv=(TextView) findViewById(R.id.myorderdetails_addall);
		delivery_layout=(RelativeLayout) findViewById(R.id.myorderdetails_deliverylayout);
		deliveryCount_tv=(TextView) findViewById(R.id.myorderdetails_deliverycount);
		deliveryOrderNum_tv=(TextView) findViewById(R.id.myorderdetails_deliveryordernum);
		settlement_layout=(RelativeLayout) findViewById(R.id.myorderdetails_settlementlayout);
		settlementCount_tv=(TextView) findViewById(R.id.myorderdetails_settlementcount);
		settlementVolume_tv=(TextView) findViewById(R.id.myorderdetails_settlementprice);
		settlementOrderNum_tv=(TextView) findViewById(R.id.myorderdetails_settlementordernum);
		pay_layout=(RelativeLayout) findViewById(R.id.myorderdetails_paymentlayout);
		payVolume_tv=(TextView) findViewById(R.id.myorderdetails_paymentcount);
		payOrderNum_tv=(TextView) findViewById(R.id.myorderdetails_paymentordernum);
		orderCreatTime_tv=(TextView) findViewById(R.id.myorderdetails_ordertaketime);
		managerName_tv=(TextView) findViewById(R.id.myorderdetails_manager);
		callManager_btn=(TextView) findViewById(R.id.myorderdetails_callmanager);
		checkorder_btn=(TextView) findViewById(R.id.myorderdetails_checkstatue);
		orderstatue_layout=(LinearLayout) findViewById(R.id.myorderdetails_orderstatuelayout);
		title_tv.setText(getString(R.string.order_details));
		// One listener handles every row and button and dispatches on the view id.
		back_btn.setOnClickListener(onClickListener);
		seller_layout.setOnClickListener(onClickListener);
		buyer_layout.setOnClickListener(onClickListener);
		delivery_layout.setOnClickListener(onClickListener);
		settlement_layout.setOnClickListener(onClickListener);
		pay_layout.setOnClickListener(onClickListener);
		callManager_btn.setOnClickListener(onClickListener);
		// setOnClickListener makes a view clickable: the rows stay off until the detail has filled their ids
		seller_layout.setClickable(false);
		buyer_layout.setClickable(false);
		delivery_layout.setClickable(false);
		settlement_layout.setClickable(false);
		pay_layout.setClickable(false);
		callManager_btn.setClickable(false);
		
	}
	/**
	 * 请求数据
	 */
	private void getData() {
		// Kept in a field because the back handlers later check its ORDER_LISTTODETAILS extra.
		intent=getIntent();
		orderId=intent.getStringExtra(Params.ORDER_ID);
		checkongstatue=intent.getStringExtra(Params.ORDER_STATUE);
		// "0" selects the detail endpoint and any other value selects tempdetail. The same value
		// later decides which status mapping applies in the response handler.
		if(checkongstatue.equals("0")){
			// The order id goes into the path; the reply comes back to asyncInterface as
			// DATA_WHAT.
			AsyncHttpUtils.getInstence().getAsync(this, DATA_WHAT,  "https://api.shop.example/api/order/detail/"+orderId, null, asyncInterface);
		}else{
			AsyncHttpUtils.getInstence().getAsync(this, DATA_WHAT,  "https://api.shop.example/api/order/tempdetail/"+orderId, null, asyncInterface);
		}
	}
	/**
	 * 监听类
	 */
	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				// If the screen was opened from the order list (the extra is present), the list
				// activity is started again before this one finishes.
				if(intent.getStringExtra(Params.ORDER_LISTTODETAILS)!=null){
					Intent bacIntent=new Intent(MyOrderDetailsActivity.this,MyOderActivity.class);
					startActivity(bacIntent);
				}
				finish();
				break;
			case R.id.myorderdetails_sellerlayout://卖方
				// A shop id of "0", the text "null" or empty means there is no shop page. Then the
				// company description opens only if the company id passes the same test, otherwise
				// nothing happens. Example: sellershopid "0" and sellercompanyid "17" open
				// CompanyDescribActivity with COMPANY_ID "17".
				if(sellerShopId.equals("0")||sellerShopId.equals("null")||sellerShopId.equals("")){
					if(!sellercompanyid.equals("0")&&!sellercompanyid.equals("null")&&!sellercompanyid.equals("")){
						Intent companyseller_Intent=new Intent(MyOrderDetailsActivity.this, CompanyDescribActivity.class);
						companyseller_Intent.putExtra(Params.COMPANY_ID, sellercompanyid);
						startActivity(companyseller_Intent);
					}
				}else{
					Intent companyseller_Intent=new Intent(MyOrderDetailsActivity.this, CompanyDetailsActivity.class);
					companyseller_Intent.putExtra(Params.COMPANYCOLLECT_ID, sellerShopId);
					startActivity(companyseller_Intent);
				}
				break;
			case R.id.myorderdetails_buyerlayout://买方
				// The buyer row uses the same order of choices as the seller row: shop page first,
				// then company description, else nothing.
				if(!buyerShopId.equals("0")&&!buyerShopId.equals("null")&&!buyerShopId.equals("")){
					Intent companybuyer_Intent=new Intent(MyOrderDetailsActivity.this, CompanyDetailsActivity.class);
					companybuyer_Intent.putExtra(Params.COMPANYCOLLECT_ID, buyerShopId);
					startActivity(companybuyer_Intent);
				}else if(!buyercompanyid.equals("0")&&!buyercompanyid.equals("null")&&!buyercompanyid.equals("")){
					Intent companybuyer_Intent=new Intent(MyOrderDetailsActivity.this, CompanyDescribActivity.class);
					companybuyer_Intent.putExtra(Params.COMPANY_ID, buyercompanyid);
					startActivity(companybuyer_Intent);
				}
				break;
			case R.id.myorderdetails_deliverylayout://发货状态
				// ORDER_STATUETYPE "0" is delivery, "1" settlement and "2" payment. The lastnews
				// type field uses the same codes.
				Intent orderdeliverystatue_Intent=new Intent(MyOrderDetailsActivity.this,OrderStatueActivity.class);
				orderdeliverystatue_Intent.putExtra(Params.ORDER_ID, orderId);
				orderdeliverystatue_Intent.putExtra(Params.ORDER_STATUETYPE, "0");
				startActivity(orderdeliverystatue_Intent);
				break;
			case R.id.myorderdetails_settlementlayout://结算状态
				Intent ordersettlementstatue_Intent=new Intent(MyOrderDetailsActivity.this,OrderStatueActivity.class);
				ordersettlementstatue_Intent.putExtra(Params.ORDER_ID, orderId);
				ordersettlementstatue_Intent.putExtra(Params.ORDER_STATUETYPE, "1");
				startActivity(ordersettlementstatue_Intent);
				break;
			case R.id.myorderdetails_paymentlayout://付款状态
				Intent orderpaymentstatue_Intent=new Intent(MyOrderDetailsActivity.this,OrderStatueActivity.class);
				orderpaymentstatue_Intent.putExtra(Params.ORDER_ID, orderId);
				orderpaymentstatue_Intent.putExtra(Params.ORDER_STATUETYPE, "2");
				startActivity(orderpaymentstatue_Intent);
				break;
			case R.id.myorderdetails_callmanager://联系经理电话
				try{
					// ACTION_CALL dials managerTel directly. If the call is refused with a
					// SecurityException, the exception is swallowed and the tap does nothing.
					Intent call_Intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+managerTel));
					startActivity(call_Intent);
				}catch (SecurityException e) {
				}
				break;
			case R.id.myorderdetails_checkstatue://查看画线状态
				// The status page opens only for an ongoing order. For other states the response
				// handler gives this button a delete listener instead.
				if(orderstatue.equals(Params.ORDER_GOING)){
					Intent orderstatue_Intent=new Intent(MyOrderDetailsActivity.this,OrderStatueActivity.class);
					orderstatue_Intent.putExtra(Params.ORDER_ID, orderId);
					orderstatue_Intent.putExtra(Params.ORDER_STATUETYPE, "1");
					startActivity(orderstatue_Intent);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 删除订单
	 */
	View.OnClickListener deleteOrderListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Asks for confirmation first. The cancel button does nothing beyond the dialog's own
			// dismissal.
			android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(MyOrderDetailsActivity.this);
			builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.setPositiveButton(getString(R.string.enter), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DialogTool.showDialog(MyOrderDetailsActivity.this, "");
					// Sends empty parameters with the id in the path. The reply is handled under
					// DELETE_WHAT.
					AsyncHttpUtils.getInstence().postAsync(MyOrderDetailsActivity.this, DELETE_WHAT,  "https://api.shop.example/api/order/del/"+orderId, new RequestParams(), asyncInterface);
				}
			});
			builder.create();
			builder.show();
		}
	};
	/**
	 * 谈判过程中的订单删除订单
	 */
	View.OnClickListener deleteCheckingOrderListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(MyOrderDetailsActivity.this);
			builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builder.setPositiveButton(getString(R.string.enter), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DialogTool.showDialog(MyOrderDetailsActivity.this, "");
					// Uses the tempdel endpoint; the response handler attaches this listener only
					// to cancelled orders. The reply is handled under DELETECHECKING_WHAT.
					AsyncHttpUtils.getInstence().postAsync(MyOrderDetailsActivity.this, DELETECHECKING_WHAT,  "https://api.shop.example/api/order/tempdel/"+orderId, new RequestParams(), asyncInterface);
				}
			});
			builder.create();
			builder.show();
		}
	};
	
	/**
	 * 获取数据接口
	 */
	AsyncInterface asyncInterface=new AsyncInterface() {
		
		@Override
		public void onSuccess(int what, String result,Header[] headers) {
			switch (what) {
			case DATA_WHAT://查看订单详情的状态;
				// Dismissed before parsing, so the loading dialog closes even when the JSON is
				// malformed.
				DialogTool.dissDialog();
				try {
					JSONObject jsonObject=new JSONObject(result);
					String code=jsonObject.optString("code");
					String message=jsonObject.optString("message");
					JSONObject entityObject=jsonObject.optJSONObject("entity");
					// Code "1" means success; any other code shows the server's message as a
					// toast. With code "1" and no entity, nothing changes and the rows stay
					// unclickable.
					if(code.equals("1")){
						if(entityObject!=null){
							// The rows are enabled here, next to the reads that fill the ids and
							// phone number their clicks use.
							seller_layout.setClickable(true);
							buyer_layout.setClickable(true);
							delivery_layout.setClickable(true);
							settlement_layout.setClickable(true);
							pay_layout.setClickable(true);
							callManager_btn.setClickable(true);
							String id=entityObject.optString("id");
							sellerShopId=entityObject.optString("sellershopid");
							buyerShopId=entityObject.optString("buyershopid");
							sellercompanyid=entityObject.optString("sellercompanyid");
							buyercompanyid=entityObject.optString("buyercompanyid");
							String sellerName=entityObject.optString("sellercompanyname");
							String buyerName=entityObject.optString("buyercompanyname");
							String productName=entityObject.optString("productname");
							String price=entityObject.optString("price");
							String quantity=entityObject.optString("quantity");
							String totoalPrice=entityObject.optString("money");
							String orderCreatTime=entityObject.optString("createdtime");
							String manager=entityObject.optString("agentname");
							// Stored for the call button; the number is not shown on screen.
							managerTel=entityObject.optString("agentphone");
							orderstatue=entityObject.optString("status");
							/***********************订单进度**************************/
							JSONObject traceObject=entityObject.optJSONObject("trace");
							JSONObject deliveryObject=traceObject.optJSONObject("delivery");
							String deliveryCount=deliveryObject.optString("count");
							String deliveryTotal=deliveryObject.optString("total");
							// Example: delivery count "0" hides the delivery row, but its label is
							// still set further down.
							if(deliveryCount.equals("0")){
								delivery_layout.setVisibility(View.GONE);
							}
							if(deliveryTotal.equals("null")){
								deliveryTotal="0";
							}
							JSONObject settlementObject=traceObject.optJSONObject("settlement");
							String settlementCount=settlementObject.optString("count");
							String settlementTotal=settlementObject.optString("total");
							String settlementVolume=settlementObject.optString("volume");
							if(settlementCount.equals("0")){
								settlement_layout.setVisibility(View.GONE);
							}
							if(settlementTotal.equals("null")){
								settlementTotal="0";
							}
							if(settlementVolume.equals("null")){
								settlementVolume="0";
							}
							JSONObject paymentObject=traceObject.optJSONObject("payment");
							String paymentCount=paymentObject.optString("count");
							String paymentVolume=paymentObject.optString("volume");
							if(paymentCount.equals("0")){
								pay_layout.setVisibility(View.GONE);
							}
							if(paymentVolume.equals("null")){
								paymentVolume="0";
							}
							/***三个状态都没有记录时隐藏***/
							if(deliveryCount.equals("0")&&settlementCount.equals("0")&&paymentCount.equals("0")){
								orderstatue_layout.setVisibility(View.GONE);
							}
							/***********************最新消息**************************/
							JSONObject lastnewsObject=entityObject.optJSONObject("lastnews");
							if(lastnewsObject!=null){
								// Declared final because the click listener below captures it. It
								// chooses both the status page opened and which latest-news fields
								// are shown.
								final String type=lastnewsObject.optString("type");
								String name=lastnewsObject.optString("name");
								new_Layout.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent orderstatue_Intent=new Intent(MyOrderDetailsActivity.this,OrderStatueActivity.class);
										orderstatue_Intent.putExtra(Params.ORDER_ID, orderId);
										orderstatue_Intent.putExtra(Params.ORDER_STATUETYPE, type);
										startActivity(orderstatue_Intent);
									}
								});
								haveneworderName_tv.setText(name);
								JSONObject infoObject=lastnewsObject.optJSONObject("info");
								String publishTime=infoObject.optString("publishtime");
								haveneworder_time.setText(publishTime);
								// Type "0" (delivery) shows a count with the coal unit and hides
								// the volume. Type "1" (settlement) shows count and volume. Any
								// other type is treated as payment: volume only, count hidden.
								if(type.equals("0")){
									String deliverycount=infoObject.optString("deliverycount");
									havenewodercount_tv.setText(deliverycount+getString(R.string.coalunit));
									havenewordervolume_tv.setVisibility(View.GONE);
								}else if(type.equals("1")){
									String settlementvolume=infoObject.optString("settlementvolume");
									String settlementcount=infoObject.optString("settlementcount");
									havenewodercount_tv.setText(settlementcount+getString(R.string.coalunit));
									havenewordervolume_tv.setText(settlementvolume+getString(R.string.price_unit));
								}else{
									String payvolume=infoObject.optString("payvolume");
									havenewordervolume_tv.setText(payvolume+getString(R.string.price_unit));
									havenewodercount_tv.setVisibility(View.GONE);
								}
							}else{
								// Without lastnews the latest-news detail panel is hidden;
								// new_Layout keeps no click listener.
								havenewdetails_layout.setVisibility(View.GONE);
							}
							orderId_tv.setText(id);
							seller_tv.setText(sellerName);
							buyer_tv.setText(buyerName);
							productName_tv.setText(productName);
							productPrice_tv.setText(price);
							producCount_tv.setText(quantity);
							producttotalPrice_tv.setText(totoalPrice);
							deliveryCount_tv.setText(deliveryTotal);
							// The label adds the record count in brackets, e.g. the pay_ordernum
							// text followed by "(3)" for a count of "3".
							deliveryOrderNum_tv.setText(getString(R.string.pay_ordernum)+"("+deliveryCount+")");
							settlementCount_tv.setText(settlementTotal);
							settlementVolume_tv.setText(settlementVolume);
							settlementOrderNum_tv.setText(getString(R.string.pay_ordernum)+"("+settlementCount+")");
							payVolume_tv.setText(paymentVolume);
							payOrderNum_tv.setText(getString(R.string.pay_ordernum)+"("+paymentCount+")");
							orderCreatTime_tv.setText(orderCreatTime);
							managerName_tv.setText(manager);
							// For the detail endpoint, 0 maps to going, 1 to over, 2 to complete
							// and 3 to deleted. Codes not listed keep their raw text, and none of
							// the branches below then match.
							if(checkongstatue.equals("0")){
								if(orderstatue.equals("0")){
									orderstatue=Params.ORDER_GOING;
								}else if(orderstatue.equals("1")){
									orderstatue=Params.ORDER_OVER;
								}else if(orderstatue.equals("2")){
									orderstatue=Params.ORDER_COMPLETE;
								}else if(orderstatue.equals("3")){
									orderstatue=Params.ORDER_DELETE;
								}
							}else{
								// For the tempdetail endpoint, 0 maps to waiting, 2 to cancelled
								// and 3 to deleted. A "1" here keeps its raw text and leaves the
								// panels as laid out.
								if(orderstatue.equals("0")){
									orderstatue=Params.ORDER_WAITE;
								}else if(orderstatue.equals("2")){
									orderstatue=Params.ORDER_CANCLE;
								}else if(orderstatue.equals("3")){
									orderstatue=Params.ORDER_DELETE;
								}
							}
							// Each state sets three things: whether the status text shows, whether
							// the latest-news panels show, and what checkorder_btn does.
							if(orderstatue.equals(Params.ORDER_WAITE)){
								statue_tv.setText(getString(R.string.order_waite));
								statue_tv.setVisibility(View.VISIBLE);
								havenew_Layout.setVisibility(View.GONE);
								havenewdetails_layout.setVisibility(View.GONE);
								checkorder_btn.setVisibility(View.GONE);
							}else if(orderstatue.equals(Params.ORDER_CANCLE)){
								statue_tv.setText(getString(R.string.order_cancle));
								statue_tv.setVisibility(View.VISIBLE);
								havenew_Layout.setVisibility(View.GONE);
								havenewdetails_layout.setVisibility(View.GONE);
								checkorder_btn.setText(getString(R.string.delete));
								// Cancelled orders delete through the tempdel listener, while over
								// and complete orders use deleteOrderListener.
								checkorder_btn.setOnClickListener(deleteCheckingOrderListener);
							}else if(orderstatue.equals(Params.ORDER_GOING)){
								statue_tv.setVisibility(View.GONE);
								havenew_Layout.setVisibility(View.VISIBLE);
								havenewdetails_layout.setVisibility(View.VISIBLE);
								// Ongoing orders keep the layout's button label and route the tap
								// to the shared listener, which opens the settlement status page.
								checkorder_btn.setOnClickListener(onClickListener);
							}else if(orderstatue.equals(Params.ORDER_OVER)){
								statue_tv.setText(getString(R.string.order_over));
								statue_tv.setVisibility(View.VISIBLE);
								havenew_Layout.setVisibility(View.GONE);
								havenewdetails_layout.setVisibility(View.GONE);
								checkorder_btn.setText(getString(R.string.delete));
								checkorder_btn.setOnClickListener(deleteOrderListener);
							}else if(orderstatue.equals(Params.ORDER_COMPLETE)){
								statue_tv.setText(getString(R.string.order_complete));
								statue_tv.setVisibility(View.VISIBLE);
								havenew_Layout.setVisibility(View.GONE);
								havenewdetails_layout.setVisibility(View.GONE);
								checkorder_btn.setText(getString(R.string.delete));
								checkorder_btn.setOnClickListener(deleteOrderListener);
							}else if(orderstatue.equals(Params.ORDER_DELETE)){
								// A deleted order shows an alert whose OK button leaves the screen
								// the same way the title-bar back button does.
								AlertDialog.Builder builder=new AlertDialog.Builder(MyOrderDetailsActivity.this);
								builder.setMessage(getString(R.string.order_delete));
								builder.setPositiveButton("确定", new  DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if(intent.getStringExtra(Params.ORDER_LISTTODETAILS)!=null){
											Intent bacIntent=new Intent(MyOrderDetailsActivity.this,MyOderActivity.class);
											startActivity(bacIntent);
										}
										finish();
									}
								});
								builder.create();
								dialog=builder.show();
								// A tap outside the dialog will not dismiss it, so the user has to
								// press OK.
								dialog.setCanceledOnTouchOutside(false);
							}
						}
					}else{
						ToastTip.showToast(MyOrderDetailsActivity.this, message);
					}
				} catch (JSONException e) {
					// A parse error is only printed; the loading dialog is already gone and the
					// views stay as laid out.
					e.printStackTrace();
				}
				break;
			case DELETE_WHAT://删除
				DialogTool.dissDialog();
				try {
					JSONObject jsonObject=new JSONObject(result);
					String code=jsonObject.optString("code");
					String message=jsonObject.optString("message");
					// On success the order list is started again before finishing. The server's
					// message is shown as a toast whether or not the delete succeeded.
					if(code.equals("1")){
						Intent bacIntent=new Intent(MyOrderDetailsActivity.this,MyOderActivity.class);
						startActivity(bacIntent);
						finish();
					}
					ToastTip.showToast(MyOrderDetailsActivity.this, message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case DELETECHECKING_WHAT://删除画线过程中
				DialogTool.dissDialog();
				try {
					JSONObject jsonObject=new JSONObject(result);
					String code=jsonObject.optString("code");
					String message=jsonObject.optString("message");
					// Same handling as DELETE_WHAT, for deletes sent to the tempdel endpoint.
					if(code.equals("1")){
						Intent bacIntent=new Intent(MyOrderDetailsActivity.this,MyOderActivity.class);
						startActivity(bacIntent);
						finish();
					}
					ToastTip.showToast(MyOrderDetailsActivity.this, message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onError(int what, int statucode) {
			DialogTool.dissDialog();
		}
	};
	@Override
	public void onBackPressed() {
		// Follows the title-bar back button: the order list is reopened only when the screen was
		// opened from it.
		super.onBackPressed();
		if(intent.getStringExtra(Params.ORDER_LISTTODETAILS)!=null){
			Intent bacIntent=new Intent(this,MyOderActivity.class);
			startActivity(bacIntent);
		}
		finish();
	}
}
