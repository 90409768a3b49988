/*
 * Drives the favourites feature end to end from a user's side. Each test registers and logs in,
 * then seeds favourites by posting to the set endpoint through collect. It then opens the hub or a
 * single list screen and checks counts, paging, item taps and uncollecting. Replies arrive off the
 * main thread, so every action is followed by polling with waitFor. failedPageThenNext,
 * uncollectBeforeReply and takesPullUp read the request counter logged to tell when the backend
 * has answered. collect reads the logged-in user's auth key, so it must run after login.
 */
package mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prirarex.panyun.CoalBuyInfoDetailsActivity;
import com.prirarex.panyun.HomePageActivity;
import com.prirarex.panyun.NewsDetailsActivity;
import com.prirarex.panyun.ProductDetailsActivity;
import com.prirarex.panyun.R;

import com.jingchen.pulltorefresh.PullToRefreshLayout;

import infos.MainHotInfo;
import infos.MainIntroduceInfo;
import infos.NewsListInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import mine.collectionlist.BuyInfoCollectionListActivity;
import mine.collectionlist.CompanyCollectionListActivity;
import mine.collectionlist.ManagerCollectionListActivity;
import mine.collectionlist.NewsCollectionListActivity;
import mine.collectionlist.ProductCollectionListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import search.CompanyDetailsActivity;
import search.ManagerDetailsNewActivity;
import support.AppRun;
import utils.Params;

/** My collections: the counts and the five lists, through the app's screens against the backend stand-in. */
public class CollectionsTest extends AppRun {

    /**
     * Count views of the hub, in the order waitForCounts expects its arguments: products, buy
     * requests, companies, managers, news. Argument i is compared with COUNTS[i].
     */
    private static final int[] COUNTS = {R.id.mycollection_productnum, R.id.mycollection_buyinfonum,
            R.id.mycollection_companynum, R.id.mycollection_managernum, R.id.mycollection_newsnum};

