package com.prirarex.panyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import login.LoginActivity;
import support.AppRun;
import telvodex.MineFragment;
import telvodex.NewMainFragment;
import telvodex.SearchFragment;
import utils.Params;

/** The start: the launcher's three tabs, and the way back to them from the login screen. */
public class HomePageTest extends AppRun {

    @Test
    public void launcherShowsHomeAndSwitchesTabs() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(HomePageActivity.class.getName(), launch.getComponent().getClassName());
        HomePageActivity home = open(HomePageActivity.class, launch);
        FragmentManager fragments = home.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.homepage_mainfragment).isVisible());
        assertFalse(fragments.findFragmentById(R.id.homepage_minefragment).isVisible());

        tap(home, R.id.homepage_search);
        assertTrue(fragments.findFragmentById(R.id.homepage_searchfragment).isVisible());
        assertFalse(fragments.findFragmentById(R.id.homepage_mainfragment).isVisible());
    }

    @Test
    public void loginFromTheMineTabComesBackToTheTabs() {
        HomePageActivity home = open(HomePageActivity.class, new Intent().putExtra(Params.HOMEPAGESTAUE, "1"));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.homepage_minefragment).isVisible());

        tap(home, R.id.mine_header);
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = open(LoginActivity.class, toLogin);
        tap(login, R.id.logintitle_left);
        Intent back = shadowOf(login).getNextStartedActivity();
        assertNotNull("login cancelled leaves the app", back);
        assertEquals("1", back.getStringExtra(Params.HOMEPAGESTAUE));
    }

    @Test
    public void tabsWhoseViewsAreMadeAgainListenOnce() {
        HomePageActivity home = open(HomePageActivity.class);
        FragmentManager fragments = home.getSupportFragmentManager();
        Intent network = new Intent("network_colect");
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(network).size();
        for (Fragment tab : new Fragment[] {new NewMainFragment(), new SearchFragment(), new MineFragment()}) {
            fragments.beginTransaction().add(android.R.id.content, tab).commitNow();
            fragments.beginTransaction().detach(tab).commitNow();
            fragments.beginTransaction().attach(tab).commitNow();
            assertNotNull(tab.getView());
        }
        assertEquals(listening + 3, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(network).size());
    }
}
