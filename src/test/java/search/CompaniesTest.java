/*
 * Drives the company list, company page and company description screens against the backend that
 * AppRun reaches on the local machine, and checks row counts, started intents, view visibility and
 * toasts. Each test opens a screen with open, which runs the activity through setup. Replies
 * arrive on other threads and show only once the main looper is idled, so every check on them
 * polls through waitFor. The private helpers read a TextView's text or a ListView's row count by
 * id, and page opens a company page by store id and waits for its name.
 */
package search;

import static org.junit.Assert.assertEquals;
import static search.AgentsTest.tabsKeepTheirRowsAndReleaseTheirReceivers;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarex.panyun.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import search.companydetailsfragments.CompanyDetailsProductFragment;
import search.companydetailsfragments.CompanyDetailsbuyinfoFragment;

import support.AppRun;
import utils.Params;

/** Companies: the list (all or of a trade area), a company's page with its tabs and follow, its description. */
public class CompaniesTest extends AppRun {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int rows(android.app.Activity a, int id) {
        return ((ListView) a.findViewById(id)).getCount();
    }

    /**
     * The store id goes in as COMPANYCOLLECT_ID. The page counts as loaded only once its name view
     * is non-empty, so later reads of the page see the company reply already applied.
     */
    private static CompanyDetailsActivity page(String storeId) {
        CompanyDetailsActivity page = open(CompanyDetailsActivity.class, new Intent().putExtra(Params.COMPANYCOLLECT_ID, storeId));
        waitFor("company", () -> !text(page, R.id.companydetails_name).isEmpty());
        return page;
    }

    @Test
    public void listsAllOrAnAreasCompaniesAndOpensOne() {
        // TRADEAREA_ID "0" gives every company, the same value the Search tab's "more" sends,
        // while "3" narrows to one area. The counts are exact: 10 rows is the first page and 1 row
        // is that area's only company.
        CompanyListActivity all = open(CompanyListActivity.class, new Intent().putExtra(Params.TRADEAREA_ID, "0"));
        waitFor("all companies", () -> rows(all, R.id.companylist_listview) == 10);
        CompanyListActivity area = open(CompanyListActivity.class, new Intent().putExtra(Params.TRADEAREA_ID, "3"));
        waitFor("companies of the area", () -> rows(area, R.id.companylist_listview) == 1);
        ((ListView) area.findViewById(R.id.companylist_listview)).performItemClick(null, 0, 0);
        // getNextStartedActivity takes the intent that the row click started off Robolectric's
        // queue. The row's company id "2" travels both as COMPANY_ID and as COMPANYCOLLECT_ID.
        Intent next = shadowOf(area).getNextStartedActivity();
        assertEquals(CompanyDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra(Params.COMPANY_ID));
        assertEquals("2", next.getStringExtra(Params.COMPANYCOLLECT_ID));
    }

    /**
     * The screen has to end its pull even when the request fails, or the layout stays busy and
     * ignores later pulls. So the final pull can only bring row 11 if both failed pulls were
     * ended.
     */
    @Test
    public void failedRefreshAndPageEndTheirPullAndThePageComesNext() {
        CompanyListActivity all = open(CompanyListActivity.class, new Intent().putExtra(Params.TRADEAREA_ID, "0"));
        View pull = all.findViewById(R.id.companylist_refreshlayout);
        waitFor("first page", () -> rows(all, R.id.companylist_listview) == 10);
        // failNext fails only the next request for that path. Arming it once before the refresh
        // and once before the page load gives each of them one failure.
        failNext("/api/store/list");
        pull(pull, true);
        waitForToast("网络异常，请稍后重试");
        // waitForToast compares only the latest toast's text, so without this reset the second
        // wait would pass at once on the first toast.
        ShadowToast.reset();
        failNext("/api/store/list");
        pull(pull, false);
        waitForToast("网络异常，请稍后重试");
        // No failure is armed now, so this load succeeds and adds the one remaining row: 10 + 1 =
        // 11.
        pull(pull, false);
        waitFor("second page", () -> rows(all, R.id.companylist_listview) == 11);
    }

