/*
 * Shows a paged news feed in an expandable list grouped by publish date, with the first visible
 * date pinned at the top. Each page comes from a GET request whose URL ends in page-pageSize. A
 * successful response is parsed into NewsListInfo items, merged into a date-keyed LinkedHashMap,
 * and copied into the parallel date_List and newsList lists that the inner adapter reads directly.
 * Pulling up requests the next page until totalPage is reached. Child rows open a detail screen, a
 * star icon toggles the favourite flag with set or unset POST calls or sends the user to login,
 * and an "iscollection" broadcast updates the last clicked item's flag.
 */
package com.prirarex.panyun;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import infos.NewsListInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import login.LoginActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.ExitAppliation;
import utils.LoadingImgUtil;
import utils.Params;
import utils.ToastTip;

import views.PinnedHeaderExpandableListView;

/**
 * 资讯信息列表页面
 * 
 */
public class NewsListActivity extends Activity implements
		PinnedHeaderExpandableListView.OnHeaderUpdateListener {

	private TextView title_tv;
	private ImageButton back_btn; // 标题窗口按钮设置

	/**
	 * Filled only after a page response is parsed; it also serves as the pinned-header host once
	 * setOnHeaderUpdateListener is called.
	 */
	private PinnedHeaderExpandableListView expandableListView;
	/**
	 * Pull-down is disabled in initView, so only pull-up (load more) triggers requests here.
	 */
	private PullToRefreshLayout pullToRefreshLayout;
	private MyexpandableListAdapter myexpandableListAdapter;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private MessageReceiver mMessageReceiver;

	/**
	 * Request tag passed to AsyncHttpUtils and matched in onSuccess to route the list response.
	 */
	private final int LIST_WHAT = 0;

	/**
	 * Parallel lists: index i of date_List is a group's date and index i of newsList holds that
	 * date's items, so their orders must always match.
	 */
	private ArrayList<String> date_List = new ArrayList<String>();
	private ArrayList<List<NewsListInfo>> newsList = new ArrayList<List<NewsListInfo>>();

	/**
	 * Keeps every date seen across all loaded pages, in first-seen order. If a date's items are
	 * split between two pages, they join the same group instead of creating a duplicate header.
	 */
	Map<String, List<NewsListInfo>> child_map = new LinkedHashMap<String, List<NewsListInfo>>();

	/**
	 * Set from the "totalpages" field of each successful response; onLoadMore compares page
	 * against it.
	 */
	private int totalPage;

	/**
	 * One-based page index and page size, sent in the URL as page-page_num, for example 1-10 for
	 * the first request.
	 */
	private int page = 1;
	private int page_num = 10;

	/**
	 * Set by the last child click so MessageReceiver knows which item's follow flag to update.
	 */
	private int gruop_position = 0;
	private int child_position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.newslist_layout);
		ExitAppliation.getInstance().addActivity(this);
		// The loading dialog shown here is dismissed in both onSuccess and onError.
		DialogTool.showDialog(this, "");
		// Views must be bound before the request callbacks run, because they use
		// pullToRefreshLayout and expandableListView.
		initView();
		getData();
		registerMessageReceiver();
		// The adapter holds the same date_List and newsList objects, so later changes to those
		// lists show after notifyDataSetChanged.
		myexpandableListAdapter = new MyexpandableListAdapter(NewsListActivity.this, date_List, newsList);
		expandableListView.setAdapter(myexpandableListAdapter);
	}

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority only affects the delivery order of ordered broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction("iscollection");
		registerReceiver(mMessageReceiver, filter);
	}

	private void initView() {

		title_tv = (TextView) findViewById(R.id.title_center);
		back_btn = (ImageButton) findViewById(R.id.title_left);
		expandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.newslist_expandablelistview);
		expandableListView.setGroupIndicator(null);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.newslist_pulllayout);
		pullToRefreshLayout.setPullDownEnable(false);
		pullToRefreshLayout.setOnPullListener(onPullListener);

		// 设置标题属性
		title_tv.setText(getString(R.string.coal_news));
		back_btn.setOnClickListener(onClickListener);

		expandableListView.setOnChildClickListener(onChildClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mMessageReceiver);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};

	// 获取资讯数据
	private void getData() {
		// Initial load always uses the current page value, which is 1 at creation.
		AsyncHttpUtils.getInstence().getAsync(
				NewsListActivity.this,
				LIST_WHAT,
				"http://www.newsportal.example/api/news/list/" + page + "-" + page_num, null,
				asyncInterface);

	}

	ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Remembered so that a later "iscollection" broadcast can update this same item.
			gruop_position = groupPosition;
			child_position = childPosition;
			String newsId = newsList.get(groupPosition).get(childPosition)
					.getId();
			// Only items whose hasdetail is the string "1" open the detail screen; other items do
			// nothing on click.
			if (newsList.get(groupPosition).get(childPosition).getHasdetail()
					.equals("1")) {
				Intent intent = new Intent(NewsListActivity.this,
						NewsDetailsActivity.class);
				intent.putExtra(Params.NEWS_ID, newsId);
				startActivity(intent);
			}
			// Returning false leaves the click unconsumed, so the list's default child-click
			// handling still runs.
			return false;
		}
	};

	AsyncInterface asyncInterface = new AsyncInterface() {

		@Override
		public void onSuccess(int what, String result, Header[] headers) {

			switch (what) {

			case LIST_WHAT:
				DialogTool.dissDialog();
				// The load-more state is closed as succeeded whenever a response arrives, even if
				// its code is not "1" or it has no items.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String msg = jsonObject.optString("message");
					JSONObject entityObject = jsonObject.optJSONObject("entity");
					// A missing entity or any code other than "1" leaves every list unchanged.
					if (code.equals("1") && entityObject != null) {
						// totalpages must be numeric: Integer.valueOf throws NumberFormatException
						// otherwise, and the JSONException catch below does not handle it.
						totalPage = Integer.valueOf(entityObject
								.optString("totalpages"));
						JSONArray itemArray = entityObject
								.optJSONArray("items");
						// An empty items array also leaves the lists and headers untouched.
						if (itemArray != null && itemArray.length() > 0) {
							List<NewsListInfo> newsListInfos = new ArrayList<NewsListInfo>();

							for (int i = 0; i < itemArray.length(); i++) {

								JSONObject itemObject = itemArray
										.optJSONObject(i);
								String id = itemObject.optString("id");
								String title = itemObject.optString("title");
								String previewpic = itemObject
										.optString("previewpic");
								String intro = itemObject.optString("intro");
								String videourl = itemObject
										.optString("videourl");
								String publishtime = itemObject
										.optString("publishtime");
								String isfollow = itemObject
										.optString("isfollow");
								String hasdetail = itemObject
										.optString("hasdetail");
								NewsListInfo newsListInfo = new NewsListInfo();
								newsListInfo.setId(id);
								newsListInfo.setTitle(title);
								newsListInfo.setPreviewpic(previewpic);
								newsListInfo.setIntro(intro);
								newsListInfo.setVideourl(videourl);
								newsListInfo.setPublishtime(publishtime);
								newsListInfo.setIsfollow(isfollow);
								newsListInfo.setHasdetail(hasdetail);
								newsListInfos.add(newsListInfo);
							}

							ArrayList<String> date_childList = new ArrayList<String>();

							for (int i = 0; i < newsListInfos.size(); i++) {
								NewsListInfo listInfo = newsListInfos.get(i);
								// The group key is the first ten characters of publishtime, so
								// items sharing those characters share a header. A publishtime
								// shorter than ten characters throws
								// StringIndexOutOfBoundsException.
								String date = listInfo.getPublishtime()
										.substring(0, 10);
								// Existing dates get the item appended to their stored list; new
								// dates are recorded in date_childList in the same order they
								// enter child_map, which keeps date_List aligned with the map's
								// key order.
								if (child_map.containsKey(date)) {
									List<NewsListInfo> dateList = child_map
											.get(date);
									dateList.add(listInfo);
								} else {
									date_childList.add(date);
									List<NewsListInfo> newDateList = new ArrayList<NewsListInfo>();
									newDateList.add(listInfo);
									child_map.put(date, newDateList);

								}
							}

							// newsList is rebuilt from the whole map in insertion order, while
							// date_List only receives the new dates. Example: page 1 gives dates A
							// and B, and page 2 gives B and C, so newsList becomes [A, B, C] and
							// date_List gains just C.
							ArrayList<List<NewsListInfo>> child_newsList = new ArrayList<List<NewsListInfo>>();

							Iterator<String> iterator = child_map.keySet()
									.iterator();
							while (iterator.hasNext()) {
								String key = iterator.next();
								List<NewsListInfo> dateList = child_map
										.get(key);
								child_newsList.add(dateList);

							}

							newsList.clear();
							newsList.addAll(child_newsList);
							date_List.addAll(date_childList);
							myexpandableListAdapter.notifyDataSetChanged();
							// The pinned header is attached only after the first page with items,
							// so an empty feed shows no header.
							expandableListView
									.setOnHeaderUpdateListener(NewsListActivity.this);

							// Collapsing and re-expanding opens every group, including new ones.
							// The bound is the list's row count, which is never less than the
							// group count.
							for (int i = 0, count = expandableListView
									.getCount(); i < count; i++) {
								expandableListView.collapseGroup(i);
							}
							for (int i = 0, count = expandableListView
									.getCount(); i < count; i++) {
								expandableListView.expandGroup(i);
							}

						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			}
		}

		// Failures for the initial load and for load-more both land here, since they share the
		// LIST_WHAT tag.
		@Override
		public void onError(int what, int statucode) {
			DialogTool.dissDialog();
			// 加载更多失败时退回页码，下次上拉重新请求该页
			if (page > 1) {
				page--;
			}
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
			ToastTip.showToast(NewsListActivity.this, getString(R.string.error_tip));
		}
	};

	PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// page is incremented before the check, so with totalPage 3 the second and third pulls
			// request pages 2 and 3, and the fourth pull leaves page at 4 and disables pull-up.
			page++;
			if (page <= totalPage) {
				AsyncHttpUtils.getInstence().getAsync(
						LIST_WHAT,
						"http://www.newsportal.example/api/news/list/" + page + "-" + page_num,
						asyncInterface);
			} else {
				// Past the last page no request is made; the spinner is closed and pull-up is
				// turned off, so no further load-more can start.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				pullToRefreshLayout.setPullUpEnable(false);
			}

		}
	};

	/**
	 * 配置悬浮头布局
	 */

	@Override
	public View getPinnedHeader() {
		// Uses the same layout as group rows, so updatePinnedHeader can find newstitle_date in it.
		ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.newstitlelist_item, null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		return headerView;

	}

	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		// The header text is the date string of the first visible group, read from date_List
		// through the adapter.
		String title = (String) myexpandableListAdapter
				.getGroup(firstVisibleGroupPos);
		TextView textView = (TextView) headerView
				.findViewById(R.id.newstitle_date);
		textView.setText(title);
	}

	/**
	 * 适配器
	 */
	class MyexpandableListAdapter extends BaseExpandableListAdapter {

		private ArrayList<String> parent_list;
		private ArrayList<List<NewsListInfo>> child_list;
		private Context context;

		ChildHolder childHolder = null;

		public MyexpandableListAdapter(Context context,
				ArrayList<String> parent_list,
				ArrayList<List<NewsListInfo>> child_list) {

			this.context = context;
			this.parent_list = parent_list;
			this.child_list = child_list;
		}

		@Override
		public int getGroupCount() {

			// Reads the activity's date_List, which is the same list as parent_list.
			return date_List.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// Indexing relies on child_list having an entry for every group in date_List.
			return child_list.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return parent_list.get(groupPosition) != null ? parent_list
					.get(groupPosition) : null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return child_list.get(groupPosition).get(childPosition) != null ? child_list
					.get(groupPosition).get(childPosition) : null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder;
			// Group rows reuse convertView and cache their views in a GroupHolder tag; only the
			// date text is filled, and day_tv is left as inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.newstitlelist_item, null);
				groupHolder = new GroupHolder();
				groupHolder.date_tv = (TextView) convertView
						.findViewById(R.id.newstitle_date);
				groupHolder.day_tv = (TextView) convertView
						.findViewById(R.id.newstitle_day);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			groupHolder.date_tv.setText(getGroup(groupPosition).toString());

			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			// Each call inflates a new row and a new ChildHolder, and overwrites the childHolder
			// field that the favourite callbacks below later read.
			List<NewsListInfo> list = newsList.get(groupPosition);
			childHolder = new ChildHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.newslist_item, null);
			childHolder.newstitle_tv = (TextView) convertView
					.findViewById(R.id.newslist_title);
			childHolder.publishtime_tv = (TextView) convertView
					.findViewById(R.id.newslist_time);
			childHolder.pre_img = (ImageView) convertView
					.findViewById(R.id.newslist_img);
			childHolder.collection_img = (ImageView) convertView
					.findViewById(R.id.newslist_collection);
			childHolder.statue_img = (ImageView) convertView
					.findViewById(R.id.newslist_newsstateimg);
			convertView.setTag(childHolder);

			childHolder.newstitle_tv.setText(((NewsListInfo) getChild(
					groupPosition, childPosition)).getTitle());
			childHolder.publishtime_tv.setText(String
					.valueOf(((NewsListInfo) getChild(groupPosition,
							childPosition)).getPublishtime()));
			String prepath = ((NewsListInfo) getChild(groupPosition,
					childPosition)).getPreviewpic();
			// An empty or literal "null" preview path hides the image view, but the image loader
			// is still given the host prefix with that path.
			if (prepath.equals("") || prepath.equals("null")) {
				childHolder.pre_img.setVisibility(View.GONE);
			}
			LoadingImgUtil.loadimgAnimateOption2("http://img.newsportal.example" + prepath,
					childHolder.pre_img);

			String hasdetail = ((NewsListInfo) getChild(groupPosition,
					childPosition)).getHasdetail();
			String vidopath = ((NewsListInfo) getChild(groupPosition,
					childPosition)).getVideourl();
			// Status icon rules: a non-empty video URL shows news_icon2; with no video, hasdetail
			// "0" hides the icon, and any other value shows news_icon1.
			if (vidopath.equals("") || vidopath.equals("null")) {
				if (hasdetail.equals("0")) {
					childHolder.statue_img.setVisibility(View.INVISIBLE);
				} else {

					childHolder.statue_img.setImageDrawable(NewsListActivity.this.getResources().getDrawable(
							R.drawable.news_icon1));
				}
			}else{
				childHolder.statue_img.setImageDrawable(NewsListActivity.this.getResources().getDrawable(
						R.drawable.news_icon2));
			}

			String isfollow = ((NewsListInfo) getChild(groupPosition,
					childPosition)).getIsfollow();
			// The star depends on login: when the login flag is "1", isfollow chooses between the
			// set and unset calls; otherwise the star opens the login screen.
			if (Params.getLoginFlag(context).equals("1")) {
				// Not followed yet: shows collection_1, and a tap posts this item's id to the
				// favourites "set" endpoint.
				if (isfollow.equals("0")) {
					childHolder.collection_img
							.setImageDrawable(getResources().getDrawable(
									R.drawable.collection_1));
					childHolder.collection_img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							RequestParams requestParams = new RequestParams();
							requestParams.put("Type", Params.COLLECTION_NEWS);
							requestParams
									.put("ObjectId",
											((NewsListInfo) getChild(
													groupPosition,
													childPosition)).getId());

							// Each tap builds its own client and sends the stored auth key in the
							// Authorization header.
							AsyncHttpClient client = new AsyncHttpClient();
							String authString = Params.getAuthKey(context);
							client.addHeader("Authorization", authString);
							client.post("https://www.newsportal.example/api/favorites/set",
									requestParams,
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] responseBody) {
											String result = new String(
													responseBody);
											DialogTool.dissDialog();
											try {
												JSONObject jsonObject = new JSONObject(
														result);
												String code = jsonObject
														.optString("code");
												String msg = jsonObject
														.optString("message");
												// Only code "1" flips the icon, the item's isfollow
												// to "1" and the list. The server message is toasted
												// whatever the code.
												if (code.equals("1")) {
													childHolder.collection_img
															.setImageDrawable(context
																	.getResources()
																	.getDrawable(
																			R.drawable.collection));
													((NewsListInfo) getChild(
															groupPosition,
															childPosition))
															.setIsfollow("1");
													myexpandableListAdapter
															.notifyDataSetChanged();
												}
												ToastTip.showToast(context, msg);

											} catch (JSONException e) {
												e.printStackTrace();
											}
										}

										// HTTP failures change neither the icon nor the item's
										// flag.
										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {

										}
									});

						}
					});

				} else {

					// Already followed: shows collection, and a tap posts to the "unset" endpoint,
					// which on code "1" sets isfollow back to "0".
					childHolder.collection_img
							.setImageDrawable(getResources().getDrawable(
									R.drawable.collection));
					childHolder.collection_img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							RequestParams requestParams = new RequestParams();
							requestParams.put("Type", Params.COLLECTION_NEWS);
							requestParams
									.put("ObjectId",
											((NewsListInfo) getChild(
													groupPosition,
													childPosition)).getId());
							AsyncHttpClient client = new AsyncHttpClient();
							String authString = Params.getAuthKey(context);
							client.addHeader("Authorization", authString);
							client.post("https://www.newsportal.example/api/favorites/unset",
									requestParams,
									new AsyncHttpResponseHandler() {
										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												byte[] responseBody) {
											String result = new String(
													responseBody);
											DialogTool.dissDialog();
											try {
												JSONObject jsonObject = new JSONObject(
														result);
												String code = jsonObject
														.optString("code");
												String msg = jsonObject
														.optString("message");
												if (code.equals("1")) {
													childHolder.collection_img
															.setImageDrawable(context
																	.getResources()
																	.getDrawable(
																			R.drawable.collection_1));
													((NewsListInfo) getChild(
															groupPosition,
															childPosition))
															.setIsfollow("0");
													myexpandableListAdapter
															.notifyDataSetChanged();

												}
												ToastTip.showToast(context, msg);
											} catch (JSONException e) {
												e.printStackTrace();
											}

										}

										@Override
										public void onFailure(int statusCode,
												Header[] headers,
												byte[] responseBody,
												Throwable error) {
										}

									});

						}
					});

				}
			} else {
				// Logged out: the star always shows collection_1, and a tap starts LoginActivity
				// instead of calling the server.
				childHolder.collection_img
						.setImageDrawable(context.getResources().getDrawable(
								R.drawable.collection_1));
				childHolder.collection_img
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent login_Intent = new Intent(context,
										LoginActivity.class);
								context.startActivity(login_Intent);
							}
						});

			}

			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}

	/**
	 * Caches a group row's views in its tag so a reused convertView skips findViewById.
	 */
	class GroupHolder {

		TextView date_tv;
		TextView day_tv;
	}

	/**
	 * listview Holder
	 */

	class ChildHolder {

		TextView newstitle_tv;

		ImageView collection_img;

		TextView publishtime_tv;

		ImageView statue_img;

		ImageView pre_img;

	}

	/**
	 * Applies the ISCOLLECTION extra as the follow flag of the item at gruop_position and
	 * child_position, the last child clicked, and then refreshes the list. With no click yet, both
	 * indexes are 0.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("iscollection".equals(intent.getAction())) {
				String messge = intent.getStringExtra(Params.ISCOLLECTION);
				newsList.get(gruop_position).get(child_position)
						.setIsfollow(messge);
				myexpandableListAdapter.notifyDataSetChanged();
			}
		}
	}
}
