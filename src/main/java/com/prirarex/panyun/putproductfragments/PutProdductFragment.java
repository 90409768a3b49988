/*
 * Builds a form for listing a product for sale: the user picks a category from a drop-down popup,
 * enters a price and a place, and fills in quality fields that belong to the chosen category. When
 * the view is created, three asynchronous GET requests are sent, and all of them report to one
 * callback. The first request fills the category list and preselects the first category. The other
 * two return counts of listed products and of products under review, and together these counts
 * decide whether a link to the user's products is shown. typelist and quality_list are shared with
 * the two adapters and are updated in place. The next-step button validates the form and passes
 * the entries to the confirmation activity.
 */
package com.prirarex.panyun.putproductfragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarex.panyun.R;
import com.prirarex.panyun.SurePutActivity;
import com.prirarex.panyun.putproductadapters.PutProductCoalTypeAdapter;
import mine.myproductandbuyadapters.QualityEditAdapter;

import infos.PutProductCoalTypeInfo;
import infos.PutProductQualityInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mine.MyProductActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.Params;
import utils.ToastTip;

public class PutProdductFragment extends Fragment {

    private TextView coaltypechoose_btn;
    private Drawable sanjiao1, sanjiao2;
    private View view;
    private PopupWindow coaltype_popupWindow;
    private RelativeLayout checkproduct_layout;
    private EditText price_edit, place_edite;
    private TextView next_btn;
    private ListView quality_listview, coaltypeListView;
    private QualityEditAdapter putProductQualityAdapter;
    private PutProductCoalTypeAdapter putProductCoalTypeAdapter;
    private int product_num;//上架商品
    private int checkpro_num;//审核中商品
    //商品信息条件
    private final int CONDITION_WAHT = 0, HAVEPRODUCT_WAHT = 1, HAVECHECKINGPRODUCT_WAHT = 2;

    private List<PutProductCoalTypeInfo> typelist = new ArrayList<>();//大类
    private List<PutProductQualityInfo> quality_list = new ArrayList<>();
    private View darkView;

    private String postCategoryId;//要传递的CategoryId

