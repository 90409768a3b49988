/*
 * Shows a paged product list that the user narrows with three drop-down filters: a sort, a trade
 * area picked from a two-level province and district list, and a coal type. One request fills all
 * three filter lists. Each product request puts the current trade area, coal type, sort and page
 * into the URL path. Both kinds of response reach the shared asyncInterface, which tells them
 * apart by request code. Picking a filter resets paging to page 1 and replaces the list, while
 * pulling up fetches the next page and appends it. Tapping a row opens its details, and a
 * broadcast with the follow state updates the row that was tapped.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.prirarex.panyun.sortadapters.CoalTypeAdapter;
import com.prirarex.panyun.sortadapters.ProvinceAdapter;
import com.prirarex.panyun.sortadapters.SortAdapter;
import com.prirarex.panyun.sortadapters.TradeAreaAdapter;

import syravo.MainIntroduceListAdapter;

import infos.CoalTypeInfo;
import infos.MainIntroduceInfo;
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
import utils.ToastTip;

/**
 * 煤炭超市
 */
@SuppressWarnings("deprecation")
public class CoalSupermarketActivity extends Activity {
	private ImageButton back_btn;
	private TextView title_tv, sort_tv, address_tv, coaltype_tv;
	/**
	 * Dimming overlay shown while any filter popup is open; each popup's dismiss listener hides it
	 * again.
	 */
	private View darkView;
	/**
	 * Request codes handed to AsyncHttpUtils with each call and switched on in asyncInterface, so
	 * one callback object can handle both the filter response and product responses.
	 */
	private final int CONDITION_WHAT = 0, PRODUCT_WHAT = 1;

	/*
	 * 供应分类参数,获取本煤炭超市分类信息使用到的变量
	 */
	private List<SortInfo> sortList = new ArrayList<SortInfo>();
	/**
	 * Built over sortList itself, so the response handler only needs to add to that list and
	 * notify this adapter.
	 */
	private SortAdapter sortAdapter;
	private ListView sortListView;
	private PopupWindow sort_popupWindow;
	/**
	 * Sent as the sort segment of every product URL; it stays "0" until the user picks an entry in
	 * the sort popup.
	 */
	private String postsortId = "0";

	/*
	 * 交易区域,获取本煤炭超市分类信息使用到的变量
	 */
	private List<ProvinceInfo> provinceList = new ArrayList<ProvinceInfo>();
	/**
	 * The single list behind the right-hand district column. updateSecondListView refills it in
	 * place whenever another province is chosen.
	 */
	private List<TradeAreaInfo> tradeAreaList = new ArrayList<TradeAreaInfo>();
	private ListView provinceListview;
	private ListView tradeAreaListView;
	private PopupWindow city_area_popupWindow;
	/**
	 * Overwritten in getData with the trade-area extra of the starting intent, then by province or
	 * district picks. If the extra is absent, getStringExtra gives null and string concatenation
	 * puts the text null into the URL.
	 */
	private String posttradeAreaId = "0";
	/**
	 * Its selected position marks which province's districts tradeAreaList currently holds; the
	 * district click handler reads it back to find the chosen district.
	 */
	private ProvinceAdapter provinceAdapter;

	/*
	 * 煤炭品类,获取本煤炭超市分类信息使用到的变量
	 */
	private List<CoalTypeInfo> coalTypeList = new ArrayList<CoalTypeInfo>();
	private CoalTypeAdapter coalTypeAdapter;
	private ListView coaltypeListView;
	private PopupWindow coaltype_popupWindow;
	/**
	 * Coal type segment of the product URL, "0" until a coal type is picked.
	 */
	private String postcoaltypeId = "0";

	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only receives follow-state
	 * broadcasts while this screen exists.
	 */
	private MessageReceiver mMessageReceiver;

