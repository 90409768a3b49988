package com.prirarex.panyun;

import android.os.Bundle;
import android.widget.RadioGroup;

/**
 * The host of the Mine tab, which the collection and profile screens return to: the tab screen
 * (HomePageActivity) opened on its Mine tab.
 */
public class MineActivity extends HomePageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((RadioGroup) findViewById(R.id.homepage_radiogroup)).check(R.id.homepage_mine);
    }

}
