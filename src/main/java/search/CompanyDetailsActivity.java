/*
 * Shows a store's detail screen with a favorite toggle and two fragments, products and buy info,
 * switched by a radio group. onCreate shows a dialog, binds the views, looks up the two fragments
 * declared in the layout, then requests details using the id from the Intent. The detail response
 * fills in the header, sets the favorite icon and the doCollection flag, and for shop types "1"
 * and "2" hides the switch and fixes one tab. When the user is logged in, tapping the favorite
 * icon posts a set or unset request depending on doCollection; otherwise it opens the login
 * screen. Leaving through either back path broadcasts the current favorite state, but only if the
 * details loaded successfully.
 */
package search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import login.LoginActivity;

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

/*
 * 公司信息详情
 */
public class CompanyDetailsActivity extends FragmentActivity{
	
	/**
	 * Action of the broadcast sent on leaving; receivers filter on it to learn whether the store
	 * is now a favorite.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "companyiscollection";
	
	private ImageButton back_btn;
	private ImageView companylogo_img;
	private TextView companyName_tv;
	private TextView province_tv;
	private TextView dictName_tv;
	private TextView proTtitle_tv;
	private TextView buyTitle_tv;//买入信息title
	private ImageView collection_img;
	
	private RadioGroup switch_gruop;
	private RadioButton product_rb;
	private RadioButton buyinfo_rb;
	
	/**
	 * Index 0 holds the product fragment and index 1 the buy-info fragment, as assigned in
	 * setFragment.
	 */
	private Fragment[] fragments;
	
	private boolean isCollection=false;
	/**
	 * When true, the next tap on the favorite icon adds the store to favorites; when false, it
	 * removes it. It starts from "isfollow" and flips after each successful set or unset.
	 */
	private boolean doCollection=false;
	
	private String company_id;//公司id
	private String company_name;//公司名字
	private String company_logo;
	private String company_province;
	private String company_dictname;
	/**
	 * Favorite state carried in the exit broadcast. It starts as the "isfollow" value, then
	 * becomes "1" or "0" after a successful set or unset.
	 */
	private String collection;//是否收藏
	
	private final int DETAILS_WHAT=0;
	private final int ISCOLLECTION_WHAT=1;
	private final int SETCOLLECTION_WHAT=2;
	private final int CANCLECOLLECTION_WHAT=3;
	
	/**
	 * Taken from the Intent and used in the detail path. It is replaced by the entity's "id" once
	 * details load, and is sent as ObjectId for set and unset.
	 */
	private String companycollect_id;//收藏公司id
	