    @Test
    public void companyPageShowsItsTabsFollowsAndDescribes() throws Exception {
        // A newly registered random mobile is logged in before the page opens, so the follow taps
        // below run as that user.
        login(register("shop11"), "shop11");
        CompanyDetailsActivity page = page("1");
        assertEquals("晋能煤业旗舰店", text(page, R.id.companydetails_name));
        // The product list fills without a tap. The purchase-request list is checked only after
        // tapping its tab, and isShown is also required, so rows sitting in a hidden tab would not
        // pass.
        waitFor("products", () -> rows(page, R.id.managerdetailsproduct_listview) > 0);
        tap(page, R.id.companydetails_buyinfo);
        waitFor("purchase requests", () -> rows(page, R.id.managerdetailsbuyinfo_listview) > 0
                && page.findViewById(R.id.managerdetailsbuyinfo_listview).isShown());

        // The same button toggles. The first tap follows and shows the success toast, and the
        // second unfollows and shows the cancel toast.
        tap(page, R.id.companydetails_collection);
        waitForToast("收藏成功");
        tap(page, R.id.companydetails_collection);
        waitForToast("取消收藏成功");

        // The logo tap starts the description screen with COMPANY_ID "1". Robolectric does not
        // launch it, so the test opens it with that same intent.
        tap(page, R.id.companydetails_logo);
        Intent toAbout = shadowOf(page).getNextStartedActivity();
        assertEquals("1", toAbout.getStringExtra(Params.COMPANY_ID));
        CompanyDescribActivity about = open(CompanyDescribActivity.class, toAbout);
        waitFor("description", () -> text(about, R.id.companydescrib_name).equals("山西晋能煤业有限公司"));
        // The description keeps its leading indent of two ideographic spaces, and the company's
        // single video gives one row.
        assertEquals("　　晋能煤业主营动力煤、焦煤的开采与销售，年产能三百万吨。", text(about, R.id.companydescrib_describ));
        assertEquals(1, rows(about, R.id.companydescrib_videolist));
    }

    @Test
    public void oneSidedShopsAndCompaniesWithoutDescription() {
        // Store "3" only buys, so its buy/sell radio group is GONE and only the purchase title
        // shows. Store "2" shows the product title.
        CompanyDetailsActivity buyer = page("3");
        assertEquals(View.GONE, buyer.findViewById(R.id.companydetails_radiogroup).getVisibility());
        assertEquals(View.VISIBLE, buyer.findViewById(R.id.companydetails_buytitelname).getVisibility());
        CompanyDetailsActivity seller = page("2");
        assertEquals(View.VISIBLE, seller.findViewById(R.id.companydetails_producttitelname).getVisibility());

        // Company "3" has no description and no videos, so both sections are GONE once its name
        // has arrived.
        CompanyDescribActivity about = open(CompanyDescribActivity.class, new Intent().putExtra(Params.COMPANY_ID, "3"));
        waitFor("description", () -> text(about, R.id.companydescrib_name).equals("榆林新兴煤炭贸易有限公司"));
        assertEquals(View.GONE, about.findViewById(R.id.companydescrib_describlayout).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.companydescrib_videolayout).getVisibility());

        // An unknown store id "99" ends in the not-found toast. page() is not used here, because
        // its wait for a name would time out.
        open(CompanyDetailsActivity.class, new Intent().putExtra(Params.COMPANYCOLLECT_ID, "99"));
        waitForToast("店铺不存在");
    }

    @Test
    public void companyTabsKeepTheirRowsAndReleaseTheirReceiversWhenTheirViewsAreRecreated() {
        // The store "1" page is passed with constructors for its product tab and purchase-request
        // tab.
        tabsKeepTheirRowsAndReleaseTheirReceivers(CompanyDetailsActivity.class, new Intent().putExtra(Params.COMPANYCOLLECT_ID, "1"),
                CompanyDetailsProductFragment::new, CompanyDetailsbuyinfoFragment::new);
    }

    @Test
    public void companyPageSaysWhenItsListingsFail() {
        // Only the shop's product request fails, so the company info still loads, page returns,
        // and the error toast comes from the listing request.
        failNext("/api/store/products/byshopid");
        CompanyDetailsActivity page = page("1");
        waitForToast(page.getString(R.string.error_tip));
    }
}
