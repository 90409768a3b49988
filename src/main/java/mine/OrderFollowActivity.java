/*
 * Shows order-tracking push messages as a paged list and opens the matching detail screen when one
 * is tapped. onCreate wires the views, requests page 1 and binds the adapter to the shared list.
 * Each successful response appends that page's items to list and refreshes the adapter. Pulling up
 * advances page and requests the next page until totalPage is reached, and a failed request steps
 * page back so the next pull-up retries it.
 */
package mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.prirarex.panyun.R;

import syravo.OrderFollowListAdapter;

import infos.OrderFollowInfo;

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
 * 订单跟踪消息列表
 *
 */
public class OrderFollowActivity extends Activity{
	private ImageButton back_btn;
	private TextView title_tv;
	private ListView listView;
	private RelativeLayout non_layout;
	/**
	 * Request code passed by getData and matched in onSuccess to pick out this list request.
	 */
	private final int DATA_WHAT = 0;
	private PullToRefreshLayout pullToRefreshLayout;

	/**
	 * Backing list shared with the adapter; responses only append to it, so rows build up across
	 * pages and are never cleared here.
	 */
	private List<OrderFollowInfo> list = new ArrayList<>();
	private OrderFollowListAdapter orderFollowListAdapter;

	/**************************** 分页 ****************************/
	private int page=1; // 当前页
	private int page_num =10 ; // 每页条数
	/**
	 * Set from each response's totalpages; onLoadMore compares page against it, and it stays 0
	 * until the first response arrives.
	 */
	private int totalPage ; // 总页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.orderfollow_layout);
		ExitAppliation.getInstance().addActivity(this);
		
		initView();
		
		// onSuccess calls notifyDataSetChanged on orderFollowListAdapter, so this relies on the
		// response being delivered after the adapter below has been created.
		getData();
		
