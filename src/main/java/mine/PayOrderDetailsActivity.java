/*
 * Loads one payment slip by its id and fills the detail screen with its number, date, amount,
 * method, payer, bank details, remark and attached bill images. The UPDOWN_STREAM extra picks the
 * upstream or downstream detail endpoint. It also decides which company id is compared with the
 * user's to show or hide the bill section. Tapping a bill opens its image in
 * PicturePreviewActivity, and a loading dialog stays up until the request succeeds or fails.
 */
package mine;

import adapters.BillListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarex.panyun.R;

import infos.BillInfo;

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
 * 付款单详情页
 */
public class PayOrderDetailsActivity extends Activity{
	private TextView title_tv;
	private ImageButton back_btn;
	private TextView payId_tv, date_tv, price_tv;
	private TextView way_tv, person_tv ;
	private TextView payer_tv, payerBank_tv, receiver_tv, receiverBank_tv;
	private TextView remark_tv ;
	private ListView billListView;
	
	private String payId;
	/**
	 * Holds the UPDOWN_STREAM extra; only an exact UPSTREAM_VALUE counts as upstream, so any other
	 * value, including null, is treated as downstream.
	 */
	private String updown;
	
	private final int DETAILS_WHAT = 0;
	/**
	 * Shared with billListAdapter and filled from the response's bill array.
	 */
	private List<BillInfo> billList = new ArrayList<>();
	private BillListAdapter billListAdapter;

	private LinearLayout billList_layout;

