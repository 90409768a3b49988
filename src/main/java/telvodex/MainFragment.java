/*
 * Builds a home screen fragment that shows a rotating ad banner with dot indicators, a list of buy
 * requests, a list of products for sale and a ticker of news headlines. When the view is created
 * it wires up the widgets and sends three HTTP requests. All three responses come back through one
 * callback, which picks a parser by the request code. Ads are handed one at a time to a
 * main-thread handler that rebuilds the banner pages, while a task scheduled in onStart and
 * stopped in onStop advances the banner and the headline every four seconds. Two broadcast
 * receivers update the follow flag on whichever list row was tapped last.
 */
package telvodex;

import adapters.GuanggaolanAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.CoalBuyInfoActivity;
import com.prirarex.panyun.CoalBuyInfoDetailsActivity;
import com.prirarex.panyun.CoalSupermarketActivity;
import com.prirarex.panyun.NewsDetailsActivity;
import com.prirarex.panyun.NewsListActivity;
import com.prirarex.panyun.ProductDetailsActivity;
import com.prirarex.panyun.PutProductActivity;
import com.prirarex.panyun.R;

import syravo.MainHotListAdapter;
import syravo.MainIntroduceListAdapter;

import infos.MainAdsInfo;
import infos.MainHotInfo;
import infos.MainIntroduceInfo;
import infos.NewsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import login.LoginActivity;

import mine.TipActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.LoadingImgUtil;
import utils.Params;
import utils.TimeChange;
import utils.ToastTip;

/**
 * Nearly every callback here calls getActivity() for a context, resources or finish(), so these
 * callbacks run with the fragment attached to an activity.
 */
public class MainFragment extends Fragment {

    /**
     * Shortcut widgets; all of them share onClickListener, which dispatches on the view id.
     */
    private TextView supermarket_tv, buyinfo_tv, call_tv, putproduct_tv, hotmore_tv, intromore_tv;
    private ImageButton tip_btn;

    /**
     * Headline date and title, rewritten by handler_change on each tick once news_list has
     * entries.
     */
    private TextView newsDate_tv, newsTitle_tv;
    private PullToRefreshLayout pullToRefreshLayout;
    private ImageView newslist_img;
    private LinearLayout newsdetail_layout;

    /**
     * Kept across onCreateView calls, so the layout is inflated only once per fragment instance
     * and reused afterwards.
     */
    private View view;
    private ViewPager ads_pager;
    private GuanggaolanAdapter guanggaolanAdapter;
    /**
     * Pages shown by the banner pager, refilled in place by setGuanggao_pic with two image views
     * per ad.
     */
    private List<ImageView> imageList = new ArrayList<>();

    /**
     * These lists are cleared and refilled rather than reassigned, so the objects passed to the
     * list adapters in onCreateView stay the ones being updated.
     */
    private List<MainAdsInfo> ads_list = new ArrayList<>();
    private List<MainHotInfo> hot_list = new ArrayList<>();
    private List<MainIntroduceInfo> intro_list = new ArrayList<>();
    private List<NewsInfo> news_list = new ArrayList<>();
    private ListView hot_listView, intro_listView;
    private MainHotListAdapter mainHotListAdapter;
    private MainIntroduceListAdapter mainIntroduceListAdapter;
    /**
     * Created in onStart and shut down in onStop, so each visible period gets its own executor.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Counts ticker steps. The headline shown is newscount modulo the list size, so with 3
     * headlines the counts 0,1,2,3 show items 0,1,2,0.
     */
    private int newscount = 0;

    /**
     * Request codes passed to AsyncHttpUtils and handed back as what in asyncInterface.onSuccess
     * to choose which parser runs.
     */
    private final int ADS_WHAT = 0;
    private final int PRODUCT_WHAT = 1;
    private final int NEWS_WHAT = 2;

