/*
 * Shows one trade district's details screen: a header with the district's service point, a grid of
 * stores, one top product for sale, one top buy request and a list of managers. onCreate reads the
 * district id from the launching intent, binds the views, sends four asynchronous GET requests
 * that share one callback, registers two broadcast receivers, and only then builds the adapters
 * over the four field lists. The callback tells responses apart by the request's what code. Each
 * case parses its JSON, appends rows to its own list and notifies that list's adapter, or hides
 * the section when there is nothing to show. Item clicks open detail screens and remember which
 * product or buy row was tapped, so a later follow-state broadcast can update that row in place.
 */
package search;

import adapters.TradeAreaManagerListAdapter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.CoalBuyInfoActivity;
import com.prirarex.panyun.CoalBuyInfoDetailsActivity;
import com.prirarex.panyun.CoalSupermarketActivity;
import com.prirarex.panyun.ProductDetailsActivity;
import com.prirarex.panyun.R;

import syravo.CoalBuyInfoListAdapter;
import syravo.MainIntroduceListAdapter;
import syravo.SearchCompanyAdapter;

import infos.MainHotInfo;
import infos.MainIntroduceInfo;
import infos.ManagerListInfo;
import infos.SearchCompanyInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.ExitAppliation;
import utils.Params;
import utils.TimeChange;
import utils.ToastTip;

/**
 * The four list fields are the backing data for the four adapters. Code in this class only appends
 * to them and never reassigns them, so the adapters keep seeing the same list objects.
 */
public class TradeAreaDetailsActivity extends Activity {
	private ImageButton back_btn;
	private TextView titile_tv;
	private TextView serveplace_tv;
	private TextView addr_tv;
	private TextView contacts_tv;
	private TextView tel_tv;
	private TextView productmore_tv;
	private TextView buymore_tv;
	private TextView managermore_tv;
	private TextView companymore_tv;
	private ListView manager_listview;
	private GridView company_gridView;
	private ListView product_listview;
	private ListView buy_listview;
	private RelativeLayout companymore_layout;
	private RelativeLayout productmore_layout;
	private RelativeLayout buymore_layout;
	private RelativeLayout managermore_layout;
	private LinearLayout servicepoint_layout;
	
	private SearchCompanyAdapter searchCompanyAdapter;
	private TradeAreaManagerListAdapter managerListAdapter;
	private MainIntroduceListAdapter mainIntroduceListAdapter;
	private CoalBuyInfoListAdapter coalBuyInfoListAdapter;
	
	/**
	 * The district id taken from the launching intent. It is null if the extra is absent, and it
	 * is used both as a query parameter and as a path segment in getInfo.
	 */
	private String tradeareaId;
	
	/**
	 * The request codes that getInfo passes with each call and that onSuccess and onError switch
	 * on. They must stay distinct, or one response would be parsed as another.
	 */
	private final int TRADEAREAINFO_WHAT = 0;
	private final int TRADEAREASHOP_WHAT = 1;
	private final int TRADEAREAPRODUCT_WHAT = 2;
	private final int TRADEAREAMANAGER_WHAT = 3;
	
