/*
 * Shows two fragments from the layout behind a radio group, with a title bar whose right button
 * opens PutProductActivity with the product type. onCreate wires the views, collects the
 * fragments, then picks the starting tab. It opens the checking tab if a PUT_TOLIST extra is
 * present and otherwise uses the static checkedTab, which this class only reads.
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

public class MyProductActivity extends FragmentActivity {
	
	public static final String MESSAGE_RECEIVED_ACTION = "myproduct";
	
	private RadioGroup radioGroup;
	private RadioButton product_btn,checking_btn;
	private ImageButton back_btn,putproduct_btn;
	private Fragment[] fragments;
	/**
	 * Static and public, so its value is shared across instances; here it is read only in
	 * onCreate.
	 */
	public static int checkedTab = R.id.myproduct_product;
	private final int GETDATA = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myproduct_layout);
		ExitAppliation.getInstance().addActivity(this);
		DialogTool.showDialog(MyProductActivity.this, "");
		
		initView();
		setFragments();
		
		// Any non-null PUT_TOLIST value opens the checking tab; setChecked on the button notifies
		// the group listener just as radioGroup.check does.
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
		product_btn.setChecked(true);
		
	}

	private void setFragments() {
		fragments = new Fragment[2];
		fragments[0] = getSupportFragmentManager().findFragmentById(R.id.myproduct_orderfragment);
		fragments[1] = getSupportFragmentManager().findFragmentById(R.id.myproduct_checkingorderfragment);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Hides both and shows the first, so exactly one fragment is visible before any tab is
		// chosen.
		fragmentTransaction.hide(fragments[0]).hide(fragments[1]).show(fragments[0]).commit();
		
	}

	RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Decides from the buttons' checked state rather than checkedId; at most one branch
			// runs, since the group checks at most one button.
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
				Intent putProduct_Intent = new Intent(MyProductActivity.this,PutProductActivity.class);
				// PUT_PRODUCT carries the product type, and this screen finishes so it is not left
				// beneath PutProductActivity.
				putProduct_Intent.putExtra(Params.PUT_PRODUCT,Params.PUT_PRODUCT_TYPE);
				startActivity(putProduct_Intent);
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
