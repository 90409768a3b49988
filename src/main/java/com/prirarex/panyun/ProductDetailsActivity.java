/*
 * Shows one product, fetched by the id in the launching intent. onCreate binds the views, asks for
 * the call permission, sends the detail and ad requests and shows a loading dialog. Those two
 * requests and the favorite set and unset posts all return through asyncInterface, which switches
 * on the request code to fill the text views, the quality-index list, the favorite icon and the ad
 * banner. The detail response and the favorite responses write the favorite state in collection
 * and doCollection, and the favorite click reads it. The title back button and the system back key
 * both broadcast that state before the screen closes.
 */
package com.prirarex.panyun;

import adapters.ProductQualityAdapter;

import android.Manifest;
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
import utils.ToastTip;

/**
 * 商品详情页
 */
public class ProductDetailsActivity extends Activity {

    private RadioGroup radioGroup;
    private RadioButton details_btn,quality_btn;
    /**
     * The two layouts are shown one at a time, switched by onCheckedChangeListener from the radio
     * group.
     */
    private LinearLayout details_layout,quality_layout;//详情，质量指标布局
    private RelativeLayout ads_layout;
    private ImageButton share_btn,back_btn;
    private TextView price_tv,productName_tv;

    private TextView coaltype_tv;//煤种
    private TextView seller_tv;//卖方
    private TextView deliverplace_tv;//交货地点
    private TextView deliverway_tv;//交货方式
    private TextView settlementway_tv;//结算方式
    private TextView payway_tv;//付款方式
    private TextView addintro_tv;//补充说明

    private TextView consultation_tv;//在线咨询
    private TextView collection_tv;//收藏
    private TextView company_tv;//公司
    private TextView oder_tv;//预订
    private TextView title_tv;//标题
    private ImageView ads_img;//广告图
    private ImageView adsdelete_img;//广告删除按钮

    private String product_id;//商品id
    private String agentphone;//咨询电话
    /**
     * Both drawables get bounds in initView, because setCompoundDrawables draws nothing without
     * bounds.
     */
    private Drawable collection1,collection2;//已收藏和未收藏图片
    /**
     * These stay null until a detail response succeeds, so a click on company or booking before
     * then passes null extras to the next screen.
     */
    private String post_companyName,post_productName,post_companyid,post_storeid,post_productPrice;//下单传值
    /**
     * Stays null until the detail response sets it; processCustomMessage broadcasts whatever value
     * it holds, null included.
     */
    private String collection;//收藏状态(1是已收藏，0是未收藏)

    /**
     * The four request codes must differ, because asyncInterface tells the responses apart only by
     * this value.
     */
    private final int PRODUCT_WHAT=0;//获取商品详情
    private final int SETCOLLECTION_WHAT=1;//设置收藏
    private final int CANCLECOLLECTION_WHAT=2;//取消收藏
    /**
     * The ad request's code; onError ignores failures that carry it.
     */
    private final int ADS_WHAT= 3;

    private ListView quality_listView;//质量列表
    private ProductQualityAdapter productQualityAdapter;
    /**
     * The adapter is given this same list, so the detail handler appends to it in place and then
     * notifies; assigning a new list here would leave the adapter showing the old one.
     */
    private List<QualityInfo> list= new ArrayList<>();

    /**
     * Every branch that sets collection also sets this flag: "1" pairs with false and "0" with
     * true. The favorite click reads only this flag.
     */
    private boolean doCollection=false;//true是要收藏，false是要取消收藏

    /**
     * Action of the broadcast sent by processCustomMessage; its extra under Params.ISCOLLECTION
     * holds collection.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "productiscollection";

    /**
     * showShare appends product_id to this base to build the link; with id 42 the link ends in
     * /42.
     */
    private String shareUrl="http://www.tradeportal.example/#/foot/market-product/";//分享地址

