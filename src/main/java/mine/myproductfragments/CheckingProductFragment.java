/*
 * Shows a paged list of the user's products from the publiclist endpoint, keeping only items whose
 * status maps to Params.PRODUCT_WAITDO or Params.PRODUCT_CANCLE. onCreateView and onStart both
 * reset to page 1 and call getData, and asyncInterface parses each response into MyProductInfo
 * objects appended to the list the adapter shows. Pull-up on the PullToRefreshLayout calls
 * onLoadMore, which advances page until totalPage is passed. The fields page, totalPage, isrefresh
 * and isloadmore are shared by these callbacks and decide whether a response replaces or extends
 * the list.
 */
package mine.myproductfragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.prirarex.panyun.R;

import infos.MyProductInfo;

import java.util.ArrayList;
import java.util.List;

import mine.myproductandbuyadapters.MyProductListAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.Params;
import utils.ToastTip;

public class CheckingProductFragment extends Fragment{
	private View view;
	private MyProductListAdapter myProductListAdapter;
	/**
	 * Request code passed to getAsync and matched in onSuccess; a response carrying any other code
	 * falls through the switch and is ignored.
	 */
	private final int GETDATA=0;

	/**
	 * Shared with the adapter, so it is changed in place and followed by notifyDataSetChanged
	 * rather than replaced.
	 */
	private List<MyProductInfo> list=new ArrayList<MyProductInfo>();
	private ListView listView;
	private RelativeLayout none_Layout;
	/**
	 * 1-based page sent in the request, with page_num as the page size; page 2 builds the path
	 * suffix 0-2-10.
	 */
	private int page=1;
	private int page_num=10;
	/**
	 * Page count from the last successful response; onLoadMore compares page against it.
	 */
	private int totalPage;
	/**
	 * isrefresh makes a successful response clear the list before appending; isloadmore marks that
	 * a pull-up has happened, so its spinner gets closed.
	 */
	private boolean isrefresh=false;
	private boolean isloadmore=false;
	private PullToRefreshLayout pullToRefreshLayout;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in the field and reused when the fragment's view is created
		// again.
		if(view==null){
			view=inflater.inflate(R.layout.myproductfragment_layout,null);
		}
		ViewGroup viewGroup=(ViewGroup) view.getParent();
		// A View can have only one parent, so a cached view that is still attached is removed
		// through container before it is returned.
		if(viewGroup!=null){
			container.removeView(view);
		}
		initView();
		// A re-created view asks for page 1, as onStart does, not the page the last pull reached.
		page=1;
		getData();
		myProductListAdapter=new MyProductListAdapter(getActivity(),list);
		listView.setAdapter(myProductListAdapter);
		return view;
	}
	/***
	 * 网络请求
	 */
	private void getData() {
		// The path is built from page and page_num at call time, so callers set page first; the
		// result comes back to asyncInterface under GETDATA.
		AsyncHttpUtils.getInstence().getAsync(getActivity(),GETDATA, "http://www.market.example/api/my/product/publiclist/0-"+page+"-"+page_num,null,asyncInterface);
	}

	AsyncInterface asyncInterface=new AsyncInterface() {
		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			switch (what){
				case GETDATA:
					DialogTool.dissDialog();
					// Closing the pull-up spinner happens before parsing, so it runs even when the
					// body fails to parse.
					if(isloadmore){
						pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
					}
					List<MyProductInfo> child_list;
					try {
						JSONObject jsonObject=new JSONObject(result);
						String code=jsonObject.optString("code");
						String message=jsonObject.optString("message");
						JSONObject entityObject=jsonObject.optJSONObject("entity");
						if(code.equals("1")){
							// Integer.valueOf needs totalpages to be numeric text.
							totalPage=Integer.valueOf(entityObject.optString("totalpages"));
							// Both the empty layout and pull-up are set on every successful
							// response, so a later non-empty result restores them.
							if(totalPage==0){
								none_Layout.setVisibility(View.VISIBLE);
								pullToRefreshLayout.setPullUpEnable(false);
							}else{
								none_Layout.setVisibility(View.GONE);
								pullToRefreshLayout.setPullUpEnable(true);
							}
							JSONArray itemArray=entityObject.optJSONArray("items");
							if(itemArray!=null){
								child_list=new ArrayList<MyProductInfo>();
								for(int i=0;i<itemArray.length();i++){
									JSONObject itemObject=itemArray.optJSONObject(i);
									String id=itemObject.optString("id");
									String productName=itemObject.optString("name");
									String date=itemObject.optString("createdtime");
									String price=itemObject.optString("price");
									String statue=itemObject.optString("status");
									String categoryname=itemObject.optString("categoryname");
									// Status 0 and 1 are relabelled to the Params constants; any
									// other status is left as is and then dropped by the check
									// below unless it already equals one of them.
									if(statue.equals("0")){
										statue= Params.PRODUCT_WAITDO;
									}else if (statue.equals("1")){
										statue= Params.PRODUCT_CANCLE;
									}
									if(statue.equals(Params.PRODUCT_WAITDO)||statue.equals(Params.PRODUCT_CANCLE)){
										MyProductInfo myProductInfo = new MyProductInfo();
										myProductInfo.setProductId(id);
										myProductInfo.setProductName(productName);
										// Keeps characters 5 through 9 of createdtime, so the
										// value needs at least 10 characters.
										myProductInfo.setDate(date.substring(5, 10));
										myProductInfo.setPrice(price);
										myProductInfo.setStatue(statue);
										myProductInfo.setCategoryname(categoryname);
										myProductInfo.setType("0");
										JSONArray productskuArray=itemObject.optJSONArray("productsku");
										// Only SKU entries with ismajor 1 are used, in array
										// order: the first fills setHuifen, the second setG_value,
										// the third setLiufen, and any later ones are counted but
										// not stored.
										if(itemObject.optJSONArray("productsku")!=null){
											int majorcount=0;
											for(int k=0;k<productskuArray.length();k++){
												JSONObject productskuObject=productskuArray.optJSONObject(k);
												String ismajor=productskuObject.optString("ismajor");
												String attrname=productskuObject.optString("name");
												String attrvalue=productskuObject.optString("value");
												// optString yields the text null for a JSON null
												// value, which is shown as a dash instead.
												if(attrname.equals("null")){
													attrname="-";
												}
												if(attrvalue.equals("null")){
													attrvalue="-";
												}

												if(ismajor.equals("1")){
													switch(majorcount){
														case 0:
															myProductInfo.setHuifen(attrname+attrvalue);
															break;
														case 1:
															myProductInfo.setG_value(attrname+attrvalue);
															break;
														case 2:
															myProductInfo.setLiufen(attrname+attrvalue);
															break;
													}
													majorcount++;
												}
											}
										}
										child_list.add(myProductInfo);
									}
								}
								// After onStart's refresh the old rows are dropped; during
								// load-more the new page is added after what is already shown.
								if(isrefresh){
									list.clear();
								}
								list.addAll(child_list);
								myProductListAdapter.notifyDataSetChanged();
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
			DialogTool.dissDialog();
			// Returns when the fragment is no longer attached, since getString and the toast need
			// its Activity.
			if(getActivity()==null){
				return;
			}
			// A failed load-more (not since replaced by onStart's refresh) closes its spinner and
			// steps page back, so the next pull asks for the same page again.
			if(isloadmore&&!isrefresh){
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				page--;
			}
			ToastTip.showToast(getActivity(), getString(R.string.error_tip));
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// Each start reloads from page 1 and, through isrefresh, replaces the list contents.
		isrefresh=true;
		page=1;
		getData();
	}

	private void initView() {
		none_Layout=(RelativeLayout) view.findViewById(R.id.myproduct_nonelayout);
		pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.myproduct_refreshlayout);
		listView = (ListView) pullToRefreshLayout.getPullableView();
		// Only pull-up is used; onRefresh below is empty.
		pullToRefreshLayout.setPullDownEnable(false);
		pullToRefreshLayout.setOnPullListener(onPullListener);
	}

// 添加下拉刷新监听器
	PullToRefreshLayout.OnPullListener onPullListener=new PullToRefreshLayout.OnPullListener() {
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		}
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			isloadmore=true;
			isrefresh=false;
			// With totalPage 3 and page 3, a pull makes page 4, so no request is sent; the spinner
			// closes and pull-up stays off until a successful response with totalPage above 0
			// turns it back on.
			page++;
			if(page<=totalPage){
				getData();
			}else{
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				pullToRefreshLayout.setPullUpEnable(false);
			}
		}
	};
}
