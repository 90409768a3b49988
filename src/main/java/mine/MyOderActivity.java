/*
 * Shows two order fragments from the layout and lets a radio group switch between them. onCreate
 * wires the views and collects the fragments, and only then selects a tab, because selecting fires
 * the listener that reads the fragment array. The listener writes the chosen tab into the static
 * checkedTab. A later instance started with no ORDER_STATUE extra therefore reopens the tab last
 * shown in the process.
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
import android.widget.TextView;

import com.prirarex.panyun.R;

import utils.DialogTool;
import utils.ExitAppliation;
import utils.Params;

public class MyOderActivity extends FragmentActivity {

	private RadioGroup radioGroup;
	private RadioButton order_btn,checking_btn;
	private ImageButton back_btn;
	private TextView title_tv;
	private Fragment[] fragments;
	public static int checkedTab = R.id.myorder_order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myoder_layout);
		ExitAppliation.getInstance().addActivity(this);
		DialogTool.showDialog(MyOderActivity.this, "");
		
		initView();
		setFragments();
		setCheck();
	}

	private void initView() {
		back_btn = (ImageButton) findViewById(R.id.title_left);
		title_tv = (TextView) findViewById(R.id.title_center);
		radioGroup = (RadioGroup) findViewById(R.id.myorder_radiogroup);
		order_btn = (RadioButton) findViewById(R.id.myorder_order);
		checking_btn = (RadioButton) findViewById(R.id.myorder_checking);
		
		// When IS_MATCH is "1" the radio group is hidden and the title shown, so the user cannot
		// switch tabs; setCheck still selects one.
		if(getIntent().getStringExtra(Params.IS_MATCH)!=null && getIntent().getStringExtra(Params.IS_MATCH).equals("1")){
			title_tv.setVisibility(View.VISIBLE);
			radioGroup.setVisibility(View.GONE);
		}
		back_btn.setOnClickListener(onClickListener);
		radioGroup.setOnCheckedChangeListener(changeListener);
	}

	private void setFragments() {
		fragments = new Fragment[2];
		fragments[0] = getSupportFragmentManager().findFragmentById(R.id.myorder_orderfragment);
		fragments[1] = getSupportFragmentManager().findFragmentById(R.id.myorder_checkingorderfragment);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.hide(fragments[0]).hide(fragments[1]).show(fragments[0]).commit();
		
	}
	
	private void setCheck() {
        Intent intent=getIntent();
        // An ORDER_STATUE of "0" selects the order tab and any other non-null value selects the
        // checking tab; with no extra, the remembered checkedTab is used.
        if (intent.getStringExtra(Params.ORDER_STATUE)!=null){
            if (intent.getStringExtra(Params.ORDER_STATUE).equals("0")){
                radioGroup.check(R.id.myorder_order);
            }else {
                radioGroup.check(R.id.myorder_checking);
            }
        }else {
            radioGroup.check(checkedTab);
        }
    }

    RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Each branch records the tab before swapping fragments, keeping checkedTab in step
			// with what is displayed.
			if(order_btn.isChecked()){
				checkedTab = R.id.myorder_order;
  				getSupportFragmentManager().beginTransaction().hide(fragments[0]).hide(fragments[1]).show(fragments[0]).commit();
  			}
			if(checking_btn.isChecked()){
				checkedTab = R.id.myorder_checking;
  				getSupportFragmentManager().beginTransaction().hide(fragments[0]).hide(fragments[1]).show(fragments[1]).commit();
  			}
		}
	};

	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		// Only the back button is registered with this listener, so any click finishes the
		// activity.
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
