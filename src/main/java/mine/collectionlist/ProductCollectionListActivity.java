/*
 * Shows the user's collected products as a paged list that grows when the user pulls up at the
 * bottom. onCreate builds the views, starts the first page request and registers a receiver. Each
 * successful reply is parsed into MainIntroduceInfo rows and appended to colle_list. The adapter
 * holds that same list by reference, so rows removed by the adapter's unset action and rows
 * removed by the receiver both change one list. Tapping a row records its index and opens product
 * details. Both the title back button and the system back key start MyCollectionListActivity and
 * close this screen.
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
import com.prirarex.panyun.ProductDetailsActivity;
import com.prirarex.panyun.R;

import infos.MainIntroduceInfo;

import java.util.ArrayList;
import java.util.List;

import mine.MyCollectionListActivity;
import mine.collectionlistadapter.ProductCollectionListAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.ExitAppliation;
import utils.Params;
import utils.ToastTip;

public class ProductCollectionListActivity extends Activity{
	private ImageButton back_btn;
	private TextView title_tv;
	private PullToRefreshLayout pullToRefreshLayout;
	private ListView listView;
	/**
	 * Backing list handed to the adapter by reference; rows are only appended here, and are
	 * removed either by MessageReceiver or by the adapter's own unset action.
	 */
	private List<MainIntroduceInfo> colle_list=new ArrayList<>();
	private ProductCollectionListAdapter productCollectionListAdapter;
	/**
	 * Request code passed to AsyncHttpUtils and echoed back as what in the callbacks, so each
	 * callback can tell which request its reply belongs to.
	 */
	private final int PRODUCT_WHAT =0;
	private final int REFRESHPRODUCT_WHAT =1;
	private MessageReceiver mMessageReceiver;
	/**
	 * Index of the row last tapped; MessageReceiver removes the row at this index.
	 */
	private int saveposition;
	
	/**
	 * 1-based page index sent as PageIndex; onLoadMore advances it before requesting, and onError
	 * steps it back so a failed page is asked for again on the next pull.
	 */
	private int page=1;
	/**
	 * Page count from the latest successful reply; it stays 0 until then, so a pull-up before any
	 * reply makes page 2, which is above 0, and loading stops.
	 */
	private int totalPage;
	private int page_num=10;
	private RelativeLayout noneLayout;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collectlist_layout);
		ExitAppliation.getInstance().addActivity(this);
		initView();
		// The reply handler calls notifyDataSetChanged on productCollectionListAdapter, which is
		// only created below; this relies on the reply being delivered after onCreate returns.
		getCollectionListData();
		registerMessageReceiver();
		productCollectionListAdapter=new ProductCollectionListAdapter(this, colle_list);
		listView.setAdapter(productCollectionListAdapter);
	}
	
	private  void initView() {
		back_btn=(ImageButton) findViewById(R.id.title_left);
		title_tv=(TextView) findViewById(R.id.title_center);
		pullToRefreshLayout=(PullToRefreshLayout) findViewById(R.id.collectionlist_refreshlayout);
		listView =(ListView) pullToRefreshLayout.getPullableView();
		noneLayout=(RelativeLayout) findViewById(R.id.collectionlist_nonelayout);
		
		title_tv.setText(getString(R.string.my_collection));
		// Only pull-up paging is used; pulling down to refresh is turned off.
		pullToRefreshLayout.setPullDownEnable(false);
		
		pullToRefreshLayout.setOnPullListener(onPullListener);
		back_btn.setOnClickListener(onClickListener);
		listView.setOnItemClickListener(onItemClickListener);

	}
	
    public void registerMessageReceiver() {  
        mMessageReceiver = new MessageReceiver();  
        IntentFilter filter = new IntentFilter();  
        // The priority only matters for ordered broadcasts; the filter passes only the
        // productiscollection action, which MessageReceiver checks again.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("productiscollection");  
        registerReceiver(mMessageReceiver, filter);  
    }  
 
	AdapterView.OnItemClickListener onItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Remembered so MessageReceiver can drop this row if a productiscollection broadcast
			// with ISCOLLECTION "0" arrives afterwards.
			saveposition=position;
			MainIntroduceInfo mainIntroduceInfo=colle_list.get(position);
			String product_id=mainIntroduceInfo.getId();
			Intent details_Intent = new Intent(ProductCollectionListActivity.this,ProductDetailsActivity.class);
			details_Intent.putExtra(Params.PRODUCT_ID, product_id);
			startActivity(details_Intent);
		}
	};
	
	private void getCollectionListData() {
		RequestParams requestParams=new RequestParams();
		// PageIndex and PageSize ask for one block of page_num (10) items; with page 3 the server
		// is asked for the third block of ten.
		requestParams.put("UserId",Params.getUserId(ProductCollectionListActivity.this));
		requestParams.put("Type", Params.COLLECTION_PRODUCT);
		requestParams.put("PageIndex", page);
		requestParams.put("PageSize", page_num);
		AsyncHttpUtils.getInstence().getAsync(ProductCollectionListActivity.this,PRODUCT_WHAT,"https://www.shop.example/api/favorites/list",requestParams,asyncInterface);
	}
	
	AsyncInterface asyncInterface=new AsyncInterface() {
		
		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			switch (what) {
			case PRODUCT_WHAT:
				// Ends the load-more spinner as succeeded for every reply that reaches here,
				// including the first page and replies whose code is not "1".
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				try {
					JSONObject jsonObject=new JSONObject(result);
					String code=jsonObject.optString("code");
					String message=jsonObject.optString("message");
					JSONObject entityObject=jsonObject.optJSONObject("entity");
					// Only code "1" counts as success; any other code leaves the list unchanged.
					if (code.equals("1")) {
						totalPage=Integer.valueOf(entityObject.optString("totalpages"));
						// Zero pages means nothing is collected: the empty layout is shown,
						// pull-up is disabled and no items are parsed.
						if (totalPage==0) {
							noneLayout.setVisibility(View.VISIBLE);
							pullToRefreshLayout.setPullUpEnable(false);
						}else {
							JSONArray itemArray=entityObject.optJSONArray("items");
							List<MainIntroduceInfo> child_productlist=new ArrayList<MainIntroduceInfo>();
							for (int i = 0; i < itemArray.length(); i++) {
								MainIntroduceInfo mainIntroduceInfo=new MainIntroduceInfo();
								JSONObject itemObject=itemArray.optJSONObject(i);
								String id=itemObject.optString("id");
								String productName=itemObject.optString("name");
								String price=itemObject.optString("price");
								String isFollw=itemObject.optString("isfollow");
								String dictid=itemObject.optString("dictid");
								String dictname=itemObject.optString("dictname");
								String date=itemObject.optString("publishtime");
								String seller=itemObject.optString("shopname");
								// Keeps the five characters at indexes 5 to 9, so a value in
								// yyyy-MM-dd... form becomes MM-dd; the value needs at least ten
								// characters. An empty value or the literal "null" becomes an
								// empty date.
								if (!date.equals("")&&!date.equals("null")) {
									date=date.substring(5, 10);
								}else {
									date="";
								}
								
								mainIntroduceInfo.setId(id);
								mainIntroduceInfo.setProduct_name(productName);
								mainIntroduceInfo.setPrice(price);
								mainIntroduceInfo.setSeller(seller);
								mainIntroduceInfo.setIsfollow(isFollw);
						
								mainIntroduceInfo.setDictId(dictid);
								mainIntroduceInfo.setPlace(dictname);
								mainIntroduceInfo.setDate(date);
								JSONArray productskuArray=itemObject.optJSONArray("productsku");
								if (itemObject.optJSONArray("productsku")!=null) {
									// Counts SKUs flagged ismajor "1" in order: the first fills
									// huifen, the second G_value, the third liufen, and any later
									// major ones are skipped. For flags [1, 0, 1] the first and
									// third SKUs fill huifen and G_value, liufen stays null, and
									// the adapter shows "--" for it. Each text is attrname, a
									// full-width colon, then attrvalue.
									int majorcount=0;
									for (int j = 0; j < productskuArray.length(); j++) {
										JSONObject productskuObject=productskuArray.optJSONObject(j);
										String ismajor=productskuObject.optString("ismajor");
										String attrname=productskuObject.optString("attrname");
										String attrvalue=productskuObject.optString("attrvalue");
										if (ismajor.equals("1")) {
											switch (majorcount) {
											case 0:
											    mainIntroduceInfo.setHuifen(attrname+"："+attrvalue);
												break;
											case 1:
												mainIntroduceInfo.setG_value(attrname+"："+attrvalue);
												break;
											case 2:
												mainIntroduceInfo.setLiufen(attrname+"："+attrvalue);
												break;
											}
											majorcount++;
										}
									}
								}
								child_productlist.add(mainIntroduceInfo);
							}
							// Appends the whole page at once, then refreshes the list a single
							// time.
							colle_list.addAll(child_productlist);
							productCollectionListAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
	
			}
		}
		
		@Override
		public void onError(int what, int statucode) {
			switch (what) {
			case PRODUCT_WHAT:
				// Undoes the increment made in onLoadMore, so the next pull asks for the same page
				// again.
				page--;
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				ToastTip.showToast(ProductCollectionListActivity.this, getString(R.string.error_tip));
				break;
			}
		}
	};
	
	PullToRefreshLayout.OnPullListener onPullListener=new PullToRefreshLayout.OnPullListener() {
		
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		
		}
		
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// Example with totalPage 3: pulls request pages 2 and 3; the next pull makes page 4,
			// which is past the end, so loading finishes with state 2 and pull-up is turned off.
			page++;
			if (page<=totalPage) {
				getCollectionListData();
			}else {
				pullToRefreshLayout.loadmoreFinish(2);
				pullToRefreshLayout.setPullUpEnable(false);
			}
		}
	};
	
	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Goes back by explicitly starting MyCollectionListActivity and finishing this screen,
			// the same as onBackPressed.
			Intent back_Intent = new Intent(ProductCollectionListActivity.this,MyCollectionListActivity.class);
			startActivity(back_Intent);
			finish();
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerMessageReceiver, which is called in onCreate.
		unregisterReceiver(mMessageReceiver);  
	}
	
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
		Intent back_Intent = new Intent(ProductCollectionListActivity.this,MyCollectionListActivity.class);
		startActivity(back_Intent);
		finish();
	}
	
	  public class MessageReceiver extends BroadcastReceiver {  
	        @Override  
	        public void onReceive(Context context, Intent intent) {  
	        	// Removes the remembered row only when ISCOLLECTION is "0"; any other value,
	        	// including a missing extra, leaves the list alone.
	        	if ("productiscollection".equals(intent.getAction())) {
	        		if ("0".equals(intent.getStringExtra(Params.ISCOLLECTION))) {
						colle_list.remove(saveposition);
						productCollectionListAdapter.notifyDataSetChanged();
					}
				}
	        } 
	  }

}
