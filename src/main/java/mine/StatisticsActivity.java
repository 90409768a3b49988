/*
 * Shows trade statistics for two modes, "0" (self) and "1" (match), and lets the user pick
 * companies and a month range to query. The radio group sets typeCode. The first visit to each
 * mode fetches its company list and totals, caches them in self_list or match_list, and copies
 * them into list, which backs the grid adapter. Grid taps toggle a company's check flag in both
 * the shown list and that mode's cache. The confirm button sends the checked company ids, typeCode
 * and the two chosen months, and only the three total views are refreshed from that reply. Both
 * requests share one callback, told apart by their what codes.
 */
package mine;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import infos.TradeCompanyInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mine.mineadapters.StatisticsTradeCompanyAdapter;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.MyTool;
import utils.ToastTip;

public class StatisticsActivity extends Activity {

    private ImageButton back_btn;
    private TextView title_tv;
    private TextView selftotal_tv;
    private TextView selfamount_tv;
    private TextView matchamount_tv;
    private Spinner spinner_start;
    private Spinner spinner_end;
    private GridView company_GridView;
    private RadioGroup switch_gruop;
    private RadioButton self_rb;
    private RadioButton match_rb;
    private TextView sure_btn;
    private TextView reset_btn;

    private ArrayAdapter<String> month_adapter;
    /**
     * Twelve "yyyy/MM" month labels, newest first, shared by both spinners through one adapter, so
     * a spinner position is a count of months back from the current one.
     */
    private List<String> monthStringList = new ArrayList<String>();

    /**
     * Backing list of the grid adapter; it is cleared and refilled from whichever cache matches
     * typeCode, so the adapter keeps seeing the same list object.
     */
    private List<TradeCompanyInfo> list = new ArrayList<TradeCompanyInfo>();
    /**
     * Per-mode caches of company entries; an empty cache is what makes a radio switch fetch from
     * the server instead of reusing entries.
     */
    private List<TradeCompanyInfo> self_list = new ArrayList<TradeCompanyInfo>();
    private List<TradeCompanyInfo> match_list = new ArrayList<TradeCompanyInfo>();

    private StatisticsTradeCompanyAdapter statisticsTradeCompanyAdapter;

    /**
     * Request codes passed to postAsync and handed back to onSuccess to tell the company-list
     * reply from the query reply.
     */
    private final int COMPANYALL_WHAT = 0;
    private final int COMPANYMATCH_WHAT = 1;

    /**
     * Month labels sent with a query; only the spinner listeners write them, and only while the
     * chosen range is valid.
     */
    private String startMonth;
    private String endMonth;

    /**
     * Mode sent as the type parameter: "0" while self_rb is checked, "1" while match_rb is; empty
     * until initEvent checks self_rb.
     */
    private String typeCode = "";

