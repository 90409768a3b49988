/*
 * Shows a line chart of index values by date above a paged article list that loads more on pull-up
 * and opens a detail screen on tap. onCreate builds the views, draws an empty chart and sends two
 * async GET requests, whose replies both come back through asyncInterface and are told apart by
 * the request code. The chart reply fills three parallel lists, rebuilds the chart data and
 * animates each point up from zero. The article reply appends one page to articleList, and page
 * and totalPage are shared by the first request, load-more and error handling.
 */
package com.prirarex.panyun;

import adapters.ArticleAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;

import infos.ArticleInfo;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.ExitAppliation;
import utils.MyTool;
import utils.Params;
import utils.ToastTip;

public class LineChartActivity extends Activity {
	/**
	 * Request codes passed to getAsync and handed back as `what` to onSuccess and onError;
	 * PRICE_POINT marks the chart request and NEW_ARTICLE an article page.
	 */
	public final int PRICE_POINT=0;
	public final int NEW_ARTICLE=1;
	public final int ID_ARTICLE=2;
	public final int ARTICLE_LIST=3;
	private ImageButton back_btn;
	private TextView title_tv;
	private LineChartView lineChart;
	private PullToRefreshLayout pullToRefreshLayout;
	private ListView articleListView;
	/**
	 * The list that articleAdapter displays; pages are appended to it, so notifyDataSetChanged has
	 * to follow each change.
	 */
	private List<ArticleInfo> articleList = new ArrayList<ArticleInfo>();
	private ArticleAdapter articleAdapter;
	private LineChartData data;
	/**
	 * These three lists are filled together by the chart reply, so index j in each refers to the
	 * same entry: the raw index string, the chart point (which starts at y 0) and the x-axis date
	 * label.
	 */
	private List<String> dataPoint = new ArrayList<String>();
	private List<PointValue> mPointValues = new ArrayList<PointValue>();
	private List<AxisValue> mAxisXValues = new ArrayList<AxisValue>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linechart_layout);
		ExitAppliation.getInstance().addActivity(this);
		DialogTool.showDialog(this, "");
		initView();
		// Draws the chart from the still-empty lists so the view is set up before data arrives; it
		// is built again once the chart reply comes in.
		generateInitialLineData();
		// Must run after initView, because the callbacks use pullToRefreshLayout, articleAdapter
		// and lineChart.
		getData();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LineChartActivity.this.finish();
		}
	};
	/**
	 * 初始化界面显示
	 */
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_center);
		title_tv.setText(getString(R.string.panyun_point));
		lineChart = (LineChartView) findViewById(R.id.linechart_view);
		lineChart.setOnValueTouchListener(new ValueTouchListener());
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.linechart_pulllayout);

		articleListView = (ListView) pullToRefreshLayout.getPullableView();
		// Only pull-up loading is used here; onRefresh is empty.
		pullToRefreshLayout.setPullDownEnable(false);
		pullToRefreshLayout.setOnPullListener(onPullListener);
		articleAdapter = new ArticleAdapter(this, articleList);
		articleListView.setAdapter(articleAdapter);
		articleListView.setOnItemClickListener(onItemClickListener);
		back_btn.setOnClickListener(onClickListener);
	}

	/**
	 * page is the 1-based page last requested, page_num is the page size sent in the URL, and
	 * totalPage is the count from the last article reply (0 until one arrives).
	 */
	private int page = 1;
	private int page_num=10;
	private int totalPage;
	/**
	 * 获取界面数据
	 */
	private void getData() {
		String url = "http://www.service-host.example/api/IndexNo/getindexnolist";
		// Both requests are in flight at once and may answer in either order; each reply handles
		// only its own part of the screen.
		AsyncHttpUtils.getInstence().getAsync(PRICE_POINT, url,asyncInterface);
		// The path ends in "page-size", so the first call asks for "1-10".
		String url2 = "http://www.service-host.example/api/IndexNo/articlelist/"+page+"-"+page_num;
		AsyncHttpUtils.getInstence().getAsync(NEW_ARTICLE, url2,asyncInterface);
	}

	PullToRefreshLayout.OnPullListener onPullListener = new PullToRefreshLayout.OnPullListener() {
		
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
			
		}
		
		@Override
		public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
			// page is advanced before the check: with totalPage 3, pulls request pages 2 and 3,
			// and a fourth pull leaves page at 4, ends the spinner and turns pull-up off.
			page++;
			if (page <= totalPage) {
				String url = "http://www.service-host.example/api/IndexNo/articlelist/"
						+ page + "-"+page_num;
				AsyncHttpUtils.getInstence().getAsync(NEW_ARTICLE, url,asyncInterface);
			} else {
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				pullToRefreshLayout.setPullUpEnable(false);
			}
		}
	};

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// The tapped row's article id is passed under Params.ARTICLE_ID to the detail
			// activity.
			String id_item = articleList.get(position).getId();

			Intent intent = new Intent(LineChartActivity.this,
					ArticleDetailseActivity.class);
			intent.putExtra(Params.ARTICLE_ID, id_item);
			startActivity(intent);
		}
	};
	AsyncInterface asyncInterface=new AsyncInterface() {
		
		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			switch(what){
			case NEW_ARTICLE:
				Log.i("point", result);
				// The spinner ends as soon as any reply arrives, before parsing, so it also stops
				// on a parse error or a failure code.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					JSONObject entityObject = jsonObject
							.optJSONObject("entity");
					// Code "1" marks success; any other code shows the server's message as a
					// toast.
					if (code.equals("1")) {
						totalPage = Integer.valueOf(entityObject
								.optString("totalpages"));
						// With no pages, pull-up is turned off; otherwise it is turned on again.
						if (totalPage == 0) {
							pullToRefreshLayout.setPullUpEnable(false);
						} else {
							pullToRefreshLayout.setPullUpEnable(true);
						}
						JSONArray itemArray = entityObject
								.optJSONArray("items");
						List<ArticleInfo> child_articleList = new ArrayList<ArticleInfo>();
						for (int i = 0; i < itemArray.length(); i++) {
							JSONObject itemObject = itemArray
									.optJSONObject(i);
							String id = itemObject.optString("id");
							String title = itemObject.optString("title");
							// Keeps the first 10 characters of indexdate; a shorter value throws
							// StringIndexOutOfBoundsException, which is not a JSONException.
							String date = itemObject
									.optString("indexdate")
									.substring(0, 10);
							ArticleInfo articleInfo = new ArticleInfo();
							articleInfo.setId(id);
							articleInfo.setTitle(MyTool.getStr(title));
							articleInfo.setDate(MyTool.getStr(date));
							child_articleList.add(articleInfo);
						}
						// Each new page is added after the rows already shown, so pages build up
						// in request order.
						articleList.addAll(child_articleList);
						articleAdapter.notifyDataSetChanged();
					} else {
						ToastTip.showToast(LineChartActivity.this, message);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
				
				break;
			case PRICE_POINT:
				// The dialog opened in onCreate is dismissed here by the chart response, or in
				// onError when the chart request fails.
				DialogTool.dissDialog();
				Log.i("line", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					JSONArray entityJsonArray = jsonObject
							.optJSONArray("entity");

					if (code.equals("1") && entityJsonArray.length() > 0) {
						// The array is walked from its end, so with 3 entries i = 2, 1, 0 gives x
						// = 0, 1, 2, and the array's last entry is plotted leftmost.
						for (int i = entityJsonArray.length() - 1; i >=0; i--) {
							JSONObject entityObject = entityJsonArray
									.optJSONObject(i);
							String id = entityObject.optString("id");
							String pointString = entityObject
									.optString("indexno");
							String dateString = entityObject
									.optString("indexdate");
							dataPoint.add(pointString);
							// Every point starts at y 0; prepareDataAnimation later sets its
							// target to the parsed value.
							mPointValues.add(new PointValue(entityJsonArray
									.length() - i - 1, 0));
							// The label is characters 5 to 9 of indexdate.
							mAxisXValues.add(new AxisValue(entityJsonArray
									.length() - i - 1).setLabel(dateString
									.substring(5, 10)));

						}
						// Fixes the view to x from 0 to n-1 and y from 0 to 800; viewport
						// calculation is turned off in generateInitialLineData, so this range is
						// kept.
						Viewport v = new Viewport(0, 800, entityJsonArray
								.length() - 1, 0);
						lineChart.setMaximumViewport(v);
						lineChart.setCurrentViewport(v);
						
						// Rebuilds the chart data from the now-filled lists; this has to come
						// before prepareDataAnimation, which walks data.getLines().
						generateInitialLineData();
						prepareDataAnimation();
						// Moves each point from y 0 to its target over 1000 ms.
						lineChart.startDataAnimation(1000);
					} else {
						ToastTip.showToast(LineChartActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		
		// A chart failure is logged and closes the loading dialog; an article failure stops the
		// load-more spinner and steps a load-more's page back, so the next pull-up asks for it again.
		@Override
		public void onError(int what, int statucode) {
			switch(what){
			case PRICE_POINT:
				DialogTool.dissDialog();
				Log.i("line", statucode+"");
				break;
			case NEW_ARTICLE:
				if (page > 1) {
					page--;
				}
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
				ToastTip.showToast(LineChartActivity.this, getString(R.string.error_tip));
				break;
			}
		}
	};
	/**
	 * Builds one filled line of straight segments over mPointValues, labels the x axis from
	 * mAxisXValues and sets it on lineChart with horizontal zoom up to 2x. It is called twice:
	 * once empty from onCreate, then again after the chart reply.
	 */
	private void generateInitialLineData() {

		// 定义一条线
		Line line = new Line(mPointValues);
		line.setColor(Color.parseColor("#2bb9ef")).setCubic(false);// 设置线的颜色和是否光滑
		line.setFilled(true);// 设置是否填充折线图下方的区域
		line.setHasLabels(true);// 设置是否显示数据说明
		List<Line> lines = new ArrayList<Line>();
		lines.add(line);

		data = new LineChartData(lines);

		// 定义设置x轴的属性
		Axis axisX = new Axis();
		axisX.setHasTiltedLabels(true);

		axisX.setTextColor(Color.WHITE);// 设置x轴上的点字体的颜色
		axisX.setTextSize(10);// 设置x轴上点字体的大小
		axisX.setMaxLabelChars(2);
		axisX.setAutoGenerated(true);
		axisX.setValues(mAxisXValues); // 填充x轴上点的对应值
		data.setAxisXBottom(axisX);

		// 定义设置y轴的属性
		Axis axisY = new Axis();
		axisY.setName(""); // 空字符串可以隐藏y轴的名字“”
		axisY.setTextColor(Color.WHITE);
		axisY.setTextSize(10);
		axisY.setMaxLabelChars(3);
		data.setAxisYLeft(axisY); // 设置y轴在左边

		lineChart.setLineChartData(data); // 为图表设置数据
		lineChart.setInteractive(true); // 设置图表可以进行缩放、滑动等操作
		lineChart.setZoomType(ZoomType.HORIZONTAL); // 设置缩放的类型为横向
		lineChart.setMaxZoom((float) 2);// 最大的缩放倍数
		lineChart
				.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL); // 设置父视图水平滑动的方向

		lineChart.setLineChartData(data);
		lineChart.setVisibility(View.VISIBLE);
		// Turns off automatic viewport fitting so the Viewport set by the chart reply stays in
		// force.
		lineChart.setViewportCalculationEnabled(false);
		lineChart.setZoomType(ZoomType.HORIZONTAL);// 设置缩放类型为横向缩放
	}

	private void prepareDataAnimation() {
		// 变化效果设置，通过循环对每一个点进行设置
		for (int i = 0; i < data.getLines().size(); i++) {
			Line line = data.getLines().get(i);
			for (int j = 0; j < line.getValues().size(); j++) {
				PointValue value = line.getValues().get(j);

				// j indexes dataPoint in step with the line's points because both were appended
				// together; a non-numeric indexno makes Float.valueOf throw NumberFormatException.
				value.setTarget(value.getX(), Float.valueOf(dataPoint.get(j)));
			}
		}
	}

	/**
	 * Registered in initView; both callbacks are empty, so selecting a point has no effect.
	 */
	private class ValueTouchListener implements LineChartOnValueSelectListener {

		@Override
		public void onValueSelected(int lineIndex, int pointIndex,
				PointValue value) {
		}

		@Override
		public void onValueDeselected() {

		}
	}
}
