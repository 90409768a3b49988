package com.prirarex.panyun;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import utils.ExitAppliation;

/**
 * The "Mine" screen on its own, hosting telvodex.MineFragment; the collection and profile screens
 * return here.
 */
public class MineActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mineactivity_layout);
        ExitAppliation.getInstance().addActivity(this);
    }

}
