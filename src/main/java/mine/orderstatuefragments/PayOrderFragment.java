/*
 * Lists the payment records of one order page by page, with pull-up to load more and no pull-down
 * refresh. onCreateView reuses a single inflated view, restarts at the first page and requests it
 * for the order id taken from the host activity's intent. Responses carry their page data in an
 * entity object. Its items become OrderStatueInfo rows appended to the list the adapter shares,
 * and totalpages controls the empty placeholder, pull-up and where onLoadMore stops. Tapping a row
 * opens the payment details screen with that row's id.
 */
package mine.orderstatuefragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.prirarex.panyun.R;

import infos.OrderStatueInfo;

import java.util.ArrayList;
import java.util.List;

import mine.PayOrderDetailsActivity;
import mine.orderstatueadapters.OrderStatuePayAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.Params;
import utils.ToastTip;

public class PayOrderFragment extends Fragment {
  /**
   * Inflated once and returned again by every later onCreateView.
   */
  private View view;
  private RelativeLayout noneLayout;
  private PullToRefreshLayout pullToRefreshLayout;
  private ListView listView;
  private OrderStatuePayAdapter orderStatuePayAdapter;
  
  private String orderId;
  /**
   * One-based page number, advanced by onLoadMore and reset to 1 by onCreateView.
   */
  private int page = 1;
  private int page_num = 10;
  /**
   * Page count taken from the latest successful response; onLoadMore requests only while page does
   * not exceed it.
   */
  private int totalPage;
  private final int LIST_WHAT = 0;
  
  /**
   * Shared as the same object with the adapter; onSuccess appends to it and then notifies the
   * adapter.
   */
  private List<OrderStatueInfo> list = new ArrayList<>();
  /**
   * Turned on by the first pull-up; while on, responses and errors close the load-more indicator.
   */
  private boolean isLoadingmore = false;
  
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (view==null) {
      view = inflater.inflate(R.layout.orderstatuefragments_layout,null);
    }
    // The kept view may still belong to an earlier parent, and a view can have only one parent, so
    // it is detached before being returned.
    ViewGroup viewGroup = (ViewGroup)view.getParent();
    if (viewGroup!=null) {
      container.removeView(view);
    }
  
    initView();
    // A re-created view starts again at page 1 on an emptied list, so the rows it still holds are
    // not added a second time.
    page = 1;
    list.clear();
    // The adapter created next must exist before onSuccess runs, since onSuccess notifies it.
    getData();
  
    orderStatuePayAdapter = new OrderStatuePayAdapter(getActivity(),list);
    listView.setAdapter(orderStatuePayAdapter);
    return view;
  }
  
  private void initView() {
    noneLayout = (RelativeLayout)view.findViewById(R.id.orderstatuefragments_nonelayout);
    pullToRefreshLayout = (PullToRefreshLayout)view.findViewById(R.id.orderstatuefragments_refreshlayout);
    listView = (ListView)pullToRefreshLayout.getPullableView();
    
    // Pull-down is disabled, so onRefresh never has to do anything and paging moves only by
    // pull-up.
    pullToRefreshLayout.setPullDownEnable(false);
    pullToRefreshLayout.setOnPullListener(onPullListener);
  //设置item点击事件
    listView.setOnItemClickListener(onItemClickListener);
  }
  
  private void getData() {
    Intent intent = getActivity().getIntent();
    // The request path ends in orderId-page-page_num; for order 7 on page 2 that is 7-2-10.
    orderId = intent.getStringExtra(Params.ORDER_ID);
  //获取list条目
    AsyncHttpUtils.getInstence().getAsync(getActivity(), LIST_WHAT, "http://www.orders.example/api/order/pay/list/"+orderId+"-"+page+"-"+page_num,null,asyncInterface);
  }
  AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      OrderStatueInfo info = list.get(position);
      String statueId = info.getStatu_id();
      Intent details_Intent = new Intent(getActivity(),PayOrderDetailsActivity.class);
      // Only the row's id is passed on, under the PAY_ID key.
      details_Intent.putExtra(Params.PAY_ID,statueId);
      startActivity(details_Intent);
    }
  };
  
  AsyncInterface asyncInterface = new AsyncInterface() {
    @Override
    public void onSuccess(int what, String result, Header[] headers) {
      switch (what) {
        case LIST_WHAT:
          Log.i("statuelist",result);
          //设置加载更多状态
          if (isLoadingmore) {
            // Closing the indicator first ends the spinner even when the body is not a success.
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
          }
          try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            JSONObject entityObject = jsonObject.optJSONObject("entity");
            // Page data here sits under entity rather than pagelist; without code "1" and that
            // object, nothing is added.
            if (code.equals("1")&&entityObject!=null) {
              // For example, totalpages "1" sets 1, so the first pull-up already finds page 2 past
              // the end.
              totalPage = Integer.valueOf(entityObject.optString("totalpages"));
              if (totalPage == 0) {
                noneLayout.setVisibility(View.VISIBLE);
                pullToRefreshLayout.setPullUpEnable(false);
              }else {
                noneLayout.setVisibility(View.GONE);
                pullToRefreshLayout.setPullUpEnable(true);
              }
              JSONArray itemArray = entityObject.optJSONArray("items");
              List<OrderStatueInfo> child_list = new ArrayList<>();
              // payvolume becomes the value, paymethodname the way and paytime the date; missing
              // keys give empty strings.
              for (int i = 0; i < itemArray.length(); i++) {
                JSONObject itemObject = itemArray.optJSONObject(i);
                String id = itemObject.optString("id");
                String payvolume = itemObject.optString("payvolume");
                String paymethodname = itemObject.optString("paymethodname");
                String date = itemObject.optString("paytime");
                OrderStatueInfo orderStatueInfo = new OrderStatueInfo();
                orderStatueInfo.setStatu_id(id);
                orderStatueInfo.setValue(payvolume);
                orderStatueInfo.setWay(paymethodname);
                orderStatueInfo.setDate(date);
                
                child_list.add(orderStatueInfo);
              }
              // Each page is appended after the rows already loaded, keeping pages in request
              // order.
              list.addAll(child_list);
              orderStatuePayAdapter.notifyDataSetChanged();
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          break;
      }
    }
    
    @Override
    public void onError(int what, int statucode) {
      // An error reaching a detached fragment is ignored, since getString and the toast both need
      // an activity.
      if (getActivity()==null) {
        return;
      }
      // A failed load-more closes its spinner and steps page back, so the next pull asks for the
      // same page again.
      if (isLoadingmore) {
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
        page--;
      }
      ToastTip.showToast(getActivity(), getString(R.string.error_tip));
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
      // With totalPage 3, pulls request pages 2 and 3; a third pull makes page 4, so the indicator
      // just closes and pull-up is turned off.
      if (page<=totalPage) {
        AsyncHttpUtils.getInstence().getAsync(getActivity(),LIST_WHAT,"http://www.orders.example/api/order/pay/list/"+orderId+"-"+page+"-"+page_num,null,asyncInterface);
      }else {
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.setPullUpEnable(false);
      }
    }
  };
}
