/*
 * Static finance-service screen: it inflates its layout, registers with ExitAppliation and sets
 * the title. The title-bar back button and the system back key both close the activity.
 */
package com.prirarex.panyun;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import utils.ExitAppliation;

public class FinanceServiceActivity extends Activity {
	private ImageButton back_btn;
	private TextView title_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.financeservice_layout);
		ExitAppliation.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_center);
		title_tv.setText(getString(R.string.financeservice));
		back_btn.setOnClickListener(onClickListener);
	}

	/**
	 * Shared click listener; it is attached only to the back button, so any click finishes the
	 * screen.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
