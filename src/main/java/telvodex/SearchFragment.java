/*
 * Shows managers and companies in two grids and trade areas in a list. Each list is filled first
 * from JSON cached in DbHelper and then from three HTTP GET requests. onCreateView inflates or
 * reuses the view, wires the widgets in initView, starts the requests, attaches adapters over the
 * three field lists and calls setData to parse the cache. Responses reach asyncInterface tagged by
 * request; text equal to the cached copy is ignored, otherwise it is saved and parsed into the
 * list its adapter reads. A pull-to-refresh or a "network_colect" broadcast repeats the three
 * requests, and taps open detail or list activities.
 */
package telvodex;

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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.prirarex.panyun.R;

import dbhelper.DbHelper;

import syravo.SearchCompanyAdapter;
import syravo.SearchMnagerAdapter;
import syravo.SearchTradeAreaAdapter;

import infos.SearchCompanyInfo;
import infos.SearchMnagerinfo;
import infos.SearchTradeareaInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import search.CompanyDetailsActivity;
import search.CompanyListActivity;
import search.ManagerDetailsNewActivity;
import search.ManagerListActivity;
import search.TradeAreaDetailsActivity;
import search.TradeAreaListActivity;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.Params;
import utils.ToastTip;

/**
 * The three list fields are shared by setData, the response callback and the item click listeners.
 * A position clicked in a grid or list therefore indexes the same entry its adapter is showing at
 * that position.
 */
