/*
 * Lists the buy requests published by one agent, whose ID arrives in the launching intent, loading
 * pages of page_num rows as the user pulls up, with pull-down turned off. Each row gets a status
 * from its begin and end times against the device clock, with days, hours and minutes left while
 * it is open. Clicking a row records its position and opens its details; a later broadcast with
 * action buyiscollection updates that row's follow flag. On leaving, the follow flags of the first
 * three rows are broadcast under MESSAGE_RECEIVED_ACTION.
 */
package search;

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
import utils.ExitAppliation;
import utils.Params;
import utils.TimeChange;
import utils.ToastTip;

public class ManagerBuyListActivity extends Activity {

    private ImageButton back_btn;

    private RelativeLayout noneLayout;

    private TextView titile_tv;

    private ListView listView;

    private PullToRefreshLayout pullToRefreshLayout;

    private String manager_id; // 经纪人id

    private final int PRODUCT_WHAT = 0; // 产品请求码

    /**
     * Shared with the adapter and only appended to or edited in place.
     */
    private List<MainHotInfo> hot_list = new ArrayList<MainHotInfo>();
    private CoalBuyInfoListAdapter coalBuyInfoListAdapter;

    /**
     * page is the 1-based index of the last requested page; totalPage comes from each successful
     * response.
     */
    private int page = 1;
    private int page_num = 10;
    private int totalPage;

    /**
     * Position of the last clicked row, read by MessageReceiver; 0 until a row is clicked.
     */
    private int saveposition;

