/*
 * Hosts three fragments from the layout (delivery, settlement and pay) and shows one at a time
 * under a three-button radio group. The ORDER_STATUETYPE extra picks which button starts checked.
 * Checking a button swaps the visible fragment through a transaction that hides all three and then
 * shows one.
 */
package mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prirarex.panyun.R;

import utils.ExitAppliation;
import utils.Params;

/**
 * 订单状态：提货单、结算单、付款单
 */
public class OrderStatueActivity extends FragmentActivity{
	private ImageButton back_btn;
	
	private TextView title_tv;
	private RadioButton delivery_btn, settlement_btn, pay_btn;
	private RadioGroup radioGroup;
	
	/**
	 * Indexed 0 for delivery, 1 for settlement and 2 for pay; the radio listener maps the checked
	 * button to the same index.
	 */
	private Fragment[] fragments;

	private String orderType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.orderstatue_layout);
		ExitAppliation.getInstance().addActivity(this);
		
		getType();
		// Must run before initView, because initView checks a radio button, and that fires the
		// group listener, which reads fragments.
		setFragments();
		initView();
	}

	private void getType() {
		Intent intent = getIntent();
		orderType = intent.getStringExtra(Params.ORDER_STATUETYPE);
	}
	
	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_center);
		radioGroup = (RadioGroup) findViewById(R.id.orderstatue_radiogroup);
		delivery_btn = (RadioButton) findViewById(R.id.orderstatue_delivery);
		settlement_btn = (RadioButton) findViewById(R.id.orderstatue_settlement);
		pay_btn = (RadioButton) findViewById(R.id.orderstatue_pay);
        title_tv.setText(getString(R.string.order_statue));

        back_btn.setOnClickListener(onClickListener);
        radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
		
        // orderType must be non-null. "0" selects delivery, "1" selects settlement, and any other
        // value selects pay.
        if (orderType.equals("0")) {
			delivery_btn.setChecked(true);
		}else if(orderType.equals("1")){
			settlement_btn.setChecked(true);
		}else {
			pay_btn.setChecked(true);
		}
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each check overrides the one before, so with one checked button in the group po ends
			// as that button's index; it stays 0 when none is checked.
			int po = 0;
			if (delivery_btn.isChecked()) {
				po = 0;
			}
			
			if (settlement_btn.isChecked()) {
				po = 1;
			}
			
			if (pay_btn.isChecked()) {
				po = 2;
			}
			
			getSupportFragmentManager().beginTransaction()
			.hide(fragments[0])
			.hide(fragments[1])
			.hide(fragments[2])
			.show(fragments[po])
			.commit();
		}
	};
	
	private void setFragments() {
		fragments = new Fragment[3];
		fragments[0] = getSupportFragmentManager().findFragmentById(R.id.orderstatue_deliveryfragment);
		fragments[1] = getSupportFragmentManager().findFragmentById(R.id.orderstatue_settlementfragment);
		fragments[2] = getSupportFragmentManager().findFragmentById(R.id.orderstatue_payfragment);
		// Starts with only the settlement fragment visible; the radio selection made in initView
		// can then switch it.
		getSupportFragmentManager().beginTransaction()
		.hide(fragments[0])
		.hide(fragments[1])
		.hide(fragments[2])
		.show(fragments[1])
		.commit();
	}
	
  @Override 
  public void onBackPressed() { 
  	super.onBackPressed(); 
  	
  	finish(); 
  }
}
