/*
 * Keeps three layout-declared fragments under one radio group and shows one at a time. onCreate
 * registers the activity with ExitAppliation.getInstance(), wires the listener, leaves only the
 * home fragment visible, then checks a button. Checking a button fires changeListener, which
 * recolors the buttons and shows the fragment at the checked index. onNewIntent runs the same
 * check against the new intent, so the tab can change while the activity is already running.
 */
package com.prirarex.panyun;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import utils.ExitAppliation;
import utils.Params;

/**
 * Main screen: home, search and mine tabs, one static fragment each, switched with hide/show.
 * HOMEPAGESTAUE "1" (login cancelled after logging out from the mine tab's settings) opens the
 * mine tab.
 */
public class HomePageActivity extends FragmentActivity {

    private RadioGroup radioGroup;
    private RadioButton main_btn, search_btn, mine_btn;
    /**
     * Indexed 0 home, 1 search, 2 mine. This must match the button order the listener builds,
     * because it uses the loop index to pick the fragment.
     */
    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage_layout);
        ExitAppliation.getInstance().addActivity(this);

        initView();
        // setFragments has to run before setCheck: checking a button fires changeListener, which
        // reads the fragments array and would find it null.
        setFragments();
        setCheck(getIntent(), R.id.homepage_main);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Without the extra the current tab stays.
        setCheck(intent, radioGroup.getCheckedRadioButtonId());
    }

    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.homepage_radiogroup);
        main_btn = (RadioButton) findViewById(R.id.homepage_main);
        search_btn = (RadioButton) findViewById(R.id.homepage_search);
        mine_btn = (RadioButton) findViewById(R.id.homepage_mine);
        radioGroup.setOnCheckedChangeListener(changeListener);
    }

    private void setFragments() {
        fragments = new Fragment[3];
        // The fragments are found in the inflated layout by container id, not created here.
        fragments[0] = getSupportFragmentManager().findFragmentById(R.id.homepage_mainfragment);
        fragments[1] = getSupportFragmentManager().findFragmentById(R.id.homepage_searchfragment);
        fragments[2] = getSupportFragmentManager().findFragmentById(R.id.homepage_minefragment);
        // Hiding all three and then showing index 0 in one transaction makes the home fragment the
        // only visible one before any button is checked.
        getSupportFragmentManager().beginTransaction()
                .hide(fragments[0]).hide(fragments[1]).hide(fragments[2])
                .show(fragments[0]).commit();
    }

    private void setCheck(Intent intent, int defaultId) {
        // Writing "1".equals(...) means a missing extra, which is null, takes the default branch
        // instead of throwing.
        if ("1".equals(intent.getStringExtra(Params.HOMEPAGESTAUE))) {
            radioGroup.check(R.id.homepage_mine);
        } else {
            // From onCreate the default is the home button. From onNewIntent it is the button
            // already checked, and RadioGroup.check with the current id does not fire the
            // listener, so the tab stays as it is.
            radioGroup.check(defaultId);
        }
    }

    RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton[] buttons = {main_btn, search_btn, mine_btn};
            for (int i = 0; i < buttons.length; i++) {
                // The checked button turns 0xff2bb9ef and the others 0xff666666. For example,
                // checking homepage_search matches at i = 1, which shows fragments[1].
                buttons[i].setTextColor(buttons[i].isChecked() ? 0xff2bb9ef : 0xff666666);
                if (buttons[i].isChecked()) {
                    // Each change hides all three and shows one, rather than tracking the previous
                    // tab, so what is visible depends only on the checked index.
                    getSupportFragmentManager().beginTransaction()
                            .hide(fragments[0]).hide(fragments[1]).hide(fragments[2])
                            .show(fragments[i]).commit();
                }
            }
        }
    };

}
