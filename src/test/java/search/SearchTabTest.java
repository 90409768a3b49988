/*
 * Checks the home screen's Search tab: its three hot lists, the screens started by each "more"
 * button and by a tile, and the pull-down reload, including one that fails. Each test opens
 * HomePageActivity, taps the search tab and polls the list counts with waitFor. next checks the
 * class of the next started intent and returns the intent for its extras. logged counts the
 * backend's requests for a path, so a reload is detected by that count growing rather than by the
 * rows, which stay the same.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.prirarex.panyun.HomePageActivity;
import com.prirarex.panyun.R;

import org.junit.Test;

import support.AppRun;
import utils.Params;

/** The Search tab: top agents, hot companies and hot trade areas, each "more" and tile, pull down to reload. */
public class SearchTabTest extends AppRun {

    /**
     * getNextStartedActivity removes the intent it returns, so consecutive calls check the started
     * screens in the order the taps started them.
     */
    private static Intent next(HomePageActivity home, Class<?> cls) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void showsHotListsOpensTheirScreensAndReloads() {
        HomePageActivity home = open(HomePageActivity.class);
        tap(home, R.id.homepage_search);
        AdapterView<?> agents = (AdapterView<?>) home.findViewById(R.id.search_managerlist);
        AdapterView<?> companies = (AdapterView<?>) home.findViewById(R.id.search_companylist);
        AdapterView<?> areas = (AdapterView<?>) home.findViewById(R.id.search_hottradarealist);
        waitFor("hot lists", () -> agents.getCount() == 2 && companies.getCount() == 2 && areas.getCount() == 3);
        assertEquals("晋能煤业", ((TextView) companies.getChildAt(0).findViewById(R.id.searchcompanylist_name)).getText().toString());

        tap(home, R.id.search_managermore);
        next(home, ManagerListActivity.class);
        tap(home, R.id.search_companymore);
        // The company "more" passes TRADEAREA_ID "0", the value CompaniesTest uses for the list of
        // every company.
        assertEquals("0", next(home, CompanyListActivity.class).getStringExtra(Params.TRADEAREA_ID));
        tap(home, R.id.search_tradeareamore);
        next(home, TradeAreaListActivity.class);

        // Positions are zero-based: row 1 of agents and of companies carries id "2", and row 2 of
        // areas carries "4".
        agents.performItemClick(null, 1, 0);
        assertEquals("2", next(home, ManagerDetailsNewActivity.class).getStringExtra(Params.MANAGER_ID));
        companies.performItemClick(null, 1, 0);
        assertEquals("2", next(home, CompanyDetailsActivity.class).getStringExtra(Params.COMPANYCOLLECT_ID));
        areas.performItemClick(null, 2, 0);
        assertEquals("4", next(home, TradeAreaDetailsActivity.class).getStringExtra(Params.TRADEAREA_ID));

        // The count is read before the pull, so the wait passes only on a request made after it.
        // Still 3 rows afterwards shows the reload replaced the list instead of appending to it.
        long before = logged("/api/districts/byhot");
        pull(home.findViewById(R.id.search_refreshlayout), true);
        waitFor("reload", () -> logged("/api/districts/byhot") > before);
        assertEquals(3, areas.getCount());
    }

    @Test
    public void aFailedReloadEndsThePullAndTheNextPullReloads() {
        // The count is read before opening, because the screen may request hot areas as it opens.
        // The wait needs both a new request and all three rows.
        long first = logged("/api/districts/byhot");
        HomePageActivity home = open(HomePageActivity.class);
        tap(home, R.id.homepage_search);
        AdapterView<?> areas = (AdapterView<?>) home.findViewById(R.id.search_hottradarealist);
        waitFor("hot trade areas", () -> logged("/api/districts/byhot") > first && areas.getCount() == 3);

        View layout = home.findViewById(R.id.search_refreshlayout);
        // After the failed reload shows the error toast, the second pull must still reach the
        // backend, which proves the failed pull was ended.
        failNext("/api/districts/byhot");
        pull(layout, true);
        waitForToast(home.getString(R.string.error_tip));
        long before = logged("/api/districts/byhot");
        pull(layout, true);
        waitFor("reload", () -> logged("/api/districts/byhot") > before);
        assertEquals(3, areas.getCount());
    }
}
