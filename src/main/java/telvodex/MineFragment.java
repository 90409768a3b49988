/*
 * Shows the user's profile screen (avatar, name, collection count, company name and a notice icon)
 * and sends taps on those areas to other activities. The inflated view is kept in a field and
 * reused across onCreateView calls. Each call detaches it from any old parent and rewires its
 * listeners. When the stored login flag is "1", each call also fires three asynchronous requests,
 * whose responses return to the shared asyncInterface keyed by a what code. A receiver registered
 * on the host activity repeats the count and company requests when a "network_colect" broadcast
 * arrives. The company response also stores the company name in shared preferences.
 */
package telvodex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import login.LoginActivity;

import mine.CompanyAuthenticationActivity;
import mine.MyBuyActivity;
import mine.MyCollectionListActivity;
import mine.MyOderActivity;
import mine.MyProductActivity;
import mine.PersonalDataActivity;
import mine.SettingActivity;
import mine.TipActivity;
import mine.TradeCompanyListActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.LoadingImgUtil;
import utils.Params;
import utils.ToastTip;

public class MineFragment extends Fragment{
	private View view;
	private ImageButton setting_btn,tip_btn;
	private ImageView header_img;
	private TextView name_tv,collection_num,companyName_tv;
	private RelativeLayout  company_layout,myProduct_layout,myNeedBuy_layout,
			myCollection_layout,myOder_layout;
	
	private ProReceiver proReceiver;

	/**
	 * Request codes passed with each async call and switched on in asyncInterface.onSuccess. They
	 * must stay distinct, or one response would be parsed as another.
	 */
	private final int persondata_what=0;
	private final int collectionnum_what=1;
	private final int COMPANY_WHAT=2;
	private final int MESSAGE_WHAT=3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating only once keeps the same hierarchy, and the values already shown in it, when
		// the fragment's view is rebuilt.
		if(view==null){
			view=inflater.inflate(R.layout.mine_layout, null);
		}
		// A view may have only one parent, so the cached view is removed from its previous
		// container before it is returned again; adding a view that still has a parent throws
		// IllegalStateException.
		ViewGroup viewGroup=(ViewGroup) view.getParent();
		if(viewGroup!=null){
			viewGroup.removeView(view);
		}
		// Registered once, on the first onCreateView; onDestroy unregisters it.
		if(proReceiver==null){
			registerProReceiver();
		}
		// Runs on every onCreateView: it finds the views in the reused hierarchy again, resets
		// their listeners and reloads the name and avatar from stored params.
		initView();
		
		// 判断是否登录
		if(Params.getLoginFlag(getActivity()).equals("1")){
			// The three requests return through asyncInterface under collectionnum_what,
			// COMPANY_WHAT and MESSAGE_WHAT. The company request uses the overload without a
			// Context.
			RequestParams colleParams=new RequestParams();
			colleParams.put("UserId", Params.getUserId(getActivity()));
			AsyncHttpUtils.getInstence().getAsync(getActivity(), collectionnum_what,  "http://www.trade-site.example/api/users/total",
					colleParams, asyncInterface);
			
			String companyId = Params.getUserCompanyid(getActivity());
			RequestParams requestParams = new RequestParams();
			requestParams.put("companyId", companyId);
			AsyncHttpUtils.getInstence().getAsync(COMPANY_WHAT,  "http://www.trade-site.example/api/company/info",
					requestParams, asyncInterface);
			
			AsyncHttpUtils.getInstence().getAsync(getActivity(), MESSAGE_WHAT,"http://www.trade-site.example//api/notice/unread",
					 null, asyncInterface);
		}
		
		
		