public class SearchFragment extends Fragment {
    /**
     * Inflated on the first onCreateView only and kept afterwards, so later calls reuse these
     * widgets and the lists already filled into them.
     */
    private View view;
    //视图控件
    private PullToRefreshLayout pullToRefreshLayout;
    private GridView manager_gridView, company_gridView;
    private ListView tradeare_listview;
    /**
     * The three "more" labels share onClickListener, which tells them apart by view id.
     * tradeareamore_tv is also hidden when cached or fetched trade data carries showmore "false".
     */
    private TextView managermore_tv, companymore_tv, tradeareamore_tv;
    //列表数据
    private List<SearchMnagerinfo> manager_list = new ArrayList<SearchMnagerinfo>();
    /**
     * Each list is cleared and refilled in place and then its adapter is notified. The adapter is
     * built over this same list object in onCreateView, and no code here assigns a new list to
     * these fields.
     */
    private List<SearchCompanyInfo> company_list = new ArrayList<SearchCompanyInfo>();
    private List<SearchTradeareaInfo> tradearea_list = new ArrayList<SearchTradeareaInfo>();
    //适配器
    private SearchMnagerAdapter searchMnagerAdapter;
    /**
     * Built in onCreateView before setData runs, because setData calls notifyDataSetChanged on
     * each of them.
     */
    private SearchCompanyAdapter searchCompanyAdapter;
    private SearchTradeAreaAdapter searchTradeAreaAdapter;
    //网络请求
    private final int MANAGER_DATA = 0;
    /**
     * Request tags passed to getAsync and handed back as the what argument of onSuccess and
     * onError, where a switch picks the matching parser. The three values must stay distinct.
     */
    private final int COMPANY_DATA = 1;
    private final int TRADEAREA_DATA = 2;
    /**
     * Set to true in onRefresh. While it is true, the trade area callback ends the pull animation
     * on success or failure, whether or not the manager and company responses have arrived.
     */
    private boolean isrefresh = false;
    /**
     * Non-null once registerProReceiver has run; onCreateView checks it so that a rebuilt view
     * does not register a second receiver.
     */
    private ProReceiver proReceiver;
    /**
     * Handles the "network_colect" action set up in registerProReceiver by sending the same three
     * requests as onCreateView and onRefresh. Their responses then pass through asyncInterface
     * like any other load, including the comparison with the cache.
     */
    public class ProReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Calling equals on the literal means an intent with a null action simply fails the
            // test.
            if ("network_colect".equals(intent.getAction())){
                AsyncHttpUtils.getInstence().getAsync(MANAGER_DATA, "http://www.tradeportal.example/api/agents/bytopfind", asyncInterface);
                AsyncHttpUtils.getInstence().getAsync(COMPANY_DATA, "http://www.tradeportal.example/api/store/byhot", asyncInterface);
                AsyncHttpUtils.getInstence().getAsync(TRADEAREA_DATA, "http://www.tradeportal.example/api/districts/byhot", asyncInterface);
            }

        }
    }

    /**
     * Empty public constructor, which Android's fragment framework needs when it recreates the
     * fragment.
     */
    public SearchFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.search_layout, null);
        }
        // A reused view can still be attached from an earlier call; it is removed through
        // container before being returned, since Android does not let a view be added to a second
        // parent.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            container.removeView(view);
        }
        // The receiver is registered the first time the view is created. It is released in onDestroy.
        if (proReceiver == null) {
            registerProReceiver();
        }
        // initView must run before the adapters and setData, because it assigns dbHelper and finds
        // the grid and list views they use.
        initView();
        // The responses are matched by tag in asyncInterface, which rebuilds the field lists and
        // notifies the adapters created just below.
        AsyncHttpUtils.getInstence().getAsync(MANAGER_DATA, "http://www.tradeportal.example/api/agents/bytopfind", asyncInterface);
        AsyncHttpUtils.getInstence().getAsync(COMPANY_DATA, "http://www.tradeportal.example/api/store/byhot", asyncInterface);
        AsyncHttpUtils.getInstence().getAsync(TRADEAREA_DATA, "http://www.tradeportal.example/api/districts/byhot", asyncInterface);
        searchMnagerAdapter = new SearchMnagerAdapter(getActivity(), manager_list);
        manager_gridView.setAdapter(searchMnagerAdapter);
        searchCompanyAdapter = new SearchCompanyAdapter(getActivity(), company_list);
        company_gridView.setAdapter(searchCompanyAdapter);
        searchTradeAreaAdapter = new SearchTradeAreaAdapter(getActivity(), tradearea_list);
        tradeare_listview.setAdapter(searchTradeAreaAdapter);
        // Fills the screen from the cache without waiting for the network. When a later response
        // matches the cached text, the callback skips it and this cached content stays on screen.
        setData();
        return view;
    }

    /**
     * Assigned in initView. It holds the last accepted JSON text for each of the three requests,
     * which setData reads and asyncInterface compares and overwrites.
     */
    private DbHelper dbHelper;

    /**
     * Parses the three cached strings with the same field mapping as onSuccess, but without
     * checking "code", since onSuccess saves a response only after its code is "1". Each block
     * stands alone: a null cache or a JSONException in one leaves the other two lists, and its own
     * list, unchanged.
     */
    private void setData() {
        // The null check keeps new JSONObject from receiving a null string; getManagerJson is
        // called a second time to get the text.
        if (dbHelper.getManagerJson() != null) {
            try {
                JSONObject jsonObject = new JSONObject(dbHelper.getManagerJson());
                // Entries are collected in a separate list first, so the shown list changes only
                // when "entity" is present as an array; otherwise it keeps its earlier content.
                List<SearchMnagerinfo> manager_childlist = new ArrayList<SearchMnagerinfo>();
                if (jsonObject.optJSONArray("entity") != null) {
                    JSONArray entityArray = jsonObject.optJSONArray("entity");
                    for (int i = 0; i < entityArray.length(); i++) {
                        JSONObject entityObject = entityArray.optJSONObject(i);
                        String id = entityObject.optString("id");
                        String name = entityObject.optString("name");
                        String headimg = entityObject.optString("headimg");
                        String introduction = entityObject.optString("introduction");
                        SearchMnagerinfo searchMnagerinfo = new SearchMnagerinfo();
                        searchMnagerinfo.setId(id);
                        searchMnagerinfo.setName(name);
                        // The image path is the image host followed directly by headimg, with no
                        // separator added; an empty headimg gives the bare host.
                        searchMnagerinfo.setImg_path("http://img.tradeportal.example" + headimg);
                        searchMnagerinfo.setIntroduction(introduction);
                        manager_childlist.add(searchMnagerinfo);
                    }

                    manager_list.clear();
                    manager_list.addAll(manager_childlist);
                    searchMnagerAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (dbHelper.getCompanyJson() != null) {
            try {
                List<SearchCompanyInfo> company_childlist = new ArrayList<SearchCompanyInfo>();
                JSONObject jsonObject = new JSONObject(dbHelper.getCompanyJson());
                if (jsonObject.optJSONArray("entity") != null) {
                    JSONArray entityArray = jsonObject.optJSONArray("entity");
                    for (int i = 0; i < entityArray.length(); i++) {
                        JSONObject entityjsonObject = entityArray.optJSONObject(i);
                        String id = entityjsonObject.optString("id");
                        String company_id = entityjsonObject.optString("companyid");
                        String name = entityjsonObject.optString("shortname");
                        String province = entityjsonObject.optString("dictprovince");
                        String dictname = entityjsonObject.optString("dictname");
                        String logo_img = entityjsonObject.optString("logo");
                        String companylogo_img = entityjsonObject.optString("companylogo");
                        SearchCompanyInfo searchCompanyInfo = new SearchCompanyInfo();
                        searchCompanyInfo.setId(id);
                        searchCompanyInfo.setCompany_id(company_id);
                        searchCompanyInfo.setCompany_name(name);
                        searchCompanyInfo.setProvince(province);
                        searchCompanyInfo.setCompany_place(dictname);
                        // Prefers companylogo and falls back to logo when companylogo is empty or
                        // the text "null", which optString returns for a JSON null value. For
                        // example, companylogo "" and logo "/l.png" give the image host followed
                        // by "/l.png".
                        if (!companylogo_img.equals("") && !companylogo_img.equals("null")) {
                            searchCompanyInfo.setImg_path("http://img.tradeportal.example" + companylogo_img);
                        } else {
                            searchCompanyInfo.setImg_path("http://img.tradeportal.example" + logo_img);
                        }
                        company_childlist.add(searchCompanyInfo);
                    }
                    company_list.clear();
                    company_list.addAll(company_childlist);
                    searchCompanyAdapter.notifyDataSetChanged();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (dbHelper.getTradeJson() != null) {
            try {
                List<SearchTradeareaInfo> tradearea_childlist = new ArrayList<SearchTradeareaInfo>();
                JSONObject jsonObject = new JSONObject(dbHelper.getTradeJson());
                // Unlike the manager and company payloads, the trade area "entity" is an object
                // that holds a "showmore" flag and a "list" array.
                if (jsonObject.optJSONObject("entity") != null) {
                    JSONObject entityObject = jsonObject.optJSONObject("entity");
                    String showmore = entityObject.optString("showmore");
                    // Only the exact text "false" hides the label; this class never sets it back
                    // to visible, so it stays hidden for the life of this view.
                    if (showmore.equals("false")) {
                        tradeareamore_tv.setVisibility(View.GONE);
                    }
                    if (entityObject.optJSONArray("list") != null) {
                        JSONArray tradArray = entityObject.optJSONArray("list");
                        for (int i = 0; i < tradArray.length(); i++) {
                            JSONObject listjsonObject = tradArray.optJSONObject(i);
                            String id = listjsonObject.optString("id");
                            String name = listjsonObject.optString("name");
                            String areacode = listjsonObject.optString("code");
                            String province = listjsonObject.optString("province");
                            String intro = listjsonObject.optString("intro");
                            SearchTradeareaInfo searchTradeareaInfo = new SearchTradeareaInfo();
                            searchTradeareaInfo.setId(id);
                            searchTradeareaInfo.setName(name);
                            searchTradeareaInfo.setCode(areacode);
                            searchTradeareaInfo.setProvince(province);
                            searchTradeareaInfo.setIntro(intro);
                            tradearea_childlist.add(searchTradeareaInfo);
                        }
                        tradearea_list.clear();
                        tradearea_list.addAll(tradearea_childlist);
                        searchTradeAreaAdapter.notifyDataSetChanged();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void initView() {
        // dbHelper is assigned here, so setData and the cache checks in asyncInterface rely on
        // initView having run first.
        dbHelper = DbHelper.getInstance(getActivity());
        // The shared title bar hides its left button and shows the search string as the title.
        ImageButton titleLeft = (ImageButton) view.findViewById(R.id.title_left);
        TextView title = (TextView) view.findViewById(R.id.title_center);
        titleLeft.setVisibility(View.GONE);
        title.setText(getResources().getString(R.string.search));
        //下拉刷新
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.search_refreshlayout);
        manager_gridView = (GridView) view.findViewById(R.id.search_managerlist);
        company_gridView = (GridView) view.findViewById(R.id.search_companylist);
        tradeare_listview = (ListView) view.findViewById(R.id.search_hottradarealist);
        managermore_tv = (TextView) view.findViewById(R.id.search_managermore);
        companymore_tv = (TextView) view.findViewById(R.id.search_companymore);
        tradeareamore_tv = (TextView) view.findViewById(R.id.search_tradeareamore);
        //下拉刷新
        pullToRefreshLayout.setOnPullListener(onPullListener);
        //设置只能下拉刷新
        pullToRefreshLayout.setPullUpEnable(false);
        // All three labels use the same listener, which opens a different list activity depending
        // on the id.
        managermore_tv.setOnClickListener(onClickListener);
        companymore_tv.setOnClickListener(onClickListener);
        tradeareamore_tv.setOnClickListener(onClickListener);

        // Each grid or list has its own item listener, which reads the tapped entry from the
        // matching field list.
        manager_gridView.setOnItemClickListener(manager_OnItemClickListener);
        company_gridView.setOnItemClickListener(company_OnItemClickListener);
        tradeare_listview.setOnItemClickListener(tradearea_onItemClickListener);
    }

    /**
     * 网络请求回调数据
     */
    AsyncInterface asyncInterface = new AsyncInterface() {
        // For each tag, a response is accepted only when "code" is "1" and "entity" has the
        // expected type; otherwise the server's message is shown as a toast. An accepted response
        // identical to the cached text is skipped, while a different one is saved and then parsed
        // into the list.
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what) {
                case MANAGER_DATA:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        List<SearchMnagerinfo> manager_childlist = new ArrayList<SearchMnagerinfo>();
                        if (code.equals("1") && jsonObject.optJSONArray("entity") != null) {
                            JSONArray entityArray = jsonObject.optJSONArray("entity");
                            // When a cached copy exists and equals result, this break leaves the
                            // whole switch, so nothing is saved, parsed or notified. A first
                            // response, with no cache yet, always goes on to be saved.
                            if(dbHelper.getManagerJson()!=null){
                                if(dbHelper.getManagerJson()==null||dbHelper.getManagerJson().equals(result)){
                                    break;
                                }
                            }
                            // Saved before parsing, so a later setData call, for example when the
                            // view is rebuilt, shows this response.
                            dbHelper.saveManagerJson(result);
                            for (int i = 0; i < entityArray.length(); i++) {
                                JSONObject entityObject = entityArray.optJSONObject(i);
                                String id = entityObject.optString("id");
                                String name = entityObject.optString("name");
                                String headimg = entityObject.optString("headimg");
                                String introduction = entityObject.optString("introduction");
                                SearchMnagerinfo searchMnagerinfo = new SearchMnagerinfo();
                                searchMnagerinfo.setId(id);
                                searchMnagerinfo.setName(name);
                                searchMnagerinfo.setImg_path("http://img.tradeportal.example" + headimg);
                                searchMnagerinfo.setIntroduction(introduction);
                                manager_childlist.add(searchMnagerinfo);
                            }

                            manager_list.clear();
                            manager_list.addAll(manager_childlist);
                            searchMnagerAdapter.notifyDataSetChanged();

                        } else {
                            // Also reached when "code" is "1" but "entity" is not an array; if the
                            // body has no "message", optString gives an empty toast text.
                            ToastTip.showToast(getActivity(), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case COMPANY_DATA:
                    try {
                        List<SearchCompanyInfo> company_childlist = new ArrayList<SearchCompanyInfo>();
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        if (code.equals("1") && jsonObject.optJSONArray("entity") != null) {
                            JSONArray entityArray = jsonObject.optJSONArray("entity");
                            if(dbHelper.getCompanyJson()!=null){
                                if(dbHelper.getCompanyJson()==null||dbHelper.getCompanyJson().equals(result)){
                                    break;
                                }
                            }
                            // Same cache comparison and save as the manager case, using the
                            // company cache; the logo choice below matches setData.
                            dbHelper.saveComoanyJson(result);
                            for (int i = 0; i < entityArray.length(); i++) {
                                JSONObject entityjsonObject = entityArray.optJSONObject(i);
                                String id = entityjsonObject.optString("id");
                                String company_id = entityjsonObject.optString("companyid");
                                String name = entityjsonObject.optString("shortname");
                                String province = entityjsonObject.optString("dictprovince");
                                String dictname = entityjsonObject.optString("dictname");
                                String logo_img = entityjsonObject.optString("logo");
                                String companylogo_img = entityjsonObject.optString("companylogo");
                                SearchCompanyInfo searchCompanyInfo = new SearchCompanyInfo();
                                searchCompanyInfo.setId(id);
                                searchCompanyInfo.setCompany_id(company_id);
                                searchCompanyInfo.setCompany_name(name);
                                searchCompanyInfo.setProvince(province);
                                searchCompanyInfo.setCompany_place(dictname);
                                if (!companylogo_img.equals("") && !companylogo_img.equals("null")) {
                                    searchCompanyInfo.setImg_path("http://img.tradeportal.example" + companylogo_img);
                                } else {
                                    searchCompanyInfo.setImg_path("http://img.tradeportal.example" + logo_img);
                                }
                                company_childlist.add(searchCompanyInfo);
                            }
                            company_list.clear();
                            company_list.addAll(company_childlist);
                            searchCompanyAdapter.notifyDataSetChanged();

                        } else {
                            ToastTip.showToast(getActivity(), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case TRADEAREA_DATA:
                    // Runs before the body is checked, so the pull ends with SUCCEED even when the
                    // response is rejected, cannot be parsed, or matches the cache.
                    if (isrefresh) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                    try {
                        List<SearchTradeareaInfo> tradearea_childlist = new ArrayList<SearchTradeareaInfo>();
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        if (code.equals("1") && jsonObject.optJSONObject("entity") != null) {
                            JSONObject entityObject = jsonObject.optJSONObject("entity");
                            // Here the cache comparison happens after the pull has already been
                            // closed above, so an unchanged response still ends the refresh.
                            if(dbHelper.getTradeJson()!=null){
                                if(dbHelper.getTradeJson()==null||dbHelper.getTradeJson().equals(result)){
                                    break;
                                }
                            }
                            dbHelper.saveTradeJson(result);
                            String showmore = entityObject.optString("showmore");
                            if (showmore.equals("false")) {
                                tradeareamore_tv.setVisibility(View.GONE);
                            }
                            // "showmore" is applied before this check, so a payload without a
                            // "list" array can still hide the label while leaving the rows
                            // unchanged.
                            if (entityObject.optJSONArray("list") != null) {
                                JSONArray tradArray = entityObject.optJSONArray("list");
                                for (int i = 0; i < tradArray.length(); i++) {
                                    JSONObject listjsonObject = tradArray.optJSONObject(i);
                                    String id = listjsonObject.optString("id");
                                    String name = listjsonObject.optString("name");
                                    String areacode = listjsonObject.optString("code");
                                    String province = listjsonObject.optString("province");
                                    String intro = listjsonObject.optString("intro");
                                    SearchTradeareaInfo searchTradeareaInfo = new SearchTradeareaInfo();
                                    searchTradeareaInfo.setId(id);
                                    searchTradeareaInfo.setName(name);
                                    searchTradeareaInfo.setCode(areacode);
                                    searchTradeareaInfo.setProvince(province);
                                    searchTradeareaInfo.setIntro(intro);
                                    tradearea_childlist.add(searchTradeareaInfo);
                                }
                                tradearea_list.clear();
                                tradearea_list.addAll(tradearea_childlist);
                                searchTradeAreaAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastTip.showToast(getActivity(), message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(int what, int statusCode) {
            // The lists keep their cached or previous content. A failed trade area request ends a
            // pull, as its success does.
            DialogTool.dissDialog();
            // Only the trade area tag reports FAIL and shows the toast, so a failed manager or
            // company request during a pull produces no message.
            if (isrefresh && what == TRADEAREA_DATA) {
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                ToastTip.showToast(getActivity(), getString(R.string.error_tip));
            }
        }
    };
    /**
     * 点击事件
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids other than the three labels fall to default and do nothing.
            switch (v.getId()) {
                case R.id.search_managermore:
                    Intent manager_intent = new Intent(getActivity(), ManagerListActivity.class);
                    startActivity(manager_intent);
                    break;
                case R.id.search_companymore:
                    Intent company_intent = new Intent(getActivity(), CompanyListActivity.class);
                    // The company list is opened with "0" under the trade area id key; no other
                    // extra is passed.
                    company_intent.putExtra(Params.TRADEAREA_ID, "0");
                    startActivity(company_intent);
                    break;
                case R.id.search_tradeareamore:
                    Intent tradearea_intent = new Intent(getActivity(), TradeAreaListActivity.class);
                    startActivity(tradearea_intent);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 贸易区列表的点击事件
     */
    AdapterView.OnItemClickListener tradearea_onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes tradearea_list directly and forwards that entry's id under
            // TRADEAREA_ID.
            SearchTradeareaInfo searchTradeareaInfo = tradearea_list.get(position);
            Intent tradeareadetails_intent = new Intent(getActivity(), TradeAreaDetailsActivity.class);
            tradeareadetails_intent.putExtra(Params.TRADEAREA_ID, searchTradeareaInfo.getId());
            startActivity(tradeareadetails_intent);
        }
    };
    /**
     * 经理列表的点击事件
     */
    AdapterView.OnItemClickListener manager_OnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Reads the tapped manager and passes its id, taken from the JSON "id" field, under
            // MANAGER_ID.
            SearchMnagerinfo searchMnagerinfo = manager_list.get(position);
            String manager_Id = searchMnagerinfo.getId();
            Intent managerdetails_intent = new Intent(getActivity(), ManagerDetailsNewActivity.class);
            managerdetails_intent.putExtra(Params.MANAGER_ID, manager_Id);
            startActivity(managerdetails_intent);
        }
    };
    /**
     * 企业搜索的点击事件
     */
    AdapterView.OnItemClickListener company_OnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Passes two different ids: getCompany_id, from the JSON "companyid", under
            // COMPANY_ID, and getId, from "id", under COMPANYCOLLECT_ID.
            SearchCompanyInfo searchCompanyInfo = company_list.get(position);
            String post_companyid = searchCompanyInfo.getCompany_id();
            String post_id = searchCompanyInfo.getId();
            Intent companydetails_intent = new Intent(getActivity(), CompanyDetailsActivity.class);
            companydetails_intent.putExtra(Params.COMPANY_ID, post_companyid);
            companydetails_intent.putExtra(Params.COMPANYCOLLECT_ID, post_id);
            startActivity(companydetails_intent);
        }
    };
    /**
     * 下拉刷新
     */
    PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Set before the requests so that the trade area callback closes the pull; the
            // requests are the same three that onCreateView sends.
            isrefresh = true;
            AsyncHttpUtils.getInstence().getAsync(MANAGER_DATA, "http://www.tradeportal.example/api/agents/bytopfind", asyncInterface);
            AsyncHttpUtils.getInstence().getAsync(COMPANY_DATA, "http://www.tradeportal.example/api/store/byhot", asyncInterface);
            AsyncHttpUtils.getInstence().getAsync(TRADEAREA_DATA, "http://www.tradeportal.example/api/districts/byhot", asyncInterface);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    };

    /**
     * Registers with the hosting activity, so the receiver stays active until onDestroy
     * unregisters it from that activity.
     */
    public void registerProReceiver() {
        proReceiver = new ProReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("network_colect");
        getActivity().registerReceiver(proReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, which registers only while proReceiver is
        // null, so each fragment instance registers one receiver.
        getActivity().unregisterReceiver(proReceiver);
    }
}