	/**
	 * Managers for manager_listview. Item clicks index into this list by adapter position, so its
	 * order must match what the adapter displays.
	 */
	private List<ManagerListInfo> list = new ArrayList<ManagerListInfo>();
	private List<SearchCompanyInfo> company_list = new ArrayList<SearchCompanyInfo>();
	/**
	 * This list holds at most one product per response, the district's top "sell" entry. The
	 * "more" button reads its first element to fill the next screen.
	 */
	private List<MainIntroduceInfo> productlist = new ArrayList<MainIntroduceInfo>();
	/**
	 * This list holds at most one buy request per response, the "buy" entry. The "more" button
	 * reads its first element the same way as the product list.
	 */
	private List<MainHotInfo> hot_list = new ArrayList<MainHotInfo>();
	private ProReceiver proReceiver;
	private MessageReceiver mMessageReceiver;
	/**
	 * The index of the last tapped product row, kept so that ProReceiver knows which row's follow
	 * flag to change. It is 0 until a row has been tapped.
	 */
	private int prosaveposition;
	/**
	 * The index of the last tapped buy row, used by MessageReceiver in the same way.
	 */
	private int buysaveposition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tradeareadetails_layout);
		ExitAppliation.getInstance().addActivity(this);
		// The loading dialog is closed only by the district info response, in onSuccess or onError.
		// The other three requests leave it alone.
		DialogTool.showDialog(this, "");
		// The id has to be read before getInfo, because every request embeds it.
		getTradeareaId();
		initView();
		// The requests are sent before the adapters below exist. The response handlers call
		// notifyDataSetChanged on these adapter fields, so this relies on no response being
		// delivered before onCreate finishes.
		getInfo();
		registerProReceiver();
		registerMessageReceiver();
		// Each adapter is built over the field list that the response handlers later append to. An
		// adapter for an empty list simply shows no rows until the first notify.
		searchCompanyAdapter = new SearchCompanyAdapter(TradeAreaDetailsActivity.this, company_list);
		company_gridView.setAdapter(searchCompanyAdapter);
		mainIntroduceListAdapter = new MainIntroduceListAdapter(TradeAreaDetailsActivity.this, productlist);
		product_listview.setAdapter(mainIntroduceListAdapter);
		coalBuyInfoListAdapter = new CoalBuyInfoListAdapter(TradeAreaDetailsActivity.this, hot_list);
		buy_listview.setAdapter(coalBuyInfoListAdapter);
		managerListAdapter = new TradeAreaManagerListAdapter(TradeAreaDetailsActivity.this, list);
		manager_listview.setAdapter(managerListAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		mainIntroduceListAdapter = new MainIntroduceListAdapter(TradeAreaDetailsActivity.this, productlist);
		product_listview.setAdapter(mainIntroduceListAdapter);
		coalBuyInfoListAdapter = new CoalBuyInfoListAdapter(TradeAreaDetailsActivity.this, hot_list);
		buy_listview.setAdapter(coalBuyInfoListAdapter);
	}

	/**
	 * This method must run before onCreate sets the adapters, because it fills the view fields
	 * they are attached to. All four "more" texts and the back button share one click listener,
	 * which tells them apart by view id.
	 */
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		titile_tv = (TextView) findViewById(R.id.title_center);
		serveplace_tv = (TextView) findViewById(R.id.tradeareadetails_name);
		addr_tv = (TextView) findViewById(R.id.tradeareadetails_addr);
		contacts_tv = (TextView) findViewById(R.id.tradeareadetails_contacts);
		tel_tv = (TextView) findViewById(R.id.tradeareadetails_tel);
		productmore_tv = (TextView) findViewById(R.id.tradeareadetails_productmore);
		buymore_tv = (TextView) findViewById(R.id.tradeareadetails_buyinfo);
		managermore_tv = (TextView) findViewById(R.id.tradeareadetails_managermore);
		manager_listview = (ListView) findViewById(R.id.tradeareadetails_managerlist);
		company_gridView = (GridView) findViewById(R.id.tradeareadetails_companylist);
		product_listview = (ListView) findViewById(R.id.tradeareadetails_productlist);
		buy_listview = (ListView) findViewById(R.id.tradeareadetails_buylist);
		companymore_tv = (TextView) findViewById(R.id.tradeareadetails_companymore);
		
		servicepoint_layout = (LinearLayout) findViewById(R.id.tradeareadetails_servicepointlayout);
		companymore_layout = (RelativeLayout) findViewById(R.id.tradeareadetails_companymorelayout);
		productmore_layout = (RelativeLayout) findViewById(R.id.tradeareadetails_productmoreklayout);
		buymore_layout = (RelativeLayout) findViewById(R.id.tradeareadetails_buyinfolayout);
		managermore_layout = (RelativeLayout) findViewById(R.id.tradeareadetails_managermorelayout);
		
		back_btn.setOnClickListener(onClickListener);
		companymore_tv.setOnClickListener(onClickListener);
		company_gridView.setOnItemClickListener(company_OnItemClickListener);
		product_listview.setOnItemClickListener(productItemClickListener);
		buy_listview.setOnItemClickListener(buyItemClickListener);
		manager_listview.setOnItemClickListener(managerOnItemClickListener);
		productmore_tv.setOnClickListener(onClickListener);
		buymore_tv.setOnClickListener(onClickListener);
		managermore_tv.setOnClickListener(onClickListener);
	}

	AdapterView.OnItemClickListener company_OnItemClickListener = new AdapterView.OnItemClickListener() {
		// The position indexes company_list directly, so the grid's order must match the list's
		// order. The company id is passed to the details screen under COMPANYCOLLECT_ID.
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SearchCompanyInfo companyInfo = company_list.get(position);
			String post_id = companyInfo.getId();
			Intent companydetails_intent = new Intent(TradeAreaDetailsActivity.this , CompanyDetailsActivity.class);
			companydetails_intent.putExtra(Params.COMPANYCOLLECT_ID, post_id);
			startActivity(companydetails_intent);
		}
	};
	
	AdapterView.OnItemClickListener productItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is saved before leaving, so that a "productiscollection" broadcast sent
			// while the detail screen is open updates this row.
			prosaveposition = position;
			MainIntroduceInfo introduceInfo = productlist.get(position);
			String productId = introduceInfo.getId();
			Intent product_intent = new Intent(TradeAreaDetailsActivity.this , ProductDetailsActivity.class);
			product_intent.putExtra(Params.PRODUCT_ID, productId);
			startActivity(product_intent);
		}
	};
	
	// 跳转到采购信息详情页面
	AdapterView.OnItemClickListener buyItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// This mirrors the product listener. It saves the row for MessageReceiver and passes
			// the buy entry's product id under the same PRODUCT_ID key.
			buysaveposition = position;
			MainHotInfo hotInfo = hot_list.get(position);
			String productId = hotInfo.getProduct_id();
			Intent buy_intent = new Intent(TradeAreaDetailsActivity.this , CoalBuyInfoDetailsActivity.class);
			buy_intent.putExtra(Params.PRODUCT_ID, productId);
			startActivity(buy_intent);
		}
	};
	
	// 跳转到客户经理详情
	AdapterView.OnItemClickListener managerOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The manager id, not the row position, is what the details screen receives under
			// MANAGER_ID.
			ManagerListInfo managerlist = list.get(position);
			String manager_id = managerlist.getManager_id();
			Intent managerIntent = new Intent(TradeAreaDetailsActivity.this, ManagerDetailsNewActivity.class);
			managerIntent.putExtra(Params.MANAGER_ID, manager_id);
			startActivity(managerIntent);
		}
	};
	
	/**
	 * The receiver is registered at runtime and listens only for the "productiscollection" action.
	 * The high priority matters only when a broadcast is sent as ordered.
	 */
	public void registerProReceiver() {
		proReceiver = new ProReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("productiscollection");
		registerReceiver(proReceiver, filter);
	}
	
	/**
	 * This does the same for "buyiscollection", which feeds the buy list's follow flag.
	 */
	public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("buyiscollection");
        registerReceiver(mMessageReceiver, filter);
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are registered exactly once, in onCreate, so unregistering each one once
		// here matches that pairing.
		unregisterReceiver(proReceiver);
		unregisterReceiver(mMessageReceiver);
	}
	
	public class ProReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The ISCOLLECTION extra string is copied as is onto the saved product row. The size
			// check only prevents indexing an empty list before the product response has arrived.
			if("productiscollection".equals(intent.getAction())){
				String  messge = intent.getStringExtra(Params.ISCOLLECTION);
				if(productlist.size() > 0){
					MainIntroduceInfo mMainIntroduceInfo = productlist.get(prosaveposition);
					mMainIntroduceInfo.setIsfollow(messge);
					mainIntroduceListAdapter.notifyDataSetChanged();
				}
			}
			
		}
		
	}
	
	public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	// This works like ProReceiver but on hot_list, using buysaveposition and refreshing
        	// the buy adapter.
        	if("buyiscollection".equals(intent.getAction())){
				String  messge = intent.getStringExtra(Params.ISCOLLECTION);
				if(hot_list.size() > 0){
					MainHotInfo mainHotInfo = hot_list.get(buysaveposition);
					mainHotInfo.setIsfollow(messge);
					coalBuyInfoListAdapter.notifyDataSetChanged();
				}
			}
        }
   }
	
	private void getTradeareaId() {
		Intent intent = getIntent();
		// getStringExtra returns null when TRADEAREA_ID was not supplied.
		tradeareaId = intent.getStringExtra(Params.TRADEAREA_ID);
	}

	/**
	 * The first two requests send districtId as a query parameter from one shared RequestParams
	 * object. The last two put the id in the URL path and send no parameters. Only the product
	 * request also passes this activity as a context. Responses may come back in any order, and
	 * each case touches only its own list and section.
	 */
	private void getInfo() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("districtId", tradeareaId);
		AsyncHttpUtils.getInstence().getAsync(TRADEAREAINFO_WHAT, "http://www.tradehub.example/api/districts/get", requestParams, asyncInterface);
		AsyncHttpUtils.getInstence().getAsync(TRADEAREAMANAGER_WHAT, "http://www.tradehub.example/api/agents/bydistrictid", requestParams, asyncInterface);
		AsyncHttpUtils.getInstence().getAsync(TRADEAREASHOP_WHAT, "http://www.tradehub.example/api/store/native/" + tradeareaId, null, asyncInterface);
		AsyncHttpUtils.getInstence().getAsync(this, TRADEAREAPRODUCT_WHAT, "http://www.tradehub.example/api/store/products/districttop/" + tradeareaId, null, asyncInterface);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The back button finishes the screen. The company and manager "more" buttons forward
			// this screen's own district id. The product and buy "more" buttons need a loaded row,
			// because they take the district id and name from the first element rather than from
			// tradeareaId.
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.tradeareadetails_companymore:
				Intent company_intent = new Intent(TradeAreaDetailsActivity.this, CompanyListActivity.class);
				company_intent.putExtra(Params.TRADEAREA_ID, tradeareaId);
				startActivity(company_intent);
				break;
			case R.id.tradeareadetails_productmore:
				if(productlist.size() > 0){
					Intent supermarket_intent = new Intent(TradeAreaDetailsActivity.this, CoalSupermarketActivity.class);
					// For example, if the product response has loaded one row, that row's dictId
					// and place become the district id and name for the supermarket screen. With
					// no row, a toast is shown instead.
					supermarket_intent.putExtra(Params.TRADEAREA_ID, productlist.get(0).getDictId());
					supermarket_intent.putExtra(Params.TRADEAREA_NAME, productlist.get(0).getPlace());
					startActivity(supermarket_intent);
				}else {
					ToastTip.showToast(TradeAreaDetailsActivity.this, getString(R.string.order_noinfo));
				}
				break;
			case R.id.tradeareadetails_buyinfo:
				if(hot_list.size() > 0){
					Intent buy_intent = new Intent(TradeAreaDetailsActivity.this, CoalBuyInfoActivity.class);
					buy_intent.putExtra(Params.TRADEAREA_ID, hot_list.get(0).getDictid());
					buy_intent.putExtra(Params.TRADEAREA_NAME, hot_list.get(0).getDictname());
					startActivity(buy_intent);
				}else {
					ToastTip.showToast(TradeAreaDetailsActivity.this, getString(R.string.order_noinfo));
				}
				
				break;
			case R.id.tradeareadetails_managermore:
				Intent manager_Intent = new Intent(TradeAreaDetailsActivity.this, ManagerListActivity.class);
				manager_Intent.putExtra(Params.TRADEAREA_ID, tradeareaId);
				startActivity(manager_Intent);
				break;
			default:
				break;
			}
		}
	};

	AsyncInterface asyncInterface = new AsyncInterface() {

		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			// Every case treats a "code" of "1" as success and shows the response's "message" as a
			// toast otherwise. A JSONException only prints the stack trace, leaving the section as
			// it was.
			switch (what) {
			case TRADEAREAINFO_WHAT:
				// The dialog is dismissed before parsing, so it closes even if the JSON cannot be
				// parsed.
				DialogTool.dissDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					JSONObject entityObject = jsonObject.optJSONObject("entity");
					// A missing entity hides the service-point block whatever the code is.
					if (entityObject == null) {
						// 服务网点
						servicepoint_layout.setVisibility(View.GONE);
					}
					if (code.equals("1")) {
						if (entityObject != null) {
							String dicname = entityObject.optString("dictname");
							String name = entityObject.optString("name");
							String addr = entityObject.optString("address");
							String cantact = entityObject.optString("cantact");
							String tel = entityObject.optString("tel");
							// optString gives "" for an absent key and the text "null" for a JSON
							// null, so both values count as having no service point. The block is
							// hidden, but the header fields below are still filled.
							if (name.equals("") || name.equals("null")) {
								servicepoint_layout.setVisibility(View.GONE);
							}
							titile_tv.setText(dicname);
							serveplace_tv.setText(name);
							addr_tv.setText(addr);
							contacts_tv.setText(cantact);
							tel_tv.setText(tel);
						}
					} else {
						ToastTip.showToast(TradeAreaDetailsActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case TRADEAREASHOP_WHAT:
				try {
					// Rows are gathered in a temporary list and then appended in one step, so the
					// adapter is notified once.
					List<SearchCompanyInfo> company_childlist = new ArrayList<SearchCompanyInfo>();
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					JSONArray entityArray = jsonObject.optJSONArray("entity");
					// The "more" bar is hidden for a missing or empty array even when the code is
					// "1". The loop below also checks for null, so a success without an array adds
					// nothing.
					if (entityArray == null || entityArray.length() == 0) {
						companymore_layout.setVisibility(View.GONE);
					}
					if (code.equals("1")) {
						for (int i = 0; entityArray != null && i < entityArray.length(); i++) {
							JSONObject entityjsonObject = entityArray.optJSONObject(i);
							String id = entityjsonObject.optString("id");
							String name = entityjsonObject.optString("name");
							String province = entityjsonObject.optString("dictprovince");
							String dictname = entityjsonObject.optString("dictname");
							String logo_img = entityjsonObject.optString("logo");
							SearchCompanyInfo searchCompanyInfo = new SearchCompanyInfo();
							searchCompanyInfo.setId(id);
							searchCompanyInfo.setCompany_name(name);
							searchCompanyInfo.setProvince(province);
							searchCompanyInfo.setCompany_place(dictname);
							// The logo value is appended to a fixed image-host prefix to form the
							// full image path. An empty logo still yields the bare prefix.
							searchCompanyInfo.setImg_path("http://img.tradehub.example" + logo_img);
							company_childlist.add(searchCompanyInfo);
						}
						// The rows are appended to any earlier contents, so a second delivery of
						// this response would show every store twice.
						company_list.addAll(company_childlist);
						searchCompanyAdapter.notifyDataSetChanged();
					} else {
						ToastTip.showToast(TradeAreaDetailsActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case TRADEAREAPRODUCT_WHAT:
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					JSONObject entityObject = jsonObject.optJSONObject("entity");
					if (code.equals("1")) {
						// A code of "1" with no "entity" object counts as no sell and no buy listing.
						JSONObject productObject = entityObject == null ? null : entityObject.optJSONObject("sell");
						if (productObject != null) {
							// The single "sell" object is wrapped in a one-element list so that it
							// can be appended like the other sections.
							List<MainIntroduceInfo> child_productlist = new ArrayList<MainIntroduceInfo>();
							MainIntroduceInfo mainIntroduceInfo = new MainIntroduceInfo();
							String id = productObject.optString("id");
							String productName = productObject.optString("name");
							String price = productObject.optString("price");
							String isFollw = productObject.optString("isfollow");
							String dictid = productObject.optString("dictid");
							String dictname = productObject.optString("dictname");
							String date = productObject.optString("publishtime");
							String seller = productObject.optString("shopname");
							mainIntroduceInfo.setId(id);
							mainIntroduceInfo.setProduct_name(productName);
							mainIntroduceInfo.setPrice(price);
							mainIntroduceInfo.setSeller(seller);
							mainIntroduceInfo.setIsfollow(isFollw);
							mainIntroduceInfo.setDictId(dictid);
							mainIntroduceInfo.setPlace(dictname);
							mainIntroduceInfo.setDate(date);
							JSONArray productskuArray = productObject.optJSONArray("productsku");
							if(productObject.optJSONArray("productsku") != null){
								// majorcount counts only major attributes, so the first three with
								// ismajor "1" fill the three display slots in order, whatever their
								// position in the array. Any later major attributes are dropped by
								// the default branch.
								int majorcount = 0;
								for (int j = 0; j < productskuArray.length(); j++) {
									JSONObject productskuObject = productskuArray.optJSONObject(j);
									String ismajor = productskuObject.optString("ismajor");
									String attrname = productskuObject.optString("attrname");
									String attrvalue = productskuObject.optString("attrvalue");
									if(ismajor.equals("1")){ // 前三个主要参数依次显示
										// For example, with ismajor values
										// "0","1","1","0","1","1", the entries at indexes 1, 2 and
										// 4 fill the three slots in that order and index 5 is
										// skipped. Each slot text is the attribute name and value
										// joined by a full-width colon.
										switch (majorcount) {
										case 0:
											mainIntroduceInfo.setHuifen(attrname + "：" + attrvalue);
											break;
										case 1:
											mainIntroduceInfo.setG_value(attrname + "：" + attrvalue);
											break;
										case 2:
											mainIntroduceInfo.setLiufen(attrname + "：" + attrvalue);
											break;
										default:
											break;
										}
										majorcount++;
									}
								}
							}
							child_productlist.add(mainIntroduceInfo);
							productlist.addAll(child_productlist);
							mainIntroduceListAdapter.notifyDataSetChanged();
						} else {
							// A missing "sell" object hides the product "more" bar. The buy object
							// below is still parsed.
							productmore_layout.setVisibility(View.GONE);
						}
						JSONObject buyObject = entityObject == null ? null : entityObject.optJSONObject("buy");
						if(buyObject != null){
							List<MainHotInfo> child_productlist = new ArrayList<MainHotInfo>();
							String id = buyObject.optString("id");
							String name = buyObject.optString("name");
							String shopName = buyObject.optString("shopname");
							String logo = buyObject.optString("logo");
							String dictname = buyObject.optString("dictname");
							String dictid = buyObject.optString("dictid");
							String sellercount = buyObject.optString("sellercount");
							String coaltype = buyObject.optString("categoryname");
							String needcount = buyObject.optString("purchasecount");
							String date = buyObject.optString("publishtime");
							String isfollow = buyObject.optString("isfollow");
							// 竞价开始、结束时间
							String begintime = buyObject.optString("begintime");
							String endtime = buyObject.optString("endtime");

							// This is the current time in whole seconds. The comparisons below
							// treat the values from TimeChange.getTime as being on the same
							// seconds scale.
							long currenttime = System.currentTimeMillis() / 1000;
							long change_begintime = TimeChange.getTime(begintime);
							long change_endtime = TimeChange.getTime(endtime);
							
							MainHotInfo mainHotInfo = new MainHotInfo();
							mainHotInfo.setProduct_id(id);
							mainHotInfo.setDate(date);
							mainHotInfo.setIsfollow(isfollow);
							mainHotInfo.setProduct_name(name);
							mainHotInfo.setCompany_name(shopName);
							mainHotInfo.setDictname(dictname);
							mainHotInfo.setDictid(dictid);
							mainHotInfo.setCoaltype(coaltype);
							mainHotInfo.setNeedcount(needcount);
							mainHotInfo.setPic_path("http://img.tradehub.example" + logo);
							mainHotInfo.setBid_num(sellercount);
							
							// The bid state is chosen in this order. It is over when now is at or
							// past the end time, not started when now is before the begin time,
							// and running otherwise. An end time equal to now counts as over.
							if (currenttime >= change_endtime) {
								mainHotInfo.setIsoverflag(Params.BUYINFO_OVER);
							} else {
								if (currenttime < change_begintime) {
									mainHotInfo.setIsoverflag(Params.BUYINFO_NOTSTART);
								} else {
									// For example, 200000 seconds left gives day 2 (172800 s),
									// then 27200 s remain for hour 7 (25200 s), and the last 2000
									// s give minute 33.
									long remianTime = change_endtime - currenttime;
									long day = remianTime / (24 * 60 * 60);
									long hour = remianTime % (24 * 60 * 60) / (60 * 60);
									long minute =  remianTime % (24 * 60 * 60) % (60 * 60) / (60);
									// With less than a full day left, such as 5000 seconds, day is
									// 0. The entry is then marked BUYINFO_NOTIME, and no day, hour
									// or minute is stored.
									if (day == 0) {
										mainHotInfo.setIsoverflag(Params.BUYINFO_NOTIME);
									} else {
										mainHotInfo.setIsoverflag(Params.BUYINFO_STARTING);
										mainHotInfo.setDay(day + "");
										mainHotInfo.setHour(hour + "");
										mainHotInfo.setMinute(minute + "");
									}
								}
							}
							
							child_productlist.add(mainHotInfo);
							hot_list.addAll(child_productlist);
							coalBuyInfoListAdapter.notifyDataSetChanged();
						} else {
							// A missing "buy" object hides the buy "more" bar regardless of
							// whether a sell entry was found.
							buymore_layout.setVisibility(View.GONE);
						}
					} else {
						ToastTip.showToast(TradeAreaDetailsActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case TRADEAREAMANAGER_WHAT:
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					if (code.equals("1")) {
						// Unlike the store case, only a missing array hides the manager bar. An
						// empty array keeps the bar and just adds no rows.
						JSONArray entityArray = jsonObject.optJSONArray("entity");
						List<ManagerListInfo> child_list = new ArrayList<ManagerListInfo>();
						if (entityArray != null) {
							for (int i = 0; i < entityArray.length(); i++) {
								JSONObject arrayObject = entityArray.optJSONObject(i);
								String id = arrayObject.optString("id");
								String name = arrayObject.optString("name");
								String introduction = arrayObject.optString("introduction");
								String headimg = arrayObject.optString("headimg");
								ManagerListInfo managerListInfo = new ManagerListInfo();
								managerListInfo.setManager_id(id);
								managerListInfo.setManager_name(name);
								managerListInfo.setIntroduction(introduction);
								// The head image path is formed by the same prefixing as the store
								// logos.
								managerListInfo.setHead_img("http://img.tradehub.example" + headimg);
								child_list.add(managerListInfo);
							}
							// The managers are appended and the adapter refreshed once, after the
							// whole array has been read.
							list.addAll(child_list);
							managerListAdapter.notifyDataSetChanged();
						} else {
							managermore_layout.setVisibility(View.GONE);
						}
					} else {
						ToastTip.showToast(TradeAreaDetailsActivity.this, message);
					}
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
			// Only the district info request reports a failure, and it also closes the loading
			// dialog. Failures of the other three requests are ignored, so their sections stay
			// empty but visible.
			switch (what) {
			case TRADEAREAINFO_WHAT:
				DialogTool.dissDialog();
				ToastTip.showToast(TradeAreaDetailsActivity.this, getString(R.string.error_tip));
				break;
			default:
				break;
			}
		}

	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
