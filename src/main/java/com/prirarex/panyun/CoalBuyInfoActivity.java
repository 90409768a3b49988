/*
 * Shows a paged list of purchase requests for one trade area, which the user can filter by sort,
 * trade area and coal type from three drop-down popups. onCreate reads the starting trade area
 * from the launching Intent, then requests the filter options and the first page. Both responses
 * arrive in the shared asyncInterface and are told apart by their request code. Every filter pick
 * sets page back to 1 and clears isLoadingMoreFlag, so the next response replaces the list, while
 * pull-up loading increments page and appends. A broadcast receiver updates the follow state of
 * the row last opened when a collection-state broadcast arrives.
 */
package com.prirarex.panyun;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullToRefreshLayout.OnPullListener;
import com.prirarex.panyun.sortadapters.CoalTypeAdapter;
import com.prirarex.panyun.sortadapters.ProvinceAdapter;
import com.prirarex.panyun.sortadapters.SortAdapter;
import com.prirarex.panyun.sortadapters.TradeAreaAdapter;

import syravo.CoalBuyInfoListAdapter;

import infos.CoalTypeInfo;
import infos.MainHotInfo;
import infos.ProvinceInfo;
import infos.SortInfo;
import infos.TradeAreaInfo;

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

public class CoalBuyInfoActivity extends Activity{
	private ImageButton back_btn;//返回
	private TextView title_tv;//标题
	
	private View darkView;//暗色背景
	private TextView sort_tv;//分类
	private TextView address_tv;//地址
	private TextView coaltype_tv;//煤种
	private ListView sortListView;//分类
	private ListView provinceListview;//省份
	private ListView coaltypeListView;//煤种
	private ListView tradeAreaListView;//交易区域
	private PullToRefreshLayout pullToRefreshLayout;//刷新
	private ListView productListView;//列表
	private RelativeLayout noneLayout;//没有数据时的布局
	
	//是否为加载更多
	private boolean isLoadingMoreFlag;
	/**
	 * Request codes passed to AsyncHttpUtils and switched on in asyncInterface.onSuccess to route
	 * each response: 0 for the filter options, 1 for a product page.
	 */
	private final int CONDITION_WHAT = 0;//预置条件
	private final int PRODUCT_WHAT = 1;//产品
	
	private PopupWindow sort_popupWindow;//弹出框
	private ProvinceAdapter provinceAdapter;
	private TradeAreaAdapter tradeAreaAdapter;
	private CoalTypeAdapter coalTypeAdapter;
	private PopupWindow coaltype_popupWindow;//弹出框
	private PopupWindow city_area_popupWindow;//弹出框
	private SortAdapter sortAdapter;
	private List<SortInfo> sortList = new ArrayList<SortInfo>();//分类
	/**
	 * The sort and coal type filters start at "0", while the trade area id is only known once
	 * getData reads it from the Intent.
	 */
	private String postsortId = "0";//分类ID
	private List<ProvinceInfo> provinceList = new ArrayList<ProvinceInfo>();//省份交易市场
	private List<TradeAreaInfo> tradeAreaList = new ArrayList<TradeAreaInfo>();//交易市场
	private List<CoalTypeInfo> coalTypeList = new ArrayList<CoalTypeInfo>();//煤种
	/**
	 * Null until getData reads it from the Intent; later replaced by whichever province or trade
	 * area the user picks in the area popup.
	 */
	private String posttradeAreaId;//交易市场ID
	private String postcoaltypeId = "0";//煤种ID
	
