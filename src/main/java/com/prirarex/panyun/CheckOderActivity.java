/*
 * Order confirmation screen. It takes product, store and price details from the launching intent,
 * sends two GETs (store logo and the user's company info) and fills in the form. A TextWatcher on
 * the quantity field cleans up what the user types and recomputes totalPrice. postOrder later
 * sends that total, after checking the buyer name and that the quantity is at least MIN. All three
 * replies arrive in asyncInterface, told apart by their what code; a successful order opens
 * MyOderActivity and closes this screen.
 */
package com.prirarex.panyun;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;

import mine.MyOderActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.ExitAppliation;
import utils.LoadingImgUtil;
import utils.Params;
import utils.ToastTip;

public class CheckOderActivity extends Activity {
	private TextView title_tv;
	private ImageButton back_btn;
	private ImageView logo_img;
	private TextView companyName_tv;
	private TextView productName_tv;
	private TextView price_tv;
	private EditText count_edit;
	private EditText buyCompanyName_edit;
	private TextView addall_tv;
	private TextView takeOrder_btn;
	/**
	 * totalPrice is written only by the quantity watcher, so it stays null until a quantity has
	 * been typed.
	 */
	private String product_id,store_id,company_name,product_name,product_price,totalPrice;
	/**
	 * Request codes echoed back as what in asyncInterface to select the matching case.
	 */
	private final int LOGO_WHAT = 0,ORDER_WHAT=1,COMPANY_WHAT=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkorder_layout);
		ExitAppliation.getInstance().addActivity(this);
		getIntentData();
		initView();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		product_id = intent.getStringExtra(Params.PRODUCT_ID);
		store_id = intent.getStringExtra(Params.STORE_ID);
		product_name = intent.getStringExtra(Params.PRODUCT_NAME);
		product_price = intent.getStringExtra(Params.PRODUCT_PRICE);
		company_name = intent.getStringExtra(Params.COMPANY_NAME);
		// Fetches the store detail only to load its logo; the reply is handled under LOGO_WHAT.
		AsyncHttpUtils.getInstence().getAsync(this, LOGO_WHAT, "http://www.trade-site.example/api/store/detail/"+store_id, null, asyncInterface);
		
		String companyId = Params.getUserCompanyid(CheckOderActivity.this);
		RequestParams requestParams = new RequestParams();
		requestParams.put("companyId", companyId);
		// Fetches the user's company so the buyer name can be filled in and locked under
		// COMPANY_WHAT.
		AsyncHttpUtils.getInstence().getAsync(COMPANY_WHAT, "http://www.trade-site.example/api/company/info", requestParams, asyncInterface);
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_center);
		logo_img = (ImageView) findViewById(R.id.checkorder_logoimg);
		companyName_tv = (TextView) findViewById(R.id.checkorder_shopname);
		productName_tv = (TextView) findViewById(R.id.checkorder_productname);
		price_tv = (TextView) findViewById(R.id.checkorder_productprice);
		count_edit = (EditText) findViewById(R.id.checkorder_unitedit);
		buyCompanyName_edit = (EditText) findViewById(R.id.checkorder_companynameedit);
		addall_tv = (TextView) findViewById(R.id.checkorder_addall);
		takeOrder_btn = (TextView) findViewById(R.id.productdetails_takeoder);
		title_tv.setText(getString(R.string.sure_order));
		companyName_tv.setText(company_name);
		productName_tv.setText(product_name);
		price_tv.setText(product_price);
		// The watcher parses product_price with Double.valueOf, so the price extra must be numeric
		// once a quantity is entered.
		count_edit.addTextChangedListener(textWatcher);
		back_btn.setOnClickListener(onClickListener);
		takeOrder_btn.setOnClickListener(onClickListener);
	}

	private void postOrder(){
		
		String  buyerCompanyName = buyCompanyName_edit.getText().toString();
		String conunt_unit = count_edit.getText().toString();
		// count stays 0 when the field is empty, which sends that case to one of the toast
		// branches below.
		double count = 0;
		if (!conunt_unit.equals("")) {
			count = Double.valueOf(count_edit.getText().toString());
		}
		// Example: buyer name filled and quantity "60" posts the order; "30" shows the count
		// error; an empty name shows the input error.
		if (!buyerCompanyName.equals("") && !conunt_unit.equals("")&&count>=MIN) {
			DialogTool.showDialog(this, "");
			RequestParams requestParams = new RequestParams();
			requestParams.put("ProductId", product_id);
			requestParams.put("BuyerCompanyName", buyerCompanyName);
			// Money is the unformatted product from the watcher, e.g. "150.0" for 60 units at 2.5.
			requestParams.put("Money", totalPrice);
			requestParams.put("Price", product_price);
			requestParams.put("Quality", conunt_unit);
			AsyncHttpUtils.getInstence().postAsync(this, ORDER_WHAT, "http://www.trade-site.example/api/Order/buy", requestParams, asyncInterface);
		}else if (!buyerCompanyName.equals("") && !String.valueOf(count).equals("")&&count<MIN){
			ToastTip.showToast(this, getString(R.string.erro_count));
		}else {
			ToastTip.showToast(this, getString(R.string.error_inputs));
		}
	}
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.productdetails_takeoder:
				postOrder();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * MIN is checked only when the order is submitted; MAX is enforced while typing.
	 */
	private double MIN = 50,MAX=9999999;//数量设置在50-9999999之间。
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Trims to two decimals: "12.345" has the dot at 2 and length 6, so 6-1-2=3>2 and it
			// is cut to substring(0,5)="12.34". setText runs this watcher again with the shorter
			// text.
			if (s.toString().contains(".")) {
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString().subSequence(0,
							s.toString().indexOf(".") + 3);
					count_edit.setText(s);
					count_edit.setSelection(s.length());
				}
			}
			// A lone "." becomes "0.", and the cursor is placed after both characters.
			if (s.toString().trim().substring(0).equals(".")) {
				s = "0" + s;
				count_edit.setText(s);
				count_edit.setSelection(2);
			}

			// A leading zero not followed by a dot keeps only the first character: "05" becomes
			// "0".
			if (s.toString().startsWith("0")
					&& s.toString().trim().length() > 1
					&& !s.toString().substring(1, 2).equals(".")) {
				count_edit.setText(s.subSequence(0, 1));
				count_edit.setSelection(1);
			} else {
				// A second dot is detected by searching after the first one, and the last
				// character is dropped: "1.2." becomes "1.2".
				if (count_edit.getText().toString()
						.indexOf(".", count_edit.getText().toString().indexOf(".") + 1) > 0) {
					count_edit
							.setText(count_edit
									.getText()
									.toString()
									.substring(
											0,
											count_edit.getText().toString()
													.length() - 1));
					count_edit.setSelection(count_edit.getText()
							.toString().length());
				}else {
					// Example: 1234.5 units times price 1 shows "1,234.5"; the pattern groups
					// thousands and keeps at most two decimals.
					DecimalFormat df = new DecimalFormat("###,###.##");
					if (!count_edit.getText().toString().equals("")) {
						double unit = Double.valueOf(count_edit.getText().toString());
						// A quantity over MAX is replaced in the field by MAX, which runs this
						// watcher again with the new text.
						if (unit>MAX) {
							count_edit.setText(""+MAX);
						}
						double price = Double.valueOf(product_price);
						totalPrice = unit*price+"";
						addall_tv.setText(df.format(unit*price)+"");
					}else {
						addall_tv.setText("0");
					}
				}
				// Programmatic setText calls move the cursor, so it is put back at the end of the
				// text.
				CharSequence charSequence = count_edit.getText();
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		
		}

	};
	AsyncInterface asyncInterface = new AsyncInterface() {

		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			switch (what) {
			case LOGO_WHAT:
				Log.i("details", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					JSONObject entityObject = jsonObject.optJSONObject("entity");
					// The logo is a path relative to the image host; nothing is loaded unless code
					// is "1" and an entity is present.
					if (code.equals("1")&&entityObject!=null) {
						String logo = entityObject.optString("logo");
						LoadingImgUtil.loadimgAnimateOption("http://img.trade-site.example"+logo, logo_img);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case ORDER_WHAT:
				DialogTool.dissDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					String entity = jsonObject.optString("entity");
					// On success this opens the order list with status "1" and closes this screen;
					// the server message is toasted whether or not the order succeeded.
					if (code.equals("1")) {
						Intent details_Intent = new Intent(CheckOderActivity.this,
								MyOderActivity.class);
						details_Intent.putExtra(Params.ORDER_STATUE, "1");
						startActivity(details_Intent);
						finish();
					}
					ToastTip.showToast(CheckOderActivity.this, message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case COMPANY_WHAT:
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					JSONObject entityObject = jsonObject.optJSONObject("entity");
					// The company name is cached in preferences under COMPANYISRZ (an empty string
					// when there is no entity). The buyer field is filled and disabled so the
					// order uses that name.
					if (code.equals("1")) {
						SharedPreferences sharedPreferences = CheckOderActivity.this.getSharedPreferences(Params.XBMT_COOKIE,
								Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						if (entityObject!=null) {
							String name = entityObject.optString("name");
							buyCompanyName_edit.setText(name);
							buyCompanyName_edit.setEnabled(false);
							editor.putString(Params.COMPANYISRZ, name);
							editor.commit();
						}else {
							editor.putString(Params.COMPANYISRZ, "");
							editor.commit();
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
	/**
	 * Closes this screen when back is pressed.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
