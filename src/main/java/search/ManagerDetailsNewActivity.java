/*
 * Shows one agent's profile screen. It reads the agent id from the launching intent, then sends
 * separate async requests for the profile, the follow status, and the agent's buy and sell
 * listings. Each reply is routed by request code to one of three callback objects, which fill the
 * views. The first three buy and sell entries are previewed in lists, and the profile's shop list
 * feeds a grid that toggles between three shops and all of them. Follow state is kept in
 * collection and doCollection, is refreshed on each onStart, and is broadcast when the screen
 * closes; a receiver applies follow changes from other screens to the preview rows.
 */
package search;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.CoalBuyInfoDetailsActivity;
import com.prirarex.panyun.ProductDetailsActivity;
import com.prirarex.panyun.R;

import syravo.CoalBuyInfoListAdapter;
import syravo.MainIntroduceListAdapter;

import infos.MainHotInfo;
import infos.MainIntroduceInfo;

import java.util.ArrayList;
import java.util.List;

import login.LoginActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DateUtil;
import utils.DialogTool;
import utils.ExitAppliation;
import utils.LoadingImgUtil;
import utils.MyTool;
import utils.Params;
import utils.TimeChange;
import utils.ToastTip;

/**
 * Callbacks, listeners and the receiver all read and write the fields below, so list contents,
 * follow flags and saveposition change from several places.
 */
