/*
 * Shows one shop's purchase records as a paged list. onCreateView inflates and caches the layout,
 * reads the shop id from the host activity's intent and requests page one. The shared
 * asyncInterface callback turns each page into MainHotInfo rows and appends them to hot_list,
 * which the adapter draws. Pulling up advances page and requests the next page until totalPage is
 * passed. Tapping a row saves its position and opens the details screen, and a later
 * "buyiscollection" broadcast writes the new follow state into the row at that saved position.
 */
package search.companydetailsfragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.CoalBuyInfoDetailsActivity;
import com.prirarex.panyun.R;

import syravo.CoalBuyInfoListAdapter;

import infos.MainHotInfo;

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
import utils.TimeChange;

/**
 * Keeps its view, rows and page counter in fields that outlive view recreation, so returning to
 * this fragment reuses the loaded rows instead of fetching page one again.
 */
public class CompanyDetailsbuyinfoFragment extends Fragment {
    //上下拉刷新控件
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Not a separate view in the layout: initView takes it from the refresh layout's pullable
     * child, so scrolling it is what triggers load-more.
     */
    private ListView listView;

    /**
     * Made visible only when a successful reply reports zero pages, and hidden again by any reply
     * with pages.
     */
    private RelativeLayout noneLayout;
    /**
     * Inflated on the first onCreateView only; later calls reuse this same tree, which may still
     * be attached to the previous container.
     */
    private View view;
    private int saveposition;//保存点击的位置信息，用于当点击收藏后返回回来收藏状态改变

    /**
     * Passed as the request code to getAsync and handed back to onSuccess and onError, so the
     * shared callback can tell a first-page load from a load-more.
     */
    private final int PRODUCT_WHAT=0;
    private final int LOADINGMORE_WHAT=1;

    /**
     * Backing list for every adapter this fragment creates; both success branches append to it and
     * the receiver edits it in place, and the shown code never clears it.
     */
    private List<MainHotInfo> hot_list=new ArrayList<MainHotInfo>();
    private CoalBuyInfoListAdapter coalBuyInfoListAdapter;

    /**
     * Read from the host activity's intent in initView and sent as ShopId with every page request.
     */
    private String shop_id;
    /**
     * One-based page index, incremented before each load-more request and decremented again when
     * that request fails.
     */
    private int page=1;
    /**
     * Fixed page size sent as PageSize with every request.
     */
    private int page_num=10;
    /**
     * Server's page count, rewritten by each successful reply; it is 0 until the first reply
     * arrives, so a pull-up before then takes the no-more-pages branch.
     */
    private int totalPage;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only while view is null is what lets the cached tree, and the rows it shows,
        // survive a view teardown.
        if (view==null){
            view=inflater.inflate(R.layout.managerdetailsbuyinfo_layout, null);
        }
        //缓存的view需要判断是否已加载在其他的parent中，否则报错
        ViewGroup viewGroup=(ViewGroup)view.getParent();
        if(viewGroup!=null){
            viewGroup.removeView(view);
        }
        // initView must run before getProductData, because the request uses shop_id, which
        // initView reads from the activity intent. Only an empty list sends the first-page
        // request, and only the first view registers the receiver, so a recreated view keeps its
        // rows.
        initView();
        if (hot_list.isEmpty()){
            getProductData();
        }
        if (mMessageReceiver==null){
            registerMessageReceiver();
        }
        // The adapter is given hot_list itself; the callbacks append to that list and call
        // notifyDataSetChanged on whichever adapter is current at that moment.
        coalBuyInfoListAdapter=new CoalBuyInfoListAdapter(getActivity(), hot_list);
        listView.setAdapter(coalBuyInfoListAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Rebinds a fresh adapter over hot_list each time the fragment starts, for example on
        // returning from the details screen, so the list redraws from the current rows.
        coalBuyInfoListAdapter=new CoalBuyInfoListAdapter(getActivity(), hot_list);
        listView.setAdapter(coalBuyInfoListAdapter);
    }

