/*
 * Shows a paged list of trade areas from the districts endpoint, with a loading dialog while the
 * first page arrives. Pull-up fetches the next page of ten and appends it. Pull-down reloads every
 * row shown so far in one request from page one and replaces the list. Two request codes let the
 * shared callback tell these replies apart. Tapping a row opens TradeAreaDetailsActivity with that
 * area's id.
 */
package search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import syravo.SearchTradeAreaAdapter;

import infos.SearchTradeareaInfo;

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

public class TradeAreaListActivity extends Activity {
	private ImageButton back_btn;
	private SearchTradeAreaAdapter searchTradeAreaAdapter;
	private ListView listView;
	private TextView titile_tv;
	/**
	 * Request code for page loads, whose rows are appended.
	 */
	private final int AREALIST_WHAT = 0;
	/**
	 * Request code for pull-down reloads, whose rows replace the list.
	 */
	private final int REFRESHAREALIST_WHAT = 1;
	private List<SearchTradeareaInfo> tradearea_list = new ArrayList<SearchTradeareaInfo>();
	private int page = 1;
	private int page_num = 10;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Number of ten-row pages, used by onLoadMore to stop requesting past the end.
	 */
	private int totalPage;
	/**
	 * Row count after the last page load. A refresh asks for this many rows as one page so that
	 * the reload covers everything already shown. It stays 0 until the first page arrives.
	 */
	private int refreshpage_num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tradearealist_layout);
		ExitAppliation.getInstance().addActivity(this);
		DialogTool.showDialog(TradeAreaListActivity.this,
				"");
		initView();
		getListData();

		searchTradeAreaAdapter = new SearchTradeAreaAdapter(
				TradeAreaListActivity.this, tradearea_list);
		listView.setAdapter(searchTradeAreaAdapter);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		titile_tv = (TextView) findViewById(R.id.title_center);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.tradearealist_refreshlayout);
		listView = (ListView) pullToRefreshLayout.getPullableView();
		titile_tv.setText(getString(R.string.tradearea));
		back_btn.setOnClickListener(onClickListener);
		listView.setOnItemClickListener(onItemClickListener);
		pullToRefreshLayout.setOnPullListener(onPullListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 获取列表数据
	 */
	private void getListData() {
		// Fetches the current page of ten with AREALIST_WHAT; the reply is appended in onSuccess.
		RequestParams requestParams = new RequestParams();
		requestParams.put("PageIndex", page);
		requestParams.put("PageSize", page_num);
		AsyncHttpUtils.getInstence().getAsync(AREALIST_WHAT,
				"http://www.shop.example/api/districts/list/page",
				requestParams, asyncInterface);
	}

	/**
	 * 刷新列表数据
	 */
	private void refreshListData() {
		RequestParams requestParams = new RequestParams();
		// After three page loads of ten rows, refreshpage_num is 30, so this asks for page 1 with
		// 30 rows.
		requestParams.put("PageIndex", 1);
		requestParams.put("PageSize", refreshpage_num);
		AsyncHttpUtils.getInstence().getAsync(REFRESHAREALIST_WHAT,
				"http://www.shop.example/api/districts/list/page",
				requestParams, asyncInterface);
	}

	AsyncInterface asyncInterface = new AsyncInterface() {

		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			switch (what) {
			case AREALIST_WHAT:
				DialogTool.dissDialog();
				// Called on every page reply, the first load included, so any pull-up spinner is
				// closed.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					JSONObject entityObject = jsonObject
							.optJSONObject("entity");
					if (code.equals("1")) {
						List<SearchTradeareaInfo> tradearea_childlist = new ArrayList<SearchTradeareaInfo>();
						// Here a page is ten rows long, so the server's totalpages can be used as
						// is.
						totalPage = Integer.valueOf(entityObject
								.optString("totalpages"));
						JSONArray tradArray = entityObject.optJSONArray("items");
						for (int i = 0; tradArray != null && i < tradArray.length(); i++) {
							JSONObject arryObject = tradArray.optJSONObject(i);
							String id = arryObject.optString("id");
							String name = arryObject.optString("name");
							String areacode = arryObject.optString("code");
							String province = arryObject.optString("province");
							String intro = arryObject.optString("intro");
							SearchTradeareaInfo searchTradeareaInfo = new SearchTradeareaInfo();
							searchTradeareaInfo.setId(id);
							searchTradeareaInfo.setName(name);
							searchTradeareaInfo.setCode(areacode);
							searchTradeareaInfo.setProvince(province);
							searchTradeareaInfo.setIntro(intro);
							tradearea_childlist.add(searchTradeareaInfo);
						}
						tradearea_list.addAll(tradearea_childlist);
						// Records the new row count for the next pull-down refresh; only this
						// branch updates it.
						refreshpage_num = tradearea_list.size();
						searchTradeAreaAdapter.notifyDataSetChanged();
					}else{
							ToastTip.showToast(TradeAreaListActivity.this, message);	
						}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case REFRESHAREALIST_WHAT:
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
				JSONObject object;
				try {
					object = new JSONObject(result);
					String code = object.optString("code");
					String message = object.optString("message");
					JSONObject entityObject = object.optJSONObject("entity");
					if (code.equals("1")) {
						List<SearchTradeareaInfo> tradearea_childlist = new ArrayList<SearchTradeareaInfo>();
						// This page is refreshpage_num rows long, so its totalpages is not in
						// load-more pages; the pages of page_num rows come from the row count.
						totalPage = (Integer.valueOf(entityObject
								.optString("totalitems")) + page_num - 1) / page_num;
						// With totalitems 23 and page_num 10, the line above gives (23 + 9) / 10 =
						// 3 pages.
						JSONArray tradArray = entityObject.optJSONArray("items");
						for (int i = 0; tradArray != null && i < tradArray.length(); i++) {
							JSONObject arryObject = tradArray.optJSONObject(i);
							String id = arryObject.optString("id");
							String name = arryObject.optString("name");
							String areacode = arryObject.optString("code");
							String province = arryObject.optString("province");
							String intro = arryObject.optString("intro");
							SearchTradeareaInfo searchTradeareaInfo = new SearchTradeareaInfo();
							searchTradeareaInfo.setId(id);
							searchTradeareaInfo.setName(name);
							searchTradeareaInfo.setCode(areacode);
							searchTradeareaInfo.setProvince(province);
							searchTradeareaInfo.setIntro(intro);
							tradearea_childlist.add(searchTradeareaInfo);
						}
						// Clearing first makes the reply replace the list rather than add
						// duplicates of rows already shown.
						tradearea_list.clear();
						tradearea_list.addAll(tradearea_childlist);
						searchTradeAreaAdapter.notifyDataSetChanged();
					}else{
						ToastTip.showToast(TradeAreaListActivity.this, message);	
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
			// Closes the loading dialog and the pull spinner of the failed request; a failed
			// load-more steps page back so the next pull asks for the same page again.
			DialogTool.dissDialog();
			switch (what) {
			case AREALIST_WHAT:
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				// Keeps page at 1 or more, so a failed first load still asks for page 1 next time.
				if (page > 1) {
					page--;
				}
				break;
			case REFRESHAREALIST_WHAT:
				pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
				break;
			default:
				break;
			}
			ToastTip.showToast(TradeAreaListActivity.this,getString(R.string.error_tip) );

		}
	};

	PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			refreshListData();

		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// With totalPage 2 and page 2, a pull makes page 3. No request is sent, the spinner
			// ends and pull-up is switched off until the screen is recreated.
			page++;
			if (page <= totalPage) {
				getListData();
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
			// The position indexes tradearea_list directly, since the adapter is built over that
			// same list.
			SearchTradeareaInfo searchTradeareaInfo = tradearea_list
					.get(position);
			Intent tradeareadetails_intent = new Intent(
					TradeAreaListActivity.this, TradeAreaDetailsActivity.class);
			tradeareadetails_intent.putExtra(Params.TRADEAREA_ID,
					searchTradeareaInfo.getId());
			startActivity(tradeareadetails_intent);
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

}
