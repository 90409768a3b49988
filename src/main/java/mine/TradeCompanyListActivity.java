package mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import infos.TradeCompanyInfo;

import java.util.ArrayList;
import java.util.List;

import mine.mineadapters.TradeCompanyAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.ExitAppliation;
import utils.MyTool;
import utils.Params;
import utils.ToastTip;

/**
 * Company list split into two tabs by typeCode: "0" for self and "1" for match. Each tab has its
 * own cache list. list is what the adapter shows and is refilled from the selected tab's cache.
 */
public class TradeCompanyListActivity extends Activity {
    private TextView title_tv;
    private ImageButton back_btn;
    private TextView filter_btn;
    private TextView dealunitfirstName_tv;
    private TextView dealunit_tv;
    private TextView dealmonyfirstName_tv;
    private TextView dealmony_tv;
    private TextView selfmoney_tv;
    private TextView selfunit_tv;
    private TextView matchmoney_tv;
    private TextView matchunit_tv;
    private TextView tradecompanyNum_tv;
    private GridView company_GridView;
    private RadioGroup switch_gruop;
    private RadioButton all_rb;
    private RadioButton self_rb;
    private RadioButton match_rb;
    private TradeCompanyAdapter tradeCompanyAdapter;
    private List<TradeCompanyInfo> list = new ArrayList<TradeCompanyInfo>();
    private List<TradeCompanyInfo> self_list = new ArrayList<TradeCompanyInfo>();
    private List<TradeCompanyInfo> match_list = new ArrayList<TradeCompanyInfo>();
    private boolean isRelod = false;
    private String typeCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tradecompanylist_layout);
        ExitAppliation.getInstance().addActivity(this);
        // initView checks self_rb, which fires the change listener and sends the first request.
        // The dialog must be up before that. Both callbacks dismiss it.
        DialogTool.showDialog(TradeCompanyListActivity.this, "");
        initView();
        // The adapter is created after initView. This works only because the first check finds
        // self_list empty and calls setData, which does not touch the adapter.
        tradeCompanyAdapter = new TradeCompanyAdapter(this, list);
        company_GridView.setAdapter(tradeCompanyAdapter);
    }

    private void initView() {
        title_tv = (TextView) findViewById(R.id.title_center);
        back_btn = (ImageButton) findViewById(R.id.title_left);
        filter_btn = (TextView) findViewById(R.id.title_right);
        dealunitfirstName_tv = (TextView) findViewById(R.id.tradecompanylist_dealunitfirstname);
        dealunit_tv = (TextView) findViewById(R.id.tradecompanylist_dealunit);
        dealmonyfirstName_tv = (TextView) findViewById(R.id.tradecompanylist_dealmoneyfirstname);
        dealmony_tv = (TextView) findViewById(R.id.tradecompanylist_dealmoney);
        selfmoney_tv = (TextView) findViewById(R.id.tradecompanylist_selfvolume);
        selfunit_tv = (TextView) findViewById(R.id.tradecompanylist_selfunit);
        matchmoney_tv = (TextView) findViewById(R.id.tradecompanylist_matchvolume);
        matchunit_tv = (TextView) findViewById(R.id.tradecompanylist_matchunit);
        tradecompanyNum_tv = (TextView) findViewById(R.id.tradecompanylist_dealcompany);
        company_GridView = (GridView) findViewById(R.id.tradecompanylist_gridview);
        switch_gruop = (RadioGroup) findViewById(R.id.tradecompanylist_radiogroup);
        all_rb = (RadioButton) findViewById(R.id.tradecompanylist_all);
        self_rb = (RadioButton) findViewById(R.id.tradecompanylist_self);
        match_rb = (RadioButton) findViewById(R.id.tradecompanylist_match);
        // The listener has to be attached before self_rb is checked. Otherwise the initial check
        // loads nothing.
        switch_gruop.setOnCheckedChangeListener(onCheckedChangeListener);
        self_rb.setChecked(true);
        title_tv.setText(getString(R.string.tradecompany_list));
        filter_btn.setText(getString(R.string.filter));
        company_GridView.setOnItemClickListener(onItemClickListener);
        back_btn.setOnClickListener(onClickListener);
        filter_btn.setOnClickListener(onClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isRelod turns true after the first onStop. Returning to this screen then reloads the
        // current tab. The first start skips this because the check in initView already requested
        // data.
        if (isRelod) {
            setData(typeCode);
            Log.i("XXXXX", "start");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRelod = true;
    }

    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A tab with cached rows is shown without a request. An empty cache, including a tab
            // whose last reply had no companies, requests again on every switch to it.
            if (self_rb.isChecked()) {
                typeCode = "0";
                if (self_list.size() > 0) {
                    tradecompanyNum_tv
                            .setText(self_list.size() + getString(R.string.company_num));
                    list.clear();
                    list.addAll(self_list);
                    tradeCompanyAdapter.notifyDataSetChanged();
                } else {
                    setData(typeCode);
                }
            }
            if (match_rb.isChecked()) {
                typeCode = "1";
                if (match_list.size() > 0) {
                    tradecompanyNum_tv
                            .setText(match_list.size() + getString(R.string.company_num));
                    list.clear();
                    list.addAll(match_list);
                    tradeCompanyAdapter.notifyDataSetChanged();
                } else {
                    setData(typeCode);
                }
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // isMatch follows the selected tab: "0" for self and "1" for match. position indexes
            // list, which holds the rows of the tab being shown.
            String isMatch;
            if (self_rb.isChecked()) {
                isMatch = "0";
            } else {
                isMatch = "1";
            }
            // An admin flag of exactly "1" opens AdminOrderActivity. Any other value opens
            // MyOderActivity. Both get the same extras.
            if (Params.getUserIsadmin(TradeCompanyListActivity.this).equals("1")) {
                Intent intent = new Intent(TradeCompanyListActivity.this,
                        AdminOrderActivity.class);
                intent.putExtra(Params.COMPANY_ID, list.get(position).getCompanyId());
                intent.putExtra(Params.IS_MATCH,isMatch);
                startActivity(intent);
            } else {
                Intent intent = new Intent(TradeCompanyListActivity.this,
                        MyOderActivity.class);
                intent.putExtra(Params.COMPANY_ID, list.get(position).getCompanyId());
                intent.putExtra(Params.IS_MATCH,isMatch);
                startActivity(intent);
            }
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                case R.id.title_right:
                    Intent intent = new Intent(TradeCompanyListActivity.this,
                            StatisticsActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            Log.i("XXXXX", result);
            DialogTool.dissDialog();
            try {
                JSONObject jsonObject = new JSONObject(result);
                String code = jsonObject.optString("code");
                JSONObject entityObject = jsonObject.optJSONObject("entity");
                // Only code "1" updates the screen. Any other code just dismisses the dialog and
                // leaves the totals, lists and count text unchanged.
                if (code.equals("1")) {
                    Double Dtotalcount = Double.valueOf(MyTool.getCount(entityObject.optString("totalcount")));
                    Double Dtotalvolume = Double.valueOf(MyTool.getCount(entityObject.optString("totalvolume")));
                    Double Dselfvolume = Double.valueOf(MyTool.getCount(entityObject.optString("selfvolume")));
                    Double Dselfunit = Double.valueOf(MyTool.getCount(entityObject.optString("selfcount")));
                    Double Dmatchvolume = Double.valueOf(MyTool.getCount(entityObject.optString("matchvolume")));
                    Double Dmatchunit = Double.valueOf(MyTool.getCount(entityObject.optString("matchcount")));
                    JSONArray companylistArray = entityObject.optJSONArray("companylist");
                    dealunit_tv.setText(MyTool.toThousandDecimal(Dtotalcount));
                    dealmony_tv.setText(MyTool.toThousandDecimal(Dtotalvolume));
                    selfmoney_tv.setText(MyTool.toThousandDecimal(Dselfvolume));
                    selfunit_tv.setText(MyTool.toThousandDecimal(Dselfunit));
                    matchmoney_tv.setText(MyTool.toThousandDecimal(Dmatchvolume));
                    matchunit_tv.setText(MyTool.toThousandDecimal(Dmatchunit));
                    // The count text is the number of entries followed by the company_num string.
                    // For example, 12 companies gives "12" plus that suffix.
                    tradecompanyNum_tv.setText(companylistArray.length() + getString(R.string.company_num));
                    List<TradeCompanyInfo> child_list = new ArrayList<TradeCompanyInfo>();
                    for (int i = 0; i < companylistArray.length(); i++) {
                        JSONObject itemObject = companylistArray.optJSONObject(i);
                        String id = itemObject.optString("id");
                        String name = itemObject.optString("shortname");
                        String unreadcount = itemObject.optString("unreadcount");
                        TradeCompanyInfo tradeCompanyInfo = new TradeCompanyInfo();
                        tradeCompanyInfo.setCompanyId(id);
                        tradeCompanyInfo.setCompanyName(name);
                        tradeCompanyInfo.setIsRead(unreadcount);
                        child_list.add(tradeCompanyInfo);
                    }
                    // The reply goes into whichever tab is selected when it arrives. typeCode is
                    // read at reply time, not at request time.
                    if (typeCode == "0") {
                        self_list.clear();
                        self_list.addAll(child_list);
                        list.clear();
                        list.addAll(self_list);
                    } else {
                        match_list.clear();
                        match_list.addAll(child_list);
                        list.clear();
                        list.addAll(match_list);
                    }
                    tradeCompanyAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // On failure the dialog is dismissed and a toast is shown. The cached tab lists and the
        // displayed rows stay as they were.
        @Override
        public void onError(int what, int statucode) {
            DialogTool.dissDialog();
            ToastTip.showToast(TradeCompanyListActivity.this, getString(R.string.error_tip));
        }
    };

    /**
     * The parameter shadows the field of the same name. It is sent as the type value, "0" or "1".
     * Every request uses what code 1 and the same callback.
     */
    private void setData(String typeCode) {
        RequestParams params = new RequestParams();
        params.put("type", typeCode);
        AsyncHttpUtils.getInstence().postAsync(TradeCompanyListActivity.this, 1,
                "https://www.tradeportal.example/api/order/matchindex", params,
                asyncInterface);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
