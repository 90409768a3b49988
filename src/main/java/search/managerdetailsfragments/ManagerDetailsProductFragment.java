/*
 * Shows a paged list of one agent's products, fetched over HTTP with the AgentId taken from the
 * hosting activity's intent. onCreateView sends the first page request and binds an adapter over
 * intro_list, and the asyncInterface callbacks parse each response and append its items to that
 * list. A pull-up gesture advances page and requests the next page until totalPage is reached. A
 * row click opens ProductDetailsActivity and records the row, and ProReceiver later writes a
 * follow flag from a "productiscollection" broadcast into that recorded row.
 */
package search.managerdetailsfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.ProductDetailsActivity;
import com.prirarex.panyun.R;

import syravo.MainIntroduceListAdapter;

import infos.MainIntroduceInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.Params;
import utils.ToastTip;

public class ManagerDetailsProductFragment extends Fragment{

    /**
     * Kept across view recreations, so the same inflated tree and its list contents are reused
     * rather than inflated again.
     */
    private View view;
    private ListView listView;
    private RelativeLayout noneLayout;
    private PullToRefreshLayout pullToRefreshLayout;
    private MainIntroduceListAdapter managerDetailsproductAdapter;//adapter
    private ProReceiver proReceiver;
    /**
     * Index of the last clicked row; ProReceiver writes the follow state into the row at this
     * index.
     */
    private int saveposition;
    /**
     * Backing list shared by every adapter created here; pages are appended to it and the shown
     * code never clears it.
     */
    private List<MainIntroduceInfo> intro_list = new ArrayList<MainIntroduceInfo>();
    /**
     * Tag passed with the request and handed back to onSuccess and onError to pick the branch that
     * handles it.
     */
    private final int PRODUCT_WHAT = 0;//产品
    private String manager_id;
    /**
     * One-based page index sent as PageIndex; load-more raises it before requesting, and a failed
     * load-more lowers it again.
     */
    private int page = 1;
    private int page_num = 10;
    /**
     * Page count from the last successful response; it stays 0 until a response arrives.
     */
    private int totalPage;
    /**
     * Set on the first pull-up and never cleared, so every later response or failure also ends the
     * load-more indicator.
     */
    private boolean isLoadingmore = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        if(view == null){
            view = inflater.inflate(R.layout.managerdetailsproduct_layout, null);
        }
        ViewGroup viewGroup = (ViewGroup) view.getParent();
         // A view can have only one parent, so a reused view that is still attached is removed
         // through container before it is returned.
         if(viewGroup!=null){
             container.removeView(view);
         }
        Log.i("product","creat");
        // Runs on every view creation, looking up the widgets again and rereading manager_id from
        // the activity intent.
        initView();
        // The request is sent before the adapter exists; this relies on the response arriving
        // asynchronously, after the adapter below is set. Only an empty list asks: a recreated
        // view keeps the rows it already shows.
        if (intro_list.isEmpty()) {
            getManagerProductData();
        }
        if (proReceiver == null) {
            registerMessageReceiver();
        }
        // A new adapter over the existing intro_list shows already loaded rows at once.
        managerDetailsproductAdapter = new MainIntroduceListAdapter(getActivity(),intro_list);
        listView.setAdapter(managerDetailsproductAdapter);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Every start binds yet another adapter over the same list; notifyDataSetChanged in
        // onSuccess reaches whichever adapter was set last.
        managerDetailsproductAdapter = new MainIntroduceListAdapter(getActivity(),intro_list);
        listView.setAdapter(managerDetailsproductAdapter);
    }

    private void initView(){

        pullToRefreshLayout = (PullToRefreshLayout)view.findViewById(R.id.managerdetailsproduct_refreshlayout);
        // The list is the pullable child of the refresh layout, so pull gestures on it trigger
        // onPullListener.
        listView = (ListView)pullToRefreshLayout.getPullableView();
        noneLayout = (RelativeLayout)view.findViewById(R.id.managerdetailsproduct_nonelayout);
              // Only pull-up loading is used; pull-down refresh is disabled, which is why
              // onRefresh is empty.
              pullToRefreshLayout.setPullDownEnable(false);
        pullToRefreshLayout.setOnPullListener(onPullListener);
        listView.setOnItemClickListener(onItemClickListener);
        Intent intent = getActivity().getIntent();
        manager_id = intent.getStringExtra(Params.MANAGER_ID);

        Log.i("fragment_managerid",manager_id);

    }
    public void registerMessageReceiver() {
        proReceiver = new ProReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority only affects delivery order for ordered broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // This action string has to match the sender's action and the check in onReceive.
        filter.addAction("productiscollection");
        getActivity().registerReceiver(proReceiver, filter);
    }
    private void getManagerProductData(){
        // With the current fields, the second page request sends PageIndex=2 and PageSize=10 for
        // this AgentId.
        RequestParams requestParams = new RequestParams();
        requestParams.put("AgentId",manager_id);
        requestParams.put("Type", Params.MANAGER_PRODUCT);
        requestParams.put("PageIndex",page);
        requestParams.put("PageSize",page_num);
        // The call returns at once; the response reaches asyncInterface tagged with PRODUCT_WHAT.
        AsyncHttpUtils.getInstence().getAsync(getActivity(),
                PRODUCT_WHAT,
                "http://www.shop.example/api/store/products/byagentid",
                requestParams,
                asyncInterface);

}
    /**
     * item的点击事件
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Recorded so that a later "productiscollection" broadcast updates this row's follow
            // flag.
            saveposition = position;
            MainIntroduceInfo mainIntroduceInfo = intro_list.get(position);
            String product_id = mainIntroduceInfo.getId();

            Intent details_Intent = new Intent(getActivity(), ProductDetailsActivity.class);
            details_Intent.putExtra(Params.PRODUCT_ID,product_id);
            startActivity(details_Intent);
        }
    };
    /**
     * 上拉加载更多
     */
    PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            isLoadingmore = true;
            // Example: with totalPage 3 and pages 1 to 3 loaded, the next pull makes page 4, sends
            // no request, ends the indicator as a success and turns pull-up off.
            page++;
            if(page<=totalPage) {
                getManagerProductData();
            }else{
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                pullToRefreshLayout.setPullUpEnable(false);
            }
        }
    };

    /**
     * 访问网络的接口
     */
    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what){
                case PRODUCT_WHAT:
                {
                    Log.i("managerpro",result);
                    if(isLoadingmore){
                        // The indicator is finished before parsing, so a JSONException below still
                        // leaves it stopped.
                        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optString yields an empty string when a key is absent, so a missing code
                        // fails the check below and the list is left unchanged.
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if(code.equals("1")){
                            totalPage = Integer.valueOf(entityObject.optString("totalpages"));
                            // No pages means no products: the empty-state layout is shown and
                            // pull-up is disabled.
                            if(totalPage == 0){
                                noneLayout.setVisibility(View.VISIBLE);
                                pullToRefreshLayout.setPullUpEnable(false);
                            }else{
                                noneLayout.setVisibility(View.GONE);
                                pullToRefreshLayout.setPullUpEnable(true);
                            }
                            JSONArray itemArray = entityObject.optJSONArray("items");
                                List<MainIntroduceInfo> child_productlist = new ArrayList<MainIntroduceInfo>();
                                for(int i=0;i<itemArray.length();i++){
                                    MainIntroduceInfo mainIntroduceInfo = new MainIntroduceInfo();
                                    JSONObject itemObject = itemArray.optJSONObject(i);
                                    String id = itemObject.optString("id");
                                    String productName = itemObject.optString("name");
                                    String price = itemObject.optString("price");
                                    String isFollw = itemObject.optString("isfollow");
                                    String dictid = itemObject.optString("dictid");
                                    String dictname = itemObject.optString("dictname");
                                    String date = itemObject.optString("publishtime");
                                    String seller = itemObject.optString("shopname");
                                    mainIntroduceInfo.setId(id);
                                    mainIntroduceInfo.setProduct_name(productName);
                                    mainIntroduceInfo.setPrice(price);
                                    mainIntroduceInfo.setSeller(seller);
                                    mainIntroduceInfo.setIsfollow(isFollw);
                                    mainIntroduceInfo.setDictId(dictid);
                                    mainIntroduceInfo.setPlace(dictname);
                                    mainIntroduceInfo.setDate(date);
                                    JSONArray productskuArray = itemObject.optJSONArray("productsku");
                                    // An item without a productsku array keeps its attribute
                                    // fields unset.
                                    if(itemObject.optJSONArray("productsku")!=null){
                                        // Only entries whose ismajor is "1" are counted. Example:
                                        // for skus [major A, plain B, major C], A goes to
                                        // setHuifen and C to setG_value. A fourth major entry
                                        // matches no case and is dropped.
                                        int majorcount = 0;
                                        for(int j=0;j<productskuArray.length();j++) {
                                            JSONObject productskuObject = productskuArray.optJSONObject(j);
                                            String ismajor = productskuObject.optString("ismajor");
                                            String attrname  = productskuObject.optString("attrname");
                                            String attrvalue = productskuObject.optString("attrvalue");

                                            if(ismajor.equals("1")){
                                                switch (majorcount){
                                                    case 0:
                                                        // Label and value are joined with a full-width
                                                        // colon.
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
                            // New items go after the existing rows, so pages appear in the order
                            // their responses arrive.
                            intro_list.addAll(child_productlist);
                            managerDetailsproductAdapter.notifyDataSetChanged();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

        @Override
        public void onError(int what, int statucode) {
            // A response that arrives after the fragment has left its activity is ignored, since
            // getString and the toast need the activity.
            if (getActivity() == null) {
                return;
            }
            // A failed load-more steps page back, so the next pull asks for the same page again.
            if(isLoadingmore){
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                page--;
            }
            // The same error toast is shown for the first load and for load-more failures.
            ToastTip.showToast(getActivity(), getString(R.string.error_tip));
        }
    };
    /**
     * 自定义广播机制
     */
    public  class ProReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("productiscollection".equals(intent.getAction()))
            {
                String messge = intent.getStringExtra(Params.ISCOLLECTION);
                // The guard skips empty lists; otherwise the update goes to the row recorded by
                // the last click.
                if(intro_list.size()>0){
                    intro_list.get(saveposition).setIsfollow(messge);
                    managerDetailsproductAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, which registers only with the first view,
        // as this runs once per fragment; an instance added again registers anew.
        getActivity().unregisterReceiver(proReceiver);
        // Cleared so that a new view of a re-added fragment registers a receiver again.
        proReceiver = null;
    }
}
