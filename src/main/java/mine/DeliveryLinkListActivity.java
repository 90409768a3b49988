/*
 * Lists the delivery records linked to one settlement, fetched page by page from a server and
 * shown in a pull-to-refresh list. onCreate reads the settlement id and direction from the Intent,
 * sends the first page request and binds an adapter over the shared list. Pull-up moves to the
 * next page and appends its rows. Pull-down asks for page 1 with a page size equal to the number
 * of rows already loaded, then replaces the list, so the view keeps its length. One callback
 * object routes each response by its request code, and tapping a row opens the detail screen for
 * that row's id.
 */
package mine;

import adapters.DeliveryLinkListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import infos.DeliveryLinkListInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DateUtil;
import utils.DialogTool;
import utils.ExitAppliation;
import utils.Params;
import utils.ToastTip;

/**
 * 查看订单链接的运单列表
 */
public class DeliveryLinkListActivity extends Activity {
    private ImageButton back_btn;
    private TextView title_tv;

    private PullToRefreshLayout pullToRefreshLayout;
    private ListView listView;
    /**
     * Request codes passed with each request and handed back to onSuccess and onError, where they
     * select the branch that parses the response.
     */
    private final int MANAGER_WHAT = 0;
    private final int REFRESHMANAGER_WHAT = 1;
    private final int MANAGERBYDICTID_WHAT = 2;
    private final int REFRESHMANAGERBYDICTID_WHAT = 3;

    /**
     * Backs the adapter and is read by the item click handler. Page loads append to it and
     * refreshes clear and refill it, always before notifyDataSetChanged.
     */
    private List<DeliveryLinkListInfo> list = new ArrayList<>();
    private DeliveryLinkListAdapter linkListAdapter;
    private String settleId;
    private String updown;
    /**
     * 1-based page number sent by getData. onLoadMore raises it before each load-more, and a
     * failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Rows per page in normal loads. The refresh branches also divide "totalitems" by it to get
     * totalPage.
     */
    private int page_num = 15;
    /**
     * Pages of page_num rows: set from "totalpages" on every page's response, and on a refresh
     * (whose page size is refreshpage_num) from "totalitems". It is 0 until then, so a load-more
     * before the first answer goes to the else branch and disables pull-up.
     */
    private int totalPage;
    /**
     * Number of rows loaded so far, updated after each appended page. A refresh asks for page 1
     * with this size, so one request reloads every row on screen: after two pages of 15 it is 30
     * and the path ends "-1-30".
     */
    private int refreshpage_num = 0;

