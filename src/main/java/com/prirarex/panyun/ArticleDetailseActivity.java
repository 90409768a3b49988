/*
 * Shows one article: onCreate shows a loading dialog, binds the title bar, sets up the WebView and
 * then requests the article whose id came in the launching intent. The JSON reply comes back
 * through asyncInterface tagged with ID_ARTICLE. If the code is "1", the title goes into the
 * TextView and the HTML body is rendered in the WebView; otherwise the server message is shown as
 * a toast. The dialog is dismissed when the reply reaches onSuccess, and onError takes no action.
 */
package com.prirarex.panyun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.ExitAppliation;
import utils.MyTool;
import utils.Params;
import utils.ToastTip;

public class ArticleDetailseActivity extends Activity {
	private TextView articletitle_tv;
	private WebView content_web;
	private ImageButton back_btn;
	private TextView title_tv;
	/**
	 * Request code passed with the GET and echoed back as what, so onSuccess can tell this reply
	 * apart.
	 */
	public final int ID_ARTICLE = 0;
	private void initView(){
		articletitle_tv = (TextView) findViewById(R.id.articledetails_title);
		content_web = (WebView) findViewById(R.id.articledetails_content);
		back_btn = (ImageButton) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_center);
		title_tv.setText(getString(R.string.article_details));
		back_btn.setOnClickListener(onClickListener);
	}
	/**
	 * The article id from the intent is appended to the URL path; a missing extra becomes the text
	 * "null" in the URL.
	 */
	private void getData(){
		Intent intent = getIntent();
		String articleId = intent.getStringExtra(Params.ARTICLE_ID);
		AsyncHttpUtils.getInstence().getAsync(ID_ARTICLE, "http://www.trade-site.example/api/IndexNo/getarticlebyid/"+articleId, asyncInterface);
	}
	private void webViewInit(final WebView webView) {
		// Links clicked in the article open inside this same WebView; returning true tells the
		// WebView the load has been handled here.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		android.webkit.WebSettings webSettings = webView.getSettings();
		// Narrow columns reflow text to the screen width; JavaScript is enabled so scripts
		// embedded in the article HTML can run.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
		// Uses a cached copy when one exists, even a stale one, and goes to the network only
		// otherwise.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

	}
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_layout);
		ExitAppliation.getInstance().addActivity(this);
		// The dialog is shown before the request is sent so it covers the whole load; onSuccess
		// dismisses it.
		DialogTool.showDialog(this, "");
		initView();
		// The WebView is configured before getData sends the request, so the settings are in place
		// when the content arrives.
		webViewInit(content_web);
		getData();
	}
	AsyncInterface asyncInterface = new AsyncInterface() {
		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			switch (what) {
			case ID_ARTICLE:
				DialogTool.dissDialog();
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					if (code.equals("1")) {
						JSONObject entityObject = jsonObject.optJSONObject("entity");
						String title = entityObject.optString("title");
						String content = entityObject.optString("content");
						articletitle_tv.setText(MyTool.getStr(title));
						// The content is an HTML fragment rather than a URL; a null base URL
						// leaves relative links without a site to resolve against.
						content_web.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
					}else {
						ToastTip.showToast(ArticleDetailseActivity.this, message);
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
}
