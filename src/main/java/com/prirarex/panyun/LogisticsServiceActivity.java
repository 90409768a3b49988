/*
 * Displays the logistics-service layout under a title bar whose back button finishes the activity,
 * and registers the activity with ExitAppliation when it is created.
 */
package com.prirarex.panyun;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import utils.ExitAppliation;

public class LogisticsServiceActivity extends Activity {
	private ImageButton back_btn;
	private TextView title_tv;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logisticsservice_layout);
		ExitAppliation.getInstance().addActivity(this);
		initView();
	}
	View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			LogisticsServiceActivity.this.finish();
		}
	};
	/**
	 * The title bar views use the same ids as the chart screen; only the title text differs.
	 */
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_center);
		title_tv.setText(getString(R.string.logisticsservice));
		back_btn.setOnClickListener(onClickListener);
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
