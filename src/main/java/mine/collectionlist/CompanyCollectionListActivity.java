/*
 * Shows the signed-in user's collected companies as a paged list that grows on pull-up.
 * getCollectionListData asks the favorites endpoint for one page of type COLLECTION_COMPANY.
 * asyncInterface turns each item into a CompanyListInfo and appends the page to list, which the
 * CompanyListAdapter shares. onLoadMore moves the shared page counter forward, and onError moves
 * it back. A tapped row's index is kept in saveposition, so a "companyiscollection" broadcast
 * reporting the company as no longer collected can drop that row.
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

import infos.CompanyListInfo;

import java.util.ArrayList;
import java.util.List;

import mine.MyCollectionListActivity;
import adapters.CompanyListAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import search.CompanyDetailsActivity;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.ExitAppliation;
import utils.Params;
import utils.ToastTip;

public class CompanyCollectionListActivity extends Activity
{

    private ImageButton back_btn;
    private TextView title_tv;
    private ListView listView;
    private List<CompanyListInfo> list = new ArrayList<CompanyListInfo>();
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Request id given to getAsync and matched in both callbacks to pick out the list response.
     */
    private final int PRODUCT_WHAT = 0;
    /**
     * One-based PageIndex. It is bumped before each load-more, even one that is then refused, and
     * stepped back on failure.
     */
    private int page = 1;
    private int page_num = 10;
    /**
     * Set from totalpages on each successful response, and 0 until the first one, so early
     * load-more pulls are refused.
     */
    private int totalPage;
    private RelativeLayout noneLayout;
    private CompanyListAdapter companyCollectionListAdapter;
    /**
     * Index of the last opened row, starting at 0. It is read by MessageReceiver to remove that
     * row.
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
        initView();
        // The request starts before the adapter exists, so the adapter must be set up before the
        // asynchronous response calls notifyDataSetChanged.
        getCollectionListData();
        registerMessageReceiver();
        companyCollectionListAdapter = new CompanyListAdapter(
            this, list);
        listView.setAdapter(companyCollectionListAdapter);
    }

    private void initView()
    {
        back_btn = (ImageButton) findViewById(R.id.title_left);
        title_tv = (TextView) findViewById(R.id.title_center);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.collectionlist_refreshlayout);
        listView = (ListView) pullToRefreshLayout.getPullableView();
        noneLayout = (RelativeLayout) findViewById(R.id.collectionlist_nonelayout);
        title_tv.setText(getString(R.string.my_collection));
        // Pull-down is off and onRefresh does nothing, so pull-up paging is the only reload path.
        pullToRefreshLayout.setPullDownEnable(false);
        pullToRefreshLayout.setOnPullListener(onPullListener);
        back_btn.setOnClickListener(onClickListener);
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 作用： 动态注册
     */
    public void registerMessageReceiver()
    {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // High priority, so this receiver is among the first to get the broadcast among receivers
        // of equal ordering.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("companyiscollection");
        registerReceiver(mMessageReceiver, filter);
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id)
        {
            // Stored so the broadcast sent after the details screen can find the same row again.
            saveposition = position;
            CompanyListInfo postCompanyListInfo = list.get(position);
            String post_id = postCompanyListInfo.getId();
            Intent details_intent = new Intent(CompanyCollectionListActivity.this,
                CompanyDetailsActivity.class);
            // The row's id, not its companyid, is what the details screen receives.
            details_intent.putExtra(Params.COMPANYCOLLECT_ID, post_id);
            startActivity(details_intent);

        }
    };

    private void getCollectionListData()
    {
        RequestParams requestParams = new RequestParams();
        requestParams.put("UserId",
            Params.getUserId(CompanyCollectionListActivity.this));
        requestParams.put("Type", Params.COLLECTION_COMPANY);
        // Reads the current page, so onLoadMore changes page before calling here.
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

                    // Closed as succeeded whenever a response arrives, whatever its code or
                    // whether parsing then fails.
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);

                    try
                    {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1"))
                        {
                            // A total of 0 shows the empty-state layout and turns pull-up off
                            // without touching list.
                            totalPage = Integer.valueOf(entityObject.optString("totalpages"));
                            if (totalPage == 0)
                            {
                                noneLayout.setVisibility(View.VISIBLE);
                                pullToRefreshLayout.setPullUpEnable(false);
                            }
                            else
                            {
                                List<CompanyListInfo> child_list = new ArrayList<CompanyListInfo>();
                                // A missing items array adds nothing, and the adapter is not
                                // notified for that page.
                                if (entityObject.optJSONArray("items") != null)
                                {
                                    JSONArray itemArray = entityObject.optJSONArray("items");
                                    for (int i = 0; i < itemArray.length(); i++)
                                    {
                                        JSONObject arrayObject = itemArray.optJSONObject(i);
                                        String id = arrayObject.optString("id");
                                        String companyid = arrayObject.optString("companyid");
                                        String logo = arrayObject.optString("logo");
                                        String name = arrayObject.optString("name");
                                        String dictprovince = arrayObject.optString("province");
                                        String dictname = arrayObject.optString("districtname");

                                        CompanyListInfo companyListInfo = new CompanyListInfo();
                                        companyListInfo.setId(id);
                                        companyListInfo.setCompanyId(companyid);
                                        // The item's logo value is appended as a path to the image
                                        // host.
                                        companyListInfo.setLogo("http://img.market.example"
                                            + logo);
                                        companyListInfo.setName(name);// 企业名称
                                        companyListInfo.setDictProvince(dictprovince);// 省份
                                        companyListInfo.setDictName(dictname);
                                        child_list.add(companyListInfo);
                                    }
                                    // Pages are appended in the order received, so list holds all
                                    // pages loaded so far.
                                    list.addAll(child_list);
                                    companyCollectionListAdapter.notifyDataSetChanged();
                                }

                            }
                        }
                        else
                        {
                            // Unlike success, a non-"1" code shows the server's message text to
                            // the user.
                            ToastTip.showToast(
                                CompanyCollectionListActivity.this, message);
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

        @Override
        public void onError(int what, int statucode)
        {
            switch (what)
            {
                // Only the list request shows the generic error toast; it finishes the load-more
                // indicator and steps the page back, so the next pull asks for that page again.
                case PRODUCT_WHAT:
                    page--;
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    ToastTip.showToast(CompanyCollectionListActivity.this,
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
            // From page 1 with totalPage 2, one pull loads page 2. The next makes page 3, which is
            // refused and closes paging.
            page = page + 1;
            if (page <= totalPage)
            {
                getCollectionListData();
            }
            else
            {
                // Pull-up is disabled once the last page is passed.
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
            // Returns to the collection menu as a new start and finishes this screen.
            Intent back_Intent = new Intent(CompanyCollectionListActivity.this,
                MyCollectionListActivity.class);
            startActivity(back_Intent);
            CompanyCollectionListActivity.this.finish();
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * 作用: 收藏信息
     */
    public class MessageReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("companyiscollection".equals(intent.getAction()))
            {

                // Removal happens only when ISCOLLECTION is "0" and the stored index still fits
                // the current list size.
                if ("0".equals(intent.getStringExtra(Params.ISCOLLECTION))
                    && saveposition >= 0 && saveposition < list.size())
                {
                    list.remove(saveposition);
                    companyCollectionListAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onBackPressed()
    {
        // The system back action also starts the collection menu before finishing, as the title
        // back button does.
        super.onBackPressed();
        Intent back_Intent = new Intent(CompanyCollectionListActivity.this,
            MyCollectionListActivity.class);
        startActivity(back_Intent);
        finish();
    }
}