    /**
     * Holds one non-clickable RadioButton per ad; the ads parser adds them and pageChangeListener
     * checks them.
     */
    private RadioGroup ads_dots;
    /**
     * Set only by onLoadMore; once true, every later product response also calls refreshFinish on
     * the pull layout.
     */
    private boolean isrefresh = false;
    /**
     * Positions of the last tapped product row and buy-request row. They are recorded before the
     * detail screen opens, so the receivers know which row's follow flag to change when a
     * broadcast comes back.
     */
    private int prosaveposition, buysaveposition;
    private MessageReceiver mMessageReceiver;
    private ProReceiver proReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.main_layout, null);
        }
        // A reused view may still be attached to the previous container. Detaching it avoids the
        // IllegalStateException Android throws when a view that already has a parent is added
        // again.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(view);
        }
        Log.i("oncreat_main", "oncreat_main");
        // Runs on every call and looks the widgets up again in the same reused view, so the
        // listeners are simply set again.
        initViews();
        // Both requests are asynchronous; their results are handled later in asyncInterface, keyed
        // by ADS_WHAT, PRODUCT_WHAT and NEWS_WHAT.
        getAds();
        getData();
        // proReceiver is null only before the first registration, so repeated onCreateView calls
        // on the same instance register the two receivers only once; both are unregistered in
        // onDestroy.
        if (proReceiver == null) {
            registerProReceiver();
            registerMessageReceiver();
        }
        // The adapters are recreated on each call but receive the same list objects, so rows
        // loaded earlier stay available to them.
        mainHotListAdapter = new MainHotListAdapter(getActivity(), hot_list);
        hot_listView.setAdapter(mainHotListAdapter);
        mainIntroduceListAdapter = new MainIntroduceListAdapter(getActivity(), intro_list);
        intro_listView.setAdapter(mainIntroduceListAdapter);
        return view;
    }


    //产品是否收藏广播接收器
    public void registerProReceiver() {
        // Listens for the product follow-state action. The high priority set on the filter only
        // matters for ordered broadcasts.
        proReceiver = new ProReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("productiscollection");
        // Registered on the host activity, which is why onDestroy unregisters it through
        // getActivity() as well.
        getActivity().registerReceiver(proReceiver, filter);
    }

    //信息是否收藏注册广播接收器
    public void registerMessageReceiver() {
        // Same setup as registerProReceiver, but for the buy-request action, so the change lands
        // in hot_list rather than intro_list.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("buyiscollection");
        getActivity().registerReceiver(mMessageReceiver, filter);
    }

    //买卖信息是否收藏广播接收器
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String ACTION_INTENT_RECEIVER = "buyiscollection";
            // Repeats the filter's action check, so only the buy-request follow action updates a
            // row.
            if (ACTION_INTENT_RECEIVER.equals(intent.getAction())) {
                String messge = intent.getStringExtra(Params.ISCOLLECTION);
                // The size check skips the update while hot_list is still empty. Otherwise the
                // follow flag string from the extra is written onto the row at buysaveposition,
                // the buy request last opened from the hot list.
                if (hot_list.size() > 0) {
                    hot_list.get(buysaveposition).setIsfollow(messge);
                    mainHotListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    //产品是否收藏广播接收器
    public class ProReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String ACTION_INTENT_RECEIVER = "productiscollection";
            if (ACTION_INTENT_RECEIVER.equals(intent.getAction())) {
                String messge = intent.getStringExtra(Params.ISCOLLECTION);
                // Writes the received follow flag onto the product row at prosaveposition, the row
                // last opened from the product list, then redraws the list.
                intro_list.get(prosaveposition).setIsfollow(messge);
                mainIntroduceListAdapter.notifyDataSetChanged();
            }
        }
    }

    //获取数据
    private void getData() {
        // The product request carries the activity as context and no parameters. Its response
        // fills hot_list from the "buy" array and intro_list from the "sell" array.
        AsyncHttpUtils.getInstence().getAsync(getActivity(), PRODUCT_WHAT, "http://www.tradehub.example/api/store/products/home", null, asyncInterface);
        // The news request uses the shorter overload without a context. Its response only fills
        // news_list, which the ticker reads on later ticks.
        AsyncHttpUtils.getInstence().getAsync(NEWS_WHAT, "http://www.tradehub.example//api/news/home", asyncInterface);
    }

    //初始化控件
    private void initViews() {
        // Looks up every widget in the reused root view. The tip button and all the shortcut text
        // views point to the single onClickListener.
        tip_btn = (ImageButton) view.findViewById(R.id.maintitle_right);
        supermarket_tv = (TextView) view.findViewById(R.id.main_coalsupermarket);
        buyinfo_tv = (TextView) view.findViewById(R.id.main_buyinfo);
        call_tv = (TextView) view.findViewById(R.id.main_call);
        putproduct_tv = (TextView) view.findViewById(R.id.main_putproduct);
        hotmore_tv = (TextView) view.findViewById(R.id.main_hotmore);
        intromore_tv = (TextView) view.findViewById(R.id.mainintoducemore);

        newsDate_tv = (TextView) view.findViewById(R.id.main_newsdate);
        newsTitle_tv = (TextView) view.findViewById(R.id.main_newstitle);
        newslist_img = (ImageView) view.findViewById(R.id.main_newsimag);
        newsdetail_layout = (LinearLayout) view.findViewById(R.id.main_newsdetaillayout);

        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.main_refreshlayout);
        ads_pager = (ViewPager) view.findViewById(R.id.main_viewpager);
        ads_dots = (RadioGroup) view.findViewById(R.id.main_dot);
        hot_listView = (ListView) view.findViewById(R.id.mainhot_listview);
        intro_listView = (ListView) view.findViewById(R.id.mainintroduce_listview);

        tip_btn.setOnClickListener(onClickListener);
        supermarket_tv.setOnClickListener(onClickListener);
        buyinfo_tv.setOnClickListener(onClickListener);
        putproduct_tv.setOnClickListener(onClickListener);
        newslist_img.setOnClickListener(onClickListener);
        hotmore_tv.setOnClickListener(onClickListener);
        intromore_tv.setOnClickListener(onClickListener);
        call_tv.setOnClickListener(onClickListener);
        // Only pull-down refresh is enabled; pull-up loading is switched off on the next line.
        pullToRefreshLayout.setOnPullListener(onPullListener);
        pullToRefreshLayout.setPullUpEnable(false);
        // Row taps record their position before opening the detail screen, so the matching
        // receiver can update that row afterwards.
        hot_listView.setOnItemClickListener(onBuyInfoItemClickListener);
        intro_listView.setOnItemClickListener(onProductItemClickListener);
    }


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // The tip screen opens only when the stored login flag equals "1"; otherwise a
                // toast asks the user to log in.
                case R.id.maintitle_right:
                    //判断是否登录
                    String loginflag = Params.getLoginFlag(getActivity());
                    if (loginflag.equals("1")) {
                        Intent tip_Intent = new Intent(getActivity(), TipActivity.class);
                        startActivity(tip_Intent);
                    } else {
                        ToastTip.showToast(getActivity(), getString(R.string.islogin_tip));
                    }
                    break;
                // Opens the supermarket list with area id "0" and the localized "all" name, then
                // finishes the host activity, so pressing back does not return to it.
                case R.id.main_coalsupermarket:
                    Intent supermarket_intent = new Intent(getActivity(), CoalSupermarketActivity.class);
                    supermarket_intent.putExtra(Params.TRADEAREA_ID, "0");
                    supermarket_intent.putExtra(Params.TRADEAREA_NAME, getString(R.string.all));
                    startActivity(supermarket_intent);
                    getActivity().finish();
                    break;
                // Same pattern as the supermarket shortcut, but for the buy-information list.
                case R.id.main_buyinfo:
                    Intent buyinfo_intent = new Intent(getActivity(), CoalBuyInfoActivity.class);
                    buyinfo_intent.putExtra(Params.TRADEAREA_ID, "0");
                    buyinfo_intent.putExtra(Params.TRADEAREA_NAME, getString(R.string.all));
                    startActivity(buyinfo_intent);
                    getActivity().finish();
                    break;
                // ACTION_CALL needs the call-phone permission. When it is refused, startActivity
                // throws SecurityException, which is swallowed here, so the tap has no visible
                // effect.
                case R.id.main_call:
                    try {
                        Intent call_Intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Params.getTel(getActivity())));
                        startActivity(call_Intent);
                    } catch (SecurityException e) {
                    }
                    break;
                // Without a login flag of "1" the login screen opens instead of the product form.
                case R.id.main_putproduct:
                    if (Params.getLoginFlag(getActivity()).equals("1")){
                        Intent putproduct_intent = new Intent(getActivity(), PutProductActivity.class);
                        putproduct_intent.putExtra(Params.PUT_PRODUCT, Params.PUT_PRODUCT_TYPE);
                        startActivity(putproduct_intent);
                    }else {
                        Intent login_intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(login_intent);
                    }
                    break;
                case R.id.main_newsimag:
                    Intent newslist_Intent = new Intent(getActivity(), NewsListActivity.class);
                    startActivity(newslist_Intent);
                    break;
                // Same target and extras as the buy-information shortcut, including finishing the
                // host activity.
                case R.id.main_hotmore:
                    Intent hotmore_intent = new Intent(getActivity(), CoalBuyInfoActivity.class);
                    hotmore_intent.putExtra(Params.TRADEAREA_ID, "0");
                    hotmore_intent.putExtra(Params.TRADEAREA_NAME, getString(R.string.all));
                    startActivity(hotmore_intent);
                    getActivity().finish();
                    break;
                // Same target as the supermarket shortcut. There is no break, so control falls
                // into default, which only breaks.
                case R.id.mainintoducemore:
                    Intent intromore_intent = new Intent(getActivity(), CoalSupermarketActivity.class);
                    intromore_intent.putExtra(Params.TRADEAREA_ID, "0");
                    intromore_intent.putExtra(Params.TRADEAREA_NAME, getString(R.string.all));
                    startActivity(intromore_intent);
                    getActivity().finish();
                default:
                    break;
            }
        }
    };


    //产品列表点击事件
    AdapterView.OnItemClickListener onProductItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position is saved first so that ProReceiver can update this row when the detail
            // screen broadcasts a follow change.
            prosaveposition = position;
            MainIntroduceInfo mainIntroduceInfo = intro_list.get(position);
            String product_id = mainIntroduceInfo.getId();
            Intent details_Intent = new Intent(getActivity(), ProductDetailsActivity.class);
            details_Intent.putExtra(Params.PRODUCT_ID, product_id);
            startActivity(details_Intent);
        }
    };

    //买卖信息点击事件
    AdapterView.OnItemClickListener onBuyInfoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Saved for MessageReceiver. Buy-request rows send getProduct_id() as the id extra,
            // whereas product rows send getId().
            buysaveposition = position;
            MainHotInfo mainHotInfo = hot_list.get(position);
            String product_id = mainHotInfo.getProduct_id();
            Intent details_Intent = new Intent(getActivity(), CoalBuyInfoDetailsActivity.class);
            details_Intent.putExtra(Params.PRODUCT_ID, product_id);
            startActivity(details_Intent);
        }
    };


    /**
     * Asks for banner ads filtered by the ad type and page position from Params; the ADS_WHAT
     * branch of asyncInterface handles the reply.
     */
    private void getAds() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("AdType", Params.IMG_ADS);
        requestParams.put("Position", Params.MAIN_ADS);
        AsyncHttpUtils.getInstence().getAsync(ADS_WHAT, "http://www.tradehub.example/api/ads/get", requestParams, asyncInterface);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each message carries one parsed ad; arg1 is that ad's index in the response.
            MainAdsInfo advInfo = (MainAdsInfo) msg.getData().getSerializable("advInfo");
            //重新获取的第一条广告替换旧的列表
            if (msg.arg1 == 0) {
                ads_list.clear();
            }
            // After each ad is added, the whole page list is rebuilt and a new adapter is set. A
            // response with three ads therefore resets the pager three times and ends with six
            // pages.
            ads_list.add(advInfo);
            setGuanggao_pic();
            guanggaolanAdapter = new GuanggaolanAdapter(imageList);
            ads_pager.setAdapter(guanggaolanAdapter);
            // ads_list is non-empty here, because an ad was just added, so the division never
            // divides by zero. With 3 ads the requested item is 2147483647 / 3 = 715827882;
            // ViewPager clamps the index to the count the adapter reports.
            ads_pager.setCurrentItem(Integer.MAX_VALUE / ads_list.size());
            ads_pager.setOnPageChangeListener(pageChangeListener);
        }
    };

    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] header) {
            // Dispatches on the request code each call was sent with.
            switch (what) {
                case ADS_WHAT:
                    // Dismisses the shared loading dialog before parsing.
                    DialogTool.dissDialog();
                    Log.i("ads", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        JSONArray entityArray;
                        // Ads are read only when "entity" is a JSON array; any other shape leaves
                        // the banner unchanged.
                        if (jsonObject.optJSONArray("entity") != null) {
                            entityArray = jsonObject.optJSONArray("entity");
                            for (int i = 0; i < entityArray.length(); i++) {
                                JSONObject entityObject = entityArray.optJSONObject(i);
                                String id = entityObject.optString("id");
                                String jumptype = entityObject.optString("jumptype");
                                String imagepath = entityObject.optString("imagepath");
                                String url = entityObject.optString("url");
                                MainAdsInfo advInfo = new MainAdsInfo();
                                advInfo.setId(id);
                                advInfo.setJumptype(jumptype);
                                // The image path from the server is relative, so the image host is
                                // prefixed to it.
                                advInfo.setImagepath("http://img.tradehub.example" + imagepath);
                                advInfo.setUrl(url);
                                // A dot is added for an ad only while the group has fewer children
                                // than the response has entries. On the first response of 3 ads,
                                // dots are added at i = 0, 1 and 2; a repeat response of the same
                                // size adds none.
                                if (ads_dots.getChildCount() < entityArray.length()) {
                                    float density = getResources().getDisplayMetrics().density;
                                    // The dot is 15 dp converted to pixels; at density 2.0 that is
                                    // 30 by 30.
                                    RadioGroup.LayoutParams params_rb = new RadioGroup.LayoutParams((int) (15 * density), (int) (15 * density));
                                    RadioButton tempButton = new RadioButton(getActivity());
                                    tempButton.setClickable(false);
                                    tempButton.setButtonDrawable(R.drawable.dot_select);
                                    ads_dots.addView(tempButton, params_rb);
                                }
                                // Each ad is posted to the main handler instead of changing the
                                // pager here. Setting arg1 to i lets the handler clear the old
                                // list on the first ad of a response.
                                Message message = new Message();
                                message.arg1 = i;
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("advInfo", advInfo);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case PRODUCT_WHAT:
                    System.out.println(result);
                    // Ends the pull animation for a load started by onLoadMore. This happens
                    // before parsing, so it runs whatever the body contains.
                    if (isrefresh) {
                        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        // Both lists are replaced only when code is "1" and entity is an object;
                        // otherwise the earlier rows stay.
                        if (code.equals("1")) {
                            if (jsonObject.optJSONObject("entity") != null) {
                                JSONObject entityObject = jsonObject.optJSONObject("entity");
                                JSONArray sellArray = entityObject.optJSONArray("sell");
                                JSONArray buyArray = entityObject.optJSONArray("buy");
                                List<MainHotInfo> hot_childlist = new ArrayList<>();
                                for (int i = 0; i < buyArray.length(); i++) {
                                    JSONObject buyItemObject = buyArray.optJSONObject(i);
                                    String id = buyItemObject.optString("id");
                                    String name = buyItemObject.optString("name");
                                    String shopName = buyItemObject.optString("shopname");
                                    String logo = buyItemObject.optString("logo");
                                    String sellercount = buyItemObject.optString("sellercount");

                                    String begintime = buyItemObject.optString("begintime");
                                    String endtime = buyItemObject.optString("endtime");

                                    // Current time in Unix seconds, compared against the begin and
                                    // end times converted by TimeChange.getTime.
                                    long currenttime = System.currentTimeMillis() / 1000;
                                    long change_begintime = TimeChange.getTime(begintime);
                                    long change_endtime = TimeChange.getTime(endtime);
                                    Log.i("currenttime", currenttime + "");
                                    Log.i("change_begintime", change_begintime + "");
                                    Log.i("change_endtime", change_endtime + "");

                                    MainHotInfo mainHotInfo = new MainHotInfo();
                                    mainHotInfo.setProduct_id(id);
                                    mainHotInfo.setProduct_name(name);
                                    mainHotInfo.setCompany_name(shopName);
                                    mainHotInfo.setPic_path("http://img.tradehub.example" + logo);
                                    mainHotInfo.setBid_num(sellercount);

                                    // The checks run in a fixed order: ended when now is at or
                                    // after the end, not started when now is before the begin,
                                    // otherwise running.
                                    if (currenttime >= change_endtime) {
                                        //已结束
                                        mainHotInfo.setIsoverflag(Params.BUYINFO_OVER);
                                    } else {
                                        if (currenttime < change_begintime) {
                                            //未开始
                                            mainHotInfo.setIsoverflag(Params.BUYINFO_NOTSTART);
                                        } else {
                                            //进行中
                                            long remianTime = change_endtime - currenttime;
                                            //计算天数
                                            long remainDays = remianTime / 60 / 60 / 24;
                                            //计算小时数
                                            long remainHours = remianTime / 60 / 60 % 24;
                                            //计算分钟数
                                            long remainMinutes = remianTime / 60 % 60 % 60;

                                            // Example: 200000 seconds left gives 2 days;
                                            // 200000/3600 = 55 hours, and 55 % 24 = 7; 200000/60 =
                                            // 3333 minutes, and 3333 % 60 = 33, giving 02, 07 and
                                            // 33. With under 86400 seconds left, days is 0 and
                                            // only the no-time flag is set, with no day, hour or
                                            // minute values.
                                            if (remainDays == 0) {
                                                mainHotInfo.setIsoverflag(Params.BUYINFO_NOTIME);
                                            } else {
                                                mainHotInfo.setIsoverflag(Params.BUYINFO_STARTING);
                                                String day = twoDigits(remainDays);
                                                String hour = twoDigits(remainHours);
                                                String minute = twoDigits(remainMinutes);
                                                mainHotInfo.setDay(day);
                                                mainHotInfo.setHour(hour);
                                                mainHotInfo.setMinute(minute);
                                            }
                                            Log.i("day", remainDays + "");
                                            Log.i("hour", remainHours + "");
                                            Log.i("minute", remainMinutes + "");
                                        }
                                    }
                                    hot_childlist.add(mainHotInfo);
                                }
                                // hot_list is cleared only after every buy row is built, and it
                                // stays the same list object that was passed to the adapter.
                                hot_list.clear();
                                hot_list.addAll(hot_childlist);
                                mainHotListAdapter.notifyDataSetChanged();

                                List<MainIntroduceInfo> intro_childlist = new ArrayList<>();
                                for (int i = 0; i < sellArray.length(); i++) {
                                    MainIntroduceInfo mainIntroduceInfo = new MainIntroduceInfo();
                                    JSONObject sellitemObject = sellArray.optJSONObject(i);
                                    String id = sellitemObject.optString("id");
                                    String productName = sellitemObject.optString("name");
                                    String price = sellitemObject.optString("price");
                                    String isFollw = sellitemObject.optString("isfollow");
                                    String dictid = sellitemObject.optString("dictid");
                                    String dictname = sellitemObject.optString("dictname");
                                    String date = sellitemObject.optString("publishtime");
                                    String seller = sellitemObject.optString("shopname");

                                    mainIntroduceInfo.setId(id);
                                    mainIntroduceInfo.setProduct_name(productName);
                                    mainIntroduceInfo.setPrice(price);
                                    mainIntroduceInfo.setIsfollow(isFollw);
                                    mainIntroduceInfo.setSeller(seller);
                                    mainIntroduceInfo.setDictId(dictid);
                                    mainIntroduceInfo.setPlace(dictname);
                                    mainIntroduceInfo.setDate(date);

                                    //产品属性
                                    JSONArray productskuArray = sellitemObject.optJSONArray("productsku");
                                    // Attributes flagged ismajor "1" fill the three display slots
                                    // in the order they appear, each as name and value joined with
                                    // no separator. For attributes A (major), B (not major) and C
                                    // (major), A fills the first slot and C the second. A fourth
                                    // or later major attribute is counted but not shown.
                                    if (sellitemObject.optJSONArray("productsku") != null) {
                                        int majorcount = 0;
                                        for (int j = 0; j < productskuArray.length(); j++) {
                                            JSONObject productskuObject = productskuArray.optJSONObject(j);
                                            String ismajor = productskuObject.optString("ismajor");
                                            String attrname = productskuObject.optString("attrname");
                                            String attrvalue = productskuObject.optString("attrvalue");
                                            if (ismajor.equals("1")) {
                                                switch (majorcount) {
                                                    case 0:
                                                        mainIntroduceInfo.setHuifen(attrname + attrvalue);
                                                        break;
                                                    case 1:
                                                        mainIntroduceInfo.setG_value(attrname + attrvalue);
                                                        break;
                                                    case 2:
                                                        mainIntroduceInfo.setLiufen(attrname + attrvalue);
                                                        break;
                                                }
                                                majorcount++;
                                            }
                                        }
                                    }
                                    intro_childlist.add(mainIntroduceInfo);
                                }
                                // As with hot_list, intro_list is cleared only after the full
                                // replacement list is built.
                                intro_list.clear();
                                intro_list.addAll(intro_childlist);
                                mainIntroduceListAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case NEWS_WHAT:
                    Log.i("news", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONArray entityArray = jsonObject.optJSONArray("entity");

                        // news_list is replaced only for code "1" with an entity array; otherwise
                        // the ticker keeps cycling the old headlines.
                        if (code.equals("1")) {
                            if (entityArray != null) {
                                List<NewsInfo> child_newslist = new ArrayList<NewsInfo>();
                                for (int i = 0; i < entityArray.length(); i++) {
                                    JSONObject entityObject = entityArray.optJSONObject(i);
                                    String id = entityObject.optString("id");
                                    String hasdetail = entityObject.optString("hasdetail");
                                    String time = entityObject.optString("publishtime");
                                    String title = entityObject.optString("title");

                                    NewsInfo newsInfo = new NewsInfo();
                                    newsInfo.setId(id);
                                    newsInfo.setHasdetail(hasdetail);
                                    // Only the first ten characters of publishtime are kept for
                                    // display.
                                    newsInfo.setPublishtime(time.substring(0, 10));
                                    newsInfo.setTitle(title);

                                    child_newslist.add(newsInfo);
                                }

                                news_list.clear();
                                // The ticker picks up the new headlines on its next tick; nothing
                                // is redrawn here.
                                news_list.addAll(child_newslist);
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
            // A failure for any request code only dismisses the loading dialog; the lists and the
            // pull layout stay as they were.
            DialogTool.dissDialog();
        }
    };

    private void setGuanggao_pic() {
        // Builds two image views per ad, using the ad at index i % size, so ads A and B give the
        // pages A, B, A, B.
        List<ImageView> child_imageList = new ArrayList<>();
        int size = ads_list.size();
        for (int i = 0; i < size * 2; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LoadingImgUtil.loadimgAnimateOption2(ads_list.get(i % ads_list.size()).getImagepath(), imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            child_imageList.add(imageView);
        }
        // imageList is cleared and refilled rather than replaced, so each new GuanggaolanAdapter
        // receives the same list object.
        imageList.clear();
        imageList.addAll(child_imageList);
    }

    /**
     * Pads single-digit counts to two digits, so 7 becomes "07"; values such as 12 or 123 are
     * returned unchanged.
     */
    private String twoDigits(long tiem) {
        String day = String.valueOf(tiem);
        if (day.length() == 1) {
            day = String.format("%02d", tiem);
        }
        return day;
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Maps any pager position to a dot by position modulo the ad count, so with 3 ads page
            // 7 checks dot 1. This needs one dot child per ad, as added by the ads parser.
            ads_dots.check(ads_dots.getChildAt(position % ads_list.size()).getId());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // A fresh executor is needed on every start because onStop shuts down the previous one.
        // The first tick comes one second after start, then one every four seconds.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 4, TimeUnit.SECONDS);
    }

    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            // Runs on the executor thread and only posts a message, so every view change happens
            // on the thread handler_change was created on.
            synchronized (ads_pager) {
                handler_change.obtainMessage().sendToTarget();
            }
        }
    }

    private Handler handler_change = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick moves the banner forward one page and, once news has loaded, shows the
            // next headline.
            ads_pager.setCurrentItem(ads_pager.getCurrentItem() + 1);
            if (news_list.size() != 0) {
                // Taking the counter modulo the current size keeps the index valid even when a
                // newer response leaves fewer headlines.
                NewsInfo newsInfo = news_list.get(newscount % news_list.size());
                newsDate_tv.setText(newsInfo.getPublishtime());
                newsTitle_tv.setText(newsInfo.getTitle());
                // The detail listener is set only when hasdetail is "1"; otherwise the layout
                // keeps whatever listener was set before.
                if (newsInfo.getHasdetail().equals("1")) {
                    newsdetail_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent newsdetail_intent = new Intent(getActivity(), NewsDetailsActivity.class);
                            newsdetail_intent.putExtra(Params.NEWS_ID, newsInfo.getId());
                            startActivity(newsdetail_intent);
                        }
                    });
                }
                newscount++;
            }
        }
    };

    @Override
    public void onStop() {
        // Stops the ticks while the fragment is not visible; onStart creates a new executor.
        scheduledExecutorService.shutdown();
        Log.i("life", "onstop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both receivers, registered once on the host activity in onCreateView, are removed from
        // that same activity here.
        getActivity().unregisterReceiver(proReceiver);
        getActivity().unregisterReceiver(mMessageReceiver);
    }

    PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // The pull-down refresh requests no data. It posts a message with zero delay, so
            // refreshFinish runs on a later pass of the main loop rather than inside this
            // callback.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // 千万别忘了告诉控件刷新完毕了哦！
                    pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }
            };
            // 模拟加载成功.
            handler.sendEmptyMessageDelayed(0, 0);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Sets isrefresh so that the product branch calls refreshFinish when the response
            // arrives, then repeats the same product request as getData.
            isrefresh = true;
            AsyncHttpUtils.getInstence().getAsync(getActivity(), PRODUCT_WHAT, "http://www.tradehub.example/api/store/products/home", null, asyncInterface);
        }
    };
}
