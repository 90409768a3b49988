/*
 * Builds the home screen: two lists, news items and bid entries, are filled first from JSON
 * responses cached in DbHelper and then from fresh network responses, and taps on tiles, titles
 * and list rows open other activities. onCreateView wires the views, starts the HTTP requests,
 * attaches adapters over the two shared lists and fills them from the cache. asyncInterface later
 * matches each response to its request code. When a response differs from the cached one, it saves
 * the response and rebuilds the matching list in place. A broadcast receiver and the
 * pull-to-refresh listener both re-run getData, and an unread-count request, made only when the
 * login flag is "1", swaps the message icon.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.prirarex.panyun.CoalBuyInfoActivity;
import com.prirarex.panyun.CoalBuyInfoDetailsActivity;
import com.prirarex.panyun.CoalSupermarketActivity;
import com.prirarex.panyun.FinanceServiceActivity;
import com.prirarex.panyun.LogisticsServiceActivity;
import com.prirarex.panyun.NewsDetailsActivity;
import com.prirarex.panyun.NewsListActivity;
import com.prirarex.panyun.PutProductActivity;
import com.prirarex.panyun.R;

import dbhelper.DbHelper;

import syravo.MainBidListAdapter;
import syravo.MainNewsListAdapter;

import infos.MainHotInfo;
import infos.NewsInfo;

import java.util.ArrayList;
import java.util.List;

import login.LoginActivity;

import mine.TipActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import search.ManagerListActivity;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.Params;
import utils.TimeChange;
import utils.ToastTip;

/**
 * @Desc: 首页
 */
public class NewMainFragment extends Fragment{

    /**
     * Kept across onCreateView calls, so the layout is inflated once and the same view is returned
     * again later.
     */
    private View view;
    private ImageButton tip_btn;
    private ImageView zhaobiao_img,manager_img,jinrong_img,wuliu_img,putmessage_img,supermarket_img;
    private TextView news_tv,bid_tv;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * Non-null once registered; onCreateView checks it so the receiver is registered at most once
     * per fragment instance.
     */
    private ProReceiver proReceiver;
    private DbHelper dbHelper;


    private MainNewsListAdapter mainNewsListAdapter;
    private MainBidListAdapter mainBidListAdapter;
    private ListView news_listview, bid_listview;

    /**
     * Request codes passed to getAsync and handed back as `what` in asyncInterface; being final
     * ints with constant initializers (1, 2, 3), they are compile-time constants and can serve as
     * switch case labels.
     */
    private final int PRODUCT_WHAT = 1;
    private final int NEWS_WHAT = PRODUCT_WHAT + 1;
    private final int MESSAGE_WHAT = NEWS_WHAT + 1;


