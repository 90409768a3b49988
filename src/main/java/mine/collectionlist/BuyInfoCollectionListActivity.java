/*
 * Shows the signed-in user's collected purchase listings as a paged list that grows on pull-up.
 * getCollectionListData asks the favorites endpoint for one page of type COLLECTION_BUYINFO.
 * asyncInterface parses each item into a MainHotInfo, labels it by its begin and end times, and
 * appends the page to hot_list, which the adapter shares. onLoadMore moves the shared page counter
 * forward, and onError moves it back. A tapped row's index is kept in saveposition, so a
 * "buyiscollection" broadcast reporting the item as no longer collected can drop that row.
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
import com.prirarex.panyun.CoalBuyInfoDetailsActivity;
import com.prirarex.panyun.R;

import infos.MainHotInfo;

import java.util.ArrayList;
import java.util.List;

import mine.MyCollectionListActivity;
import mine.collectionlistadapter.BuyInfoCollectionListAdapter;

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

public class BuyInfoCollectionListActivity extends Activity
{

    private ImageButton back_btn;
    private TextView title_tv;
    private BuyInfoCollectionListAdapter buyInfoCollectionListAdapter;
    private ListView listView;
    private List<MainHotInfo> hot_list = new ArrayList<MainHotInfo>();
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Request id passed to getAsync and matched in onSuccess and onError, so only the list
     * response is handled there.
     */
    private final int PRODUCT_WHAT = 0;
    /**
     * One-based page index sent as PageIndex; it is bumped before each load-more request,
     * including ones that are then refused, and stepped back when a request fails.
     */
    private int page = 1;
    /**
     * Sent as PageSize on every request. It does not change, so each page asks for up to 10 items.
     */
    private int page_num = 10;
    /**
     * Taken from the server's totalpages on each successful response. It stays 0 until the first
     * response arrives, so any load-more before then is refused in onLoadMore.
     */
    private int totalPage;
    private RelativeLayout noneLayout;
    /**
     * Index of the last tapped row, starting at 0. MessageReceiver removes the row at this index,
     * so it must be set before the details screen opens.
     */
    private int saveposition;
    private MessageReceiver mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collectlist_layout);
        // 将该活动加入到list中
        ExitAppliation.getInstance().addActivity(this);
        // Views and listeners must exist before the request starts, because the response handler
        // touches pullToRefreshLayout and noneLayout.
        initView();
        getCollectionListData();
        registerMessageReceiver();
        // The adapter is built after the request is sent, but the response handler calls
        // notifyDataSetChanged on it. It must therefore exist by the time the asynchronous result
        // is delivered.
        buyInfoCollectionListAdapter = new BuyInfoCollectionListAdapter(
            this, hot_list);
        listView.setAdapter(buyInfoCollectionListAdapter);
    }

    private void initView()
    {
        back_btn = (ImageButton) findViewById(R.id.title_left);
        title_tv = (TextView) findViewById(R.id.title_center);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.collectionlist_refreshlayout);
        listView = (ListView) pullToRefreshLayout.getPullableView();
        noneLayout = (RelativeLayout) findViewById(R.id.collectionlist_nonelayout);
        title_tv.setText(getString(R.string.my_collection));
        // Pull-down is turned off and onRefresh is empty, so only pull-up paging ever requests
        // data after the first load.
        pullToRefreshLayout.setPullDownEnable(false);
        pullToRefreshLayout.setOnPullListener(onPullListener);
        back_btn.setOnClickListener(onClickListener);
        listView.setOnItemClickListener(onBuyInfoItemClickListener);
    }

    /**
     * 作用：动态注册收藏
     */
    public void registerMessageReceiver()
    {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // High priority, so this receiver is among the first to get the broadcast among receivers
        // of equal ordering.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("buyiscollection");
        registerReceiver(mMessageReceiver, filter);
    }

    AdapterView.OnItemClickListener onBuyInfoItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id)
        {
            // Remembering the position here lets a later broadcast from the details screen remove
            // exactly this row.
            saveposition = position;
            MainHotInfo mainHotInfo = hot_list.get(position);
            String product_id = mainHotInfo.getProduct_id();
            Intent details_Intent = new Intent(BuyInfoCollectionListActivity.this,
                CoalBuyInfoDetailsActivity.class);
            // Only the product id travels to the details screen; everything else is fetched or
            // shown there.
            details_Intent.putExtra(Params.PRODUCT_ID, product_id);
            startActivity(details_Intent);
        }
    };

    private void getCollectionListData()
    {
        RequestParams requestParams = new RequestParams();
        requestParams.put("UserId", Params.getUserId(BuyInfoCollectionListActivity.this));
        requestParams.put("Type", Params.COLLECTION_BUYINFO);
        // Uses the current page value, so onLoadMore must change page before calling this.
        requestParams.put("PageIndex", page);
        requestParams.put("PageSize", page_num);
        AsyncHttpUtils.getInstence().getAsync(this, PRODUCT_WHAT,
            "https://www.market.example/api/favorites/list", requestParams, asyncInterface);
    }

    AsyncInterface asyncInterface = new AsyncInterface()
    {

        @Override
        public void onSuccess(int what, String result, Header[] headers)
        {
            switch (what)
            {
                case PRODUCT_WHAT:

                    // The load-more indicator is closed as succeeded for any delivered response,
                    // even if code is not "1" or parsing then throws.
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);

                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");

                        String message = jsonObject.optString("message");

                        JSONObject entityObject = jsonObject.optJSONObject("entity");

                        // Any code other than "1" leaves the list unchanged and shows no message.
                        if (code.equals("1"))
                        {
                            totalPage = Integer.valueOf(entityObject.optString("totalpages"));

                            // Zero pages means nothing is collected, so the empty-state layout
                            // appears and pull-up stays off for the rest of the screen's life.
                            if (totalPage == 0)
                            {
                                noneLayout.setVisibility(View.VISIBLE);
                                pullToRefreshLayout.setPullUpEnable(false);
                            }
                            else
                            {

                                JSONArray itemArray = entityObject.optJSONArray("items");
                                List<MainHotInfo> child_productlist = new ArrayList<MainHotInfo>();
                                for (int i = 0; i < itemArray.length(); i++)
                                {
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

                                    // Both a missing value and the literal text "null" become an
                                    // empty date, so nothing is shown instead of a cut string.
                                    if (date.equals("") || date.equals("null"))
                                    {
                                        date = "";
                                    }
                                    else
                                    {
                                        // Keeps characters 5 to 9. For a "yyyy-MM-dd HH:mm" string
                                        // this leaves the "MM-dd" part; a non-empty string shorter
                                        // than 10 characters throws here.
                                        date = date.substring(5, 10);
                                    }
                                    String begintime = itemObject.optString("begintime");
                                    String endtime = itemObject.optString("endtime");
                                    // 获取当前时间的时间戳
                                    long currenttime = System.currentTimeMillis() / 1000;
                                    // 开始时间的时间戳
                                    long change_begintime = TimeChange.getTime(begintime);
                                    // 结束时间的时间戳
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
                                    // The item's logo value is appended as a path to the image
                                    // host to form the picture address.
                                    mainHotInfo.setPic_path("http://img.market.example"
                                        + logo);
                                    mainHotInfo.setBid_num(sellercount);

                                    // The status is chosen in this order: past or at the end time
                                    // gives over; before the begin time gives not started;
                                    // otherwise the item is running and its remaining time decides
                                    // the rest.
                                    if (currenttime >= change_endtime)
                                    {
                                        // 已结束
                                        mainHotInfo.setIsoverflag(Params.BUYINFO_OVER);
                                    }
                                    else
                                    {
                                        if (currenttime < change_begintime)
                                        {
                                            // 未开始
                                            mainHotInfo.setIsoverflag(Params.BUYINFO_NOTSTART);
                                        }
                                        else
                                        {
                                            // 竞拍中
                                            long remianTime = change_endtime
                                                - currenttime;
                                            // Whole days, then hours and minutes of the leftover.
                                            // For 93784 seconds left: day is 1, and 93784 % 86400
                                            // = 7384 gives hour 2, then 7384 % 3600 = 184 gives
                                            // minute 3.
                                            long day = remianTime / (24 * 3600);
                                            long hour = (remianTime % (24 * 3600))
                                                / 3600;
                                            long minute = (remianTime % (24 * 3600))
                                                % 3600 / 60;
                                            // Under one full day left gets its own status. Day,
                                            // hour and minute are not set on the item in that
                                            // case.
                                            if (day == 0)
                                            {
                                                // 当天结束
                                                mainHotInfo.setIsoverflag(Params.BUYINFO_NOTIME);
                                            }
                                            else
                                            {
                                                // 剩余天、时、分
                                                mainHotInfo.setIsoverflag(Params.BUYINFO_STARTING);
                                                mainHotInfo.setDay(day + "");
                                                mainHotInfo.setHour(hour + "");
                                                mainHotInfo.setMinute(minute
                                                    + "");
                                            }

                                        }

                                    }

                                    child_productlist.add(mainHotInfo);

                                }
                                // Each page is appended in order, so hot_list holds pages 1
                                // through the current page as received.
                                hot_list.addAll(child_productlist);
                                buyInfoCollectionListAdapter.notifyDataSetChanged();
                            }

                        }

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }

        // A failed list request finishes the load-more indicator and steps the page back, so the
        // next pull asks for the same page again.
        @Override
        public void onError(int what, int statucode)
        {
            switch (what)
            {
                case PRODUCT_WHAT:
                    page--;
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    ToastTip.showToast(BuyInfoCollectionListActivity.this,
                        getString(R.string.error_tip));
                    break;

                default:
                    break;
            }
        }
    };
    PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener()
    {

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
        {

        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout)
        {
            // With page 1 loaded and totalPage 3, two pulls request pages 2 and 3. A third pull
            // makes page 4, which is refused.
            page = page + 1;
            if (page <= totalPage)
            {
                getCollectionListData();
            }
            else
            {
                // After the last page, pull-up is turned off, so the counter is not pushed further
                // by later pulls.
                pullToRefreshLayout.loadmoreFinish(2);
                pullToRefreshLayout.setPullUpEnable(false);
            }
        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // Back goes to the collection menu screen as a new start and closes this one.
            Intent back_Intent = new Intent(BuyInfoCollectionListActivity.this,
                MyCollectionListActivity.class);
            startActivity(back_Intent);
            BuyInfoCollectionListActivity.this.finish();
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with registerMessageReceiver in onCreate, so the receiver does not outlive the
        // activity.
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * 作用：收藏信息
     */
    public class MessageReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the action this receiver was registered for is acted on.
            if ("buyiscollection".equals(intent.getAction()))
            {

                // A "0" ISCOLLECTION extra removes the remembered row. The bounds check skips
                // removal if the list has since become shorter than that index.
                if ("0".equals(intent.getStringExtra(Params.ISCOLLECTION))
                    && saveposition >= 0 && saveposition < hot_list.size())
                {
                    hot_list.remove(saveposition);
                    buyInfoCollectionListAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onBackPressed()
    {
        // The system back action finishes the activity, and the collection menu screen is started
        // as well, as the title back button does.
        super.onBackPressed();
        Intent back_Intent = new Intent(BuyInfoCollectionListActivity.this,
            MyCollectionListActivity.class);
        startActivity(back_Intent);
        finish();
    }
}
