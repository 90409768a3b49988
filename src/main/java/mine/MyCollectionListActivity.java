/*
 * Shows a menu of five saved-item categories, each row displaying a count fetched from the server
 * and opening the matching list activity. The count request is sent in onCreate and again in every
 * onStart. Its reply comes back through asyncInterface, which matches on the request tag and
 * writes the five counts into their text views by array position. Leaving through the title back
 * button, the hardware back key or any row starts a new activity and finishes this one rather than
 * returning through the back stack.
 */
package mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.MineActivity;
import com.prirarex.panyun.R;

import mine.collectionlist.BuyInfoCollectionListActivity;
import mine.collectionlist.CompanyCollectionListActivity;
import mine.collectionlist.ManagerCollectionListActivity;
import mine.collectionlist.NewsCollectionListActivity;
import mine.collectionlist.ProductCollectionListActivity;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.ExitAppliation;
import utils.Params;
import utils.ToastTip;

public class MyCollectionListActivity extends Activity {
	
	private ImageButton back_btn;
	private TextView titile_tv;
	private TextView product_num,buyinfo_num,company_num,manager_num,news_num;
	private RelativeLayout productLayout,buyinfoLayout,companyLayout,managerLayout,newsLayout;
	/**
	 * Request tag passed to getAsync and matched in both callbacks; as a final field with a
	 * constant initializer it can serve as a case label, which it could not if it were made
	 * non-final.
	 */
	private final int collection_what = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycollection_layout);
		ExitAppliation.getInstance().addActivity(this);
		
		initView();
		getCollectionData();
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		titile_tv = (TextView) findViewById(R.id.title_center);
		productLayout = (RelativeLayout) findViewById(R.id.mycollection_productlayout);
		buyinfoLayout = (RelativeLayout) findViewById(R.id.mycollection_buyinfolayout);
		companyLayout = (RelativeLayout) findViewById(R.id.mycollection_companylayout);
		managerLayout = (RelativeLayout) findViewById(R.id.mycollection_managerlayout);
		newsLayout = (RelativeLayout) findViewById(R.id.mycollection_newslayout);
		
		product_num = (TextView) findViewById(R.id.mycollection_productnum);
		buyinfo_num = (TextView) findViewById(R.id.mycollection_buyinfonum);
		company_num = (TextView) findViewById(R.id.mycollection_companynum);
		manager_num = (TextView) findViewById(R.id.mycollection_managernum);
		news_num = (TextView) findViewById(R.id.mycollection_newsnum);
		
		titile_tv.setText(getString(R.string.my_collection));
		
		back_btn.setOnClickListener(onClickListener);
		productLayout.setOnClickListener(onClickListener);
		buyinfoLayout.setOnClickListener(onClickListener);
		companyLayout.setOnClickListener(onClickListener);
		managerLayout.setOnClickListener(onClickListener);
		newsLayout.setOnClickListener(onClickListener);
		
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				Intent back_intent = new Intent(MyCollectionListActivity.this,MineActivity.class);
				startActivity(back_intent);
				finish();
				break;
			// Each row opens its category list and finishes this screen, so this screen is no
			// longer on the back stack beneath that list.
			case R.id.mycollection_productlayout:
				Intent product_intent = new Intent(MyCollectionListActivity.this,ProductCollectionListActivity.class);
				startActivity(product_intent);
				finish();
				break;
			case R.id.mycollection_buyinfolayout:
				Intent buyinfo_intent = new Intent(MyCollectionListActivity.this,BuyInfoCollectionListActivity.class);
				startActivity(buyinfo_intent);
				finish();
				break;
			case R.id.mycollection_companylayout:
				Intent company_intent = new Intent(MyCollectionListActivity.this,CompanyCollectionListActivity.class);
				startActivity(company_intent);
				finish();
				break;
			case R.id.mycollection_managerlayout:
				Intent manager_intent = new Intent(MyCollectionListActivity.this,ManagerCollectionListActivity.class);
				startActivity(manager_intent);
				finish();
				break;
			case R.id.mycollection_newslayout:
				Intent news_intent = new Intent(MyCollectionListActivity.this,NewsCollectionListActivity.class);
				startActivity(news_intent);
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void getCollectionData() {
		// The user id from Params is sent as the UserId request parameter, and the reply is
		// delivered to asyncInterface under the collection_what tag.
		String userId = Params.getUserId(this);
		RequestParams requestParams = new RequestParams();
		requestParams.put("UserId", userId);
		
		AsyncHttpUtils.getInstence().getAsync(this,collection_what, "http://www.market.example/api/users/counts", requestParams, asyncInterface);
	}
	
	AsyncInterface asyncInterface = new AsyncInterface() {
		
		@Override
		public void onSuccess(int what, String result,Header[] headers) {
			switch (what) {
			case collection_what:
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					JSONArray entityJsonArray = jsonObject.optJSONArray("entity");
					// Only a code of "1" counts as success; any other code, including a missing
					// one that optString reads as an empty string, shows the server's message as a
					// toast.
					if(code.equals("1")){
						// Entity entries are read by position: 0 product, 1 buy info, 2 company, 3
						// manager, 4 news. For example, an entity of five objects whose first has
						// count "7" shows 7 beside the product row, and a missing count key shows
						// an empty string.
						JSONObject productObject = entityJsonArray.optJSONObject(0);
						product_num.setText(productObject.optString("count"));
						
						JSONObject buyinfoObject = entityJsonArray.optJSONObject(1);
						buyinfo_num.setText(buyinfoObject.optString("count"));
						
						JSONObject companyObject = entityJsonArray.optJSONObject(2);
						company_num.setText(companyObject.optString("count"));
						
						JSONObject managerObject = entityJsonArray.optJSONObject(3);
						manager_num.setText(managerObject.optString("count"));
						
						JSONObject newsObject = entityJsonArray.optJSONObject(4);
						news_num.setText(newsObject.optString("count"));
					}else {
						ToastTip.showToast(MyCollectionListActivity.this, message);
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
			switch (what) {
			case collection_what:
				ToastTip.showToast(MyCollectionListActivity.this, getString(R.string.error_tip));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the counts each time the screen becomes visible; on first launch this follows
		// the request already sent from onCreate.
		getCollectionData();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down event of the back key is taken over; returning true stops the default
		// back handling, and all other keys go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			Intent back_intent = new Intent(MyCollectionListActivity.this,MineActivity.class);
			startActivity(back_intent);
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
