/*
 * Shows the user's collected managers as a paged list fetched from a favorites endpoint, appending
 * each page to one list that backs the adapter. onCreate builds the views, requests page 1,
 * registers a broadcast receiver and then binds the adapter. Pulling up requests further pages
 * until the server's total page count is reached. Tapping a row opens that manager's details and
 * remembers its position, so a later "manageriscollection" broadcast carrying "0" can remove that
 * row. Both the back key and the title's left button start the parent collection screen and finish
 * this one.
 */
package mine.collectionlist;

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
import com.prirarex.panyun.R;

import infos.ManagerListInfo;

import java.util.ArrayList;
import java.util.List;

import mine.MyCollectionListActivity;
import adapters.TradeAreaManagerListAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import search.ManagerDetailsNewActivity;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.ExitAppliation;
import utils.Params;
import utils.ToastTip;

public class ManagerCollectionListActivity extends Activity {

	private ImageButton back_btn;
	private TextView title_tv;
	private RelativeLayout noneLayout;
	
	private PullToRefreshLayout pullToRefreshLayout;
	private ListView listView;
	
	private TradeAreaManagerListAdapter managerCollectionListAdapter;
	
	/**
	 * Set from "totalpages" on each successful response; it stays 0 until then, so a load-more
	 * before the first success stops paging.
	 */
	private int totalPage;
	/**
	 * Shared with the adapter: responses append to it and the receiver removes from it, each
	 * followed by notifyDataSetChanged.
	 */
	private List<ManagerListInfo> list = new ArrayList<ManagerListInfo>();
	
	//广播
    private MessageReceiver mMessageReceiver;
    /**
     * Index of the last tapped row, which the receiver later removes.
     */
    private int saveposition;
    
    //AsyncHttpUtils
    private final int PRODUCT_WHAT = 0;
    