    /**
     * onRequestPermissionsResult matches the permission answer by this code.
     */
    final int PHONE_CALL_REQUEST_CODE=123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productdetails_layout);
        ExitAppliation.getInstance().addActivity(this);
        // initView runs first because the listeners, the adapter's list view and the response
        // handler all use the views it binds.
        initView();
        //获得动态权限
        initJurisdiction();
        // The dialog is shown right after the requests go out; only the detail response (or its
        // failure) dismisses it, so the ad request has no effect on it.
        getProductData();
        DialogTool.showDialog(ProductDetailsActivity.this,"");

        // The adapter is built after the requests are sent, and the detail handler calls
        // productQualityAdapter, so this relies on the response arriving after this line has run.
        productQualityAdapter= new ProductQualityAdapter(this,list);
        quality_listView.setAdapter(productQualityAdapter);
    }

    //权限动态获取
    private void initJurisdiction() {
        // Runtime permission requests exist only from API 23 (M); on older versions permissions
        // are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检测是否有电话权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) !=
                    PackageManager.PERMISSION_GRANTED) {
                //申请电话权限
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE}, PHONE_CALL_REQUEST_CODE);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {

            // Only the call request is handled here; any other code goes on to the superclass.
            case PHONE_CALL_REQUEST_CODE:
                // grantResults is empty when the request is interrupted; the permission is then
                // not granted either.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // Denial only shows a toast; a later tap on consultation then hits the
                    // SecurityException that the click handler catches.
                    Toast.makeText(ProductDetailsActivity.this, "禁止拨打电话权限，将无法拨打电话",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
                break;
        }
    }

    private void initView() {
        collection1=getResources().getDrawable(R.drawable.details_shoucang);
        collection2=getResources().getDrawable(R.drawable.details_shoucang_1);
        // Each icon gets its own minimum size as bounds, set once here.
        collection1.setBounds(0, 0,collection1.getMinimumWidth(),collection1.getMinimumHeight());
        collection2.setBounds(0, 0,collection2.getMinimumWidth(),collection2.getMinimumHeight());

        back_btn = (ImageButton)findViewById(R.id.title_left);
        title_tv = (TextView)findViewById(R.id.title_center);
        share_btn = (ImageButton)findViewById(R.id.title_right);
        productName_tv = (TextView)findViewById(R.id.productdetails_name);
        price_tv = (TextView)findViewById(R.id.productdetails_price);

        radioGroup = (RadioGroup)findViewById(R.id.productdetails_radiogroup);
        details_btn = (RadioButton)findViewById(R.id.productdetails_detailsbtn);
        quality_btn = (RadioButton)findViewById(R.id.productdetails_qualitybtn);
        details_layout = (LinearLayout)findViewById(R.id.productdetails_detailslayout);
        quality_layout = (LinearLayout)findViewById(R.id.productdetails_qualitylayout);
        quality_listView = (ListView)findViewById(R.id.productdetails_qualityindex);//质量指标列表

        coaltype_tv = (TextView)findViewById(R.id.productdetails_coaltype);
        seller_tv = (TextView)findViewById(R.id.productdetails_seller);
        deliverplace_tv = (TextView)findViewById(R.id.productdetails_deliverplace);
        deliverway_tv = (TextView)findViewById(R.id.productdetails_deliverway);
        settlementway_tv = (TextView)findViewById(R.id.productdetails_settlementway);
        payway_tv = (TextView)findViewById(R.id.productdetails_payway);
        addintro_tv = (TextView)findViewById(R.id.productdetails_addintro);

        consultation_tv = (TextView)findViewById(R.id.productdetails_consultation);
        company_tv = (TextView)findViewById(R.id.productdetails_company);
        collection_tv = (TextView)findViewById(R.id.productdetails_collection);
        oder_tv = (TextView)findViewById(R.id.productdetails_oder);

        ads_layout = (RelativeLayout)findViewById(R.id.productdetails_adslayout);
        ads_img = (ImageView)findViewById(R.id.productdetails_adsimg);
        adsdelete_img = (ImageView)findViewById(R.id.productdetails_adsdelete);

        title_tv.setText(getString(R.string.productdetails));
        // One listener serves every clickable view and tells them apart by view id.
        share_btn.setOnClickListener(onClickListener);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
        // This is checked after the group listener is set, so the listener fires and shows the
        // details layout while hiding the quality layout.
        details_btn.setChecked(true);
        collection_tv.setOnClickListener(onClickListener);
        company_tv.setOnClickListener(onClickListener);
        back_btn.setOnClickListener(onClickListener);
        oder_tv.setOnClickListener(onClickListener);
        consultation_tv.setOnClickListener(onClickListener);
        adsdelete_img.setOnClickListener(onClickListener);
    }
    private void showShare() {
        // The SDK is initialised on each share, before OnekeyShare is built.
        ShareSDK.initSDK(this);
        OnekeyShare oks=new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        // The title comes from the displayed name view, so sharing before the detail arrives uses
        // the layout's default text.
        oks.setTitle(productName_tv.getText().toString());
        oks.setTitleUrl(shareUrl+product_id);
        oks.setText(getString(R.string.share_producttext));
        oks.setImageUrl("http://www.tradeportal.example/img/mblogo.png");
        oks.setUrl(shareUrl+product_id);
        oks.show(this);
    }

    /**
     * 获取商品数据
     */
    private void getProductData() {
        Intent intent = getIntent();
        // Every later step reads product_id: the detail request, favorite set and unset, sharing
        // and booking. They depend on this assignment in onCreate.
        product_id=intent.getStringExtra(Params.PRODUCT_ID);

        RequestParams requestParams = new RequestParams();
        requestParams.put("productId",product_id);

        // The response comes back under PRODUCT_WHAT; that case closes the loading dialog opened
        // in onCreate.
        AsyncHttpUtils.getInstence().getAsync(this,PRODUCT_WHAT,"http://www.tradeportal.example/api/store/products/detail",requestParams,asyncInterface);

        RequestParams adsParams = new RequestParams();
        adsParams.put("AdType", 0);
        adsParams.put("Position", 1);
        // The ad request goes out with the detail request but on its own; its result comes back
        // under ADS_WHAT and never touches the dialog.
        AsyncHttpUtils.getInstence().getAsync(this,ADS_WHAT,"http://www.tradeportal.example/api/ads/get",adsParams,asyncInterface);
    }
    /**
     * 设置收藏
     */
    private void setCollection(){
        // The favorite click shows the loading dialog before calling this; the SETCOLLECTION_WHAT
        // case or onError closes it.
        RequestParams requestParams=new RequestParams();
        requestParams.put("Type", Params.COLLECTION_PRODUCT);
        requestParams.put("ObjectId", product_id);
        AsyncHttpUtils.getInstence().postAsync(this,SETCOLLECTION_WHAT,"https://www.tradeportal.example/api/favorites/set",requestParams,asyncInterface);
    }
    /**
     * 取消收藏
     */
    private void cancleCollection(){
        // The request matches setCollection except for the endpoint; its reply comes back under
        // CANCLECOLLECTION_WHAT.
        RequestParams requestParams=new RequestParams();
        requestParams.put("Type", Params.COLLECTION_PRODUCT);
        requestParams.put("ObjectId", product_id);
        AsyncHttpUtils.getInstence().postAsync(this,CANCLECOLLECTION_WHAT,"https://www.tradeportal.example/api/favorites/unset",requestParams,asyncInterface);
    }

    AsyncInterface asyncInterface= new AsyncInterface() {
        @Override
        public void onSuccess(int what,String result, Header[] headers) {
            // Every request in this screen reports here; a code with no case is ignored.
            switch (what){
                case PRODUCT_WHAT:
                    // The dialog is closed before parsing, so it also closes when the JSON is bad
                    // or the code is not "1".
                    DialogTool.dissDialog();
                    JSONObject jsonObject;
                    try {
                        jsonObject= new JSONObject(result);
                        String code= jsonObject.optString("code");
                        jsonObject.optString("message");
                        JSONObject entityObject=jsonObject.optJSONObject("entity");
                        // Only code "1" with a non-null entity updates the screen; any other reply
                        // leaves the layout defaults without a message.
                        if (code.equals("1")){
                            if (entityObject!=null){

                                // optString returns "" for a missing key, so absent fields show as
                                // empty text rather than throwing.
                                post_storeid=entityObject.optString("shopid");
                                post_companyid=entityObject.optString("companyid");//公司id

                                String pro_name=entityObject.optString("name");
                                String pro_price=entityObject.optString("price");
                                String pro_coaltype=entityObject.optString("categoryname");
                                String pro_seller=entityObject.optString("shopname");
                                String pro_settlement=entityObject.optString("settlementname");
                                String pro_payway=entityObject.optString("paymentname");
                                String pro_addintro=entityObject.optString("addremark");
                                String pro_collection=entityObject.optString("isfollow");//收藏状态(1是已收藏，0是未收藏)
                                agentphone=entityObject.optString("agentphone");//咨询电话
                                String pro_deliverplace=entityObject.optString("deliveryaddress");//交货地点
                                String pro_deliverway=entityObject.optString("deliverytypename");//交货方式

                                // optString turns a JSON null into the string "null", so the
                                // remark is blanked here before display.
                                if (pro_addintro.equals("null")){//补充说明
                                    pro_addintro="";
                                }
                                collection=pro_collection;//收藏状态

                                post_productName=pro_name;
                                post_companyName=pro_seller;
                                post_productPrice=pro_price;

                                // Any value other than "1", an empty one from a missing key
                                // included, counts as not favorited, so the next click sets the
                                // favorite.
                                if (pro_collection.equals("1")){//收藏状态(1是已收藏，0是未收藏)
                                    doCollection=false;
                                    collection_tv.setCompoundDrawables(null, collection1, null, null);
                                }else {
                                    doCollection=true;
                                    collection_tv.setCompoundDrawables(null, collection2, null, null);
                                }

                                productName_tv.setText(pro_name);
                                price_tv.setText(pro_price);
                                coaltype_tv.setText(getString(R.string.coaltype_1)+pro_coaltype);
                                seller_tv.setText(getString(R.string.seller_1)+pro_seller);
                                settlementway_tv.setText(getString(R.string.settlementway_1)+pro_settlement);
                                payway_tv.setText(getString(R.string.payway_1)+pro_payway);
                                addintro_tv.setText(pro_addintro);
                                deliverplace_tv.setText(getString(R.string.deliverplace_1)+pro_deliverplace);
                                deliverway_tv.setText(getString(R.string.deliverway_1)+pro_deliverway);


                                JSONArray productskuArray=entityObject.optJSONArray("viewproductsku");//质量指标
                                // Without the array the quality list keeps whatever it held;
                                // nothing is added, not even the header row.
                                if (productskuArray!=null){
                                    List<QualityInfo> child_list= new ArrayList<QualityInfo>();

                                    // A header row built from string resources goes first, so the
                                    // list has one more row than the array; an array of 3 gives 4
                                    // rows.
                                    QualityInfo qualityInfo_name= new QualityInfo();//第一条index
                                    qualityInfo_name.setName(getString(R.string.index));
                                    qualityInfo_name.setValue(getString(R.string.prevalue));
                                    child_list.add(qualityInfo_name);

                                    for (int i=0;i<productskuArray.length();i++){
                                        JSONObject skuProduct=productskuArray.optJSONObject(i);
                                        skuProduct.optString("attrgroupname");
                                        String skuattrname=skuProduct.optString("attrname");
                                        String skuvalue=skuProduct.optString("attrvalue");

                                        // A JSON null value would show as "null", so it is
                                        // displayed as "-".
                                        if (skuvalue.equals("null")){
                                            skuvalue="-";
                                        }
                                        QualityInfo qualityInfo= new QualityInfo();
                                        qualityInfo.setName(skuattrname);
                                        qualityInfo.setValue(skuvalue);
                                        child_list.add(qualityInfo);
                                    }
                                    // Rows are appended, not replaced, so a second successful
                                    // detail response would add the whole table again.
                                    list.addAll(child_list);
                                    productQualityAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SETCOLLECTION_WHAT:
                    DialogTool.dissDialog();
                    try {
                        jsonObject= new JSONObject(result);
                        String code= jsonObject.optString("code");
                        String message= jsonObject.optString("message");
                        // Only code "1" flips the icon and state; the server message is toasted in
                        // every case, so a refusal still shows its reason.
                        if (code.equals("1")){
                            collection="1";
                            doCollection=false;
                            collection_tv.setCompoundDrawables(null, collection1, null, null);
                        }
                        ToastTip.showToast(ProductDetailsActivity.this,message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case CANCLECOLLECTION_WHAT:
                    DialogTool.dissDialog();
                    try {
                        jsonObject=new JSONObject(result);
                        String code= jsonObject.optString("code");
                        String message= jsonObject.optString("message");
                        // On success the state returns to not favorited, so the next click sets
                        // the favorite again.
                        if (code.equals("1")){
                            collection="0";
                            doCollection=true;
                            collection_tv.setCompoundDrawables(null, collection2, null, null);
                        }
                        ToastTip.showToast(ProductDetailsActivity.this,message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case ADS_WHAT:
                    try {
                        jsonObject= new JSONObject(result);
                        JSONArray jsonArray=jsonObject.optJSONArray("entity");
                        // Only the first ad is used. An empty or missing array hides the whole
                        // banner, close button included.
                        if (jsonArray!=null && jsonArray.length()>0){
                            JSONObject adsObject=jsonArray.optJSONObject(0);
                            String jumptype= adsObject.optString("jumptype");
                            String url= adsObject.optString("url");
                            String imgurl= adsObject.optString("imagepath");
                            // imagepath is appended to the image host to form the full address the
                            // image is loaded from.
                            LoadingImgUtil.loadimgAnimateOption2("http://img.tradeportal.example"+imgurl,ads_img);
                        }else {
                            ads_layout.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        // A failed detail or favorite request closes the loading dialog and says so; a failed ad
        // request leaves the dialog to the detail response.
        @Override
        public void onError(int what,int statucode) {
            if (what != ADS_WHAT){
                DialogTool.dissDialog();
                ToastTip.showToast(ProductDetailsActivity.this,getString(R.string.error_tip));
            }
        }
    };

    /**
     * 发送收藏状态广播
     */
    private void processCustomMessage(Context context) {
        // The extra is collection as it stands, which is null if the detail never loaded.
        Intent msgIntent = new Intent(MESSAGE_RECEIVED_ACTION);
        msgIntent.putExtra(Params.ISCOLLECTION,collection);
        context.sendBroadcast(msgIntent);
    }

    RadioGroup.OnCheckedChangeListener onCheckedChangeListener= new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The visible layout follows which button is checked, not checkedId; if neither is
            // checked nothing changes.
            if (details_btn.isChecked()){
                details_layout.setVisibility(View.VISIBLE);
                quality_layout.setVisibility(View.GONE);
            }else if (quality_btn.isChecked()){
                details_layout.setVisibility(View.GONE);
                quality_layout.setVisibility(View.VISIBLE);
            }
        }
    };

    View.OnClickListener onClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.title_right:
                    showShare();
                    break;
                case R.id.title_left:
                    // The broadcast is sent before finish so receivers get the favorite state the
                    // screen had when it closed.
                    processCustomMessage(ProductDetailsActivity.this);
                    finish();
                    break;
                case R.id.productdetails_collection://收藏
                    // A login flag of "1" means logged in; anything else leads to the login
                    // screen.
                    if (Params.getLoginFlag(ProductDetailsActivity.this).equals("1")){
                        if (doCollection){//true是要收藏，false是要取消收藏
                            // Which request is sent depends on doCollection, so a second tap
                            // before the reply would send the same request again.
                            DialogTool.showDialog(ProductDetailsActivity.this,"");
                            setCollection();
                        }else {
                            DialogTool.showDialog(ProductDetailsActivity.this,"");
                            cancleCollection();
                        }
                    }else {
                        Intent login_Intent=new Intent(ProductDetailsActivity.this, LoginActivity.class);
                        startActivity(login_Intent);
                        // This screen closes when the user is sent to log in from here, unlike the
                        // booking path below, which keeps it open.
                        finish();
                    }
                    break;
                case R.id.productdetails_company://公司
                    // The company and store ids come from the detail response and stay null before
                    // it arrives.
                    Intent details_intent= new Intent(ProductDetailsActivity.this,CompanyDetailsActivity.class);
                    details_intent.putExtra(Params.COMPANY_ID,post_companyid);
                    details_intent.putExtra(Params.COMPANYCOLLECT_ID,post_storeid);
                    startActivity(details_intent);
                    break;
                case R.id.productdetails_oder://预订
                    if (Params.getLoginFlag(ProductDetailsActivity.this).equals("1")){
                        // Only a logged-in user reaches the booking screen; it gets the values
                        // saved from the detail response.
                        Intent order_intent= new Intent(ProductDetailsActivity.this,CheckOderActivity.class);
                        order_intent.putExtra(Params.STORE_ID,post_storeid);
                        order_intent.putExtra(Params.PRODUCT_ID,product_id);
                        order_intent.putExtra(Params.PRODUCT_NAME,post_productName);
                        order_intent.putExtra(Params.COMPANY_NAME,post_companyName);
                        order_intent.putExtra(Params.PRODUCT_PRICE,post_productPrice);
                        startActivity(order_intent);
                    }else {
                        Intent loginIntent= new Intent(ProductDetailsActivity.this,LoginActivity.class);
                        startActivity(loginIntent);
                    }
                    break;
                case R.id.productdetails_consultation://在线咨询
                    try{
                        // ACTION_CALL needs the CALL_PHONE permission; if it was denied,
                        // startActivity throws SecurityException, which is swallowed, so the tap
                        // does nothing. Before the detail loads the number is null, giving
                        // "tel:null".
                        Intent call_Intent= new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+agentphone));
                        startActivity(call_Intent);
                    }catch (SecurityException e){
                    }
                    break;
                case R.id.productdetails_adsdelete:
                    // Hiding the banner lasts only for this screen instance; nothing records it.
                    ads_layout.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The broadcast goes out after super.onBackPressed, which has already asked the activity
        // to finish.
        processCustomMessage(ProductDetailsActivity.this);
        finish();
    }
}
