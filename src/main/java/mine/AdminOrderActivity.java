/*
 * Hosts the order-list fragment declared in the layout, shows a loading dialog with an empty
 * message as soon as it is created, and closes itself from either the title-bar back button or the
 * system back key.
 */
package mine;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;

import com.prirarex.panyun.R;

import utils.DialogTool;
import utils.ExitAppliation;

/**
 * 
 *	我的订单
 */
public class AdminOrderActivity extends FragmentActivity{
	
	private ImageButton back_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adminorder_layout);
		ExitAppliation.getInstance().addActivity(this);
		
		DialogTool.showDialog(this, "");
		FragmentManager fragmentManager = getSupportFragmentManager(); 
		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		// The fragment is found by its layout id, so it exists only after setContentView has run;
		// the transaction only makes it visible.
		transaction.show(getSupportFragmentManager().findFragmentById(R.id.myorder_orderfragment)).commit();
		initView();
	}
	
	private void initView(){
		back_btn = (ImageButton) findViewById(R.id.title_left);
		back_btn.setOnClickListener(onClickListener);
	}
	
	@Override
	public void onBackPressed() {
		// The extra finish() after the default back handling closes this activity as well.
		super.onBackPressed();
		 finish();
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};

}
