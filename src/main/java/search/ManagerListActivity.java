/*
 * Shows a paged, pull-to-refresh list of managers loaded as JSON from a remote API, optionally
 * filtered by a district id taken from the launching intent. onCreate wires the views, asks for
 * the call-phone permission, reads the intent and requests page 1. One shared AsyncInterface
 * receives every response and tells the four request kinds apart by their what code. Load-more
 * responses append to the field list and record its size, while refresh responses fetch that many
 * rows again from page 1 and replace the list. Pulling up advances page until it passes totalPage,
 * and tapping a row opens the detail screen for that manager's id.
 */
package search;

import adapters.ManagerListAdapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import infos.ManagerListInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.ExitAppliation;
import utils.MyTool;
import utils.Params;
import utils.ToastTip;

public class ManagerListActivity extends Activity {
    private ImageButton back_btn;
    private TextView title_tv;
    private PullToRefreshLayout pullToRefreshLayout;
    private ListView listView;
    private ManagerListAdapter managerListAdapter;
    /**
     * These four what codes tag each request so the shared callback can route its response; the
     * ByDictId pair goes to the district-filtered endpoint and the other pair to the unfiltered
     * one.
     */
    private final int MANAGER_WHAT = 0;
    private final int REFRESHMANAGER_WHAT = 1;

    private final int MANAGERBYDICTID_WHAT = 2;
    private final int REFRESHMANAGERBYDICTID_WHAT = 3;

    /**
     * Rows behind the adapter; it is never reassigned, so the load-more handlers append to this
     * same instance and the refresh handlers clear and refill it.
     */
    private List<ManagerListInfo> list = new ArrayList<ManagerListInfo>();
    /**
     * page is the 1-based index of the last page asked for by load-more, and page_num is the fixed
     * page size used for those requests and for rebuilding totalPage.
     */
    private int page = 1;
    private int page_num = 10;
    /**
     * Rows loaded so far, set after each load-more success and used by refresh as PageSize so it
     * fetches everything on screen again; it stays 0 until a first load succeeds, so a refresh
     * before then sends PageSize 0.
     */
    private int refreshpage_num = 0;
    /**
     * Set by getIntentData; when true every request adds DistrictId and goes to the filtered
     * endpoint.
     */
    private boolean istradeflag = false;
    private String dictId;

