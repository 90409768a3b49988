/*
 * Shows one agent's buy-request listings in a pull-up paging list: the agent id comes from the
 * hosting activity's intent, and each page is fetched over HTTP. Results are parsed into
 * MainHotInfo rows that are appended to hot_list, the one list every adapter built here reads. The
 * request code (PRODUCT_WHAT or LOADINGMORE_WHAT) travels with each request and picks the matching
 * branch in the shared callback, while page and totalPage decide whether a pull-up fetches more.
 * Tapping a row records its index in saveposition and opens the details screen. A
 * "buyiscollection" broadcast later rewrites that row's follow flag.
 */
package search.managerdetailsfragments;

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
import utils.TimeChange;
import utils.ToastTip;

public class ManagerDetailsBuyinfoFragment extends Fragment{

    /**
     * Inflated once and kept across onCreateView calls, so a recreated view reuses the same
     * widgets instead of inflating again.
     */
    private View view;
    private ListView listView;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Index of the row tapped last, 0 before any tap; the broadcast receiver writes the follow
     * flag into the row at this index.
     */
    private int saveposition;
    private RelativeLayout noneLayout;
    private MessageReceiver mMessageReceiver;
    /**
     * Read from the host activity's intent in initView and sent as AgentId, so initView must run
     * before either request method.
     */
    private String manager_id;
    private CoalBuyInfoListAdapter coalBuyInfoListAdapter;
    // 刷新和加载的标记
    private final int PRODUCT_WHAT = 0;
    /**
     * Request codes are handed to getAsync and come back unchanged in onSuccess and onError, where
     * they select the first-load or load-more handling.
     */
    private final int LOADINGMORE_WHAT = 1;
    /**
     * Backing list shared by every adapter created here; the code here only appends to it and
     * never clears it.
     */
    private List<MainHotInfo> hot_list = new ArrayList<MainHotInfo>();
    /**
     * One-based page index sent as PageIndex. onLoadMore raises it before each fetch, and onError
     * lowers it again after a failed one.
     */
    private int page = 1;
    private int page_num = 10;
    /**
     * Taken from "totalpages" on each successful response; it stays 0 until then, so a pull-up
     * before the first answer takes the else branch in onLoadMore.
     */
    private int totalPage;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // Inflating with a null root means the layout params of the file's root element are
            // not taken from the container.
            view = inflater.inflate(R.layout.managerdetailsbuyinfo_layout, null);

        }
        ViewGroup p = (ViewGroup) view.getParent();
        if (p != null) {
            // The cached view is taken out of the container before it is returned again, since a
            // view can have only one parent.
            container.removeView(view);
        }
        // Runs on every view creation, so listeners are rebound and manager_id is re-read before
        // the first-page request below.
        initView();
        // Results are appended, so the first page is requested only while the list is empty; a
        // recreated view keeps the rows it already shows.
        if (hot_list.isEmpty()) {
            getManagerProductData();
        }
        // One receiver per fragment, registered with the first view and unregistered in onDestroy.
        if (mMessageReceiver == null) {
            registerMessageReceiver();
        }
        // A fresh adapter over the same hot_list keeps the rows that were already loaded.
        coalBuyInfoListAdapter = new CoalBuyInfoListAdapter(getActivity(), hot_list);
        listView.setAdapter(coalBuyInfoListAdapter);
        return view;
    }



    @Override
    public void onStart() {
        super.onStart();
        // Rebuilds the adapter over the same list each time the fragment starts again, for example
        // when the user comes back from the details screen.
        coalBuyInfoListAdapter = new CoalBuyInfoListAdapter(getActivity(), hot_list);
        listView.setAdapter(coalBuyInfoListAdapter);
    }

    private void initView() {
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.managerdetailsbuyinfo_refreshlayout);
        // The list is the pullable child inside the refresh layout, so pull gestures and the list
        // scroll together.
        listView = (ListView) pullToRefreshLayout.getPullableView();
        noneLayout = (RelativeLayout) view.findViewById(R.id.managerdetailsbuyinfo_nonelayout);
        // With pull-down off, only pull-up gestures reach the listener, and they drive paging
        // through onLoadMore.
        pullToRefreshLayout.setPullDownEnable(false);
        pullToRefreshLayout.setOnPullListener(onPullListener);
        // Needs the fragment attached, because the agent id lives on the activity's intent, not in
        // fragment arguments.
        Intent intent = getActivity().getIntent();
        manager_id = intent.getStringExtra(Params.MANAGER_ID);
        listView.setOnItemClickListener(onBuyInfoItemClickListener);

    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority matters only for ordered broadcasts; it lets this receiver run before
        // lower-priority ones for the same action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // The sender must use exactly this action string for onReceive to act.
        filter.addAction("buyiscollection");
        // Registered on the activity rather than the application, so onDestroy must unregister
        // through the same activity.
        getActivity().registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Declared as an inner class so it can reach hot_list, saveposition and the adapter directly.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("buyiscollection".equals(intent.getAction())){
                String messge = intent.getStringExtra(Params.ISCOLLECTION);
                // The size check keeps get() from failing before any data has loaded; otherwise
                // the Params.ISCOLLECTION extra replaces the follow flag of the row at
                // saveposition, and the adapter redraws.
                if (hot_list.size() > 0) {
                    hot_list.get(saveposition).setIsfollow(messge);

                    coalBuyInfoListAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * 首次加载经纪人的求购信息
     */
    private void getManagerProductData() {
        // While page is still 1, this asks for page 1 with page_num rows per page, e.g. rows 1 to
        // 10.
        RequestParams requestParams = new RequestParams();
        requestParams.put("AgentId", manager_id);
        requestParams.put("Type", Params.MANAGER_BUYINFO);
        requestParams.put("PageIndex", page);
        requestParams.put("PageSize", page_num);
        // Tagged PRODUCT_WHAT, so the callback parses the result without touching the load-more
        // footer.
        AsyncHttpUtils.getInstence().getAsync(getActivity(), PRODUCT_WHAT,
                "http://www.shop-portal.example/api/store/products/byagentid", requestParams, asyncInterface);
    }
    /**
     * 加载更多经纪人的求购信息
     */
    private void loadingMoreProductData() {
        // Same parameters as the first load; page has already been raised by onLoadMore, so this
        // fetches the next page.
        RequestParams requestParams = new RequestParams();
        requestParams.put("AgentId", manager_id);
        requestParams.put("Type", Params.MANAGER_BUYINFO);
        requestParams.put("PageIndex", page);
        requestParams.put("PageSize", page_num);
        // Tagged LOADINGMORE_WHAT so the callback closes the load-more footer and, on error, rolls
        // page back.
        AsyncHttpUtils.getInstence().getAsync(getActivity(), LOADINGMORE_WHAT,
                "http://www.shop-portal.example/api/store/products/byagentid", requestParams, asyncInterface);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering needs the activity that registered the receiver; getActivity() is still
        // attached in onDestroy. An instance added again registers anew.
        getActivity().unregisterReceiver(mMessageReceiver);
        // Clearing the field lets onCreateView register a new receiver if this instance builds a
        // view again.
        mMessageReceiver = null;
    }

    AdapterView.OnItemClickListener onBuyInfoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Saved before the details screen opens, so a broadcast coming back can find the row
            // to update.
            saveposition = position;
            MainHotInfo mainHotInfo = hot_list.get(position);
            String product_id = mainHotInfo.getProduct_id();
            Intent details_Intent = new Intent(getActivity(), CoalBuyInfoDetailsActivity.class);
            // Only the product id is passed; anything else the details screen shows comes from
            // that activity itself.
            details_Intent.putExtra(Params.PRODUCT_ID, product_id);
            startActivity(details_Intent);
        }
    };

    PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Raised before the check. With totalPage 3 and page 3, page becomes 4, 4 > 3, so the
            // footer closes and pull-up is turned off.
            page++;
            if (page <= totalPage) {
                loadingMoreProductData();
            } else {
                // Reporting SUCCEED closes the footer animation; disabling pull-up then stops any
                // further load-more calls.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                pullToRefreshLayout.setPullUpEnable(false);
            }
        }
    };

    /**
     * One callback serves both request kinds; the what value decides which branch handles the
     * response.
     */
    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header headers[]) {
            switch (what) {
                case PRODUCT_WHAT:
                    try {

                        JSONObject jsonObject = new JSONObject(result);
                        // Only code "1" is handled; for any other code the response is dropped and
                        // the list stays as it was.
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1")) {
                            // "totalpages" must be a decimal integer string for Integer.valueOf to
                            // parse it.
                            totalPage =  Integer.valueOf(entityObject.optString("totalpages"));
                            JSONArray itemArray = entityObject.optJSONArray("items");
                            List<MainHotInfo> child_productlist = new ArrayList<MainHotInfo>();
                            for (int i = 0; i < itemArray.length(); i++) {
                                JSONObject itemObject = itemArray.optJSONObject(i);
                                String id = itemObject.optString("id");
                                String name = itemObject.optString("name");
                                String shopName = itemObject.optString("shopname");
                                String logo = itemObject.optString("logo");
                                String dictname = itemObject.optString("dictname");
                                String dictid = itemObject.optString("dictid");
                                String sellercount = itemObject.optString("sellercount");
                                String coaltype = itemObject.optString("categoryname");
                                String needcount = itemObject.optString("purchasecount");
                                String date = itemObject.optString("publishtime");
                                String isfollow = itemObject.optString("isfollow");
                                String begintime = itemObject.optString("begintime");
                                String endtime = itemObject.optString("endtime");

                                // Current epoch time in whole seconds; the values from
                                // TimeChange.getTime are compared with it directly.
                                long currenttime = System.currentTimeMillis() / 1000;
                                long change_begintime = TimeChange.getTime(begintime);
                                long change_endtime = TimeChange.getTime(endtime);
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
                                // The logo field is appended to a fixed image host, so it is
                                // expected to be a path beginning after the host name.
                                mainHotInfo.setPic_path("http://img.shop-portal.example" + logo);
                                mainHotInfo.setBid_num(sellercount);
                                // The end check comes first, so an item whose end time has passed
                                // counts as over even if its begin time was never reached.
                                if (currenttime >= change_endtime) {
                                    mainHotInfo.setIsoverflag(Params.BUYINFO_OVER);
                                } else if (currenttime < change_begintime) {
                                    mainHotInfo.setIsoverflag(Params.BUYINFO_NOTSTART);
                                } else {
                                    // Worked example: 93,784 seconds left gives day 1 (86,400 s),
                                    // leaving 7,384 s, so hour 2 (7,200 s), leaving 184 s, so
                                    // minute 3.
                                    long remianTime = change_endtime - currenttime;
                                    long day = remianTime / (24 * 60 * 60);
                                    long hour = (remianTime % (24 * 60 * 60)) / (60 * 60);
                                    long minute = (remianTime % (24 * 60 * 60) % (60 * 60)) / 60;

                                    // With less than one full day left, only the BUYINFO_NOTIME
                                    // flag is set, and day, hour and minute are left unset on the
                                    // row.
                                    if (day == 0) {
                                        mainHotInfo.setIsoverflag(Params.BUYINFO_NOTIME);
                                    } else {
                                        mainHotInfo.setIsoverflag(Params.BUYINFO_STARTING);
                                        mainHotInfo.setDay(day + "");
                                        mainHotInfo.setHour(hour + "");
                                        mainHotInfo.setMinute(minute + "");
                                    }
                                }
                                child_productlist.add(mainHotInfo);
                            }
                            // The whole parsed page is appended at once, and one notify redraws
                            // the list.
                            hot_list.addAll(child_productlist);
                            coalBuyInfoListAdapter.notifyDataSetChanged();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case LOADINGMORE_WHAT:
                    // Closed before parsing, so the footer stops even when the JSON is malformed
                    // or the code is not "1".
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1")) {
                            // Parsing and state selection here match the PRODUCT_WHAT branch step
                            // for step, so a change to the row mapping belongs in both branches.
                            totalPage =  Integer.valueOf(entityObject.optString("totalpages"));
                            JSONArray itemArray = entityObject.optJSONArray("items");
                            List<MainHotInfo> child_productlist = new ArrayList<MainHotInfo>();
                            for (int i = 0; i < itemArray.length(); i++) {
                                JSONObject itemObject = itemArray.optJSONObject(i);
                                String id = itemObject.optString("id");
                                String name = itemObject.optString("name");
                                String shopName = itemObject.optString("shopname");
                                String logo = itemObject.optString("logo");
                                String dictname = itemObject.optString("dictname");
                                String dictid = itemObject.optString("dictid");
                                String sellercount = itemObject.optString("sellercount");
                                String coaltype = itemObject.optString("categoryname");
                                String needcount = itemObject.optString("purchasecount");
                                String date = itemObject.optString("publishtime");
                                String isfollow = itemObject.optString("isfollow");
                                String begintime = itemObject.optString("begintime");
                                String endtime = itemObject.optString("endtime");

                                long currenttime = System.currentTimeMillis() / 1000;
                                long change_begintime = TimeChange.getTime(begintime);
                                long change_endtime = TimeChange.getTime(endtime);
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
                                mainHotInfo.setPic_path("http://img.shop-portal.example" + logo);
                                mainHotInfo.setBid_num(sellercount);
                                if (currenttime >= change_endtime) {
                                    mainHotInfo.setIsoverflag(Params.BUYINFO_OVER);
                                } else if (currenttime < change_begintime) {
                                    mainHotInfo.setIsoverflag(Params.BUYINFO_NOTSTART);
                                } else {
                                    long remianTime = change_endtime - currenttime;
                                    long day = remianTime / (24 * 60 * 60);
                                    long hour = (remianTime % (24 * 60 * 60)) / (60 * 60);
                                    long minute = (remianTime % (24 * 60 * 60) % (60 * 60)) / 60;

                                    if (day == 0) {
                                        mainHotInfo.setIsoverflag(Params.BUYINFO_NOTIME);
                                    } else {
                                        mainHotInfo.setIsoverflag(Params.BUYINFO_STARTING);
                                        mainHotInfo.setDay(day + "");
                                        mainHotInfo.setHour(hour + "");
                                        mainHotInfo.setMinute(minute + "");
                                    }
                                }
                                child_productlist.add(mainHotInfo);
                            }
                            // New rows go after the earlier pages, so the list grows in page
                            // order.
                            hot_list.addAll(child_productlist);
                            coalBuyInfoListAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onError(int what, int statucode) {
            // The response can arrive after the fragment has left its activity; returning early
            // avoids calling getString and showing a toast without a context.
            if (getActivity() == null) {
                return;
            }
            // A failed load-more steps page back, so the next pull asks for the same page again.
            if (what == LOADINGMORE_WHAT) {
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                page--;
            }
            // Shown for both request kinds; a failed first load leaves the list empty with page
            // still 1, and this code sets up no retry.
            ToastTip.showToast(getActivity(), getString(R.string.error_tip));
        }
    };

}