    /**
     * Seeds one favourite of each of the first four kinds and eleven news items, then walks the
     * hub's five rows in order. The steps depend on each other: the final counts 0,0,0,1,10
     * reflect three lists emptied, one news row removed and the manager only opened.
     */
    @Test
    public void countsListsOpensAndUncollects() throws Exception {
        // register's result is used as the login name, and MineTabTest shows it as the user's
        // name; the same string passed to register is then given to login as the password.
        login(register("colle1"), "colle1");
        // The first argument is the favourite kind in COUNTS order, as the later asserts show: 0
        // is product 2, 1 is buy request 4, 2 is company 2 and 3 is manager 1.
        collect("0", "2");
        collect("1", "4");
        collect("2", "2");
        collect("3", "1");
        // Eleven news favourites, ids 1 to 11, so the news list spans a full first page and a
        // second page.
        for (int news = 1; news <= 11; news++) collect("4", String.valueOf(news));
        // The hub is opened after all seeding, so its first load sees every favourite. The counts
        // are polled because they fill in asynchronously.
        MyCollectionListActivity hub = open(MyCollectionListActivity.class);
        waitForCounts(hub, "1", "1", "1", "1", "11");

        // list taps the hub row and waits until a row is laid out. Row 0 here is product 2, the
        // only product collected.
        ListView products = list(hub, R.id.mycollection_productlayout, ProductCollectionListActivity.class);
        assertOpens(products, 0, ProductDetailsActivity.class, Params.PRODUCT_ID, "2");
        // The row's collection icon uncollects in place; the row goes only when the reply arrives,
        // so the count is waited on as it falls from 1 to 0.
        products.getChildAt(0).findViewById(R.id.mainintroduceitem_collection).performClick();
        waitFor("product uncollected", () -> products.getCount() == 0);
        // Checked after the wait, so the toast comes from the handled reply.
        assertEquals("取消收藏成功", toast());

        ListView buys = list(hub, R.id.mycollection_buyinfolayout, BuyInfoCollectionListActivity.class);
        assertOpens(buys, 0, CoalBuyInfoDetailsActivity.class, Params.PRODUCT_ID, "4");
        buys.getChildAt(0).findViewById(R.id.buyinfolistitem_collection).performClick();
        waitFor("buy request uncollected", () -> buys.getCount() == 0);

        ListView companies = list(hub, R.id.mycollection_companylayout, CompanyCollectionListActivity.class);
        // The company list names its item by COMPANYCOLLECT_ID, not a per-kind id key. The
        // returned intent is kept so the details screen can be opened with it.
        Intent toCompany = assertOpens(companies, 0, CompanyDetailsActivity.class, Params.COMPANYCOLLECT_ID, "2");
        // A company is uncollected from its details screen rather than from the row, so the screen
        // is built from the captured intent.
        CompanyDetailsActivity company = open(CompanyDetailsActivity.class, toCompany);
        // Waits until the details reply has filled the name before the collection icon is tapped.
        waitFor("company", () -> ((TextView) company.findViewById(R.id.companydetails_name)).length() > 0);
        ShadowToast.reset(); // the product's uncollect left the same toast
        // The company is already collected, so this tap on the same icon uncollects it.
        tap(company, R.id.companydetails_collection);
        waitForToast("取消收藏成功");
        tap(company, R.id.companydetails_back);
        // Relies on the company list reloading once it is shown again after the back tap; its
        // count goes from 1 to 0.
        waitFor("company left the list", () -> companies.getCount() == 0);

        ListView managers = list(hub, R.id.mycollection_managerlayout, ManagerCollectionListActivity.class);
        // The manager favourite is only opened, never removed, so the hub still counts 1 for it at
        // the end.
        assertOpens(managers, 0, ManagerDetailsNewActivity.class, Params.MANAGER_ID, "1");

        // News uses an ExpandableListView, which list() cannot cast to ListView, so its screen is
        // opened by hand from the hub's intent.
        tap(hub, R.id.mycollection_newslayout);
        NewsCollectionListActivity newsList = open(NewsCollectionListActivity.class, nextIntent(hub));
        ExpandableListView news = (ExpandableListView) newsList.findViewById(R.id.newslist_expandablelistview);
        waitFor("first page", () -> news.getCount() == 17); // 10 articles under their 7 dates
        // false asks for the next page. The remaining article brings its own date header, so 17
        // rows become 19.
        pull(newsList.findViewById(R.id.newslist_pulllayout), false);
        waitFor("second page", () -> news.getCount() == 19);
        news.setSelection(0);
        // Scrolls back to the top and idles the main looper so that child 1 is the first article
        // under the first header.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 is a date header, so position 1 is the newest article, 11.
        assertOpens(news, 1, NewsDetailsActivity.class, Params.NEWS_ID, "11");
        news.getChildAt(1).findViewById(R.id.newslist_collection).performClick();
        // 19 drops to 17: the article and its header both go, so article 11 was alone under its
        // date.
        waitFor("news uncollected", () -> news.getCount() == 17);

        // A fresh hub reloads the counts: products, buy requests and companies emptied, the
        // manager kept, and news down from 11 to 10.
        waitForCounts(open(MyCollectionListActivity.class), "0", "0", "0", "1", "10");
        // the lists and the unsets carry the user's key over https only
        for (String sent : new String[]{"GET https://www.shop.example/api/favorites/list",
                "GET https://www.market.example/api/favorites/list", "GET https://www.newsportal.example/api/favorites/list",
                "POST https://www.shop.example/api/favorites/unset", "POST https://www.newsportal.example/api/favorites/unset"}) {
            // logged counts the requests the backend saw on that route; each list and unset route
            // must have been hit at least once.
            assertTrue(sent, logged(sent) > 0);
        }
    }

