/*
 * Tests the agent list, the new and older agent detail screens and the older screen's tab
 * fragments through Robolectric, using the AppRun helpers to open screens, tap, poll, fail single
 * requests and count logged requests. Small static helpers read view text, parse the count from a
 * tab label, find list views and add, detach or attach fragments.
 * tabsKeepTheirRowsAndReleaseTheirReceivers is static and takes the screen class and fragment
 * suppliers as parameters. Follow taps by a logged-in user come after followStateArrived, because
 * the pages ask for the follow state asynchronously and a tap made earlier would race with those
 * answers.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarex.panyun.R;

import java.util.function.Supplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import login.LoginActivity;
import search.managerdetailsfragments.ManagerDetailsBuyinfoFragment;
import search.managerdetailsfragments.ManagerDetailsProductFragment;
import support.AppRun;
import utils.Params;

/** Agents: the list (all, by trade area, paged), the profile with its listings, follow and call, the older page. */
public class AgentsTest extends AppRun {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** n of a label "TA的求购(n)". */
    private static int count(String label) {
        // Takes the text between the first '(' and the last character, so a label ending in "(12)"
        // gives 12; callers first wait for the label to end with ")" because otherwise the slice
        // is wrong or parseInt throws.
        return Integer.parseInt(label.substring(label.indexOf('(') + 1, label.length() - 1));
    }