		return view;
	}
	
	private void initView() {
		setting_btn=(ImageButton) view.findViewById(R.id.mine_left);
		tip_btn=(ImageButton) view.findViewById(R.id.mine_right);
		header_img=(ImageView) view.findViewById(R.id.mine_header);
		name_tv=(TextView) view.findViewById(R.id.mine_tiplogin);
		company_layout=(RelativeLayout) view.findViewById(R.id.minecompany_layout);
		myProduct_layout=(RelativeLayout) view.findViewById(R.id.mineproduct_layout);
		myNeedBuy_layout=(RelativeLayout) view.findViewById(R.id.minebuy_layout);
		myCollection_layout=(RelativeLayout) view.findViewById(R.id.minecollection_layout);
		myOder_layout=(RelativeLayout) view.findViewById(R.id.mineorder_layout);
		collection_num=(TextView) view.findViewById(R.id.mine_collectionmun);
		companyName_tv=(TextView) view.findViewById(R.id.minecompany_companyname);
		
		header_img.setOnClickListener(onClickListener);
		setting_btn.setOnClickListener(onClickListener);
		tip_btn.setOnClickListener(onClickListener);
		company_layout.setOnClickListener(onClickListener);
		myProduct_layout.setOnClickListener(onClickListener);
		myNeedBuy_layout.setOnClickListener(onClickListener);
		myCollection_layout.setOnClickListener(onClickListener);
		myOder_layout.setOnClickListener(onClickListener);
		
		// The stored image value is a relative path, joined to the site root to form the avatar
		// URL.
		LoadingImgUtil.loadimgAnimateOption("http://www.trade-site.example/"+Params.getUserImg(getActivity()), header_img);
		name_tv.setText(Params.getUserName(getActivity()));
		
	}
	/**
	 * One listener serves every clickable view and chooses the action by view id.
	 */
	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mine_left: // 设置
				// The settings and notice buttons need the login flag "1"; otherwise only a toast
				// asking the user to log in appears.
				if (Params.getLoginFlag(getActivity()).equals("1")) {
					Intent setting_intent = new Intent(getActivity(),
							SettingActivity.class);
					startActivity(setting_intent);
				} else {
					ToastTip.showToast(getActivity(),
							getString(R.string.islogin_tip));
				}
				break;
			case R.id.mine_right: // 通知
				if (Params.getLoginFlag(getActivity()).equals("1")) {
					Intent tip_Intent = new Intent(getActivity(),
							TipActivity.class);
					startActivity(tip_Intent);
				} else {
					ToastTip.showToast(getActivity(),
							getString(R.string.islogin_tip));
				}

				break;
			case R.id.mine_header: // 头像

				// Both branches finish the host activity after starting the next one, so the host
				// leaves the back stack. When logged out, the login screen gets the
				// ISHOMPAGETOLOGIN extra set to "1".
				if (Params.getLoginFlag(getActivity()).equals("1")) {
					Intent personaldata_intent = new Intent(getActivity(),
							PersonalDataActivity.class);
					startActivity(personaldata_intent);
					getActivity().finish();

				} else {
					Intent login_intent = new Intent(getActivity(),
							LoginActivity.class);
					login_intent.putExtra(Params.ISHOMPAGETOLOGIN, "1");
					startActivity(login_intent);
					getActivity().finish();
				}
				break;
			// The company, product and buy-request entries open without a login check.
			case R.id.minecompany_layout: // 公司认证
				Intent company_intent = new Intent(getActivity(),
						CompanyAuthenticationActivity.class);
				startActivity(company_intent);
				break;
			case R.id.mineproduct_layout: // 我的产品
				Intent myproduct_intent = new Intent(getActivity(),
						MyProductActivity.class);
				startActivity(myproduct_intent);
				break;
			case R.id.minebuy_layout: // 我的求购
				Intent mybuy_intent = new Intent(getActivity(),
						MyBuyActivity.class);
				startActivity(mybuy_intent);
				break;
			case R.id.minecollection_layout: // 我的收藏
				Intent mycollection_intent = new Intent(getActivity(),
						MyCollectionListActivity.class);
				startActivity(mycollection_intent);
				// Like the avatar, the collection entry also finishes the host activity.
				getActivity().finish();
				break;
			case R.id.mineorder_layout: // 我的订单
				// Only an admin value of "0" opens the order list; any other value opens the
				// trade-company list.
				if (Params.getUserIsadmin(getActivity()).equals("0")) {
					Intent myorder_intent = new Intent(getActivity(),
							MyOderActivity.class);
					startActivity(myorder_intent);
				} else {
					Intent myorder_intent = new Intent(getActivity(),
							TradeCompanyListActivity.class);
					startActivity(myorder_intent);
				}

				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * The receiver is registered on the host activity's context, so it must be unregistered
	 * through the same activity, as onDestroy does.
	 */
	public void registerProReceiver() {
		proReceiver = new ProReceiver();
		IntentFilter  intentFilter=new IntentFilter();
		intentFilter.addAction("network_colect");
		getActivity().registerReceiver(proReceiver, intentFilter);
	}

		@Override
		public void onStart() {
			super.onStart();
		}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(proReceiver);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	
	/**
	 * An inner, non-static class, so onReceive can use the fragment's getActivity and
	 * asyncInterface.
	 */
	public class ProReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if("network_colect".equals(intent.getAction())){
				// Only the collection count and company name are refreshed here; the unread-notice
				// request is not repeated.
				if(Params.getLoginFlag(getActivity()).equals("1")){
					RequestParams colleParams=new RequestParams();
					colleParams.put("UserId", Params.getUserId(getActivity()));
					AsyncHttpUtils.getInstence().getAsync(getActivity(), collectionnum_what,  "http://www.trade-site.example/api/users/total",
							colleParams, asyncInterface);
					
					String companyId = Params.getUserCompanyid(getActivity());
					RequestParams requestParams = new RequestParams();
					requestParams.put("companyId", companyId);
					AsyncHttpUtils.getInstence().getAsync(COMPANY_WHAT,  "http://www.trade-site.example/api/company/info",
							requestParams, asyncInterface);
				}
				
				
			}
			
		}
		
	}
	
	/**
	 * Shared callback for every request in this fragment; the what argument selects how the result
	 * is parsed.
	 */
	AsyncInterface asyncInterface=new AsyncInterface() {
		
		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			// A response can arrive after the fragment is detached. getActivity is then null, and
			// the later calls that use it or getResources would fail, so the result is dropped.
			if(getActivity()==null){
				return;
			}
			switch (what) {
			case persondata_what:
				try {
					JSONObject jsonObject=new JSONObject(result);
					String code=jsonObject.optString("code");
					String message=jsonObject.optString("message");
					JSONObject entityObject=jsonObject.optJSONObject("entity");
					
					// A code of "1" updates the name and avatar; any other code shows the server's
					// message as a toast.
					if(code.equals("1")){
						String username=entityObject.optString("username");
						String headimg=entityObject.optString("headimg");	
						name_tv.setText(username);
						LoadingImgUtil.loadimgAnimateOption("http://www.trade-site.example/"+headimg, header_img);
					}else {
						ToastTip.showToast(getActivity(), message);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case collectionnum_what:
				try {
					JSONObject jsonObject=new JSONObject(result);
					String code=jsonObject.optString("code");
					String message=jsonObject.optString("message");
					if(code.equals("1")){
						// The entity is read as a plain string and shown unchanged as the
						// collection count.
						String entity=jsonObject.optString("entity");
						collection_num.setText(entity);
					}else {
						ToastTip.showToast(getActivity(), message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			case COMPANY_WHAT:
				try {
					JSONObject jsonObject=new JSONObject(result);
					String code=jsonObject.optString("code");
					String message=jsonObject.optString("message");
					JSONObject entityObject=jsonObject.optJSONObject("entity");
					// Codes other than "1" are ignored here. A null entity clears both the label
					// and the stored name, so the name of an earlier company does not linger.
					if(code.equals("1")){
						SharedPreferences sharedPreferences = getActivity().getSharedPreferences(Params.XBMT_COOKIE, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor=sharedPreferences.edit();
						if(entityObject!=null){
							String name=entityObject.optString("name");
							companyName_tv.setText(name);
							editor.putString(Params.COMPANYISRZ,name);
							editor.commit();
						}else{
							companyName_tv.setText("");
							editor.putString(Params.COMPANYISRZ,"");
							editor.commit();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case MESSAGE_WHAT:
				try {
					JSONObject jsonObject = new JSONObject(result);
					JSONObject entity = jsonObject.optJSONObject("entity");
					if (entity != null) {
						String unreadnoticecount = entity
								.optString("unreadnoticecount");
						String unreadpushcount = entity
								.optString("unreadpushcount");
						
						// The plain icon appears only when both counts are exactly "0". For
						// example, notice "0" and push "2" shows the badge icon. A missing key
						// yields "" from optString, which is not "0", so it also shows the badge.
						if (unreadnoticecount.equals("0")
								&& unreadpushcount.equals("0")) {
							tip_btn.setImageDrawable(getResources().getDrawable(
									R.drawable.tongzhi));
						} else {
							tip_btn.setImageDrawable(getResources().getDrawable(
									R.drawable.xiaoxi));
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
			// A failed request only dismisses the shared dialog; the views keep whatever they last
			// showed.
			DialogTool.dissDialog();
		}

		};
		
	
	
}