	/**
	 * Backing list shared with coalBuyInfoListAdapter; product responses either replace or extend
	 * it, and the receiver edits its rows in place.
	 */
	private List<MainHotInfo> hot_list = new ArrayList<MainHotInfo>();//产品数据
	private CoalBuyInfoListAdapter coalBuyInfoListAdapter;
	private MessageReceiver mMessageReceiver;//标记广播
	/**
	 * page is the 1-based page last requested, page_num is the page size sent with every request,
	 * totalPage comes from the latest product response, and saveposition is the row last opened,
	 * which the receiver updates.
	 */
	private int page = 1,page_num = 10,totalPage,saveposition;
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coalsupermarket_layout);
		ExitAppliation.getInstance().addActivity(this);
		// Views must be bound first, since getData writes into address_tv and the pull layout is
		// configured here.
		initView();
		// Sends the filter-options request; its response fills sortList, provinceList and
		// coalTypeList and notifies the adapters that initPopWindow creates next.
		getIndition();
		initPopWindow();
		// Loading dialog for the first page; it is dismissed in onSuccess or onError when the
		// product request finishes.
		DialogTool.showDialog(this, "");
		getData();
		registerMessageReceiver();//广播
		// The list adapter wraps hot_list itself, so later changes to hot_list show once
		// notifyDataSetChanged is called.
		coalBuyInfoListAdapter = new CoalBuyInfoListAdapter(this, hot_list);
		productListView.setAdapter(coalBuyInfoListAdapter);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 获取传输过来的值
	 */
	private void getData(){
		Intent intent = getIntent();
		// The id and name come from the launching Intent; the name is shown on the area tab and
		// the id seeds the first product request.
		posttradeAreaId = intent.getStringExtra(Params.TRADEAREA_ID);
		String tradeAreaName = intent.getStringExtra(Params.TRADEAREA_NAME);
		address_tv.setText(tradeAreaName);
		
		// isLoadingMoreFlag is still false here, so this first page replaces hot_list rather than
		// appending.
		getProduct(Params.BUYINFO, posttradeAreaId, postcoaltypeId, postsortId, page, page_num);
	}

	
	OnPullListener onPullListener = new OnPullListener() {
		
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		}
		
		
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// Marks the request as an append, so onSuccess adds to hot_list instead of clearing
			// it, and onError steps page back.
			isLoadingMoreFlag = true;
			page++;
			// Example: with totalPage 3 and page 3 already loaded, page becomes 4, no request is
			// sent, the spinner is closed and pull-up is switched off.
			if(page<=totalPage){
				getProduct(Params.BUYINFO, posttradeAreaId, postcoaltypeId, postsortId, page, page_num);
			}else{
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				pullToRefreshLayout.setPullUpEnable(false);
			}
		}
	};
	
	/**
	 * 产品监听
	 */
	OnItemClickListener onBuyInfoItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Remembered so that a later collection broadcast can update this row's follow state.
			saveposition = position;
			MainHotInfo mainHotInfo = hot_list.get(position);
			String product_id = mainHotInfo.getProduct_id();
			String overFlag = mainHotInfo.getIsoverflag();
			// The details screen gets the product id and the status flag computed for this item in
			// onSuccess.
			Intent details_Intent = new Intent(CoalBuyInfoActivity.this,CoalBuyInfoDetailsActivity.class);
			details_Intent.putExtra(Params.PRODUCT_ID, product_id);
			details_Intent.putExtra(Params.ISOVER_FLAG, overFlag);
			startActivity(details_Intent);
		}
	};
	
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_center);
		
		darkView = findViewById(R.id.supermarket_darkview);
		sort_tv = (TextView) findViewById(R.id.supermarket_sort);
		address_tv = (TextView) findViewById(R.id.supermarket_address);
		coaltype_tv = (TextView) findViewById(R.id.supermarket_coaltype);
		
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.supermarket_pulllayout);
		// The product ListView is the pullable view held by the refresh layout, so it is fetched
		// from that layout.
		productListView = (ListView) pullToRefreshLayout.getPullableView();
		noneLayout = (RelativeLayout) findViewById(R.id.msupermarket_nonelayout);
		
		title_tv.setText(getString(R.string.buyinfo_area));
		back_btn.setOnClickListener(onClickListener);
		sort_tv.setOnClickListener(onClickListener);
		address_tv.setOnClickListener(onClickListener);
		coaltype_tv.setOnClickListener(onClickListener);
		
		// Pull-down refresh is off; only pull-up load-more is used on this screen.
		pullToRefreshLayout.setPullDownEnable(false);
		pullToRefreshLayout.setOnPullListener(onPullListener);
		productListView.setOnItemClickListener(onBuyInfoItemClickListener);
	}
	
	OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.supermarket_coaltype:
				tabcoaltypeClick();
				break;
			case R.id.supermarket_address:
				tabAddrClick();
				break;
			case R.id.supermarket_sort:
				tabSortClick();
				break;
			default:
				break;
			}
		}
	};
	
	
	public class MessageReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	      // Only the registered collection action is handled; the new follow value replaces the
	      // one on row saveposition, the row last opened from this list.
	      if("buyiscollection".equals(intent.getAction())){
	    	  String messge = intent.getStringExtra(Params.ISCOLLECTION);
	    	  hot_list.get(saveposition).setIsfollow(messge);
	    	  coalBuyInfoListAdapter.notifyDataSetChanged();
	        }
	    }
	}


	/**
	 * 注册收藏状态变化的广播
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
	    IntentFilter filter = new IntentFilter();
	    filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
	    filter.addAction("buyiscollection");
	    // Stays registered for the whole life of the activity and is unregistered in onDestroy.
	    registerReceiver(mMessageReceiver, filter);
	}
	
	/**
	 * 分类弹出框
	 */
	private void tabSortClick(){
		// Each tab toggles its popup: a second tap dismisses it, and the dismiss listener set in
		// initPopWindow hides darkView and restores the tab color.
		if (sort_popupWindow.isShowing()) {
			sort_popupWindow.dismiss();
		} else {
			sort_tv.setTextColor(getResources().getColor(R.color.titileColor));
			// Anchored under the gray divider line so the popup drops below the tab bar, while
			// darkView dims the list behind it.
			sort_popupWindow.showAsDropDown(findViewById(R.id.grayline));
			sort_popupWindow.setAnimationStyle(-1);
			darkView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 地区弹出框
	 */
	private void tabAddrClick(){
		// Same toggle as the sort tab, for the province and trade-area popup.
		if (city_area_popupWindow.isShowing()) {
			city_area_popupWindow.dismiss();
		} else {
			address_tv.setTextColor(getResources().getColor(R.color.titileColor));
			city_area_popupWindow.showAsDropDown(findViewById(R.id.grayline));
			city_area_popupWindow.setAnimationStyle(-1);
			darkView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 煤种弹出框
	 */
	private void tabcoaltypeClick(){
		// Same toggle as the sort tab, for the coal-type popup.
		if (coaltype_popupWindow.isShowing()) {
			coaltype_popupWindow.dismiss();
		} else {
			coaltype_tv.setTextColor(getResources().getColor(R.color.titileColor));
			coaltype_popupWindow.showAsDropDown(findViewById(R.id.grayline));
			coaltype_popupWindow.setAnimationStyle(-1);
			darkView.setVisibility(View.VISIBLE);
		}
	}
	
	
	AsyncInterface asyncInterface = new AsyncInterface() {

		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			// Responses are routed by request code, and both branches act only when the JSON code
			// field is "1".
			switch (what) {
			case CONDITION_WHAT:
				//预置条件
				try {
					JSONObject jsonObject= new JSONObject(result);
					String code = jsonObject.optString("code");
					jsonObject.optString("message");
					JSONObject entityObject = jsonObject.optJSONObject("entity");
					// Each option list is appended to rather than replaced; getIndition runs only
					// from onCreate, so the options are loaded once.
					if(code.equals("1")){
						JSONArray sortArray = entityObject.optJSONArray("sort");//分类
						List<SortInfo> child_sortList = new ArrayList<SortInfo>();
						for (int i = 0; i < sortArray.length(); i++) {
							JSONObject sortObject = sortArray.optJSONObject(i);
							String name = sortObject.optString("name");
							String id = sortObject.optString("id");
							SortInfo sortInfo = new SortInfo();
							sortInfo.setName(name);
							sortInfo.setId(id);
							child_sortList.add(sortInfo);
						}
						sortList.addAll(child_sortList);
						sortAdapter.notifyDataSetChanged();//通知分类,刷新
						
						
						JSONArray provinceArray = entityObject.optJSONArray("province");//省份
						List<ProvinceInfo> child_ProvinceList = new ArrayList<ProvinceInfo>();
						for (int i = 0; i < provinceArray.length(); i++) {
							JSONObject provinceObject = provinceArray.optJSONObject(i);
							String name = provinceObject.optString("name");
							String id = provinceObject.optString("id");
							ProvinceInfo provinceInfo = new ProvinceInfo();
							provinceInfo.setName(name);
							provinceInfo.setId(id);
							//添加地区模块
							if(i == 0){//第一个元素省份不添加交易市场
								provinceInfo.setTradeAreaInfos(new ArrayList<TradeAreaInfo>());
							}else{
								JSONArray dictArray = provinceObject.optJSONArray("district");//交易市场
								List<TradeAreaInfo> child_tradeareaList = new ArrayList<TradeAreaInfo>();
								for (int j = 0; j < dictArray.length(); j++) {
									JSONObject dictObject = dictArray.optJSONObject(j);
									String dict_id = dictObject.optString("id");
									String dict_name = dictObject.optString("name");
									
									TradeAreaInfo tradeAreaInfo = new TradeAreaInfo();
									tradeAreaInfo.setId(dict_id);
									tradeAreaInfo.setName(dict_name);
									child_tradeareaList.add(tradeAreaInfo);
								}
								provinceInfo.setTradeAreaInfos(child_tradeareaList);
							}
							child_ProvinceList.add(provinceInfo);
						}
						provinceList.addAll(child_ProvinceList);
						provinceAdapter.notifyDataSetChanged();
						
						JSONArray coaltypeArray = entityObject.optJSONArray("category");//煤种
						List<CoalTypeInfo> child_coaltypelist = new ArrayList<CoalTypeInfo>();
						for (int i = 0; i < coaltypeArray.length(); i++) {
							JSONObject coaltypeObject = coaltypeArray.optJSONObject(i);
							String id = coaltypeObject.optString("id");
							String name = coaltypeObject.optString("name");
							CoalTypeInfo coalTypeInfo = new CoalTypeInfo();
							coalTypeInfo.setId(id);
							coalTypeInfo.setName(name);
							child_coaltypelist.add(coalTypeInfo);
						}
						coalTypeList.addAll(child_coaltypelist);
						coalTypeAdapter.notifyDataSetChanged();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case PRODUCT_WHAT:
				// The dialog and the load-more spinner are closed before parsing, whatever the
				// code field holds.
				DialogTool.dissDialog();
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				//刷新
				try {
					JSONObject jsonObject= new JSONObject(result);
					String code = jsonObject.optString("code");
					jsonObject.optString("message");
					JSONObject entityObject = jsonObject.optJSONObject("entity");
					if(code.equals("1")){
						//获取总页码
						totalPage = Integer.valueOf(entityObject.optString("totalpages"));
						if(totalPage==0){
							noneLayout.setVisibility(View.VISIBLE);
							pullToRefreshLayout.setPullUpEnable(false);
						}else {
							noneLayout.setVisibility(View.GONE);
							pullToRefreshLayout.setPullUpEnable(true);
						}
						
						JSONArray itemArray = entityObject.optJSONArray("items");
						List<MainHotInfo> child_productlist = new ArrayList<MainHotInfo>();
						for (int i = 0; i < itemArray.length(); i++) {
							JSONObject itemObject = itemArray.optJSONObject(i);
							String id = itemObject.optString("id");
							String name = itemObject.optString("name");
							String shopName = itemObject.optString("shopname");
							String logo = itemObject.optString("logo");
							String dictname = itemObject.optString("dictname");
							String dictid = itemObject.optString("dictid");
							String sellercount = itemObject.optString("sellercount");
							
							
							String coaltype = itemObject.optString("categoryname");
							String needcount = itemObject.optString("purchasecount");
							
							
							
							String date = itemObject.optString("publishtime");
							String isfollow = itemObject.optString("isfollow");
							String begintime = itemObject.optString("begintime");
							String endtime = itemObject.optString("endtime");
							
							// Current time in whole seconds, compared below with the converted
							// begin and end times.
							long currenttime = System.currentTimeMillis()/1000;
							long change_begintime = TimeChange.getTime(begintime);
							long change_endtime = TimeChange.getTime(endtime);
							
							//获取时间
							if(!date.equals("")&&!date.equals("null")){
								date = date.substring(5, 10);
							}else{
								date = "";
							}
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
							// The logo path from the response is appended to a fixed image host to
							// form the picture path.
							mainHotInfo.setPic_path("http://img.trade-portal.example"+logo);
							mainHotInfo.setBid_num(sellercount);
							// Status per item: over once now reaches the end time, not started
							// before the begin time, otherwise running.
							if(currenttime>=change_endtime){
								mainHotInfo.setIsoverflag(Params.BUYINFO_OVER);
							}else if(currenttime<change_begintime){
								mainHotInfo.setIsoverflag(Params.BUYINFO_NOTSTART);
							}else{
								// Example: 90061 seconds left gives day 1, hour 1, minute 1 (86400
								// + 3600 + 60 + 1); with under 86400 seconds left, day is 0 and
								// only BUYINFO_NOTIME is set, with no countdown fields.
								long remianTime = change_endtime - currenttime;
								long day = remianTime/(24*3600);
								long hour = remianTime%(24*3600)/3600;
								long minute = remianTime%(24*3600)%3600/60;
								if(day==0){
									mainHotInfo.setIsoverflag(Params.BUYINFO_NOTIME);
								}else {
									mainHotInfo.setIsoverflag(Params.BUYINFO_STARTING);
									mainHotInfo.setDay(day+"");
									mainHotInfo.setHour(hour+"");
									mainHotInfo.setMinute(minute+"");
								}
							}
							child_productlist.add(mainHotInfo);
						}
						//判断是刷新还是加载
						if(!isLoadingMoreFlag){
							hot_list.clear();
						}
						hot_list.addAll(child_productlist);
						coalBuyInfoListAdapter.notifyDataSetChanged();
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
			// The dialog is dismissed for either request code, but only a failed product request
			// closes the spinner as failed and shows a toast.
			DialogTool.dissDialog();
			if(what == PRODUCT_WHAT){
				//加载更多失败时退回页码，下次上拉重新请求该页
				if(isLoadingMoreFlag){
					page--;
				}
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				ToastTip.showToast(CoalBuyInfoActivity.this, getString(R.string.error_tip));
			}
		}
	};
	
	/**
	 * 获取预置条件
	 */
	private void getIndition(){
		// Fetches the sort, province-with-trade-area and coal type options in one GET, answered
		// under CONDITION_WHAT.
		String url = "http://www.trade-portal.example/" + "api/store/products/purchasefilterinfo";
		AsyncHttpUtils.getInstence().getAsync(CONDITION_WHAT, url, asyncInterface);
	}
	/**
	 * 获取产品
	 * @param type	类型
	 * @param districtid	交易市场ID
	 * @param categoryid	煤种ID
	 * @param sort	分类ID
	 * @param pageIndex	页码
	 * @param pageSize	每页条数
	 */
	private void getProduct(String type,String districtid,String categoryid,String sort,int pageIndex,int pageSize){
		// All filters and paging go into the path, joined by hyphens; for example, page 2 with
		// size 10 ends the path in -2-10.
		String url = "api/store/products/list/"	+ type + "-" + districtid + "-" + categoryid + "-" + sort + "-" + pageIndex + "-" + pageSize;
		AsyncHttpUtils.getInstence().getAsync(this,PRODUCT_WHAT,"http://www.trade-portal.example/"	+ url, null, asyncInterface);
	}
	
	
	/**
	 * 复杂弹出框
	 */
	private void initPopWindow() {
		//下拉列表
		sort_popupWindow = new PopupWindow(this);
		View sort_view = LayoutInflater.from(this).inflate(
				R.layout.poponelist_layout, null);
		sortListView = (ListView) sort_view.findViewById(R.id.pop_listview_one);
		// 设置弹出框的View
		sort_popupWindow.setContentView(sort_view);
		// 设置弹出框的背景
		sort_popupWindow.setBackgroundDrawable(new PaintDrawable());
		// 设置弹出框可获取焦点
		sort_popupWindow.setFocusable(true);
		// 设置弹出框的高
		sort_popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出框的宽
		sort_popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// Undoes what tabSortClick did on show, whether the popup closes by a pick, a second tab
		// tap or a tap outside it.
		sort_popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				darkView.setVisibility(View.GONE);
				sort_tv.setTextColor(getResources().getColor(R.color.m_black));
			}

		});
		sortAdapter = new SortAdapter(this, sortList);
		sortListView.setAdapter(sortAdapter);
		sortListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				sort_popupWindow.dismiss();
				// A pick stores the sort id, resets paging, re-enables pull-up and requests page
				// 1, so the response replaces the list.
				postsortId = sortList.get(position).getId();
				sort_tv.setText(sortList.get(position).getName());
				pullToRefreshLayout.setPullUpEnable(true);
				page = 1;
				isLoadingMoreFlag = false;
				DialogTool.showDialog(CoalBuyInfoActivity.this, "");
				getProduct(Params.BUYINFO, posttradeAreaId, postcoaltypeId, postsortId, page, page_num);
				
				// The highlight is only changed and redrawn when a different row is picked.
				if (sortAdapter.getSelectedPosition() != position) {
					sortAdapter.setSelectedPosition(position);
					sortAdapter.notifyDataSetChanged();
				}
			}
			
		});
		
		//煤种
		coaltype_popupWindow = new PopupWindow(this);
		View coaltype_view = LayoutInflater.from(this).inflate(
				R.layout.poponelist_layout, null);
		coaltypeListView = (ListView) coaltype_view.findViewById(R.id.pop_listview_one);
		// 设置弹出框的View
		coaltype_popupWindow.setContentView(coaltype_view);
		// 设置弹出框的背景
		coaltype_popupWindow.setBackgroundDrawable(new PaintDrawable());
		// 设置弹出框可获取焦点
		coaltype_popupWindow.setFocusable(true);
		// 设置弹出框的高
		coaltype_popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出框的宽
		coaltype_popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		coaltype_popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				darkView.setVisibility(View.GONE);
				coaltype_tv.setTextColor(getResources().getColor(R.color.m_black));
			}

		});
		coalTypeAdapter = new CoalTypeAdapter(this, coalTypeList);
		coaltypeListView.setAdapter(coalTypeAdapter);
		coaltypeListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				coaltype_popupWindow.dismiss();
				// A coal-type pick follows the same reset-and-reload steps as a sort pick.
				postcoaltypeId = coalTypeList.get(position).getId();
				coaltype_tv.setText(coalTypeList.get(position).getName());
				pullToRefreshLayout.setPullUpEnable(true);
				page = 1;
				isLoadingMoreFlag = false;
				DialogTool.showDialog(CoalBuyInfoActivity.this, "");
				getProduct(Params.BUYINFO, posttradeAreaId, postcoaltypeId, postsortId, page, page_num);
				
				if (coalTypeAdapter.getSelectedPosition() != position) {
					coalTypeAdapter.setSelectedPosition(position);
					coalTypeAdapter.notifyDataSetChanged();
				}
			}
			
		});
		
		// 初始化下拉表省份
		city_area_popupWindow = new PopupWindow(this);

		View province_dict_view = LayoutInflater.from(this).inflate(
				R.layout.poptowlist_layout, null);
		provinceListview = (ListView) province_dict_view
				.findViewById(R.id.pop_listview_left);
		tradeAreaListView = (ListView) province_dict_view
				.findViewById(R.id.pop_listview_right);
		// 设置弹出框的View
		city_area_popupWindow.setContentView(province_dict_view);
		// 设置弹出框的背景
		city_area_popupWindow.setBackgroundDrawable(new PaintDrawable());
		// 设置弹出框可获取焦点
		city_area_popupWindow.setFocusable(true);
		// 设置弹出框的高
		city_area_popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出框的宽
		city_area_popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

		city_area_popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				darkView.setVisibility(View.GONE);
				address_tv.setTextColor(getResources().getColor(R.color.m_black));
			}

		});

		provinceAdapter = new ProvinceAdapter(this, provinceList);
		provinceListview.setAdapter(provinceAdapter);
		tradeAreaAdapter = new TradeAreaAdapter(this, tradeAreaList);//地址适配器
		tradeAreaListView.setAdapter(tradeAreaAdapter);

		provinceListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Provinces with trade areas only fill the right-hand list; a province without
				// any, such as the first one built in onSuccess, is chosen directly as the filter.
				List<TradeAreaInfo> tradeAreaInfos = provinceList.get(position).getTradeAreaInfos();
				// 如果没有子Menu直接关闭popupWindow，返回选择的item内容
				if (tradeAreaInfos == null || tradeAreaInfos.size() == 0) {
					city_area_popupWindow.dismiss();
					posttradeAreaId = provinceList.get(position).getId();
					address_tv.setText(provinceList.get(position).getName());
					pullToRefreshLayout.setPullUpEnable(true);
					page = 1;
					isLoadingMoreFlag = false;
					DialogTool.showDialog(CoalBuyInfoActivity.this, "");
					getProduct(Params.BUYINFO, posttradeAreaId, postcoaltypeId, postsortId, page, page_num);
					// The selection is set without notifyDataSetChanged here, and the right-hand
					// list is emptied because this province has no trade areas.
					provinceAdapter.setSelectedPosition(position);
					updateSecondListView(tradeAreaInfos, tradeAreaAdapter);
				} else {
					// Tapping the province that is already selected leaves the right-hand list as
					// it is.
					if (provinceAdapter.getSelectedPosition() != position) {
						provinceAdapter.setSelectedPosition(position);
						provinceAdapter.notifyDataSetChanged();
						updateSecondListView(tradeAreaInfos, tradeAreaAdapter);
					}
				}
			}
			
		});

		tradeAreaListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				city_area_popupWindow.dismiss();
				// The trade area is looked up through the province selected on the left, so this
				// depends on that selection matching the list shown on the right.
				int firstPosition = provinceAdapter.getSelectedPosition();
				posttradeAreaId = provinceList.get(firstPosition).getTradeAreaInfos().get(position).getId();
				address_tv.setText(provinceList.get(firstPosition).getTradeAreaInfos().get(position).getName());
				pullToRefreshLayout.setPullUpEnable(true);
				page = 1;
				isLoadingMoreFlag = false;
				DialogTool.showDialog(CoalBuyInfoActivity.this, "");
				getProduct(Params.BUYINFO, posttradeAreaId, postcoaltypeId, postsortId, page, page_num);
			}
			
		});
	}

	private void updateSecondListView(List<TradeAreaInfo> tradeAreaInfos,
			TradeAreaAdapter secondAdapter) {
		// tradeAreaList is the list held by tradeAreaAdapter, so it is refilled in place rather
		// than replaced.
		tradeAreaList.clear();
		tradeAreaList.addAll(tradeAreaInfos);
		secondAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerMessageReceiver, which is called from onCreate.
		unregisterReceiver(mMessageReceiver);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