    /**
     * These list objects are given to the adapters and are only changed through clear and addAll,
     * never reassigned, so the adapters and the item click listeners read the same data and row
     * positions match list indexes.
     */
    private List<NewsInfo> news_list = new ArrayList<NewsInfo>();
    private List<MainHotInfo> bid_list = new ArrayList<MainHotInfo>();
    /**
     * Set by the pull listener; success callbacks finish the refresh animation only while it is
     * true, and nothing shown sets it back to false.
     */
    private boolean isrefresh = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.newmain_layout, null);
        }
        // A reused view may still be attached from an earlier call; it is removed through
        // container before being returned, since an Android view cannot be added to a second
        // parent.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            container.removeView(view);
        }
        // The null check keeps a repeated onCreateView from registering a second receiver that
        // onDestroy would never unregister.
        if (proReceiver == null) {
            registerProReceiver();
        }
        // initView must run first: it assigns dbHelper and the list views that getData's
        // callbacks, the adapter setup and setData all use.
        initView();
        getData();
        //先用缓存的数据填充列表
        mainNewsListAdapter = new MainNewsListAdapter(getActivity(), news_list);
        news_listview.setAdapter(mainNewsListAdapter);
        mainBidListAdapter = new MainBidListAdapter(getActivity(), bid_list);
        bid_listview.setAdapter(mainBidListAdapter);
        // Fills both lists from the cached responses. It must come after the adapters are created,
        // because it calls notifyDataSetChanged on them.
        setData();
        return view;
    }

    //设置数据
    private void setData() {
        // Parses the cached news response the same way as the NEWS_WHAT branch; a code other than
        // "1" or a missing "entity" array leaves news_list as it was.
        if (dbHelper.getNewsJson() != null) {
            try {
                JSONObject jsonObject = new JSONObject(dbHelper.getNewsJson());
                String code = jsonObject.optString("code");
                JSONArray entityArray = jsonObject.optJSONArray("entity");
                if (code.equals("1") && entityArray != null) {
                    // Entries are collected in a separate list and copied into news_list only
                    // after the loop, so news_list keeps its old contents until every entry has
                    // been read.
                    List<NewsInfo> child_newslist = new ArrayList<>();
                    for (int i = 0; i < entityArray.length(); i++) {
                        JSONObject entityObject = entityArray.optJSONObject(i);
                        String id = entityObject.optString("id");
                        String hasdetail = entityObject.optString("hasdetail");
                        // Only the first ten characters of publishtime and nowtime are used; these
                        // prefixes are compared as strings and, with "00:00:00" appended,
                        // converted through TimeChange.getTime.
                        String time = entityObject.optString("publishtime").substring(0, 10);
                        String title = entityObject.optString("title");
                        String nowtime = entityObject.optString("nowtime").substring(0, 10);
                        long day = TimeChange.getTime(time + "00:00:00");
                        long nowday = TimeChange.getTime(nowtime + "00:00:00");
                        NewsInfo newsInfo = new NewsInfo();
                        // Label rules: equal prefixes give 【今日】, a difference of exactly 86400
                        // between the converted values gives 【昨日】, and every other difference,
                        // larger or negative, gives 【前日】.
                        if (time.equals(nowtime)) {
                            newsInfo.setPublishtime("【今日】");
                        } else if (nowday - day == 86400) {
                            newsInfo.setPublishtime("【昨日】");
                        } else {
                            newsInfo.setPublishtime("【前日】");
                        }
                        newsInfo.setId(id);
                        newsInfo.setHasdetail(hasdetail);
                        newsInfo.setTitle(title);
                        child_newslist.add(newsInfo);
                    }
                    // Updating in place rather than assigning a new list keeps the adapter bound
                    // to the same object.
                    news_list.clear();
                    news_list.addAll(child_newslist);
                    mainNewsListAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //招标
        if (dbHelper.getBidJson() != null) {
            try {
                JSONObject jsonObject = new JSONObject(dbHelper.getBidJson());
                String code = jsonObject.optString("code");
                if (code.equals("1") && jsonObject.optJSONObject("entity") != null) {
                    JSONObject entityObject = jsonObject.optJSONObject("entity");
                    JSONArray buyArray = entityObject.optJSONArray("buy");
                    System.out.println(buyArray.toString());
                    List<MainHotInfo> hot_childlist = new ArrayList<MainHotInfo>();
                    for (int i = 0; i < buyArray.length(); i++) {
                        JSONObject buyItemObject = buyArray.optJSONObject(i);
                        String id = buyItemObject.optString("id");
                        String name = buyItemObject.optString("name");
                        String begintime = buyItemObject.optString("begintime");
                        // Characters 5–6 of begintime are taken as the month. For example, "03"
                        // gives monthnum 3, which is below 10, so the leading digit is dropped and
                        // the label becomes 【3月招标】, while "11" stays as "11".
                        String month = begintime.substring(5, 7);
                        int monthnum = Integer.valueOf(month);
                        if (monthnum < 10) {
                            month = month.substring(1, 2);
                        }
                        MainHotInfo mainHotInfo = new MainHotInfo();
                        mainHotInfo.setProduct_id(id);
                        mainHotInfo.setProduct_name(name);
                        mainHotInfo.setDate("【" + month + "月招标】");
                        hot_childlist.add(mainHotInfo);

                    }
                    bid_list.clear();
                    bid_list.addAll(hot_childlist);
                    mainBidListAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        // The helper is obtained through DbHelper.getInstance and is the store for both cached
        // JSON responses read by setData and written by asyncInterface.
        dbHelper = DbHelper.getInstance(getActivity());
        tip_btn = (ImageButton) view.findViewById(R.id.maintitle_right);
        zhaobiao_img = (ImageView) view.findViewById(R.id.newmain_buy);
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.newmain_refreshlayout);
        supermarket_img = (ImageView) view.findViewById(R.id.newmain_sell);
        manager_img = (ImageView) view.findViewById(R.id.newmain_manager);
        jinrong_img = (ImageView) view.findViewById(R.id.newmain_finance);
        wuliu_img = (ImageView) view.findViewById(R.id.newmain_wuliu);
        putmessage_img = (ImageView) view.findViewById(R.id.newmain_putproduct);
        news_tv = (TextView) view.findViewById(R.id.newmain_coalnews);
        news_listview = (ListView) view.findViewById(R.id.newmain_newslistview);
        bid_tv = (TextView) view.findViewById(R.id.newmain_newzhaobiao);
        bid_listview = (ListView) view.findViewById(R.id.newmain_newzhaobiaolist);

        //绑定事件
        bid_listview.setOnItemClickListener(onBuyInfoItemClickListener);
        news_listview.setOnItemClickListener(newsOnItemClickListener);

        // All nine clickable views share one listener, which dispatches on the view id.
        tip_btn.setOnClickListener(onClickListener);
        zhaobiao_img.setOnClickListener(onClickListener);
        supermarket_img.setOnClickListener(onClickListener);
        manager_img.setOnClickListener(onClickListener);
        jinrong_img.setOnClickListener(onClickListener);
        wuliu_img.setOnClickListener(onClickListener);
        putmessage_img.setOnClickListener(onClickListener);
        news_tv.setOnClickListener(onClickListener);
        bid_tv.setOnClickListener(onClickListener);
        // Only pull-down refresh is used; onLoadMore is left empty to match the disabled pull-up.
        pullToRefreshLayout.setPullUpEnable(false);
        pullToRefreshLayout.setOnPullListener(onPullListener);
    }

    public void registerProReceiver() {
        proReceiver = new ProReceiver();
        IntentFilter filter = new IntentFilter();
        // Any broadcast with this action makes the receiver call getData again.
        filter.addAction("network_colect");
        getActivity().registerReceiver(proReceiver, filter);
    }

    private void getData() {
        // The products request feeds the bid list, and the news request feeds the news list. The
        // unread-message request is sent only when the stored login flag equals "1", so
        // MESSAGE_WHAT never arrives otherwise.
        AsyncHttpUtils.getInstence().getAsync(getActivity(), PRODUCT_WHAT, "http://www.tradehub.example/api/store/products/home", null, asyncInterface);
        AsyncHttpUtils.getInstence().getAsync(NEWS_WHAT, "http://www.tradehub.example//api/news/home", asyncInterface);
        if (Params.getLoginFlag(getActivity()).equals("1")) {
            AsyncHttpUtils.getInstence().getAsync(getActivity(), MESSAGE_WHAT, "http://www.tradehub.example//api/notice/unread", null, asyncInterface);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerProReceiver, which ran in onCreateView.
        getActivity().unregisterReceiver(proReceiver);
    }

    public class ProReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, and the explicit check repeats that
            // restriction inside onReceive.
            if ("network_colect".equals(intent.getAction())) {
                getData();
            }
        }
    }

    AdapterView.OnItemClickListener onBuyInfoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes bid_list directly, which holds because the adapter was built over
            // this same list.
            MainHotInfo mainHotInfo = bid_list.get(position);
            String product_id = mainHotInfo.getProduct_id();
            Intent details_Intent = new Intent(getActivity(), CoalBuyInfoDetailsActivity.class);
            details_Intent.putExtra(Params.PRODUCT_ID, product_id);
            startActivity(details_Intent);
        }
    };

    AdapterView.OnItemClickListener newsOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NewsInfo newsInfo = news_list.get(position);
            Intent newsdetail_intent = new Intent(getActivity(), NewsDetailsActivity.class);
            // Only the id is passed on; NewsDetailsActivity reads it under Params.NEWS_ID.
            newsdetail_intent.putExtra(Params.NEWS_ID, newsInfo.getId());
            startActivity(newsdetail_intent);
        }
    };


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Logged-in users go to TipActivity; everyone else gets a toast instead.
                case R.id.maintitle_right:
                   //消息提示
                    if (Params.getLoginFlag(getActivity()).equals("1")) {
                        Intent tip_Intent = new Intent(getActivity(), TipActivity.class);
                        startActivity(tip_Intent);
                    } else {
                        ToastTip.showToast(getActivity(), getString(R.string.islogin_tip));
                    }
                    break;
                // Opens CoalBuyInfoActivity with area id "0" and the R.string.tradearea name. The
                // bid title case below opens the same activity with id "0" but the R.string.all
                // name.
                case R.id.newmain_buy:
                    Intent buyinfo_intent = new Intent(getActivity(), CoalBuyInfoActivity.class);
                    buyinfo_intent.putExtra(Params.TRADEAREA_ID, "0");
                    buyinfo_intent.putExtra(Params.TRADEAREA_NAME, getString(R.string.tradearea));
                    startActivity(buyinfo_intent);
                    break;
                // Opens the supermarket screen with the same area id "0" and name as the buy tile.
                case R.id.newmain_sell:
                    Intent supermarket_intent = new Intent(getActivity(), CoalSupermarketActivity.class);
                    supermarket_intent.putExtra(Params.TRADEAREA_ID, "0");
                    supermarket_intent.putExtra(Params.TRADEAREA_NAME, getString(R.string.tradearea));
                    startActivity(supermarket_intent);
                    break;
                case R.id.newmain_manager:
                    Intent manager_intent = new Intent(getActivity(), ManagerListActivity.class);
                    startActivity(manager_intent);
                    break;
                case R.id.newmain_finance:
                    Intent jinrong_intent = new Intent(getActivity(), FinanceServiceActivity.class);
                    startActivity(jinrong_intent);
                    break;
                case R.id.newmain_wuliu:
                    Intent wuliu_intent = new Intent(getActivity(), LogisticsServiceActivity.class);
                    startActivity(wuliu_intent);
                    break;
                case R.id.newmain_putproduct:
                    // Without the login flag, the user is sent to LoginActivity instead of the
                    // product form.
                    if (Params.getLoginFlag(getActivity()).equals("1")) {
                        Intent putproduct_intent = new Intent(getActivity(), PutProductActivity.class);
                        putproduct_intent.putExtra(Params.PUT_PRODUCT, Params.PUT_PRODUCT_TYPE);
                        startActivity(putproduct_intent);
                    } else {
                        Intent login_intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(login_intent);
                    }
                    break;
                case R.id.newmain_coalnews:
                    Intent newslist_Intent = new Intent(getActivity(), NewsListActivity.class);
                    startActivity(newslist_Intent);
                    break;
                case R.id.newmain_newzhaobiao:
                    Intent bid_intent = new Intent(getActivity(), CoalBuyInfoActivity.class);
                    bid_intent.putExtra(Params.TRADEAREA_ID, "0");
                    bid_intent.putExtra(Params.TRADEAREA_NAME, getString(R.string.all));
                    startActivity(bid_intent);
                    break;
            }
        }
    };


    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what) {
                // Only this branch and onError dismiss the dialog.
                case PRODUCT_WHAT:
                    DialogTool.dissDialog();
                    if (isrefresh) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                    // When the response equals the cached string, nothing is saved or reparsed,
                    // because setData already showed that content. Otherwise the new response is
                    // cached first, then parsed exactly as in setData.
                    if (dbHelper.getBidJson() == null || !dbHelper.getBidJson().equals(result)) {
                        dbHelper.saveBidJson(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            if (code.equals("1") && jsonObject.optJSONObject("entity") != null) {
                                JSONObject entityObject = jsonObject.optJSONObject("entity");
                                JSONArray buyArray = entityObject.optJSONArray("buy");
                                System.out.println(buyArray.toString());
                                List<MainHotInfo> hot_childlist = new ArrayList<MainHotInfo>();
                                for (int i = 0; i < buyArray.length(); i++) {
                                    JSONObject buyItemObject = buyArray.optJSONObject(i);
                                    String id = buyItemObject.optString("id");
                                    String name = buyItemObject.optString("name");
                                    String begintime = buyItemObject.optString("begintime");
                                    String month = begintime.substring(5, 7);
                                    int monthnum = Integer.valueOf(month);
                                    if (monthnum < 10) {
                                        month = month.substring(1, 2);
                                    }
                                    MainHotInfo mainHotInfo = new MainHotInfo();
                                    mainHotInfo.setProduct_id(id);
                                    mainHotInfo.setProduct_name(name);
                                    mainHotInfo.setDate("【" + month + "月招标】");
                                    hot_childlist.add(mainHotInfo);

                                }
                                // In-place replacement again, so existing row positions map to the
                                // new data once the adapter is notified.
                                bid_list.clear();
                                bid_list.addAll(hot_childlist);
                                mainBidListAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case NEWS_WHAT:
                    if (isrefresh) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                    // Same cache comparison as the bid branch: an identical response skips saving
                    // and parsing, and a new one replaces the cache and rebuilds news_list.
                    if (dbHelper.getNewsJson() == null || !dbHelper.getNewsJson().equals(result)) {
                        dbHelper.saveNewsJson(result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            JSONArray entityArray = jsonObject.optJSONArray("entity");
                            if (code.equals("1") && entityArray != null) {
                                List<NewsInfo> child_newslist = new ArrayList<>();
                                for (int i = 0; i < entityArray.length(); i++) {
                                    JSONObject entityObject = entityArray.optJSONObject(i);
                                    String id = entityObject.optString("id");
                                    String hasdetail = entityObject.optString("hasdetail");
                                    String time = entityObject.optString("publishtime").substring(0, 10);
                                    String title = entityObject.optString("title");
                                    String nowtime = entityObject.optString("nowtime").substring(0, 10);
                                    long day = TimeChange.getTime(time + "00:00:00");
                                    long nowday = TimeChange.getTime(nowtime + "00:00:00");
                                    NewsInfo newsInfo = new NewsInfo();
                                    if (time.equals(nowtime)) {
                                        newsInfo.setPublishtime("【今日】");
                                    } else if (nowday - day == 86400) {
                                        newsInfo.setPublishtime("【昨日】");
                                    } else {
                                        newsInfo.setPublishtime("【前日】");
                                    }
                                    newsInfo.setId(id);
                                    newsInfo.setHasdetail(hasdetail);
                                    newsInfo.setTitle(title);
                                    child_newslist.add(newsInfo);
                                }
                                news_list.clear();
                                news_list.addAll(child_newslist);
                                mainNewsListAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                case MESSAGE_WHAT:
                    // This branch calls getResources and updates a view, so it stops if the
                    // fragment is no longer attached to its activity.
                    if (!isAdded()) {
                        break;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (entityObject != null) {
                            String unreadnoticecount = entityObject.optString("unreadnoticecount");
                            String unreadpushcount = entityObject.optString("unreadpushcount");
                            // Only both counts equal to "0" select the first drawable; a missing
                            // key yields an empty string from optString, which selects the other
                            // drawable.
                            if (unreadnoticecount.equals("0") && unreadpushcount.equals("0")) {
                                tip_btn.setImageDrawable(getResources().getDrawable(R.drawable.tongzhi));
                            } else {
                                tip_btn.setImageDrawable(getResources().getDrawable(R.drawable.xiaoxi));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onError(int what, int statucode) {
            // The dialog is dismissed before the attachment check so it closes even if the
            // fragment has gone.
            DialogTool.dissDialog();
            if (!isAdded()) {
                return;
            }
            ToastTip.showToast(getActivity(), getString(R.string.error_tip));
            // Any request error ends the refresh animation with SUCCEED, whether or not a pull
            // refresh was in progress.
            pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        }
    };

    PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // The flag is set before getData so the responses to these requests finish the refresh
            // animation.
            isrefresh = true;
            getData();
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

        }
    };
}