    /**
     * Set by goNext during validation and checked at its end to decide whether the confirmation
     * screen is opened.
     */
    private boolean isnext = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field and reused when onCreateView runs again, so typed
        // input and the fetched lists survive re-creation.
        if (view == null) {
            view = inflater.inflate(R.layout.putproductfragment_layout, null);
        }
        // A view that still has a parent cannot be returned again, so the cached one is removed
        // through container before it is handed back.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            container.removeView(view);
        }
        // initView must run before initPopwindow, because initPopwindow attaches the quality
        // adapter to quality_listview, which initView looks up. Both must finish before the
        // requests, since the callbacks use the adapters and coaltypechoose_btn.
        initView();
        initPopwindow();
        // All three requests share asyncInterface, and the what argument tells them apart.
        // Responses may arrive in any order, so the callback avoids assuming any sequence.
        AsyncHttpUtils.getInstence().getAsync(getActivity(), CONDITION_WAHT,
                "http://www.tradehub.example/api/my/product/condition/0", null, asyncInterface);
        AsyncHttpUtils.getInstence().getAsync(getActivity(), HAVEPRODUCT_WAHT,
                "http://www.tradehub.example/api/my/product/list/0-1-1", null, asyncInterface);
        AsyncHttpUtils.getInstence().getAsync(getActivity(), HAVECHECKINGPRODUCT_WAHT,
                "http://www.tradehub.example/api/my/product/publiclist/0-1-1", null, asyncInterface);
        return view;
    }


    private void initView() {
        // The arrow drawables get explicit bounds because setCompoundDrawables draws a drawable
        // only inside the bounds it already has. Without setBounds the arrow would not appear.
        sanjiao1 = getResources().getDrawable(R.drawable.sanjiao1);
        sanjiao2 = getResources().getDrawable(R.drawable.sanjiao2);

        sanjiao1.setBounds(0, 0, sanjiao1.getMinimumWidth(), sanjiao1.getMinimumHeight());
        sanjiao2.setBounds(0, 0, sanjiao2.getMinimumWidth(), sanjiao2.getMinimumHeight());
        checkproduct_layout = (RelativeLayout) view.findViewById(R.id.putapplayproduct_checkproductlayout);
        coaltypechoose_btn = (TextView) view.findViewById(R.id.putapplayproduct_typenamechoose);
        price_edit = (EditText) view.findViewById(R.id.putapplayproduct_priceedit);
        place_edite = (EditText) view.findViewById(R.id.putapplayproduct_placeedit);
        quality_listview = (ListView) view.findViewById(R.id.putapplayproduct_editelist);
        darkView = view.findViewById(R.id.darkview);
        next_btn = (TextView) view.findViewById(R.id.putapplayproduct_nextstep);
        // One listener serves all three clickable views and dispatches on the view id.
        next_btn.setOnClickListener(onClickListener);
        coaltypechoose_btn.setOnClickListener(onClickListener);
        checkproduct_layout.setOnClickListener(onClickListener);
        price_edit.removeTextChangedListener(textWatcher);//界面重建时保留的输入框已有此监听
        price_edit.addTextChangedListener(textWatcher);
    }

    /**
     * Upper limit for the price. Anything larger is replaced by MAX + "", which shows as "9999.0".
     */
    private double MAX = 9999;
    /**
     * 限制价格输入为两位小数，且不超过MAX
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Each setText call here triggers this watcher again with the new text, so the rules below
        // keep running until a pass leaves the text unchanged.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


            // Keeps at most two digits after the dot. For "12.345", indexOf gives 2 and 6 - 1 - 2
            // = 3 > 2, so the text is cut to index 2 + 3 = 5, giving "12.34".
            if (s.toString().contains(".")) {
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    price_edit.setText(s);
                    price_edit.setSelection(s.length());
                }
            }
            // A lone "." becomes "0." and the cursor is placed after both characters.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                price_edit.setText(s);
                price_edit.setSelection(2);
            }

            // A leading zero may only be followed by a dot. For "05" the field is reset to "0",
            // while "0.5" passes through to the else branch.
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1
                    && !s.toString().substring(1, 2).equals(".")) {
                price_edit.setText(s.subSequence(0, 1));
                price_edit.setSelection(1);
            } else {
                // Searching for a dot after the first dot finds a second one. In that case the
                // last character is dropped, so "1.2." becomes "1.2". With no dot at all both
                // searches return -1 and this branch is skipped.
                if (price_edit.getText().toString().indexOf(".", price_edit.getText().toString().indexOf(".") + 1) > 0) {
                    price_edit.setText(price_edit.getText().toString().substring(0, price_edit.getText().toString().length() - 1));
                    price_edit.setSelection(price_edit.getText().toString().length());
                } else {
                    // The empty string is skipped because Double.valueOf cannot parse it. A value
                    // such as "10000" exceeds MAX and is replaced.
                    String price = price_edit.getText().toString();
                    if (!price.equals("")) {
                        double unit = Double.valueOf(price);
                        if (unit > MAX) {
                            price_edit.setText(MAX + "");
                        }
                    }
                }
                // After any rewrite, the cursor is moved to the end of the field's current text.
                CharSequence text = price_edit.getText();
                if (text instanceof Spannable) {
                    Spannable spanText = (Spannable) text;
                    Selection.setSelection(spanText, text.length());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * 设置背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole host activity window. It dims the screen while the
        // category popup is open, and onDismiss sets it back to 1.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }


    /**
     * Validates the form in a fixed order: price, then place, then each quality row in list order.
     * Every failure shows the same error toast, and only a passing check opens SurePutActivity.
     */
    private void goNext() {
        String coalName = coaltypechoose_btn.getText().toString();
        String price = price_edit.getText().toString();
        String place = place_edite.getText().toString();
        // Collects only the quality rows that will be sent: required rows always, optional rows
        // only when the user filled them.
        List<PutProductQualityInfo> post_list = new ArrayList<>();
        if (!price.equals("")) {
            if (place.equals("")) {
                isnext = false;
                ToastTip.showToast(getActivity(), getString(R.string.error_inputs));
            } else {

                for (int i = 0; i < quality_list.size(); i++) {
                    //第i项输入的值由适配器保存，滚出屏幕的行也有
                    String name = putProductQualityAdapter.getValue(i);
                    // A row is required only when its mustinput string equals "1". Any other
                    // value, including empty, makes the row optional.
                    if (quality_list.get(i).getMustinput().equals("1")) {
                        if (name.equals("")) {
                            isnext = false;
                            ToastTip.showToast(getActivity(), getString(R.string.error_inputs));
                            // Stops at the first empty required row, leaving isnext false, so no
                            // later rows are collected.
                            break;
                        } else {
                            PutProductQualityInfo info = quality_list.get(i);
                            // The typed value is written onto the quality_list entry itself, not
                            // onto a copy made here.
                            info.setValue(name);
                            post_list.add(info);
                            isnext = true;
                        }
                    } else {
                        if (!name.equals("")) {
                            PutProductQualityInfo info = quality_list.get(i);
                            info.setValue(name);
                            post_list.add(info);
                        }
                        isnext = true;
                    }
                }
            }

        } else {
            isnext = false;
            ToastTip.showToast(getActivity(), getString(R.string.error_inputs));
        }
        // The extras carry the category id and name, price, place and a marker that this is a sale
        // listing. The receiver reads them under the Params keys.
        if (isnext) {
            Intent intent = new Intent(getActivity(), SurePutActivity.class);
            intent.putExtra(Params.CATEGORYID, postCategoryId);//种类id
            intent.putExtra(Params.CATEGORYNAME, coalName);
            intent.putExtra(Params.CATEGORY_PRICE_OR_COUNT, price);
            intent.putExtra(Params.CATEGORYPLACE, place);
            intent.putExtra(Params.CATEGORY_PUT_OR_GET, Params.CATEGORYPUT);//区别发布资讯还是求购信息
            Bundle bundle = new Bundle();
            // post_list is an ArrayList, so the cast to Serializable holds. The list is wrapped in
            // a Bundle stored under the same key as the list inside it, so the receiver must first
            // fetch the Bundle and then read the list from it.
            bundle.putSerializable(Params.CATEGORY_QUALITYLIST, (Serializable) post_list);
            intent.putExtra(Params.CATEGORY_QUALITYLIST, bundle);
            startActivity(intent);
        }
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.putapplayproduct_nextstep:
                    goNext();
                    break;

                case R.id.putapplayproduct_typenamechoose:
                    tabcoaltypeClick();
                    break;
                case R.id.putapplayproduct_checkproductlayout:
                    // Opens the user's product list. This row is visible only when at least one
                    // count received so far is nonzero.
                    Intent intent = new Intent(getActivity(), MyProductActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    //煤种选择框------------------------------------------------------------
    //是否展开煤种
    private void tabcoaltypeClick() {
        // Toggles the category popup. Opening it swaps the arrow to sanjiao2 and dims the window,
        // and all undoing happens in the dismiss listener.
        if (coaltype_popupWindow.isShowing()) {
            coaltype_popupWindow.dismiss();
        } else {
            coaltypechoose_btn.setCompoundDrawables(null, null, sanjiao2, null);
            coaltype_popupWindow.showAsDropDown(view.findViewById(R.id.putapplayproduct_typenamelayout));
            coaltype_popupWindow.setAnimationStyle(-1);
            backgroundAlpha(120.0F);

        }
    }

    //煤种选择列表
    private void initPopwindow() {
        // Creates the popup and both adapters once per view creation. It depends on
        // quality_listview and coaltypechoose_btn already being looked up.
        coaltype_popupWindow = new PopupWindow(getActivity());
        View coaltype_view = LayoutInflater.from(getActivity()).inflate(R.layout.poponelist_layout, null);
        coaltypeListView = (ListView) coaltype_view.findViewById(R.id.pop_listview_one);
        coaltype_popupWindow.setContentView(coaltype_view);
        // A background drawable combined with focusable lets a tap outside the popup or the back
        // key close it.
        coaltype_popupWindow.setBackgroundDrawable(new PaintDrawable());
        coaltype_popupWindow.setFocusable(true);
        coaltype_popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        coaltype_popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The dismiss listener runs on every way of closing the popup, including item clicks and
        // outside taps, so the arrow and window alpha are always restored in one place.
        coaltype_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                coaltypechoose_btn.setCompoundDrawables(null, null, sanjiao1, null);
                backgroundAlpha(1f);
            }
        });

        //煤种-----------------------------------
        putProductCoalTypeAdapter = new PutProductCoalTypeAdapter(getActivity(), typelist);
        coaltypeListView.setAdapter(putProductCoalTypeAdapter);
        //质量----------------------------------
        putProductQualityAdapter = new QualityEditAdapter(getActivity(), quality_list);
        quality_listview.setAdapter(putProductQualityAdapter);

        coaltypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Dismissing first lets the dismiss listener reset the arrow and alpha before the
                // form is updated.
                coaltype_popupWindow.dismiss();
                coaltypechoose_btn.setText(typelist.get(position).getName());//主种类
                postCategoryId = typelist.get(position).getId();//种类id
                //当选择不同种类的煤时，要切换指标的显示
                quality_list.clear();
                quality_list.addAll(typelist.get(position).getQulityList());
                putProductQualityAdapter = new QualityEditAdapter(getActivity(), quality_list);
                quality_listview.setAdapter(putProductQualityAdapter);
            }
        });
    }

    /**
     * Handles the three responses by their what value. onError does nothing, so after a failed
     * request the lists, counts and row visibility keep their earlier state.
     */
    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            JSONObject jsonObject;
            switch (what) {
                case CONDITION_WAHT:
                    try {
                        jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject jsonObjectentity = jsonObject.optJSONObject("entity");
                        // Only code "1" is treated as success. For any other code the lists and
                        // the form stay as they were.
                        if (code.equals("1")) {
                            if (jsonObjectentity != null) {
                                JSONArray jsonArray_categorys = jsonObjectentity.optJSONArray("categorys");
                                List<PutProductCoalTypeInfo> child_typelist = new ArrayList<>();
                                if (jsonArray_categorys != null) {

                                    // Parses each category into an id, a name and a list of
                                    // quality fields built from its attributes.
                                    for (int i = 0; i < jsonArray_categorys.length(); i++) {
                                        JSONObject categorysObject = jsonArray_categorys.optJSONObject(i);
                                        PutProductCoalTypeInfo putProductCoalTypeInfo = new PutProductCoalTypeInfo();
                                        String id = categorysObject.optString("id");
                                        String name = categorysObject.optString("name");
                                        JSONArray attributes = categorysObject.optJSONArray("attributes");
                                        // A category without an attributes array is not added to
                                        // child_typelist at all, so it never appears in the popup.
                                        if (attributes != null) {
                                            List<PutProductQualityInfo> qulityList = new ArrayList<>();
                                            for (int k = 0; k < attributes.length(); k++) {
                                                JSONObject attributesObject = attributes.optJSONObject(k);
                                                String attributesId = attributesObject.optString("id");
                                                String attributesName = attributesObject.optString("name");
                                                String attributegroupid = attributesObject.optString("attributegroupid");
                                                String attributegroupname = attributesObject.optString("attributegroupname");
                                                // mustinput is kept as a string, and goNext compares
                                                // it with "1".
                                                String mustinput = attributesObject.optString("mustinput");
                                                String inputtype = attributesObject.optString("inputtype");
                                                String emptymsg = attributesObject.optString("emptymsg");
                                                String errormsg = attributesObject.optString("errormsg");
                                                String maxvalue = attributesObject.optString("maxvalue");
                                                String minvalue = attributesObject.optString("minvalue");
                                                String maxlength = attributesObject.optString("maxlength");
                                                String minlength = attributesObject.optString("minlength");
                                                PutProductQualityInfo putProductQualityInfo = new PutProductQualityInfo();
                                                putProductQualityInfo.setId(attributesId);
                                                putProductQualityInfo.setName(attributesName);
                                                putProductQualityInfo.setAttributegroupid(attributegroupid);
                                                putProductQualityInfo.setAttributegroupname(attributegroupname);
                                                putProductQualityInfo.setMustinput(mustinput);
                                                putProductQualityInfo.setInputtype(inputtype);
                                                putProductQualityInfo.setEmptymsg(emptymsg);
                                                putProductQualityInfo.setErrormsg(errormsg);
                                                putProductQualityInfo.setMaxvalue(maxvalue);
                                                putProductQualityInfo.setMinvalue(minvalue);
                                                putProductQualityInfo.setMaxlength(maxlength);
                                                putProductQualityInfo.setMinlength(minlength);
                                                qulityList.add(putProductQualityInfo);
                                            }
                                            putProductCoalTypeInfo.setId(id);
                                            putProductCoalTypeInfo.setName(name);
                                            putProductCoalTypeInfo.setQulityList(qulityList);
                                            child_typelist.add(putProductCoalTypeInfo);
                                        }

                                    }

                                    //界面重建时会再次请求，先清空旧数据以免重复
                                    typelist.clear();
                                    // The lists are refilled in place rather than replaced because
                                    // the adapters hold references to these same list objects.
                                    typelist.addAll(child_typelist);
                                    putProductCoalTypeAdapter.notifyDataSetChanged();

                                    // Preselects the first category, so the form is usable without
                                    // opening the popup. It fills quality_list, sets
                                    // postCategoryId and shows the name on the button. If the
                                    // response has no categories, these are left untouched.
                                    if (!typelist.isEmpty()) {
                                        quality_list.clear();
                                        quality_list.addAll(typelist.get(0).getQulityList());
                                        putProductQualityAdapter.notifyDataSetChanged();
                                        postCategoryId = typelist.get(0).getId();
                                        coaltypechoose_btn.setText(typelist.get(0).getName());
                                    }
                                }
                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case HAVEPRODUCT_WAHT:
                    try {
                        jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject jsonObjectentity = jsonObject.optJSONObject("entity");
                        if (code.equals("1")) {
                            // totalitems comes back as a string and is parsed to an int here.
                            product_num = Integer.valueOf(jsonObjectentity.optString("totalitems"));
                            // The link row is hidden only when both counts are zero. A count not
                            // yet received is still 0, so each response re-checks using the latest
                            // pair. For example, a listed count of 0 arriving first hides the row,
                            // and an under-review count of 2 arriving later shows it.
                            if (product_num == 0 && checkpro_num == 0) {
                                checkproduct_layout.setVisibility(View.GONE);
                            } else {
                                checkproduct_layout.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case HAVECHECKINGPRODUCT_WAHT:
                    try {
                        jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject jsonObjectentity = jsonObject.optJSONObject("entity");
                        // Mirrors the listed-products branch, but stores the under-review count
                        // before running the same visibility check on both fields.
                        if (code.equals("1")) {
                            checkpro_num = Integer.valueOf(jsonObjectentity.optString("totalitems"));
                            if (product_num == 0 && checkpro_num == 0) {
                                checkproduct_layout.setVisibility(View.GONE);
                            } else {
                                checkproduct_layout.setVisibility(View.VISIBLE);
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

        }
    };

}
