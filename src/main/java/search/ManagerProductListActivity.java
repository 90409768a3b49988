/*
 * Shows a paged list of products for the agent whose id arrives in the launching intent, and keeps
 * each row's follow state in step with the detail screen. Each request asks the server for one
 * page of ten and goes through AsyncHttpUtils. asyncInterface parses the JSON into
 * MainIntroduceInfo rows and appends them to intro_list, which the adapter also reads. Pull-up
 * loads the next page until totalPage is reached, and pull-down is disabled. Tapping a row records
 * its position and opens the detail screen. A receiver writes the follow state that comes back
 * into that row, and on leaving, the follow states of the first three rows at most are broadcast.
 */
package search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.ProductDetailsActivity;
import com.prirarex.panyun.R;

import syravo.MainIntroduceListAdapter;

import infos.MainIntroduceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.ExitAppliation;
import utils.Params;
import utils.ToastTip;

/**
 * 经理产品列表界面
 */
public class ManagerProductListActivity extends Activity {
	private ImageButton back_btn;
	private TextView titile_tv;
	private List<MainIntroduceInfo> intro_list = new ArrayList<MainIntroduceInfo>();
	private MainIntroduceListAdapter managerDetailsproductAdapter;
	private String manager_id;
	/**
	 * Request code passed with each request and matched in onSuccess to pick the parsing branch.
	 */
	private final int PRODUCT_WHAT = 0;
	/**
	 * One-based page index sent as PageIndex; onLoadMore raises it and a failed load-more lowers
	 * it again.
	 */
	private int page = 1;
	private int page_num = 10;
	private PullToRefreshLayout pullToRefreshLayout;
	private ListView listView;
	/**
	 * Page count from the server's totalpages, rewritten on every successful response and compared
	 * against page in onLoadMore.
	 */
	private int totalPage;
	/**
	 * Set by onLoadMore; while true, both success and error end the pull-up spinner.
	 */
	private boolean isLoadingmore = false;
	private RelativeLayout noneLayout;
	/**
	 * List position of the last tapped row, so ProReceiver knows which row's follow state to
	 * overwrite.
	 */
	private int saveposition;
	/**
	 * Action of the broadcast sent on exit, carrying the follow states of up to three leading
	 * rows.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "managerproductiscollection";
	private ProReceiver proReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managerproduct_layout);
		ExitAppliation.getInstance().addActivity(this);
		initView();
		getManagerProductData();
		registerMessageReceiver();
		managerDetailsproductAdapter = new MainIntroduceListAdapter(this,
				intro_list);
		listView.setAdapter(managerDetailsproductAdapter);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		titile_tv = (TextView) findViewById(R.id.title_center);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.managerproduct_refreshlayout);
		listView = (ListView) pullToRefreshLayout.getPullableView();
		noneLayout = (RelativeLayout) findViewById(R.id.managerproduct_nonelayout);
		pullToRefreshLayout.setPullDownEnable(false);
		pullToRefreshLayout.setOnPullListener(onPullListener);
		listView.setOnItemClickListener(onItemClickListener);
		titile_tv.setText(getString(R.string.manager_product));
		back_btn.setOnClickListener(onClickListener);
		Intent intent = getIntent();
		manager_id = intent.getStringExtra(Params.MANAGER_ID);

	}

	/**
	 * 返回时把前几项的收藏状态广播出去
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With five rows, list_num is capped to 3 and the values of rows 0, 1 and 2 are sent;
			// with two rows both are sent; with none, an empty list is broadcast.
			ArrayList<String> collect_list = new ArrayList<String>();
			int list_num = intro_list.size();
			if (list_num >= 3) {
				list_num = 3;
			}
			for (int i = 0; i < list_num; i++) {
				collect_list.add(
						i,
						intro_list.get(i)
								.getIsfollow());
			}
			processCustomMessage(ManagerProductListActivity.this, collect_list);
			finish();
		}
	};

	public void registerMessageReceiver() {
		proReceiver = new ProReceiver();
		IntentFilter filter = new IntentFilter();
		// 设置优先级
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		// The listened action differs from MESSAGE_RECEIVED_ACTION, so this screen does not
		// receive its own exit broadcast.
		filter.addAction("productiscollection");
		registerReceiver(proReceiver, filter);
	}

	/**
	 * 接收收藏状态变化的广播
	 */
	public class ProReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("productiscollection"
					.equals(intent.getAction())) {
				String messge = intent.getStringExtra(Params.ISCOLLECTION);
			
				// The size check avoids indexing an empty list; saveposition starts at 0 when no
				// row has been tapped.
				if (intro_list.size() > 0) {
					intro_list.get(saveposition).setIsfollow(messge);
					managerDetailsproductAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Query uses the agent id from the intent, the fixed product type, the current page and a page
	 * size of ten; the reply goes to asyncInterface under PRODUCT_WHAT.
	 */
	private void getManagerProductData() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("AgentId", manager_id);
		requestParams.put("Type", Params.MANAGER_PRODUCT);
		requestParams.put("PageIndex", page);
		requestParams.put("PageSize", page_num);
		AsyncHttpUtils.getInstence().getAsync(ManagerProductListActivity.this,
				PRODUCT_WHAT,
				"http://www.shop.example/api/store/products/byagentid",
				requestParams, asyncInterface);
	}

	AsyncInterface asyncInterface = new AsyncInterface() {

		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			switch (what) {
			case PRODUCT_WHAT:
				if (isLoadingmore) {
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					JSONObject entityObject = jsonObject
							.optJSONObject("entity");
					// Only code "1" is handled; any other code leaves the list unchanged and shows
					// nothing.
					if (code.equals("1")) {
						totalPage = Integer.valueOf(entityObject
								.optString("totalpages"));
						// A total of zero pages shows the empty layout and turns off pull-up; any
						// other total hides it and turns pull-up on.
						if (totalPage == 0) {
							noneLayout.setVisibility(View.VISIBLE);
							pullToRefreshLayout.setPullUpEnable(false);
						} else {

							noneLayout.setVisibility(View.GONE);
							pullToRefreshLayout.setPullUpEnable(true);
						}
						JSONArray itemArray = entityObject
								.optJSONArray("items");
						List<MainIntroduceInfo> child_productlist = new ArrayList<MainIntroduceInfo>();
						// An empty page may come without items; the loop then adds no rows.
						for (int i = 0; itemArray != null && i < itemArray.length(); i++) {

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
							mainIntroduceInfo.setId(id);
							mainIntroduceInfo.setProduct_name(productName);
							mainIntroduceInfo.setPrice(price);
							mainIntroduceInfo.setSeller(seller);
							mainIntroduceInfo.setIsfollow(isFollw);
							mainIntroduceInfo.setDictId(dictid);
							mainIntroduceInfo.setPlace(dictname);
							mainIntroduceInfo.setDate(date);
							JSONArray productskuArray = itemObject
									.optJSONArray("productsku");

							if (itemObject.optJSONArray("productsku") != null) {
								// Counts only the SKU entries whose ismajor is "1". The first
								// three such entries fill three display slots in order, and any
								// after the third are ignored. For example, entries (A,1,major),
								// (B,2,not major), (C,3,major) set huifen to "A：1" and g_value to
								// "C：3", and liufen stays unset.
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
											mainIntroduceInfo
													.setHuifen(attrname + "："
															+ attrvalue);
											break;
										case 1:
											mainIntroduceInfo.setG_value(attrname
													+ "："
													+ attrvalue);
											break;
										case 2:
											mainIntroduceInfo
													.setLiufen(attrname + "："
															+ attrvalue);
											break;

										default:
											break;
										}
										majorcount++;
									}
								}
							}
							child_productlist.add(mainIntroduceInfo);
						}
						// Pages are appended after the rows already shown, so the list grows with
						// each load-more.
						intro_list.addAll(child_productlist);
						managerDetailsproductAdapter.notifyDataSetChanged();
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
			// A failed pull-up ends its spinner and steps page back, so the next pull asks for the
			// same page again.
			if (isLoadingmore) {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				page--;
			}
			ToastTip.showToast(ManagerProductListActivity.this, getString(R.string.error_tip));
		}
	};

	PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

			isLoadingmore = true;
			page++;
			// With totalPage 3 and page 3, a pull raises page to 4. No request is made, the
			// spinner ends as succeeded and pull-up is switched off.
			if (page <= totalPage) {
				getManagerProductData();
			} else {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				pullToRefreshLayout.setPullUpEnable(false);
			}
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Saved before opening details, so the follow-state broadcast from that screen updates
			// this same row.
			saveposition = position;
			MainIntroduceInfo mainIntroduceInfo = intro_list.get(position);
			String product_id = mainIntroduceInfo.getId();
			Intent details_Intent = new Intent(ManagerProductListActivity.this,
					ProductDetailsActivity.class);
			details_Intent.putExtra(Params.PRODUCT_ID, product_id);
			startActivity(details_Intent);

		}
	};

	/** 发送广播，把更新的收藏信息传递到列表 */
	private void processCustomMessage(Context context,
			ArrayList<String> iscollection_list) {
		Intent msgIntent = new Intent(MESSAGE_RECEIVED_ACTION);
		msgIntent.putStringArrayListExtra(Params.ISCOLLECTIONLIST,
				iscollection_list);
		context.sendBroadcast(msgIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(proReceiver);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sends the same capped follow-state list as the back button, so both ways of leaving
		// report the same data.
		ArrayList<String> collect_list = new ArrayList<String>();
		int list_num = intro_list.size();
		if (list_num >= 3) {
			list_num = 3;
		}
		for (int i = 0; i < list_num; i++) {
			collect_list.add(i,
					intro_list.get(i).getIsfollow());
		}
		processCustomMessage(ManagerProductListActivity.this, collect_list);
		finish();
	}

}
