/*
 * Loads a listing in two steps, then lets the user edit and republish it. onCreate fetches the
 * detail by PRODUCT_ID. The detail response fills the name, amount and place and collects the
 * current quality values by name, then requests the publish form for type(). The form response
 * picks the category whose name matches, sets categoryId and builds qualityList from it. The
 * quality row goes to qualityEditor() for a result, and save() posts every field with the id;
 * categoryId and categoryName are set only by the two load responses, so save() relies on both
 * having arrived.
 */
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
 * Edits one of my products (extra PRODUCT_ID): price, delivery place, contact and the quality
 * values (through QualityEditActivity), then publishes it again with its id. BuyEditActivity does
 * the same for a buy request.
 */
public class ProductEditActivity extends Activity {

    /**
     * Request code for the quality editor. Its result is accepted only when the result code equals
     * this same value (see onActivityResult); BuyEditActivity uses 2.
     */
    public static int REQUESTCODE = 1;

    private TextView back_btn, name_tv, quality_tv, save_btn;
    private EditText price_edit, place_edit, contact_edit, tel_edit;

    /**
     * productId comes from the intent and categoryName from the detail response. categoryId comes
     * from the publish-form category whose name equals categoryName.
     */
    private String productId, categoryId, categoryName;
    /**
     * Current quality values keyed by attribute name, taken from the detail's viewproductsku rows.
     */
    private Map<String, String> skuValues = new HashMap<String, String>();
    /**
     * Quality rows that are shown and sent on save. The list is replaced as a whole after the form
     * loads and after each edit returns, and it is always an ArrayList.
     */
    private List<PutProductQualityInfo> qualityList = new ArrayList<PutProductQualityInfo>();

