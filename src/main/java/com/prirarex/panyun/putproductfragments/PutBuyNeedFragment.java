/*
 * Builds a form for posting a purchase request: the user picks a category from a drop-down popup,
 * enters a quantity and a place, and fills attribute rows for that category, then goNext checks
 * the input and forwards it to SurePutActivity. onCreateView sends three asynchronous requests.
 * Their replies arrive in asyncInterface, routed by request code. One reply fills typelist and
 * preselects its first category, and the other two set product_num and checkpro_num, which decide
 * whether the link to MyBuyActivity is shown. typelist, quality_list and postCategoryId are shared
 * state: the category reply and the popup's item click both rewrite them, and goNext reads them.
 * The quantity field is filtered as it is typed by textWatcher.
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

import mine.MyBuyActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.Params;
import utils.ToastTip;

public class PutBuyNeedFragment extends Fragment {

    /**
     * Inflated once and kept on the fragment, so typed text and list state survive when the
     * fragment's view is recreated.
     */
    private View view;

    private RelativeLayout checkproduct_layout;//查看产品在的布局
    private TextView coaltypechoose_btn;//类型选择布局
    private EditText qulity_edit;//数量编辑布局
    private EditText place_edite;//地点编辑
    private TextView next_btn;//下一步布局

    /**
     * Arrow icons for the category button: sanjiao1 while the popup is closed, sanjiao2 while it
     * is open.
     */
    private Drawable sanjiao1, sanjiao2;

    //弹出框的选择框
    private PopupWindow coaltype_popupWindow;
    private ListView coaltypeListView;
    private View darkView;
    /**
     * Built over the typelist object itself, so a refresh means mutating typelist in place and
     * calling notifyDataSetChanged, never reassigning the field.
     */
    private PutProductCoalTypeAdapter putProductCoalTypeAdapter;

    private ListView quality_listview;
    /**
     * Replaced, not only notified, whenever the user picks a category; goNext reads the entered
     * values through whichever instance is current.
     */
    private QualityEditAdapter putProductQualityAdapter;

    //检查发布货源类型
    private final int CONDITION_WAHT = 0;
    /**
     * Request codes, together with CONDITION_WAHT above, are passed to getAsync and handed back as
     * what in onSuccess, so one callback can tell the three replies apart.
     */
    private final int HAVEPRODUCT_WAHT = 1;
    private final int HAVECHECKINGPRODUCT_WAHT = 2;

    //货源数量还有在审核中的货源数量
    private int product_num, checkpro_num;

    /**
     * Categories from the condition reply; each one carries its own list of attribute rows.
     */
    private List<PutProductCoalTypeInfo> typelist = new ArrayList<>();

    /**
     * Attribute rows of the selected category shown in quality_listview; it is cleared and
     * refilled in place so the adapter keeps the same list object.
     */
    private List<PutProductQualityInfo> quality_list = new ArrayList<>();

    /**
     * Id of the selected category, sent as Params.CATEGORYID; null until the category reply or a
     * popup pick sets it.
     */
    private String postCategoryId;

    /**
     * Outcome of the last check in goNext; being a field, it keeps its value between calls and
     * only goNext sets it.
     */
    private boolean isnext = false;

    /**
     * Upper limit for the quantity; any larger typed value is replaced by it.
     */
    private double MAX = 9999999.00;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only once keeps the same view and its child widgets across view recreation.
        if (view == null) {
            view = inflater.inflate(R.layout.putbuyneedfragment_layout, null);
        }
        // A View can have only one parent; the cached view may still be attached to the old
        // container, and adding an attached view elsewhere throws IllegalStateException.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        // Order matters: initView finds quality_listview, which initPopwindow then binds an
        // adapter to, and both adapters must exist before any reply calls notifyDataSetChanged on
        // them.
        initView();
        initPopwindow();
        // These requests run on every onCreateView, so a recreated view fetches again; replies
        // come back through asyncInterface in any order.
        AsyncHttpUtils.getInstence().getAsync(getActivity(), CONDITION_WAHT, "http://www.tradehub.example/api/my/product/condition/1", null, asyncInterface);
        AsyncHttpUtils.getInstence().getAsync(getActivity(), HAVEPRODUCT_WAHT, "http://www.tradehub.example/api/my/product/list/1-1-1", null, asyncInterface);
        AsyncHttpUtils.getInstence().getAsync(getActivity(), HAVECHECKINGPRODUCT_WAHT, "http://www.tradehub.example/api/my/product/publiclist/1-1-1", null, asyncInterface);
        return view;
    }

    //初始化界面
    private void initView() {
        //给三角图标设置边界
        sanjiao1 = getResources().getDrawable(R.drawable.sanjiao1);
        sanjiao2 = getResources().getDrawable(R.drawable.sanjiao2);
        // setCompoundDrawables draws nothing unless bounds are set, so each arrow gets its minimum
        // size as bounds.
        sanjiao1.setBounds(0, 0, sanjiao1.getMinimumWidth(), sanjiao1.getMinimumHeight());
        sanjiao2.setBounds(0, 0, sanjiao2.getMinimumWidth(), sanjiao2.getMinimumHeight());

        //已经登记的，或者是审核中的都要实现这个布局
        checkproduct_layout = (RelativeLayout) view.findViewById(R.id.putbuyneedfragment_checkproductlayout);
        //选择煤的种类
        coaltypechoose_btn = (TextView) view.findViewById(R.id.putbuyneedfragment_typenamechoose);
        //数量编辑布局
        qulity_edit = (EditText) view.findViewById(R.id.putbuyneedfragment_countedit);
        //地点编辑
        place_edite = (EditText) view.findViewById(R.id.putbuyneedfragment_placeedit);
        //煤种数量品质等
        quality_listview = (ListView) view.findViewById(R.id.putbuyneedfragment_editelist);
        //遮罩视图
        darkView = view.findViewById(R.id.darkview);
        //下一步布局
        next_btn = (TextView) view.findViewById(R.id.putbuyneedfragment_nextstep);

        // All three clickable views share one listener that switches on the view id.
        checkproduct_layout.setOnClickListener(onClickListener);
        next_btn.setOnClickListener(onClickListener);
        coaltypechoose_btn.setOnClickListener(onClickListener);
        qulity_edit.removeTextChangedListener(textWatcher);//界面重建时保留的输入框已有此监听
        qulity_edit.addTextChangedListener(textWatcher);
    }

    //设置背景透明度
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, not a single view, to shade the screen
        // while the popup is open; the onDismiss listener resets it to 1.0.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;  //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }

    //点击监听
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.putbuyneedfragment_checkproductlayout:
                    //可以选择查询已经求购的货源和审核中的货源
                    Intent intent = new Intent(getActivity(), MyBuyActivity.class);
                    startActivity(intent);
                    break;
                case R.id.putbuyneedfragment_typenamechoose:
                    //选择煤的类型
                    tabcoaltypeClick();
                    break;
                case R.id.putbuyneedfragment_nextstep:
                    // goNext starts the next screen only when every check passes.
                    goNext();
                    break;
                default:
                    break;
            }
        }
    };

    //下一步操作
    private void goNext() {
        //首先判断布局选项都是不为空
        String coalName = coaltypechoose_btn.getText().toString();
        String qulity = qulity_edit.getText().toString();
        String place = place_edite.getText().toString();
        List<PutProductQualityInfo> post_list = new ArrayList<>();
        // Quantity and place must both be non-empty before any attribute is checked; otherwise a
        // toast appears and nothing is sent.
        if (!qulity.equals("") && !place.equals("")) {
            //当前不为空的前提通过之后，再将各个煤的属性加入集合提交
            for (int i = 0; i < quality_list.size(); i++) {
                //第i项输入的值由适配器保存，滚出屏幕的行也有
                String value = putProductQualityAdapter.getValue(i);
                if (quality_list.get(i).getMustinput().equals("1")) {//如果是必填项，那么就不能为空了
                    if (value.equals("")) {
                        isnext = false;
                        ToastTip.showToast(getActivity(), getString(R.string.error_inputs));
                        // Stops at the first empty required row, so later rows are not checked and
                        // the partly filled post_list is dropped.
                        break;
                    } else {
                        // The row's info object receives the typed value and is itself added, so
                        // post_list holds the same objects as quality_list.
                        PutProductQualityInfo qualityInfo = quality_list.get(i);
                        qualityInfo.setValue(value);
                        post_list.add(qualityInfo);
                        isnext = true;
                    }
                } else {
                    // Optional rows are sent only when filled; an empty optional row still counts
                    // as passing.
                    if (!value.equals("")) {
                        PutProductQualityInfo qualityInfo = quality_list.get(i);
                        qualityInfo.setValue(value);
                        post_list.add(qualityInfo);
                    }
                    isnext = true;
                }
            }
        } else {
            isnext = false;
            ToastTip.showToast(getActivity(), getString(R.string.error_inputs));
        }
        // With an empty quality_list the loop never runs, so isnext keeps whatever the previous
        // call left.
        if (isnext) {
            Intent intent = new Intent(getActivity(), SurePutActivity.class);
            intent.putExtra(Params.CATEGORYID, postCategoryId);
            intent.putExtra(Params.CATEGORYNAME, coalName);
            intent.putExtra(Params.CATEGORY_PRICE_OR_COUNT, qulity);
            intent.putExtra(Params.CATEGORYPLACE, place);
            intent.putExtra(Params.CATEGORY_PUT_OR_GET, Params.CATEGORYGET);
            Bundle bundle = new Bundle();
            // The attribute list goes into a Bundle as a Serializable, and that Bundle is stored
            // under the same key, so the receiver must read the Bundle first and then the list
            // from it.
            bundle.putSerializable(Params.CATEGORY_QUALITYLIST, (Serializable) post_list);
            intent.putExtra(Params.CATEGORY_QUALITYLIST, bundle);
            startActivity(intent);
        }
    }

    //选择煤的类型
    private void tabcoaltypeClick() {
        //如果popupwindow存在的时候
        if (coaltype_popupWindow.isShowing()) {
            coaltype_popupWindow.dismiss();
        } else {
            //更新小三角图标
            coaltypechoose_btn.setCompoundDrawables(null, null, sanjiao2, null);
            // Anchored below the whole type row layout rather than the button, so the list opens
            // under that row.
            coaltype_popupWindow.showAsDropDown(view.findViewById(R.id.putbuyneedfragment_typenamelayout));
            coaltype_popupWindow.setAnimationStyle(-1);
            backgroundAlpha(120.0f);
        }
    }

    //初始化PopupWindow选择框
    private void initPopwindow() {
        coaltype_popupWindow = new PopupWindow(getActivity());
        View coaltype_view = LayoutInflater.from(getActivity()).inflate(R.layout.poponelist_layout, null);
        coaltypeListView = (ListView) coaltype_view.findViewById(R.id.pop_listview_one);
        coaltype_popupWindow.setContentView(coaltype_view);
        // A background drawable, together with setFocusable(true), lets a tap outside the popup or
        // the back key dismiss it.
        coaltype_popupWindow.setBackgroundDrawable(new PaintDrawable());
        coaltype_popupWindow.setFocusable(true);
        coaltype_popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full screen width, and only as tall as its rows need.
        coaltype_popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //关闭之后恢复背景和三角图标
        coaltype_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
                coaltypechoose_btn.setCompoundDrawables(null, null, sanjiao1, null);
            }
        });
        // Both adapters are bound to the field lists themselves; later data only mutates those
        // lists.
        putProductCoalTypeAdapter = new PutProductCoalTypeAdapter(getActivity(), typelist);
        coaltypeListView.setAdapter(putProductCoalTypeAdapter);
        //煤种选择框的属性
        putProductQualityAdapter = new QualityEditAdapter(getActivity(), quality_list);
        quality_listview.setAdapter(putProductQualityAdapter);
        // Picking a category first dismisses the popup, which fires onDismiss, then copies that
        // row's name, id and attribute list.
        coaltypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                coaltype_popupWindow.dismiss();
                coaltypechoose_btn.setText(typelist.get(position).getName());
                postCategoryId = typelist.get(position).getId();
                quality_list.clear();
                quality_list.addAll(typelist.get(position).getQulityList());
                // A new adapter instance is bound instead of notifying the old one, and the field
                // is updated so goNext reads values through this new instance.
                putProductQualityAdapter = new QualityEditAdapter(getActivity(), quality_list);
                quality_listview.setAdapter(putProductQualityAdapter);
            }
        });
    }

    //限制数量输入格式：最多两位小数，不超过最大值
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each setText here runs this watcher again on the new text, and that nested pass
            // checks it before this call goes on.
            if (s.toString().contains(".")) {
                // More than two digits after the first dot are cut: 12.345 has length 6 and dot
                // index 2, 6-1-2 = 3 > 2, so it becomes 12.34.
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    qulity_edit.setText(s);
                    qulity_edit.setSelection(s.length());
                }
            }
            // A lone dot becomes 0. with the cursor placed after the dot.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                qulity_edit.setText(s);
                qulity_edit.setSelection(2);
            }

            // A leading zero may only be followed by a dot: 05 is cut back to 0, while 0.5 passes
            // because its second character is the dot.
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    qulity_edit.setText(s.subSequence(0, 1));
                    qulity_edit.setSelection(1);
                    return;
                }
            }
            // Reads the field again, not s, so it sees any edits made above. With no dot, indexOf
            // gives -1, the search starts at 0 and finds nothing; a second dot, as in 1.2., is
            // removed by dropping the last character.
            if (qulity_edit.getText().toString().indexOf('.', qulity_edit.getText().toString().indexOf('.')+1) > 0) {
                qulity_edit.setText(qulity_edit.getText().toString().substring(0, qulity_edit.getText().toString().length() - 1));
                qulity_edit.setSelection(qulity_edit.getText().toString().length());
            } else if (!qulity_edit.getText().toString().equals("")) {
                // Values above MAX are replaced by MAX+"", which Double.toString renders as
                // 9999999.0.
                double unit = Double.valueOf(qulity_edit.getText().toString());
                if (unit > MAX) {
                    qulity_edit.setText(MAX+"");
                }
            }
            // Last, the cursor is moved to the end of whatever text the field now holds.
            Editable thisEditable = qulity_edit.getText();
            if (thisEditable instanceof Spannable) {
                Spannable spanText = (Spannable)thisEditable;
                Selection.setSelection(spanText, thisEditable.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Receives the replies to the three requests from onCreateView; what is the request code each
     * one was sent with.
     */
    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what) {
                case CONDITION_WAHT:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String msg = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        // Only code 1 with a non-null entity and categorys array changes anything;
                        // any other reply leaves the lists as they are.
                        if (code.equals("1")) {
                            if (entityObject != null) {
                                JSONArray categorysArray = entityObject.optJSONArray("categorys");
                                List<PutProductCoalTypeInfo> child_typelist = new ArrayList<>();
                                if (categorysArray != null) {
                                    for (int i = 0; i < categorysArray.length(); i++) {
                                        //这是每一个类型的数据
                                        JSONObject categorysObject = categorysArray.optJSONObject(i);
                                        PutProductCoalTypeInfo putProductCoalTypeInfo = new PutProductCoalTypeInfo();
                                        String id = categorysObject.optString("id");
                                        String name = categorysObject.optString("name");
                                        JSONArray attributesArray = categorysObject.optJSONArray("attributes");
                                        // A category without an attributes array is skipped
                                        // entirely and never offered in the popup.
                                        if (attributesArray != null) {
                                            List<PutProductQualityInfo> qulityList = new ArrayList<>();
                                            //将其放入列表中
                                            for (int j = 0; j < attributesArray.length(); j++) {
                                                JSONObject attributesObject = attributesArray.optJSONObject(j);
                                                String attributesId = attributesObject.optString("id");
                                                String attributesName = attributesObject.optString("name");
                                                String attributegroupid = attributesObject.optString("attributegroupid");
                                                String attributegroupname = attributesObject.optString("attributegroupname");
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
                                    typelist.addAll(child_typelist);
                                    putProductCoalTypeAdapter.notifyDataSetChanged();
                                    quality_list.clear();
                                    // The first category becomes the default selection, so goNext
                                    // can send a category even if the popup was never opened.
                                    quality_list.addAll(typelist.get(0).getQulityList());
                                    putProductQualityAdapter.notifyDataSetChanged();
                                    postCategoryId = typelist.get(0).getId();
                                    coaltypechoose_btn.setText(typelist.get(0).getName());
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case HAVEPRODUCT_WAHT:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String msg = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1")) {
                            // totalitems arrives as a string and is parsed to an int.
                            product_num = Integer.valueOf(entityObject.optString("totalitems"));
                            // Both counts are checked because the two count replies arrive in
                            // either order; the one not yet received is still 0, so once both are
                            // in, the layout is visible if either count is above zero.
                            if (product_num == 0 && checkpro_num == 0) {
                                checkproduct_layout.setVisibility(View.GONE);
                            } else {
                                //显示查看进度的按钮
                                checkproduct_layout.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case HAVECHECKINGPRODUCT_WAHT:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String msg = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1")) {
                            // Same rule as the other count branch, with this reply supplying
                            // checkpro_num.
                            checkpro_num = Integer.valueOf(entityObject.optString("totalitems"));
                            if (product_num == 0 && checkpro_num == 0) {
                                checkproduct_layout.setVisibility(View.GONE);
                            } else {
                                //显示查看进度的按钮
                                checkproduct_layout.setVisibility(View.VISIBLE);
                            }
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
        public void onError(int what, int statucode) {

        }
    };
}
