/*
 * Final step of publishing a listing. It takes the category, its value, delivery place, a
 * put-or-get flag and a list of quality attributes from the Intent, asks for a contact name and
 * phone, and posts everything to one endpoint. A flag of "0" sends the value as Price and opens
 * MyProductActivity on success. Any other flag sends it as Quantity and opens MyBuyActivity. The
 * loading dialog shown before the post is dismissed in both onSuccess and onError.
 */
package com.prirarex.panyun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;

import infos.PutProductQualityInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import mine.MyBuyActivity;
import mine.MyProductActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.ExitAppliation;
import utils.Params;
import utils.ToastTip;

public class SurePutActivity extends Activity {
	private ImageButton back_btn;
	private TextView title_tv, commit_btn;
	private EditText name_edit, tel_edit;
	private String categoryId, categoryName, categoryValue, flag,
			categoryPlace;
	private final int POSTDATA_WHAT = 0;
	/**
	 * Attributes received from the previous screen, sent with the form as indexed
	 * UserPublicOtherInfo entries.
	 */
	List<PutProductQualityInfo> get_list = new ArrayList<PutProductQualityInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sureput_layout);
		ExitAppliation.getInstance().addActivity(this);
		initView();
		getDatas();
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_center);
		name_edit = (EditText) findViewById(R.id.sureput_contactsedite);
		tel_edit = (EditText) findViewById(R.id.sureput_teledite);
		commit_btn = (TextView) findViewById(R.id.sureput_commit);
		title_tv.setText(getString(R.string.sure_put));
		back_btn.setOnClickListener(onClickListener);
		commit_btn.setOnClickListener(onClickListener);
	}

	/**
	 * The quality list arrives inside a Bundle stored under Params.CATEGORY_QUALITYLIST, which
	 * holds a Serializable collection under that same key. The cast to a collection of
	 * PutProductQualityInfo is unchecked.
	 */
	private void getDatas() {
		Intent intent = getIntent();
		categoryId = intent.getStringExtra(Params.CATEGORYID);
		categoryName = intent.getStringExtra(Params.CATEGORYNAME);
		categoryValue = intent.getStringExtra(Params.CATEGORY_PRICE_OR_COUNT);
		categoryPlace = intent.getStringExtra(Params.CATEGORYPLACE);
		flag = intent.getStringExtra(Params.CATEGORY_PUT_OR_GET);
		Bundle bundle = intent.getBundleExtra(Params.CATEGORY_QUALITYLIST);
		get_list.addAll((Collection<PutProductQualityInfo>) bundle
				.getSerializable(Params.CATEGORY_QUALITYLIST));
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.sureput_commit:
				commitData();
				break;
			}
		}
	};

	private void commitData() {
		String contact = name_edit.getText().toString();
		String tel = tel_edit.getText().toString();
		// The contact must be non-empty, and the phone is checked only by length: exactly 11
		// characters, whether digits or not.
		if (!contact.equals("") && tel.length() == 11) {
			DialogTool.showDialog(SurePutActivity.this, "");
			// flag is compared as a string, and only "0" takes this Price branch. The same flag is
			// sent as Type, so the server receives the same choice.
			if (flag.equals("0")) {
				Log.i("flag", "销售");
				RequestParams requestParams = new RequestParams();
				requestParams.put("CategoryId", categoryId);
				requestParams.put("Name", categoryName);
				requestParams.put("Price", categoryValue);
				requestParams.put("Type", flag);
				requestParams.put("deliveryaddress", categoryPlace);
				requestParams.put("Contact", contact);
				requestParams.put("Phone", tel);
				// Each attribute i becomes five fields. For example, two attributes fill
				// UserPublicOtherInfo[0].AttributeId through
				// UserPublicOtherInfo[1].AttributeGroupName.
				for (int i = 0; i < get_list.size(); i++) {
					PutProductQualityInfo info = get_list.get(i);
					requestParams.put("UserPublicOtherInfo[" + i + "].AttributeId", info.getId());
					requestParams.put("UserPublicOtherInfo[" + i + "].Name", info.getName());
					requestParams.put("UserPublicOtherInfo[" + i + "].Value", info.getValue());
					requestParams.put("UserPublicOtherInfo[" + i + "].AttributeGroupId", info.getAttributegroupid());
					requestParams.put("UserPublicOtherInfo[" + i + "].AttributeGroupName", info.getAttributegroupname());
				}
				AsyncHttpUtils.getInstence().postAsync(
						SurePutActivity.this, POSTDATA_WHAT,
						"https://www.market.example/api/my/product/public", requestParams,
						asyncInterface);

			} else {
				Log.i("flag", "采购");
				// Builds the same form as the branch above, except that categoryValue goes out as
				// Quantity instead of Price.
				RequestParams requestParams = new RequestParams();
				requestParams.put("CategoryId", categoryId);
				requestParams.put("Name", categoryName);
				requestParams.put("Quantity", categoryValue);
				requestParams.put("Type", flag);
				requestParams.put("deliveryaddress", categoryPlace);
				requestParams.put("Contact", contact);
				requestParams.put("Phone", tel);
				for (int i = 0; i < get_list.size(); i++) {
					PutProductQualityInfo info = get_list.get(i);
					requestParams.put("UserPublicOtherInfo[" + i + "].AttributeId", info.getId());
					requestParams.put("UserPublicOtherInfo[" + i + "].Name", info.getName());
					requestParams.put("UserPublicOtherInfo[" + i + "].Value", info.getValue());
					requestParams.put("UserPublicOtherInfo[" + i + "].AttributeGroupId", info.getAttributegroupid());
					requestParams.put("UserPublicOtherInfo[" + i + "].AttributeGroupName", info.getAttributegroupname());
				}
				AsyncHttpUtils.getInstence().postAsync(
						SurePutActivity.this, POSTDATA_WHAT,
						"https://www.market.example/api/my/product/public", requestParams,
						asyncInterface);
			}
		} else {
			ToastTip.showToast(SurePutActivity.this,
					getString(R.string.error_inputs));
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Single response handler, where POSTDATA_WHAT is the only flag used.
	 */
	AsyncInterface asyncInterface = new AsyncInterface() {
		@Override
		public void onSuccess(int what, String msg, Header[] headers) {
			switch (what) {
			case POSTDATA_WHAT:
				DialogTool.dissDialog();
				Log.i("result",msg);
				try {
					JSONObject jsonObject = new JSONObject(msg);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					// Code "1" opens the list matching flag with PUT_TOLIST "0" and closes this
					// screen. The server message is shown as a toast whenever the reply parses.
					if (code.equals("1")) {
						if(flag.equals("0")){
						Intent intent = new Intent(SurePutActivity.this,
								MyProductActivity.class);
						intent.putExtra(Params.PUT_TOLIST, "0");
						startActivity(intent);
						finish();
						}else{
							Intent intent = new Intent(SurePutActivity.this,
									MyBuyActivity.class);
							intent.putExtra(Params.PUT_TOLIST, "0");
							startActivity(intent);
							finish();
						}
					}
					ToastTip.showToast(SurePutActivity.this, message);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}

		@Override
		public void onError(int what, int erroCode) {
			switch (what) {
			case POSTDATA_WHAT:
				// On failure only the dialog is closed, and no message is shown.
				DialogTool.dissDialog();
				break;
			}
		}
	};
}
