/*
 * Lets a seller quote on a product. The screen shows the product details passed in the Intent,
 * fetches the store logo and the user's company name, and submits an offer. Two TextWatchers keep
 * the quantity and price fields to at most two decimals and under caps. Every edit recomputes the
 * shared totalPrice field and the displayed total from both fields. putOffer validates the inputs
 * and posts the offer using the last totalPrice. All three requests report to the single
 * asyncInterface, which tells them apart by the LOGO_WHAT, OFFER_WHAT and COMPANY_WHAT flags.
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

public class QuotedpriceActivity extends Activity {
	private ImageButton back_btn;
	private TextView title_tv, companyName_tv, productName_tv, need_tv,
			addall_tv, takeOrder_btn;
	private EditText count_edit, offerprice_edit, sellCompanyName_edit;
	private ImageView logo_img;
	private String company_name, product_name, product_count, product_id,
			store_id, totalPrice;
	/**
	 * Request flags passed to AsyncHttpUtils and handed back to asyncInterface.onSuccess, so one
	 * callback can route the store-detail, offer and company-info responses.
	 */
	private final int LOGO_WHAT = 0, OFFER_WHAT = 1, COMPANY_WHAT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quotedprice_layout);
		ExitAppliation.getInstance().addActivity(this);
		getIntentData();
		initView();
	}

	/**
	 * Reads the product extras and starts both background lookups. The value shown in need_tv
	 * comes from the Params.PRODUCT_PRICE extra. The responses arrive later in asyncInterface,
	 * which fills logo_img and the seller company field.
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		product_id = intent.getStringExtra(Params.PRODUCT_ID);
		store_id = intent.getStringExtra(Params.STORE_ID);
		product_name = intent.getStringExtra(Params.PRODUCT_NAME);
		product_count = intent.getStringExtra(Params.PRODUCT_PRICE);
		company_name = intent.getStringExtra(Params.COMPANY_NAME);
		AsyncHttpUtils.getInstence().getAsync(
				QuotedpriceActivity.this,
				LOGO_WHAT,
				"http://www.market.example/api/store/detail/" + store_id, null,
				asyncInterface);
		// The company lookup is keyed by the id from Params.getUserCompanyid, so its response
		// fills the seller name with that company.
		String companyId = Params.getUserCompanyid(QuotedpriceActivity.this);
		RequestParams requestParams = new RequestParams();
		requestParams.put("companyId", companyId);
		AsyncHttpUtils.getInstence().getAsync(
				COMPANY_WHAT, "http://www.market.example/api/company/info", requestParams,
				asyncInterface);
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_center);
		logo_img = (ImageView) findViewById(R.id.quotedprice_logoimg);
		companyName_tv = (TextView) findViewById(R.id.quotedprice_shopname);
		productName_tv = (TextView) findViewById(R.id.quotedprice_productname);
		need_tv = (TextView) findViewById(R.id.quotedprice_needquality);
		count_edit = (EditText) findViewById(R.id.quotedprice_offerunitedit);
		offerprice_edit = (EditText) findViewById(R.id.quotedprice_offerpriceedit);
		sellCompanyName_edit = (EditText) findViewById(R.id.quotedprice_companynameedit);
		addall_tv = (TextView) findViewById(R.id.quotedprice_addall);
		takeOrder_btn = (TextView) findViewById(R.id.productdetails_takeoder);
		title_tv.setText(getString(R.string.sure_offer));
		companyName_tv.setText(company_name);
		productName_tv.setText(product_name);
		need_tv.setText(product_count);
		// Each watcher reads both fields, so editing either one refreshes the total.
		count_edit.addTextChangedListener(qualityTextWatcher);
		offerprice_edit.addTextChangedListener(priceTextWatcher);
		back_btn.setOnClickListener(onClickListener);
		takeOrder_btn.setOnClickListener(onClickListener);
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.productdetails_takeoder:
				putOffer();
				break;
			}
		}
	};

	/**
	 * Upper limits applied by the watchers. A larger entry is replaced with the cap written as a
	 * double, e.g. a price of 12000 becomes "9999.0".
	 */
	private double QUALITYMAX = 9999999, PRICEMAX = 9999;
	// Keeps the price to two decimals without leading zeros, caps it and refreshes the total
	TextWatcher priceTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Cuts anything past two decimals, so "12.345" becomes "12.34". setText fires this
			// watcher again with the shortened text, and the checks below also use it.
			if (s.toString().contains(".")) {
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString().subSequence(0,
							s.toString().indexOf(".") + 3);
					offerprice_edit.setText(s);
					offerprice_edit.setSelection(s.length());
				}
			}
			// A lone "." becomes "0." with the cursor placed after the dot.
			if (s.toString().trim().substring(0).equals(".")) {
				s = "0" + s;
				offerprice_edit.setText(s);
				offerprice_edit.setSelection(2);
			}
			// A leading zero may only be followed by a dot, so "05" is reduced to "0".
			if (s.toString().startsWith("0")
					&& s.toString().trim().length() > 1
					&& !s.toString().substring(1, 2).equals(".")) {
				offerprice_edit.setText(s.subSequence(0, 1));
				offerprice_edit.setSelection(1);
			} else {
				// Finds a second dot by searching after the first one and drops the last
				// character, so typing "1.2." gives "1.2".
				if (offerprice_edit
						.getText()
						.toString()
						.indexOf(
								".",
								offerprice_edit.getText().toString()
										.indexOf(".") + 1) > 0) {
					offerprice_edit.setText(offerprice_edit.getText()
							.toString()
							.substring(0,
									offerprice_edit.getText().toString()
											.length() - 1));
					offerprice_edit.setSelection(offerprice_edit.getText()
							.toString().length());
				} else {
					DecimalFormat df = new DecimalFormat("###,###.##");
					if (!offerprice_edit.getText().toString().equals("")) {
						double price = Double.valueOf(offerprice_edit.getText()
								.toString());
						// Rewriting the field re-enters this watcher, and the total below then
						// reads the capped text.
						if (price > PRICEMAX) {
							offerprice_edit.setText(PRICEMAX + "");
						}
					}
					// totalPrice keeps the unformatted product for putOffer, while the label shows
					// it grouped and rounded to two decimals. For example, 1234 × 2.5 gives
					// totalPrice "3085.0" and label "3,085". With either field empty the label
					// shows 0 and totalPrice keeps its previous value.
					if (!offerprice_edit.getText().toString().equals("")
							&& !count_edit.getText().toString().equals("")) {
						double price = Double.valueOf(offerprice_edit.getText()
								.toString());
						double unit = Double.valueOf(count_edit.getText()
								.toString());
						totalPrice = unit * price + "";
						addall_tv.setText(df.format(unit * price) + "");
					} else {
						addall_tv.setText("0");
					}
				}
				// Moves the cursor to the end after any rewrite, so typing continues at the end of
				// the field.
				CharSequence text = offerprice_edit.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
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
	// Same input rules for the quantity, capped at QUALITYMAX
	TextWatcher qualityTextWatcher = new TextWatcher() {

		// Applies the same steps as priceTextWatcher to count_edit, with QUALITYMAX as the cap and
		// the total computed as quantity times price.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (s.toString().contains(".")) {
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString().subSequence(0,
							s.toString().indexOf(".") + 3);
					count_edit.setText(s);
					count_edit.setSelection(s.length());
				}
			}
			if (s.toString().trim().substring(0).equals(".")) {
				s = "0" + s;
				count_edit.setText(s);
				count_edit.setSelection(2);
			}
			if (s.toString().startsWith("0")
					&& s.toString().trim().length() > 1
					&& !s.toString().substring(1, 2).equals(".")) {
				count_edit.setText(s.subSequence(0, 1));
				count_edit.setSelection(1);
			} else {

				if (count_edit
						.getText()
						.toString()
						.indexOf(
								".",
								count_edit.getText().toString().indexOf(".") + 1) > 0) {
					count_edit.setText(count_edit
							.getText()
							.toString()
							.substring(
									0,
									count_edit.getText().toString().length() - 1));
					count_edit.setSelection(count_edit.getText().toString()
							.length());
				} else {
					DecimalFormat df = new DecimalFormat("###,###.##");
					if (!count_edit.getText().toString().equals("")) {
						double unit = Double.valueOf(count_edit.getText()
								.toString());
						// e.g. 20000000 is replaced with "9999999.0".
						if (unit > QUALITYMAX) {
							count_edit.setText(QUALITYMAX + "");
						}
					}
					if (!count_edit.getText().toString().equals("")
							&& !offerprice_edit.getText().toString().equals("")) {
						double unit = Double.valueOf(count_edit.getText()
								.toString());
						double price = Double.valueOf(offerprice_edit.getText()
								.toString());
						totalPrice = unit * price + "";
						addall_tv.setText(df.format(unit * price) + "");
					} else {
						addall_tv.setText("0");
					}
				}
				CharSequence text = count_edit.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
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

	/**
	 * Posts the offer only when all three fields are filled, the quantity is at least 50 and the
	 * price is above zero. The Money field is the totalPrice last computed by the watchers, not
	 * recomputed here.
	 */
	private void putOffer() {
		String sellerCompanyNmae = sellCompanyName_edit.getText().toString();
		String conunt_unit = count_edit.getText().toString();
		double count = 0;
		// An empty field counts as 0, so the checks below can compare numbers.
		if (!conunt_unit.equals("")) {
			count = Double.valueOf(count_edit.getText().toString());
		}
		String offer_price = offerprice_edit.getText().toString();
		double offerPrice = 0;
		if (!offer_price.equals("")) {
			offerPrice = Double.valueOf(offerprice_edit.getText().toString());
		}
		// The branches pick the message. Quantity 30 at price 5 shows erro_count, quantity 60 at
		// price 0 shows error_offerprice, and an empty field or quantity 30 at price 0 shows
		// error_inputs.
		if (!sellerCompanyNmae.equals("") && !conunt_unit.equals("")
				&& !offer_price.equals("") && count >= 50 && offerPrice > 0) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("ProductId", product_id);
			requestParams.put("SellerCompanyName", sellerCompanyNmae);
			requestParams.put("Price", offer_price);
			requestParams.put("Quality", conunt_unit);
			requestParams.put("Money", totalPrice);
			AsyncHttpUtils.getInstence().postAsync(
					QuotedpriceActivity.this, OFFER_WHAT,
					"http://www.market.example/api/Order/Sell", requestParams,
					asyncInterface);
		} else if (!sellerCompanyNmae.equals("") && !conunt_unit.equals("")
				&& !offer_price.equals("") && count < 50 && offerPrice > 0) {
			ToastTip.showToast(QuotedpriceActivity.this,
					getString(R.string.erro_count));
		} else if (!sellerCompanyNmae.equals("") && !conunt_unit.equals("")
				&& !offer_price.equals("") && count >= 50 && offerPrice == 0) {
			ToastTip.showToast(QuotedpriceActivity.this,
					getString(R.string.error_offerprice));
		} else {
			ToastTip.showToast(QuotedpriceActivity.this,
					getString(R.string.error_inputs));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Shared callback for all three requests. onError does nothing, so a failed request leaves the
	 * screen unchanged.
	 */
	AsyncInterface asyncInterface = new AsyncInterface() {
		@Override
		public void onSuccess(int flag, String msg, Header[] headers) {
			switch (flag) {
			case OFFER_WHAT:
				DialogTool.dissDialog();
				try {
					JSONObject jsonObject = new JSONObject(msg);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					String entity = jsonObject.optString("entity");
					// Code "1" opens the order list with ORDER_STATUE "1" and closes this screen.
					// The server message is shown as a toast whatever the code.
					if (code.equals("1")) {
						Intent details_Intent = new Intent(
								QuotedpriceActivity.this, MyOderActivity.class);
						details_Intent.putExtra(Params.ORDER_STATUE, "1");
						startActivity(details_Intent);
						finish();
					}
					ToastTip.showToast(QuotedpriceActivity.this, message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case LOGO_WHAT:
				try {
					JSONObject jsonObject = new JSONObject(msg);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					JSONObject entityObject = jsonObject
							.optJSONObject("entity");
					// The logo value is a path appended to the image host. Without code "1" or an
					// entity, the image view is left unchanged.
					if (code.equals("1") && entityObject != null) {
						String logo = entityObject.optString("logo");
						LoadingImgUtil.loadimgAnimateOption("http://img.market.example"
								+ logo, logo_img);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case COMPANY_WHAT:
				try {
					JSONObject jsonObject = new JSONObject(msg);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					JSONObject entityObject = jsonObject
							.optJSONObject("entity");
					// A returned name is stored under Params.COMPANYISRZ and locks the seller name
					// field, so the offer goes out under that name. A success without an entity
					// stores an empty string instead and leaves the field editable.
					if (code.equals("1")) {
						SharedPreferences spf = QuotedpriceActivity.this
								.getSharedPreferences(Params.XBMT_COOKIE,
										MODE_PRIVATE);
						SharedPreferences.Editor editor = spf.edit();
						if (entityObject != null) {
							String name = entityObject.optString("name");
							sellCompanyName_edit.setText(name);
							sellCompanyName_edit.setEnabled(false);
							editor.putString(Params.COMPANYISRZ, name);
							editor.commit();
						} else {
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
		public void onError(int flag, int erroCode) {

		}
	};
}