    /**
     * Pull-down is switched off here, so only load-more can fire and the empty onRefresh is never
     * reached through the layout. The shop id comes from the host activity's intent, so this
     * fragment depends on that activity carrying the Params.COMPANYCOLLECT_ID extra.
     */
    private void initView(){
        pullToRefreshLayout=(PullToRefreshLayout)view.findViewById(R.id.managerdetailsbuyinfo_refreshlayout);
        listView=(ListView)pullToRefreshLayout.getPullableView();
        noneLayout=(RelativeLayout)view.findViewById(R.id.managerdetailsbuyinfo_nonelayout);
        pullToRefreshLayout.setPullDownEnable(false);
        pullToRefreshLayout.setOnPullListener(onPullListener);
        listView.setOnItemClickListener(onBuyInfoItemClickListener);
        Intent intent=getActivity().getIntent();
        shop_id=intent.getStringExtra(Params.COMPANYCOLLECT_ID);
    }


    //listiview监听
    AdapterView.OnItemClickListener onBuyInfoItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tap position is used directly as a hot_list index, both here and later by
            // MessageReceiver when the details screen reports a follow change.
            saveposition=position;
            MainHotInfo mainHotInfo=hot_list.get(position);
            String product_id=mainHotInfo.getProduct_id();
            Intent details_Intent=new Intent(getActivity(), CoalBuyInfoDetailsActivity.class);
            details_Intent.putExtra(Params.PRODUCT_ID, product_id);
            startActivity(details_Intent);
        }
    };


    /**
     * 自定义刷新接口回调
     */
    PullToRefreshLayout.OnPullListener onPullListener=new PullToRefreshLayout.OnPullListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // page is advanced before the check. Example with totalPage 3: after page 1 a pull
            // makes page 2, which is at most 3, so it is requested; after page 3 a pull makes page
            // 4, so the indicator closes as SUCCEED and pull-up is switched off. If the request
            // fails, onError steps page back.
            page++;
            if (page<=totalPage){
                loadingMoreProductData();
            }else{
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                pullToRefreshLayout.setPullUpEnable(false);
            }

        }
    };



    /**
     * 采购信息广播接收器
     */
    private MessageReceiver mMessageReceiver;
    /**
     * Registers on the host activity for the "buyiscollection" action; the priority only affects
     * ordered broadcasts. The receiver stays registered until onDestroy unregisters it.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("buyiscollection");
        getActivity().registerReceiver(mMessageReceiver, filter);
    }



    /**
     * 获取采购信息数据
     */
    private void getProductData(){
        // Builds the same query as loadingMoreProductData, reading page at call time; only the
        // request code differs, so the callback decides whether a load-more indicator must be
        // closed.
        RequestParams requestParams=new RequestParams();
        requestParams.put("ShopId", shop_id);
        requestParams.put("Type", Params.BUYINFO);
        requestParams.put("PageIndex", page);
        requestParams.put("PageSize", page_num);
        AsyncHttpUtils.getInstence().getAsync(getActivity(), PRODUCT_WHAT, "http://www.trade-portal.example/api/store/products/byshopid", requestParams, asyncInterface);
    }
    private void loadingMoreProductData(){
        RequestParams requestParams=new RequestParams();
        requestParams.put("ShopId", shop_id);
        requestParams.put("Type", Params.BUYINFO);
        requestParams.put("PageIndex", page);
        requestParams.put("PageSize", page_num);
        AsyncHttpUtils.getInstence().getAsync(getActivity(), LOADINGMORE_WHAT, "http://www.trade-portal.example/api/store/products/byshopid", requestParams, asyncInterface);
    }


    /**
     * 网络请求回调处理
     */
    AsyncInterface asyncInterface=new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            // Both branches expect an object with a code, where "1" means success, and an entity
            // holding totalpages as a string and an items array; any other code leaves the list
            // and the indicators as they are.
            switch (what) {
                case PRODUCT_WHAT:
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        String code=jsonObject.optString("code");
                        String message=jsonObject.optString("message");
                        JSONObject entityObject=jsonObject.optJSONObject("entity");
                        if (code.equals("1")){
                            // Page count is re-read on every successful reply; zero shows the
                            // empty layout and blocks pull-up, any other value hides it and allows
                            // pull-up.
                            totalPage=Integer.valueOf(entityObject.optString("totalpages"));
                            if (totalPage==0){
                                noneLayout.setVisibility(View.VISIBLE);
                                pullToRefreshLayout.setPullUpEnable(false);
                            }else{
                                noneLayout.setVisibility(View.GONE);
                                pullToRefreshLayout.setPullUpEnable(true);
                            }
                            // Each item becomes one MainHotInfo, with the logo path appended to
                            // the fixed image host prefix, and the whole page is collected before
                            // any row is added to hot_list.
                            JSONArray itemArray=entityObject.optJSONArray("items");
                            List<MainHotInfo> child_productlist=new ArrayList<MainHotInfo>();
                            for (int i=0;i<itemArray.length();i++){
                                JSONObject itemObject=itemArray.optJSONObject(i);
                                String id=itemObject.optString("id");
                                String name=itemObject.optString("name");
                                String shopName=itemObject.optString("shopname");
                                String logo=itemObject.optString("logo");
                                String dictname=itemObject.optString("dictname");
                                String dictid=itemObject.optString("dictid");
                                String sellercount=itemObject.optString("sellercount");
                                String coaltype=itemObject.optString("categoryname");
                                String needcount=itemObject.optString("purchasecount");
                                String date=itemObject.optString("publishtime");
                                String isfollow=itemObject.optString("isfollow");
                                String begintime=itemObject.optString("begintime");
                                String endtime=itemObject.optString("endtime");
                                // currenttime is in seconds and is compared directly with the
                                // values TimeChange.getTime returns for begintime and endtime.
                                long currenttime=System.currentTimeMillis()/1000;
                                long change_begintime= TimeChange.getTime(begintime);
                                long change_endtime= TimeChange.getTime(endtime);
                                MainHotInfo mainHotInfo = new MainHotInfo();
                                mainHotInfo.setProduct_id(id);
                                mainHotInfo.setDate(date);
                                mainHotInfo.setIsfollow(isfollow);
                                mainHotInfo.setProduct_name(name);
                                mainHotInfo.setCompany_name(shopName);
                                mainHotInfo.setDictname(dictname);
                                mainHotInfo.setDictid(dictid);
                                mainHotInfo.setCoaltype(coaltype);
                                mainHotInfo.setNeedcount(needcount);
                                mainHotInfo.setPic_path("http://img.trade-portal.example"+logo);
                                mainHotInfo.setBid_num(sellercount);
                                // Status order: at or after the end the record is over; before the
                                // start it has not begun; otherwise the remaining seconds are
                                // split into days, hours and minutes. Example: 93784 seconds left
                                // gives day 1, and the remaining 7384 seconds give hour 2 and
                                // minute 3.
                                if (currenttime>=change_endtime){
                                    mainHotInfo.setIsoverflag(Params.BUYINFO_OVER);
                                }else if(currenttime<change_begintime){
                                    mainHotInfo.setIsoverflag(Params.BUYINFO_NOTSTART);
                                }else{
                                    long remianTime=change_endtime-currenttime;
                                    long day=remianTime/86400;
                                    long hour=(remianTime%86400)/3600;
                                    long minute=((remianTime%86400)%3600)/60;
                                    // With under 86400 seconds left, day is 0 and the row is
                                    // flagged BUYINFO_NOTIME without setting day, hour or minute.
                                    if (day==0){
                                        mainHotInfo.setIsoverflag(Params.BUYINFO_NOTIME);
                                    }else{
                                        mainHotInfo.setIsoverflag(Params.BUYINFO_STARTING);
                                        mainHotInfo.setDay(day+"");
                                        mainHotInfo.setHour(hour + "");
                                        mainHotInfo.setMinute(minute + "");
                                    }
                                }
                                child_productlist.add(mainHotInfo);
                            }
                            // Rows are appended, never replaced, so each page lands after the ones
                            // already shown.
                            hot_list.addAll(child_productlist);
                            coalBuyInfoListAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Parses exactly like the first-page branch; the only difference is that the
                // load-more indicator is closed first.
                case LOADINGMORE_WHAT:
                    // Closing the indicator before parsing means it closes even when the code is
                    // not "1" or the JSON fails to parse.
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        String code=jsonObject.optString("code");
                        String message=jsonObject.optString("message");
                        JSONObject entityObject=jsonObject.optJSONObject("entity");
                        if (code.equals("1")){
                            // Because a nonzero count re-enables pull-up here, pull-up is still on
                            // after the last page arrives; the next pull then finds page above
                            // totalPage in onLoadMore and switches it off.
                            totalPage=Integer.valueOf(entityObject.optString("totalpages"));
                            if (totalPage==0){
                                noneLayout.setVisibility(View.VISIBLE);
                                pullToRefreshLayout.setPullUpEnable(false);
                            }else{
                                noneLayout.setVisibility(View.GONE);
                                pullToRefreshLayout.setPullUpEnable(true);
                            }
                            JSONArray itemArray=entityObject.optJSONArray("items");
                            List<MainHotInfo> child_productlist=new ArrayList<MainHotInfo>();
                            for (int i=0;i<itemArray.length();i++){
                                JSONObject itemObject=itemArray.optJSONObject(i);
                                String id=itemObject.optString("id");
                                String name=itemObject.optString("name");
                                String shopName=itemObject.optString("shopname");
                                String logo=itemObject.optString("logo");
                                String dictname=itemObject.optString("dictname");
                                String dictid=itemObject.optString("dictid");
                                String sellercount=itemObject.optString("sellercount");
                                String coaltype=itemObject.optString("categoryname");
                                String needcount=itemObject.optString("purchasecount");
                                String date=itemObject.optString("publishtime");
                                String isfollow=itemObject.optString("isfollow");
                                String begintime=itemObject.optString("begintime");
                                String endtime=itemObject.optString("endtime");
                                long currenttime=System.currentTimeMillis()/1000;
                                long change_begintime= TimeChange.getTime(begintime);
                                long change_endtime= TimeChange.getTime(endtime);
                                MainHotInfo mainHotInfo = new MainHotInfo();
                                mainHotInfo.setProduct_id(id);
                                mainHotInfo.setDate(date);
                                mainHotInfo.setIsfollow(isfollow);
                                mainHotInfo.setProduct_name(name);
                                mainHotInfo.setCompany_name(shopName);
                                mainHotInfo.setDictname(dictname);
                                mainHotInfo.setDictid(dictid);
                                mainHotInfo.setCoaltype(coaltype);
                                mainHotInfo.setNeedcount(needcount);
                                mainHotInfo.setPic_path("http://img.trade-portal.example"+logo);
                                mainHotInfo.setBid_num(sellercount);
                                if (currenttime>=change_endtime){
                                    mainHotInfo.setIsoverflag(Params.BUYINFO_OVER);
                                }else if(currenttime<change_begintime){
                                    mainHotInfo.setIsoverflag(Params.BUYINFO_NOTSTART);
                                }else{
                                    long remianTime=change_endtime-currenttime;
                                    long day=remianTime/86400;
                                    long hour=(remianTime%86400)/3600;
                                    long minute=((remianTime%86400)%3600)/60;
                                    if (day==0){
                                        mainHotInfo.setIsoverflag(Params.BUYINFO_NOTIME);
                                    }else{
                                        mainHotInfo.setIsoverflag(Params.BUYINFO_STARTING);
                                        mainHotInfo.setDay(day+"");
                                        mainHotInfo.setHour(hour + "");
                                        mainHotInfo.setMinute(minute+"");
                                    }
                                }
                                child_productlist.add(mainHotInfo);
                            }
                            hot_list.addAll(child_productlist);
                            coalBuyInfoListAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        // A failed load-more closes the pull indicator and steps the page counter back, so the next
        // pull asks for the same page again.
        @Override
        public void onError(int what, int statucode) {
            // getActivity returns null once the fragment is detached, so a late reply returns here
            // before touching views or resources.
            if (getActivity()==null){
                return;
            }
            if (what==LOADINGMORE_WHAT){
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                page--;
            }
            // Shown for every failed request, whether it was the first-page load or a load-more.
            ToastTip.showToast(getActivity(), getString(R.string.error_tip));
        }
    };



    /**
     * Declared as an inner class so it can reach hot_list, saveposition and the current adapter
     * directly.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("buyiscollection".equals(intent.getAction())) {
                // The extra is stored as is in the follow flag of the row at saveposition, which
                // is 0 until a row has been tapped.
                String messge = intent.getStringExtra(Params.ISCOLLECTION);
                // The size check keeps an empty list from being indexed when the broadcast arrives
                // before any page has loaded.
                if (hot_list.size() > 0) {
                    hot_list.get(saveposition).setIsfollow(messge);
                    coalBuyInfoListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with registerMessageReceiver, which runs only with the first view; an instance
        // added again registers anew.
        getActivity().unregisterReceiver(mMessageReceiver);
        mMessageReceiver=null;
    }

}
