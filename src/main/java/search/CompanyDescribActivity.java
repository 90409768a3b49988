/*
 * Shows a company's profile screen. onCreate shows a loading dialog, binds the views, starts a GET
 * keyed by the company id from the launching Intent, and attaches an adapter over the shared list
 * field. The response handler matches the request code and dismisses the dialog. It then fills in
 * the name, place, join time, description and logo, hides the description or video sections when
 * they have no data, and appends the parsed video entries to the list the adapter reads. On pause,
 * the WebView in each attached list row is reloaded.
 */
package search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import infos.VideoListInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import search.companydetailsadapter.CompanyVideoListAdapter;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.ExitAppliation;
import utils.LoadingImgUtil;
import utils.Params;
import utils.ToastTip;

/*
 * 公司简介
 */
public class CompanyDescribActivity extends Activity{

	private ImageButton back_btn;
	private TextView title_tv;
	private ScrollView scrollView;
	private ImageView companylogo_img;
	private TextView companyName_tv;
	private TextView place_tv;
	private TextView jointime_tv;
	private TextView describe_tv;
	private ListView video_listView;
	
	private LinearLayout describ_layout;
	private LinearLayout video_layout;
	
	private CompanyVideoListAdapter companyVideoListAdapter;
	/**
	 * Request code sent with the detail GET and matched in both callbacks, so the response is
	 * routed to the right branch.
	 */
	private final int DESCRIBE_WHAT=0;
	
	private String company_id;
	
	/**
	 * Backing list shared with the adapter by reference. Responses append to this same instance
	 * rather than replacing it, so the adapter shows new rows after notifyDataSetChanged.
	 */
	private List<VideoListInfo> list=new ArrayList<VideoListInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.companydescrib_layout);
		
		ExitAppliation.getInstance().addActivity(this);
		
		DialogTool.showDialog(CompanyDescribActivity.this, "");
		
		initView();
		getData();
		
		// onSuccess calls notifyDataSetChanged on this adapter and adds to the same list, so both
		// are created here before any response is handled.
		companyVideoListAdapter=new CompanyVideoListAdapter(CompanyDescribActivity.this,list);
		
		video_listView.setAdapter(companyVideoListAdapter);
	}

	private void initView(){
		
		back_btn=(ImageButton) findViewById(R.id.title_left);
		
		title_tv=(TextView) findViewById(R.id.title_center);
		
		scrollView=(ScrollView) findViewById(R.id.companydescrib_scrollview);
		
		companylogo_img=(ImageView) findViewById(R.id.companydescrib_logo);
		
		companyName_tv=(TextView) findViewById(R.id.companydescrib_name);
		
		place_tv=(TextView) findViewById(R.id.companydescrib_place);
		
		jointime_tv=(TextView) findViewById(R.id.companydescrib_jointime);
		
		describe_tv=(TextView) findViewById(R.id.companydescrib_describ);
		
		video_listView=(ListView) findViewById(R.id.companydescrib_videolist);
		
		describ_layout=(LinearLayout) findViewById(R.id.companydescrib_describlayout);
		
		video_layout=(LinearLayout) findViewById(R.id.companydescrib_videolayout);
		
		title_tv.setText(getString(R.string.company_describe));
		back_btn.setOnClickListener(onClickListener);
	}

	private void getData() {
		
		Intent intent=getIntent();
		company_id=intent.getStringExtra(Params.COMPANY_ID);
		
		RequestParams requestParams=new RequestParams();
		
		requestParams.put("companyId", company_id);
		
		// Passes the company id as a query parameter. The answer arrives in asyncInterface under
		// DESCRIBE_WHAT.
		AsyncHttpUtils.getInstence().getAsync(DESCRIBE_WHAT, "http://www.market.example/api/company/detail", requestParams, asyncInterface);
	}
	
	/**
	 * Used only by the back button in the title bar; it just closes this screen.
	 */
	View.OnClickListener onClickListener =new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			finish();
		}
	};
	
	AsyncInterface asyncInterface=new AsyncInterface() {
		
		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			
			switch (what) {
			case DESCRIBE_WHAT:
				Log.i("desc", result);
				DialogTool.dissDialog();
				try {
					JSONObject jsonObject=new JSONObject(result);
					String code=jsonObject.optString("code");
					String message=jsonObject.optString("message");
					
					// Only code "1" counts as success; any other code shows the server's message
					// as a toast. With code "1" but no entity object, nothing is filled in.
					if (code.equals("1")) {
						if (jsonObject.optJSONObject("entity")!=null) {
							
							JSONObject entityObject=jsonObject.optJSONObject("entity");
							
							@SuppressWarnings("unused")
							String id=entityObject.optString("id");
							String name=entityObject.optString("name");
							String place=entityObject.optString("place");
							String jointime=entityObject.optString("jointime");
							String logo=entityObject.optString("logo");
							String about=entityObject.optString("about");
							
							// A JSON null for "about" is coerced by optString to the text "null".
							// It is blanked here and the whole description block is hidden.
							if (about.equals("null")) {
								about="";
								describ_layout.setVisibility(View.GONE);
							}
								
							companyName_tv.setText(name);
							place_tv.setText(place);
							jointime_tv.setText(jointime);
							// Two full-width spaces indent the first line of the description
							// paragraph.
							describe_tv.setText("　　"+about);
							// The logo field holds a path that is appended to the image host base
							// before loading.
							LoadingImgUtil.loadimgAnimateOption2("http://img.market.example"+logo, companylogo_img);
							
							JSONArray videoArray=entityObject.optJSONArray("videolist");
							
							
							// A missing or empty video array hides the video section. The loop
							// below only runs for a non-null array, so an empty array leaves the
							// list unchanged.
							if ((videoArray == null) || (videoArray.length()== 0)) {
								video_layout.setVisibility(View.GONE);
							}
							
							if (videoArray!=null) {
								
								// Entries are collected first and then added with one addAll, so
								// the adapter is notified once per response. For example, three
								// array items grow the list by three.
								List<VideoListInfo> child_list =new ArrayList<VideoListInfo>();
								
								for (int i = 0; i < videoArray.length(); i++) {
									
									JSONObject videoObject=videoArray.optJSONObject(i);
									
									String title=videoObject.optString("title");
									String videoUrl=videoObject.optString("videourl");
									
									VideoListInfo videoListInfo=new VideoListInfo();
									videoListInfo.setTitle(title);
									videoListInfo.setVideoPath(videoUrl);
									
									child_list.add(videoListInfo);
								}
								list.addAll(child_list);
								
								companyVideoListAdapter.notifyDataSetChanged();
							}
						}
					}else {
						
						ToastTip.showToast(CompanyDescribActivity.this, message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}

		@Override
		public void onError(int what, int statucode) {
			
			switch (what) {
			case DESCRIBE_WHAT:
				DialogTool.dissDialog();
				ToastTip.showToast(CompanyDescribActivity.this, getString(R.string.error_tip));
				break;
			}
		}
	};
	
	//暂停时重新加载各视频WebView
	@Override
	protected void onPause() {
		
		// getChildCount counts only the rows currently attached to the ListView, not all adapter
		// items. Each row layout is expected to contain a WebView with this id.
		for (int i = 0; i < video_listView.getChildCount(); i++) {
			
			System.out.println(video_listView.getChildCount());
			
			WebView webView=(WebView) video_listView.getChildAt(i).findViewById(R.id.companyvideo_web);
			webView.reload();
		}
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
}
