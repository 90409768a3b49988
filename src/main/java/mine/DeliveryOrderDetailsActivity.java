/*
 * Shows the details of a single delivery record, whose id comes from the Intent, using one request
 * to the server. getData puts a header row into the quality list and sends the request. onCreate
 * then binds adapters over the quality list and the bill list. On a success code, the callback
 * fills the text fields, appends one name/value row per sku entry and one numbered row per bill.
 * Tapping a bill opens a picture preview of its full image address.
 */
package mine;

import adapters.BillListAdapter;
import adapters.ProductQualityAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.BillInfo;
import infos.QualityInfo;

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
import utils.MyTool;
import utils.Params;

/**
 * 查看运单的详情
 */
public class DeliveryOrderDetailsActivity  extends Activity{

    private ImageButton back_btn;
    private TextView title_tv;

    private TextView deliveryId_tv;//运单号
    private TextView date_tv;//执行日期
    private TextView quality_tv;//供货数量
    private TextView section_tv;//交货期限
    private TextView way_tv;//交货方式
    private TextView place_tv;//交货地点
    private TextView elseinfo_tv;//备注信息
    private TextView transtype_tv;//车辆类型
    private TextView cars_tv;//车辆数量
    private ListView quality_listview;//产品质量

    /**
     * Sole request code used here. The success callback handles only this code.
     */
    private final int DETAILS_WHAT = 0;
    /**
     * Its first entry is always the header row added in getData, and sku rows are appended after
     * it.
     */
    private List<QualityInfo> list = new ArrayList<>();
    private ProductQualityAdapter productQualityAdapter;
    private String deliveryId;
    /**
     * Filled once from the "bill" array. Item clicks index into it by position.
     */
    private List<BillInfo> billList = new ArrayList<>();
    private BillListAdapter billListAdapter;
    private ListView billListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deliveryorder_layout);
        ExitAppliation.getInstance().addActivity(this);
        DialogTool.showDialog(this,"");
        // initView must come before getData, because the callback writes to these views. The
        // adapters are created after the request is sent, so the first notifyDataSetChanged relies
        // on the response arriving after onCreate.
        initView();
        getData();
        productQualityAdapter = new ProductQualityAdapter(this,list);
        quality_listview.setAdapter(productQualityAdapter);

        billListAdapter = new BillListAdapter(this,billList);
        billListView.setAdapter(billListAdapter);
    }

    private void initView() {
        back_btn = (ImageButton) findViewById(R.id.title_left);
        title_tv = (TextView) findViewById(R.id.title_center);
        deliveryId_tv = (TextView) findViewById(R.id.deliveryorder_number);
        date_tv = (TextView) findViewById(R.id.deliveryorder_date);
        quality_tv = (TextView) findViewById(R.id.deliveryorder_count);
        section_tv = (TextView) findViewById(R.id.deliveryorder_section);
        way_tv = (TextView) findViewById(R.id.deliveryorder_way);
        place_tv = (TextView) findViewById(R.id.deliveryorder_place);
        elseinfo_tv = (TextView) findViewById(R.id.deliveryorder_elseinfo);
        transtype_tv = (TextView) findViewById(R.id.deliveryorder_trantype);
        cars_tv = (TextView) findViewById(R.id.deliveryorder_cars);
        quality_listview = (ListView) findViewById(R.id.deliveryorder_qualitylist);
        title_tv.setText(getString(R.string.delivery_order));
        back_btn.setOnClickListener(onClickListener);
        billListView = (ListView) findViewById(R.id.deliveryorder_initbilllist);
        billListView.setOnItemClickListener(onItemClickListener);
    }

    private void getData() {
        Intent intent = getIntent();
        // The id is used both to build the request path and as the only input of this screen.
        deliveryId = intent.getStringExtra(Params.DELIVERY_ID);
        QualityInfo qualityInfo_name = new QualityInfo();
        qualityInfo_name.setName(getString(R.string.index));
        qualityInfo_name.setValue(getString(R.string.prevalue));
        // The header row is added before the adapter exists, so it is the first row the quality
        // list shows, even if the request fails.
        list.add(qualityInfo_name);
        String getLinkListUrl = "https://www.fuelhub.example/api/order/delivery/detail/"+deliveryId;
        AsyncHttpUtils.getInstence().getAsync(this,DETAILS_WHAT,getLinkListUrl,null,asyncInterface);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // The default handling finishes the activity, and finish() is then called as well.
        super.onBackPressed();
        finish();
    }

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            BillInfo billInfo = billList.get(i);
            Intent intent = new Intent(DeliveryOrderDetailsActivity.this,PicturePreviewActivity.class);
            // The value passed is the full image address built in the callback by prefixing the
            // bill's relative url.
            intent.putExtra(Params.URL,billInfo.getImg());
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
                case DETAILS_WHAT:
                    // Logs the raw response body under the "delivery" tag before parsing.
                    Log.i("delivery",result);
                    DialogTool.dissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1")) {
                            // With a success code but no entity, the break leaves the switch and
                            // every field stays empty.
                            if (entityObject == null) {
                                break;
                            }
                            //运单bean类信息
                            String deliverynumber = entityObject.optString("deliverynumber");
                            String publishTime = entityObject.optString("publishtime");
                            String deliverycount = entityObject.optString("deliverycount");
                            //交货期限：开始日期至结束日期
                            String deliveryrange = DateUtil.formatDateStr(entityObject.optString("deliverybegindate"),
                                    "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd").concat("至")
                                    .concat(DateUtil.formatDateStr(entityObject.optString("deliveryenddate"),
                                    "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd"));
                            String deliverymethodname = entityObject.optString("deliverymethodname");
                            String deliveryplace = entityObject.optString("deliveryplace");
                            entityObject.optString("deliverior");
                            String transporttype = entityObject.optString("transporttype");
                            String carcount = entityObject.optString("carcount");
                            String remark = entityObject.optString("remark");

                            //产品质量list
                            JSONArray skuArray = entityObject.optJSONArray("sku");
                            // Each sku element becomes a name/value row built from "attrname" and
                            // "value", added after the header row.
                            if (skuArray != null) {
                                List<QualityInfo> child_list = new ArrayList<>();
                                for (int i = 0; i < skuArray.length(); i++) {
                                    JSONObject productskuObject = skuArray.optJSONObject(i);
                                    productskuObject.optString("attributegroupname");
                                    String attrname = productskuObject.optString("attrname");
                                    String attrvalue = productskuObject.optString("value");
                                    QualityInfo qualityInfo = new QualityInfo();
                                    qualityInfo.setName(attrname);
                                    qualityInfo.setValue(attrvalue);
                                    child_list.add(qualityInfo);
                                }
                                list.addAll(child_list);
                                productQualityAdapter.notifyDataSetChanged();
                            }

                            //凭证List
                            JSONArray billArray = entityObject.optJSONArray("bill");
                            if (billArray != null) {
                                List<BillInfo> child_list = new ArrayList<>();
                                for (int i=0;i<billArray.length();i++){
                                    JSONObject billObject = billArray.optJSONObject(i);
                                    BillInfo billInfo = new BillInfo();
                                    // Bill names are numbered from 1 in array order, so the first
                                    // two bills read "1.name" and "2.name".
                                    billInfo.setName((i+1)+"."+billObject.optString("name"));
                                    // The bill's "url" value is appended to a fixed image host to
                                    // build an absolute address for the preview screen.
                                    billInfo.setImg("https://img.fuelhub.example".concat(billObject.optString("url")));
                                    child_list.add(billInfo);
                                }
                                billList.addAll(child_list);
                                billListAdapter.notifyDataSetChanged();
                            }

                            deliveryId_tv.setText(deliverynumber);
                            date_tv.setText(DateUtil.formatDateStr(publishTime, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd"));
                            // The count text goes through MyTool.getCount and is parsed as a
                            // double before MyTool.toThousandDecimal formats it for display.
                            quality_tv.setText(MyTool.toThousandDecimal(Double.valueOf(MyTool.getCount(deliverycount))));
                            // Range, method and place are shown after their label strings from
                            // resources, while the other fields are shown as they arrive.
                            section_tv.setText(getString(R.string.delivery_section) + deliveryrange);
                            way_tv.setText(getString(R.string.delivery_way) + deliverymethodname);
                            place_tv.setText(getString(R.string.delivery_place) + deliveryplace);
                            elseinfo_tv.setText(MyTool.getStr(remark));
                            transtype_tv.setText(transporttype);
                            cars_tv.setText(carcount);
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onError(int what, int statucode) {
            // Only the dialog is dismissed on failure. No message is shown, and the quality list
            // keeps just its header row.
            DialogTool.dissDialog();
        }
    };

}