    // 总页数
    private int totalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.managerlist_layout);
        ExitAppliation.getInstance().addActivity(this);
        initView();
        // The permission request does not block loading; the list is fetched whether or not the
        // user grants it.
        initJurisdiction();
        // This dialog is dismissed in the load-more success branches and in onError, which cover
        // every outcome of the first page request.
        DialogTool.showDialog(this, "");
        //得到传过来的数据
        getIntentData();
        // getIntentData must run first, because istradeflag and dictId choose the endpoint and
        // parameters used here.
        getManagerData();
        // The adapter is given the field list, the same object the success handlers change before
        // calling notifyDataSetChanged.
        managerListAdapter = new ManagerListAdapter(this, list);
        listView.setAdapter(managerListAdapter);
    }

    /**
     * Request code that ties the permission result in onRequestPermissionsResult back to this
     * request.
     */
    final int PHONE_CALL_REQUEST_CODE = 123;
    private void initJurisdiction() {
        // Android 版本不低于 23 时会调用系统权限是否允许拨打电话的弹窗
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Runtime permissions only exist from API 23, so older devices skip the check and rely
            // on the manifest grant.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // 没有权限则需要调用该方法
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.CALL_PHONE}, PHONE_CALL_REQUEST_CODE);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PHONE_CALL_REQUEST_CODE:
                // An empty grantResults array, as on a cancelled request, is treated the same as a
                // denial.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "禁止拨打电话权限，将无法拨打电话", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        // A non-null TRADEAREA_ID extra switches to district mode; without it dictId stays null
        // and the unfiltered endpoint is used.
        if(intent.getStringExtra(Params.TRADEAREA_ID)!=null){
            dictId = intent.getStringExtra(Params.TRADEAREA_ID);
            istradeflag = true;
        }else{
            istradeflag = false;
        }
    }

    /**
     * Asks for page number page with page_num rows; the answer arrives in asyncInterface under
     * MANAGERBYDICTID_WHAT or MANAGER_WHAT.
     */
    private void getManagerData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("PageIndex", page);
        requestParams.put("PageSize", page_num);
        if(istradeflag){
            requestParams.put("DistrictId", dictId);
            AsyncHttpUtils.getInstence().getAsync(MANAGERBYDICTID_WHAT,
                    "http://www.tradehub.example/api/agents/list/bydistrictid", requestParams, asyncInterface);
        }else{
            AsyncHttpUtils.getInstence().getAsync(MANAGER_WHAT,
                    "http://www.tradehub.example/api/agents/list", requestParams, asyncInterface);
        }
    }

    /**
     * Always starts at page 1 with refreshpage_num rows, e.g. after three pages of 10 it requests
     * PageIndex 1 with PageSize 30, so one call reloads everything shown.
     */
    private void refreshManagerData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("PageIndex", 1);
        requestParams.put("PageSize", refreshpage_num);
        if(istradeflag){
            requestParams.put("DistrictId", dictId);
            AsyncHttpUtils.getInstence().getAsync(REFRESHMANAGERBYDICTID_WHAT,
                    "http://www.tradehub.example/api/agents/list/bydistrictid", requestParams, asyncInterface);
        }else{
            AsyncHttpUtils.getInstence().getAsync(REFRESHMANAGER_WHAT,
                    "http://www.tradehub.example/api/agents/list", requestParams, asyncInterface);
        }

    }

    /**
     * Single callback for all four requests; each branch first finishes the matching pull
     * indicator, then parses code, message and entity from the response body.
     */
    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {

            switch (what) {
                case MANAGERBYDICTID_WHAT:
                    DialogTool.dissDialog();
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1") && entityObject!=null) {
                            // totalpages bounds onLoadMore; it is stored even when items is
                            // absent, in which case the list is left as it was.
                            totalPage = Integer.valueOf(entityObject.optString("totalpages"));

                            List<ManagerListInfo> child_list = new ArrayList<ManagerListInfo>();
                            if(entityObject.optJSONArray("items")!=null){
                                JSONArray itemArray = entityObject.optJSONArray("items");
                                for (int i=0;i<itemArray.length();i++){
                                    JSONObject arrayObject = itemArray.optJSONObject(i);
                                    child_list.add(getManagerListInfo(arrayObject));
                                }
                                list.addAll(child_list);
                                // Example: after pages 1 and 2 of 10 rows each, list.size() is 20,
                                // so the next refresh asks for 20 rows from page 1.
                                refreshpage_num = list.size(); // 刷新时请求的条数
                                managerListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastTip.showToast(ManagerListActivity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case REFRESHMANAGERBYDICTID_WHAT:
                    // Refresh success does not dismiss the dialog, since refreshes never show it.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        // Example: totalitems 23 with page_num 10 gives (23 + 9) / 10 = 3;
                        // refreshpage_num is not changed here, so the next refresh asks for the
                        // same count.
                        if (code.equals("1")) {
                            // This page is refreshpage_num items long, so its totalpages is not in
                            // load-more pages; the pages of page_num items come from the item count.
                            totalPage = (Integer.valueOf(entityObject.optString("totalitems")) + page_num - 1) / page_num;

                            List<ManagerListInfo> child_list = new ArrayList<ManagerListInfo>();
                            if(entityObject.optJSONArray("items")!=null){
                                JSONArray itemArray = entityObject.optJSONArray("items");
                                for (int i=0;i<itemArray.length();i++){
                                    JSONObject arrayObject = itemArray.optJSONObject(i);
                                    child_list.add(getManagerListInfo(arrayObject));
                                }
                                // Clearing before addAll makes the refresh replace the rows
                                // instead of appending duplicates of them.
                                list.clear();
                                list.addAll(child_list);
                                managerListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastTip.showToast(ManagerListActivity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Same parsing as the district branch above, for the unfiltered endpoint, with the
                // raw body also logged.
                case MANAGER_WHAT:
                    DialogTool.dissDialog();
                    Log.i("result", result);
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1")) {
                            totalPage = Integer.valueOf(entityObject.optString("totalpages"));

                            List<ManagerListInfo> child_list = new ArrayList<ManagerListInfo>();
                            if(entityObject.optJSONArray("items")!=null){
                                JSONArray itemArray = entityObject.optJSONArray("items");
                                for (int i=0;i<itemArray.length();i++){
                                    JSONObject arrayObject = itemArray.optJSONObject(i);
                                    child_list.add(getManagerListInfo(arrayObject));
                                }
                                list.addAll(child_list);
                                refreshpage_num = list.size(); // 刷新时请求的条数
                                managerListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastTip.showToast(ManagerListActivity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Same steps as the district refresh branch, for the unfiltered endpoint.
                case REFRESHMANAGER_WHAT:
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1")) {
                            // This page is refreshpage_num items long, so its totalpages is not in
                            // load-more pages; the pages of page_num items come from the item count.
                            totalPage = (Integer.valueOf(entityObject.optString("totalitems")) + page_num - 1) / page_num;

                            List<ManagerListInfo> child_list = new ArrayList<ManagerListInfo>();
                            if(entityObject.optJSONArray("items")!=null){
                                JSONArray itemArray = entityObject.optJSONArray("items");
                                for (int i=0;i<itemArray.length();i++){
                                    JSONObject arrayObject = itemArray.optJSONObject(i);
                                    child_list.add(getManagerListInfo(arrayObject));
                                }
                                list.clear();
                                list.addAll(child_list);
                                managerListAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastTip.showToast(ManagerListActivity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @NonNull
        private ManagerListInfo getManagerListInfo(JSONObject arrayObject) throws JSONException {
            ManagerListInfo managerListInfo = new ManagerListInfo();
            String id = arrayObject.optString("id");
            String name = arrayObject.optString("name");
            String introduction = arrayObject.optString("introduction");
            String headimg = arrayObject.optString("headimg");
            String matchCount = arrayObject.optString("matchdeliverycount");

            managerListInfo.setManager_id(id);
            managerListInfo.setManager_name(name);
            managerListInfo.setIntroduction(introduction);
            // headimg is treated as a path and prefixed with a fixed image host to form the full
            // image address.
            managerListInfo.setHead_img("http://img.tradehub.example" + headimg);
            // matchdeliverycount goes through MyTool.getCount, is parsed as a Double and formatted
            // by MyTool.totenThousand into the match-count label.
            managerListInfo.setMatchCount(String.format("撮合量 %s 万吨",
                    MyTool.totenThousand(Double.valueOf(MyTool.getCount(matchCount)))));
            // tradecount defaults to "0"; tradedeliverycount is divided by 10000 before
            // MyTool.toThousand formats it, so the label shows that count in units of ten
            // thousand.
            managerListInfo.setPlace(String.format("成交记录 %s 笔，成交数量 %s 万吨",
                    arrayObject.optString("tradecount", "0"),
                    MyTool.toThousand(Double.valueOf(MyTool.getCount(arrayObject.optString("tradedeliverycount", "")))/10000)));
            managerListInfo.setMobile(arrayObject.optString("phone"));
            JSONArray shoplistArray = arrayObject.optJSONArray("shoplist");
            String compStr = "";
            // Joins at most the first three shop names with single spaces, e.g. five shops give "A
            // B C" and two give "A B"; a missing or empty shoplist leaves compStr empty.
            if(shoplistArray != null && shoplistArray.length()>0){
                // 最多显示 3 个店铺名
                int i = 3;
                if(shoplistArray.length()>=3){
                    i = 3;
                }else{
                    i = shoplistArray.length();
                }
                for (int j=0;j<i;j++){
                    // The cast throws ClassCastException if an element is not an object, and get
                    // throws JSONException for a null entry.
                    JSONObject shopObj = (JSONObject) shoplistArray.get(j);
                    if(j > 0){
                        compStr = compStr.concat(" ");
                    }
                    compStr = compStr.concat(shopObj.optString("shopname"));
                }
            }
            managerListInfo.setComp(compStr);
            // prize is shown with a percent sign appended to the raw text.
            managerListInfo.setGood(arrayObject.optString("prize").concat("%"));
            managerListInfo.setJob(arrayObject.optString("position"));
            return managerListInfo;
        }

        @Override
        public void onError(int what, int statucode) {
            // Dismissed for every what code, so a failed first load does not leave the dialog up.
            DialogTool.dissDialog();
            // A failed page load steps page back, so the next pull-up asks for the same page again.
            switch (what) {
                case MANAGER_WHAT:
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    // page never drops below 1; e.g. if the load of page 2 fails, page returns to
                    // 1 and the next pull-up asks for page 2 again.
                    if (page > 1) {
                        page--;
                    }
                    ToastTip.showToast(ManagerListActivity.this, getString(R.string.error_tip));
                    break;
                case REFRESHMANAGER_WHAT:
                    // Refresh failures leave page, totalPage and list unchanged.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    ToastTip.showToast(ManagerListActivity.this, getString(R.string.error_tip));
                    break;
                case MANAGERBYDICTID_WHAT:
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    if (page > 1) {
                        page--;
                    }
                    ToastTip.showToast(ManagerListActivity.this, getString(R.string.error_tip));
                    break;
                case REFRESHMANAGERBYDICTID_WHAT:
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    ToastTip.showToast(ManagerListActivity.this, getString(R.string.error_tip));
                    break;
            }
        }
    };


    private void initView() {
        back_btn = (ImageButton) findViewById(R.id.title_left);
        title_tv = (TextView) findViewById(R.id.title_center);
        // Must be looked up before any request is sent, since every callback branch uses
        // pullToRefreshLayout.
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.managerlist_refreshlayout);
        listView = (ListView) findViewById(R.id.managerlist_listview);

        title_tv.setText(getString(R.string.manager_title));
        back_btn.setOnClickListener(onClickListener);
        pullToRefreshLayout.setOnPullListener(onPullListener);
        // Pull-down stays enabled; pull-up is only switched off by onLoadMore once no pages
        // remain.
        pullToRefreshLayout.setPullDownEnable(true);
        listView.setOnItemClickListener(onItemClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is used directly as an index into list to find the manager id passed to
            // ManagerDetailsNewActivity.
            ManagerListInfo managerListInfo = list.get(position);
            String manager_id = managerListInfo.getManager_id();
            Intent intent = new Intent(ManagerListActivity.this,ManagerDetailsNewActivity.class);
            intent.putExtra(Params.MANAGER_ID,manager_id);
            startActivity(intent);
        }
    };

    PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {


        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Refresh does not reset page or re-enable pull-up; it only reloads the rows already
            // shown.
            refreshManagerData();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // page is raised before the check; e.g. with totalPage 3 and page 3, page becomes 4,
            // no request is sent, and pull-up is disabled.
            page++;
            if (page <= totalPage) {
                getManagerData();
            } else {
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                pullToRefreshLayout.setPullUpEnable(false);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking ACTION_DOWN finishes the screen once per press and consumes the event; other
        // keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