    /**
     * Action of the broadcast sent on leaving; it differs from the buyiscollection action this
     * screen listens for, so its own receiver does not get it.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "managerbuyiscollection";
    private MessageReceiver mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.managerbuyinfo_layout);
        ExitAppliation.getInstance().addActivity(this);

        // initView reads manager_id, which the request below puts in its params, so it must run
        // first.
        initView();

        getManagerProductData();

        // unregisterReceiver in onDestroy relies on this registration having happened.
        registerMessageReceiver();

        coalBuyInfoListAdapter = new CoalBuyInfoListAdapter(ManagerBuyListActivity.this, hot_list);
        listView.setAdapter(coalBuyInfoListAdapter);
    }

    private void initView() {
        back_btn = (ImageButton) findViewById(R.id.title_left);
        titile_tv = (TextView) findViewById(R.id.title_center);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.managerbuyinfo_refreshlayout);
        listView = (ListView) pullToRefreshLayout.getPullableView();
        noneLayout = (RelativeLayout) findViewById(R.id.managerbuyinfo_nonelayout);

        // Only pull-up is used; the empty onRefresh is not reached while pull-down stays disabled.
        pullToRefreshLayout.setPullDownEnable(false);
        pullToRefreshLayout.setOnPullListener(onPullListener);

        titile_tv.setText(getString(R.string.manager_buy));

        back_btn.setOnClickListener(onClickListener);

        Intent intent = getIntent();
        manager_id = intent.getStringExtra(Params.MANAGER_ID);

        listView.setOnItemClickListener(onBuyInfoItemClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<String> collect_list = new ArrayList<String>();

            // Takes the follow flags of at most the first three rows, in order; e.g. 5 rows send 3
            // values, 2 rows send 2 and an empty list sends none.
            int list_num = hot_list.size();
            if (list_num >= 3) {
                list_num = 3;
            }

            for (int i = 0; i < list_num; i++) {
                collect_list.add(i, hot_list.get(i).getIsfollow());
            }

            processCustomMessage(ManagerBuyListActivity.this, collect_list);

            finish();
        }
    };

    AdapterView.OnItemClickListener onBuyInfoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Saved so a later buyiscollection broadcast updates this row.
            saveposition = position;

            MainHotInfo mainHotInfo = hot_list.get(position);

            String product_id = mainHotInfo.getProduct_id();

            Intent details_Intent = new Intent(ManagerBuyListActivity.this, CoalBuyInfoDetailsActivity.class);

            details_Intent.putExtra(Params.PRODUCT_ID, product_id);

            startActivity(details_Intent);
        }
    };

    PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // page is advanced before the check; past totalPage no request is sent and pull-up is
            // turned off until a response with a nonzero totalPage turns it on again.
            page++;
            if (page <= totalPage) {

                getManagerProductData();

            } else {
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                pullToRefreshLayout.setPullUpEnable(false);
            }

        }
    };

    /**
     * 获取产品信息
     */
    private void getManagerProductData() {

        RequestParams requestParams = new RequestParams();

        // Type selects buy info; page is read at call time, so onLoadMore increments it before
        // calling.
        requestParams.put("AgentId", manager_id);
        requestParams.put("Type", Params.MANAGER_BUYINFO);
        requestParams.put("PageIndex", page);
        requestParams.put("PageSize", page_num);

        AsyncHttpUtils.getInstence().
                getAsync(ManagerBuyListActivity.this, PRODUCT_WHAT, "http://www.tradeportal.example/api/store/products/byagentid", requestParams, asyncInterface);
    }

    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what) {
                case PRODUCT_WHAT:

                    // Closed before parsing, so it also closes on a malformed body.
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");

                        // Only code "1" is success; any other code leaves the list unchanged and
                        // shows nothing.
                        if (code.equals("1")) {

                            totalPage = Integer.valueOf(entityObject.optString("totalpages"));

                            // totalPage 0 means no buy requests: the empty layout shows and
                            // pull-up stops; any other value hides it and allows pull-up again, on
                            // each page response.
                            if (totalPage == 0) {
                                noneLayout.setVisibility(View.VISIBLE);
                                pullToRefreshLayout.setPullUpEnable(false);
                            } else {
                                noneLayout.setVisibility(View.GONE);
                                pullToRefreshLayout.setPullUpEnable(true);
                            }

                            // optJSONArray returns null when items is missing, as on an empty
                            // page; the loop then adds no rows.
                            JSONArray itemArray = entityObject.optJSONArray("items");

                            List<MainHotInfo> child_productlist = new ArrayList<MainHotInfo>();

                            for (int i = 0; itemArray != null && i < itemArray.length(); i++) {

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

                                // Current time in whole seconds; the checks below compare it with
                                // the converted begin and end times.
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
                                mainHotInfo.setPic_path("http://img.tradeportal.example" + logo);
                                mainHotInfo.setBid_num(sellercount);

                                // Order matters: ended is checked first, then not yet started, and
                                // only a row between the two gets a countdown.
                                if (currenttime >= change_endtime) {
                                    mainHotInfo.setIsoverflag(Params.BUYINFO_OVER);
                                } else if (currenttime < change_begintime) {
                                    mainHotInfo.setIsoverflag(Params.BUYINFO_NOTSTART);
                                } else {
                                    // Splits the remaining seconds into days, hours and minutes;
                                    // e.g. 90061 seconds gives 1 day, 3661 left so 1 hour, 61 left
                                    // so 1 minute.
                                    long remianTime = change_endtime - currenttime;
                                    long day = remianTime / (24 * 60 * 60);
                                    long hour = (remianTime % (24 * 60 * 60)) / (60 * 60);
                                    long minute = (remianTime % (24 * 60 * 60) % (60 * 60)) / 60;

                                    // Under one full day left the row gets the no-time flag, and
                                    // its day, hour and minute values are not set.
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

                            // Rows are appended. The load-more indicator was closed above.
                            hot_list.addAll(child_productlist);
                            coalBuyInfoListAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }

        // A failed load-more steps page back, so the next pull asks for the same page again.
        @Override
        public void onError(int what, int statucode) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
            if (page > 1) {
                page--;
            }
            // The same generic error text is shown for any status code.
            ToastTip.showToast(ManagerBuyListActivity.this, getString(R.string.error_tip));
        }
    };

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is handled; the extra holds the new follow flag for the last
            // clicked row.
            if ("buyiscollection".equals(intent.getAction())) {
                String messge = intent.getStringExtra(Params.ISCOLLECTION);

                // The size check covers an empty list, where saveposition 0 would not exist.
                if (hot_list.size() > 0) {

                    hot_list.get(saveposition).setIsfollow(messge);
                    coalBuyInfoListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority affects only ordered broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // Matches the action checked in onReceive.
        filter.addAction("buyiscollection");
        registerReceiver(mMessageReceiver, filter);
    }

    private void processCustomMessage(Context context, ArrayList<String> list) {
        // Carries the follow flags of up to three rows as a string list extra.
        Intent msgIntent = new Intent(MESSAGE_RECEIVED_ACTION);
        msgIntent.putStringArrayListExtra(Params.ISCOLLECTIONLIST, list);
        context.sendBroadcast(msgIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerMessageReceiver in onCreate.
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity; the flags are then broadcast the same way the
        // title back button does.
        super.onBackPressed();
        ArrayList<String> collect_list = new ArrayList<String>();

        int list_num = hot_list.size();
        if (list_num >= 3) {
            list_num = 3;
        }

        for (int i = 0; i < list_num; i++) {
            collect_list.add(i, hot_list.get(i).getIsfollow());
        }

        processCustomMessage(ManagerBuyListActivity.this, collect_list);
        finish();
    }
}
