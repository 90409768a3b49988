/*
 * Checks the trade-area list with its paging, an area's page with its service point, agents,
 * companies and listings, an area without them, and the page's failure path. rows reads an
 * AdapterView's count by id. next checks the class of the next started intent, consumes it and
 * returns its TRADEAREA_ID, so each "more" tap is followed by one next call. Lists fill from
 * replies on other threads, so every count check goes through waitFor.
 */
package search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarex.panyun.CoalBuyInfoActivity;
import com.prirarex.panyun.CoalSupermarketActivity;
import com.prirarex.panyun.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import support.AppRun;
import utils.Params;

/** Trade areas: the paged list, an area's page with its service point, agents, companies and listings. */
public class TradeAreasTest extends AppRun {

    private static int rows(android.app.Activity a, int id) {
        return ((AdapterView<?>) a.findViewById(id)).getCount();
    }

    private static String next(android.app.Activity a, Class<?> cls) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next.getStringExtra(Params.TRADEAREA_ID);
    }

    @Test
    public void listPagesAndOpensAnArea() {
        TradeAreaListActivity areas = open(TradeAreaListActivity.class);
        ListView list = (ListView) areas.findViewById(R.id.tradearealist_listview);
        waitFor("first page", () -> list.getCount() == 10);
        // A pull up at the list's end loads the next page, which adds one row: 10 + 1 = 11.
        pull(areas.findViewById(R.id.tradearealist_refreshlayout), false);
        waitFor("second page", () -> list.getCount() == 11);
        // Position 10 is the 11th row, the one the second page added, and it opens area "11".
        list.performItemClick(null, 10, 0);
        assertEquals("11", next(areas, TradeAreaDetailsActivity.class));
    }

    @Test
    public void failedRefreshAndPageEndTheirPullAndThePageComesNext() {
        TradeAreaListActivity areas = open(TradeAreaListActivity.class);
        ListView list = (ListView) areas.findViewById(R.id.tradearealist_listview);
        View pull = areas.findViewById(R.id.tradearealist_refreshlayout);
        waitFor("first page", () -> list.getCount() == 10);
        // The refresh and the first page load each meet one armed failure. The layout must be
        // released after each failure, or the last pull is ignored and the count stays 10.
        failNext("/api/districts/list/page");
        pull(pull, true);
        waitForToast("网络异常，请稍后重试");
        // Only the latest toast is compared, so without this reset the next wait would pass on the
        // first failure's toast.
        ShadowToast.reset();
        failNext("/api/districts/list/page");
        pull(pull, false);
        waitForToast("网络异常，请稍后重试");
        pull(pull, false);
        waitFor("second page", () -> list.getCount() == 11);
    }

    @Test
    public void areaPageShowsItsPointAgentsCompaniesAndListingsWithTheirMore() {
        // All four list counts and the title are waited on together, because their replies can
        // arrive in any order.
        TradeAreaDetailsActivity area = open(TradeAreaDetailsActivity.class, new Intent().putExtra(Params.TRADEAREA_ID, "1"));
        waitFor("area", () -> rows(area, R.id.tradeareadetails_managerlist) == 1 && rows(area, R.id.tradeareadetails_companylist) == 1
                && rows(area, R.id.tradeareadetails_productlist) == 1 && rows(area, R.id.tradeareadetails_buylist) == 1
                && ((TextView) area.findViewById(R.id.title_center)).getText().toString().equals("大同交易区"));
        assertEquals("大同服务网点", ((TextView) area.findViewById(R.id.tradeareadetails_name)).getText().toString());
        assertEquals("0352-5123456", ((TextView) area.findViewById(R.id.tradeareadetails_tel)).getText().toString());

        // Each "more" passes area id "1" on: to the agent list, the company list, the coal market
        // and the purchase-request screen, in that order.
        tap(area, R.id.tradeareadetails_managermore);
        assertEquals("1", next(area, ManagerListActivity.class));
        tap(area, R.id.tradeareadetails_companymore);
        assertEquals("1", next(area, CompanyListActivity.class));
        tap(area, R.id.tradeareadetails_productmore);
        assertEquals("1", next(area, CoalSupermarketActivity.class));
        tap(area, R.id.tradeareadetails_buyinfo);
        assertEquals("1", next(area, CoalBuyInfoActivity.class));
        ((AdapterView<?>) area.findViewById(R.id.tradeareadetails_managerlist)).performItemClick(null, 0, 0);
        // An agent row opens the agent details screen. A company row passes its store id "1" as
        // COMPANYCOLLECT_ID.
        assertEquals(ManagerDetailsNewActivity.class.getName(), shadowOf(area).getNextStartedActivity().getComponent().getClassName());
        ((AdapterView<?>) area.findViewById(R.id.tradeareadetails_companylist)).performItemClick(null, 0, 0);
        assertEquals("1", shadowOf(area).getNextStartedActivity().getStringExtra(Params.COMPANYCOLLECT_ID));
    }

    @Test
    public void areaWithoutServicePointShopsOrListings() {
        TradeAreaDetailsActivity area = open(TradeAreaDetailsActivity.class, new Intent().putExtra(Params.TRADEAREA_ID, "5"));
        // Area "5" has two agents but no service point, companies, products or purchase requests.
        // The four GONE checks are inside the wait because the sections are hidden only after the
        // reply is applied.
        waitFor("area", () -> rows(area, R.id.tradeareadetails_managerlist) == 2
                && area.findViewById(R.id.tradeareadetails_servicepointlayout).getVisibility() == View.GONE
                && area.findViewById(R.id.tradeareadetails_companymorelayout).getVisibility() == View.GONE
                && area.findViewById(R.id.tradeareadetails_productmoreklayout).getVisibility() == View.GONE
                && area.findViewById(R.id.tradeareadetails_buyinfolayout).getVisibility() == View.GONE);
    }

    @Test
    public void areaPageClosesItsLoadingDialogWhenItsInfoFails() {
        // Failing only /api/districts/get brings the error toast. shownDialog returns null only
        // when the latest dialog is absent or no longer showing, which proves the loading dialog
        // was closed on failure.
        failNext("/api/districts/get");
        TradeAreaDetailsActivity area = open(TradeAreaDetailsActivity.class, new Intent().putExtra(Params.TRADEAREA_ID, "1"));
        waitForToast(area.getString(R.string.error_tip));
        assertNull(shownDialog());
    }
}
