package mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import infos.PutProductQualityInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

/**
 * Edits one of my buy requests (extra PRODUCT_ID): quantity, delivery place, contact and the
 * quality values (through BuyQualityEditActivity), then publishes it again with its id.
 */
public class BuyEditActivity extends Activity {

    public static int REQUESTCODE = 2;

    private TextView back_btn, name_tv, quality_tv, save_btn;
    private EditText count_edit, place_edit, contact_edit, tel_edit;

    private String productId, categoryId, categoryName;
    private Map<String, String> skuValues = new HashMap<String, String>();
    private List<PutProductQualityInfo> qualityList = new ArrayList<PutProductQualityInfo>();

    private final int DETAIL_WHAT = 0;
    private final int CONDITION_WHAT = 1;
    private final int SAVE_WHAT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buyedit_layout);
        ExitAppliation.getInstance().addActivity(this);
        initView();

        productId = getIntent().getStringExtra(Params.PRODUCT_ID);
        DialogTool.showDialog(this, "");
        RequestParams requestParams = new RequestParams();
        requestParams.put("productId", productId);
        AsyncHttpUtils.getInstence().getAsync(this, DETAIL_WHAT,
                "http://www.trade.example/api/store/products/detail", requestParams, asyncInterface);
    }

    private void initView() {
        back_btn = (TextView) findViewById(R.id.buyedit_back);
        name_tv = (TextView) findViewById(R.id.buyedit_name);
        count_edit = (EditText) findViewById(R.id.buyedit_countedit);
        place_edit = (EditText) findViewById(R.id.buyedit_placeedit);
        contact_edit = (EditText) findViewById(R.id.buyedit_contactedit);
        tel_edit = (EditText) findViewById(R.id.buyedit_teledit);
        quality_tv = (TextView) findViewById(R.id.buyedit_quality);
        save_btn = (TextView) findViewById(R.id.buyedit_save);

        contact_edit.setText(Params.getUserName(this));
        tel_edit.setText(Params.getUserMobile(this));

        back_btn.setOnClickListener(onClickListener);
        quality_tv.setOnClickListener(onClickListener);
        save_btn.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buyedit_back:
                    finish();
                    break;
                case R.id.buyedit_quality:
                    Intent intent = new Intent(BuyEditActivity.this, BuyQualityEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(Params.CATEGORY_QUALITYLIST, (Serializable) qualityList);
                    intent.putExtra(Params.CATEGORY_QUALITYLIST, bundle);
                    startActivityForResult(intent, REQUESTCODE);
                    break;
                case R.id.buyedit_save:
                    save();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == REQUESTCODE && data != null) {
            Bundle bundle = data.getBundleExtra(Params.CATEGORY_QUALITYLIST);
            qualityList = new ArrayList<PutProductQualityInfo>(
                    (List<PutProductQualityInfo>) bundle.getSerializable(Params.CATEGORY_QUALITYLIST));
            showQuality();
        }
    }

    private void showQuality() {
        StringBuilder builder = new StringBuilder();
        for (PutProductQualityInfo info : qualityList) {
            builder.append(info.getName()).append("：").append(info.getValue()).append("  ");
        }
        quality_tv.setText(builder.toString());
    }

    // Same parameters as SurePutActivity sends for a buy request, plus the id and the edited place
    // (the detail reply carries a deliveryaddress for buy requests too).
    private void save() {
        String count = count_edit.getText().toString();
        String place = place_edit.getText().toString();
        String contact = contact_edit.getText().toString();
        String tel = tel_edit.getText().toString();
        if (count.equals("") || place.equals("") || contact.equals("") || tel.length() != 11) {
            ToastTip.showToast(this, getString(R.string.error_inputs));
            return;
        }
        DialogTool.showDialog(this, "");
        RequestParams requestParams = new RequestParams();
        requestParams.put("Id", productId);
        requestParams.put("CategoryId", categoryId);
        requestParams.put("Name", categoryName);
        requestParams.put("Quantity", count);
        requestParams.put("Type", Params.CATEGORYGET);
        requestParams.put("deliveryaddress", place);
        requestParams.put("Contact", contact);
        requestParams.put("Phone", tel);
        for (int i = 0; i < qualityList.size(); i++) {
            PutProductQualityInfo info = qualityList.get(i);
            requestParams.put("UserPublicOtherInfo[" + i + "].AttributeId", info.getId());
            requestParams.put("UserPublicOtherInfo[" + i + "].Name", info.getName());
            requestParams.put("UserPublicOtherInfo[" + i + "].Value", info.getValue());
            requestParams.put("UserPublicOtherInfo[" + i + "].AttributeGroupId", info.getAttributegroupid());
            requestParams.put("UserPublicOtherInfo[" + i + "].AttributeGroupName", info.getAttributegroupname());
        }
        AsyncHttpUtils.getInstence().postAsync(this, SAVE_WHAT,
                "http://www.market.example/api/my/product/public", requestParams, asyncInterface);
    }

    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                JSONObject entityObject = jsonObject.optJSONObject("entity");
                switch (what) {
                    case DETAIL_WHAT:
                        if (code.equals("1") && entityObject != null) {
                            categoryName = entityObject.optString("categoryname");
                            name_tv.setText(entityObject.optString("name"));
                            count_edit.setText(entityObject.optString("purchasecount"));
                            place_edit.setText(entityObject.optString("deliveryaddress"));
                            JSONArray skuArray = entityObject.optJSONArray("viewproductsku");
                            for (int i = 0; skuArray != null && i < skuArray.length(); i++) {
                                JSONObject skuObject = skuArray.optJSONObject(i);
                                String value = skuObject.optString("attrvalue");
                                skuValues.put(skuObject.optString("attrname"), value.equals("null") ? "" : value);
                            }
                            // The category id and the quality fields come from the publish form.
                            AsyncHttpUtils.getInstence().getAsync(BuyEditActivity.this, CONDITION_WHAT,
                                    "http://www.tradehub.example/api/my/product/condition/1", null, asyncInterface);
                        } else {
                            DialogTool.dissDialog();
                            ToastTip.showToast(BuyEditActivity.this, message);
                        }
                        break;
                    case CONDITION_WHAT:
                        DialogTool.dissDialog();
                        JSONArray categorys = entityObject == null ? null : entityObject.optJSONArray("categorys");
                        for (int i = 0; categorys != null && i < categorys.length(); i++) {
                            JSONObject category = categorys.optJSONObject(i);
                            if (category.optString("name").equals(categoryName)) {
                                categoryId = category.optString("id");
                                qualityList = ProductEditActivity.toQualityList(category.optJSONArray("attributes"), skuValues);
                            }
                        }
                        showQuality();
                        break;
                    case SAVE_WHAT:
                        DialogTool.dissDialog();
                        ToastTip.showToast(BuyEditActivity.this, message);
                        if (code.equals("1")) {
                            finish();
                        }
                        break;
                }
            } catch (JSONException e) {
                DialogTool.dissDialog();
                e.printStackTrace();
            }
        }

        @Override
        public void onError(int what, int statucode) {
            DialogTool.dissDialog();
            ToastTip.showToast(BuyEditActivity.this, getString(R.string.error_tip));
        }
    };

}
