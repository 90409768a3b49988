/*
 * Shows a paged list of companies for the district ID passed in the launching intent, fetched with
 * PageIndex, PageSize and districtId. onCreate shows a progress dialog, starts the first page
 * request and attaches an adapter over the shared list, which later responses fill in place before
 * calling notifyDataSetChanged. Pull-up advances page and fetches the next page while page stays
 * within totalPage. Pull-down re-fetches every row loaded so far as one page of refreshpage_num
 * rows and replaces the list. Both requests share one callback, told apart by the what code, which
 * also closes the matching pull indicator.
 */
package search;

import adapters.CompanyListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import infos.CompanyListInfo;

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
import utils.Params;
import utils.ToastTip;

public class CompanyListActivity extends Activity {

    private ImageButton back_btn;
    private TextView title_tv;

    private ListView listView;

    private PullToRefreshLayout pullToRefreshLayout;
    private CompanyListAdapter companyListAdapter;

    /**
     * Request codes handed to getAsync and returned as what in the callback, so page loads and
     * refreshes are handled apart.
     */
    private final int COMPANY_WHAT = 0;
    private final int REFRESHCOMPANY_WHAT = 1;

    /**
     * The same list instance the adapter wraps; it is changed in place and never reassigned, so
     * notifyDataSetChanged sees every change.
     */
    private List<CompanyListInfo> list = new ArrayList<CompanyListInfo>();

    private String dict_id; // 贸易、仓储地区ID

    /**
     * page is the 1-based index of the last requested page, page_num the rows per page; totalPage
     * stays 0 until a successful response sets it.
     */
    private int page = 1;
    private int page_num = 10;
    private int totalPage;