	/**
	 * issend becomes true once any detail response arrives. haddata is true only when that
	 * response had code "1" and an entity. Both must hold before the exit broadcast is sent.
	 */
	private boolean issend=false;
	private boolean haddata=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companydetails_layout);
		
		ExitAppliation.getInstance().addActivity(this);
		
		DialogTool.showDialog(CompanyDetailsActivity.this, "");
		
		initView();
		setFragment();
		getIntentData();
	}

	private void initView(){
		
		back_btn=(ImageButton) findViewById(R.id.companydetails_back);
		companylogo_img=(ImageView) findViewById(R.id.companydetails_logo);
		companyName_tv=(TextView) findViewById(R.id.companydetails_name);
		province_tv=(TextView) findViewById(R.id.companydetails_province);
		dictName_tv=(TextView) findViewById(R.id.companydetails_dictname);
		proTtitle_tv=(TextView) findViewById(R.id.companydetails_producttitelname);
		buyTitle_tv=(TextView) findViewById(R.id.companydetails_buytitelname);
		collection_img=(ImageView) findViewById(R.id.companydetails_collection);
		
		switch_gruop=(RadioGroup) findViewById(R.id.companydetails_radiogroup);
		product_rb=(RadioButton) findViewById(R.id.companydetails_product);
		buyinfo_rb=(RadioButton) findViewById(R.id.companydetails_buyinfo);
		
		// Checked before the listener is attached below, so this does not fire changeListener.
		product_rb.setChecked(true);
		
		back_btn.setOnClickListener(onClickListener);
		companylogo_img.setOnClickListener(onClickListener);
		collection_img.setOnClickListener(onClickListener);
		switch_gruop.setOnCheckedChangeListener(changeListener);
	}
	
	RadioGroup.OnCheckedChangeListener changeListener=new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			// Hiding both fragments and then showing the selected one leaves exactly one visible,
			// whatever was shown before.
			if (product_rb.isChecked()) {
				
				getSupportFragmentManager().beginTransaction().hide(fragments[0]).hide(fragments[1]).show(fragments[0]).commit();
			}
			
			if (buyinfo_rb.isChecked()) {
				
				getSupportFragmentManager().beginTransaction().hide(fragments[0]).hide(fragments[1]).show(fragments[1]).commit();
			}
		}
	};
	
	public void setFragment() {
		
    	fragments = new Fragment[2];
    	fragments[0] = getSupportFragmentManager().findFragmentById(R.id.companydetails_productfragment);
    	fragments[1] = getSupportFragmentManager().findFragmentById(R.id.companydetails_buyinfofragment);
    	
    	// Initial state shows the product fragment, matching the product button checked in
    	// initView.
    	getSupportFragmentManager().beginTransaction().hide(fragments[0]).hide(fragments[1]).show(fragments[0]).commit();
    }

	View.OnClickListener onClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.companydetails_back:
				processCustomMessage(CompanyDetailsActivity.this);
				finish();
				break;
			// company_id stays null until the detail response sets it from "companyid".
			case R.id.companydetails_logo:
				
				Intent desc_intent=new Intent(CompanyDetailsActivity.this,CompanyDescribActivity.class);
				desc_intent.putExtra(Params.COMPANY_ID, company_id);
				startActivity(desc_intent);
				break;
			case R.id.companydetails_collection:
				
				String flag=Params.getLoginFlag(CompanyDetailsActivity.this);
				//1已登录 0未登录
				if (flag.equals("1")) {
					
					// doCollection decides which request the tap sends. The icon and flag only
					// change after the server confirms.
					if (doCollection) {
						
						DialogTool.showDialog(CompanyDetailsActivity.this, "");
						setCollection();
						
					} else {
						
						DialogTool.showDialog(CompanyDetailsActivity.this, "");
						cancleCollection();
					}
					
				} else {
					
					Intent login_Intent=new Intent(CompanyDetailsActivity.this,LoginActivity.class);
					startActivity(login_Intent);
				}
				
				break;

			}
		}
	};
	
	private void getIntentData(){
		
		Intent intent=getIntent();
		
		companycollect_id=intent.getStringExtra(Params.COMPANYCOLLECT_ID);
		
		// companycollect_id is appended to the path, and no query parameters are sent.
		AsyncHttpUtils.getInstence().getAsync(this, DETAILS_WHAT, "http://www.market.example/api/store/detail/"+companycollect_id, null, asyncInterface);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		processCustomMessage(CompanyDetailsActivity.this);
		finish();
	}
	
	private void setCollection(){
		
		RequestParams requestParams=new RequestParams();
		requestParams.put("Type", Params.COLLECTION_COMPANY);
		// Set and unset send the same two fields; only the endpoint and request code differ.
		requestParams.put("ObjectId", companycollect_id);
		
		AsyncHttpUtils.getInstence().postAsync(CompanyDetailsActivity.this, SETCOLLECTION_WHAT, "https://www.market.example/api/favorites/set", requestParams, asyncInterface);
	}
	
	private void cancleCollection(){
		
		RequestParams requestParams=new RequestParams();
		requestParams.put("Type",Params.COLLECTION_COMPANY);
		requestParams.put("ObjectId", companycollect_id);
		
		AsyncHttpUtils.getInstence().postAsync(CompanyDetailsActivity.this, CANCLECOLLECTION_WHAT, "https://www.market.example/api/favorites/unset", requestParams, asyncInterface);
	}
	
	AsyncInterface asyncInterface=new AsyncInterface() {

		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			
			switch (what) {
			case DETAILS_WHAT:
				DialogTool.dissDialog();
				// Set on any successful HTTP response, even if the body fails to parse or reports
				// an error code.
				issend=true;
				try {
					JSONObject jsonObject=new JSONObject(result);
					String code=jsonObject.optString("code");
					String message=jsonObject.optString("message");
					
					JSONObject entityObject=jsonObject.optJSONObject("entity");
					
					// Requires both code "1" and an entity object; otherwise the server message is
					// shown and haddata is cleared.
					if (code.equals("1") && entityObject!=null) {
						
						haddata=true;
						
						// Overwrites the id from the Intent with the entity's own id. Later
						// favorite requests use this value.
						companycollect_id=entityObject.optString("id");
						company_id=entityObject.optString("companyid");
						
						String logo=entityObject.optString("logo");
						String name=entityObject.optString("name");
						String province=entityObject.optString("province");
						String districtname=entityObject.optString("districtname");
						String isfollw=entityObject.optString("isfollow");
						String shopType=entityObject.optString("shoptype");
						
						collection=isfollw;
						
						// "1" means the store is already followed, so the icon shows as filled and
						// the next tap unsets it. Any other value means the next tap sets it.
						if (isfollw.equals("1")) {
							
							doCollection=false;
							collection_img.setImageDrawable(getResources().getDrawable(R.drawable.shoucangdianji));
						} else {
							
							doCollection=true;
							collection_img.setImageDrawable(getResources().getDrawable(R.drawable.collection_1));
						}
						
						// Shop type "1" keeps only buy info and type "2" keeps only products.
						// Checking the button fires changeListener, which shows the matching
						// fragment. Other types leave the switch visible.
						if (shopType.equals("1")) {
							
							switch_gruop.setVisibility(View.GONE);
							buyinfo_rb.setChecked(true);
							buyTitle_tv.setVisibility(View.VISIBLE);
						} else if (shopType.equals("2")) {
							
							switch_gruop.setVisibility(View.GONE);
							product_rb.setChecked(true);
							proTtitle_tv.setVisibility(View.VISIBLE);
						}
						
						LoadingImgUtil.loadimgAnimateOption("http://img.market.example"+logo, companylogo_img);
						companyName_tv.setText(name);
						province_tv.setText(province);
						dictName_tv.setText(districtname);
						
					}else {
						
						ToastTip.showToast(CompanyDetailsActivity.this, message);
						haddata=false;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
				
			case ISCOLLECTION_WHAT:

				
				break;
				
			case SETCOLLECTION_WHAT:
				DialogTool.dissDialog();
				try {
					JSONObject jsonObject=new JSONObject(result);
					String code=jsonObject.optString("code");
					String message=jsonObject.optString("message");
					
					if (code.equals("1")) {
						
						// State changes only on code "1", but the server message is shown as a
						// toast in either case.
						collection="1";
						
						doCollection=false;
						
						collection_img.setImageDrawable(getResources().getDrawable(R.drawable.shoucangdianji));
					}
					
					ToastTip.showToast(CompanyDetailsActivity.this, message);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
				
			case CANCLECOLLECTION_WHAT:
				DialogTool.dissDialog();
				try {
					JSONObject jsonObject=new JSONObject(result);
					String code=jsonObject.optString("code");
					String message=jsonObject.optString("message");
					
					if (code.equals("1")) {
						
						// Mirrors the set branch: the store is marked as not followed, so the next
						// tap sets it again.
						collection="0";
						
						doCollection=true;
						
						collection_img.setImageDrawable(getResources().getDrawable(R.drawable.collection_1));
					}
					
					ToastTip.showToast(CompanyDetailsActivity.this, message);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			}			
		}

		@Override
		public void onError(int what, int statucode) {
			
			// Any failed request only dismisses the dialog; the favorite state and icon stay as
			// they were.
			DialogTool.dissDialog();
		}
	};
	
	//发广播
	private void processCustomMessage(Context context) {
		
		// Without a loaded detail response, collection would not reflect the server state, so
		// nothing is sent.
		if (issend && haddata) {
			
			Intent msgIntent = new Intent(MESSAGE_RECEIVED_ACTION);
			msgIntent.putExtra(Params.ISCOLLECTION, collection);
			context.sendBroadcast(msgIntent);
		}
	}

}