    private static ListView rows(android.app.Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /**
     * Path of the listings request, passed to failNext to make a listings load fail once.
     */
    private static final String LISTINGS = "/api/store/products/byagentid";

    /** The list in the view of that fragment. */
    private static ListView listIn(Fragment f, int list) {
        // getView is null until the fragment has a view, so this is only called after the fragment
        // has been added.
        return (ListView) f.getView().findViewById(list);
    }

    /** Adds the fragment over the page, as a tab of a pager or a back stack would hold it. */
    private static void add(FragmentActivity a, Fragment f) {
        // commitNow runs the transaction at once, so the fragment's view exists and its first load
        // has started when add returns.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
    }

    /** Detaches and attaches the fragment, so its view is created again while the fragment is kept. */
    private static void recreateView(FragmentActivity a, Fragment f) {
        FragmentManager fm = a.getSupportFragmentManager();
        // Each step is committed at once: detach tears down the view and attach builds a new one,
        // which may then ask for its page again.
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
    }

    private static int receivers(String action) {
        // Counts the receivers registered on the application for that action; comparing counts
        // before and after a screen shows whether it unregistered what it registered.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(action)).size();
    }

    /**
     * The agent pages ask for the follow state twice (on create and on start) and show nothing until a tap: waits
     * until the stand-in has answered both, then lets the answers arrive.
     */
    /**
     * A details screen's product and purchase tabs, added to it: views made again keep their rows once, and the
     * screen lets go of the tabs' receivers at destroy.
     */
    static void tabsKeepTheirRowsAndReleaseTheirReceivers(Class<? extends FragmentActivity> cls, Intent intent,
            Supplier<Fragment> newProducts, Supplier<Fragment> newBuys) {
        // The baselines are taken before the screen exists, so the last checks compare only what
        // this screen added.
        int buyReceivers = receivers("buyiscollection"), productReceivers = receivers("productiscollection");
        ActivityController<? extends FragmentActivity> screen = Robolectric.buildActivity(cls, intent).setup();
        FragmentActivity page = screen.get();
        Fragment products = newProducts.get();
        Fragment buys = newBuys.get();
        add(page, products);
        add(page, buys);
        waitFor("listings", () -> listIn(products, R.id.managerdetailsproduct_listview).getCount() > 0
                && listIn(buys, R.id.managerdetailsbuyinfo_listview).getCount() > 0);
        // The row counts of the first load are the reference for both the recreated views and the
        // later tabs.
        int productRows = listIn(products, R.id.managerdetailsproduct_listview).getCount();
        int buyRows = listIn(buys, R.id.managerdetailsbuyinfo_listview).getCount();

        recreateView(page, products);
        recreateView(page, buys);
        // tabs added after the views were recreated: their rows arrive after any page those views asked for
        Fragment laterProducts = newProducts.get();
        Fragment laterBuys = newBuys.get();
        add(page, laterProducts);
        add(page, laterBuys);
        // Waiting until the later tabs reach the reference counts makes sure the recreated views'
        // own requests have been answered too.
        waitFor("the later tabs' listings", () -> listIn(laterProducts, R.id.managerdetailsproduct_listview).getCount() == productRows
                && listIn(laterBuys, R.id.managerdetailsbuyinfo_listview).getCount() == buyRows);
        // A recreated view must show the same rows, not the first rows with another page appended.
        assertEquals(productRows, listIn(products, R.id.managerdetailsproduct_listview).getCount());
        assertEquals(buyRows, listIn(buys, R.id.managerdetailsbuyinfo_listview).getCount());

        // Destroying the screen must unregister each receiver the tabs registered, which brings
        // both counts back to their baselines.
        screen.pause().stop().destroy();
        assertEquals(buyReceivers, receivers("buyiscollection"));
        assertEquals(productReceivers, receivers("productiscollection"));
    }

    private static void followStateArrived(long before) throws InterruptedException {
        // before is the isfollow count taken before the page opened, so two more entries mean both
        // queries have been sent.
        waitFor("follow state", () -> logged("/api/favorites/isfollow") >= before + 2);
        // A logged request does not mean its answer has been delivered, so the main looper is
        // idled ten times, 30 ms apart, to let the replies reach the page before any tap.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void agentListPagesAndFiltersByTradeArea() {
        ManagerListActivity all = open(ManagerListActivity.class);
        ListView list = rows(all, R.id.managerlist_listview);
        // The first page holds 10 agents, and pulling with false appends the next page, which here
        // holds one more agent, so the list grows to 11.
        waitFor("first page", () -> list.getCount() == 10);
        pull(all.findViewById(R.id.managerlist_refreshlayout), false);
        waitFor("second page", () -> list.getCount() == 11);

        // With a trade area id the screen lists only that area's agents, two of them.
        ManagerListActivity area = open(ManagerListActivity.class, new Intent().putExtra(Params.TRADEAREA_ID, "5"));
        ListView areaList = rows(area, R.id.managerlist_listview);
        waitFor("agents of the area", () -> areaList.getCount() == 2);
        // Clicking position 1 opens the second agent, whose id "11" is passed on as the MANAGER_ID
        // extra.
        areaList.performItemClick(null, 1, 0);
        Intent next = shadowOf(area).getNextStartedActivity();
        assertEquals(ManagerDetailsNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11", next.getStringExtra(Params.MANAGER_ID));
    }

    @Test
    public void failedLoadsSayItEndTheirPullAndThePageComesNext() {
        ManagerListActivity all = open(ManagerListActivity.class);
        ListView list = rows(all, R.id.managerlist_listview);
        waitFor("first page", () -> list.getCount() == 10);
        // The failed next-page load shows the network error toast, and the following pull must
        // still fetch that same page, so the list ends at 11 without skipping a page.
        failNext("/api/agents/list");
        pull(all.findViewById(R.id.managerlist_refreshlayout), false);
        waitForToast("网络异常，请稍后重试");
        pull(all.findViewById(R.id.managerlist_refreshlayout), false);
        waitFor("second page", () -> list.getCount() == 11);

        // Toasts are reset between cases so that each waitForToast sees only the toast of the case
        // at hand.
        ShadowToast.reset();
        failNext("/api/agents/list/bydistrictid");
        ManagerListActivity area = open(ManagerListActivity.class, new Intent().putExtra(Params.TRADEAREA_ID, "5"));
        waitForToast("网络异常，请稍后重试");
        ShadowToast.reset();
        failNext("/api/agents/list/bydistrictid");
        // Pulling with true refreshes the area list: a failed refresh shows the toast, and a
        // second refresh loads both agents.
        pull(area.findViewById(R.id.managerlist_refreshlayout), true);
        waitForToast("网络异常，请稍后重试");
        pull(area.findViewById(R.id.managerlist_refreshlayout), true);
        waitFor("agents of the area", () -> rows(area, R.id.managerlist_listview).getCount() == 2);

        ShadowToast.reset();
        // The buy list and product list screens load from the listings path, so each is opened
        // right after failing it once.
        failNext("/api/store/products/byagentid");
        open(ManagerBuyListActivity.class, new Intent().putExtra(Params.MANAGER_ID, "1"));
        waitForToast("网络异常，请稍后重试");
        ShadowToast.reset();
        failNext("/api/store/products/byagentid");
        open(ManagerProductListActivity.class, new Intent().putExtra(Params.MANAGER_ID, "1"));
        waitForToast("网络异常，请稍后重试");
    }

    @Test
    public void profileShowsShopsAndListingsFollowsAndCalls() throws Exception {
        login(register("agent1"), "agent1");
        // The isfollow count is noted before the screen opens so that followStateArrived can tell
        // when both queries have gone out.
        long queries = logged("/api/favorites/isfollow");
        ManagerDetailsNewActivity profile = open(ManagerDetailsNewActivity.class, new Intent().putExtra(Params.MANAGER_ID, "1"));
        // The labels end in ")" only once the counts have arrived, which is what makes count safe
        // to call.
        waitFor("profile", () -> text(profile, R.id.managerdetails_name_new).equals("王建国")
                && text(profile, R.id.buyinfo_num).endsWith(")") && text(profile, R.id.product_num).endsWith(")"));
        int buyCount = count(text(profile, R.id.buyinfo_num)), productCount = count(text(profile, R.id.product_num));
        assertTrue(buyCount > 0 && productCount > 0);
        // The profile previews at most three rows of each list, so 5 purchase requests show 3 rows
        // and 2 show 2.
        assertEquals(Math.min(3, buyCount), rows(profile, R.id.managerdetailsbuyinfo_new).getCount());
        assertEquals(Math.min(3, productCount), rows(profile, R.id.managerdetailsproduct_new).getCount());
        assertEquals(1, ((AdapterView<?>) profile.findViewById(R.id.service_comp_grid)).getCount());

        followStateArrived(queries);
        // The first tap follows and the second unfollows, and each answer shows its own toast.
        tap(profile, R.id.managerdetails_collection_new);
        waitForToast("收藏成功");
        tap(profile, R.id.managerdetails_collection_new);
        waitForToast("取消收藏成功");

        tap(profile, R.id.managerdetails_telbtn_new);
        Intent call = shadowOf(profile).getNextStartedActivity();
        // The call button dials the agent's number directly with ACTION_CALL instead of opening
        // the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13911112222", call.getDataString());

        tap(profile, R.id.his_buy_layout_new);
        assertEquals(ManagerBuyListActivity.class, nextStarted(profile));
        ManagerBuyListActivity buys = open(ManagerBuyListActivity.class, new Intent().putExtra(Params.MANAGER_ID, "1"));
        // The full lists show one page of at most ten rows, so they hold min(10, total) rows; 12
        // products give 10.
        waitFor("purchase requests", () -> rows(buys, R.id.managerbuyinfo_listview).getCount() == Math.min(10, buyCount));
        tap(profile, R.id.his_sell_layout_new);
        assertEquals(ManagerProductListActivity.class, nextStarted(profile));
        ManagerProductListActivity products = open(ManagerProductListActivity.class, new Intent().putExtra(Params.MANAGER_ID, "1"));
        waitFor("products", () -> rows(products, R.id.managerproduct_listview).getCount() == Math.min(10, productCount));
    }

    @Test
    public void profileWithoutListingsOrLoginOrAgent() {
        ManagerDetailsNewActivity profile = open(ManagerDetailsNewActivity.class, new Intent().putExtra(Params.MANAGER_ID, "2"));
        // Agent "2" has no purchase requests, so that section is hidden, and without a login a
        // follow tap leads to LoginActivity.
        waitFor("no purchase requests", () -> profile.findViewById(R.id.his_buy_layout_new).getVisibility() == View.GONE);
        tap(profile, R.id.managerdetails_collection_new);
        assertEquals(LoginActivity.class, nextStarted(profile));

        open(ManagerDetailsNewActivity.class, new Intent().putExtra(Params.MANAGER_ID, "999"));
        // An unknown agent id gets the not-found toast.
        waitForToast("经纪人不存在");
    }

    @Test
    public void olderAgentPageShowsBothTabsAndFollows() throws Exception {
        login(register("agent2"), "agent2");
        long queries = logged("/api/favorites/isfollow");
        ManagerDetailsActivity page = open(ManagerDetailsActivity.class, new Intent().putExtra(Params.MANAGER_ID, "1"));
        waitFor("agent", () -> text(page, R.id.managerdetails_tradearea).equals("大同交易区")
                && rows(page, R.id.managerdetailsproduct_listview).getCount() > 0);
        // The older page first shows its product tab, and tapping the buy tab must bring its list
        // into view with rows in it.
        tap(page, R.id.managerdetails_buyinfo);
        waitFor("purchase requests", () -> rows(page, R.id.managerdetailsbuyinfo_listview).getCount() > 0
                && page.findViewById(R.id.managerdetailsbuyinfo_listview).isShown());
        followStateArrived(queries);
        tap(page, R.id.managerdetails_collection);
        waitForToast("收藏成功");
        tap(page, R.id.managerdetails_telimg);
        // Only the fact that some activity starts is checked here.
        assertNotNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void agentTabsKeepTheirRowsAndReleaseTheirReceiversWhenTheirViewsAreRecreated() {
        // Runs the shared tab check for the older page's product and purchase fragments, with
        // agent "1".
        tabsKeepTheirRowsAndReleaseTheirReceivers(ManagerDetailsActivity.class, new Intent().putExtra(Params.MANAGER_ID, "1"),
                ManagerDetailsProductFragment::new, ManagerDetailsBuyinfoFragment::new);
    }

    @Test
    public void olderAgentPageSaysWhenItsListingsOrAFollowFail() throws Exception {
        // Failing the listings once makes the older page show the error tip toast.
        failNext(LISTINGS);
        ManagerDetailsActivity failed = open(ManagerDetailsActivity.class, new Intent().putExtra(Params.MANAGER_ID, "1"));
        waitForToast(failed.getString(R.string.error_tip));

        login(register("agent3"), "agent3");
        long queries = logged("/api/favorites/isfollow");
        ManagerDetailsActivity page = open(ManagerDetailsActivity.class, new Intent().putExtra(Params.MANAGER_ID, "1"));
        followStateArrived(queries);
        // The reset stops an earlier toast from satisfying the wait for the follow failure.
        org.robolectric.shadows.ShadowToast.reset();
        failNext("/api/favorites/set");
        tap(page, R.id.managerdetails_collection);
        waitForToast(page.getString(R.string.error_tip));
        // A failed follow must leave no loading dialog showing.
        assertNull(shownDialog());
    }

    @Test
    public void profileClosesItsLoadingDialogWhenAListFailsAndSaysWhenAFollowFails() throws Exception {
        failNext(LISTINGS);
        open(ManagerDetailsNewActivity.class, new Intent().putExtra(Params.MANAGER_ID, "1"));
        // On the new profile a failed list load must still close the loading dialog.
        waitFor("the loading dialog closed", () -> shownDialog() == null);

        login(register("agent4"), "agent4");
        long queries = logged("/api/favorites/isfollow");
        ManagerDetailsNewActivity profile = open(ManagerDetailsNewActivity.class, new Intent().putExtra(Params.MANAGER_ID, "1"));
        // The loading dialog closing marks the profile as loaded before the follow queries are
        // awaited.
        waitFor("profile", () -> shownDialog() == null);
        followStateArrived(queries);
        org.robolectric.shadows.ShadowToast.reset();
        failNext("/api/favorites/set");
        tap(profile, R.id.managerdetails_collection_new);
        waitForToast(profile.getString(R.string.error_tip));
        assertNull(shownDialog());
    }
}
