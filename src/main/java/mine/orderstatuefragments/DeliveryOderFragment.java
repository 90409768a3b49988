/*
 * Lists the delivery records of one order a page at a time, with pull-up to load more. Each
 * onCreateView reuses one inflated view and requests the first page for the order id in the host
 * activity's intent. A successful response is parsed into OrderStatueInfo rows appended to the
 * list the adapter shares, and its totalpages decides whether the empty placeholder shows and
 * whether pull-up is allowed. Tapping a row opens the delivery details screen for that row's id.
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

import mine.DeliveryOrderDetailsActivity;
import mine.orderstatueadapters.OrderStatueDeliveryAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.Params;
import utils.ToastTip;

public class DeliveryOderFragment extends Fragment {
  /**
   * Inflated once and kept for the fragment's life, so onCreateView hands back the same view each
   * time.
   */
  private View view;
  private RelativeLayout noneLayout;
  private PullToRefreshLayout pullToRefreshLayout;
  private ListView listView;
  private OrderStatueDeliveryAdapter orderStatueDeliveryAdapter;
  
  private String orderId;
  /**
   * One-based page to request; onLoadMore advances it and onCreateView resets it.
   */
  private int page = 1;
  private int page_num = 10;
  /**
   * Page count from the latest response; onLoadMore stops requesting once page passes it.
   */
  private int totalPage;
  private final int LIST_WHAT = 0;
  
  /**
   * Handed to the adapter as the same object, so rows appended here are what the ListView shows
   * after notifyDataSetChanged.
   */
  private List<OrderStatueInfo> list = new ArrayList<>();
  /**
   * Set by onLoadMore; while it is true, each response or error also closes the load-more
   * indicator.
   */
  private boolean isLoadingmore = false;
  
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated view is kept across onCreateView calls; it must be detached from its old parent
    // before being returned again.
    if (view==null) {
      view = inflater.inflate(R.layout.orderstatuefragments_layout,null);
    }
    ViewGroup viewGroup = (ViewGroup)view.getParent();
    if (viewGroup!=null) {
      container.removeView(view);
    }
  
    initView();
    // A re-created view starts again at page 1 on an emptied list, so the rows it still holds are
    // not added a second time.
    page = 1;
    list.clear();
    // onSuccess calls notifyDataSetChanged on the adapter created next, so the adapter must be in
    // place before the response is handled.
    getData();
  
    orderStatueDeliveryAdapter = new OrderStatueDeliveryAdapter(getActivity(),list);
    listView.setAdapter(orderStatueDeliveryAdapter);
  
    return view;
  }
  
  private void initView(){
    noneLayout = (RelativeLayout)view.findViewById(R.id.orderstatuefragments_nonelayout);
    pullToRefreshLayout = (PullToRefreshLayout)view.findViewById(R.id.orderstatuefragments_refreshlayout);
    listView = (ListView)pullToRefreshLayout.getPullableView();
  
    pullToRefreshLayout.setPullDownEnable(false);
    pullToRefreshLayout.setOnPullListener(onPullListener);
  //设置item点击事件
    listView.setOnItemClickListener(onItemClickListener);
  }
  
  private void getData(){
    Intent intent = getActivity().getIntent();
    // orderId is kept for onLoadMore's later requests. The path ends in orderId-page-page_num, so
    // order 42 on page 1 ends in 42-1-10.
    orderId = intent.getStringExtra(Params.ORDER_ID);
  //获取list条目
    AsyncHttpUtils.getInstence().getAsync(getActivity(),LIST_WHAT,"http://www.orders.example/api/order/delivery/list/"+orderId+"-"+page+"-"+page_num,null,asyncInterface);
  }
  
  AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The clicked position is used directly as the index into the loaded rows.
      OrderStatueInfo info = list.get(position);
      String statueId = info.getStatu_id();
      Intent details_Intent = new Intent(getActivity(),DeliveryOrderDetailsActivity.class);
      details_Intent.putExtra(Params.DELIVERY_ID,statueId);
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
            // The indicator is closed before parsing, so a response with a non-success code still
            // ends the spinner.
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
          }
          try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("message");
            JSONObject entityObject = jsonObject.optJSONObject("entity");
            JSONObject pageObject = jsonObject.optJSONObject("pagelist");
            // Rows are taken only when code is "1" and a pagelist object is present; otherwise the
            // list stays as it was.
            if (code.equals("1")&&pageObject!=null) {
              String totalpages = pageObject.optString("totalpages");
              // For example, totalpages "3" sets 3, so onLoadMore can still fetch pages 2 and 3.
              totalPage = Integer.valueOf(totalpages);
              if ( totalPage == 0) {
                noneLayout.setVisibility(View.VISIBLE);
                pullToRefreshLayout.setPullUpEnable(false);
              }else {
                noneLayout.setVisibility(View.GONE);
                pullToRefreshLayout.setPullUpEnable(true);
              }
              JSONArray itemArray = pageObject.optJSONArray("items");
              List<OrderStatueInfo> child_list = new ArrayList<>();
              for (int i = 0; i < itemArray.length(); i++) {
                JSONObject itemObject = itemArray.optJSONObject(i);
                // optString gives an empty string for a missing key, so an incomplete item still
                // becomes a row.
                String id = itemObject.optString("id");
                String deliverycount = itemObject.optString("deliverycount");
                String deliveryway = itemObject.optString("deliverymethodname");
                String date = itemObject.optString("deliverytime");
  
                OrderStatueInfo orderStatueInfo = new OrderStatueInfo();
                orderStatueInfo.setStatu_id(id);
                orderStatueInfo.setValue(deliverycount);
                orderStatueInfo.setWay(deliveryway);
                orderStatueInfo.setDate(date);
  
                child_list.add(orderStatueInfo);
              }
              list.addAll(child_list);
              orderStatueDeliveryAdapter.notifyDataSetChanged();
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          break;
      }
    }
    
    @Override
    public void onError(int what, int statucode) {
      // getString and the toast need the fragment attached to an activity, so an error arriving
      // after detaching is dropped.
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
    
//上拉加载更多
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
      isLoadingmore = true;
      page++;
      // With totalPage 2, the first pull makes page 2 and requests it. The next pull makes page 3,
      // which fails the check, so the spinner closes and pull-up is switched off.
      if (page<=totalPage) {
        AsyncHttpUtils.getInstence().getAsync(getActivity(),LIST_WHAT,"http://www.orders.example/api/order/delivery/list/"+orderId+"-"+page+"-"+page_num,null,asyncInterface);
      }else {
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.setPullUpEnable(false);
      }
    }
  };
}