    /**
     * Rows a refresh asks for, set to list.size() after each page load so one refresh covers all
     * rows shown; it is 0 until the first page arrives.
     */
    private int refreshpage_num = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.companylist_layout);
        ExitAppliation.getInstance().addActivity(this);

        // Closed in onSuccess for a page load or in onError, not on a refresh success.
        DialogTool.showDialog(CompanyListActivity.this, "");

        initView();
        // dict_id must be read before the request below, since getCompanyListData puts it in the
        // params.
        getDictId();

        getCompanyListData();

        // Wraps the same list object that the callback appends to.
        companyListAdapter = new CompanyListAdapter(CompanyListActivity.this, list);

        listView.setAdapter(companyListAdapter);
    }

    private void initView(){
        back_btn = (ImageButton) findViewById(R.id.title_left);
        title_tv = (TextView) findViewById(R.id.title_center);

        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.companylist_refreshlayout);
        // The ListView is the layout's pullable child, so the adapter and item clicks go on the
        // view the pull gestures move.
        listView = (ListView) pullToRefreshLayout.getPullableView();

        title_tv.setText(getString(R.string.intro_company));

        back_btn.setOnClickListener(onClickListener);

        pullToRefreshLayout.setOnPullListener(onPullListener);
        // Only pull-down is enabled here; pull-up keeps the layout's default until onLoadMore
        // turns it off.
        pullToRefreshLayout.setPullDownEnable(true);

        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 获取贸易、仓储地区ID
     */
    private void getDictId(){
        Intent getDict_intent = getIntent();

        // Null when the intent carries no such extra.
        dict_id = getDict_intent.getStringExtra(Params.TRADEAREA_ID);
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
            // position indexes list directly, since no header views are added to this ListView.
            CompanyListInfo postCompanyListInfo = list.get(position);

            String post_companyid = postCompanyListInfo.getCompanyId();
            String post_id = postCompanyListInfo.getId();

            Intent details_intent = new Intent(CompanyListActivity.this, CompanyDetailsActivity.class);

            // The details screen gets both the company ID and the row's own id under these two
            // keys.
            details_intent.putExtra(Params.COMPANY_ID, post_companyid);
            details_intent.putExtra(Params.COMPANYCOLLECT_ID, post_id);
            startActivity(details_intent);
        }
    };

    PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {

        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {

            refreshCompanyData();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // page is advanced before the check; e.g. with totalPage 3 and page 3, page becomes 4,
            // no request is sent, the indicator closes as succeeded and pull-up is turned off, and
            // nothing in this class turns it back on.
            page++;
            if (page <= totalPage) {

                getCompanyListData();

            } else {
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                pullToRefreshLayout.setPullUpEnable(false);
            }

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only the key-down of Back is consumed; returning true stops the default handling once
        // finish has closed the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            finish();

            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 获取企业列表信息
     */
    private void getCompanyListData(){

        RequestParams requestParams = new RequestParams();

        // page is read at call time, so onLoadMore must increment it first and onError steps it
        // back after a failed load.
        requestParams.put("PageIndex", page);
        requestParams.put("PageSize",page_num);
        requestParams.put("districtId", dict_id);

        AsyncHttpUtils.getInstence().getAsync(COMPANY_WHAT, "http://www.tradeportal.example/api/store/list", requestParams, asyncInterface);
    }

    /**
     * 刷新交易企业数据
     */
    private void refreshCompanyData() {

        RequestParams requestParams = new RequestParams();

        // Always page 1 with refreshpage_num rows, so one response covers every loaded row; e.g.
        // after two pages of 10 it asks for 20 rows. page is left as it is, so the next load-more
        // goes on after the last loaded page.
        requestParams.put("PageIndex", 1);
        requestParams.put("PageSize", refreshpage_num);
        requestParams.put("districtId", dict_id);

        AsyncHttpUtils.getInstence().getAsync(REFRESHCOMPANY_WHAT, "http://www.tradeportal.example/api/store/list", requestParams, asyncInterface);
    }

    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what) {
                case COMPANY_WHAT:

                    // The dialog from onCreate is closed on every page response, not only the
                    // first.
                    DialogTool.dissDialog();

                    // The load-more indicator is closed before parsing, so it also closes when the
                    // body is not valid JSON.
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");

                        // Only code "1" counts as success; any other code shows the server message
                        // and leaves list and totalPage as they were.
                        if (code.equals("1")) {

                            totalPage = Integer.valueOf(entityObject.optString("totalpages"));

                            List<CompanyListInfo> child_list = new ArrayList<CompanyListInfo>();

                            // With no items array, no rows are added and refreshpage_num and the
                            // adapter stay as they were.
                            if(entityObject.optJSONArray("items") != null){
                                JSONArray itemArray = entityObject.optJSONArray("items");

                                for (int i = 0; i < itemArray.length(); i++) {
                                    JSONObject arrayObject = itemArray.optJSONObject(i);

                                    String id = arrayObject.optString("id");
                                    String companyid = arrayObject.optString("companyid");
                                    String logo = arrayObject.optString("logo");
                                    String name = arrayObject.optString("name");
                                    String dictprovince = arrayObject.optString("dictprovince");
                                    String dictname = arrayObject.optString("dictname");
                                    String companylogo_img = arrayObject.optString("companylogo");

                                    CompanyListInfo companyListInfo = new CompanyListInfo();
                                    companyListInfo.setId(id);
                                    companyListInfo.setCompanyId(companyid);
                                    // companylogo is used unless it is empty or the text null;
                                    // otherwise the logo field is used, and either path is
                                    // appended to the image host.
                                    if (!companylogo_img.equals("") && !companylogo_img.equals("null")) {
                                        companyListInfo.setLogo("http://img.tradeportal.example" + companylogo_img);
                                    } else {
                                        companyListInfo.setLogo("http://img.tradeportal.example" + logo);
                                    }
                                    companyListInfo.setName(name);
                                    companyListInfo.setDictProvince(dictprovince);
                                    companyListInfo.setDictName(dictname);

                                    child_list.add(companyListInfo);
                                }

                                list.addAll(child_list);

                                // Keeps the refresh size equal to the rows now shown; e.g. after
                                // pages 1 and 2 of 10 rows it becomes 20.
                                refreshpage_num = list.size();

                                companyListAdapter.notifyDataSetChanged();
                            }

                        } else {
                            ToastTip.showToast(CompanyListActivity.this, message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case REFRESHCOMPANY_WHAT:

                    // Closes the pull-down indicator before parsing; the progress dialog is not
                    // touched here.
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");

                        // Only code "1" is success; e.g. totalitems 25 with page_num 10 gives
                        // totalPage (25 + 9) / 10 = 3, so load-more may go up to page 3.
                        if (code.equals("1")) {

                            // This page is refreshpage_num rows long, so its totalpages is not in
                            // load-more pages; the pages of page_num rows come from the row count.
                            totalPage = (Integer.valueOf(entityObject.optString("totalitems")) + page_num - 1) / page_num;

                            List<CompanyListInfo> child_list = new ArrayList<CompanyListInfo>();

                            if(entityObject.optJSONArray("items") != null){
                                JSONArray itemArray = entityObject.optJSONArray("items");

                                for (int i = 0; i < itemArray.length(); i++) {
                                    JSONObject arrayObject = itemArray.optJSONObject(i);

                                    String id = arrayObject.optString("id");
                                    String companyid = arrayObject.optString("companyid");
                                    String logo = arrayObject.optString("logo");
                                    String name = arrayObject.optString("name");
                                    String dictprovince = arrayObject.optString("dictprovince");
                                    String dictname = arrayObject.optString("dictname");
                                    String companylogo_img = arrayObject.optString("companylogo");

                                    CompanyListInfo companyListInfo = new CompanyListInfo();
                                    companyListInfo.setId(id);
                                    companyListInfo.setCompanyId(companyid);
                                    if (!companylogo_img.equals("") && !companylogo_img.equals("null")) {
                                        companyListInfo.setLogo("http://img.tradeportal.example" + companylogo_img);
                                    } else {
                                        companyListInfo.setLogo("http://img.tradeportal.example" + logo);
                                    }
                                    companyListInfo.setName(name);
                                    companyListInfo.setDictProvince(dictprovince);
                                    companyListInfo.setDictName(dictname);

                                    child_list.add(companyListInfo);
                                }

                                // The list is cleared only after the new rows are parsed, so a
                                // refresh with an error code or no items array keeps the old rows;
                                // refreshpage_num is not updated in this branch.
                                list.clear();
                                list.addAll(child_list);

                                companyListAdapter.notifyDataSetChanged();
                            }

                        } else {
                            ToastTip.showToast(CompanyListActivity.this, message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }

        @Override
        public void onError(int what, int statucode) {

            // Closes the dialog from onCreate whichever request failed.
            DialogTool.dissDialog();

            // Any failed request lands here. The pull indicator of that request is closed, and a
            // failed load-more steps page back so the next pull asks for the same page again.
            switch (what) {
                case COMPANY_WHAT:
                    pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                    if (page > 1) {
                        page--;
                    }
                    break;
                case REFRESHCOMPANY_WHAT:
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    break;
            }
            // The same generic error text is shown for any status code.
            ToastTip.showToast(CompanyListActivity.this, getString(R.string.error_tip));
        }
    };

}
