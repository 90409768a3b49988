/*
 * Shows one coal purchase request: it loads the request's details and one banner ad over HTTP,
 * then lets the user share it, call the agent, open the company page, toggle the favorite, or make
 * an offer. Both load requests and the two favorite requests use the single asyncInterface
 * callback, and the *_WHAT codes tell their responses apart. The detail response fills the views
 * and sets the shared state that the click handlers read later: product_id, post_*, agentphone,
 * collection, doCollection and over_flag. Leaving by the back button or the title back button
 * broadcasts the current favorite state so another screen can update.
 */
package com.prirarex.panyun;

import adapters.ProductQualityAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.loopj.android.http.RequestParams;

import infos.QualityInfo;

import java.util.ArrayList;
import java.util.List;

import login.LoginActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import search.CompanyDetailsActivity;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.ExitAppliation;
import utils.LoadingImgUtil;
import utils.Params;
import utils.TimeChange;
import utils.ToastTip;

/**
 * 煤炭求购详情
 *
 */
public class CoalBuyInfoDetailsActivity extends Activity {

    /**
     * Action string of the broadcast sent by processCustomMessage; the extra under
     * Params.ISCOLLECTION holds the current value of collection.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "buyiscollection";

    /**
     * Request codes passed to AsyncHttpUtils and handed back to asyncInterface, so onSuccess and
     * onError know which response they got; each code must stay distinct.
     */
    private final int PRODUCT_WHAT = 0;
    private final int SETCOLLECTION_WHAT = 1;
    private final int CANCLECOLLECTION_WHAT = 2;
    private final int ADS_WHAT = 3;

    private ImageButton back_btn, share_btn;
    private TextView title_tv;

    private TextView productName_tv, needcount_tv, bindnum_tv, starttime_tv, endtime_tv;

    private RadioGroup radioGroup;
    private RadioButton details_btn, quality_btn;
    private LinearLayout details_layout, quality_layout;

    private TextView coaltype_tv, seller_tv, deliverplace_tv, deliverway_tv, settlementway_tv, payway_tv, addintro_tv;

    private TextView consultation_tv, company_tv, collection_tv, offer_tv;
    private RelativeLayout ads_layout;
    private ImageView ads_img, adsdelete_img;

    /**
     * Id of the purchase request, read from the launching Intent; it is used for the detail
     * request, both favorite requests, the share link and the offer screen.
     */
    private String product_id;
    /**
     * Agent phone number from the detail response; it stays null until the details load, and the
     * consultation tap dials it.
     */
    private String agentphone;

    /**
     * Values copied from the detail response and passed as extras when opening the company page or
     * the offer screen; they stay null if the details never load.
     */
    private String post_storeid, post_companyid, post_productName, post_companyName, post_productCount;

    //质量指标
    private ListView quality_listView;
    /**
     * Backs the quality ListView; the detail response appends rows to list, then notifies this
     * adapter.
     */
    private ProductQualityAdapter productQualityAdapter;
    private List<QualityInfo> list = new ArrayList<QualityInfo>();

    /**
     * Favorite icons: collection1 is shown when the request is favorited and collection2 when it
     * is not; initView sets their bounds so setCompoundDrawables can draw them.
     */
    private Drawable collection1, collection2;

    //是否收藏 0未收藏  1已收藏
    private String collection;
    /**
     * True means the next favorite tap sends the "set" request; false means it sends "unset". It
     * is the inverse of whether the item is favorited, and it is updated together with the icon.
     */
    private boolean doCollection = false;
    /**
     * Offer status from the start and end times: one of the Params.BUYINFO_* values, or null until
     * a detail response succeeds; the offer tap branches on it.
     */
    private String over_flag;


