/*
 * Shows the settlement records of one order as a paged list fetched from a web API. onCreateView
 * inflates the layout once, resets to page 1 and calls getData, which reads the order id from the
 * host activity's intent and requests the first page. The shared asyncInterface parses each JSON
 * response, stores totalPage, switches the empty-state layout and pull-up, and appends rows to the
 * list the adapter shows. Pulling up requests further pages while page stays within totalPage.
 * Tapping a row opens the details activity for that row's id.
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

import infos.OrderSettlementInfo;

import java.util.ArrayList;
import java.util.List;

import mine.SettlementOrderDetailsActivity;
import mine.orderstatueadapters.OrderStatueSettlementAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.Params;
import utils.ToastTip;

public class SettlementOrderFragment extends Fragment {
	/**
	 * Kept across onCreateView calls so the layout is inflated only once per fragment instance.
	 */
	private View view;
	//页数，总页数，每页条数
	private int page=1,totalPage;
	/**
	 * Page size sent in every request: with 10 per page and totalpages 3, at most 30 rows are
	 * shown.
	 */
	private int page_num=10;
	/**
	 * Tags list requests so the switch in onSuccess recognises their responses; other what values
	 * fall through untouched.
	 */
	private final int LIST_WHAT=0x00;
	/**
	 * Tells both callbacks that a pull-up is showing its spinner and must be finished.
	 */
	private boolean isLoadingmore=false;
	   
	private OrderStatueSettlementAdapter orderStatueSettlementAdapter;
	/**
	 * Shared by the adapter and the click listener, so a row position indexes straight into it.
	 */
	private List<OrderSettlementInfo> list=new ArrayList<>();
	
	
	private RelativeLayout noneLayout;
	private ListView listView;
	private PullToRefreshLayout pullToRefreshLayout;
	
	private String orderId;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(view==null){
			   view=inflater.inflate(R.layout.orderstatuefragments_layout, null);
		}
		// A view can have only one parent, so a cached view still attached elsewhere is detached
		// before it is returned.
		ViewGroup vg=(ViewGroup) view.getParent();
		if(vg!=null){
			container.removeView(view);
		}
		initView();
		// A re-created view starts again at page 1 on an emptied list, so the rows it still holds
		// are not added a second time.
		page=1;
		list.clear();
		getData();
		// The request is already started, but its response arrives asynchronously later and calls
		// notifyDataSetChanged on this adapter.
		orderStatueSettlementAdapter=new OrderStatueSettlementAdapter(getActivity(),list);
		listView.setAdapter(orderStatueSettlementAdapter);
		return view;
	}
	
	private void initView(){
		noneLayout=(RelativeLayout) view.findViewById(R.id.orderstatuefragments_nonelayout);
		pullToRefreshLayout=(PullToRefreshLayout) view.findViewById(R.id.orderstatuefragments_refreshlayout);
		listView=(ListView) pullToRefreshLayout.getPullableView();
		// Only pull-up is used, which is why onRefresh is empty.
		pullToRefreshLayout.setPullDownEnable(false);
		pullToRefreshLayout.setOnPullListener(onPullListener);
		
		listView.setOnItemClickListener(onItemClickListener);
	}

	//上拉加载更多
	PullToRefreshLayout.OnPullListener onPullListener=new PullToRefreshLayout.OnPullListener() {
		
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			
		}
		
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			isLoadingmore=true;
			// With totalPage 3, pulls ask for pages 2 and 3; a fourth pull makes page 4, finishes
			// the spinner and turns pull-up off.
			page++;
			if(page<=totalPage){
				AsyncHttpUtils.getInstence().getAsync(getActivity(), LIST_WHAT, "http://www.orders-api.example/api/order/settlement/list/"+orderId+"-"+page+"-"+page_num, null, asyncInterface);
			}else{
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				pullToRefreshLayout.setPullUpEnable(false);
			}
		}
	};
	
	private void getData(){
		// The host activity must carry Params.ORDER_ID; it is stored because load-more URLs reuse
		// it.
		Intent intent=getActivity().getIntent();
		orderId=intent.getStringExtra(Params.ORDER_ID);
		// The URL ends in orderId-page-size, for example "abc-1-10" for the first page.
		AsyncHttpUtils.getInstence().getAsync(getActivity(), LIST_WHAT,
				"http://www.orders-api.example/api/order/settlement/list/"+orderId+"-"+page+"-"+page_num, null, asyncInterface);
	}
	
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			OrderSettlementInfo orderSettlementInfo=list.get(position);
			String statueId=orderSettlementInfo.getStatue_id();
			Intent details_Intent=new Intent(getActivity(),SettlementOrderDetailsActivity.class);
			// The record's id is passed as the settlement id the details screen loads.
			details_Intent.putExtra(Params.SETTLEMENT_ID,statueId);
			startActivity(details_Intent);
		}
	};
	
	AsyncInterface asyncInterface=new AsyncInterface() {
		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			switch (what){
				case LIST_WHAT:
					Log.i("statuelist",result);
					if(isLoadingmore){
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
					try {
						JSONObject jsonObject=new JSONObject(result);
						String code=jsonObject.optString("code");
						String message=jsonObject.optString("message");
						JSONObject entityObject=jsonObject.optJSONObject("entity");
						// Responses without code "1" or an entity object change nothing on screen.
						if(code.equals("1")&&entityObject!=null){
							totalPage= Integer.valueOf(entityObject.optString("totalpages"));
							// No pages means no records, so the empty layout shows and pull-up is
							// disabled.
							if(totalPage==0){
								noneLayout.setVisibility(View.VISIBLE);
								pullToRefreshLayout.setPullUpEnable(false);
							}else{
								noneLayout.setVisibility(View.GONE);
								pullToRefreshLayout.setPullUpEnable(true);
							}
							JSONArray itemArray=entityObject.optJSONArray("items");
							List<OrderSettlementInfo> child_list=new ArrayList<>();
							// Each item becomes one record from four string fields; optString
							// gives an empty string for a missing field.
							for(int i=0;i<itemArray.length();i++){
								JSONObject itemObject=itemArray.optJSONObject(i);
								String id=itemObject.optString("id");
								String settlementcount= itemObject.optString("settlementcount");
								String settlementvolume=itemObject.optString("settlementvolume");
								String settlementtime=itemObject.optString("settlementtime");
								OrderSettlementInfo orderSettlementInfo=new OrderSettlementInfo();
								orderSettlementInfo.setStatue_id(id);
								orderSettlementInfo.setSettlementcount(settlementcount);
								orderSettlementInfo.setSettlementvolume(settlementvolume);
								orderSettlementInfo.setSettlementtime(settlementtime);
								child_list.add(orderSettlementInfo);
							}
							// Rows are appended, not replaced, so pages accumulate in request
							// order.
							list.addAll(child_list);
							orderStatueSettlementAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}

		@Override
		public void onError(int what, int statucode) {
			// The response can arrive after the fragment has left its activity; returning then
			// avoids a toast with no context.
			if(getActivity()==null){
				return;
			}
			// A failed load-more closes its spinner and steps page back, so the next pull asks for
			// the same page again.
			if(isLoadingmore){
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				page--;
			}
			ToastTip.showToast(getActivity(), getString(R.string.error_tip));
		}
	};
}