    /**
     * Codes passed through AsyncHttpUtils and switched on in asyncInterface to tell the three
     * responses apart.
     */
    private final int DETAIL_WHAT = 0;
    private final int CONDITION_WHAT = 1;
    private final int SAVE_WHAT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.productedit_layout);
        ExitAppliation.getInstance().addActivity(this);
        initView();

        productId = getIntent().getStringExtra(Params.PRODUCT_ID);
        // The dialog stays up across both the detail and the form request. It is dismissed on a
        // failed detail, on the form response, on a JSON error or on an HTTP error.
        DialogTool.showDialog(this, "");
        RequestParams requestParams = new RequestParams();
        requestParams.put("productId", productId);
        AsyncHttpUtils.getInstence().getAsync(this, DETAIL_WHAT,
                "http://www.tradeportal.example/api/store/products/detail", requestParams, asyncInterface);
    }

    private void initView() {
        back_btn = (TextView) findViewById(R.id.productedit_back);
        name_tv = (TextView) findViewById(R.id.productedit_name);
        price_edit = (EditText) findViewById(R.id.productedit_priceedit);
        place_edit = (EditText) findViewById(R.id.productedit_placeedit);
        contact_edit = (EditText) findViewById(R.id.productedit_contactedit);
        tel_edit = (EditText) findViewById(R.id.productedit_teledit);
        quality_tv = (TextView) findViewById(R.id.productedit_quality);
        save_btn = (TextView) findViewById(R.id.productedit_save);

        // Contact and phone start from Params' user name and mobile; the detail response never
        // overwrites them.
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
                case R.id.productedit_back:
                    finish();
                    break;
                case R.id.productedit_quality:
                    Intent intent = new Intent(ProductEditActivity.this, qualityEditor());
                    Bundle bundle = new Bundle();
                    // The list crosses as a Serializable inside a Bundle under
                    // CATEGORY_QUALITYLIST, the same key onActivityResult reads back. The cast
                    // holds because qualityList is always an ArrayList.
                    bundle.putSerializable(Params.CATEGORY_QUALITYLIST, (Serializable) qualityList);
                    intent.putExtra(Params.CATEGORY_QUALITYLIST, bundle);
                    startActivityForResult(intent, requestCode());
                    break;
                case R.id.productedit_save:
                    save();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor must finish with a result code equal to the request code. A cancel
        // (RESULT_CANCELED is 0) or a missing intent leaves the list unchanged.
        if (resultCode == requestCode() && data != null) {
            Bundle bundle = data.getBundleExtra(Params.CATEGORY_QUALITYLIST);
            // Copied into a new ArrayList so later edits work on a list this activity owns.
            qualityList = new ArrayList<PutProductQualityInfo>(
                    (List<PutProductQualityInfo>) bundle.getSerializable(Params.CATEGORY_QUALITYLIST));
            showQuality();
        }
    }

    private void showQuality() {
        // Example: rows (A, "1") and (B, "") render as "A：1  B：  ".
        StringBuilder builder = new StringBuilder();
        for (PutProductQualityInfo info : qualityList) {
            builder.append(info.getName()).append("：").append(info.getValue()).append("  ");
        }
        quality_tv.setText(builder.toString());
    }

    protected int requestCode() {
        return REQUESTCODE;
    }

    protected Class<?> qualityEditor() {
        return QualityEditActivity.class;
    }

    /** The publish type: SurePutActivity's Type, also the publish form's path segment. */
    protected String type() {
        return Params.CATEGORYPUT;
    }

    /** The amount: the detail's field and the parameter it is saved as. */
    protected String amountField() {
        return "price";
    }

    protected String amountParam() {
        return "Price";
    }

    // Same parameters as SurePutActivity sends, plus the listing's id.
    private void save() {
        String price = price_edit.getText().toString();
        String place = place_edit.getText().toString();
        String contact = contact_edit.getText().toString();
        String tel = tel_edit.getText().toString();
        // Whitespace counts as input. The phone must be exactly 11 characters: "1380013800" (10)
        // gets the error_inputs toast and no request is sent.
        if (price.equals("") || place.equals("") || contact.equals("") || tel.length() != 11) {
            ToastTip.showToast(this, getString(R.string.error_inputs));
            return;
        }
        DialogTool.showDialog(this, "");
        RequestParams requestParams = new RequestParams();
        requestParams.put("Id", productId);
        requestParams.put("CategoryId", categoryId);
        requestParams.put("Name", categoryName);
        requestParams.put(amountParam(), price);
        requestParams.put("Type", type());
        requestParams.put("deliveryaddress", place);
        requestParams.put("Contact", contact);
        requestParams.put("Phone", tel);
        // Each row becomes five indexed fields, e.g. row 0 sends
        // UserPublicOtherInfo[0].AttributeId, [0].Name and so on, so the server receives the rows
        // in qualityList order.
        for (int i = 0; i < qualityList.size(); i++) {
            PutProductQualityInfo info = qualityList.get(i);
            requestParams.put("UserPublicOtherInfo[" + i + "].AttributeId", info.getId());
            requestParams.put("UserPublicOtherInfo[" + i + "].Name", info.getName());
            requestParams.put("UserPublicOtherInfo[" + i + "].Value", info.getValue());
            requestParams.put("UserPublicOtherInfo[" + i + "].AttributeGroupId", info.getAttributegroupid());
            requestParams.put("UserPublicOtherInfo[" + i + "].AttributeGroupName", info.getAttributegroupname());
        }
        AsyncHttpUtils.getInstence().postAsync(this, SAVE_WHAT,
                "https://www.market.example/api/my/product/public", requestParams, asyncInterface);
    }

    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            try {
                // A body that is not JSON throws JSONException. The handler then dismisses the
                // dialog and leaves the screen as it is.
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.optString("code");
                String message = jsonObject.optString("message");
                JSONObject entityObject = jsonObject.optJSONObject("entity");
                switch (what) {
                    case DETAIL_WHAT:
                        // The detail counts only with code "1" and an entity object. Anything else
                        // ends the load with the server's message, and the form is never
                        // requested.
                        if (code.equals("1") && entityObject != null) {
                            categoryName = entityObject.optString("categoryname");
                            name_tv.setText(entityObject.optString("name"));
                            price_edit.setText(entityObject.optString(amountField()));
                            place_edit.setText(entityObject.optString("deliveryaddress"));
                            JSONArray skuArray = entityObject.optJSONArray("viewproductsku");
                            for (int i = 0; skuArray != null && i < skuArray.length(); i++) {
                                JSONObject skuObject = skuArray.optJSONObject(i);
                                String value = skuObject.optString("attrvalue");
                                // optString renders a JSON null as the text "null", so that text
                                // is stored as empty. A later row with the same attrname
                                // overwrites an earlier one.
                                skuValues.put(skuObject.optString("attrname"), value.equals("null") ? "" : value);
                            }
                            // The category id and the quality fields come from the publish form.
                            AsyncHttpUtils.getInstence().getAsync(ProductEditActivity.this, CONDITION_WHAT,
                                    "http://www.tradehub.example/api/my/product/condition/" + type(), null, asyncInterface);
                        } else {
                            DialogTool.dissDialog();
                            ToastTip.showToast(ProductEditActivity.this, message);
                        }
                        break;
                    case CONDITION_WHAT:
                        DialogTool.dissDialog();
                        // An entity missing from the form response leaves categorys null, so no
                        // category matches and the current list is shown again.
                        JSONArray categorys = entityObject == null ? null : entityObject.optJSONArray("categorys");
                        for (int i = 0; categorys != null && i < categorys.length(); i++) {
                            JSONObject category = categorys.optJSONObject(i);
                            // Matched by name, not id, so if several categories share the name the
                            // last one wins. With no match categoryId stays null and qualityList
                            // keeps its earlier rows.
                            if (category.optString("name").equals(categoryName)) {
                                categoryId = category.optString("id");
                                qualityList = toQualityList(category.optJSONArray("attributes"), skuValues);
                            }
                        }
                        showQuality();
                        break;
                    case SAVE_WHAT:
                        DialogTool.dissDialog();
                        ToastTip.showToast(ProductEditActivity.this, message);
                        // The server's message is shown whatever the code; only code "1" closes
                        // the editor.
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
            // Any HTTP failure of the three requests ends the dialog with the generic error_tip.
            // Fields keep whatever had loaded so far.
            DialogTool.dissDialog();
            ToastTip.showToast(ProductEditActivity.this, getString(R.string.error_tip));
        }
    };

    /**
     * Quality rows of a publish-form category, filled with the listing's current values by name.
     */
    private static List<PutProductQualityInfo> toQualityList(JSONArray attributes, Map<String, String> values) {
        List<PutProductQualityInfo> list = new ArrayList<PutProductQualityInfo>();
        // Example: an attribute named "Moisture" with values {"Moisture"→"8"} gets value "8", and
        // an attribute missing from values gets "". A null attributes array yields an empty list,
        // and mustinput is carried along for the editor.
        for (int j = 0; attributes != null && j < attributes.length(); j++) {
            JSONObject attribute = attributes.optJSONObject(j);
            PutProductQualityInfo info = new PutProductQualityInfo();
            info.setId(attribute.optString("id"));
            info.setName(attribute.optString("name"));
            info.setAttributegroupid(attribute.optString("attributegroupid"));
            info.setAttributegroupname(attribute.optString("attributegroupname"));
            info.setMustinput(attribute.optString("mustinput"));
            String value = values.get(info.getName());
            info.setValue(value == null ? "" : value);
            list.add(info);
        }
        return list;
    }

}
