/*
 * Shows delivery, settlement and payment figures for one order over a range of months. onCreate
 * shows a loading dialog and reads the order id, a base month and the stream direction from the
 * intent; the direction selects one of two endpoints. It then builds the month popup and requests
 * the base month. Each successful response refills the month list shared by the two spinners and
 * the popup, then fills the three sections, hiding a section when its key value is the string
 * "null". Choosing a month in the popup requests that single month, and changing either spinner
 * requests the range from the start month to the end month.
 */
package mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import infos.MonthInfo;

import java.util.ArrayList;
import java.util.List;

import mine.monthstatadapters.MonthAdapter;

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
import utils.ToastTip;

public class MonthStatActivity extends FragmentActivity {
	private TextView title_tv, month_tv, year_tv, qtyall_tv, setall_tv,
			payall_tv, setunitall_tv, qty_tv,
			cars_tv, lastdeli_tv, setqty_tv, setamount_tv, settransamount_tv,
			setserviceamount_tv, lastsetl_tv, payamount_tv, lastpay_tv,
			qtyallfirst_tv, qtyallend_tv, setallfirst_tv, setallend_tv,
			setunitallfirst_tv, setunitallend_tv, payallfirst_tv,
			payallend_tv;
	private ImageButton back_btn, month_btn;
	private ListView monthListView;
	private LinearLayout delivery_layout, settle_layout, pay_layout,
			settletransmoney_layout, settleservice_layout;
	private ArrayAdapter<String> month_adapter;
	private MonthAdapter monthAdapter;
	private Spinner spinner_start, spinner_end;
	/**
	 * monthStat holds the endpoint chosen in initData, and yearInfo is the base month, sent as
	 * basedate and matched against month ids on the first load.
	 */
	private String orderId, monthStat, yearInfo, updown;
	private PopupWindow month_popupWindow;
	private final int DETAILS_WHAT = 0;
	private Integer monthCount = 5;
	/**
	 * monthStringList backs both spinners and monthList backs the popup; both are refilled from
	 * every successful response.
	 */
	private List<String> monthStringList = new ArrayList<String>();
	private List<MonthInfo> monthList = new ArrayList<MonthInfo>();
	/**
	 * A spinner fires onItemSelected once after its adapter is attached; these flags make each
	 * spinner ignore that first event so it does not trigger a request.
	 */
	private boolean isstartAutoSelect = true;
	private boolean isendAutoSelect = true;
	/**
	 * Indices into monthStringList. A range is requested only when the start index is greater than
	 * or equal to the end index.
	 */
	private int startMonthPosition = 0;
	private int endMonthPosition = 0;
	/**
	 * Only the first response moves both spinners to the base month; later responses leave the
	 * user's selection alone.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.month_statistics_layout);
		ExitAppliation.getInstance().addActivity(this);
		// The dialog is dismissed in onSuccess or onError of the request started below.
		DialogTool.showDialog(this, "");
		initView();
		// initData must run before getData, because the request needs orderId, yearInfo and the
		// endpoint it sets.
		initData();
		// The popup adapter must exist before the first response arrives, because onSuccess
		// notifies it.
		initPopData();
		getData(yearInfo, yearInfo);
	}

	private void initData() {
		Intent intent = getIntent();
		orderId = intent.getStringExtra(Params.ORDER_ID);
		yearInfo = intent.getStringExtra(Params.UPDOWN_MONTH);
		updown = intent.getStringExtra(Params.UPDOWN_STREAM);
		if (Params.UPSTREAM_VALUE.equals(updown)) {
			monthStat = "http://www.tradehub.example/api/order/upcount/month/";
		} else
			monthStat = "http://www.tradehub.example/api/order/downcount/month/";
	}

	private void initPopData() {
		month_popupWindow = new PopupWindow(this);
		View month_view = LayoutInflater.from(this).inflate(
				R.layout.poponelist_layout, null);
		monthListView = (ListView) month_view.findViewById(R.id.pop_listview_one);
		month_popupWindow.setContentView(month_view);
		month_popupWindow.setFocusable(true);
		month_popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// a fixed width: monthClick puts the popup at the right edge by it
		month_popupWindow.setWidth(getResources().getDisplayMetrics().widthPixels / 2);
		monthAdapter = new MonthAdapter(this, monthList);
		monthListView.setAdapter(monthAdapter);
		monthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				month_popupWindow.dismiss();
				// Popup names use the "yyyy年MM月" pattern, which getData converts back to
				// "yyyy/MM".
				String month = monthList.get(position).getName();
				// Passing the same month as start and end requests a single month.
				getData(month, month);
			}
		});
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_center);
		month_tv = (TextView) findViewById(R.id.month_stat_month);
		year_tv = (TextView) findViewById(R.id.month_stat_year);
		qtyall_tv = (TextView) findViewById(R.id.month_stat_qtyall);
		setall_tv = (TextView) findViewById(R.id.month_stat_setall);
		payall_tv = (TextView) findViewById(R.id.month_stat_payall);
		setunitall_tv = (TextView) findViewById(R.id.month_stat_setunitall);
		qtyallfirst_tv = (TextView) findViewById(R.id.month_stat_qtyallfirst);
		setallfirst_tv = (TextView) findViewById(R.id.month_stat_setallfirst);
		payallfirst_tv = (TextView) findViewById(R.id.month_stat_payallfirst);
		setunitallfirst_tv = (TextView) findViewById(R.id.month_stat_setunitallfirst);
		qtyallend_tv = (TextView) findViewById(R.id.month_stat_qtyallend);
		setallend_tv = (TextView) findViewById(R.id.month_stat_setallend);
		payallend_tv = (TextView) findViewById(R.id.month_stat_payallend);
		setunitallend_tv = (TextView) findViewById(R.id.month_stat_setunitallend);
		qty_tv = (TextView) findViewById(R.id.month_stat_qty);
		cars_tv = (TextView) findViewById(R.id.month_stat_cars);
		lastdeli_tv = (TextView) findViewById(R.id.month_stat_lastdeli);
		spinner_start = (Spinner) findViewById(R.id.month_stat_startchoose);
		spinner_end = (Spinner) findViewById(R.id.month_stat_endchoose);
		setqty_tv = (TextView) findViewById(R.id.month_stat_setqty);
		setamount_tv = (TextView) findViewById(R.id.month_stat_setamount);
		settransamount_tv = (TextView) findViewById(R.id.month_stat_settransamount);
		setserviceamount_tv = (TextView) findViewById(R.id.month_stat_setserviceamount);
		lastsetl_tv = (TextView) findViewById(R.id.month_stat_lastsetl);
		payamount_tv = (TextView) findViewById(R.id.month_stat_payamount);
		lastpay_tv = (TextView) findViewById(R.id.month_stat_lastpay);
		month_btn = (ImageButton) findViewById(R.id.month_stat_img);
		delivery_layout = (LinearLayout) findViewById(R.id.month_stat_delilayout);
		settle_layout = (LinearLayout) findViewById(R.id.month_stat_setlayout);
		pay_layout = (LinearLayout) findViewById(R.id.month_stat_paylayout);
		settletransmoney_layout = (LinearLayout) findViewById(R.id.month_stat_settletranslayout);
		settleservice_layout = (LinearLayout) findViewById(R.id.month_stat_settleservicelayout);
		// Both spinners share one adapter and one list, so they always offer the same months.
		month_adapter = new ArrayAdapter<String>(this,
				R.layout.spinnertext_layout, monthStringList);
		spinner_start.setAdapter(month_adapter);
		spinner_end.setAdapter(month_adapter);
		spinner_start.setOnItemSelectedListener(startItemSelectedListener);
		spinner_end.setOnItemSelectedListener(endItemSelectedListener);
		title_tv.setText(getString(R.string.month_stat_name));
		back_btn.setOnClickListener(onClickListener);
		month_btn.setOnClickListener(onClickListener);
	}

	AdapterView.OnItemSelectedListener startItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (isstartAutoSelect) {
				isstartAutoSelect = false;
			} else {
				startMonthPosition = position;
				// For example, start 3 and end 1 sends a request, while start 1 and end 3 shows a
				// toast and sends nothing; the new start index is kept either way.
				if (startMonthPosition >= endMonthPosition) {
					getData(monthStringList.get(startMonthPosition),
							monthStringList.get(endMonthPosition));
				} else {
					ToastTip.showToast(MonthStatActivity.this, "时间选择错误");
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	AdapterView.OnItemSelectedListener endItemSelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (isendAutoSelect) {
				isendAutoSelect = false;
			} else {
				endMonthPosition = position;
				// Same rule as the start spinner, checked after storing the new end index.
				if (startMonthPosition >= endMonthPosition) {
					getData(monthStringList.get(startMonthPosition),
							monthStringList.get(endMonthPosition));
				} else {
					ToastTip.showToast(MonthStatActivity.this, "时间选择错误");
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.month_stat_img:
				monthClick();
				break;
			}
		}
	};

	private void monthClick() {
		if (month_popupWindow.isShowing()) {
			month_popupWindow.dismiss();
		} else {
			month_popupWindow.setBackgroundDrawable(getBaseContext()
					.getResources().getDrawable(R.color.newstitle));
			WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// Offsetting by the screen width minus the popup width aligns the popup with the right
			// edge; for example, a 1080-pixel screen gives a 540-pixel popup and x = 540.
			int xpos = manager.getDefaultDisplay().getWidth()
					- month_popupWindow.getWidth();
			month_popupWindow.showAsDropDown(
					findViewById(R.id.month_stat_title), xpos, 0);
			month_popupWindow.setAnimationStyle(-1);
		}
	}

	AsyncInterface asyncInterface = new AsyncInterface() {
		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			switch (what) {
			case DETAILS_WHAT:
			{
				Log.i("month", result);
				DialogTool.dissDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					jsonObject.optString("message");
					JSONObject entityObject = jsonObject
							.optJSONObject("entity");
					// matchType falls back to an empty string when there is no entity, so the
					// grey-out branch at the end is skipped.
					String matchType = entityObject != null ? entityObject
							.optString("matchtype") : "";
					// The page is updated only when the code is "1" and an entity is present;
					// otherwise the dialog is dismissed and nothing changes.
					if (code.equals("1") && entityObject != null) {

						// 生成动态数组，并且转载数据
						monthStringList.clear();
						List<MonthInfo> child_monthList = new ArrayList<MonthInfo>();
						JSONArray monthlist = entityObject
								.optJSONArray("monthlist");
						// Server months arrive as "yyyy/MM" and are reformatted twice: "yyyy-MM"
						// for the id, which is compared with yearInfo, and "yyyy年MM月" for display
						// in the spinners and popup.
						for (int i = 0; i < monthlist.length(); i++) {
							String month = monthlist.optString(i);
							MonthInfo monthInfo = new MonthInfo();
							String monthStr = DateUtil.formatDateStr(month,
									"yyyy/MM", "yyyy-MM");
							// On the first load, the month whose id equals yearInfo becomes both
							// the start and the end selection.
							if (isFirst && monthStr.equalsIgnoreCase(yearInfo)) {
								startMonthPosition = i;
								endMonthPosition = i;
								spinner_start.setSelection(i);
								spinner_end.setSelection(i);
							}
							monthInfo.setId(monthStr);
							monthInfo.setName(DateUtil.formatDateStr(month,
									"yyyy/MM", "yyyy年MM月"));
							child_monthList.add(monthInfo);
							monthStringList.add(DateUtil.formatDateStr(month,
									"yyyy/MM", "yyyy年MM月"));
						}
						isFirst = false;
						month_adapter.notifyDataSetChanged();
						monthList.clear();
						monthList.addAll(child_monthList);
						monthAdapter.notifyDataSetChanged();

						// 数据首先的发货信息
						JSONObject deliObject = entityObject
								.optJSONObject("delivery");
						// org.json's optString turns a JSON null into the text "null", so that
						// text marks a section with no data.
						if (deliObject.optString("count", "").equals(
								"null"))
							delivery_layout.setVisibility(View.GONE);
						else
							delivery_layout.setVisibility(View.VISIBLE);
						// getCount maps "null" to "0" so that Double.valueOf receives a number
						// before MyTool formats it.
						qtyall_tv.setText(MyTool.toDecimal(Double
								.valueOf(getCount(deliObject.optString(
										"count", "")))));
						qty_tv.setText(getStr(deliObject.optString("count",
								"")));
						cars_tv.setText(getStr(deliObject.optString(
								"carcount", "")));
						lastdeli_tv.setText(getStr(DateUtil.formatDateStr(
								deliObject.optString("newdate",
										""), "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd")));

						// 发货信息下面的结算信息
						JSONObject settObject = entityObject
								.optJSONObject("settlement");
						if (settObject.optString("count", "").equals(
								"null"))
							settle_layout.setVisibility(View.GONE);
						else
							settle_layout.setVisibility(View.VISIBLE);
						if (settObject.optString("transportvolume", "")
								.equals("null"))
							settletransmoney_layout.setVisibility(View.GONE);
						else
							settletransmoney_layout.setVisibility(View.VISIBLE);
						if (settObject.optString("servicevolume", "")
								.equals("null"))
							settleservice_layout.setVisibility(View.GONE);
						else
							settleservice_layout.setVisibility(View.VISIBLE);
						// In the direction whose value is "0", the service amount is shown with a
						// leading minus sign; for example, "12.5" becomes "-12.5", and an empty
						// value becomes "-".
						String servicevolume = getStr(settObject.optString(
								"servicevolume", ""));
						if (updown.equals("0")) {
							servicevolume = "-" + servicevolume;
						}
						setall_tv.setText(MyTool.toDecimal(Double
								.valueOf(getCount(settObject.optString(
										"totalvolume", "")))));
						// The settlement count uses the thousands formatter, while the other
						// totals use toDecimal.
						setunitall_tv
								.setText(MyTool.toThousandDecimal(Double
										.valueOf(getCount(settObject.optString(
												"count", "")))));
						setqty_tv.setText(getStr(settObject.optString(
								"count", "")));
						setamount_tv.setText(getStr(settObject.optString(
								"volume", "")));
						settransamount_tv.setText(getStr(settObject.optString(
								"transportvolume", "")));
						setserviceamount_tv.setText(servicevolume);
						lastsetl_tv.setText(getStr(DateUtil.formatDateStr(
								settObject.optString("newdate",
										""), "yyyy-MM-dd HH:mm:ss",
								"yyyy/MM/dd")));

						// 结算之下的付款信息
						JSONObject payObject = entityObject
								.optJSONObject("payment");
						if (payObject.optString("volume", "").equals(
								"null"))
							pay_layout.setVisibility(View.GONE);
						else
							pay_layout.setVisibility(View.VISIBLE);
						payall_tv.setText(MyTool.toDecimal(Double
								.valueOf(getCount(payObject.optString(
										"volume", "")))));
						payamount_tv.setText(getStr(payObject.optString(
								"volume", "")));
						lastpay_tv.setText(getStr(DateUtil.formatDateStr(
								payObject.optString("newdate",
										""), "yyyy-MM-dd HH:mm:ss",
								"yyyy/MM/dd")));
						// When matchType is "1", the settlement and payment totals are overwritten
						// with "0.00" and the totals and their labels before and after them are
						// turned gray.
						if (matchType.equals("1")) {
							setall_tv.setText("0.00");
							setall_tv.setTextColor(getResources().getColor(
									R.color.gray));
							setunitall_tv.setText("0.00");
							setunitall_tv.setTextColor(getResources()
									.getColor(R.color.gray));
							payall_tv.setText("0.00");
							payall_tv.setTextColor(getResources().getColor(
									R.color.gray));
							setallfirst_tv.setTextColor(getResources()
									.getColor(R.color.gray));
							setunitallfirst_tv.setTextColor(getResources()
									.getColor(R.color.gray));
							payallfirst_tv.setTextColor(getResources()
									.getColor(R.color.gray));
							setallend_tv.setTextColor(getResources().getColor(
									R.color.gray));
							setunitallend_tv.setTextColor(getResources()
									.getColor(R.color.gray));
							payallend_tv.setTextColor(getResources().getColor(
									R.color.gray));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			}
		}

		@Override
		public void onError(int what, int statucode) {
			// A failed request only closes the loading dialog; the previous figures stay on screen
			// and no message is shown.
			DialogTool.dissDialog();
		}
	};

	/**
	 * Converts display months in the "yyyy年MM月" pattern to the "yyyy/MM" form sent to the endpoint
	 * chosen in initData; the base month is always added as basedate.
	 */
	private void getData(String startTime, String endTime) {
		String startDate = DateUtil.formatDateStr(startTime, "yyyy年MM月", "yyyy/MM");
		String endDate = DateUtil.formatDateStr(endTime, "yyyy年MM月", "yyyy/MM");
		Log.i("time", startDate);
		Log.i("time", endDate);
		RequestParams requestParams = new RequestParams();
		requestParams.put("orderid", orderId);
		requestParams.put("statrdate", startDate);
		requestParams.put("enddate", endDate);
		requestParams.put("basedate", yearInfo);
		AsyncHttpUtils.getInstence().getAsync(this, DETAILS_WHAT, monthStat,
				requestParams, asyncInterface);
	}

	/**
	 * Turns null or any casing of "null" into an empty string for display and returns other values
	 * unchanged.
	 */
	public String getStr(String str) {
		if (str == null || "null".equalsIgnoreCase(str)) {
			str = "";
		}
		return str;
	}

	/**
	 * Like getStr, but substitutes "0" so that the result can be parsed as a number.
	 */
	public String getCount(String str) {
		if (str == null || "null".equalsIgnoreCase(str)) {
			str = "0";
		}
		return str;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