    /**
     * Spinner positions, kept apart from the labels so each listener can check the range against
     * the other spinner's last pick.
     */
    private int startMonthPosition = 0;
    private int endMonthPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics_layout);
        // The dialog shown here covers the first fetch, which self_rb.setChecked(true) in
        // initEvent starts; the self branch of the radio listener shows no dialog of its own.
        DialogTool.showDialog(this, "");
        initView();
        // Months must be filled before initEvent builds the spinner adapter on the same list.
        setMonthSelect();
        initEvent();
    }

    private void initView() {
        back_btn = (ImageButton) findViewById(R.id.title_left);
        title_tv = (TextView) findViewById(R.id.title_center);
        selftotal_tv = (TextView) findViewById(R.id.statistics_selftotal);
        selfamount_tv = (TextView) findViewById(R.id.statistics_selfamount);
        matchamount_tv = (TextView) findViewById(R.id.statistics_matchamount);
        spinner_start = (Spinner) findViewById(R.id.statistics_startchoose);
        spinner_end = (Spinner) findViewById(R.id.statistics_endchoose);
        company_GridView = (GridView) findViewById(R.id.statistics_gridview);
        switch_gruop = (RadioGroup) findViewById(R.id.statistics_radiogroup);
        self_rb = (RadioButton) findViewById(R.id.statistics_self);
        match_rb = (RadioButton) findViewById(R.id.statistics_match);
        sure_btn = (TextView) findViewById(R.id.statistics_sure);
        reset_btn = (TextView) findViewById(R.id.statistics_reset);
    }

    private void initEvent() {
        title_tv.setText(getString(R.string.statistics));
        month_adapter = new ArrayAdapter<String>(this, R.layout.spinnertext_layout, monthStringList);
        spinner_start.setAdapter(month_adapter);
        spinner_end.setAdapter(month_adapter);
        statisticsTradeCompanyAdapter = new StatisticsTradeCompanyAdapter(StatisticsActivity.this, list);
        company_GridView.setAdapter(statisticsTradeCompanyAdapter);

        company_GridView.setOnItemClickListener(onItemClickListener);
        switch_gruop.setOnCheckedChangeListener(onCheckedChangeListener);
        // Checking self_rb fires the radio listener, which sets typeCode to "0" and, with
        // self_list still empty, requests the first company list.
        self_rb.setChecked(true);

        back_btn.setOnClickListener(onClickListener);
        sure_btn.setOnClickListener(onClickListener);
        reset_btn.setOnClickListener(onClickListener);

        spinner_start.setOnItemSelectedListener(startitemSelectedListener);
        spinner_end.setOnItemSelectedListener(enditemSelectedListener);
    }

    private void setMonthSelect() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM");
        Calendar c = Calendar.getInstance();
        // The calendar is reset to now on each pass so every offset counts from the current month
        // instead of piling up; i = 0 gives the current month and i = 11 the month eleven back.
        // Only year and month are formatted, so any day clamping by Calendar.add leaves the label
        // unchanged.
        for (int i = 0; i < 12; i++) {
            c.setTime(new Date());
            c.add(Calendar.MONTH, -i); // 月份减
            Date m = c.getTime();
            String mon = format.format(m);
            monthStringList.add(mon);
        }
    }

    /**
     * Asks for one mode's company list and totals with no month range; the reply is handled under
     * COMPANYALL_WHAT.
     */
    private void setData(String typeCode) {
        RequestParams params = new RequestParams();
        params.put("type", typeCode);
        AsyncHttpUtils.getInstence().postAsync(StatisticsActivity.this, COMPANYALL_WHAT, "http://api.example/api/order/matchindex", params, asyncInterface);
    }

    private void queryData(String typeCode, String start, String end) {
        // Builds the company filter as a brace-wrapped comma list of checked ids: checked ids 5
        // and 9 give "{5,9}", and none checked gives "{}". The trailing-comma trim runs only when
        // at least one id was added.
        String ids = "{";
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).ischeck()) {
                ids = ids + list.get(i).getCompanyId() + ",";
            }
        }
        // 去掉末尾的逗号
        if (ids.endsWith(",")) {
            ids = ids.substring(0, ids.length() - 1);
        }
        ids = ids + "}";
        RequestParams params = new RequestParams();
        params.put("type", typeCode);
        params.put("begintime", start);
        params.put("endtime", end);
        params.put("companyids", ids);
        AsyncHttpUtils.getInstence().postAsync(StatisticsActivity.this, COMPANYMATCH_WHAT, "http://api.example/api/order/matchindex", params, asyncInterface);
    }

    Spinner.OnItemSelectedListener startitemSelectedListener = new Spinner.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            startMonthPosition = i;
            // Position 0 is the newest month, so start position >= end position means the start
            // month is not after the end month; for example, start 3 and end 0 covers the last
            // four months. On a bad range the earlier startMonth and endMonth are kept and only a
            // toast is shown.
            if (startMonthPosition >= endMonthPosition) {
                startMonth = monthStringList.get(startMonthPosition);
                endMonth = monthStringList.get(endMonthPosition);
            } else {
                // 时间选择错误
                ToastTip.showToast(StatisticsActivity.this, "时间选择错误");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };
    Spinner.OnItemSelectedListener enditemSelectedListener = new Spinner.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            endMonthPosition = i;
            // Same check as the start listener, so a pick on either spinner re-tests the range
            // against the other's last position.
            if (startMonthPosition >= endMonthPosition) {
                startMonth = monthStringList.get(startMonthPosition);
                endMonth = monthStringList.get(endMonthPosition);
            } else {
                // 时间选择错误
                ToastTip.showToast(StatisticsActivity.this, "时间选择错误");
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // A cached list is shown without a request; otherwise one is fetched. The reply fills
            // the cache chosen by typeCode at arrival, which is why typeCode is set before
            // setData.
            if (self_rb.isChecked()) {
                // 自卖
                typeCode = "0";
                if (self_list.size() > 0) {
                    list.clear();
                    list.addAll(self_list);
                    statisticsTradeCompanyAdapter.notifyDataSetChanged();
                } else {
                    setData(typeCode);
                }
            }
            if (match_rb.isChecked()) {
                // 配卖
                typeCode = "1";
                if (match_list.size() > 0) {
                    list.clear();
                    list.addAll(match_list);
                    statisticsTradeCompanyAdapter.notifyDataSetChanged();
                } else {
                    // Only the match branch shows a dialog here; the self branch relies on the one
                    // from onCreate for its first load.
                    DialogTool.showDialog(StatisticsActivity.this, "");
                    setData(typeCode);
                }
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            // Toggles the tapped company in the shown list and in the current mode's cache at the
            // same index, so the choice survives switching modes; queryData reads the flags from
            // list.
            if (typeCode.equals("0")) {
                // 自卖
                if (list.get(i).ischeck()) {
                    list.get(i).setIscheck(false);
                    self_list.get(i).setIscheck(false);
                } else {
                    list.get(i).setIscheck(true);
                    self_list.get(i).setIscheck(true);
                }
            } else {
                // 配卖
                if (list.get(i).ischeck()) {
                    list.get(i).setIscheck(false);
                    match_list.get(i).setIscheck(false);
                } else {
                    list.get(i).setIscheck(true);
                    match_list.get(i).setIscheck(true);
                }
            }
            statisticsTradeCompanyAdapter.notifyDataSetChanged();
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_left: {
                    finish();
                    break;
                }
                case R.id.statistics_sure: {
                    // The range is checked again because a listener may have refused the last pick
                    // and left the earlier months in place; the dialog stays until onSuccess or
                    // onError dismisses it.
                    if (startMonthPosition >= endMonthPosition) {
                        DialogTool.showDialog(StatisticsActivity.this, "");
                        queryData(typeCode, startMonth, endMonth);
                    } else {
                        // 时间选择错误
                        ToastTip.showToast(StatisticsActivity.this, "时间选择错误");
                    }
                    break;
                }
                case R.id.statistics_reset: {
                    // Clears every flag in the current mode's cache and at the same positions in
                    // list, which holds that cache's entries while the mode is shown.
                    if (typeCode.equals("0")) {
                        // 自卖
                        for (int i = 0; i < self_list.size(); i++) {
                            list.get(i).setIscheck(false);
                            self_list.get(i).setIscheck(false);
                        }
                    } else {
                        // 配卖
                        for (int i = 0; i < match_list.size(); i++) {
                            list.get(i).setIscheck(false);
                            match_list.get(i).setIscheck(false);
                        }
                    }
                    statisticsTradeCompanyAdapter.notifyDataSetChanged();
                    break;
                }
                default:
                    break;
            }
        }
    };

    AsyncInterface asyncInterface = new AsyncInterface() {

        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what) {
                case COMPANYALL_WHAT: {
                    Log.i("XXXXX", result);
                    // The dialog is dismissed before parsing, so a reply whose code is not "1", or
                    // one that fails to parse, ends the load with no change to the views.
                    DialogTool.dissDialog();

                    // totalvolume	总吨数
                    // companylist	公司列表
                    // shortname	短名称
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");

                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1")) {
                            Double totalvolume = Double.valueOf(MyTool.getCount(entityObject.optString("totalvolume")));
                            Double selfunit = Double.valueOf(MyTool.getCount(entityObject.optString("selfcount")));
                            Double matchunit = Double.valueOf(MyTool.getCount(entityObject.optString("matchcount")));
                            JSONArray companylistArray = entityObject.optJSONArray("companylist");

                            // Both reply branches fill the same three total views, so a
                            // company-list reply also replaces whatever a previous query showed.
                            selftotal_tv.setText(MyTool.toThousandDecimal(totalvolume));
                            selfamount_tv.setText(MyTool.toThousandDecimal(selfunit));
                            matchamount_tv.setText(MyTool.toThousandDecimal(matchunit));
                            List<TradeCompanyInfo> child_list = new ArrayList<TradeCompanyInfo>();

                            // Entries are built fresh on every reply, so check flags from an
                            // earlier list of the same mode are not carried over; setIsRead
                            // receives the raw unreadcount string.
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
                            // The reply goes into the cache of the mode current when it arrives,
                            // then list is replaced with that cache so the grid shows it.
                            if (typeCode == "0") {
                                // 自卖
                                self_list.clear();
                                self_list.addAll(child_list);
                                list.clear();
                                list.addAll(self_list);
                            } else {
                                // 配卖
                                match_list.clear();
                                match_list.addAll(child_list);
                                list.clear();
                                list.addAll(match_list);
                            }
                            statisticsTradeCompanyAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case COMPANYMATCH_WHAT: {
                    Log.i("XXXXX", result);
                    // The query reply carries only totals; the company grid and its check flags
                    // are left as they are.
                    DialogTool.dissDialog();

                    //	totalvolume	总吨数
                    //	selfcount	卖的吨数
                    //	matchcount	采购吨数
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");

                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1")) {
                            Double totalvolume = Double.valueOf(MyTool.getCount(entityObject.optString("totalvolume")));
                            Double selfunit = Double.valueOf(MyTool.getCount(entityObject.optString("selfcount")));
                            Double matchunit = Double.valueOf(MyTool.getCount(entityObject.optString("matchcount")));

                            selftotal_tv.setText(MyTool.toThousandDecimal(totalvolume));
                            selfamount_tv.setText(MyTool.toThousandDecimal(selfunit));
                            matchamount_tv.setText(MyTool.toThousandDecimal(matchunit));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onError(int what, int statucode) {
            // Serves both request codes: the dialog is closed and a generic error toast is shown,
            // with no retry and the caches untouched.
            DialogTool.dissDialog();
            ToastTip.showToast(StatisticsActivity.this, getString(R.string.error_tip));
        }
    };
}