		orderFollowListAdapter = new OrderFollowListAdapter(this, list);
		listView.setAdapter(orderFollowListAdapter);
	}
	
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_center);
		non_layout = (RelativeLayout) findViewById(R.id.orderfollowlist_nonelayout);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.orderfollowlist_refreshlayout);
		// The list is the pullable view inside the refresh layout, so pull-up gestures on it reach
		// onPullListener.
		listView = (ListView)pullToRefreshLayout.getPullableView();
        title_tv.setText(getString(R.string.order_follow));

        back_btn.setOnClickListener(onClickListener);
        // Only pull-up loading is used; pull-down is off, which is why onRefresh is empty.
        pullToRefreshLayout.setPullDownEnable(false);
        pullToRefreshLayout.setOnPullListener(onPullListener);
        listView.setOnItemClickListener(onItemClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes straight into list, which matches the adapter's rows because both
			// use the same list.
			OrderFollowInfo orderFollowInfo = list.get(position);
			String orderId = orderFollowInfo.getOrderId();
			// jumptype must be non-null because equals is called on it; values other than "1" to
			// "7" match no branch and the tap opens nothing.
			String jumptype = orderFollowInfo.getJumptype();
      /**
       * jumptype 1合同，2联盟合同，3提货单，4上游付款，5上游收款，6下游收款，7下游付款，其他不跳转
       */
      if(jumptype.equals("1")||jumptype.equals("2")){//跳转到合同详情页面
        // Contract and alliance contract both open MyOderActivity, but the alliance type is sent
        // as ORDER_STATUE "0": "1" arrives as "1" and "2" arrives as "0".
        if(jumptype.equals("2")) jumptype="0";
        Intent ordersettlementstatue_Intent = new Intent(OrderFollowActivity.this, MyOderActivity.class);
        ordersettlementstatue_Intent.putExtra(Params.ORDER_ID, orderId);
        ordersettlementstatue_Intent.putExtra(Params.ORDER_STATUE, jumptype);
        startActivity(ordersettlementstatue_Intent);
      }else if(jumptype.equals("3")){//跳转到提货单详情页面
        Intent orderstatue_Intent = new Intent(OrderFollowActivity.this, DeliveryOrderDetailsActivity.class);
        orderstatue_Intent.putExtra(Params.DELIVERY_ID, orderId);
        startActivity(orderstatue_Intent);
      }else if(jumptype.equals("4")){//跳转到上游付款单详情页面
        Intent orderstatue_Intent = new Intent(OrderFollowActivity.this, PayOrderDetailsActivity.class);
        orderstatue_Intent.putExtra(Params.PAY_ID, orderId);
        // The payment and settlement screens serve both sides, and UPDOWN_STREAM tells them which.
        // For example, type 4 sends UPSTREAM_VALUE and type 7 sends DOWNSTREAM_VALUE to the same
        // PayOrderDetailsActivity.
        orderstatue_Intent.putExtra(Params.UPDOWN_STREAM, Params.UPSTREAM_VALUE);
        startActivity(orderstatue_Intent);
      }else if(jumptype.equals("5")){//跳转到上游收款单详情页面
        Intent orderstatue_Intent = new Intent(OrderFollowActivity.this, SettlementOrderDetailsActivity.class);
        orderstatue_Intent.putExtra(Params.SETTLEMENT_ID, orderId);
        orderstatue_Intent.putExtra(Params.UPDOWN_STREAM, Params.UPSTREAM_VALUE);
        startActivity(orderstatue_Intent);
      }else if(jumptype.equals("7")){//跳转到下游付款单详情页面
        Intent orderstatue_Intent = new Intent(OrderFollowActivity.this, PayOrderDetailsActivity.class);
        orderstatue_Intent.putExtra(Params.PAY_ID, orderId);
        orderstatue_Intent.putExtra(Params.UPDOWN_STREAM, Params.DOWNSTREAM_VALUE);
        startActivity(orderstatue_Intent);
      }else if(jumptype.equals("6")){//跳转到下游收款单详情页面
        Intent orderstatue_Intent = new Intent(OrderFollowActivity.this, SettlementOrderDetailsActivity.class);
        orderstatue_Intent.putExtra(Params.SETTLEMENT_ID, orderId);
        orderstatue_Intent.putExtra(Params.UPDOWN_STREAM, Params.DOWNSTREAM_VALUE);
        startActivity(orderstatue_Intent);
      }
		}
	};
	
	private void getData() {
		// Requests one page: page 2 with page_num 10 gives the path suffix "2-10". The result
		// comes back through asyncInterface tagged with DATA_WHAT.
		AsyncHttpUtils
				.getInstence()
				.getAsync(
						this,
						DATA_WHAT,
						"http://www.app-server.example/api/pushmessage/list/"+page+"-"+page_num,
						null, asyncInterface);
	}
	
	AsyncInterface asyncInterface = new AsyncInterface() {
		
		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			switch (what) {
			case DATA_WHAT:
				// Ends the load-more spinner first, so it stops even when the code is not "1" or
				// parsing fails.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					// Only code "1" counts as success; any other code shows the server's message
					// and leaves the list unchanged.
					if (code.equals("1")) {
						JSONObject entityObject = jsonObject.optJSONObject("entity");
						JSONObject pushmessagepagelistObject = entityObject.optJSONObject("pushmessagepagelist");
            JSONArray itemArray = pushmessagepagelistObject.optJSONArray("items");
            totalPage = Integer.valueOf(pushmessagepagelistObject.optString("totalpages"));
						// Zero total pages means there are no messages. The empty-state layout is
						// shown and pull-up is turned off so no further pages are requested.
						if (totalPage==0) {
							non_layout.setVisibility(View.VISIBLE);
							pullToRefreshLayout.setPullUpEnable(false);
						}else {
							if (itemArray!=null) {
								// Items are collected in a separate list and appended with one
								// addAll, so the adapter is notified once per page.
								List<OrderFollowInfo> child_list = new ArrayList<>();
								for (int i = 0; i < itemArray.length(); i++) {
									JSONObject itemObject = itemArray.optJSONObject(i);
									// objectid becomes the orderId that the click handler passes
									// on as the order, delivery, pay or settlement id.
									String id = itemObject.optString("objectid");
									String statue = itemObject.optString("status");
									String content = itemObject.optString("content");
									String sendtime = itemObject.optString("sendtime");
									String title = itemObject.optString("title");
									String jumptype = itemObject.optString("jumptype");
                  
									OrderFollowInfo orderFollowInfo = new OrderFollowInfo();
									orderFollowInfo.setOrderId(id);
									orderFollowInfo.setOrderStatue(statue);
									orderFollowInfo.setContent(content);
									orderFollowInfo.setDate(sendtime);
									orderFollowInfo.setJumptype(jumptype);

                  child_list.add(orderFollowInfo);//把获取的数据添加进子列表
								}
								list.addAll(child_list);
								orderFollowListAdapter.notifyDataSetChanged();
							}
						}
					}else {
						ToastTip.showToast(OrderFollowActivity.this, message);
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
			// 失败的页下次上拉重新请求
			page--;
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
			ToastTip.showToast(OrderFollowActivity.this, getString(R.string.error_tip));
		}
	};

  // 上拉加载更多的监听
  PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
      page++;
      // page is incremented before the check. With totalPage 3, pulling up from page 3 makes page
      // 4, which fails the check, so pull-up is disabled and no request is sent.
      if (page <= totalPage) {
          getData();
      }else{
          pullToRefreshLayout.loadmoreFinish(2);
          pullToRefreshLayout.setPullUpEnable(false);
      }
    }
  };
	
  @Override 
  public void onBackPressed() { 
  	super.onBackPressed(); 
  	
  	finish(); 
  }
}