    /**
     * Shown when a page response reports zero total pages, and hidden otherwise.
     */
    RelativeLayout noneLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.delivery_link_layout);
        ExitAppliation.getInstance().addActivity(this);
        // initView must run before getData, because the response callback uses pullToRefreshLayout
        // and noneLayout. The adapter is built after the request is sent, so onSuccess relies on
        // the response arriving after onCreate has finished.
        initView();
        // The loading dialog is dismissed in the page-load success branch and in onError.
        DialogTool.showDialog(this, "");
        getIntentData();
        getData();
        linkListAdapter = new DeliveryLinkListAdapter(this, list);
        listView.setAdapter(linkListAdapter);
    }

    /**
     * 获取传递过来的订单id
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // Both extras go straight into the request path. String.format writes a missing (null)
        // extra as the text "null".
        settleId = intent.getStringExtra(Params.SETTLEMENT_ID);
        updown = intent.getStringExtra(Params.UPDOWN_STREAM);
    }

    /**
     * 获取运单
     */
    private void getData() {
        RequestParams requestParams = new RequestParams();
        String get_link_delivery_url = "https://www.fuelhub.example/api/order/delivery/relatelist/";
        // Path segments are id, direction, page and size, joined by hyphens. Settlement "S1",
        // direction "0", page 2 and size 15 give a suffix of "S1-0-2-15".
        String linkdeliveryurl = String.format("%s%s-%s-%s-%s", get_link_delivery_url, settleId, updown, page, page_num);
        AsyncHttpUtils.getInstence().getAsync(this, MANAGER_WHAT, linkdeliveryurl, requestParams, asyncInterface);
    }

    /**
     * 下拉刷新的时候调用防止页面变动
     */
    private void refreshManagerData() {
        RequestParams requestParams = new RequestParams();
        String get_link_delivery_url = "https://www.fuelhub.example/api/order/delivery/relatelist/";
        // Unlike getData, the page is fixed at 1 and the size is the loaded row count, so a
        // refresh does not change how many rows are shown.
        String linkdeliveryurl = String.format("%s%s-%s-%s-%s", get_link_delivery_url, settleId, updown, 1, refreshpage_num);
        AsyncHttpUtils.getInstence().getAsync(this, REFRESHMANAGER_WHAT, linkdeliveryurl, requestParams, asyncInterface);
    }


    /**
     * 初始化view
     */
    private void initView() {
        back_btn = (ImageButton) findViewById(R.id.title_left);
        title_tv = (TextView) findViewById(R.id.title_center);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.deliverylink_refreshlayout);
        // The list is the scrollable child of the refresh layout, so pull gestures on the list
        // reach the layout's listener.
        listView = (ListView) pullToRefreshLayout.getPullableView();
        title_tv.setText(getString(R.string.link_delivery));
        back_btn.setOnClickListener(onClickListener);
        pullToRefreshLayout.setOnPullListener(onPullListener);
        // Pull-up is not enabled here. The page-load branch turns it on or off depending on
        // whether the server reports any pages.
        pullToRefreshLayout.setPullDownEnable(true);
        listView.setOnItemClickListener(onItemClickListener);
        noneLayout = (RelativeLayout) findViewById(R.id.deliverylink_nonelayout);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The click position is used directly as an index into list, since the list view has
            // no header rows.
            DeliveryLinkListInfo deliveryLinkListInfo = list.get(i);
            String deliId = deliveryLinkListInfo.getId();
            Intent intent = new Intent(DeliveryLinkListActivity.this, DeliveryOrderDetailsActivity.class);
            intent.putExtra(Params.DELIVERY_ID,deliId);
            startActivity(intent);
        }
    };

    /**
     * 网络请求的回调
     */
    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what) {
                case MANAGER_WHAT:
                    DialogTool.dissDialog();
                    // The first load and each load-more share this request code, so the load-more
                    // indicator is closed here even for the first page.
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");

                        if (code.equals("1")) {
                            totalPage = Integer.valueOf(entityObject.optString("totalpages"));
                            // Zero pages means no records, so the empty layout is shown and
                            // pull-up is disabled to stop further page requests.
                            if(totalPage==0){
                                noneLayout.setVisibility(View.VISIBLE);
                                pullToRefreshLayout.setPullUpEnable(false);
                            }else {
                                noneLayout.setVisibility(View.GONE);
                                pullToRefreshLayout.setPullUpEnable(true);
                            }
                            List<DeliveryLinkListInfo> child_list = new ArrayList<>();
                            if (entityObject.optJSONArray("items") != null) {
                                JSONArray itemArray = entityObject.optJSONArray("items");
                                for (int i = 0; i < itemArray.length(); i++) {
                                    JSONObject arrayObject = itemArray.optJSONObject(i);
                                    child_list.add(getObjInfo(arrayObject));
                                }
                                // Rows are appended only when the "items" array exists.
                                // refreshpage_num then follows the new total, which later
                                // refreshes use as their size.
                                list.addAll(child_list);
                                refreshpage_num = list.size();
                                linkListAdapter.notifyDataSetChanged();
                            }
                        }else {
                            ToastTip.showToast(DeliveryLinkListActivity.this,message);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    break;
                case REFRESHMANAGER_WHAT:
                    // The refresh indicator is closed first, before parsing, so it stops even when
                    // the code is not "1" or parsing fails.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1")) {
                            // Ceiling division of the item count by page_num gives the page count:
                            // 31 items make (31 + 14) / 15 = 3 pages, and 30 items make 44 / 15 =
                            // 2 pages.
                            totalPage = (Integer.valueOf(entityObject.optString("totalitems")) + page_num - 1) / page_num;
                            List<DeliveryLinkListInfo> child_list = new ArrayList<>();
                            if (entityObject.optJSONArray("items") != null) {
                                JSONArray itemArray = entityObject.optJSONArray("items");
                                for (int i = 0; i < itemArray.length(); i++) {
                                    JSONObject arrayObject = itemArray.optJSONObject(i);
                                    child_list.add(getObjInfo(arrayObject));
                                }
                                // The list is cleared and refilled only when "items" is present.
                                // If the array is absent, the rows already on screen stay.
                                list.clear();
                                list.addAll(child_list);
                                linkListAdapter.notifyDataSetChanged();
                            }
                        }else {
                            ToastTip.showToast(DeliveryLinkListActivity.this,message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Same parsing as the page-load branch, but it also requires a non-null entity and
                // leaves noneLayout and pull-up as they are.
                case MANAGERBYDICTID_WHAT:
                    DialogTool.dissDialog();
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1") && entityObject != null) {
                            totalPage = Integer.valueOf(entityObject.optString("totalpages"));
                            List<DeliveryLinkListInfo> child_list = new ArrayList<>();
                            if (entityObject.optJSONArray("items") != null) {
                                JSONArray itemArray = entityObject.optJSONArray("items");
                                for (int i = 0; i < itemArray.length(); i++) {
                                    JSONObject arrayObject = itemArray.optJSONObject(i);
                                    child_list.add(getObjInfo(arrayObject));
                                }
                                list.addAll(child_list);
                                refreshpage_num = list.size();
                                linkListAdapter.notifyDataSetChanged();
                            }
                        }else {
                            ToastTip.showToast(DeliveryLinkListActivity.this,message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Same handling as the refresh branch: the item count sets totalPage and the rows
                // replace the list.
                case REFRESHMANAGERBYDICTID_WHAT:
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1")) {
                            totalPage = (Integer.valueOf(entityObject.optString("totalitems")) + page_num - 1) / page_num;
                            List<DeliveryLinkListInfo> child_list = new ArrayList<>();
                            if (entityObject.optJSONArray("items") != null) {
                                JSONArray itemArray = entityObject.optJSONArray("items");
                                for (int i = 0; i < itemArray.length(); i++) {
                                    JSONObject arrayObject = itemArray.optJSONObject(i);
                                    child_list.add(getObjInfo(arrayObject));
                                }
                                list.clear();
                                list.addAll(child_list);
                                linkListAdapter.notifyDataSetChanged();
                            }
                        }else {
                            ToastTip.showToast(DeliveryLinkListActivity.this,message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        @NonNull
        private DeliveryLinkListInfo getObjInfo(JSONObject arrayObject) throws JSONException {
            DeliveryLinkListInfo linkListInfo = new DeliveryLinkListInfo();
            linkListInfo.setId(arrayObject.optString("id"));
            linkListInfo.setDate(DateUtil.formatDateStr(arrayObject.optString("publishtime"),
                    "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd"));
            linkListInfo.setNumber(arrayObject.optString("deliverynumber"));
            linkListInfo.setCount(arrayObject.optString("deliverycount"));
            linkListInfo.setOrderId(arrayObject.optString("orderid"));
            return linkListInfo;
        }

        @Override
        public void onError(int what, int statucode) {
            // The dialog is dismissed whatever the request code is. Only the two codes below close
            // an indicator and show the error toast.
            DialogTool.dissDialog();
            switch (what) {
                case MANAGER_WHAT:
                    // A failed load-more steps back, so the next pull asks the same page again.
                    if (page > 1) {
                        page--;
                    }
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    ToastTip.showToast(DeliveryLinkListActivity.this, getString(R.string.error_tip));
                    break;
                case REFRESHMANAGER_WHAT:
                    // A failed refresh leaves the current rows and page counters unchanged.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    ToastTip.showToast(DeliveryLinkListActivity.this, getString(R.string.error_tip));
                    break;
            }
        }
    };

    /**
     * 上拉和下拉
     */
    PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            refreshManagerData();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // The page is raised before the bounds check. With totalPage 2, a pull from page 1
            // requests page 2, and the next pull makes page 3, which goes to the else branch.
            page++;
            if (page <= totalPage) {
                getData();
            } else {
                // Past the last page the indicator is closed as a success and pull-up is disabled,
                // so no request is sent. page stays at the value it was raised to.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                pullToRefreshLayout.setPullUpEnable(false);
            }
        }
    };

    /**
     * 按下返回键直接结束掉Activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean superAction;
        // Only a back key press-down is consumed here, by finishing the activity. Every other key
        // and key action goes to the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_DOWN) {
            superAction = super.onKeyDown(keyCode, event);
        } else {
            finish();
            superAction = true;
        }

        return superAction;
    }
}
