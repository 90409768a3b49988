/*
 * Drives the home activity under Robolectric. It checks that the package's launch intent resolves
 * to the home screen and that the tab buttons swap which fragment is visible. It checks that
 * cancelling a login started from the mine tab restarts home with the tab marker extra. It also
 * checks that rebuilding a tab's view adds no extra broadcast receivers and no duplicate list
 * rows. Started intents are read from the shadow right after the tap that caused them, so that
 * order matters.
 */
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
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import login.LoginActivity;
import support.AppRun;
import telvodex.MainFragment;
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
        // Resolving the launcher intent first ties the test to the manifest, so a wrong launcher
        // entry fails before any UI is built.
        assertEquals(HomePageActivity.class.getName(), launch.getComponent().getClassName());
        HomePageActivity home = open(HomePageActivity.class, launch);
        FragmentManager fragments = home.getSupportFragmentManager();
        // The tabs are fragments found by layout id; main starts visible and mine hidden.
        assertTrue(fragments.findFragmentById(R.id.homepage_mainfragment).isVisible());
        assertFalse(fragments.findFragmentById(R.id.homepage_minefragment).isVisible());

        // Switching to search must hide the main fragment as well as show search, so tabs replace
        // each other rather than stack.
        tap(home, R.id.homepage_search);
        assertTrue(fragments.findFragmentById(R.id.homepage_searchfragment).isVisible());
        assertFalse(fragments.findFragmentById(R.id.homepage_mainfragment).isVisible());
    }

    @Test
    public void loginFromTheMineTabComesBackToTheTabs() {
        // The HOMEPAGESTAUE extra of "1" selects the mine tab on start, as the next assertion
        // checks.
        HomePageActivity home = open(HomePageActivity.class, new Intent().putExtra(Params.HOMEPAGESTAUE, "1"));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.homepage_minefragment).isVisible());

        tap(home, R.id.mine_header);
        // The shadow's next started intent is the one the header tap launched, since nothing else
        // started in between.
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = open(LoginActivity.class, toLogin);
        tap(login, R.id.logintitle_left);
        // Cancelling login must restart home carrying the same "1" marker so the user returns to
        // the mine tab; a null here means login only finished and the app closed.
        Intent back = shadowOf(login).getNextStartedActivity();
        assertNotNull("login cancelled leaves the app", back);
        assertEquals("1", back.getStringExtra(Params.HOMEPAGESTAUE));
    }

    @Test
    public void tabsWhoseViewsAreMadeAgainListenOnce() {
        HomePageActivity home = open(HomePageActivity.class);
        FragmentManager fragments = home.getSupportFragmentManager();
        Intent network = new Intent("network_colect");
        // The receiver count for this action is taken before the extra tabs are added, since the
        // running home activity's own fragments may already have registered some.
        int listening = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(network).size();
        // Each tab is added, detached and attached, so its view is made twice; commitNow applies
        // each step at once so the view exists for the assertion.
        for (Fragment tab : new Fragment[] {new NewMainFragment(), new SearchFragment(), new MineFragment()}) {
            fragments.beginTransaction().add(android.R.id.content, tab).commitNow();
            fragments.beginTransaction().detach(tab).commitNow();
            fragments.beginTransaction().attach(tab).commitNow();
            assertNotNull(tab.getView());
        }
        // Three more receivers means one per tab, where registering again on every view rebuild
        // would give six.
        assertEquals(listening + 3, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(network).size());
    }

    @Test
    public void theFirstHomeFragmentMadeAgainShowsEachRowOnceAndLetsGoAtDestroy() {
        ActivityController<HomePageActivity> run = Robolectric.buildActivity(HomePageActivity.class).setup();
        HomePageActivity home = run.get();
        ListView bids = (ListView) home.findViewById(R.id.newmain_newzhaobiaolist);
        // The home tab's two bid rows must load before the extra MainFragment is added, so its
        // requests are not counted with the new fragment's.
        waitFor("the home tab's rows", () -> bids.getCount() == 2);
        FragmentManager fragments = home.getSupportFragmentManager();
        MainFragment tab = new MainFragment();
        // This baseline lets the wait below require an ads request made after the fragment is
        // added.
        long ads = logged("/api/ads/get");
        fragments.beginTransaction().add(android.R.id.content, tab).commitNow();
        ListView hot = (ListView) tab.getView().findViewById(R.id.mainhot_listview);
        ListView intro = (ListView) tab.getView().findViewById(R.id.mainintroduce_listview);
        waitFor("rows and ads", () -> hot.getCount() > 0 && intro.getCount() > 0 && logged("/api/ads/get") > ads);
        // Row counts after the first load are what a rebuild must not exceed.
        int hotRows = hot.getCount();
        int introRows = intro.getCount();

        long products = logged("/api/store/products/home");
        long adsAgain = logged("/api/ads/get");
        // Detach then attach rebuilds the view, which must ask for products and ads again; the
        // wait is on the new requests, not on row counts that should stay the same.
        fragments.beginTransaction().detach(tab).commitNow();
        fragments.beginTransaction().attach(tab).commitNow();
        waitFor("rows and ads again", () -> logged("/api/store/products/home") > products && logged("/api/ads/get") > adsAgain);
        // Waiting for an unrelated detail screen's reply gives the rebuilt fragment's replies time
        // to land, so any appended duplicate rows would show in the counts below.
        TextView later = (TextView) open(CoalBuyInfoDetailsActivity.class, new Intent().putExtra(Params.PRODUCT_ID, "4"))
                .findViewById(R.id.buyinfodetails_name);
        waitFor("a later reply", () -> later.length() > 0);
        assertEquals(hotRows, hot.getCount());
        assertEquals(introRows, intro.getCount());

        // Destroying the activity must unregister the collection receivers; a leftover
        // registration would still match these actions.
        run.pause().stop().destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("productiscollection")));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("buyiscollection")));
    }
}
