/*
 * Loads one company's orders page by page from a JSON endpoint and shows them in an expandable
 * list. Each order is a group row (status, date, product, price) that opens into one card with
 * both companies, the upstream and downstream delivery, settlement and payment steps, and the
 * agent's contact. getData sends the request, and the shared asyncInterface callback parses the
 * reply into the parallel lists headerList and list, which the adapter holds by reference. page,
 * totalPage and isLoadmore are shared by the pull listener and the callback: a load-more raises
 * page before fetching, and its reply is appended rather than replacing the list. Click listeners
 * keep group and child positions and look the order up in list only when clicked.
 */
package mine.myorderfragments;

import adapters.MyNewOderListAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import infos.MyOderInfo;
import infos.OrderHeaderInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import mine.UpDownstreamActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import search.ManagerDetailsNewActivity;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.LoadingImgUtil;
import utils.MyTool;
import utils.Params;
import utils.ToastTip;

import views.DashedLineView;

public class MyOrderFragment extends Fragment {

	/**
	 * Tag passed with each request and matched in onSuccess's switch; it is the only request kind
	 * this fragment sends.
	 */
	private final int ORDERLIST_WHAT = 0;
	private PullToRefreshLayout pullToRefreshLayout;
	private ExpandableListView expandableListView;
	/**
	 * headerList and list run in parallel: index i of headerList is group i's header, and
	 * list.get(i) holds that group's children. The adapter keeps these same instances, so changing
	 * them and then calling notifyDataSetChanged updates the screen.
	 */
	private ArrayList<OrderHeaderInfo> headerList = new ArrayList<OrderHeaderInfo>();
	private ArrayList<List<MyOderInfo>> list = new ArrayList<List<MyOderInfo>>();
	private MyexpandableListAdapter myexpandableListAdapter;
	private MyNewOderListAdapter myNewOderListAdapter;
	/**
	 * Stays false until the first onStop, so the first onStart does not fetch a second time
	 * alongside onCreateView.
	 */
	private boolean isRelod = false;
	/**
	 * Only the first successful load that has items expands group 0; later pages and reloads leave
	 * expansion alone.
	 */
	private boolean isFirst = true;
	private LinearLayout selftotalVolume_layout, selftotalunit_layout,
			matchtotalunit_layout;
	private TextView selftotalVolume_tv, selftotalunit_tv, matchtotalunit_tv,
			totalItem_tv;
	/**
	 * page is 1-based and sent as Pageindex; totalPage comes from the last reply's totalpages and
	 * bounds onLoadMore; page_num is sent as pagesize.
	 */
	private int page = 1;
	private int totalPage;
	private int page_num = 5;
	/**
	 * Localized text pieces read once in initView and joined in getChildView to build the
	 * delivery, settlement and payment lines.
	 */
	private String dot, delivery, settle, pay, unit, money_unit, car, month, day;
	/**
	 * Both default to "" and are sent as they are when the host intent has no such extra.
	 */
	private String companyId = "";
	private String isMatch = "";

	private RelativeLayout noneLayout;
	private View view;
	/**
	 * Set to true by onLoadMore and back to false only in onStart's reload branch; while true, a
	 * reply is appended to the lists instead of replacing them.
	 */
	private boolean isLoadmore = false;