    /**
     * The product id is appended to this base for both the title link and the page link of the
     * share.
     */
    private String shareUrl = "http://www.trade.example/#/foot/buyspace-product/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound before the requests start, because the response handlers write into
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buyinfodetails_layout);
        ExitAppliation.getInstance().addActivity(this);
        initView();
        initJurisdiction();
        // Starts the detail and ad requests; this also reads product_id, which the other requests
        // need.
        getProductData();
        // Loading dialog covering the detail request; it is dismissed on the detail response or on
        // any error except the ad request's.
        DialogTool.showDialog(this, "");

        // The adapter is created after the requests are sent, but the detail handler calls
        // notifyDataSetChanged on it, so it must be assigned before that response is handled.
        productQualityAdapter = new ProductQualityAdapter(this, list);
        quality_listView.setAdapter(productQualityAdapter);
    }

    //获取手机权限
    private void initJurisdiction() {
        // 如果系统版本>=23获取运行时权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 判断是否已获取拨打电话权限
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // The answer comes back in onRequestPermissionsResult with
                // PHONE_CALL_REQUEST_CODE; the screen works either way, but dialing needs the
                // grant.
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, PHONE_CALL_REQUEST_CODE);
            }
        }
    }

    /**
     * Marks the CALL_PHONE request so onRequestPermissionsResult can tell it from other permission
     * results.
     */
    final int PHONE_CALL_REQUEST_CODE = 123;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PHONE_CALL_REQUEST_CODE:
                // If the user refuses, only a toast is shown; later consultation taps then throw
                // SecurityException, which the click handler catches.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {//请求被中断时结果为空，即未授权
                    Toast.makeText(CoalBuyInfoDetailsActivity.this, "禁止拨打电话权限，将无法拨打电话", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void initView() {
        collection1 = getResources().getDrawable(R.drawable.details_shoucang);
        collection2 = getResources().getDrawable(R.drawable.details_shoucang_1);
        // setCompoundDrawables draws a drawable at the bounds it already has, so each icon is
        // given its own minimum size here.
        collection1.setBounds(0, 0, collection1.getMinimumWidth(), collection1.getMinimumHeight());//调整大小
        collection2.setBounds(0, 0, collection2.getMinimumWidth(), collection2.getMinimumHeight());

        back_btn = (ImageButton) findViewById(R.id.title_left);
        title_tv = (TextView) findViewById(R.id.title_center);
        share_btn = (ImageButton) findViewById(R.id.title_right);

        productName_tv = (TextView) findViewById(R.id.buyinfodetails_name);

        needcount_tv = (TextView) findViewById(R.id.buyinfodetails_needcount);
        bindnum_tv = (TextView) findViewById(R.id.buyinfodetails_bidnum);

        starttime_tv = (TextView) findViewById(R.id.buyinfodetails_starttime);
        endtime_tv = (TextView) findViewById(R.id.buyinfodetails_endtime);

        radioGroup = (RadioGroup) findViewById(R.id.buyinfodetails_radiogroup);
        details_btn = (RadioButton) findViewById(R.id.buyinfodetails_detailsbtn);
        quality_btn = (RadioButton) findViewById(R.id.buyinfodetails_qualitybtn);

        details_layout = (LinearLayout) findViewById(R.id.buyinfodetails_detailslayout);
        quality_layout = (LinearLayout) findViewById(R.id.buyinfodetails_qualitylayout);
        quality_listView = (ListView) findViewById(R.id.buyinfodetails_qualityindex);

        coaltype_tv = (TextView) findViewById(R.id.buyinfodetails_coaltype);
        seller_tv = (TextView) findViewById(R.id.buyinfodetails_seller);
        deliverplace_tv = (TextView) findViewById(R.id.buyinfodetails_deliverplace);
        deliverway_tv = (TextView) findViewById(R.id.buyinfodetails_deliverway);
        settlementway_tv = (TextView) findViewById(R.id.buyinfodetails_settlementway);
        payway_tv = (TextView) findViewById(R.id.buyinfodetails_payway);
        addintro_tv = (TextView) findViewById(R.id.buyinfodetails_addintro);
        consultation_tv = (TextView) findViewById(R.id.buyinfodetails_consultation);
        company_tv = (TextView) findViewById(R.id.buyinfodetails_company);
        collection_tv = (TextView) findViewById(R.id.buyinfodetails_collection);
        offer_tv = (TextView) findViewById(R.id.buyinfodetails_offer);

        ads_layout = (RelativeLayout) findViewById(R.id.buyinfodetails_adslayout);

        ads_img = (ImageView) findViewById(R.id.buyinfodetails_adsimg);
        adsdelete_img = (ImageView) findViewById(R.id.buyinfodetails_adsdelete);


        title_tv.setText(getString(R.string.buyinfodetails));

        // The listener is attached before the default check, so setChecked(true) fires it and the
        // details tab is shown while the quality tab is hidden.
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        details_btn.setChecked(true);

        share_btn.setOnClickListener(onClickListener);
        collection_tv.setOnClickListener(onClickListener);
        company_tv.setOnClickListener(onClickListener);
        offer_tv.setOnClickListener(onClickListener);

        back_btn.setOnClickListener(onClickListener);

        consultation_tv.setOnClickListener(onClickListener);

        adsdelete_img.setOnClickListener(onClickListener);
    }

    private void showShare() {
        // Builds a one-key share whose title is the product name currently shown, so before the
        // details load the title is whatever text the layout starts with.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(productName_tv.getText().toString());
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(shareUrl + product_id);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(getString(R.string.share_producttext));
        //分享网络图片
        oks.setImageUrl("http://www.trade.example/img/mblogo.png");

        // url在微信、微博，Facebook等平台中使用
        oks.setUrl(shareUrl + product_id);
        // 启动分享GUI
        oks.show(this);
    }

    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Reads the buttons' checked state instead of checkedId; a check of any other id
            // changes nothing.
            if (details_btn.isChecked()) {
                details_layout.setVisibility(View.VISIBLE);
                quality_layout.setVisibility(View.GONE);

            } else if (quality_btn.isChecked()) {
                details_layout.setVisibility(View.GONE);
                quality_layout.setVisibility(View.VISIBLE);

            }
        }
    };

    private void getProductData() {
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, and that null is then sent as the
        // productId parameter.
        product_id = intent.getStringExtra(Params.PRODUCT_ID);

        RequestParams requestParams = new RequestParams();
        requestParams.put("productId", product_id);

        AsyncHttpUtils.getInstence().getAsync(this, PRODUCT_WHAT, "http://www.trade.example/api/store/products/detail", requestParams, asyncInterface);

        RequestParams adsParams = new RequestParams();
        // The ad request asks for type 0 at position 2; only the first ad in the response is used.
        adsParams.put("AdType", 0);
        adsParams.put("Position", 2);

        AsyncHttpUtils.getInstence().getAsync(this, ADS_WHAT, "http://www.trade.example/api/ads/get", adsParams, asyncInterface);
    }

    //设置收藏
    private void setCollection() {
        RequestParams requestParams = new RequestParams();
        // The set and unset requests send the same Type and ObjectId; only the endpoint and the
        // response code differ.
        requestParams.put("Type", Params.COLLECTION_BUYINFO);
        requestParams.put("ObjectId", product_id);

        AsyncHttpUtils.getInstence().postAsync(this, SETCOLLECTION_WHAT, "https://www.trade.example/api/favorites/set", requestParams, asyncInterface);

    }

    //取消收藏
    private void cancleCollection() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("Type", Params.COLLECTION_BUYINFO);
        requestParams.put("ObjectId", product_id);

        AsyncHttpUtils.getInstence().postAsync(this, CANCLECOLLECTION_WHAT, "https://www.trade.example/api/favorites/unset", requestParams, asyncInterface);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    // The favorite state is broadcast before finishing, the same as in
                    // onBackPressed.
                    processCustomMessage(CoalBuyInfoDetailsActivity.this);
                    finish();
                    break;
                case R.id.title_right:
                    showShare();
                    break;
                case R.id.buyinfodetails_adsdelete:
                    ads_layout.setVisibility(View.GONE);
                    break;

                case R.id.buyinfodetails_consultation://咨询
                    try {
                        // Before the details load, agentphone is null and the URI becomes
                        // "tel:null". Without CALL_PHONE, startActivity throws SecurityException,
                        // which the catch below absorbs, so the tap does nothing.
                        Intent call_Intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + agentphone));
                        startActivity(call_Intent);
                    } catch (SecurityException e) {
                    }
                    break;
                case R.id.buyinfodetails_company:
                    Intent details_intent = new Intent(CoalBuyInfoDetailsActivity.this, CompanyDetailsActivity.class);
                    details_intent.putExtra(Params.COMPANY_ID, post_companyid);
                    details_intent.putExtra(Params.COMPANYCOLLECT_ID, post_storeid);
                    startActivity(details_intent);
                    // This screen closes after opening the company page, and no favorite broadcast
                    // is sent on this path.
                    CoalBuyInfoDetailsActivity.this.finish();
                    break;
                case R.id.buyinfodetails_collection:
                    // Only a login flag of "1" counts as logged in. Otherwise the login screen
                    // opens and this one finishes, so the user comes back through a new launch.
                    if (Params.getLoginFlag(CoalBuyInfoDetailsActivity.this).equals("1")) {
                        // doCollection is true when the item is not yet favorited, so this branch
                        // sets the favorite and the else branch removes it. Each branch shows the
                        // dialog that the matching response or onError dismisses.
                        if (doCollection) {
                            DialogTool.showDialog(CoalBuyInfoDetailsActivity.this, "");
                            setCollection();
                        } else {
                            DialogTool.showDialog(CoalBuyInfoDetailsActivity.this, "");
                            cancleCollection();
                        }
                    } else {
                        Intent login_Intent = new Intent(CoalBuyInfoDetailsActivity.this, LoginActivity.class);
                        startActivity(login_Intent);
                        finish();
                    }
                    break;
                case R.id.buyinfodetails_offer:
                    if (Params.getLoginFlag(CoalBuyInfoDetailsActivity.this).equals("1")) {
                        // Until a detail response succeeds the status is unknown, so the offer is
                        // refused with the generic error toast.
                        if (over_flag == null) {//详情未加载成功，不知求购状态
                            ToastTip.showToast(CoalBuyInfoDetailsActivity.this, getString(R.string.error_tip));
                        } else if (over_flag.equals(Params.BUYINFO_STARTING) || over_flag.equals(Params.BUYINFO_NOTIME)) {
                            Intent offer_intent = new Intent(CoalBuyInfoDetailsActivity.this, QuotedpriceActivity.class);
                            offer_intent.putExtra(Params.STORE_ID, post_storeid);
                            offer_intent.putExtra(Params.PRODUCT_ID, product_id);
                            offer_intent.putExtra(Params.PRODUCT_NAME, post_productName);
                            offer_intent.putExtra(Params.COMPANY_NAME, post_companyName);
                            offer_intent.putExtra(Params.PRODUCT_PRICE, post_productCount);
                            startActivity(offer_intent);
                        } else if (over_flag.equals(Params.BUYINFO_NOTSTART)) {
                            ToastTip.showToast(CoalBuyInfoDetailsActivity.this, getString(R.string.buyiinfo_notstart));
                        } else {
                            ToastTip.showToast(CoalBuyInfoDetailsActivity.this, getString(R.string.buyiinfo_end));
                        }
                    } else {
                        // Unlike the favorite tap, this screen stays open under the login screen.
                        Intent mintent = new Intent(CoalBuyInfoDetailsActivity.this, LoginActivity.class);
                        startActivity(mintent);
                    }
                    break;
            }
        }
    };

    AsyncInterface asyncInterface = new AsyncInterface() {

        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what) {
                case PRODUCT_WHAT:
                    // Dismissed before parsing, so the dialog also closes when the body is not
                    // valid JSON or the code is not "1".
                    DialogTool.dissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        // Views and state change only when code is "1" and an entity object is
                        // present; otherwise the screen keeps its layout defaults.
                        if (code.equals("1") && entityObject != null) {

                            post_storeid = entityObject.optString("shopid");
                            post_companyid = entityObject.optString("companyid");
                            String productName = entityObject.optString("name");
                            String shopName = entityObject.optString("shopname");
                            String purchasecount = entityObject.optString("purchasecount");
                            String coitype = entityObject.optString("categoryname");
                            String seller = entityObject.optString("shopname");
                            String settlement = entityObject.optString("settlementname");
                            String payment = entityObject.optString("paymentname");
                            String addmark = entityObject.optString("addremark");
                            String isfollow = entityObject.optString("isfollow");
                            String sellercount = entityObject.optString("sellercount");

                            String starttime = entityObject.optString("begintime");
                            String endtime = entityObject.optString("endtime");
                            agentphone = entityObject.optString("agentphone");

                            String deliveryaddress = entityObject.optString("deliveryaddress");
                            String deliverytypename = entityObject.optString("deliverytypename");

                            // The text "null" for the remark is shown as an empty string instead.
                            if (addmark.equals("null")) {
                                addmark = "";
                            }
                            //是否收藏
                            collection = isfollow;

                            //当前时间戳
                            long currenttime = System.currentTimeMillis() / 1000;
                            //开始时间戳
                            long change_begintime = TimeChange.getTime(starttime);//starttime
                            //结束时间戳
                            long change_endtime = TimeChange.getTime(endtime);//endtime

                            // currenttime is in seconds and is compared with the values
                            // TimeChange.getTime returns. At or after the end the request is over;
                            // before the start it has not started. In both cases the offer button
                            // turns gray.
                            if (currenttime >= change_endtime) {
                                over_flag = Params.BUYINFO_OVER;
                                offer_tv.setBackgroundColor(getResources().getColor(R.color.gray));

                            } else {
                                if (currenttime < change_begintime) {
                                    over_flag = Params.BUYINFO_NOTSTART;
                                    offer_tv.setBackgroundColor(getResources().getColor(R.color.gray));
                                } else {
                                    // Whole days left decide the status. Example: 90000 s left
                                    // gives 90000 / 86400 = 1 day, so STARTING; 80000 s left gives
                                    // 0 days, so NOTIME.
                                    long remianTime = change_endtime - currenttime;
                                    long day = remianTime / (24 * 3600);
                                    long hour = remianTime % (24 * 3600) / 3600;
                                    long min = remianTime % (24 * 3600) % 3600 / 60;
                                    if (day == 0) {
                                        over_flag = Params.BUYINFO_NOTIME;
                                    } else {
                                        over_flag = Params.BUYINFO_STARTING;
                                    }
                                }
                            }

                            post_productName = productName;
                            post_companyName = shopName;
                            post_productCount = purchasecount;

                            // isfollow "1" means favorited: the filled icon is shown and the next
                            // tap will unset. Any other value shows the other icon and the next
                            // tap will set.
                            if (isfollow.equals("1")) {
                                doCollection = false;
                                collection_tv.setCompoundDrawables(null, collection1, null, null);
                            } else {
                                doCollection = true;
                                collection_tv.setCompoundDrawables(null, collection2, null, null);
                            }

                            productName_tv.setText(productName);
                            needcount_tv.setText(purchasecount);
                            bindnum_tv.setText(sellercount);
                            // Each time string is parsed to a timestamp and formatted again for
                            // display, behind its label.
                            starttime_tv.setText(getString(R.string.askstarttime) + TimeChange.getStrTime(TimeChange.getTime(starttime)));
                            endtime_tv.setText(getString(R.string.askendtime) + TimeChange.getStrTime(TimeChange.getTime(endtime)));


                            coaltype_tv.setText(getString(R.string.coaltype_1) + coitype);
                            seller_tv.setText(getString(R.string.buyer_1) + seller);

                            settlementway_tv.setText(getString(R.string.settlementway_1) + settlement);
                            payway_tv.setText(getString(R.string.payway_1) + payment);
                            addintro_tv.setText(addmark);
                            deliverplace_tv.setText(getString(R.string.deliverplace_1) + deliveryaddress);
                            deliverway_tv.setText(getString(R.string.deliverway_1) + deliverytypename);

                            // Without a viewproductsku array, the quality tab gets no rows.
                            JSONArray productskuArray = entityObject.optJSONArray("viewproductsku");
                            if (productskuArray != null) {

                                List<QualityInfo> child_list = new ArrayList<QualityInfo>();

                                // The first row is a header made of the two column labels; the
                                // attribute rows follow. Example: 3 SKU entries append 4 rows.
                                QualityInfo qualityInfo_name = new QualityInfo();
                                qualityInfo_name.setName(getString(R.string.index));
                                qualityInfo_name.setValue(getString(R.string.prevalue));
                                child_list.add(qualityInfo_name);

                                for (int i = 0; i < productskuArray.length(); i++) {
                                    JSONObject productskuObject = productskuArray.optJSONObject(i);
                                    String attrgroupname = productskuObject.optString("attrgroupname");
                                    String attrname = productskuObject.optString("attrname");
                                    String attrvalue = productskuObject.optString("attrvalue");
                                    // A missing attribute value is shown as "-".
                                    if (attrvalue.equals("null")) {
                                        attrvalue = "-";
                                    }
                                    QualityInfo qualityInfo = new QualityInfo();
                                    qualityInfo.setName(attrname);
                                    qualityInfo.setValue(attrvalue);

                                    child_list.add(qualityInfo);
                                }
                                // Rows are appended without clearing list first, so every
                                // successful detail response adds its rows after any already
                                // there.
                                list.addAll(child_list);
                                productQualityAdapter.notifyDataSetChanged();
                            }

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SETCOLLECTION_WHAT://收藏
                    DialogTool.dissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        // Only code "1" changes the state to favorited; the server message is
                        // toasted on success and on failure.
                        if (code.equals("1")) {
                            collection = "1";
                            doCollection = false;
                            collection_tv.setCompoundDrawables(null, collection1, null, null);

                        }
                        ToastTip.showToast(CoalBuyInfoDetailsActivity.this, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case CANCLECOLLECTION_WHAT://取消收藏
                    DialogTool.dissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        // Only code "1" changes the state to not favorited, so the next tap will
                        // set it again.
                        if (code.equals("1")) {
                            collection = "0";
                            doCollection = true;
                            collection_tv.setCompoundDrawables(null, collection2, null, null);

                        }
                        ToastTip.showToast(CoalBuyInfoDetailsActivity.this, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case ADS_WHAT://广告
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray array = jsonObject.optJSONArray("entity");
                        // An empty or missing ad list hides the banner. Otherwise the first ad's
                        // imagepath is appended to the image host and loaded into ads_img.
                        if (array != null && array.length() > 0) {
                            JSONObject adsObject = array.optJSONObject(0);
                            String jumptype = adsObject.optString("jumptype");
                            String url = adsObject.optString("url");
                            String imgurl = adsObject.optString("imagepath");
                            LoadingImgUtil.loadimgAnimateOption2("http://img.trade.example" + imgurl, ads_img);

                        } else {
                            ads_layout.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;


            }
        }

        @Override
        public void onError(int what, int statucode) {
            //详情或收藏请求失败时关闭加载框并提示；广告请求失败不影响加载框
            if (what != ADS_WHAT) {
                // Only the ad request is excluded, so a failed detail, set or unset request always
                // closes the dialog and shows the error toast.
                DialogTool.dissDialog();
                ToastTip.showToast(CoalBuyInfoDetailsActivity.this, getString(R.string.error_tip));
            }
        }
    };

    private void processCustomMessage(Context context) {
        // Tells listeners the favorite state when leaving; collection is "0" or "1" after a load
        // or a favorite toggle, and null if neither has happened.
        Intent msgIntent = new Intent(MESSAGE_RECEIVED_ACTION);
        msgIntent.putExtra(Params.ISCOLLECTION, collection);
        context.sendBroadcast(msgIntent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; the broadcast is still sent
        // afterwards through the context.
        super.onBackPressed();
        processCustomMessage(CoalBuyInfoDetailsActivity.this);
        finish();
    }
}
