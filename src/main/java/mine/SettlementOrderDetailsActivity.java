/*
 * Shows the details of one settlement order, fetched from the server by the settlement id passed
 * in the launching Intent. onCreate wires the views, then getData adds a header row to the quality
 * list and starts an asynchronous GET whose endpoint depends on the up/down-stream flag. The
 * asyncInterface callback parses the JSON reply, fills the text views, appends product attribute
 * rows and bill rows to the two list adapters, and decides whether the bill section is visible.
 * Tapping a bill opens its image in a preview screen, and the delivery link opens the delivery
 * list for the same settlement.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
 * 结算单详情
 */
public class SettlementOrderDetailsActivity extends Activity {

	/**
	 * Wraps the bill list; the callback hides or shows it depending on which company the user
	 * belongs to.
	 */
	private LinearLayout billList_layout;
	private ImageButton back_btn;
	private RelativeLayout linkDeli_lay;

	private TextView title_tv;
	private TextView settlementnum_tv;
	private TextView date_tv;
	private TextView allvolem_tv;
	private TextView price_tv;
	private TextView money_tv;
	private TextView range_tv;
	private TextView way_tv;
	private TextView count_tv;
	private TextView servicemount_tv;
	private TextView transprice_tv;
	private TextView transamount_tv;
	private TextView remark_tv;
	// 数据
	private String settlementId;
	private String orderId;
	/**
	 * Selects the endpoint, the company field checked for bill visibility, and whether the service
	 * fee gets a minus sign.
	 */
	private String updown;
	private ListView quality_listview;
	private ProductQualityAdapter productQualityAdapter;
	/**
	 * Backing list for productQualityAdapter; index 0 is always the header row added in getData,
	 * and attribute rows from the reply follow it.
	 */
	private List<QualityInfo> list = new ArrayList<QualityInfo>();
	/**
	 * Backing list for billListAdapter; item clicks index into it by position, so it must stay in
	 * the same order as the adapter shows.
	 */
	private List<BillInfo> billList = new ArrayList<BillInfo>();
	private BillListAdapter billListAdapter;

	private ListView billListView;
	/**
	 * Request code passed to getAsync and matched again in onSuccess to route the reply.
	 */
	private final int DETAILS_WHAT = 0;