	private String orderId = null;
	/**
	 * Bounds are set in initView because setCompoundDrawables draws nothing for a drawable without
	 * bounds.
	 */
	private Drawable red_img;
	private boolean isGoto = true;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is inflated once and kept in the field, so a re-created view reuses the
		// same widgets and lists.
		if (view == null) {
			view = inflater.inflate(R.layout.orderlistfragment_layout, null);
		}
		// The kept view may still have a parent from an earlier creation; in that case removeView
		// is called on container before the view is returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			container.removeView(view);
		}
		// initView must run before getData, since it copies companyId and isMatch from the intent,
		// and getData sends both.
		initView();
		// A re-created view asks for page 1, as onStart does, not the page the last pull reached.
		page = 1;
		getData();
		// onSuccess calls notifyDataSetChanged and expandGroup on this adapter and list, so they
		// must be in place before a reply is handled.
		myexpandableListAdapter = new MyexpandableListAdapter(getActivity(),
				headerList, list);
		expandableListView.setAdapter(myexpandableListAdapter);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// After an onStop the list is fetched again from page 1 with load-more off. Pull-up is
		// turned back on because an empty reply or reaching the last page disables it.
		if (isRelod) {
			page = 1;
			isLoadmore = false;
			pullToRefreshLayout.setPullUpEnable(true);
			getData();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Marks that the next onStart should reload.
		isRelod = true;
	}

	/**
	 * The reply goes to asyncInterface tagged ORDERLIST_WHAT; no request is made if initView has
	 * not run, because companyId would then still be "".
	 */
	private void getData() {

		Log.i("companyId", companyId);
		RequestParams params = new RequestParams();
		params.put("Matchtype", isMatch);
		params.put("companyId", companyId);
		params.put("Pageindex", page);
		params.put("pagesize", page_num);

		AsyncHttpUtils
				.getInstence()
				.getAsync(getActivity(), ORDERLIST_WHAT,
						"https://www.tradeportal.example/api/Order/list/", params,
						asyncInterface);
	}

	private void initView() {
		// Cached here because getChildView builds every card's text from these pieces.
		dot = getActivity().getString(R.string.dot);
		delivery = getActivity().getString(R.string.delivery);
		settle = getActivity().getString(R.string.settle);
		pay = getActivity().getString(R.string.pay);
		unit = getActivity().getString(R.string.coalunit);
		money_unit = getActivity().getString(R.string.price_unit);
		car = getActivity().getString(R.string.car);
		month = getActivity().getString(R.string.month);
		day = getActivity().getString(R.string._day);
		red_img = getActivity().getResources().getDrawable(
				R.drawable.round_bg_red);
		// Uses the drawable's own minimum size as its bounds.
		red_img.setBounds(0, 0, red_img.getMinimumWidth(),
				red_img.getMinimumHeight());

		totalItem_tv = (TextView) view.findViewById(R.id.myorder_dealitem);
		selftotalVolume_layout = (LinearLayout) view
				.findViewById(R.id.tradecompanylist_selftotalvolumelayout);
		selftotalunit_layout = (LinearLayout) view
				.findViewById(R.id.tradecompanylist_selftotalunitlayout);
		matchtotalunit_layout = (LinearLayout) view
				.findViewById(R.id.tradecompanylist_matchtotalunitlayout);
		selftotalVolume_tv = (TextView) view
				.findViewById(R.id.tradecompanylist_selftotalvolume);
		selftotalunit_tv = (TextView) view
				.findViewById(R.id.tradecompanylist_selftotalunit);
		matchtotalunit_tv = (TextView) view
				.findViewById(R.id.tradecompanylist_matchtotalunit);

		pullToRefreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.myoder_pulllayout);
		expandableListView = (ExpandableListView) pullToRefreshLayout
				.getPullableView();
		expandableListView.setGroupIndicator(null);
		noneLayout = (RelativeLayout) view.findViewById(R.id.myoder_nonelayout);

		// Only pull-up is active; it drives paging through onPullListener.onLoadMore.
		pullToRefreshLayout.setPullDownEnable(false);
		pullToRefreshLayout.setOnPullListener(onPullListener);

		// keep only one group expanded at a time
		expandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					// Walks every group index and collapses all but the one just opened.
					@Override
					public void onGroupExpand(int groupPosition) {
						for (int i = 0; i < myexpandableListAdapter
								.getGroupCount(); i++) {
							if (groupPosition != i) {
								expandableListView.collapseGroup(i);
							}
						}
					}
				});

		// Extras come from the host activity's intent, not from fragment arguments.
		Intent intent = getActivity().getIntent();
		if (intent.getStringExtra(Params.COMPANY_ID) != null) {
			companyId = intent.getStringExtra(Params.COMPANY_ID);
		}
		if (intent.getStringExtra(Params.IS_MATCH) != null) {
			isMatch = intent.getStringExtra(Params.IS_MATCH);
			// isMatch "0" hides the match total. Any other value hides the self volume and self
			// unit rows. Without the extra, all three stay visible.
			if (isMatch.equals("0")) {
				matchtotalunit_layout.setVisibility(View.GONE);
			} else {
				selftotalVolume_layout.setVisibility(View.GONE);
				selftotalunit_layout.setVisibility(View.GONE);
			}
		}
		// orderId is stored only when ORDER_STATUE is "0"; otherwise it stays null.
		if (intent.getStringExtra(Params.ORDER_STATUE) != null) {
			if (intent.getStringExtra(Params.ORDER_STATUE).equals("0")) {
				orderId = intent.getStringExtra(Params.ORDER_ID);
			}
		}

	}

	/**
	 * Handles replies for every request this fragment sends and routes them by the what tag.
	 */
	AsyncInterface asyncInterface = new AsyncInterface() {

		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			// The reply can arrive after the fragment has left its activity: nothing is left to show.
			if (getActivity() == null) {
				return;
			}
			switch (what) {
			case ORDERLIST_WHAT:
				Log.i("orderlist", result);
				// The dialog is dismissed and a load-more spinner is closed as succeeded before
				// the reply is parsed, so both happen even when code is not "1".
				DialogTool.dissDialog();
				if (isLoadmore) {
					pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				}
				try {
					JSONObject object = new JSONObject(result);
					String code = object.optString("code");
					String message = object.optString("message");
					// Code "1" takes the data path; any other code shows the server's message as a
					// toast and leaves the lists unchanged.
					if (code.equals("1")) {
						JSONObject entity = object.optJSONObject("entity");
						Double.valueOf(MyTool
								.getCount(entity.optString("totalcount")));
						Double totalVolume = Double.valueOf(MyTool
								.getCount(entity.optString("totalvolume")));
						Double selftotalCount = 0.0;
						Double matchtotalCount = 0.0;
						if (entity.optString("selfcount") != null) {
							selftotalCount = Double.valueOf(MyTool
									.getCount(entity.optString("selfcount")));
						}
						if (entity.optString("matchcount") != null) {
							matchtotalCount = Double.valueOf(MyTool
									.getCount(entity.optString("matchcount")));
						}
						// All three totals are written even to rows that initView hid.
						selftotalVolume_tv.setText(MyTool
								.toThousandDecimal(totalVolume));
						selftotalunit_tv.setText(MyTool
								.toThousandDecimal(selftotalCount));
						matchtotalunit_tv.setText(MyTool
								.toThousandDecimal(matchtotalCount));

						JSONObject pageList = entity.optJSONObject("pagelist");
						// Kept in the field for onLoadMore's bound check.
						totalPage = Integer.valueOf(pageList
								.optString("totalpages"));
						int totalItem = Integer.valueOf(pageList
								.optString("totalitems"));
						// The item count is joined with the order_name string, for example 12
						// gives "12" followed by that text.
						totalItem_tv.setText(totalItem
								+ getActivity().getResources().getString(
										R.string.order_name));

						// An empty result shows the placeholder and disables pull-up; headerList
						// and list are not cleared in this branch.
						if (totalPage == 0) {
							noneLayout.setVisibility(View.VISIBLE);
							pullToRefreshLayout.setPullUpEnable(false);
						} else {
							noneLayout.setVisibility(View.GONE);
							JSONArray item = pageList.optJSONArray("items");

							// This page's groups are gathered in local lists and merged into
							// headerList and list only after the whole items array has been read.
							List<List<MyOderInfo>> child_list = new ArrayList<List<MyOderInfo>>();
							List<OrderHeaderInfo> gruop_child_list = new ArrayList<OrderHeaderInfo>();
							for (int i = 0; i < item.length(); i++) {
								JSONObject o = item.optJSONObject(i);
								String id = o.optString("id");
								String statue = o.optString("status");
								String date = o.optString("createdtime");
								String seller = o.optString("sellercompanyname");
								String buyer = o.optString("buyercompanyname");
								String sellerId = o.optString("sellercompanyid");
								String buyerId = o.optString("buyercompanyid");
								String productName = o
										.optString("productname");
								String coalType = o.optString("categoryname");
								double price = Double.valueOf(MyTool.getCount(o
										.optString("price")));
								String count = o.optString("quantity");
								double totalPrice = Double.valueOf(MyTool
										.getCount(o.optString("money")));
								String mannagerTel = o
										.optString("agentphone");
								String managerImg = o.optString("headimg");
								String managerName = o.optString("agentname");
								String managerId = o.optString("agentid");
								String unreadCount = o.optString("unreadcount");
								String upunreadCount = o
										.optString("upunreadcount");
								String downunreadCount = o
										.optString("downunreadcount");
								String matchType = o.optString("matchtype");
								// Pattern "#,##0.00" groups thousands and keeps two decimals:
								// 1234567.5 becomes "1,234,567.50" and 0 becomes "0.00".
								DecimalFormat decimalFormat = new DecimalFormat(
										"#,##0.00");
								String money = decimalFormat
										.format(totalPrice);

								// Each item carries uplist and downlist objects, each with
								// delivery, settlement and payment parts. Their times are kept as
								// raw strings: a JSON null comes through optString as the text
								// "null", which getChildView tests for.
								JSONObject upList = o.optJSONObject("uplist");
								JSONObject up_delivery = upList
										.optJSONObject("delivery");
								String upDeliveryTime = up_delivery
										.optString("deliverytime");
								double upDeliveryCount = Double.valueOf(MyTool
										.getCount(up_delivery
												.optString("deliverycount")));
								String upDeliveryCar = up_delivery
										.optString("carcount");
								JSONObject up_settle = upList
										.optJSONObject("settlement");
								String upSettleTime = up_settle
										.optString("settlementtime");
								double upSettleVolume = Double.valueOf(MyTool
										.getCount(up_settle
												.optString("volume")));
								JSONObject up_pay = upList
										.optJSONObject("payment");
								String upPayTime = up_pay.optString("paytime");
								double upPayVolume = Double.valueOf(MyTool
										.getCount(up_pay.optString("payvolume")));

								JSONObject downList = o
										.optJSONObject("downlist");
								JSONObject downdelivery = downList
										.optJSONObject("delivery");
								String downDeliveryTime = downdelivery
										.optString("deliverytime");
								double downDeliveryCount = Double.valueOf(MyTool
										.getCount(downdelivery
												.optString("deliverycount")));
								String downDeliveryCar = downdelivery
										.optString("carcount");
								JSONObject down_settle = downList
										.optJSONObject("settlement");
								String downSettleTime = down_settle
										.optString("settlementtime");
								double downSettleVolume = Double
										.valueOf(MyTool.getCount(down_settle
												.optString("volume")));
								JSONObject down_pay = downList
										.optJSONObject("payment");
								String downPayTime = down_pay
										.optString("paytime");
								double downPayVolume = Double.valueOf(MyTool
										.getCount(down_pay
												.optString("payvolume")));

								// Status codes "0", "1" and "2" map to Params constants; any other
								// value is kept raw, and getGroupView then sets no status text.
								if (statue.equals("0")) {
									statue = Params.ORDER_GOING;
								} else if (statue.equals("1")) {
									statue = Params.ORDER_OVER;
								} else if (statue.equals("2")) {
									statue = Params.ORDER_COMPLETE;
								}

								OrderHeaderInfo orderHeaderInfo = new OrderHeaderInfo();
								orderHeaderInfo.setOrderStatue(statue);
								// Keeps the first ten characters of createdtime; a shorter string
								// throws StringIndexOutOfBoundsException.
								orderHeaderInfo.setDate(date.substring(0, 10));
								orderHeaderInfo.setProductName(productName);
								orderHeaderInfo.setProductPrice(MyTool
										.toThousandDecimal(price));
								orderHeaderInfo.setUnreadCount(unreadCount);
								orderHeaderInfo.setIsMatch(matchType);
								gruop_child_list.add(orderHeaderInfo);

								MyOderInfo myOderInfo = new MyOderInfo();
								myOderInfo.setOderId(id);
								myOderInfo.setStatus(statue);
								myOderInfo.setDate(date.substring(0, 10));
								myOderInfo.setManagerTel(mannagerTel);
								myOderInfo.setSeller(seller);
								myOderInfo.setBuyer(buyer);
								myOderInfo.setSellerCompanyId(sellerId);
								myOderInfo.setBuyerCompanyId(buyerId);
								myOderInfo.setProductName(productName);
								myOderInfo.setCoalType(coalType);

								// The card's unit price uses a different MyTool formatter from the
								// header's price.
								myOderInfo.setPrice(MyTool
										.toThousandDecimalNoDot(price));

								myOderInfo.setCount(count);
								myOderInfo.setTotlePrice(money);
								// headimg is a path, so it is prefixed with the fixed image host
								// to form the full address.
								myOderInfo.setManagerImg("https://img.tradeportal.example" + managerImg);
								myOderInfo.setManagerName(managerName);
								myOderInfo.setManagerId(managerId);
								myOderInfo.setUpunreadCount(upunreadCount);
								myOderInfo.setDownunreadCount(downunreadCount);
								myOderInfo.setMatchType(matchType);
								myOderInfo.setUpDeliveryDate(upDeliveryTime);
								myOderInfo
										.setUpDeliveryCount(MyTool
												.toThousandDecimal(upDeliveryCount));
								myOderInfo.setUpDeliveryCarNum(upDeliveryCar);
								myOderInfo.setUpSettleDate(upSettleTime);
								myOderInfo.setUpSettleVolume(MyTool
										.toThousandDecimal(upSettleVolume));
								myOderInfo.setUpPayDate(upPayTime);
								myOderInfo.setUpPayVolume(MyTool
										.toThousandDecimal(upPayVolume));

								myOderInfo
										.setDownDeliveryDate(downDeliveryTime);
								myOderInfo
										.setDownDeliveryCount(MyTool
												.toThousandDecimal(downDeliveryCount));
								myOderInfo
										.setDownDeliveryCarNum(downDeliveryCar);
								myOderInfo.setDownSettleDate(downSettleTime);
								myOderInfo.setDownSettleVolume(MyTool
										.toThousandDecimal(downSettleVolume));
								myOderInfo.setDownPayDate(downPayTime);
								myOderInfo.setDownPayVolume(MyTool
										.toThousandDecimal(downPayVolume));

								// Each group gets a list holding exactly one order, so for these
								// lists getChildrenCount is 1.
								List<MyOderInfo> child_child_List = new ArrayList<MyOderInfo>();
								child_child_List.add(myOderInfo);
								child_list.add(child_child_List);
							}
							// A fresh load replaces the shown groups and a load-more appends after
							// them; both lists change together so their indexes stay paired.
							if (!isLoadmore) {
								headerList.clear();
								list.clear();
							}
							headerList.addAll(gruop_child_list);
							list.addAll(child_list);
							myexpandableListAdapter.notifyDataSetChanged();
							if (isFirst) {
								// Expanding here also runs the group-expand listener set in
								// initView.
								expandableListView.expandGroup(0);
								isFirst = false;
							}
						}
					} else {
						ToastTip.showToast(getActivity(), message);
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
			// Unlike onSuccess, the dialog is dismissed before the activity check, so it closes
			// even when the fragment is detached.
			DialogTool.dissDialog();
			if (getActivity() == null) {
				return;
			}
			// A failed load-more closes its spinner and steps page back, so the next pull asks for
			// the same page again.
			if (isLoadmore) {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				page--;
			}
			// Only this generic error text is shown; the status code is not used.
			ToastTip.showToast(getActivity(), getString(R.string.error_tip));
		}
	};

	/**
	 * Filled once for each getGroupView call and stored as the row's tag.
	 */
	class GroupHolder {
		TextView statue_tv;
		TextView date;
		TextView productName_tv;
		TextView productPrice_tv;
		ImageView wpdown_img;
		ImageView isread_img;
		ImageView match_img;

	}

	/**
	 * Filled once for each getChildView call.
	 */
	class ChildHolder {
		TextView seller_tv;
		TextView buyer_tv;
		TextView coalType_tv;
		TextView price_tv;
		TextView count_tv;
		TextView totalPrice_tv;
		TextView updelivery_tv;
		TextView upsettle_tv;
		TextView uppay_tv;
		TextView downdelivery_tv;
		TextView downsettle_tv;
		TextView downpay_tv;

		ImageView upred;
		ImageView downred;

		RelativeLayout up_layout;
		RelativeLayout down_layout;
		RelativeLayout down_outLayout;
		ImageView upround_img;
		ImageView downround_img;
		ImageView arrow_img;

		DashedLineView dashedLineView;

		ImageView manager_img;
		TextView managerName_tv;
		TextView managerTel_tv;
		ImageView phone_btn;
	}

	/**
	 * Reads the fragment's headerList and list by reference. getGroupView and getChildView inflate
	 * a new row on every call, without using convertView.
	 */
	class MyexpandableListAdapter extends BaseExpandableListAdapter {
		private ArrayList<OrderHeaderInfo> parent_list;
		private ArrayList<List<MyOderInfo>> child_list;
		private Context context;
		/**
		 * Overwritten on each getChildView call, so it only refers to the most recently bound
		 * card.
		 */
		ChildHolder childHolder = null;

		public MyexpandableListAdapter(Context context,
				ArrayList<OrderHeaderInfo> parent_list,
				ArrayList<List<MyOderInfo>> child_list) {
			this.context = context;
			this.parent_list = parent_list;
			this.child_list = child_list;
		}

		@Override
		public int getGroupCount() {
			return parent_list.size();
		}

		/**
		 * For lists built by the callback this returns 1.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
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
			// Ids are plain positions.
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
			GroupHolder groupHolder = new GroupHolder();
			View v = LayoutInflater.from(context).inflate(
					R.layout.myorder_header, null);
			groupHolder.statue_tv = (TextView) v
					.findViewById(R.id.myorderlist_headstatutext);
			groupHolder.date = (TextView) v
					.findViewById(R.id.myorderlist_headdatetext);
			groupHolder.productName_tv = (TextView) v
					.findViewById(R.id.myorderlist_headproductname);
			groupHolder.productPrice_tv = (TextView) v
					.findViewById(R.id.myorderlist_headproductprice);
			groupHolder.wpdown_img = (ImageView) v
					.findViewById(R.id.myorderlist_updownimg);
			groupHolder.isread_img = (ImageView) v
					.findViewById(R.id.myorderlist_isread);
			groupHolder.match_img = (ImageView) v
					.findViewById(R.id.myorderlist_matchimg);
			v.setTag(groupHolder);
			// The arrow image follows the group's expanded state.
			if (isExpanded) {
				groupHolder.wpdown_img.setImageResource(R.drawable.sanjiao2);
			} else {
				groupHolder.wpdown_img.setImageResource(R.drawable.sanjiao1);
			}

			OrderHeaderInfo orderHeaderInfo = parent_list.get(groupPosition);
			// The display text is chosen by comparing with the Params constants set in onSuccess;
			// a raw unmapped status leaves the layout's default text.
			if (orderHeaderInfo.getOrderStatue().equals(Params.ORDER_GOING)) {
				groupHolder.statue_tv.setText(context
						.getString(R.string.order_going));
			} else if (orderHeaderInfo.getOrderStatue().equals(
					Params.ORDER_OVER)) {
				groupHolder.statue_tv.setText(context
						.getString(R.string.order_over));
			} else {
				if (orderHeaderInfo.getOrderStatue().equals(
						Params.ORDER_COMPLETE)) {
					groupHolder.statue_tv.setText(context
							.getString(R.string.order_complete));
				}
			}

			// The unread mark is hidden only when unreadcount is exactly "0"; any other text,
			// including "", shows it.
			if (orderHeaderInfo.getUnreadCount().equals("0")) {
				groupHolder.isread_img.setVisibility(View.GONE);
			} else {
				groupHolder.isread_img.setVisibility(View.VISIBLE);
			}

			// The match image is only ever made visible here; for other values the layout's
			// default visibility stays.
			if (orderHeaderInfo.getIsMatch().equals("1")) {
				groupHolder.match_img.setVisibility(View.VISIBLE);
			}

			groupHolder.date.setText(orderHeaderInfo.getDate());
			groupHolder.productName_tv.setText(orderHeaderInfo.getProductName());
			groupHolder.productPrice_tv.setText(orderHeaderInfo
					.getProductPrice());

			return v;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			childHolder = new ChildHolder();
			View v = LayoutInflater.from(context).inflate(
					R.layout.myorderlistitem_layout, null);
			childHolder.seller_tv = (TextView) v
					.findViewById(R.id.orderlistitem_upcompany);
			childHolder.buyer_tv = (TextView) v
					.findViewById(R.id.orderlistitem_downcompany);
			childHolder.coalType_tv = (TextView) v
					.findViewById(R.id.myorderlist_coaltype);
			childHolder.price_tv = (TextView) v
					.findViewById(R.id.myorderlist_price);
			childHolder.count_tv = (TextView) v
					.findViewById(R.id.myorderlist_count);
			childHolder.totalPrice_tv = (TextView) v
					.findViewById(R.id.myorderlist_addall);
			childHolder.updelivery_tv = (TextView) v
					.findViewById(R.id.orderlistitem_upelivery);
			childHolder.upsettle_tv = (TextView) v
					.findViewById(R.id.orderlistitem_upsettle);
			childHolder.uppay_tv = (TextView) v
					.findViewById(R.id.orderlistitem_uppay);
			childHolder.downdelivery_tv = (TextView) v
					.findViewById(R.id.orderlistitem_downdelivery);
			childHolder.downsettle_tv = (TextView) v
					.findViewById(R.id.orderlistitem_downsettle);
			childHolder.downpay_tv = (TextView) v
					.findViewById(R.id.orderlistitem_downpay);
			childHolder.up_layout = (RelativeLayout) v
					.findViewById(R.id.orderlistitem_uplayout);
			childHolder.down_layout = (RelativeLayout) v
					.findViewById(R.id.orderlistitem_downlayout);
			childHolder.down_outLayout = (RelativeLayout) v
					.findViewById(R.id.orderlistitem_outdownlayout);

			childHolder.upround_img = (ImageView) v
					.findViewById(R.id.orderlistitem_upimg);
			childHolder.downround_img = (ImageView) v
					.findViewById(R.id.orderlistitem_dowmimg);
			childHolder.arrow_img = (ImageView) v
					.findViewById(R.id.orderlistitem_upredxia);
			childHolder.upred = (ImageView) v
					.findViewById(R.id.orderlistitem_upred);
			childHolder.downred = (ImageView) v
					.findViewById(R.id.orderlistitem_downred);

			childHolder.dashedLineView = (DashedLineView) v
					.findViewById(R.id.orderlistitem_dashline);

			childHolder.manager_img = (ImageView) v
					.findViewById(R.id.orderlistitem_managerhead);
			childHolder.managerName_tv = (TextView) v
					.findViewById(R.id.orderlistitem_managername);
			childHolder.managerTel_tv = (TextView) v
					.findViewById(R.id.orderlistitem_managertel);
			childHolder.phone_btn = (ImageView) v
					.findViewById(R.id.orderlistitem_managercall);

			// For lists built by the callback, childPosition is always 0.
			MyOderInfo myOderInfo = (MyOderInfo) getChild(groupPosition,
					childPosition);

            // matchType "1" reduces the card to one upstream row: the delivery and pay rows and
            // the whole downstream block are hidden, markers and the dashed line turn red, and
            // upsettle_tv then carries delivery text.
            if(myOderInfo.getMatchType().equals("1")){
                childHolder.updelivery_tv.setVisibility(View.GONE);
                childHolder.uppay_tv.setVisibility(View.GONE);
                childHolder.down_outLayout.setVisibility(View.GONE);
                childHolder.upround_img.setImageResource(R.drawable.orderred_round);
                childHolder.downround_img.setImageResource(R.drawable.orderred_round);
                childHolder.arrow_img.setImageResource(R.drawable.orderred_xia);
                childHolder.upsettle_tv.setCompoundDrawables(red_img,null,null,null);
                childHolder.dashedLineView.setLineColor(getActivity().getResources().getColor(R.color.m_red));
            }

			// The upstream and downstream red marks hide when the count text is "0" or "".
			if (myOderInfo.getUpunreadCount().equals("0")
					|| myOderInfo.getUpunreadCount().equals("")
					|| myOderInfo.getUpunreadCount() == null) {
				childHolder.upred.setVisibility(View.GONE);
			} else {
				childHolder.upred.setVisibility(View.VISIBLE);

			}
			if (myOderInfo.getDownunreadCount().equals("0")
					|| myOderInfo.getDownunreadCount().equals("")
					|| myOderInfo.getDownunreadCount() == null) {
				childHolder.downred.setVisibility(View.GONE);
			} else {
				childHolder.downred.setVisibility(View.VISIBLE);
			}

			childHolder.seller_tv.setText(myOderInfo.getSeller());
			childHolder.buyer_tv.setText(myOderInfo.getBuyer());
			childHolder.coalType_tv.setText(myOderInfo.getCoalType());

			childHolder.price_tv.setText(myOderInfo.getPrice());
			childHolder.count_tv.setText(myOderInfo.getCount());
			childHolder.totalPrice_tv.setText(myOderInfo.getTotlePrice());

			// The text "null" means the step has not happened yet. In match mode the wait text
			// goes into upsettle_tv because updelivery_tv is hidden.
			if (myOderInfo.getUpDeliveryDate().equals("null")) {
                if(myOderInfo.getMatchType().equals("1")){
                    childHolder.upsettle_tv.setText(context
                            .getString(R.string.wait_delivery));
                }else{
                    childHolder.updelivery_tv.setText(context
                            .getString(R.string.wait_delivery));
                }
			} else {
				// Month and day are cut from characters 5–6 and 8–9. For example, mon "07", day
				// "15", count "1,200.00" and cars "3" give
				// "07"+month+"15"+day+dot+delivery+"1,200.00"+unit+dot+"3"+car.
				String updelivery_mon = myOderInfo.getUpDeliveryDate()
						.substring(5, 7);
				String updelivery_day = myOderInfo.getUpDeliveryDate()
						.substring(8, 10);
                if(myOderInfo.getMatchType().equals("1")){
                    childHolder.upsettle_tv.setText(updelivery_mon + month
                            + updelivery_day + day + dot + delivery
                            + myOderInfo.getUpDeliveryCount() + unit + dot
                            + myOderInfo.getUpDeliveryCarNum() + car);
                }else{
                    childHolder.updelivery_tv.setText(updelivery_mon + month
                            + updelivery_day + day + dot + delivery
                            + myOderInfo.getUpDeliveryCount() + unit + dot
                            + myOderInfo.getUpDeliveryCarNum() + car);
                }
			}

			// Settlement text is written only for matchType "0"; with "1", upsettle_tv keeps the
			// delivery text set above.
			if (myOderInfo.getUpSettleDate().equals("null")) {
                if(myOderInfo.getMatchType().equals("0")){
                    childHolder.upsettle_tv.setText(context
                            .getString(R.string.wait_settle));
                }
			} else {
                if(myOderInfo.getMatchType().equals("0")){
                    String upsettle_mon = myOderInfo.getUpSettleDate().substring(
                            5, 7);
                    String upsettle_day = myOderInfo.getUpSettleDate().substring(
                            8, 10);
                    childHolder.upsettle_tv.setText(upsettle_mon + month
                            + upsettle_day + day + dot + settle
                            + myOderInfo.getUpSettleVolume() + money_unit);
                }
			}

			// Upstream payment is filled in every mode, though match mode hides its view.
			if (myOderInfo.getUpPayDate().equals("null")) {
				childHolder.uppay_tv.setText(context
						.getString(R.string.wait_pay));
			} else {
				String uppay_mon = myOderInfo.getUpPayDate().substring(5, 7);
				String uppay_day = myOderInfo.getUpPayDate().substring(8, 10);

				childHolder.uppay_tv.setText(uppay_mon + month + uppay_day
						+ day + dot + pay + myOderInfo.getUpPayVolume()
						+ money_unit);
			}

			// The downstream rows are filled the same way as the upstream ones, even when match
			// mode has hidden their block.
			if (myOderInfo.getDownDeliveryDate().equals("null")) {
				childHolder.downdelivery_tv.setText(context
						.getString(R.string.wait_delivery));
			} else {
				String downdelivery_mon = myOderInfo.getDownDeliveryDate()
						.substring(5, 7);
				String downlivery_day = myOderInfo.getDownDeliveryDate()
						.substring(8, 10);

				childHolder.downdelivery_tv.setText(downdelivery_mon + month
						+ downlivery_day + day + dot + delivery
						+ myOderInfo.getDownDeliveryCount() + unit + dot
						+ myOderInfo.getDownDeliveryCarNum() + car);
			}

			if (myOderInfo.getDownSettleDate().equals("null")) {
				childHolder.downsettle_tv.setText(context
						.getString(R.string.wait_settle));
			} else {
				String downsettle_mon = myOderInfo.getDownSettleDate()
						.substring(5, 7);
				String downsettle_day = myOderInfo.getDownSettleDate()
						.substring(8, 10);

				childHolder.downsettle_tv.setText(downsettle_mon + month
						+ downsettle_day + day + dot + settle
						+ myOderInfo.getDownSettleVolume() + money_unit);
			}

			if (myOderInfo.getDownPayDate().equals("null")) {
				childHolder.downpay_tv.setText(context
						.getString(R.string.wait_pay));
			} else {
				String downpay_mon = myOderInfo.getDownPayDate().substring(5, 7);
				String downpay_day = myOderInfo.getDownPayDate().substring(8,
						10);
				childHolder.downpay_tv.setText(downpay_mon + month + downpay_day
						+ day + dot + pay + myOderInfo.getDownPayVolume()
						+ money_unit);
			}

			childHolder.managerName_tv.setText(myOderInfo.getManagerName());
			childHolder.managerTel_tv.setText(myOderInfo.getManagerTel());
			// The agent's image is loaded from the URL built in onSuccess.
			LoadingImgUtil.loadimgAnimateOption(myOderInfo.getManagerImg(),
					childHolder.manager_img);

			// New listeners are made at each bind, keeping this group and child position.
			childHolder.up_layout.setOnClickListener(new upLayoutListener(
					groupPosition, childPosition));

			childHolder.down_layout.setOnClickListener(new downLayoutListener(
					groupPosition, childPosition));
			childHolder.phone_btn.setOnClickListener(new callListener(
					groupPosition, childPosition));
			childHolder.manager_img.setOnClickListener(new managerListner(
					groupPosition, childPosition));
			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Opens the upstream detail for the clicked order and passes its id, both companies and their
	 * ids, and its match type.
	 */
	class upLayoutListener implements View.OnClickListener {
		private int position;
		private int childposition;

		public upLayoutListener(int position, int childposition) {
			this.position = position;
			this.childposition = childposition;
		}

		@Override
		public void onClick(View v) {
			// Positions are looked up in list when clicked, so they index whatever list holds at
			// that moment.
			Intent intent = new Intent(getActivity(),
					UpDownstreamActivity.class);
			intent.putExtra(Params.ORDER_ID,
					list.get(position).get(childposition).getOderId());
			intent.putExtra(Params.SELLER,
					list.get(position).get(childposition).getSeller());
			intent.putExtra(Params.BUYER,
					list.get(position).get(childposition).getBuyer());
			intent.putExtra(Params.SELLERID,
					list.get(position).get(childposition).getSellerCompanyId());
			intent.putExtra(Params.BUYERID,
					list.get(position).get(childposition).getBuyerCompanyId());
			intent.putExtra(Params.UPDOWN_STREAM, Params.UPSTREAM_VALUE);
			intent.putExtra(Params.IS_MATCH,
					list.get(position).get(childposition).getMatchType());
			startActivity(intent);
		}
	}

	/**
	 * Same as upLayoutListener but for the downstream side, and it passes no IS_MATCH extra.
	 */
	class downLayoutListener implements View.OnClickListener {
		private int position;
		private int childposition;

		public downLayoutListener(int position, int childposition) {
			this.position = position;
			this.childposition = childposition;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),
					UpDownstreamActivity.class);
			intent.putExtra(Params.ORDER_ID,
					list.get(position).get(childposition).getOderId());
			intent.putExtra(Params.SELLER,
					list.get(position).get(childposition).getSeller());
			intent.putExtra(Params.BUYER,
					list.get(position).get(childposition).getBuyer());
			intent.putExtra(Params.SELLERID,
					list.get(position).get(childposition).getSellerCompanyId());
			intent.putExtra(Params.BUYERID,
					list.get(position).get(childposition).getBuyerCompanyId());
			intent.putExtra(Params.UPDOWN_STREAM, Params.DOWNSTREAM_VALUE);
			startActivity(intent);
		}
	}

	class callListener implements View.OnClickListener {
		private int position;
		private int childposition;

		public callListener(int position, int childposition) {
			this.position = position;
			this.childposition = childposition;
		}

		@Override
		public void onClick(View v) {
			try {
				// ACTION_CALL dials at once and needs the call permission. A SecurityException is
				// caught, so a denied permission ends the click without a call or a message.
				Intent call_Intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:"
								+ list.get(position).get(childposition)
										.getManagerTel()));
				MyOrderFragment.this.startActivity(call_Intent);
			} catch (SecurityException e) {

			}
		}
	}

	/**
	 * Opens the agent's detail page using the order's agentid.
	 */
	class managerListner implements View.OnClickListener {
		private int position;
		private int childposition;

		public managerListner(int position, int childposition) {
			this.position = position;
			this.childposition = childposition;
		}

		@Override
		public void onClick(View v) {
			String managerId = list.get(position).get(childposition)
					.getManagerId();

			Intent intent = new Intent(getActivity(),
					ManagerDetailsNewActivity.class);
			intent.putExtra(Params.MANAGER_ID, managerId);
			startActivity(intent);
		}
	}

	/**
	 * onRefresh does nothing because initView disables pull-down.
	 */
	PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {

		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			isLoadmore = true;
			isGoto = false;
			// page is raised before the bound check. With totalPage 3 and page 3, page becomes 4,
			// which is more than 3, so the spinner closes, pull-up is turned off and page stays 4.
			// If the fetch fails, onError lowers page again.
			page++;
			if (page <= totalPage) {
				getData();
			} else {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				pullToRefreshLayout.setPullUpEnable(false);
			}

		}
	};
}
