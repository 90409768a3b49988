/*
 * Checks the Mine tab both inside the home tabs and as its own screen. It covers a logged-in
 * user's name, collection count and the screen each row starts, and the logged-out prompts and
 * login route. It also covers an admin whose orders row leads to the trading-company list, and
 * destroying the tabs before their replies arrive.
 */
package mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.prirarex.panyun.HomePageActivity;
import com.prirarex.panyun.MineActivity;
import com.prirarex.panyun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import login.LoginActivity;
import search.CompanyDetailsActivity;
import support.AppRun;
import utils.Params;

/** The Mine tab (in the home screen's tabs and on its own), through the app's screens against the backend stand-in. */
public class MineTabTest extends AppRun {

    @Test
    public void showsTheUserAndItsCollectionCountAndOpensEachRow() throws Exception {
        String mobile = register("mine01");
        login(mobile, "mine01");
        // Company 2 is collected through its details screen so the tab's count becomes 1.
        CompanyDetailsActivity company = open(CompanyDetailsActivity.class, new Intent().putExtra(Params.COMPANYCOLLECT_ID, "2"));
        waitFor("company", () -> ((TextView) company.findViewById(R.id.companydetails_name)).length() > 0);
        tap(company, R.id.companydetails_collection);
        waitForToast("收藏成功");

        // Opened with the extra set to "1" so the Mine tab's views can be found through the home
        // activity.
        HomePageActivity home = open(HomePageActivity.class, new Intent().putExtra(Params.HOMEPAGESTAUE, "1"));
        TextView count = (TextView) home.findViewById(R.id.mine_collectionmun);
        waitFor("collection count", () -> count.length() > 0);
        assertEquals("1", count.getText().toString());
        assertEquals(mobile, ((TextView) home.findViewById(R.id.mine_tiplogin)).getText().toString());

        int[] rows = {R.id.minecompany_layout, R.id.mineproduct_layout, R.id.minebuy_layout, R.id.mineorder_layout,
                R.id.mine_left, R.id.mine_right, R.id.minecollection_layout, R.id.mine_header};
        Class<?>[] screens = {CompanyAuthenticationActivity.class, MyProductActivity.class, MyBuyActivity.class,
                MyOderActivity.class, SettingActivity.class, TipActivity.class, MyCollectionListActivity.class,
                PersonalDataActivity.class};
        // rows[i] must start screens[i]. Each tap's intent is taken before the next tap, so they
        // cannot be confused.
        for (int i = 0; i < rows.length; i++) {
            tap(home, rows[i]);
            assertEquals(screens[i], nextStarted(home));
        }
    }

    @Test
    public void loggedOutAsksToLogInAndAnAdminsOrdersAreTheTradingCompanies() {
        MineActivity mine = open(MineActivity.class);
        TextView name = (TextView) mine.findViewById(R.id.mine_tiplogin);
        assertEquals("", name.getText().toString());
        assertEquals("点击头像登录", name.getHint().toString());
        // Settings and messages both refuse when logged out: a toast and no started screen.
        for (int id : new int[] {R.id.mine_left, R.id.mine_right}) {
            tap(mine, id);
            assertEquals("请先登录", toast());
            assertNull(nextStarted(mine));
        }
        tap(mine, R.id.mine_header);
        Intent toLogin = Shadows.shadowOf(mine).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("1", toLogin.getStringExtra(Params.ISHOMPAGETOLOGIN));

        login("13900000000", "123456");
        MineActivity admin = open(MineActivity.class);
        tap(admin, R.id.mineorder_layout);
        assertEquals(TradeCompanyListActivity.class, nextStarted(admin));
    }

    @Test
    public void leavingTheTabsBeforeTheirRepliesArriveIsNoCrash() {
        login("13800000000", "123456");
        // Counts taken before the tabs start, so the wait measures only this run's requests.
        long company = logged("/api/company/info");
        long unread = logged("/api/notice/unread");
        long products = logged("/api/store/products/home");
        // The home products request fails, so one of the late replies is an error.
        failNext("/api/store/products/home");
        // the user leaves at once: the tabs' requests are out, their replies come to detached tabs
        Robolectric.buildActivity(HomePageActivity.class, new Intent().putExtra(Params.HOMEPAGESTAUE, "1"))
                .create().destroy();
        // Waits for the company info, at least two unread queries and the products reply, all
        // delivered after destroy.
        waitFor("replies", () -> logged("/api/company/info") > company && logged("/api/notice/unread") >= unread + 2
                && logged("/api/store/products/home") > products);

        MineActivity again = open(MineActivity.class);
        TextView count = (TextView) again.findViewById(R.id.mine_collectionmun);
        // A fresh Mine tab still loads its count after the late replies.
        waitFor("the tab shown again", () -> count.length() > 0);
    }
}
