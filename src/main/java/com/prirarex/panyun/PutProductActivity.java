/*
 * Hosts two fragments declared in the layout, supply and demand, and shows one at a time.
 * setFragment grabs both and shows the supply one. initView then picks the starting tab from the
 * PUT_PRODUCT extra, and the radio group listener swaps the visible fragment. Both the title back
 * button and the back key start HomePageActivity and close this screen.
 */
package com.prirarex.panyun;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import utils.ExitAppliation;
import utils.Params;

/** 供货，需求
 */
public class PutProductActivity extends FragmentActivity {

    private RadioGroup radioGroup;
    private RadioButton product_btn,buyinfo_btn;
    private ImageButton back_btn;//返回按钮
    private TextView title_tv;
    /**
     * Index 0 is the supply fragment and index 1 the demand fragment; the radio listener shows
     * them by these positions.
     */
    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.putproduct_layout);
        ExitAppliation.getInstance().addActivity(this);
        // setFragment must run before initView: checking a button there fires the listener, which
        // reads fragments.
        setFragment();
        initView();
    }

    private void initView() {
        Intent intent= getIntent();
        // The extra must be present: a null type would throw on equals. "0" picks supply and any
        // other value picks demand.
        String type= intent.getStringExtra(Params.PUT_PRODUCT);
        title_tv=(TextView)findViewById(R.id.title_center);
        back_btn=(ImageButton)findViewById(R.id.title_left);
        radioGroup=(RadioGroup)findViewById(R.id.putproduct_radiogroup);
        product_btn=(RadioButton)findViewById(R.id.putproduct_product);
        buyinfo_btn=(RadioButton)findViewById(R.id.putproduct_buyinfo);

        title_tv.setText(getString(R.string.put_product));
        radioGroup.setOnCheckedChangeListener(changeListener);
        if (type.equals("0")){//供货
            product_btn.setChecked(true);
        }else {//需求
            buyinfo_btn.setChecked(true);
        }
        back_btn.setOnClickListener(onClickListener);
    }

    public void setFragment() {
        fragments = new Fragment[2];
        fragments[0] = getSupportFragmentManager().findFragmentById(R.id.putproduct_supplyfragment);//供应
        fragments[1] = getSupportFragmentManager().findFragmentById(R.id.putproduct_needfragment);//需求
        // Both fragments are hidden and then one is shown in a single transaction, so exactly one
        // is visible.
        getSupportFragmentManager().beginTransaction()
                .hide(fragments[0]).hide(fragments[1])
                .show(fragments[0]).commit();
    }
    View.OnClickListener onClickListener= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back starts a new HomePageActivity instead of returning to whatever screen opened
            // this one.
            Intent back_Intent= new Intent(PutProductActivity.this,HomePageActivity.class);
            startActivity(back_Intent);
            finish();
        }
    };
    RadioGroup.OnCheckedChangeListener changeListener= new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The group lets only one button be checked, so at most one of the two transactions
            // runs.
            if (product_btn.isChecked()) {
                getSupportFragmentManager().beginTransaction()
                        .hide(fragments[0]).hide(fragments[1])
                        .show(fragments[0]).commit();
            }
            if (buyinfo_btn.isChecked()) {
                getSupportFragmentManager().beginTransaction()
                        .hide(fragments[0]).hide(fragments[1])
                        .show(fragments[1]).commit();
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back starts a new HomePageActivity after super.onBackPressed, as the title button does.
        Intent back_Intent= new Intent(PutProductActivity.this,HomePageActivity.class);
        startActivity(back_Intent);
        finish();
    }
}
