/*
 * Shows one news item whose id arrives as an intent extra. It fills the title, date and intro,
 * renders the HTML body in one WebView and an optional video URL in another, and lets a logged-in
 * user add or remove the item as a favorite. onCreate binds the views, configures both WebViews
 * and then requests the detail. The detail request and both favorite requests answer through the
 * shared asyncInterface, which tells them apart by the request code. doCollection and collection
 * hold the favorite state; collection is broadcast when the user leaves by back or the title back
 * button.
 */
package com.prirarex.panyun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.loopj.android.http.RequestParams;

import login.LoginActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.ExitAppliation;
import utils.Params;
import utils.ToastTip;

/**
 * 新闻资讯 详情
 *
 */
public class NewsDetailsActivity extends Activity {
    /**
     * Action of the broadcast built in processCustomMessage; its extra carries the current
     * collection value.
     */
    public static final String MESSAGE_RECEIVED_ACTION="iscollection";
	/**
	 * Request codes handed to AsyncHttpUtils and echoed back as `what`, so asyncInterface can pick
	 * the matching branch.
	 */
	private final int NEWSDATA_WHAT=0;
	private final int COLLECTION_WHAT=1;
	private final int CANCLECOLLECT_WHAT=2;
	/**
	 * True means the next tap adds a favorite and false means it removes one. It starts false, so
	 * a tap before the detail arrives sends an unset request.
	 */
	private boolean doCollection=false;//是否要收藏
	
	/**
	 * Copied from isfollow and set to "1" or "0" after a successful toggle. It stays null until
	 * the detail succeeds, so an early broadcast carries a null extra.
	 */
	private String collection;//当前资讯收藏状态
	private Drawable iscolletion,nocollection;
	
	/*******************资讯id、图片、链接*********************/
	private String newsId;
	private String previewpic;
	/**
	 * newsId is appended to this prefix to form the shared link.
	 */
	private String shareUrl="http://www.newsportal.example/#/foot/news/";

	/**************************标题栏********************************/
	private ImageButton back_btn;
	private ImageButton collection_btn;
	private ImageButton share_btn;
	

	/*************************控件部分**********************/
	private TextView title_tv;
	private TextView pushDate_tv;
	private TextView intro_tv;
	private WebView vido_webView;
	private WebView content_web;
	