    /**
     * Starts logged out. The hub toasts, and back leads to the home tabs with the Mine tab chosen.
     * A fresh user with no favourites then gets the product list's empty layout.
     */
    @Test
    public void noCollectionsShowsNoneLoggedOutCountsAskToLogInAndBackShowsTheMineTab() throws Exception {
        MyCollectionListActivity hub = open(MyCollectionListActivity.class);
        waitForToast("请先登录");
        hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The key-down alone makes the hub start its back target, which is taken here as the next
        // started intent.
        Intent back = nextIntent(hub);
        // The class is read from the intent and opened as whatever HomePageActivity subclass it
        // names, so the check does not depend on the exact class.
        HomePageActivity tabs = open(Class.forName(back.getComponent().getClassName()).asSubclass(HomePageActivity.class), back);
        assertTrue(((RadioButton) tabs.findViewById(R.id.homepage_mine)).isChecked());
        // Both the tab button and the fragment must agree that the Mine tab is chosen.
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.homepage_minefragment).isVisible());

        login(register("colle2"), "colle2");
        ProductCollectionListActivity none = open(ProductCollectionListActivity.class);
        // colle2 has collected nothing, so the empty layout is shown instead of rows.
        waitFor("none", () -> none.findViewById(R.id.collectionlist_nonelayout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void productsShowTheirMajorAttributesRetryAFailedPageAndUncollectTheTappedRows() throws Exception {
        // Product 1 plus ids 701 to 710 make eleven favourites. Page one holds 710 down to 701,
        // newest collected first, and product 1 becomes row 10 after the next page.
        login(register("colle3"), "colle3");
        collect("0", "1");
        for (int id = 701; id <= 710; id++) collect("0", String.valueOf(id));
        ProductCollectionListActivity screen = open(ProductCollectionListActivity.class);
        ListView products = (ListView) screen.findViewById(R.id.collectionlist_listview);
        waitFor("first page", () -> products.getCount() == 10);
        // The retried page brings the single remaining row: 10 becomes 11.
        failedPageThenNext(screen.findViewById(R.id.collectionlist_refreshlayout), products, 11);
        // The row may be off screen after the pull, so it is built through the adapter; a null
        // convertView makes getView inflate a fresh row.
        View row = products.getAdapter().getView(10, null, products); // product 1: three major attributes
        // Each view must show the exact label-and-unit text of one attribute.
        assertEquals("发热量：5500kcal/kg", text(row, R.id.mainintroduceitem_huifen));
        assertEquals("全硫：0.6%", text(row, R.id.mainintroduceitem_G_value));
        assertEquals("挥发分：28%", text(row, R.id.mainintroduceitem_liufen));

        // back from a product's details before they arrived: the row stays
        products.setSelection(0);
        // The selection and the idle lay out the top rows, so child 0 is row 0, product 710.
        shadowOf(Looper.getMainLooper()).idle();
        Intent toProduct = assertOpens(products, 0, ProductDetailsActivity.class, Params.PRODUCT_ID, "710");
        // The details request is made to fail, so the screen is left before its data ever arrives.
        failNext("/api/store/products/detail");
        tap(open(ProductDetailsActivity.class, toProduct), R.id.title_left);
        // Leaving unloaded details must not touch the list: still eleven rows.
        assertEquals(11, products.getCount());

        // Both taps are made before either reply is handled, so child 1 is still 709 when tapped.
        // Removing 710 and 709 leaves 9 rows with 708 first.
        uncollectBeforeReply(products.getChildAt(0), R.id.mainintroduceitem_collection);
        uncollectBeforeReply(products.getChildAt(1), R.id.mainintroduceitem_collection);
        waitFor("two uncollected", () -> products.getCount() == 9);
        assertEquals("708", ((MainIntroduceInfo) products.getItemAtPosition(0)).getId());
    }

    /**
     * Ids 4, 5, 6 and 751 to 758 make eleven. Page one has ten rows, newest collected first, and
     * the retry adds the eleventh. After rows 0 and 1 (758 and 757) are uncollected, 756 leads.
     */
    @Test
    public void buyRequestsRetryAFailedPageTakeTheNextPullAndUncollectTheTappedRows() throws Exception {
        login(register("colle4"), "colle4");
        for (String id : new String[] {"4", "5", "6", "751", "752", "753", "754", "755", "756", "757", "758"}) collect("1", id);
        BuyInfoCollectionListActivity screen = open(BuyInfoCollectionListActivity.class);
        ListView buys = (ListView) screen.findViewById(R.id.collectionlist_listview);
        waitFor("first page", () -> buys.getCount() == 10);
        failedPageThenNext(screen.findViewById(R.id.collectionlist_refreshlayout), buys, 11);

        buys.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        uncollectBeforeReply(buys.getChildAt(0), R.id.buyinfolistitem_collection);
        uncollectBeforeReply(buys.getChildAt(1), R.id.buyinfolistitem_collection);
        waitFor("two uncollected", () -> buys.getCount() == 9);
        assertEquals("756", ((MainHotInfo) buys.getItemAtPosition(0)).getProduct_id());
    }

    /**
     * Companies and managers each get ids 1 to 11, so both lists show ten rows on page one and one
     * row on page two. The same failed-page check runs on each screen.
     */
    @Test
    public void companiesAndAgentsRetryAFailedPage() throws Exception {
        login(register("colle5"), "colle5");
        for (int id = 1; id <= 11; id++) {
            collect("2", String.valueOf(id));
            collect("3", String.valueOf(id));
        }
        for (Class<? extends Activity> list : java.util.Arrays.asList(CompanyCollectionListActivity.class, ManagerCollectionListActivity.class)) {
            Activity screen = open(list);
            ListView rows = (ListView) screen.findViewById(R.id.collectionlist_listview);
            waitFor(list.getSimpleName(), () -> rows.getCount() == 10);
            failedPageThenNext(screen.findViewById(R.id.collectionlist_refreshlayout), rows, 11);
        }
    }

    /**
     * Ten articles under seven dates fill page one. The test opens one article, uncollects the two
     * articles of one date, retries a failed page, and checks that each group's first child
     * carries that group's date.
     */
    @Test
    public void newsUncollectsTwoOfADateRetriesAFailedPageAndKeepsRowsUnderTheirDates() throws Exception {
        login(register("colle6"), "colle6");
        for (int id = 1; id <= 11; id++) collect("4", String.valueOf(id));
        NewsCollectionListActivity screen = open(NewsCollectionListActivity.class);
        ExpandableListView news = (ExpandableListView) screen.findViewById(R.id.newslist_expandablelistview);
        waitFor("first page", () -> news.getCount() == 17); // 10 articles under their 7 dates
        news.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        // back from an article before it arrived: the row stays
        Intent toArticle = assertOpens(news, 1, NewsDetailsActivity.class, Params.NEWS_ID, "11");
        // The article's details request fails, so back is tapped before the article arrives.
        failNext("/api/news/detail/11");
        tap(open(NewsDetailsActivity.class, toArticle), R.id.title_left);
        assertEquals(17, news.getCount());

        // rows 3 and 4: articles 10 and 9, the second date's two
        uncollectBeforeReply(news.getChildAt(3), R.id.newslist_collection);
        // Both rows are tapped before either reply is handled. 17 drops to 14: the two articles
        // and their now empty date header.
        uncollectBeforeReply(news.getChildAt(4), R.id.newslist_collection);
        waitFor("the date's two uncollected", () -> news.getCount() == 14);

        failedPageThenNext(screen.findViewById(R.id.newslist_pulllayout), news, 14); // the 9 left are all on page 1
        ExpandableListAdapter dates = news.getExpandableListAdapter();
        // Six dates remain once the emptied date is gone.
        assertEquals(6, dates.getGroupCount());
        for (int g = 0; g < dates.getGroupCount(); g++) {
            // Each group key must equal the first ten characters of its first child's publish
            // time, so rows stayed under their own dates through the removal and the reload.
            assertEquals(dates.getGroup(g), ((NewsListInfo) dates.getChild(g, 0)).getPublishtime().substring(0, 10));
        }
    }

    /**
     * The next page fails once (the stand-in answers 503): the error is shown, and the next pull asks for that page
     * again; once it is shown (count rows) the layout takes a new pull.
     */
    private static void failedPageThenNext(View layout, AbsListView list, int count) {
        // Clears older toasts so the wait can only match this failure's error.
        ShadowToast.reset();
        // Worked example: with 6 list requests logged, asked is 7 once the failure line is
        // counted, and the wait expects 9, the failed pull plus its retry.
        long asked = logged("/api/favorites/list") + 1; // with the stand-in's line for the failure set here
        failNext("/api/favorites/list");
        pull(layout, false);
        waitForToast(RuntimeEnvironment.getApplication().getString(R.string.error_tip));
        // The second pull must ask for the same page again, not the one after it.
        pull(layout, false);
        // All three must hold at once. A retry that skipped or repeated a page, or that left
        // pull-up off, keeps the wait from ending.
        waitFor("the page again", () -> logged("/api/favorites/list") == asked + 2 && list.getCount() == count && takesPullUp(layout));
    }

    /**
     * Taps a row's uncollect icon and waits, not running the main looper, until the stand-in has answered it: the
     * rows stay as drawn, and this reply is handled before that of a later tap.
     */
    private static void uncollectBeforeReply(View row, int icon) {
        // The unset count that marks this tap's request as answered.
        long answered = logged("/api/favorites/unset") + 1;
        row.findViewById(icon).performClick();
        // Busy-waits on the wall clock for up to 15 seconds instead of using waitFor, so the main
        // looper does not run and the reply's row removal stays queued.
        long end = System.currentTimeMillis() + 15000;
        while (logged("/api/favorites/unset") < answered) {
            assertTrue("no reply to the uncollect", System.currentTimeMillis() < end);
        }
    }

    /** Drags the list's end up without letting go: whether the layout takes the pull (its list follows the finger). */
    private static boolean takesPullUp(View layout) {
        // The pullable view is the list whose translation shows whether the pull was taken.
        AbsListView list = (AbsListView) ((PullToRefreshLayout) layout).getPullableView();
        list.setSelection(list.getCount() - 1);
        // The drag starts with the last row visible, the position from which the pull-up for the
        // next page is made.
        waitFor("the list's end shown", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        // A 150 dp upward drag: at density 2 the step is -300 px, so the moves go to y-60 and then
        // y-300.
        float step = -150 * layout.getResources().getDisplayMetrics().density;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_CANCEL};
        // CANCEL at the final point ends the gesture without a release.
        float[] ys = {y, y + step / 5, y + step, y + step};
        boolean follows = false;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // Sampled before each event, so the value read before CANCEL shows whether the list
            // followed the moves.
            follows |= list.getTranslationY() != 0;
            // Event times step 10 ms from one down time, with no meta state.
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], x, ys[i], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
        return follows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row of the hub and opens the collection list it starts; answers that list once its first page is shown. */
    private static ListView list(MyCollectionListActivity hub, int row, Class<? extends Activity> screen) {
        tap(hub, row);
        Activity a = open(screen, nextIntent(hub));
        ListView list = (ListView) a.findViewById(R.id.collectionlist_listview);
        // Waits until at least one row is laid out, so the caller must already have collected an
        // item of that kind.
        waitFor(screen.getSimpleName(), () -> list.getChildCount() > 0);
        return list;
    }

    private static Intent nextIntent(Activity a) {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call does
        // not return the same intent.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps a row and checks the details screen it starts and the id it names; answers the intent. */
    private static Intent assertOpens(android.widget.AbsListView list, int row, Class<?> screen, String key, String id) {
        // The row index serves as both position and id. getChildAt uses a visible-child index, so
        // callers scroll to the top first when the list may have moved.
        list.performItemClick(list.getChildAt(row), row, row);
        // The list's context is taken as the activity that starts the details screen.
        Intent next = nextIntent((Activity) list.getContext());
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra(key));
        return next;
    }

    private static void waitForCounts(Activity hub, String... counts) {
        // The wait ends only when all counts match together; a partial update keeps polling.
        waitFor("counts " + String.join(",", counts), () -> {
            for (int i = 0; i < counts.length; i++) {
                if (!counts[i].equals(((TextView) hub.findViewById(COUNTS[i])).getText().toString())) return false;
            }
            return true;
        });
    }

    /** Collects an item as its details screen does (those screens are other jobs'), for the logged-in user. */
    private static void collect(String type, String id) throws Exception {
        // Posts straight to the favourites set endpoint, as the details screens do, with the form
        // fields Type and ObjectId.
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.market.example/api/favorites/set").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The auth key saved by login ties the favourite to that user.
        c.setRequestProperty("Authorization", Params.getAuthKey(RuntimeEnvironment.getApplication()));
        c.getOutputStream().write(("Type=" + type + "&ObjectId=" + id).getBytes(StandardCharsets.UTF_8));
        // Reading the body completes the request. If the success text is missing, the seeding
        // fails the test at once.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("收藏成功"));
    }
}