	/**
	 * One-based page index: onLoadMore raises it before requesting, and onError lowers it so the
	 * next pull asks for the same page again.
	 */
	private int page = 1;
	private int page_num = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collectlist_layout);
		ExitAppliation.getInstance().addActivity(this);
		initView();
		getCollectionListData();
		registerMessageReceiver();
		managerCollectionListAdapter = new TradeAreaManagerListAdapter(ManagerCollectionListActivity.this, list);
        listView.setAdapter(managerCollectionListAdapter);
	}
	
	private void initView(){
		back_btn = (ImageButton)findViewById(R.id.title_left);
		title_tv = (TextView)findViewById(R.id.title_center);
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.collectionlist_refreshlayout);
		listView = (ListView) pullToRefreshLayout.getPullableView();
		noneLayout = (RelativeLayout)findViewById(R.id.collectionlist_nonelayout);
		
		title_tv.setText(getString(R.string.my_collection));
		
		//设置可以上拉加载更多
		pullToRefreshLayout.setPullDownEnable(false);
		pullToRefreshLayout.setOnPullListener(onPullListener);
		back_btn.setOnClickListener(onClickListener);
		listView.setOnItemClickListener(onItemClickListener);
	}
	
	public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // High priority lets this receiver run before lower-priority receivers of the same ordered
        // broadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("manageriscollection");
        registerReceiver(mMessageReceiver, filter);
    }
	
    /**
     * Sends the current page and page size; the reply arrives in asyncInterface under
     * PRODUCT_WHAT.
     */
    private void getCollectionListData(){
		RequestParams params = new RequestParams();
		params.put("UserId", Params.getUserId(ManagerCollectionListActivity.this));
		params.put("Type", Params.COLLECTION_MANAGER);
		params.put("PageIndex", page);
		params.put("PageSize", page_num);
		AsyncHttpUtils.getInstence().getAsync(ManagerCollectionListActivity.this, PRODUCT_WHAT, "https://www.marketsite.example/api/favorites/list", params, asyncInterface);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(mMessageReceiver);
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling and reopens the parent screen explicitly, matching
		// the title button.
		Intent back_Intent = new Intent(ManagerCollectionListActivity.this,MyCollectionListActivity.class);
		startActivity(back_Intent);
		finish();
	}

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Saved so the receiver can remove this row if the details screen reports it
			// uncollected.
			saveposition = position;
			ManagerListInfo managerListInfo = list.get(position);
			String manager_id = managerListInfo.getManager_id();
			Intent intent = new Intent(ManagerCollectionListActivity.this,ManagerDetailsNewActivity.class);
			intent.putExtra(Params.MANAGER_ID, manager_id);
			startActivity(intent);
		}

    	
    };
	AsyncInterface asyncInterface = new AsyncInterface() {
		
		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			switch (what) {
			case PRODUCT_WHAT:
				// Ends the load-more indicator before parsing, so it stops even when the body
				// holds no entity or a non-"1" code.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					JSONObject entityObject = jsonObject.optJSONObject("entity");
					// No entity means nothing to show: the empty layout appears and further paging
					// is switched off.
					if(entityObject == null){
						noneLayout.setVisibility(View.VISIBLE);
						pullToRefreshLayout.setPullUpEnable(false);
					}else{
						if(code.equals("1")){
							// Refreshed on every page, so the paging limit follows the server's
							// latest count.
							totalPage = Integer.valueOf(entityObject.optString("totalpages"));
							List<ManagerListInfo> child_list = new ArrayList<ManagerListInfo>();
							if(entityObject.optJSONArray("items") != null){
								JSONArray itemArray = entityObject.optJSONArray("items");
								for(int i = 0;i < itemArray.length();i++){
									JSONObject arrayObject = itemArray.optJSONObject(i);
									String id = arrayObject.optString("id");
									String name = arrayObject.optString("name");
									String introduction = arrayObject.optString("introduction");
									String headimg = arrayObject.optString("headimg");
									ManagerListInfo managerListInfo = new ManagerListInfo();
									managerListInfo.setManager_id(id);
									managerListInfo.setManager_name(name);
									managerListInfo.setIntroduction(introduction);
									// The server gives a relative image path, which is prefixed
									// with the image host here.
									managerListInfo.setHead_img("http://img.marketsite.example"+headimg);
									child_list.add(managerListInfo);
								}
								// Appends rather than replaces, so earlier pages stay visible
								// above the new one.
								list.addAll(child_list);
								managerCollectionListAdapter.notifyDataSetChanged();
							}
						}else{
							// A non-"1" code shows the server's message and leaves the list
							// unchanged.
							ToastTip.showToast(ManagerCollectionListActivity.this, message);
						}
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
			switch (what) {
			case PRODUCT_WHAT:
				// Undoes the increment from onLoadMore, so a failed page is requested again on the
				// next pull.
				page--;
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				ToastTip.showToast(ManagerCollectionListActivity.this, getString(R.string.error_tip));
				break;

			default:
				break;
			}
		}
	};
	
	//监听事件
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent back_Intent = new Intent(ManagerCollectionListActivity.this,MyCollectionListActivity.class);
			startActivity(back_Intent);
			finish();
		}
	};
	
	//刷新接口监听
  	PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {
		
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

		}
		
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// With totalPage 3 and page 3, page becomes 4, which exceeds 3, so no request is sent
			// and pull-up is disabled.
			page++;
			if(page <= totalPage){
				getCollectionListData();
			}else{
				pullToRefreshLayout.loadmoreFinish(2);
				pullToRefreshLayout.setPullUpEnable(false);
			}
		}
	};


	//广播接收器
    public class MessageReceiver extends BroadcastReceiver {
    	 
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("manageriscollection".equals(intent.getAction())) {
            	String keyData = intent.getStringExtra(Params.ISCOLLECTION);
            	// Only "0" removes the row; any other value leaves the list as it is.
            	if("0".equals(keyData)){
					list.remove(saveposition);
					managerCollectionListAdapter.notifyDataSetChanged();
				}
            }
        }
    }
}