	private String userCompanyid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.settlementorderdetails_layout);
		ExitAppliation.getInstance().addActivity(this);
		// The loading dialog is dismissed by the callback on both success and error.
		DialogTool.showDialog(this, "");
		initView();
		// The request starts here, but the callback uses productQualityAdapter, billListAdapter
		// and userCompanyid, which are assigned only below, so those assignments must finish
		// before any reply is handled.
		getData();
		productQualityAdapter = new ProductQualityAdapter(this, list);
		quality_listview.setAdapter(productQualityAdapter);

		billListAdapter = new BillListAdapter(SettlementOrderDetailsActivity.this, billList);
		billListView.setAdapter(billListAdapter);
		// Compared with the seller or buyer company id in the reply to decide whether the bill
		// list is shown.
		userCompanyid = Params.getUserCompanyid(SettlementOrderDetailsActivity.this);

	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_center);

		settlementnum_tv = (TextView) findViewById(R.id.settlementorderdetails_number);
		date_tv = (TextView) findViewById(R.id.settlementorderdetails_date);
		allvolem_tv = (TextView) findViewById(R.id.settlementorderdetails_allvolume);
		price_tv = (TextView) findViewById(R.id.settlementorderdetails_price);
		money_tv = (TextView) findViewById(R.id.settlementorderdetails_volume);
		range_tv = (TextView) findViewById(R.id.settlementorderdetails_range);
		way_tv = (TextView) findViewById(R.id.settlementorderdetails_way);
		count_tv = (TextView) findViewById(R.id.settlementorderdetails_settlcount);
		transprice_tv = (TextView) findViewById(R.id.settlementorderdetails_transprice);
		transamount_tv = (TextView) findViewById(R.id.settlementorderdetails_transamount);
		servicemount_tv = (TextView) findViewById(R.id.settlementorderdetails_servicemount);
		quality_listview = (ListView) findViewById(R.id.settlementorderdetails_qualitylist);
		billList_layout = (LinearLayout) findViewById(R.id.settle_billList_layout);
		remark_tv = (TextView) findViewById(R.id.settle_remark);

		linkDeli_lay = (RelativeLayout) findViewById(R.id.link_delivery);
		linkDeli_lay.setOnClickListener(linkDeliListener);

		title_tv.setText(getString(R.string.settlement_order));
		back_btn.setOnClickListener(onClickListener);

		billListView = (ListView) findViewById(R.id.settlorder_initbilllist);
		billListView.setOnItemClickListener(onItemClickListener);
	}

	private void getData() {
		Intent intent = getIntent();
		settlementId = intent.getStringExtra(Params.SETTLEMENT_ID);

		// Header row naming the two columns; it is added before any server data, so attribute rows
		// always come after it.
		QualityInfo qualityInfo_name = new QualityInfo();
		qualityInfo_name.setName(getString(R.string.index));
		qualityInfo_name.setValue(getString(R.string.prevalue));
		list.add(qualityInfo_name);

		updown = intent.getStringExtra(Params.UPDOWN_STREAM);
		String settleDetails;
		// The constant is the receiver of equals, so a missing (null) flag does not throw and
		// selects the downstream endpoint.
		if (Params.UPSTREAM_VALUE.equals(updown)) {
			settleDetails = "https://www.shop.example/api/order/settlement/detail/";
		} else {
			settleDetails = "https://www.shop.example/api/order/downsettlement/detail/";
		}

		// The settlement id is appended to the chosen base path to form the detail URL.
		AsyncHttpUtils.getInstence().getAsync(this, DETAILS_WHAT, settleDetails + settlementId, null, asyncInterface);

	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position maps directly into billList, since the adapter shows that list with no
			// extra rows.
			BillInfo billInfo = billList.get(position);
			Intent intent = new Intent(SettlementOrderDetailsActivity.this, PicturePreviewActivity.class);
			intent.putExtra(Params.URL, billInfo.getImg());
			startActivity(intent);
		}
	};

	View.OnClickListener linkDeliListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SettlementOrderDetailsActivity.this, DeliveryLinkListActivity.class);
			intent.putExtra(Params.SETTLEMENT_ID, settlementId);
			intent.putExtra(Params.UPDOWN_STREAM, updown);
			startActivity(intent);
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * 网络数据回调
	 */
	AsyncInterface asyncInterface = new AsyncInterface() {

		// Only a code of "1" with a non-null entity object fills the screen; any other reply just
		// dismisses the dialog and leaves the views empty.
		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			switch (what) {
			case DETAILS_WHAT:
				Log.i("settleInfo", result);
				// Dismissed before parsing so the dialog closes even if parsing throws.
				DialogTool.dissDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					jsonObject.optString("message");
					JSONObject entityObject = jsonObject.optJSONObject("entity");
					if (code.equals("1") && entityObject != null) {
						orderId = entityObject.optString("orderid");// 订单id
						String settlementnumber = entityObject.optString("settlementnumber");// 结算单号
						String settlementtime = entityObject.optString("publishtime");// 结算时间
						// Numeric fields pass through MyTool.getCount and then Double.valueOf
						// before being formatted with thousand separators.
						double settlementcount = Double.valueOf(MyTool.getCount(entityObject.optString("settlementcount")));// 结算数量
						double settlementprice = Double.valueOf(MyTool.getCount(entityObject.optString("settlementprice")));// 结算单价
						String totalvolume = entityObject.optString("totalvolume");// 合计金额
						double settlementvolume = Double.valueOf(MyTool.getCount(entityObject.optString("settlementvolume")));// 本次结算金额
						// Both ends of the period are converted from the server format to
						// yyyy/MM/dd and joined by a separator character into one string.
						String settlementrange = DateUtil.formatDateStr(entityObject.optString("settlebegindate"), "yyyy-MM-dd HH:mm:ss",
								"yyyy/MM/dd").concat("\u81f3").concat(DateUtil.formatDateStr(entityObject.optString("settleenddate"), "yyyy-MM-dd HH:mm:ss",
								"yyyy/MM/dd"));// 结算周期
						String settlementmethodname = entityObject.optString("settlementmethodname");// 结算方式
						entityObject.optString("settlementor");

						String remark = entityObject.optString("remark");// 备注

						/* 根据买卖方企业id与本地企业id及管理员身份决定是否显示提单列表 */
						if (Params.UPSTREAM_VALUE.equals(updown)) {
							String sellerCompanyId = entityObject.optString("sellercompanyid");// 卖方企业id
							if (userCompanyid.equals(sellerCompanyId) || ("1").equals(Params.getUserIsadmin(SettlementOrderDetailsActivity.this))) {
								billList_layout.setVisibility(View.VISIBLE);
							} else {
								billList_layout.setVisibility(View.GONE);
							}
						} else {
							String buyerCompanyId = entityObject.optString("buyercompanyid");// 买方企业id
							if (userCompanyid.equals(buyerCompanyId) || ("1").equals(Params.getUserIsadmin(SettlementOrderDetailsActivity.this))) {
								billList_layout.setVisibility(View.VISIBLE);
							} else {
								billList_layout.setVisibility(View.GONE);
							}
						}

						// A missing sku array leaves only the header row in the quality list.
						JSONArray skuArray = entityObject.optJSONArray("sku");
						if (skuArray != null) {
							List<QualityInfo> child_list = new ArrayList<QualityInfo>();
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
							// Rows are appended rather than replacing the list, so they follow the
							// header row; the adapter is notified after all are added.
							list.addAll(child_list);
							productQualityAdapter.notifyDataSetChanged();
						}

						JSONArray billArray = entityObject.optJSONArray("bill");
						if (billArray != null) {
							List<BillInfo> child_list = new ArrayList<BillInfo>();
							for (int i = 0; i < billArray.length(); i++) {
								JSONObject billObject = billArray.optJSONObject(i);
								BillInfo billInfo = new BillInfo();
								// Names are numbered from 1, so the second bill named "Invoice" is
								// shown as "2.Invoice".
								billInfo.setName((i + 1) + "." + billObject.optString("name"));
								// The url field is a relative path that is appended to the image
								// host, and that full address is what the item click passes to the
								// preview screen.
								billInfo.setImg("https://img.shop.example".concat(billObject.optString("url")));

								child_list.add(billInfo);
							}
							billList.addAll(child_list);
							billListAdapter.notifyDataSetChanged();
						}

						settlementnum_tv.setText(settlementnumber);
						date_tv.setText(DateUtil.formatDateStr(settlementtime, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd"));
						allvolem_tv.setText(MyTool.toThousandDecimal(Double.valueOf(MyTool.getCount(totalvolume))));
						price_tv.setText(MyTool.toThousandDecimal(settlementprice));
						money_tv.setText(MyTool.toThousandDecimal(settlementvolume));
						range_tv.setText(settlementrange);
						way_tv.setText(new StringBuilder().append(getString(R.string.settlement_way)).append(settlementmethodname).toString());
						count_tv.setText(MyTool.toThousandDecimal(settlementcount));

						remark_tv.setText(MyTool.getStr(remark));

						String nTransportUnitprice = entityObject.optString("transportunitprice");// 运费单价
						String nTransportPrice = entityObject.optString("transportprice");// 运费金额
						String nServicePrice = entityObject.optString("serviceprice");// 服务费

						transprice_tv.setText(MyTool.toThousandDecimal(Double.valueOf(MyTool.getCount(nTransportUnitprice))));
						transamount_tv.setText(MyTool.toThousandDecimal(Double.valueOf(MyTool.getCount(nTransportPrice))));
						double servicevolume = Double.valueOf(MyTool.getCount(nServicePrice));
						// A flag value of "0" shows the service fee as a deduction: a fee of 1200
						// is shown as the formatted amount with a leading "-".
						if ("0".equals(updown)) {
							servicemount_tv.setText("-" + MyTool.toThousandDecimal(servicevolume));
						} else {
							servicemount_tv.setText(MyTool.toThousandDecimal(servicevolume));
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
			DialogTool.dissDialog();
		}
	};

}