  /**
   * Read in onCreate after getData starts the request but compared in onSuccess, so it relies on
   * the response arriving after onCreate finishes.
   */
  private String userCompanyid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.payorderdetails_layout);
		ExitAppliation.getInstance().addActivity(this);
		
		// Dismissed in both onSuccess and onError, so the dialog closes whatever the outcome.
		DialogTool.showDialog(this, "");

		initView();
		
		getData();
		
		billListAdapter = new BillListAdapter(this, billList);
		billListView.setAdapter(billListAdapter);

    userCompanyid = Params.getUserCompanyid(this);
	}
	
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_center);
		payId_tv = (TextView) findViewById(R.id.payorder_number);
		date_tv = (TextView) findViewById(R.id.payorder_date);
		price_tv = (TextView) findViewById(R.id.payorder_price);
		
		way_tv = (TextView) findViewById(R.id.payorder_way);
		person_tv = (TextView) findViewById(R.id.payorder_people);
		
		payer_tv = (TextView) findViewById(R.id.pay_payer);
		payerBank_tv = (TextView) findViewById(R.id.pay_payerbank);
		receiver_tv = (TextView) findViewById(R.id.pay_receiver);
		receiverBank_tv = (TextView) findViewById(R.id.pay_receiverbank);
		
		remark_tv = (TextView) findViewById(R.id.payorder_remark);
		
		billList_layout = (LinearLayout) findViewById(R.id.pay_billList_layout);
        title_tv.setText(getString(R.string.pay_order));

        back_btn.setOnClickListener(onClickListener);
        
        billListView = (ListView) findViewById(R.id.payorder_initbilllist);
		billListView.setOnItemClickListener(onItemClickListener);
	}
	
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			// position indexes directly into billList, the same list the adapter shows.
			BillInfo billInfo = billList.get(position);
			Intent intent = new Intent(PayOrderDetailsActivity.this, PicturePreviewActivity.class);
			intent.putExtra(Params.URL, billInfo.getImg());
			startActivity(intent);
		}
	};
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private void getData() {
		Intent intent = getIntent();
		payId = intent.getStringExtra(Params.PAY_ID);
		updown = intent.getStringExtra(Params.UPDOWN_STREAM);

    String payDetails;
    // Chooses the endpoint, and payId is appended directly to it.
    if(Params.UPSTREAM_VALUE.equals(updown)){
      payDetails = "http://www.app-server.example/api/order/pay/detail/";
    }else{
      payDetails = "http://www.app-server.example/api/order/downpay/detail/";
    }
		
		AsyncHttpUtils
				.getInstence()
				.getAsync(
						this,
						DETAILS_WHAT,
						payDetails+payId, null,
						asyncInterface);
	}
	
	AsyncInterface asyncInterface = new AsyncInterface() {
		
		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			switch (what) {
			case DETAILS_WHAT:
        // Closed before parsing, so a parse failure does not leave the dialog showing.
        DialogTool.dissDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					JSONObject entityObject = jsonObject.optJSONObject("entity");
					// When the code is not "1" or entity is missing, nothing is filled in and no
					// message is shown, so the views keep their layout contents.
					if (code.equals("1")&& entityObject != null) {
						String paynumber = entityObject.optString("paynumber");
						String paytime = entityObject.optString("publishtime");
						String payvolume = entityObject.optString("payvolume");
						String paymethodname = entityObject.optString("paymethodname");
						String payer = entityObject.optString("payer");
						String remark = entityObject.optString("remark");
            
            // 上游核对卖方单位、下游核对买方单位，决定是否显示单据资料（管理员总是显示）
						if(Params.UPSTREAM_VALUE.equals(updown)){
              String sellerCompanyId = entityObject.optString("sellercompanyid");
              if(userCompanyid.equals(sellerCompanyId)
                || "1".equals(Params.getUserIsadmin(PayOrderDetailsActivity.this))){//验证上游单位权限
                billList_layout.setVisibility(View.VISIBLE);
              } else {
                billList_layout.setVisibility(View.GONE);
              }
            } else {
              String buyerCompanyId = entityObject.optString("buyercompanyid");
              if(userCompanyid.equals(buyerCompanyId)
                || "1".equals(Params.getUserIsadmin(PayOrderDetailsActivity.this))){//验证下游单位权限
                billList_layout.setVisibility(View.VISIBLE);
              } else {
                billList_layout.setVisibility(View.GONE);
              }
            }

						payId_tv.setText(paynumber);
						// Reformats the publish time from the "yyyy-MM-dd HH:mm:ss" pattern to
						// "yyyy/MM/dd", dropping the time of day.
						date_tv.setText(DateUtil.formatDateStr(paytime, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd"));
						// The raw volume goes through MyTool.getCount, is parsed as a double and
						// is then formatted by toThousandDecimal for display.
						price_tv.setText(MyTool.toThousandDecimal(Double.valueOf(MyTool.getCount(payvolume))));
						way_tv.setText(getString(R.string.pay_way)+paymethodname);
						person_tv.setText(getString(R.string.pay_men)+payer);
						remark_tv.setText(MyTool.getStr(remark));



						// These four fall back to an empty string when the key is absent, so
						// missing party or bank details show blank.
						payer_tv.setText(entityObject.optString("payname", ""));
						payerBank_tv.setText(entityObject.optString("paybank", ""));
						receiver_tv.setText(entityObject.optString("receivename", ""));
						receiverBank_tv.setText(entityObject.optString("receivebank", ""));
						
						JSONArray billArray = entityObject.optJSONArray("bill");
						if (billArray!=null) {
							List<BillInfo> child_list = new ArrayList<BillInfo>();
							for (int i = 0; i < billArray.length(); i++) {
								JSONObject billObject = billArray.optJSONObject(i);
								
								BillInfo billInfo = new BillInfo();
								// Numbers the bills from 1, so a first bill named X shows as
								// "1.X".
								billInfo.setName((i+1)+"."+billObject.optString("name"));
								// Each bill url is a path appended to the image host, giving the
								// full address that the item click later opens.
								billInfo.setImg("http://img.app-server.example".concat(billObject.optString("url")));  //图片地址的拼接
								
								child_list.add(billInfo);
							}
							billList.addAll(child_list);
							billListAdapter.notifyDataSetChanged();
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
      // On failure only the dialog is dismissed; the screen keeps its empty fields and nothing
      // retries.
      DialogTool.dissDialog();
		}
	};
	
  @Override 
  public void onBackPressed() { 
  	super.onBackPressed(); 
  	
  	finish(); 
  }
}