public class ManagerDetailsNewActivity extends Activity {
    private TextView title_tv, collection_tv;
    private ImageButton back_btn;
    /**
     * collection1 is the icon the follow replies show when followed; collection2 is the icon for
     * not followed.
     */
    private Drawable collection1, collection2;
    private ImageView head_img;
    private TextView mangerName_tv, job_tv, place_tv, good_tv,matchCount_tv;
    private TextView mangerTel_tv;
    private TextView call_tv;
    private LinearLayout buyLayout, sellLayout;
    /**
     * Follow state broadcast on close: "1" for followed, "0" for not, and null until a status,
     * follow or unfollow reply with code "1" sets it.
     */
    private String collection;
    /**
     * Request codes for asyncInterface only; they need to differ from one another because that
     * callback switches on them.
     */
    private final int MANAGER_WHAT = 0;
    private final int ISCOLLECTION_WHAT = 1;
    private final int SETCOLLECTION_WHAT = 2;
    private final int CANCLECOLLECTION_WHAT = 3;
    private String manager_id;
    /**
     * Holds the raw entity of the last status reply, set even when that reply's code is not "1".
     */
    private boolean isCollection = false;
    /**
     * Chooses what the next tap on the follow view sends: true sends follow, false sends unfollow.
     * It starts false, so a tap before any status reply sends unfollow.
     */
    private boolean doCollection = false;
    /**
     * Request codes for the buy and sell callbacks. PRODUCT_WHAT has the same value as
     * MANAGER_WHAT, but each code goes to a different callback object, so they never meet in one
     * switch.
     */
    private final int PRODUCT_WHAT = 0;
    private final int LOADINGMORE_WHAT = 1;
    private List<MainHotInfo> hot_list = new ArrayList<>();
    private List<MainIntroduceInfo> intro_list = new ArrayList<>();
    /**
     * Page 1 with a page size of Integer.MAX_VALUE asks for every item in one request. Both
     * listing requests send these same values.
     */
    private int page = 1, page_num = Integer.MAX_VALUE;
    private ListView buyListView;
    private ListView sellListView;
    private CoalBuyInfoListAdapter coalBuyInfoListAdapter;
    private MainIntroduceListAdapter managerDetailsproductAdapter;
    private TextView buyinfonum_tv, pronum_tv;
    MyAdapter shopAdapter;
    private Fragment fragments[];
    /**
     * Row index of the last tap in either preview list. The receiver updates that row, so it only
     * matches the list whose detail screen was opened last.
     */
    private int saveposition;
    /**
     * Matched again in onRequestPermissionsResult to recognise the call-permission answer.
     */
    final int PHONE_CALL_REQUEST_CODE = 123;
    //公司信息
    private List<ShopInfo> shop_list = new ArrayList<>();
    /**
     * First three entries of shop_list; the grid shows this list while it is collapsed.
     */
    private List<ShopInfo> shop_list_3 = new ArrayList<>();
    /**
     * The list bound to the grid adapter. It is cleared and refilled from shop_list_3 or shop_list
     * but never replaced, so the adapter keeps the same list object.
     */
    private List<ShopInfo> shop_list_shown = new ArrayList<>();
    private GridView comp_gv;
    private TextView more_tv;
    //收藏状态广播
    private MessageReceiver mMessageReceiver;
    /**
     * Action of the broadcast sent on close. The receiver in this class does not subscribe to it.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "manageriscollection";

    /**
     * Subscribes to the four follow-change actions sent from the detail and list screens. It must
     * be paired with the unregisterReceiver call in onDestroy.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // The priority applies only to ordered broadcasts. It makes this receiver among the first
        // to get them.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        // Single-row actions use saveposition; the two manager-list actions carry one flag per
        // row.
        filter.addAction("buyiscollection");
        filter.addAction("productiscollection");
        filter.addAction("managerbuyiscollection");
        filter.addAction("managerproductiscollection");
        registerReceiver(mMessageReceiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.managerdetails_new_layout);
        // Adds this screen to the activity list kept by ExitAppliation.
        ExitAppliation.getInstance().addActivity(this);
        // The dialog is closed by the buy-list first-page reply or its failure, not by the
        // agent-details reply.
        DialogTool.showDialog(this, "");
        // initView must run first so that the views and adapters exist before any reply fills
        // them. getManagerId must run before the four requests, because each request sends
        // manager_id.
        initView();
        initJurisdiction();
        getManagerId();
        // The status check also runs in onStart, so at launch the status request is sent twice.
        isCollection();
        getManagerData();
        getManagerProductBuyData();
        getManagerProductSellData();
        //公司信息
        shopAdapter = new MyAdapter(ManagerDetailsNewActivity.this, shop_list_shown);
        comp_gv.setAdapter(shopAdapter);
        // Registered last; onDestroy unregisters it.
        registerMessageReceiver();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate; Android reports a leaked receiver if an
        // activity is destroyed while one is still registered.
        unregisterReceiver(mMessageReceiver);
    }

    private void initJurisdiction() {
        /**
         * 处理android 6.0权限问题
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCallPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
            if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
                // The user's answer comes back through onRequestPermissionsResult with
                // PHONE_CALL_REQUEST_CODE.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PHONE_CALL_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PHONE_CALL_REQUEST_CODE:
                // Only the first result is read because exactly one permission was requested. A
                // denial just shows a toast, and later call taps end in the SecurityException
                // catch in the click listener.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(ManagerDetailsNewActivity.this, "禁止拨打电话权限，将无法拨打电话", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void initView() {
        // setCompoundDrawables draws each drawable at its own bounds, so both icons get bounds
        // from their minimum size here. Without bounds the follow icon would draw at zero size.
        collection1 = getResources().getDrawable(R.drawable.details_shoucang);
        collection2 = getResources().getDrawable(R.drawable.details_shoucang_1);
        collection1.setBounds(0, 0, collection1.getMinimumWidth(), collection1.getMinimumHeight());
        collection2.setBounds(0, 0, collection2.getMinimumWidth(), collection2.getMinimumHeight());
        title_tv = (TextView) findViewById(R.id.title_center);
        back_btn = (ImageButton) findViewById(R.id.title_left);
        collection_tv = (TextView) findViewById(R.id.managerdetails_collection_new);
        head_img = (ImageView) findViewById(R.id.managerdetails_header_new);
        mangerName_tv = (TextView) findViewById(R.id.managerdetails_name_new);
        mangerTel_tv = (TextView) findViewById(R.id.managerdetails_tel_new);
        job_tv = (TextView) findViewById(R.id.managerdetails_job_new);
        place_tv = (TextView) findViewById(R.id.managerdetails_place_new);
        matchCount_tv=(TextView)findViewById(R.id.managerdetails_matchcount);
        good_tv = (TextView) findViewById(R.id.managerdetails_good_new);
        collection_tv = (TextView) findViewById(R.id.managerdetails_collection_new);
        call_tv = (TextView) findViewById(R.id.managerdetails_telbtn_new);
        title_tv.setText(getResources().getString(R.string.manager));
        buyLayout = (LinearLayout) findViewById(R.id.his_buy_layout_new);
        sellLayout = (LinearLayout) findViewById(R.id.his_sell_layout_new);
        // 公司信息
        comp_gv = (GridView) findViewById(R.id.service_comp_grid);
        more_tv = (TextView) findViewById(R.id.managerdetails_more_new);
        buyinfonum_tv = (TextView) findViewById(R.id.buyinfo_num);
        pronum_tv = (TextView) findViewById(R.id.product_num);
        // All six views share one listener, which branches on the view id.
        back_btn.setOnClickListener(onClickListener);
        collection_tv.setOnClickListener(onClickListener);
        call_tv.setOnClickListener(onClickListener);
        buyLayout.setOnClickListener(onClickListener);
        sellLayout.setOnClickListener(onClickListener);
        more_tv.setOnClickListener(onClickListener);
        comp_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tap position indexes shop_list, not the grid's shop_list_shown. Both start
                // with the same shops in the same order, so the position matches in either the
                // collapsed or expanded state.
                ShopInfo shopInfo = shop_list.get(position);
                Intent details_intent = new Intent(ManagerDetailsNewActivity.this, CompanyDetailsActivity.class);
                details_intent.putExtra(Params.COMPANY_ID, shopInfo.getId());
                details_intent.putExtra(Params.COMPANYCOLLECT_ID, shopInfo.getId());
                startActivity(details_intent);
            }
        });

        // Both adapters wrap lists that the replies and the receiver change in place, so
        // notifyDataSetChanged is enough to refresh them.
        buyListView = (ListView) findViewById(R.id.managerdetailsbuyinfo_new);
        coalBuyInfoListAdapter = new CoalBuyInfoListAdapter(this, hot_list);
        buyListView.setAdapter(coalBuyInfoListAdapter);
        buyListView.setOnItemClickListener(onBuyInfoItemClickListener);
        sellListView = (ListView) findViewById(R.id.managerdetailsproduct_new);
        managerDetailsproductAdapter = new MainIntroduceListAdapter(this, intro_list);
        sellListView.setAdapter(managerDetailsproductAdapter);
        sellListView.setOnItemClickListener(onSellInfoItemClickListener);
    }

    AdapterView.OnItemClickListener onBuyInfoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Saved so that a follow change reported by the detail screen's broadcast updates this
            // row.
            saveposition = position;
            MainHotInfo mainHotInfo = hot_list.get(position);
            // The buy detail screen receives only the product id.
            String product_id = mainHotInfo.getProduct_id();
            Intent details_Intent = new Intent(ManagerDetailsNewActivity.this, CoalBuyInfoDetailsActivity.class);
            details_Intent.putExtra(Params.PRODUCT_ID, product_id);
            startActivity(details_Intent);
        }
    };
    AdapterView.OnItemClickListener onSellInfoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Shares saveposition with the buy list, so the last tap in either list wins.
            saveposition = position;
            MainIntroduceInfo mainIntroduceInfo = intro_list.get(position);
            String product_id = mainIntroduceInfo.getId();
            Intent details_Intent = new Intent(ManagerDetailsNewActivity.this, ProductDetailsActivity.class);
            details_Intent.putExtra(Params.PRODUCT_ID, product_id);
            startActivity(details_Intent);
        }
    };

    /**
     * Requests the agent's buy listings with Type MANAGER_BUYINFO under code PRODUCT_WHAT, so
     * asyncInterfaceBuy builds the first-page preview.
     */
    private void getManagerProductBuyData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("AgentId", manager_id);
        requestParams.put("Type", Params.MANAGER_BUYINFO);
        requestParams.put("PageIndex", page);
        requestParams.put("PageSize", page_num);
        AsyncHttpUtils.getInstence().getAsync(ManagerDetailsNewActivity.this, PRODUCT_WHAT, "http://www.tradehub.example/api/store/products/byagentid", requestParams, asyncInterfaceBuy);
    }

    /**
     * Parses buy-listing replies. A reply is used only when code is "1"; a JSON error is logged
     * and leaves hot_list unchanged.
     */
    AsyncInterface asyncInterfaceBuy = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what) {
                // The first-page preview also closes the loading dialog opened in onCreate.
                case PRODUCT_WHAT:
                    DialogTool.dissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        // optString returns an empty string for a missing key, so a reply without
                        // code never matches "1".
                        if (code.equals("1")) {
                            // totalpages is parsed with Integer.valueOf; a value of 0 hides the
                            // whole buy section with GONE, so it takes no space.
                            String totalpages = entityObject.optString("totalpages");
                            if (Integer.valueOf(totalpages) == 0) {
                                buyLayout.setVisibility(View.GONE);
                            }
                            JSONArray itemArray = entityObject.optJSONArray("items");
                            // The counter shows how many items this reply holds, not the preview
                            // size. append adds to the label's existing text.
                            buyinfonum_tv.append("(" + itemArray.length() + ")");
                            List<MainHotInfo> child_productlist = new ArrayList<MainHotInfo>();
                            int getcount=0;
                            // Preview size is the smaller of 3 and the item count: 7 items give 3
                            // rows, 2 items give 2.
                            if(itemArray.length()>=3){
                                getcount=3;
                            }else{
                                getcount=itemArray.length();
                            }
                            for (int i = 0; i < getcount; i++) {
                                JSONObject itemObject = itemArray.optJSONObject(i);
                                String product_id = itemObject.optString("id");
                                String product_name = itemObject.optString("name");
                                String company_name = itemObject.optString("shopname");
                                String pic_path = itemObject.optString("logo");
                                String place = itemObject.optString("dictname");
                                String dictid = itemObject.optString("dictid");
                                String bid_num = itemObject.optString("sellercount");
                                String coaltype = itemObject.optString("categoryname");
                                String needcount = itemObject.optString("purchasecount");
                                String date = itemObject.optString("publishtime");
                                String isfollow = itemObject.optString("isfollow");
                                String begintime = itemObject.optString("begintime");
                                String endtime = itemObject.optString("endtime");
                                // Current time in seconds; the parsed begin and end times are
                                // compared with it directly.
                                long currenttime = System.currentTimeMillis() / 1000;
                                long change_begintime = TimeChange.getTime(begintime);
                                long change_endtime = TimeChange.getTime(endtime);
                                MainHotInfo mainHotInfo = new MainHotInfo();
                                mainHotInfo.setProduct_id(product_id);
                                // Shortens the publish time from year-to-second form to month-day
                                // form for the preview row.
                                mainHotInfo.setDate(DateUtil.formatDateStr(date, "yyyy-MM-dd HH:mm:ss", "MM-dd"));
                                mainHotInfo.setIsfollow(isfollow);
                                mainHotInfo.setProduct_name(product_name);
                                mainHotInfo.setCompany_name(company_name);
                                mainHotInfo.setDictname(place);
                                mainHotInfo.setDictid(dictid);
                                mainHotInfo.setCoaltype(coaltype);
                                mainHotInfo.setNeedcount(needcount);
                                // Logo paths arrive relative, so the image host is prefixed.
                                mainHotInfo.setPic_path("http://img.tradehub.example" + pic_path);
                                mainHotInfo.setBid_num(bid_num);
                                // Status checks run in this order: at or past the end time means
                                // over, before the start time means not started, otherwise the
                                // listing is open. An open listing with less than a day left gets
                                // BUYINFO_NOTIME and no countdown.
                                if (currenttime >= change_endtime) {
                                    //招标截止
                                    mainHotInfo.setIsoverflag(Params.BUYINFO_OVER);
                                } else if (currenttime < change_begintime) {
                                    //还没开始招标
                                    mainHotInfo.setIsoverflag(Params.BUYINFO_NOTSTART);
                                } else {
                                    // Splits the remaining seconds into days, hours and minutes.
                                    // For 90061 s: day = 90061 / 86400 = 1, remainder 3661 gives
                                    // hour 1, then remainder 61 gives minute 1.
                                    long remianTime = change_endtime - currenttime;
                                    long day = remianTime / (3600 * 24);
                                    long hour = remianTime % (3600 * 24) / 3600;
                                    long minute = remianTime % (3600 * 24) % 3600 / 60;
                                    // day is 0 whenever fewer than 86400 s remain, for example
                                    // 5000 s.
                                    if (day == 0) {
                                        mainHotInfo.setIsoverflag(Params.BUYINFO_NOTIME);
                                        //提示当天正在招标，时间暂时别计算
                                    } else {
                                        //正在招标
                                        mainHotInfo.setIsoverflag(Params.BUYINFO_STARTING);
                                        mainHotInfo.setDay(day + "");
                                        mainHotInfo.setHour(hour + "");
                                        mainHotInfo.setMinute(minute + "");
                                    }
                                }
                                child_productlist.add(mainHotInfo);
                            }
                            // Rows are appended, not replaced, so each successful reply adds to
                            // hot_list.
                            hot_list.addAll(child_productlist);
                            coalBuyInfoListAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Full-page branch with the same parsing, but it converts every item, keeps the
                // date unformatted, and makes the section INVISIBLE rather than GONE when
                // totalpages is 0.
                case LOADINGMORE_WHAT:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1")) {
                            String totalpages = entityObject.optString("totalpages");
                            if (Integer.valueOf(totalpages) == 0) {
                                buyLayout.setVisibility(View.INVISIBLE);
                            }
                            JSONArray itemArray = entityObject.optJSONArray("items");
                            List<MainHotInfo> child_productlist = new ArrayList<MainHotInfo>();
                            for (int i = 0; i < itemArray.length(); i++) {
                                JSONObject itemObject = itemArray.optJSONObject(i);
                                String product_id = itemObject.optString("id");
                                String product_name = itemObject.optString("name");
                                String company_name = itemObject.optString("shopname");
                                String pic_path = itemObject.optString("logo");
                                String place = itemObject.optString("dictname");
                                String dictid = itemObject.optString("dictid");
                                String bid_num = itemObject.optString("sellercount");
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
                                mainHotInfo.setProduct_id(product_id);
                                // Unlike the preview branch, the publish time is stored as
                                // received.
                                mainHotInfo.setDate(date);
                                mainHotInfo.setIsfollow(isfollow);
                                mainHotInfo.setProduct_name(product_name);
                                mainHotInfo.setCompany_name(company_name);
                                mainHotInfo.setDictname(place);
                                mainHotInfo.setDictid(dictid);
                                mainHotInfo.setCoaltype(coaltype);
                                mainHotInfo.setNeedcount(needcount);
                                mainHotInfo.setPic_path("http://img.tradehub.example" + pic_path);
                                mainHotInfo.setBid_num(bid_num);
                                if (currenttime >= change_endtime) {
                                    //招标截止
                                    mainHotInfo.setIsoverflag(Params.BUYINFO_OVER);
                                } else if (currenttime < change_begintime) {
                                    //还没开始招标
                                    mainHotInfo.setIsoverflag(Params.BUYINFO_NOTSTART);
                                } else {
                                    long remianTime = change_endtime - currenttime;
                                    long day = remianTime / (3600 * 24);
                                    long hour = remianTime % (3600 * 24) / 3600;
                                    long minute = remianTime % (3600 * 24) % 3600 / 60;
                                    if (day == 0) {
                                        mainHotInfo.setIsoverflag(Params.BUYINFO_NOTIME);
                                        //提示当天正在招标，时间暂时别计算
                                    } else {
                                        //正在招标
                                        mainHotInfo.setIsoverflag(Params.BUYINFO_STARTING);
                                        mainHotInfo.setDay(day + "");
                                        mainHotInfo.setHour(hour + "");
                                        mainHotInfo.setMinute(minute + "");
                                    }
                                }
                                child_productlist.add(mainHotInfo);
                            }
                            // Appends the whole page after the rows already present.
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
            // The first-page request closes the loading dialog from onCreate on failure too.
            DialogTool.dissDialog();
            ToastTip.showToast(ManagerDetailsNewActivity.this, getString(R.string.error_tip));
        }
    };

    /**
     * Requests the agent's sell listings with Type MANAGER_PRODUCT through asyncInterfaceSell,
     * using the same endpoint and paging as the buy request.
     */
    private void getManagerProductSellData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("AgentId", manager_id);
        requestParams.put("Type", Params.MANAGER_PRODUCT);
        requestParams.put("PageIndex", page);
        requestParams.put("PageSize", page_num);
        AsyncHttpUtils.getInstence().getAsync(ManagerDetailsNewActivity.this, PRODUCT_WHAT, "http://www.tradehub.example/api/store/products/byagentid", requestParams, asyncInterfaceSell);
    }

    /**
     * Parses sell-listing replies into MainIntroduceInfo rows, capped at 3 like the buy preview.
     */
    AsyncInterface asyncInterfaceSell = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what) {
                case PRODUCT_WHAT:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1")) {
                            String totalpages = entityObject.optString("totalpages");
                            // A totalpages of 0 hides the sell section with INVISIBLE, so its
                            // space stays in the layout.
                            if (Integer.valueOf(totalpages) == 0) {
                                sellLayout.setVisibility(View.INVISIBLE);
                            }
                            JSONArray itemArray = entityObject.optJSONArray("items");
                            List<MainIntroduceInfo> child_productlist = new ArrayList<MainIntroduceInfo>();
                            // Appends the reply's item count to the label, as the buy preview
                            // does.
                            pronum_tv.append("(" + itemArray.length() + ")");
                            int getcount=0;
                            if(itemArray.length()>=3){
                                getcount=3;
                            }else{
                                getcount=itemArray.length();
                            }
                            for (int i = 0; i < getcount; i++) {
                                MainIntroduceInfo mainIntroduceInfo = new MainIntroduceInfo();
                                JSONObject itemObject = itemArray.optJSONObject(i);
                                //产品Id
                                String id = itemObject.optString("id");
                                //产品名称
                                String product_name = itemObject.optString("name");
                                //产品价格
                                String price = itemObject.optString("price");
                                //发布时间
                                String date = itemObject.optString("publishtime");
                                //是否收藏
                                String isfollw = itemObject.optString("isfollow");
                                //地区Id
                                String placeId = itemObject.optString("dictid");
                                //地区
                                String place = itemObject.optString("dictname");
                                //卖家
                                String seller = itemObject.optString("shopname");
                                mainIntroduceInfo.setId(id);
                                mainIntroduceInfo.setProduct_name(product_name);
                                mainIntroduceInfo.setPrice(price);
                                mainIntroduceInfo.setSeller(seller);
                                mainIntroduceInfo.setIsfollow(isfollw);
                                mainIntroduceInfo.setDictId(placeId);
                                mainIntroduceInfo.setPlace(place);
                                mainIntroduceInfo.setDate(date);
                                //遍历产品属性
                                JSONArray productskuArray = itemObject.optJSONArray("productsku");
                                // Without a productsku array the three attribute slots stay unset.
                                if (itemObject.optJSONArray("productsku") != null) {
                                    // Counts major attributes seen so far. The first three marked
                                    // ismajor "1" fill the three slots in order, and later ones
                                    // are counted but dropped. For example, attributes marked 1,
                                    // 0, 1 put the first attribute in slot one and the third in
                                    // slot two.
                                    int majorcount = 0;
                                    for (int k = 0; k < productskuArray.length(); k++) {
                                        JSONObject productskuObject = productskuArray.optJSONObject(k);
                                        String ismajor = productskuObject.optString("ismajor");
                                        String attrname = productskuObject.optString("attrname");
                                        String attrvalue = productskuObject.optString("attrvalue");
                                        if (ismajor.equals("1")) {
                                            //主要属性
                                            switch (majorcount) {
                                                case 0:
                                                    // Each slot holds "name：value", joined with a
                                                    // full-width colon.
                                                    mainIntroduceInfo.setHuifen(attrname + "：" + attrvalue);
                                                    break;
                                                case 1:
                                                    mainIntroduceInfo.setG_value(attrname + "：" + attrvalue);
                                                    break;
                                                case 2:
                                                    mainIntroduceInfo.setLiufen(attrname + "：" + attrvalue);
                                                    break;
                                                default:
                                                    break;
                                            }
                                            majorcount++;
                                        }
                                    }
                                }
                                child_productlist.add(mainIntroduceInfo);
                            }
                            // Appended after any rows already in intro_list, then the adapter is
                            // told to redraw.
                            intro_list.addAll(child_productlist);
                            managerDetailsproductAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        // Sell failures show nothing; only the buy callback closes the loading dialog.
        @Override
        public void onError(int what, int statucode) {
        }
    };

    /**
     * Asks whether the user follows this agent, but only when the stored login flag is "1".
     * Logged-out users send no request and keep the layout's default icon.
     */
    private void isCollection() {
        if (Params.getLoginFlag(this).equals("1")) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("Type", Params.COLLECTION_MANAGER);
            requestParams.put("ObjectId", manager_id);
            AsyncHttpUtils.getInstence().postAsync(ManagerDetailsNewActivity.this, ISCOLLECTION_WHAT, "https://www.tradehub.example/api/favorites/isfollow", requestParams, asyncInterface);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from LoginActivity or a detail screen refreshes the
        // follow icon.
        isCollection();
    }

    private void getManagerId() {
        Intent intent = getIntent();
        // The agent id comes only from the launching intent's MANAGER_ID extra and is sent by
        // every request below.
        manager_id = intent.getStringExtra(Params.MANAGER_ID);
    }

    /**
     * Loads the agent profile under MANAGER_WHAT; this getAsync overload takes no Context.
     */
    private void getManagerData() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("AgentId", manager_id);
        AsyncHttpUtils.getInstence().getAsync(MANAGER_WHAT, "http://www.tradehub.example/api/agents/get", requestParams, asyncInterface);
    }

    /**
     * Follows the agent. The tap handler has opened a dialog, which the SETCOLLECTION_WHAT reply
     * or onError closes.
     */
    private void setCollection() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("Type", Params.COLLECTION_MANAGER);
        requestParams.put("ObjectId", manager_id);
        AsyncHttpUtils.getInstence().postAsync(ManagerDetailsNewActivity.this, SETCOLLECTION_WHAT, "https://www.tradehub.example/api/favorites/set", requestParams, asyncInterface);
    }

    /**
     * Unfollows the agent. The dialog opened by the tap is closed by the CANCLECOLLECTION_WHAT
     * reply or by onError.
     */
    private void cancleCollection() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("Type", Params.COLLECTION_MANAGER);
        requestParams.put("ObjectId", manager_id);
        AsyncHttpUtils.getInstence().postAsync(ManagerDetailsNewActivity.this, CANCLECOLLECTION_WHAT, "https://www.tradehub.example/api/favorites/unset", requestParams, asyncInterface);
    }

    /**
     * Handles profile, follow-status, follow and unfollow replies, told apart by request code.
     */
    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what) {
                case MANAGER_WHAT:
                    // Writes the whole profile reply to the log under the tag "details".
                    Log.i("details", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1")) {
                            String headimg = entityObject.optString("headimg");
                            String name = entityObject.optString("name");
                            String phone = entityObject.optString("phone");
                            String prize = entityObject.optString("prize");
                            String matchCount=entityObject.optString("matchdeliverycount");
                            // The head image path is relative and gets the image host prefix.
                            LoadingImgUtil.loadimgAnimateOption("http://img.tradehub.example" + headimg, head_img);
                            mangerName_tv.setText(name);
                            mangerTel_tv.setText(phone);
                            // Shows the good rate on a second line under its label, with prize
                            // taken as a bare number and "%" added.
                            good_tv.setText(getString(R.string.good_prize) + "\n" + prize + "%");
                            job_tv.setText(entityObject.optString("position"));
                            // matchdeliverycount passes through MyTool.getCount, Double.valueOf
                            // and MyTool.totenThousand before it fills the template.
                            matchCount_tv.setText(String.format("撮合量 %s 万吨",  MyTool.totenThousand(Double.valueOf(MyTool.getCount(matchCount)))));
                            // Both trade fields default to "0" when absent. tradedeliverycount is
                            // divided by 10000 before MyTool.toThousand, so 25000 becomes 2.5.
                            String match_rows = entityObject.optString("tradecount","0");
                            String match_count = entityObject.optString("tradedeliverycount","0");
                            place_tv.setText(String.format("成交记录 %s 笔，成交数量 %s 万吨", match_rows, MyTool.toThousand(Double.valueOf(match_count) / 10000)));
                            JSONArray shoplistArray = entityObject.optJSONArray("shoplist");
                            // A missing or empty shoplist leaves the grid and more_tv as the
                            // layout set them.
                            if (shoplistArray!=null&&shoplistArray.length() > 0) {
                                for (int j = 0; j < shoplistArray.length(); j++) {
                                    // get throws JSONException instead of returning null; the
                                    // catch below then hides more_tv.
                                    JSONObject shopObj = (JSONObject) shoplistArray.get(j);
                                    ShopInfo shopInfo = new ShopInfo();
                                    shopInfo.setId(shopObj.optString("shopid"));
                                    shopInfo.setName(shopObj.optString("shopname"));
                                    // The first three shops also go to the collapsed list.
                                    // shop_list_shown is reset to that list on every pass, so
                                    // after the loop the grid holds at most three shops.
                                    if (j < 3) {
                                        shop_list_3.add(shopInfo);
                                    }
                                    // shop_list is only appended to; the profile is loaded once,
                                    // from onCreate.
                                    shop_list.add(shopInfo);
                                    shop_list_shown.clear();
                                    shop_list_shown.addAll(shop_list_3);
                                }
                                shopAdapter.notifyDataSetChanged();
                                // Resizes the grid to fit its new contents.
                                setListViewHeightBasedOnChildren(comp_gv);
                                // The expand control appears only when there are four or more
                                // shops.
                                if (shoplistArray.length() > 3) {
                                    more_tv.setVisibility(View.VISIBLE);
                                } else {
                                    more_tv.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            // A code other than "1" hides the expand control and shows the server
                            // message.
                            more_tv.setVisibility(View.INVISIBLE);
                            ToastTip.showToast(ManagerDetailsNewActivity.this, message);
                        }
                    } catch (JSONException e) {
                        more_tv.setVisibility(View.INVISIBLE);
                        e.printStackTrace();
                    }
                    break;
                case ISCOLLECTION_WHAT:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        // entity is read as a boolean before the code check; optBoolean gives
                        // false when it is missing.
                        isCollection = jsonObject.optBoolean("entity");
                        if (code.equals("1")) {
                            // When followed, the next tap unfollows and the followed icon shows;
                            // otherwise the next tap follows and the other icon shows.
                            if (isCollection) {
                                collection = "1";
                                doCollection = false;
                                collection_tv.setCompoundDrawables(null, collection1, null, null);
                            } else {
                                collection = "0";
                                doCollection = true;
                                collection_tv.setCompoundDrawables(null, collection2, null, null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SETCOLLECTION_WHAT:
                    // Closes the dialog opened by the tap, then shows the server message whether
                    // or not code is "1".
                    DialogTool.dissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        // Only a "1" code changes the state to followed.
                        if (code.equals("1")) {
                            collection = "1";
                            doCollection = false;
                            collection_tv.setCompoundDrawables(null, collection1, null, null);
                        }
                        ToastTip.showToast(ManagerDetailsNewActivity.this, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case CANCLECOLLECTION_WHAT:
                    DialogTool.dissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        // Only a "1" code changes the state to not followed.
                        if (code.equals("1")) {
                            collection = "0";
                            doCollection = true;
                            collection_tv.setCompoundDrawables(null, collection2, null, null);
                        }
                        ToastTip.showToast(ManagerDetailsNewActivity.this, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onError(int what, int statucode) {
            // A failed follow or unfollow closes the dialog opened by the tap and says so.
            if (what == SETCOLLECTION_WHAT || what == CANCLECOLLECTION_WHAT) {
                DialogTool.dissDialog();
                ToastTip.showToast(ManagerDetailsNewActivity.this, getString(R.string.error_tip));
            }
        }
    };
    /**
     * Shared click handler for the back, expand, section, follow and call views, dispatched on the
     * view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    // Broadcasts the follow state before finishing, as the back key does.
                    processCustomMessage(ManagerDetailsNewActivity.this);
                    finish();
                    break;
                case R.id.managerdetails_more_new:
                    // The label text holds the grid state. While it shows the down icon the grid
                    // is collapsed, and a tap shows all shops; otherwise a tap collapses back to
                    // three.
                    if(more_tv.getText().toString().contains(getString(R.string.down_icon))){
                        more_tv.setText(R.string.up_icon);
                        shop_list_shown.clear();
                        // Refills the bound list rather than swapping lists, so the same adapter
                        // sees the change.
                        shop_list_shown.addAll(shop_list);
                        shopAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(comp_gv);
                    }else{
                        more_tv.setText(R.string.down_icon);
                        shop_list_shown.clear();
                        shop_list_shown.addAll(shop_list_3);
                        shopAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(comp_gv);
                    }
                    break;
                case R.id.his_buy_layout_new:
                    // Opens the agent's full buy list; ManagerBuyListActivity receives the same
                    // MANAGER_ID extra.
                    Intent buyIntent = new Intent(ManagerDetailsNewActivity.this, ManagerBuyListActivity.class);
                    buyIntent.putExtra(Params.MANAGER_ID, manager_id);
                    startActivity(buyIntent);
                    break;
                case R.id.his_sell_layout_new:
                    Intent selIntent = new Intent(ManagerDetailsNewActivity.this, ManagerProductListActivity.class);
                    selIntent.putExtra(Params.MANAGER_ID, manager_id);
                    startActivity(selIntent);
                    break;
                case R.id.managerdetails_collection_new:
                    // Logged-out users are sent to LoginActivity; when this screen comes back,
                    // onStart checks the follow state again.
                    if (Params.getLoginFlag(ManagerDetailsNewActivity.this).equals("1")) {
                        // doCollection picks the request. The loading dialog is closed in
                        // asyncInterface by the reply or by onError.
                        if (doCollection) {
                            DialogTool.showDialog(ManagerDetailsNewActivity.this, "");
                            setCollection();
                        } else {
                            DialogTool.showDialog(ManagerDetailsNewActivity.this, "");
                            cancleCollection();
                        }
                    } else {
                        Intent login_Intent = new Intent(ManagerDetailsNewActivity.this, LoginActivity.class);
                        startActivity(login_Intent);
                    }
                    break;
                case R.id.managerdetails_telbtn_new:
                    // The number comes from the label the profile reply filled. An empty label, or
                    // the text "null", skips the call.
                    if (!mangerTel_tv.getText().toString().equals("") && !mangerTel_tv.getText().toString().equals("null")) {
                        try {
                            // ACTION_CALL dials at once and throws SecurityException without
                            // CALL_PHONE; the exception is caught and the tap then does nothing.
                            Intent call_Intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mangerTel_tv.getText().toString()));
                            startActivity(call_Intent);
                        } catch (SecurityException e) {
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 复写返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back on key down only: the state is broadcast, the screen finishes, and the
        // event is consumed so the default back handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            processCustomMessage(ManagerDetailsNewActivity.this);
            finish();
            return true;
        }
        // Every other key goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private void processCustomMessage(Context context) {
        Intent msgIntent = new Intent(ManagerDetailsNewActivity.MESSAGE_RECEIVED_ACTION);
        // Sends the current collection string, which is null if no reply has set it.
        msgIntent.putExtra(Params.ISCOLLECTION, collection);
        context.sendBroadcast(msgIntent);
    }

    /**
     * 动态设置griview的高度
     * 公司信息
     */
    public void setListViewHeightBasedOnChildren(GridView listView) {
        ListAdapter listAdapter = listView.getAdapter();

        // Returns without change when the grid has no adapter.
        if (listAdapter == null) {
            return;
        }
        // getCount() / 3 is integer division done before Math.ceil, so 6 shops give rows 2, and 4
        // or 5 shops give rows 1.
        int rows = (int) Math.ceil(listAdapter.getCount() / 3);
        int totalHeight = 0;
        // Measures items 0 through rows inclusive, each with measure(0, 0), which leaves the size
        // unconstrained, and sums their heights; 6 shops measure items 0, 1 and 2.
        for (int i = 0; i <= rows; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        // The cast below needs the grid's layout params to be MarginLayoutParams; 10 px margins
        // are set on every side along with the new height.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds the grid's current measured height times rows - 1 to the summed item heights; with
        // rows 2 that is one extra grid height.
        params.height = totalHeight + (listView.getMeasuredHeight()) * (rows - 1);
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        listView.setLayoutParams(params);
    }

    /**
     * Applies follow changes reported by other screens to this screen's preview rows, then redraws
     * the affected list.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("buyiscollection".equals(intent.getAction())) {
                String messge = intent.getStringExtra(Params.ISCOLLECTION);
                // The bounds check covers a saveposition left from a tap in the other list, which
                // may have more rows than this one.
                if (saveposition >= 0 && saveposition < hot_list.size()) {
                    hot_list.get(saveposition).setIsfollow(messge);
                    coalBuyInfoListAdapter.notifyDataSetChanged();
                }
            } else if ("productiscollection".equals(intent.getAction())) {
                String messge = intent.getStringExtra(Params.ISCOLLECTION);
                if (saveposition >= 0 && saveposition < intro_list.size()) {
                    intro_list.get(saveposition).setIsfollow(messge);
                    managerDetailsproductAdapter.notifyDataSetChanged();
                }
            } else if ("managerbuyiscollection".equals(intent.getAction())) {
                // Flags are matched to rows by index.
                List<String> list = intent.getStringArrayListExtra(Params.ISCOLLECTIONLIST);
                // With no list extra there is nothing to apply.
                if (list == null) {
                    return;
                }
                // Stops at the shorter of the two lists, so 3 rows and 10 flags update only the 3
                // rows.
                for (int i = 0; i < hot_list.size() && i < list.size(); i++) {
                    hot_list.get(i).setIsfollow(list.get(i));
                }
                coalBuyInfoListAdapter.notifyDataSetChanged();
            } else if ("managerproductiscollection".equals(intent.getAction())) {
                List<String> list = intent.getStringArrayListExtra(Params.ISCOLLECTIONLIST);
                if (list == null) {
                    return;
                }
                // Same index matching for the sell preview, again stopping at the shorter list.
                for (int i = 0; i < intro_list.size() && i < list.size(); i++) {
                    intro_list.get(i).setIsfollow(list.get(i));
                }
                managerDetailsproductAdapter.notifyDataSetChanged();
            }
        }
    }
}
