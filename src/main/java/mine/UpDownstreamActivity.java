package mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeRadioButton;

import com.prirarex.panyun.R;

import utils.ExitAppliation;
import utils.Params;

public class UpDownstreamActivity extends FragmentActivity {
    private TextView titile_tv;
    private ImageButton back_btn;
    private TextView up_tv;
    private TextView down_tv;
    public BGABadgeRadioButton jsBadgeRadioButton;
    public BGABadgeRadioButton settleBadgeRadioButton;
    public BGABadgeRadioButton payBadgeRadioButton;
    private RadioGroup titleGroup;
    private Fragment fragments[];
    private String isMatch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.updownstream_layout);
        ExitAppliation.getInstance().addActivity(this);
        // initView must run first, because getData writes to the views. setFragments must run
        // before jsBadgeRadioButton is checked, because the check fires changeListener, which
        // indexes fragments.
        initView();
        getData();
        setFragments();
        jsBadgeRadioButton.setChecked(true);
    }

    private void getData() {
        Intent intent = getIntent();
        String up_or_down = intent.getStringExtra(Params.UPDOWN_STREAM);
        String seller = intent.getStringExtra(Params.SELLER);
        String buyer = intent.getStringExtra(Params.BUYER);
        if (getIntent().getStringExtra(Params.IS_MATCH) != null) {
            isMatch = getIntent().getStringExtra(Params.IS_MATCH);
            // isMatch "1" disables the pay and settle tabs, leaving only the first tab.
            if (isMatch.equals("1")) {
                settleBadgeRadioButton.setEnabled(false);
                payBadgeRadioButton.setEnabled(false);
            }
        }
        // up_or_down must be present in the intent. With "0", a missing IS_MATCH leaves isMatch as
        // "", which takes the else branch and shows seller and buyer.
        if (up_or_down.equals("0")) {
            if (isMatch.equals("0")) {
                titile_tv.setText(getString(R.string.upstream_statue));
                up_tv.setText(seller);
                down_tv.setText(getString(R.string.trade_center));
            } else {
                titile_tv.setText(getString(R.string.order_statue));
                up_tv.setText(seller);
                down_tv.setText(buyer);
            }
        } else {
            titile_tv.setText(getString(R.string.downstream_statue));
            up_tv.setText(getString(R.string.trade_center));
            down_tv.setText(buyer);
        }
    }

    private void initView() {
        back_btn = (ImageButton) findViewById(R.id.title_left);
        titile_tv = (TextView) findViewById(R.id.title_center);
        up_tv = (TextView) findViewById(R.id.updowmstream_upcompany);
        down_tv = (TextView) findViewById(R.id.updowmstream_downcompany);
        titleGroup = (RadioGroup) findViewById(R.id.updowmstream_gruop);
        jsBadgeRadioButton = (BGABadgeRadioButton) findViewById(R.id.updowmstream_jsbtn);
        settleBadgeRadioButton = (BGABadgeRadioButton) findViewById(R.id.updowmstream_settlebtn);
        payBadgeRadioButton = (BGABadgeRadioButton) findViewById(R.id.updowmstream_paybtn);
        titleGroup.setOnCheckedChangeListener(changeListener);
        back_btn.setOnClickListener(onClickListener);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpDownstreamActivity.this.finish();
        }
    };

    RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Positions 0, 1 and 2 must match the order of fragments filled in setFragments. Each
            // tap hides all three and shows one.
            int position = 0;
            if (jsBadgeRadioButton.isChecked()) {
                position = 0;
            }
            if (payBadgeRadioButton.isChecked()) {
                position = 1;
            }
            if (settleBadgeRadioButton.isChecked()) {
                position = 2;
            }
            getSupportFragmentManager().beginTransaction().hide(fragments[0])
                    .hide(fragments[1]).hide(fragments[2])
                    .show(fragments[position]).commit();
        }
    };

    /**
     * The fragments are found by id in the layout, so they exist once setContentView has run. At
     * start only fragments[0] is shown, matching the checked first tab.
     */
    private void setFragments() {
        fragments = new Fragment[3];
        fragments[0] = getSupportFragmentManager().findFragmentById(
                R.id.updowmstream_dieliveryfragment);
        fragments[1] = getSupportFragmentManager().findFragmentById(
                R.id.updowmstream_payfragment);
        fragments[2] = getSupportFragmentManager().findFragmentById(
                R.id.updowmstream_settlefragment);
        getSupportFragmentManager().beginTransaction().hide(fragments[0])
                .hide(fragments[1]).hide(fragments[2]).show(fragments[0])
                .commit();
    }
}