	/*
	 * 产品,获取本的产品列表使用到的变量
	 */
	private List<MainIntroduceInfo> productlist = new ArrayList<MainIntroduceInfo>();
	private ListView productListView;
	private MainIntroduceListAdapter mainIntroduceListAdapter;
	/**
	 * page is the 1-based page last requested and page_num the page size sent with it. totalPage
	 * comes from the "totalpages" field of each product response and caps pull-up loading.
	 */
	private int page = 1, page_num = 10, totalPage;

	/**
	 * Chooses how a product response is merged: true appends the page to productlist, false clears
	 * the list first. Pull-up sets it, every filter pick clears it, and its default false makes
	 * the first load a replace.
	 */
	private boolean isLoadingMoreFlag; // 是否为上拉加载
	private RelativeLayout noneLayout; // 空数据显示

	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Index in productlist of the row last opened, so MessageReceiver knows which row the returned
	 * follow state belongs to.
	 */
	private int saveposition;

	/**
	 * Starts the filter request before the popups are built, but the popups' adapters are what the
	 * filter response fills. The product adapter is attached after getData has already started its
	 * request, yet the product response notifies that adapter. Both orders work only because the
	 * responses are handled after onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coalsupermarket_layout);
		ExitAppliation.getInstance().addActivity(this);
		initView();
		getIndition();
		initPopWindow();
		DialogTool.showDialog(this, "");
		getData();
		registerMessageReceiver();
		mainIntroduceListAdapter = new MainIntroduceListAdapter(this,productlist);
		productListView.setAdapter(mainIntroduceListAdapter);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The rows are redrawn on every start, so they show follow states changed on the detail
		// screen. The adapter is kept, so the list keeps its scroll position.
		mainIntroduceListAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取需要刷新产品中煤炭超市传过来的值。
	 */
	private void getData() {
		// Seeds the trade-area filter and its label from the caller's intent and loads page 1. The
		// coal type and sort start at their "0" defaults.
		Intent intent = getIntent();
		posttradeAreaId = intent.getStringExtra(Params.TRADEAREA_ID);
		String tradeAreaName = intent.getStringExtra(Params.TRADEAREA_NAME);
		address_tv.setText(tradeAreaName);
		getProduct(Params.PRODUCT, posttradeAreaId, postcoaltypeId,
				postsortId, page, page_num);

	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_center);
		darkView = findViewById(R.id.supermarket_darkview);
		sort_tv = (TextView) findViewById(R.id.supermarket_sort);
		address_tv = (TextView) findViewById(R.id.supermarket_address);
		coaltype_tv = (TextView) findViewById(R.id.supermarket_coaltype);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.supermarket_pulllayout);
		// The list inside the pull layout; load-more is driven through the layout, not by list
		// scrolling.
		productListView = (ListView) pullToRefreshLayout.getPullableView();
		noneLayout = (RelativeLayout) findViewById(R.id.msupermarket_nonelayout);

		title_tv.setText(getString(R.string.meitan_shop));
		back_btn.setOnClickListener(onClickListener);
		sort_tv.setOnClickListener(onClickListener);
		address_tv.setOnClickListener(onClickListener);
		coaltype_tv.setOnClickListener(onClickListener);

		// Pull-down refresh is off, so onRefresh is never used. Only pull-up load-more fetches
		// data.
		pullToRefreshLayout.setPullDownEnable(false);/* 下拉刷新不可用 */
		pullToRefreshLayout.setOnPullListener(onPullListener);
		productListView.setOnItemClickListener(onItemClickListener);

	}

	/*** 注册收藏状态广播 ***/
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The priority only affects ordering when the broadcast is sent as an ordered broadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("productiscollection");
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * 点击按分类
	 */
	private void tabSortClick() {
		// Each tab toggles its popup. Opening one highlights the tab and shows the overlay, and
		// closing one runs the dismiss listener set in initPopWindow, which undoes both. The
		// animation style set after showing takes effect from the next show or update of the
		// window.
		if (sort_popupWindow.isShowing()) {
			sort_popupWindow.dismiss();
		} else {
			sort_tv.setTextColor(getResources().getColor(R.color.titileColor));
			sort_popupWindow
					.showAsDropDown(findViewById(R.id.grayline));
			sort_popupWindow.setAnimationStyle(-1);
			darkView.setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * 点击按地区
	 */
	private void tabAddrClick() {
		if (city_area_popupWindow.isShowing()) {
			city_area_popupWindow.dismiss();
		} else {
			address_tv
					.setTextColor(getResources().getColor(R.color.titileColor));
			city_area_popupWindow
					.showAsDropDown(findViewById(R.id.grayline));
			city_area_popupWindow.setAnimationStyle(-1);
			darkView.setVisibility(View.VISIBLE);
			
		}
	}

	/**
	 * 点击按煤种
	 */
	private void tabcoaltypeClick() {
		if (coaltype_popupWindow.isShowing()) {
			coaltype_popupWindow.dismiss();
		} else {
			coaltype_tv
					.setTextColor(getResources().getColor(R.color.titileColor));
			coaltype_popupWindow
					.showAsDropDown(findViewById(R.id.grayline));
			coaltype_popupWindow.setAnimationStyle(-1);
			darkView.setVisibility(View.VISIBLE);
			
		}
	}

	PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		}

		// The page is advanced before the bound check. Example: with totalPage 3 and page 3, a
		// pull makes page 4, which is over 3, so no request is sent and pull-up is switched off.
		// page stays at 4 until a filter pick resets it to 1.
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			isLoadingMoreFlag = true;
			page++;
			if (page <= totalPage) {
				getProduct(Params.PRODUCT, posttradeAreaId, postcoaltypeId,postsortId, page, page_num);
			} else {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				pullToRefreshLayout.setPullUpEnable(false);
			}
		}

	};
	/**
	 * item按键监听
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stored before leaving so the follow-state broadcast sent back while details are open
			// can be applied to this row.
			saveposition = position;
			MainIntroduceInfo mainIntroduceInfo = productlist.get(position);
			String product_id = mainIntroduceInfo.getId();
			Intent details_Intent = new Intent(CoalSupermarketActivity.this,
					ProductDetailsActivity.class);
			details_Intent.putExtra(Params.PRODUCT_ID, product_id);
			startActivity(details_Intent);

		}

	};
	/**
	 * 
	 * 按键监听
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			
			// Routes the back arrow and the three filter tabs by view id. Any other view that
			// shares this listener falls through to default and is ignored.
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

	/**
	 * 网络访问回调监听
	 */
	AsyncInterface asyncInterface = new AsyncInterface() {

		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			switch (what) {
			// The filter response fills the three popup lists. Each list is built in a local list
			// and then appended to the shared one, so the adapters see one complete change. Data
			// is appended, not replaced, which assumes this response is handled once per screen.
			case CONDITION_WHAT:
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					jsonObject.optString("message");
					JSONObject entityObject = jsonObject.optJSONObject("entity");

					// Lists are only filled when the server's code is "1"; any other code leaves
					// the popups empty with no message.
					if (code.equals("1")) {
						// 分类json解析
						JSONArray sortArray = entityObject.optJSONArray("sort");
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
						sortAdapter.notifyDataSetChanged();

						// 省市区域json解析
						JSONArray provinceArray = entityObject
								.optJSONArray("province");
						List<ProvinceInfo> child_ProvinceList = new ArrayList<ProvinceInfo>();
						for (int i = 0; i < provinceArray.length(); i++) {
							JSONObject provinceObject = provinceArray
									.optJSONObject(i);
							String name = provinceObject.optString("name");
							String id = provinceObject.optString("id");
							ProvinceInfo provinceInfo = new ProvinceInfo();
							provinceInfo.setName(name);
							provinceInfo.setId(id);

							// The first province gets an empty district list on purpose. In the
							// province popup an empty list means picking the province itself
							// filters the products, instead of opening a district column.
							if (i == 0) {
								List<TradeAreaInfo> empty_tradeareaList = new ArrayList<TradeAreaInfo>();
								provinceInfo
										.setTradeAreaInfos(empty_tradeareaList);
							} else {
								JSONArray dictArray = provinceObject
										.optJSONArray("district");
								List<TradeAreaInfo> child_tradeareaList = new ArrayList<TradeAreaInfo>();
								for (int j = 0; j < dictArray.length(); j++) {
									JSONObject dictObject = dictArray
											.optJSONObject(j);
									String dict_id = dictObject
											.optString("id");
									String dict_name = dictObject
											.optString("name");
									TradeAreaInfo tradeAreaInfo = new TradeAreaInfo();
									tradeAreaInfo.setId(dict_id);
									tradeAreaInfo.setName(dict_name);
									child_tradeareaList.add(tradeAreaInfo);
								}

								provinceInfo
										.setTradeAreaInfos(child_tradeareaList);
							}
							child_ProvinceList.add(provinceInfo);
						}
						provinceList.addAll(child_ProvinceList);
						provinceAdapter.notifyDataSetChanged();

						// 煤炭品类json解析
						JSONArray coaltypeArray = entityObject
								.optJSONArray("category");
						List<CoalTypeInfo> child_coaltypelist = new ArrayList<CoalTypeInfo>();
						for (int i = 0; i < coaltypeArray.length(); i++) {
							JSONObject coaltypeObject = coaltypeArray
									.optJSONObject(i);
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
				// The loading dialog and the load-more indicator are finished before parsing, so
				// they end even when the code is not "1".
				DialogTool.dissDialog();
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				// 成功则走这个方法
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					jsonObject.optString("message");
					JSONObject entityObject = jsonObject
							.optJSONObject("entity");
					// With code other than "1", totalPage, the empty layout and the list all keep
					// their previous state.
					if (code.equals("1")) {
						// 获取总页数
						totalPage = Integer.valueOf(entityObject
								.optString("totalpages"));

						// 获取total 若为0则显示无记录layout 并且取消上拉加载
						if (totalPage == 0) {
							noneLayout.setVisibility(View.VISIBLE);
							pullToRefreshLayout.setPullUpEnable(false);
						} else {
							noneLayout.setVisibility(View.GONE);
							pullToRefreshLayout.setPullUpEnable(true);
						}

						JSONArray itemArray = entityObject.optJSONArray("items");
						List<MainIntroduceInfo> child_productlist = new ArrayList<MainIntroduceInfo>();
						for (int i = 0; i < itemArray.length(); i++) {
							MainIntroduceInfo mainIntroduceInfo = new MainIntroduceInfo();
							JSONObject itemObject = itemArray.optJSONObject(i);
							String id = itemObject.optString("id");
							String productName = itemObject.optString("name");
							String price = itemObject.optString("price");
							String isFollw = itemObject.optString("isfollow");
							String dictid = itemObject.optString("dictid");
							String dictname = itemObject.optString("dictname");
							String date = itemObject.optString("publishtime");
							String seller = itemObject.optString("shopname");
							// Both an empty value and the text null leave the date blank.
							// Otherwise substring(5, 10) keeps the five characters at indexes 5 to
							// 9; for text laid out as yyyy-MM-dd that is the MM-dd part.
							if(!date.equals("")&&!date.equals("null")){
								 date = date.substring(5, 10);
							}else{
								 date = "";
							}
							
							mainIntroduceInfo.setId(id);
							mainIntroduceInfo.setProduct_name(productName);
							mainIntroduceInfo.setPrice(price);
							mainIntroduceInfo.setSeller(seller);
							mainIntroduceInfo.setIsfollow(isFollw);
							mainIntroduceInfo.setDictId(dictid);
							mainIntroduceInfo.setPlace(dictname);
							mainIntroduceInfo.setDate(date);
							// Only attributes with ismajor "1" are shown, and they fill up to
							// three slots in the order they arrive: first huifen, second g_value,
							// third liufen. A fourth or later major attribute is counted but
							// dropped. Example: [major A, minor B, major C] sets huifen to A and
							// g_value to C, and liufen stays unset. Items without a productsku
							// array skip this step.
							JSONArray productskuArray = itemObject
									.optJSONArray("productsku");
							if(itemObject.optJSONArray("productsku")!=null){
								int majorcount = 0;
								for (int j = 0; j < productskuArray.length(); j++) {
									JSONObject productskuObject = productskuArray
											.optJSONObject(j);
									String ismajor = productskuObject
											.optString("ismajor");
									String attrname = productskuObject
											.optString("attrname");
									String attrvalue = productskuObject
											.optString("attrvalue");
									if (ismajor.equals("1")) {
										switch (majorcount) {
										case 0:
											mainIntroduceInfo.setHuifen(attrname
													+ ":" + attrvalue);
											break;
										case 1:
											mainIntroduceInfo.setG_value(attrname
													+ ":" + attrvalue);
											break;
										case 2:
											mainIntroduceInfo.setLiufen(attrname
													+ ":" + attrvalue);
											break;
										}
										majorcount++;
									}
								}
							}
							
							child_productlist.add(mainIntroduceInfo);
						}
						
						// A filter pick or the first load replaces the list, while a pull-up page
						// is added after the rows already shown.
						if (isLoadingMoreFlag == false) {
							productlist.clear();
						}
						productlist.addAll(child_productlist);
						mainIntroduceListAdapter.notifyDataSetChanged();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

		}

		@Override
		public void onError(int what, int statucode) {
			// A failed filter request only closes the dialog. Only product requests end the
			// load-more indicator and show the error toast.
			DialogTool.dissDialog();
			if (what == PRODUCT_WHAT) {
				// A failed load-more steps the page back, so the next pull-up asks for the same page.
				if (isLoadingMoreFlag) {
					page--;
				}
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				ToastTip.showToast(CoalSupermarketActivity.this, getString(R.string.error_tip));
			}
		}
	};

	/**
	 * 网络访问 条件筛选
	 */
	private void getIndition() {
		// A single request whose response fills the sort, province with district, and coal type
		// lists at once.
		AsyncHttpUtils.getInstence().getAsync(CONDITION_WHAT,
				"http://www.market.example/api/store/products/filterinfo", asyncInterface);
	}

	/**
	 * 网络访问 产品根据 条件进行筛选
	 * 
	 * @param type
	 *            类型
	 * @param districtid
	 *            地区
	 * @param categoryid
	 *            分类
	 * @param sort
	 *            排序
	 * @param pageIndex
	 *            页数
	 * @param pageSize
	 *            页面条数
	 */
	private void getProduct(String type, String districtid, String categoryid,
			String sort, int pageIndex, int pageSize) {
		// The filters go into the path joined by '-', in the order type, district, category, sort,
		// page, size. Example: districtid 12, categoryid 0, sort 0, pageIndex 2 and pageSize 10
		// give ".../list/" + type + "-12-0-0-2-10".
		String url = "api/store/products/list/" + type + "-" + districtid + "-"
				+ categoryid + "-" + sort + "-" + pageIndex + "-" + pageSize;
		AsyncHttpUtils.getInstence().getAsync(this, PRODUCT_WHAT,
				"http://www.market.example/" + url, null, asyncInterface);
	}

	/**
	 * popwindow初始化
	 */
	private void initPopWindow() {
		// 初始化数据
		// 分类
		sort_popupWindow = new PopupWindow(this);
		// Each popup gets a background drawable and focus, so a touch outside it or the back key
		// dismisses it, which runs its dismiss listener.
		View sort_view = LayoutInflater.from(this).inflate(
				R.layout.poponelist_layout, null);
		sortListView = (ListView) sort_view.findViewById(R.id.pop_listview_one);
		sort_popupWindow.setContentView(sort_view);
		sort_popupWindow
				.setBackgroundDrawable(new PaintDrawable());
		sort_popupWindow.setFocusable(true);
		sort_popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		sort_popupWindow
				.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		sort_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				darkView.setVisibility(View.GONE);
				sort_tv.setTextColor(getResources().getColor(R.color.m_black));
			}
		});

		sortAdapter = new SortAdapter(CoalSupermarketActivity.this, sortList);
		sortListView.setAdapter(sortAdapter);
		sortListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Every filter pick follows the same steps: close the popup, store the new
						// id, reset to page 1 in replace mode, re-enable pull-up, show the dialog
						// and request. The other two filters keep their current values.
						sort_popupWindow.dismiss();
						postsortId = sortList.get(position).getId();
						sort_tv.setText(sortList.get(position).getName());
						pullToRefreshLayout.setPullUpEnable(true);
						page = 1;
						isLoadingMoreFlag= false;
						DialogTool.showDialog(
								CoalSupermarketActivity.this, "");
						getProduct(Params.PRODUCT, posttradeAreaId,
								postcoaltypeId, postsortId, page, page_num);
						if (sortAdapter.getSelectedPosition() != position) {
                            sortAdapter.setSelectedPosition(position);
                            sortAdapter.notifyDataSetChanged();
                        }

					}

				});

		// 煤种
		coaltype_popupWindow = new PopupWindow(this);
		View coaltype_view = LayoutInflater.from(this).inflate(
				R.layout.poponelist_layout, null);
		coaltypeListView = (ListView) coaltype_view
				.findViewById(R.id.pop_listview_one);
		coaltype_popupWindow.setContentView(coaltype_view);
		coaltype_popupWindow
				.setBackgroundDrawable(new PaintDrawable());
		coaltype_popupWindow.setFocusable(true);
		coaltype_popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		coaltype_popupWindow
				.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		coaltype_popupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						darkView.setVisibility(View.GONE);
						coaltype_tv.setTextColor(getResources().getColor(
								R.color.m_black));
					}
				});

		// Built over coalTypeList itself, so the filter response only has to add to that list and
		// notify this adapter.
		coalTypeAdapter = new CoalTypeAdapter(
				CoalSupermarketActivity.this, coalTypeList);
		coaltypeListView.setAdapter(coalTypeAdapter);
		coaltypeListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						coaltype_popupWindow.dismiss();
						postcoaltypeId = coalTypeList.get(position).getId();
						coaltype_tv
								.setText(coalTypeList.get(position).getName());
						pullToRefreshLayout.setPullUpEnable(true);
						page = 1;
						isLoadingMoreFlag= false;
						DialogTool.showDialog(
								CoalSupermarketActivity.this, "");
						getProduct(Params.PRODUCT, posttradeAreaId,
								postcoaltypeId, postsortId, page, page_num);
						
						if (coalTypeAdapter.getSelectedPosition() != position) {
							coalTypeAdapter.setSelectedPosition(position);
							coalTypeAdapter.notifyDataSetChanged();
                        }

					}

				});

		// 地区
		city_area_popupWindow = new PopupWindow(this);
		View province_dict_view = LayoutInflater.from(this).inflate(
				R.layout.poptowlist_layout, null);
		provinceListview = (ListView) province_dict_view
				.findViewById(R.id.pop_listview_left);
		tradeAreaListView = (ListView) province_dict_view
				.findViewById(R.id.pop_listview_right);
		city_area_popupWindow.setContentView(province_dict_view);
		city_area_popupWindow
				.setBackgroundDrawable(new PaintDrawable());
		city_area_popupWindow.setFocusable(true);
		city_area_popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		city_area_popupWindow
				.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		city_area_popupWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						darkView.setVisibility(View.GONE);
						address_tv.setTextColor(getResources().getColor(
								R.color.m_black));

					}
				});

		provinceAdapter = new ProvinceAdapter(CoalSupermarketActivity.this,
				provinceList);
		provinceListview.setAdapter(provinceAdapter);
		// Final so the province click handler can pass it to updateSecondListView. It wraps
		// tradeAreaList, the one list both click handlers rely on.
		final TradeAreaAdapter tradeAreaAdapter = new TradeAreaAdapter(
				CoalSupermarketActivity.this, tradeAreaList);
		tradeAreaListView.setAdapter(tradeAreaAdapter);

		provinceListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// A province with districts only selects itself and fills the right
						// column; no request is sent until a district is chosen. Tapping the
						// province that is already selected does nothing. A province with no
						// districts is picked directly as the trade area, and its empty list
						// clears the right column.
						List<TradeAreaInfo> tradeAreaInfos = provinceList.get(
								position).getTradeAreaInfos();
						if (tradeAreaInfos != null
								&& tradeAreaInfos.size() != 0) {
							if (provinceAdapter.getSelectedPosition() != position) {
								provinceAdapter.setSelectedPosition(position);
								provinceAdapter.notifyDataSetChanged();
								updateSecondListView(tradeAreaInfos,
										tradeAreaAdapter);
							}
						} else {
							city_area_popupWindow.dismiss();

							posttradeAreaId = provinceList.get(position)
									.getId();
							address_tv.setText(provinceList.get(position)
									.getName());
							pullToRefreshLayout.setPullUpEnable(true);
							page = 1;
							isLoadingMoreFlag= false;
							DialogTool.showDialog(
									CoalSupermarketActivity.this, "");
							getProduct(Params.PRODUCT, posttradeAreaId,
									postcoaltypeId, postsortId, page, page_num);
							provinceAdapter.setSelectedPosition(position);
							updateSecondListView(tradeAreaInfos,
									tradeAreaAdapter);
						}
					}
				});

		tradeAreaListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						city_area_popupWindow.dismiss();
						// The tapped position indexes the districts of the province selected in
						// the left column. This holds because the right column is refilled each
						// time that selection changes.
						int firstPosition = provinceAdapter
								.getSelectedPosition();
						posttradeAreaId = provinceList.get(firstPosition)
								.getTradeAreaInfos().get(position).getId();
						address_tv.setText(provinceList.get(firstPosition)
								.getTradeAreaInfos().get(position).getName());
						pullToRefreshLayout.setPullUpEnable(true);
						page = 1;
						isLoadingMoreFlag= false;
						DialogTool.showDialog(
								CoalSupermarketActivity.this, "");
						getProduct(Params.PRODUCT, posttradeAreaId,
								postcoaltypeId, postsortId, page, page_num);
					}
				});
	}

	/**
	 * Refills the list in place because the adapter was built over this same list object.
	 * Assigning a new list would never reach the adapter.
	 */
	private void updateSecondListView(List<TradeAreaInfo> tradeAreaInfos,
			TradeAreaAdapter tradeAreaAdapter) {
		tradeAreaList.clear();
		tradeAreaList.addAll(tradeAreaInfos);
		tradeAreaAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerMessageReceiver in onCreate.
		unregisterReceiver(mMessageReceiver);
	}

	/** 重写返回键 **/
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * 接受收藏的返回值
	 */
	public class MessageReceiver extends BroadcastReceiver {
	    /**
	     * As an inner class it writes straight into the activity's productlist and adapter.
	     */
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if ("productiscollection".equals(intent.getAction())) {
	        	String messge = intent.getStringExtra(Params.ISCOLLECTION);
	           // saveposition indexes productlist as it stands when the broadcast arrives. If a
	           // filter pick has replaced the list since the tap, the same index names a different
	           // row.
	           productlist.get(saveposition).setIsfollow(messge);
	           mainIntroduceListAdapter.notifyDataSetChanged();
	        }
	    }
	}
}
