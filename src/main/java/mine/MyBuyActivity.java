/*
 * Shows a two-tab screen where a radio group switches between two fragments declared in the
 * layout, with a title bar holding a back button and a button that opens PutProductActivity in buy
 * mode. onCreate wires the views, collects the two fragments, and only then picks the starting
 * tab. That order matters because picking a tab fires the radio listener, which reads the fragment
 * array. The static checkedTab supplies the starting tab when the intent carries no PUT_TOLIST
 * extra.
 */
package mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prirarex.panyun.PutProductActivity;
import com.prirarex.panyun.R;

import utils.DialogTool;
import utils.ExitAppliation;
import utils.Params;

public class MyBuyActivity extends FragmentActivity {
	
	public static final String MESSAGE_RECEIVED_ACTION = "mybuyinfo";
	
	private RadioGroup radioGroup;
	private RadioButton product_btn,checking_btn;
	private ImageButton back_btn,putproduct_btn;
	private Fragment[] fragments;
	/**
	 * Static, so one value is shared by every instance in the process; this class only reads it.
	 */
	public static int checkedTab = R.id.myproduct_product;
	private final int GETDATA = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybuy_layout);
		ExitAppliation.getInstance().addActivity(this);
		DialogTool.showDialog(MyBuyActivity.this, "");
		
		initView();
		setFragments();
		
		// Only the presence of the PUT_TOLIST extra is tested, not its value, so any non-null
		// string opens the second tab.
		if(getIntent().getStringExtra(Params.PUT_TOLIST)!=null){
			checking_btn.setChecked(true);
		}else{
			radioGroup.check(checkedTab);
		}
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		putproduct_btn = (ImageButton) findViewById(R.id.title_right);
		radioGroup = (RadioGroup) findViewById(R.id.myproduct_radiogroup);
		product_btn = (RadioButton) findViewById(R.id.myproduct_product);
		checking_btn = (RadioButton) findViewById(R.id.myproduct_checking);
		
		back_btn.setOnClickListener(onClickListener);
		putproduct_btn.setOnClickListener(onClickListener);
		radioGroup.setOnCheckedChangeListener(changeListener);
		
	}

	private void setFragments() {
		fragments = new Fragment[2];
		fragments[0] = getSupportFragmentManager().findFragmentById(R.id.myproduct_orderfragment);
		fragments[1] = getSupportFragmentManager().findFragmentById(R.id.myproduct_checkingorderfragment);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Hiding both before showing the first leaves exactly one fragment visible, whatever the
		// layout showed initially.
		fragmentTransaction.hide(fragments[0]).hide(fragments[1]).show(fragments[0]).commit();
		
	}

	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Reads each button's state instead of checkedId; since a radio group checks at most
			// one button, at most one transaction commits, and none if the group is cleared.
			if(product_btn.isChecked()){
  				getSupportFragmentManager().beginTransaction().hide(fragments[0]).hide(fragments[1]).show(fragments[0]).commit();
  			}
			if(checking_btn.isChecked()){
  				getSupportFragmentManager().beginTransaction().hide(fragments[0]).hide(fragments[1]).show(fragments[1]).commit();
  			}
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.title_right:
				Intent putProduct_Intent = new Intent(MyBuyActivity.this,PutProductActivity.class);
				putProduct_Intent.putExtra(Params.PUT_PRODUCT,Params.PUT_BUY_TYPE);
				startActivity(putProduct_Intent);
				// Finishing after starting PutProductActivity keeps this screen off the back
				// stack.
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
