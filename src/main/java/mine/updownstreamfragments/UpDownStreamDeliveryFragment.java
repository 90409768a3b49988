package mine.updownstreamfragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.prirarex.panyun.R;

import infos.UpdowndeliveryInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mine.DeliveryOrderDetailsActivity;
import mine.MonthStatActivity;
import mine.UpDownstreamActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DateUtil;
import utils.MyTool;
import utils.Params;
import utils.ToastTip;

import views.PinnedHeaderExpandableListView;

/*
*
* 上 游 / 下游Fragment
*/

public class UpDownStreamDeliveryFragment extends Fragment implements
		PinnedHeaderExpandableListView.OnHeaderUpdateListener {
	private ArrayList<String> date_List = new ArrayList<>();//定义父列表
	private ArrayList<List<UpdowndeliveryInfo>> deliveryList = new ArrayList<>();//定义存放对象的数组
	private Map<String, List<UpdowndeliveryInfo>> child_map = new LinkedHashMap<>();
	private PinnedHeaderExpandableListView expandableListView;
	private PullToRefreshLayout pullToRefreshLayout;
	private RelativeLayout non_layout;
	private View view;
	private MyexpandableListAdapter myexpandableListAdapter;
	private String orderId, upordown;
	private static int LIST_WHAT = 0x00;
	private int page = 1, page_num = 10, totalPage, unreadcount;
	private boolean isloadmore = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.updowmordersfragment_layout, null);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			container.removeView(view);
		}
		initView();
		// A re-created view starts again at page 1 on emptied months, so the deliveries they still
		// hold are not merged in a second time.
		page = 1;
		date_List.clear();
		deliveryList.clear();
		child_map.clear();
		getData();
		myexpandableListAdapter = new MyexpandableListAdapter(getActivity(),
				date_List, deliveryList);
		expandableListView.setAdapter(myexpandableListAdapter);
		return view;
	}

	private void getData() {
		Intent intent = getActivity().getIntent();
		orderId = intent.getStringExtra(Params.ORDER_ID);
		upordown = intent.getStringExtra(Params.UPDOWN_STREAM);
		AsyncHttpUtils.getInstence().getAsync(
				getActivity(),
				LIST_WHAT,
				"http://www.orders.example/api/order/delivery/list/" + orderId + "-" + page
						+ "-" + page_num, null, asyncInterface);
	}

	AsyncInterface asyncInterface = new AsyncInterface() {

		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			// The reply can arrive after the fragment has left its activity: nothing is left to show.
			if (getActivity() == null) {
				return;
			}
			if (isloadmore){
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}

			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.optString("code");
				jsonObject.optString("message");
				if (code.equals("1")) {
					JSONObject entityObject = jsonObject.optJSONObject("entity");
					JSONObject listObject = entityObject.optJSONObject("pagelist");
					totalPage = Integer.valueOf(listObject.optString("totalpages"));
					if (totalPage == 0) {
						non_layout.setVisibility(View.VISIBLE);
						pullToRefreshLayout.setPullUpEnable(false);
					} else {
						non_layout.setVisibility(View.GONE);
						pullToRefreshLayout.setPullUpEnable(true);
					}
					unreadcount = Integer.valueOf(entityObject.optString("unreadcount"));
					if (unreadcount != 0) {
						UpDownstreamActivity upDownstreamActivity = (UpDownstreamActivity) getActivity();
						upDownstreamActivity.jsBadgeRadioButton.showTextBadge(unreadcount + "");
					}
					if (listObject.optJSONArray("items").length() > 0) {
						JSONArray itemrArray = listObject.optJSONArray("items");
						List<UpdowndeliveryInfo> infoList = new ArrayList<>();
						for (int itemIndex = 0; itemIndex < itemrArray.length(); itemIndex++) {
							JSONObject itemObject = itemrArray.optJSONObject(itemIndex);
							String id = itemObject.optString("id");//发运单id
							double deliverycount = Double.valueOf(MyTool.getCount(itemObject.optString("deliverycount")));//发运量
							String transType = itemObject.optString("transporttype");//运输方式
							String carcount = itemObject.optString("carcount");//车次
							String readstatus = itemObject.optString("readstatus");//是否已读
							String create_date = itemObject.optString("publishtime");//时间
							UpdowndeliveryInfo updowndeliveryInfo = new UpdowndeliveryInfo();
							updowndeliveryInfo.setId(id);
							updowndeliveryInfo.setDeliveryCount(MyTool.toThousandDecimal(deliverycount));
							updowndeliveryInfo.setTransforWay(getString(R.string.delivery_trantype) + transType);
							updowndeliveryInfo.setCarNum(getString(R.string.delivery_car_name) + carcount);
							updowndeliveryInfo.setIsCheck(readstatus);
							updowndeliveryInfo.setDate(create_date);
							infoList.add(updowndeliveryInfo);
						}
						ArrayList<String> date_childList = new ArrayList<>();
						for (int infoIndex = 0; infoIndex < infoList.size(); infoIndex++) {
							UpdowndeliveryInfo updowndeliveryInfo = infoList.get(infoIndex);
							String date = updowndeliveryInfo.getDate().substring(0, 7);
							if (child_map.containsKey(date)) {
								child_map.get(date).add(updowndeliveryInfo);
							} else {
								date_childList.add(date);
								List<UpdowndeliveryInfo> newChildList = new ArrayList<>();
								newChildList.add(updowndeliveryInfo);
								child_map.put(date, newChildList);
							}
						}
						ArrayList<List<UpdowndeliveryInfo>> chidl_deliveryList = new ArrayList<>();
						Set set = child_map.keySet();
						for (Iterator iter = set.iterator(); iter.hasNext(); ) {
							String key = (String) iter.next();
							List<UpdowndeliveryInfo> childList = child_map.get(key);
							chidl_deliveryList.add(childList);
						}
						deliveryList.clear();
						deliveryList.addAll(chidl_deliveryList);
						date_List.addAll(date_childList);
						myexpandableListAdapter.notifyDataSetChanged();

						//将需要固定到顶部的界面传入
						expandableListView.setOnHeaderUpdateListener(UpDownStreamDeliveryFragment.this);
						//设置成打开
						for (int i = 0, count = expandableListView.getCount(); i < count; i++) {
							expandableListView.collapseGroup(i);
						}
						for (int i = 0, count = expandableListView.getCount(); i < count; i++) {
							expandableListView.expandGroup(i);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(int what, int statucode) {
			if (getActivity() == null) {
				return;
			}
			// A failed load-more closes its spinner and steps page back, so the next pull asks for
			// the same page again.
			if (isloadmore) {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				page--;
			}
			ToastTip.showToast(getActivity(), getString(R.string.error_tip));
		}

	};

	private void initView(){
		non_layout = (RelativeLayout) view.findViewById(R.id.updowmordersfragment_nonelayout);
		pullToRefreshLayout = (PullToRefreshLayout)view.findViewById(R.id.pulllayout);
		expandableListView = (PinnedHeaderExpandableListView)view.findViewById(R.id.updowmordersfragment_listview);
		expandableListView.setGroupIndicator(null);
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				Intent month_Intent = new Intent(getActivity(), MonthStatActivity.class);
				month_Intent.putExtra(Params.ORDER_ID, orderId);
				month_Intent.putExtra(Params.UPDOWN_STREAM, upordown);
				month_Intent.putExtra(Params.UPDOWN_MONTH, date_List.get(groupPosition).substring(0, 7));
				startActivity(month_Intent);
				return true;
			}
		},true);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Only a delivery that was still unread takes one off the unread count.
				String isCheck = deliveryList.get(groupPosition).get(childPosition).getIsCheck();
				deliveryList.get(groupPosition).get(childPosition).setIsCheck("1");
				if (isCheck.equals("0")) {
					unreadcount = unreadcount - 1;
				}
				UpDownstreamActivity upDownstreamActivity = (UpDownstreamActivity) getActivity();
				if (unreadcount <= 0) {
					upDownstreamActivity.jsBadgeRadioButton.hiddenBadge();
				}else {
					upDownstreamActivity.jsBadgeRadioButton.showTextBadge(unreadcount + "");
				}
				myexpandableListAdapter.notifyDataSetChanged();
				Intent intent = new Intent(getActivity(), DeliveryOrderDetailsActivity.class);
				intent.putExtra(Params.DELIVERY_ID, deliveryList.get(groupPosition).get(childPosition).getId());
				startActivity(intent);
				return false;
			}
		});
		pullToRefreshLayout.setPullDownEnable(false);
		pullToRefreshLayout.setOnPullListener(onPullListener);
	}

	PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

		}

		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			isloadmore = true;
			page++;
			if (page <= totalPage) {
				AsyncHttpUtils.getInstence().getAsync(getActivity(), LIST_WHAT, "http://www.orders.example/api/order/delivery/list/" + orderId + "-" + page + "-" + page_num, null, asyncInterface);
			} else {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				pullToRefreshLayout.setPullUpEnable(false);
			}
		}
	};

	class MyexpandableListAdapter extends BaseExpandableListAdapter {
		private Context context;
		private ArrayList<String> parent_list;
		private ArrayList<List<UpdowndeliveryInfo>> child_list;
		ChildHolder childHolder = null;

		public MyexpandableListAdapter(Context context,
									   ArrayList<String> parent_list, ArrayList<List<UpdowndeliveryInfo>> child_list) {
			this.context = context;
			this.parent_list = parent_list;
			this.child_list = child_list;
		}

		@Override
		public int getGroupCount() {
			return date_List.size();
		}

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
			return child_list.get(groupPosition).get(childPosition) != null ? child_list.get(
					groupPosition).get(childPosition) : null;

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
			if (convertView == null) {
				groupHolder = new GroupHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.updowmitemparenttitle_layout, null);
				groupHolder.month_tv = (TextView) convertView.findViewById(R.id.updownstreamtitle_month);
				groupHolder.hintDate_tv = (TextView) convertView.findViewById(R.id.updownstreamtitle_hintdate);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			String nowDate = DateUtil.formatDate(new Date(System.currentTimeMillis()), "yyyy-MM");
			String publisDate = getGroup(groupPosition).toString();
			String setDate;
			if (nowDate.equals(publisDate)){
				setDate = "本月";
			}else {
				setDate = publisDate.substring(5,7)+"月";
			}
			groupHolder.month_tv.setText(setDate);
			groupHolder.hintDate_tv.setText(getGroup(groupPosition).toString());

			return convertView;
		}

		class GroupHolder {
			TextView month_tv,hintDate_tv;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {
			childHolder = new ChildHolder();
			View view = LayoutInflater.from(context).inflate(R.layout.updowndeliverychilditem_layout, null);
			childHolder.pay_tv = (TextView) view.findViewById(R.id.updowndelivery_paynum);
			childHolder.transportway_tv = (TextView) view.findViewById(R.id.updowndelivery_transport);
			childHolder.carnum_tv = (TextView) view.findViewById(R.id.updowndelivery_carnum);
			childHolder.date_tv = (TextView) view.findViewById(R.id.updowndelivery_date);
			childHolder.red_img = (ImageView) view.findViewById(R.id.updowndelivery_follwtipredbtn);
			UpdowndeliveryInfo updowndeliveryInfo = (UpdowndeliveryInfo) getChild(groupPosition, childPosition);
			childHolder.pay_tv.setText(updowndeliveryInfo.getDeliveryCount());
			childHolder.transportway_tv.setText(updowndeliveryInfo.getTransforWay());
			childHolder.carnum_tv.setText(updowndeliveryInfo.getCarNum());
			childHolder.date_tv.setText(updowndeliveryInfo.getDate().substring(0, 10));
			if (updowndeliveryInfo.getIsCheck().equals("0")) {
				childHolder.red_img.setVisibility(View.VISIBLE);
			} else {
				childHolder.red_img.setVisibility(View.GONE);
			}
			return view;
		}

		class ChildHolder {
			TextView pay_tv, transportway_tv, carnum_tv, date_tv;
			ImageView red_img;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	@Override
	public View getPinnedHeader() {
		View headerView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.updowmitemparenttitle_layout, null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		final TextView hinttextView = (TextView) headerView.findViewById(R.id.updownstreamtitle_hintdate);
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent month_Intent = new Intent(getActivity(), MonthStatActivity.class);
				month_Intent.putExtra(Params.ORDER_ID, orderId);
				month_Intent.putExtra(Params.UPDOWN_STREAM, upordown);
				month_Intent.putExtra(Params.UPDOWN_MONTH, hinttextView.getText().toString().substring(0, 7));
				startActivity(month_Intent);


			}
		});
		return headerView;
	}

	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		String title = (String) myexpandableListAdapter.getGroup(firstVisibleGroupPos);
		String setDate;
		if (DateUtil.formatDate(new Date(System.currentTimeMillis()), "yyyy-MM").equals(title)) {
			setDate = "本月";
		} else {
			setDate = title.substring(5, 7) + "月";
		}
		final TextView textView = (TextView) headerView.findViewById(R.id.updownstreamtitle_month);
		final TextView hinttextView = (TextView) headerView.findViewById(R.id.updownstreamtitle_hintdate);
		textView.setText(setDate);
		hinttextView.setText(title);
	}

}