	/*************************底部*******************/
	private TextView bottoncollection_btn;
	private TextView bottonshare_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsdetails_layout);
		ExitAppliation.getInstance().addActivity(this);
		
		initView();
		webViewInit(content_web);
		webViewInit(vido_webView);
		getData();
	}

	private void initView() {
		iscolletion=getResources().getDrawable(R.drawable.collection);
		nocollection=getResources().getDrawable(R.drawable.collection_1);
		iscolletion.setBounds(0, 0, iscolletion.getMinimumWidth(),
				iscolletion.getMinimumHeight());// 一定要设置，不然看不到图片
		nocollection.setBounds(0, 0, nocollection.getMinimumWidth(),
				nocollection.getMinimumHeight());// 一定要设置，不然看不到图片
		
		back_btn=(ImageButton)findViewById(R.id.title_left);
		collection_btn=(ImageButton)findViewById(R.id.title_collection);
		share_btn=(ImageButton)findViewById(R.id.title_share);
		
		title_tv=(TextView)findViewById(R.id.newsdetail_newstitle);
		pushDate_tv=(TextView)findViewById(R.id.newsdetail_pushtime);
		intro_tv=(TextView)findViewById(R.id.newsdetail_intro);
		content_web=(WebView)findViewById(R.id.newsdetail_contentweb);
		vido_webView=(WebView)findViewById(R.id.newsdetail_web);
		bottoncollection_btn=(TextView)findViewById(R.id.newsdetail_bottoncollection);
		bottonshare_btn=(TextView)findViewById(R.id.newsdetail_bottonshare);
		
		back_btn.setOnClickListener(onClickListener);
		collection_btn.setOnClickListener(onClickListener);
		share_btn.setOnClickListener(onClickListener);
		bottoncollection_btn.setOnClickListener(onClickListener);
		bottonshare_btn.setOnClickListener(onClickListener);
	}

	
	/**
	 * The title and text are read from the TextViews, so sharing before the detail loads uses
	 * whatever they hold then. previewpic is only filled by the detail response.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(title_tv.getText().toString());
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(shareUrl+newsId);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(intro_tv.getText().toString());
		oks.setImageUrl("http://img.newsportal.example"+previewpic);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(shareUrl+newsId);
		// 启动分享GUI
		oks.show(this);
	}
	
	
	
	/**
	 * webView 初始化
	 * @param webView
	 */
	private void webViewInit(WebView webView) {
		// 支持网页内跳转
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Opens every link inside the same WebView; returning true tells the WebView the
				// load has been handled here.
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setJavaScriptEnabled(true);// 设置JavaScript是否可用
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

			}
		});
		// Uses a cached copy when one exists, even if stale, and goes to the network only
		// otherwise.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

	}

	/**
	 * One listener serves all five buttons; the title and bottom favorite buttons run identical
	 * logic.
	 */
	View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				processCustomMessage(NewsDetailsActivity.this);
				NewsDetailsActivity.this.finish();
				break;
			case R.id.title_collection:
				Intent login_Intent;
				// A login flag of "1" means logged in. Otherwise the login screen opens and this
				// one finishes without sending the broadcast.
				if (Params.getLoginFlag(NewsDetailsActivity.this).equals("1")) {
					// doCollection picks set or unset. The progress dialog opened here is closed
					// in onSuccess or in onError for the same request code.
					if(doCollection){
						DialogTool.showDialog(NewsDetailsActivity.this, "");
						setCollection();
					}else {
						DialogTool.showDialog(NewsDetailsActivity.this,"");
						cancleCollection();
					}
				}else {
					login_Intent = new Intent(NewsDetailsActivity.this,
							LoginActivity.class);
					startActivity(login_Intent);
					NewsDetailsActivity.this.finish();
				}
				break;
			case R.id.title_share:
				showShare();
				break;
			case R.id.newsdetail_bottoncollection:
				Intent login_Intent1;
				if (Params.getLoginFlag(NewsDetailsActivity.this).equals("1")) {
					if(doCollection){
						DialogTool.showDialog(NewsDetailsActivity.this, "");
						setCollection();
					}else {
						DialogTool.showDialog(NewsDetailsActivity.this,"");
						cancleCollection();
					}
				}else {
					login_Intent1 = new Intent(NewsDetailsActivity.this,
							LoginActivity.class);
					startActivity(login_Intent1);
					NewsDetailsActivity.this.finish();
				}
				break;
			case R.id.newsdetail_bottonshare:
				showShare();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * 初始化数据
	 */
	private void getData() {
		Intent intent=getIntent();
		// newsId feeds the detail URL, both favorite requests and the share links; a missing extra
		// makes it null.
		newsId=intent.getStringExtra(Params.NEWS_ID);
		AsyncHttpUtils.getInstence().getAsync(NewsDetailsActivity.this,
				NEWSDATA_WHAT, "https://www.newsportal.example/api/news/detail/"+newsId,null,asyncInterface);
	}
	
	private void setCollection() {
		RequestParams requestParams=new RequestParams();
		// Set and unset send the same body of type and object id; only the URL and the request
		// code differ.
		requestParams.put("Type", Params.COLLECTION_NEWS);
		requestParams.put("ObjectId", newsId);
		AsyncHttpUtils.getInstence().postAsync(NewsDetailsActivity.this,
				COLLECTION_WHAT, "https://www.newsportal.example/api/favorites/set", requestParams, asyncInterface);
	}
	
	private void cancleCollection() {
		RequestParams requestParams=new RequestParams();
		requestParams.put("Type", Params.COLLECTION_NEWS);
		requestParams.put("ObjectId", newsId);
		AsyncHttpUtils.getInstence().postAsync(NewsDetailsActivity.this,
				CANCLECOLLECT_WHAT, "https://www.newsportal.example/api/favorites/unset", requestParams, asyncInterface);
	}
	
	AsyncInterface asyncInterface = new AsyncInterface() {

		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			switch (what) {
			
			case NEWSDATA_WHAT:
				
				try {
					JSONObject jsonObject=new JSONObject(result);
					// optString gives "" for a missing key and "null" for a JSON null, which is
					// why later checks compare against the string "null".
					String code=jsonObject.optString("code");
					String message=jsonObject.optString("message");
					// entityObject can be null, but it is only read when code is "1".
					JSONObject entityObject=jsonObject.optJSONObject("entity");
					
					if (code.equals("1")) {
						String title=entityObject.optString("title");
						String publishtime=entityObject.optString("publishtime");
						String intro=entityObject.optString("intro");
						previewpic=entityObject.optString("previewpic");
						String content=entityObject.optString("content");
						String videourl=entityObject.optString("videourl");
						String isfollow=entityObject.optString("isfollow");
						
						
						// A JSON null title becomes empty; a null intro also hides its TextView.
						if(title.equals("null")){
							title="";
						}
						if (intro.equals("null")) {
							intro="";
							intro_tv.setVisibility(View.GONE);
						}
						collection=isfollow;
						
						title_tv.setText(title);
						pushDate_tv.setText(publishtime);
						intro_tv.setText(intro);
						// content is an HTML string loaded as data, not fetched from a URL.
						content_web.loadDataWithBaseURL(null, content,"text/html",  "UTF-8", null);
						
						if(!videourl.equals("null")){
							vido_webView.loadUrl(videourl);
						}else {
							vido_webView.setVisibility(View.GONE);
						}
						
						//isfollow为"1"时已收藏，否则未收藏
						if(isfollow.equals("1")){
							doCollection=false;
							collection_btn.setImageDrawable(getResources().getDrawable(R.drawable.shoucangdianji));
							bottoncollection_btn.setCompoundDrawables(iscolletion, null, null, null);
						}else {
							doCollection=true;
							collection_btn.setImageDrawable(getResources().getDrawable(R.drawable.collection_1));
							bottoncollection_btn.setCompoundDrawables(nocollection, null, null, null);
						}
					}else {
						ToastTip.showToast(NewsDetailsActivity.this, message);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case COLLECTION_WHAT:
				// The dialog is dismissed before parsing, so it closes even when the body is not
				// valid JSON.
				DialogTool.dissDialog();
				try {
					JSONObject jsonObject=new JSONObject(result);
					String code=jsonObject.optString("code");
					String message=jsonObject.optString("message");
					
					// Favorite state changes only when code is "1", but the server message is
					// toasted in every parsed case.
					if(code.equals("1")){
						collection="1";
						doCollection=false;
						collection_btn.setImageDrawable(getResources().getDrawable(R.drawable.shoucangdianji));
						bottoncollection_btn.setCompoundDrawables(iscolletion, null, null, null);
					}
					ToastTip.showToast(NewsDetailsActivity.this, message);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case CANCLECOLLECT_WHAT:
				DialogTool.dissDialog();
				try {
					JSONObject jsonObject=new JSONObject(result);
					String code=jsonObject.optString("code");
					String message=jsonObject.optString("message");
					
					if(code.equals("1")){
						// A removal sets collection to "0" and makes the next tap add the favorite
						// again.
						collection="0";
						doCollection=true;
						collection_btn.setImageDrawable(getResources().getDrawable(R.drawable.collection_1));
						bottoncollection_btn.setCompoundDrawables(nocollection, null, null, null);
					}
					ToastTip.showToast(NewsDetailsActivity.this, message);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
				

			default:
				break;
			}

		}

		@Override
		public void onError(int what,int statucode) {
			//收藏或取消收藏失败时关闭加载框并提示
			if (what == COLLECTION_WHAT || what == CANCLECOLLECT_WHAT) {
				DialogTool.dissDialog();
				ToastTip.showToast(NewsDetailsActivity.this, getString(R.string.error_tip));
			}
		}

	};

	@Override
	protected void onDestroy() {
		if (content_web!=null) {
			content_web.reload();
		}
		if (vido_webView!=null) {
			vido_webView.reload();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling already finishes the activity; the broadcast is still sent
		// afterwards from this context.
		super.onBackPressed();
		processCustomMessage(this);
		finish();
	}

	private void processCustomMessage(Context context) {
		// Sends the latest collection value so a receiver registered for this action can update
		// its list. For example, after a successful unset it carries "0".
		Intent msgIntent = new Intent(MESSAGE_RECEIVED_ACTION);
		msgIntent.putExtra(Params.ISCOLLECTION, collection);
		context.sendBroadcast(msgIntent);
	}
}
