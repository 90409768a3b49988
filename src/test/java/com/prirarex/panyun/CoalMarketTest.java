/*
 * Robolectric tests that drive the home tab and the coal market screens using helpers inherited
 * from AppRun. Those helpers open screens, wait on conditions, tap, log in, and make a given
 * request fail once. Each test opens real activities, waits for their lists or dialogs to settle,
 * and then checks view text, drawables, toasts and started intents. The private helpers at the end
 * build list rows through the adapter, read their text, and drive the filter popups. A @Before
 * step grants the call permission that the details screens ask for.
 */
package com.prirarex.panyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import login.LoginActivity;
import mine.MyOderActivity;
import search.ManagerListActivity;
import support.AppRun;
import utils.Params;
import utils.TimeChange;

/** The home tab and the coal market (lists, details, orders, quotes, favourites, share, call) against the stand-in. */
public class CoalMarketTest extends AppRun {

    /** The details screens ask for the call permission; the phone here has granted it. */
    @Before
    public void callsAllowed() {
        // Granting CALL_PHONE before each test lets the consultation buttons start an ACTION_CALL
        // intent directly; the denial test revokes it for itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    @Test
    public void homeTabLabelsNewsOpensEachShortcutAndReloadsOnPullDown() throws Exception {
        HomePageActivity home = open(HomePageActivity.class);
        ListView news = (ListView) home.findViewById(R.id.newmain_newslistview);
        ListView bids = (ListView) home.findViewById(R.id.newmain_newzhaobiaolist);
        // Both lists load asynchronously, so the counts are polled before any row is read; three
        // news rows and two bid rows come from the seeded data.
        waitFor("home lists", () -> news.getCount() == 3 && bids.getCount() == 2);
        // the stand-in's clock starts at the seed's 2025-03-12 12:00 (moved); the headlines are of 03-12, 03-11 and 03-10
        assertEquals("【今日】三月动力煤价格企稳回升", text(news, 0, R.id.miannewslist_text));
        assertEquals("【昨日】鄂尔多斯地区煤矿复产进度加快", text(news, 1, R.id.miannewslist_text));
        assertEquals("【前日】平台新增榆林交易区", text(news, 2, R.id.miannewslist_text));
        // The month is computed with seedDate rather than written out, so the expected text tracks
        // whatever dates the seeded data carries.
        assertEquals("【" + seedDate("M", "1") + "月招标】求购优质无烟煤", text(bids, 0, R.id.miannewslist_text));
        assertEquals("【" + seedDate("M", "3") + "月招标】求购5000大卡动力煤", text(bids, 1, R.id.miannewslist_text));

        // shortcuts and screens are parallel arrays: the i-th button must start the i-th activity.
        // The put-product shortcut is expected to lead to LoginActivity here, before the login
        // further down, and two shortcuts both open CoalBuyInfoActivity.
        int[] shortcuts = {R.id.newmain_buy, R.id.newmain_sell, R.id.newmain_manager, R.id.newmain_finance,
                R.id.newmain_wuliu, R.id.newmain_putproduct, R.id.newmain_coalnews, R.id.newmain_newzhaobiao};
        Class<?>[] screens = {CoalBuyInfoActivity.class, CoalSupermarketActivity.class, ManagerListActivity.class,
                FinanceServiceActivity.class, LogisticsServiceActivity.class, LoginActivity.class,
                NewsListActivity.class, CoalBuyInfoActivity.class};
        for (int i = 0; i < shortcuts.length; i++) {
            tap(home, shortcuts[i]);
            assertEquals(screens[i], nextStarted(home));
        }
        // Clicking bid row 1 must pass that request's id as PRODUCT_ID; the second bid carries id
        // "4".
        bids.performItemClick(null, 1, 1);
        assertEquals("4", shadowOf(home).getNextStartedActivity().getStringExtra(Params.PRODUCT_ID));

        // logged in, a pull down asks again, now with the user's unread notices
        login(register("home11"), "home11");
        ImageButton tip = (ImageButton) home.findViewById(R.id.maintitle_right);
        // Before the refresh, the title button shows the tongzhi drawable; after the pull it must
        // switch to xiaoxi, and no error toast may appear.
        assertEquals(R.drawable.tongzhi, shadowOf(tip.getDrawable()).getCreatedFromResId());
        pull(home.findViewById(R.id.newmain_refreshlayout), true);
        waitFor("unread notices", () -> shadowOf(tip.getDrawable()).getCreatedFromResId() == R.drawable.xiaoxi);
        assertFalse(ShadowToast.showedToast(home.getString(R.string.error_tip)));
    }

    @Test
    public void supermarketSortsFiltersPagesAndShowsTheEmptyView() {
        CoalSupermarketActivity market = open(CoalSupermarketActivity.class, new Intent()
                .putExtra(Params.TRADEAREA_ID, "0").putExtra(Params.TRADEAREA_NAME, "交易区"));
        ListView list = (ListView) market.findViewById(R.id.supermarket_listview);
        // Pages hold ten rows: the first load shows 10, and a pull-up (pull with false) appends
        // the remaining 2 of the 12 products.
        waitFor("first page", () -> list.getCount() == 10);
        pull(market.findViewById(R.id.supermarket_pulllayout), false);
        waitFor("second page", () -> list.getCount() == 12);

        // Choosing a sort or filter reloads from the first page, so the count drops back to 10
        // even after the second page was shown.
        choose(market, R.id.supermarket_sort, R.id.pop_listview_one, 1); // 价格从低到高
        assertEquals(10, list.getCount());
        assertEquals("480", text(list, 0, R.id.mainintroduceitem_price));
        assertEquals("590", text(list, 1, R.id.mainintroduceitem_price));
        choose(market, R.id.supermarket_address, R.id.pop_listview_left, 2); // 内蒙古自治区
        // Passing 0 reuses the popup still open from the previous choice.
        choose(market, 0, R.id.pop_listview_right, 0); // 鄂尔多斯交易区
        assertEquals(6, list.getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals("鄂尔多斯交易区", text(list, i, R.id.mainintroduceitem_place));
        }
        choose(market, R.id.supermarket_coaltype, R.id.pop_listview_one, 2); // 焦煤
        // Filters combine: the area chosen above stays in force when the coal type is picked,
        // leaving one product.
        assertEquals(1, list.getCount());
        assertEquals("乌海1/3焦煤", text(list, 0, R.id.mainintroduceitem_productname));
        View none = market.findViewById(R.id.msupermarket_nonelayout);
        // The empty view is hidden while rows exist and must appear only once a filter leaves the
        // list empty.
        assertEquals(View.GONE, none.getVisibility());
        choose(market, R.id.supermarket_address, R.id.pop_listview_left, 1); // 山西省
        choose(market, 0, R.id.pop_listview_right, 1); // 吕梁交易区: no shop there
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    /** The row states come from the phone's clock: the app's classes are instrumented so that the test sets it. */
    @Test
    @Config(instrumentedPackages = "com.prirarex.panyun")
    public void purchaseRequestsShowTheirStateFilterAndPage() {
        long now = TimeChange.getTime(seedDate("yyyy-MM-dd HH:mm:ss", "2030-06-30 10:00:00"));
        // TimeChange.getTime returns seconds while SystemClock.setCurrentTimeMillis takes
        // milliseconds, hence now * 1000.
        SystemClock.setCurrentTimeMillis(now * 1000);
        CoalBuyInfoActivity buy = open(CoalBuyInfoActivity.class, new Intent()
                .putExtra(Params.TRADEAREA_ID, "0").putExtra(Params.TRADEAREA_NAME, "交易区"));
        ListView list = (ListView) buy.findViewById(R.id.supermarket_listview);
        waitFor("first page", () -> list.getCount() == 10);
        assertEquals("求购5000大卡动力煤", text(list, 0, R.id.buyinfolistitem_productname));
        long end = TimeChange.getTime(seedDate("yyyy-MM-dd HH:mm:ss", "2030-12-31 18:00:00"));
        // Remaining days are whole days by integer division: an end 184 days and 8 hours after now
        // gives (end - now) / 86400 = 184.
        assertEquals(String.valueOf((end - now) / 86400), text(list, 0, R.id.buyinfolistitem_remainday));
        assertEquals("即将截止", text(list, 1, R.id.buyinfolistitem_extraflag)); // ends 2030-06-30 18:00
        assertEquals("已结束", text(list, 2, R.id.buyinfolistitem_extraflag));
        assertEquals("未开始", text(list, 4, R.id.buyinfolistitem_extraflag)); // starts 2031
        pull(buy.findViewById(R.id.supermarket_pulllayout), false);
        waitFor("second page", () -> list.getCount() == 12);

        choose(buy, R.id.supermarket_coaltype, R.id.pop_listview_one, 3); // 无烟煤
        // The coal type is chosen before the sort, and the sort keeps that filter: three rows
        // remain, in descending order.
        choose(buy, R.id.supermarket_sort, R.id.pop_listview_one, 2); // 采购量从大到小
        assertEquals(3, list.getCount());
        assertEquals("3000", text(list, 0, R.id.buyinfolistitem_price));
        assertEquals("2500", text(list, 1, R.id.buyinfolistitem_price));
        assertEquals("2000", text(list, 2, R.id.buyinfolistitem_price));
    }

    /** A failed next page is asked again by the next pull-up; back from a row's details the list keeps its place. */
    @Test
    public void listsRetryAFailedPageAndKeepTheirPlaceAfterDetails() {
        ActivityController<CoalSupermarketActivity> controller = Robolectric.buildActivity(CoalSupermarketActivity.class,
                new Intent().putExtra(Params.TRADEAREA_ID, "0").putExtra(Params.TRADEAREA_NAME, "交易区")).setup();
        CoalSupermarketActivity market = controller.get();
        ListView list = (ListView) market.findViewById(R.id.supermarket_listview);
        waitFor("first page", () -> list.getCount() == 10);
        // Only the request for the next page is made to fail, so the first page stays and the
        // error toast follows the pull-up.
        failNext("/api/store/products/list/" + Params.PRODUCT + "-0-0-0-2-10");
        pull(market.findViewById(R.id.supermarket_pulllayout), false);
        waitForToast(market.getString(R.string.error_tip));
        // The second pull-up must ask for the same page again; had the failed page been counted as
        // loaded, the list would not reach 12.
        pull(market.findViewById(R.id.supermarket_pulllayout), false);
        waitFor("second page asked again", () -> list.getCount() == 12);

        list.setSelection(11);
        // setSelection takes effect in a layout pass, so the test waits until the first visible
        // position moves before recording it.
        waitFor("the list's end shown", () -> list.getFirstVisiblePosition() > 0);
        int first = list.getFirstVisiblePosition();
        list.performItemClick(null, 11, 11);
        // Going to the details and coming back is replayed as pause, stop, restart, start and
        // resume. Idling the main looper lets any reload settle before the position is compared.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, list.getFirstVisiblePosition());

        CoalBuyInfoActivity buy = open(CoalBuyInfoActivity.class, new Intent()
                .putExtra(Params.TRADEAREA_ID, "0").putExtra(Params.TRADEAREA_NAME, "交易区"));
        ListView requests = (ListView) buy.findViewById(R.id.supermarket_listview);
        waitFor("first page", () -> requests.getCount() == 10);
        // Toasts from the market part are cleared, so the waitForToast below can only be satisfied
        // by the purchase list's own failure.
        ShadowToast.reset();
        failNext("/api/store/products/list/" + Params.BUYINFO + "-0-0-0-2-10");
        pull(buy.findViewById(R.id.supermarket_pulllayout), false);
        waitForToast(buy.getString(R.string.error_tip));
        pull(buy.findViewById(R.id.supermarket_pulllayout), false);
        waitFor("second page asked again", () -> requests.getCount() == 12);
    }

    /** A failed details or favourite request closes the loading dialog and says so. */
    @Test
    public void detailsCloseTheirDialogWhenARequestFails() throws Exception {
        failNext("/api/store/products/detail");
        ProductDetailsActivity product = open(ProductDetailsActivity.class, new Intent().putExtra(Params.PRODUCT_ID, "1"));
        // The dialog closing and the toast are both awaited, because the failure arrives
        // asynchronously.
        waitFor("dialog closed", () -> shownDialog() == null);
        waitForToast(product.getString(R.string.error_tip));
        failNext("/api/store/products/detail");
        // Reset before the second screen, so the first screen's error toast cannot satisfy the
        // next wait.
        ShadowToast.reset();
        CoalBuyInfoDetailsActivity request = open(CoalBuyInfoDetailsActivity.class, new Intent().putExtra(Params.PRODUCT_ID, "4"));
        waitFor("dialog closed", () -> shownDialog() == null);
        waitForToast(request.getString(R.string.error_tip));

        login(register("favor2"), "favor2");
        ProductDetailsActivity details = open(ProductDetailsActivity.class, new Intent().putExtra(Params.PRODUCT_ID, "1"));
        waitFor("details", () -> text(details, R.id.productdetails_name).equals("大同5500大卡动力煤"));
        ShadowToast.reset();
        // Only the favourite request is failed here, so the details have loaded and only the
        // collect tap fails.
        failNext("/api/favorites/set");
        tap(details, R.id.productdetails_collection);
        waitFor("dialog closed", () -> shownDialog() == null);
        waitForToast(details.getString(R.string.error_tip));
        CoalBuyInfoDetailsActivity buy = openRequest("4");
        ShadowToast.reset();
        failNext("/api/favorites/set");
        tap(buy, R.id.buyinfodetails_collection);
        waitFor("dialog closed", () -> shownDialog() == null);
        waitForToast(buy.getString(R.string.error_tip));

        // a request whose details did not arrive can't be quoted on
        failNext("/api/store/products/detail");
        CoalBuyInfoDetailsActivity unknown = open(CoalBuyInfoDetailsActivity.class, new Intent().putExtra(Params.PRODUCT_ID, "4"));
        waitFor("dialog closed", () -> shownDialog() == null);
        ShadowToast.reset();
        // The assertions run right after the tap without waiting, so the refusal is expected
        // synchronously.
        tap(unknown, R.id.buyinfodetails_offer);
        assertEquals(unknown.getString(R.string.error_tip), toast());
        assertNull(nextStarted(unknown));
    }

    /** A permission request that is cancelled answers empty arrays: the call permission is not granted. */
    @Test
    public void detailsTakeACancelledCallPermissionRequestAsDenied() {
        // Revokes the grant made in the @Before method, for this test only.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        Activity[] screens = {
                open(ProductDetailsActivity.class, new Intent().putExtra(Params.PRODUCT_ID, "1")),
                open(CoalBuyInfoDetailsActivity.class, new Intent().putExtra(Params.PRODUCT_ID, "4"))};
        for (Activity details : screens) {
            ShadowToast.reset();
            int code = shadowOf(details).getLastRequestedPermission().requestCode;
            // The request code is read back from the screen's own last permission request, so the
            // reply reaches the handler it expects.
            details.onRequestPermissionsResult(code, new String[0], new int[0]);
            assertEquals("禁止拨打电话权限，将无法拨打电话", toast());
        }
    }

    @Test
    public void ordersAProductAfterTheFormsChecks() {
        login("13700000000", "123456"); // 李采购: his company is not certified, so he types its name
        ProductDetailsActivity details = open(ProductDetailsActivity.class, new Intent().putExtra(Params.PRODUCT_ID, "2"));
        waitFor("details", () -> text(details, R.id.productdetails_name).equals("鄂尔多斯5000大卡动力煤"));
        tap(details, R.id.productdetails_oder);
        CheckOderActivity order = open(CheckOderActivity.class, shadowOf(details).getNextStartedActivity());
        // The first submit lacks the company name, which must trigger error_inputs before any
        // quantity check.
        type(order, R.id.checkorder_unitedit, "100");
        tap(order, R.id.productdetails_takeoder);
        assertEquals(order.getString(R.string.error_inputs), toast());
        type(order, R.id.checkorder_companynameedit, "榆林新兴煤炭贸易有限公司");
        // A quantity of 30 is expected to be refused with erro_count, while 100 is accepted.
        type(order, R.id.checkorder_unitedit, "30");
        tap(order, R.id.productdetails_takeoder);
        assertEquals(order.getString(R.string.erro_count), toast());
        type(order, R.id.checkorder_unitedit, "100");
        // The total is shown with a thousands separator: 100 units give 59,000, that is 590 per
        // unit for this product.
        assertEquals("59,000", text(order, R.id.checkorder_addall));
        tap(order, R.id.productdetails_takeoder);
        waitForToast("下单成功，请等待审核");
        Intent pending = shadowOf(order).getNextStartedActivity();
        assertEquals(MyOderActivity.class.getName(), pending.getComponent().getClassName());
        // After a successful order the app moves to the order list, passing "1" as ORDER_STATUE.
        assertEquals("1", pending.getStringExtra(Params.ORDER_STATUE));
    }

    @Test
    public void quotesOnARunningRequestAfterTheFormsChecks() {
        login("13800000000", "123456");
        String[] ids = {"5", "6"};
        // ids and refusals are parallel arrays: offering on request 5 or 6 shows that request's
        // state label instead of opening the quote form.
        String[] refusals = {"未开始", "已结束"};
        for (int i = 0; i < ids.length; i++) {
            CoalBuyInfoDetailsActivity details = openRequest(ids[i]);
            tap(details, R.id.buyinfodetails_offer);
            assertEquals(refusals[i], toast());
        }
        CoalBuyInfoDetailsActivity details = openRequest("4");
        tap(details, R.id.buyinfodetails_offer);
        QuotedpriceActivity quote = open(QuotedpriceActivity.class, shadowOf(details).getNextStartedActivity());
        // For this user the company name is filled in by the screen, so it is awaited instead of
        // typed.
        waitFor("certified company", () -> text(quote, R.id.quotedprice_companynameedit).equals("山西晋能煤业有限公司"));
        type(quote, R.id.quotedprice_offerunitedit, "30");
        type(quote, R.id.quotedprice_offerpriceedit, "600");
        tap(quote, R.id.productdetails_takeoder);
        assertEquals(quote.getString(R.string.erro_count), toast());
        type(quote, R.id.quotedprice_offerunitedit, "200");
        // The quote form checks the quantity first and then the price, so each correction reveals
        // the next error; a price of 0 is refused.
        type(quote, R.id.quotedprice_offerpriceedit, "0");
        tap(quote, R.id.productdetails_takeoder);
        assertEquals(quote.getString(R.string.error_offerprice), toast());
        type(quote, R.id.quotedprice_offerpriceedit, "610");
        tap(quote, R.id.productdetails_takeoder);
        waitForToast("报价成功，请等待审核");
        assertEquals(MyOderActivity.class, nextStarted(quote));
    }

    @Test
    public void collectsAndUncollectsFromDetailsAndListRows() throws Exception {
        login(register("favor1"), "favor1");
        // Two rounds on the same product. The first expects details_shoucang_1 and a collect
        // toast, the second details_shoucang and an uncollect toast, so the collected state must
        // carry over between openings.
        for (int round = 0; round < 2; round++) {
            ProductDetailsActivity details = open(ProductDetailsActivity.class, new Intent().putExtra(Params.PRODUCT_ID, "701"));
            waitFor("details", () -> text(details, R.id.productdetails_name).equals("大同5800大卡动力煤"));
            TextView collect = (TextView) details.findViewById(R.id.productdetails_collection);
            assertEquals(round == 0 ? R.drawable.details_shoucang_1 : R.drawable.details_shoucang,
                    shadowOf(collect.getCompoundDrawables()[1]).getCreatedFromResId());
            tap(details, R.id.productdetails_collection);
            waitForToast(round == 0 ? "收藏成功" : "取消收藏成功");
        }
        for (int round = 0; round < 2; round++) {
            CoalBuyInfoActivity buy = open(CoalBuyInfoActivity.class, new Intent().putExtra(Params.TRADEAREA_ID, "0"));
            ListView list = (ListView) buy.findViewById(R.id.supermarket_listview);
            waitFor("requests", () -> list.getCount() == 10);
            // Rows are built through the adapter, so the star's drawable reflects the data the
            // list received on each fresh opening.
            View star = row(list, 3).findViewById(R.id.buyinfolistitem_collection);
            assertEquals(round == 0 ? R.drawable.collection_1 : R.drawable.collection,
                    shadowOf(((ImageView) star).getDrawable()).getCreatedFromResId());
            star.performClick();
            waitForToast(round == 0 ? "收藏成功" : "取消收藏成功");
        }
        // the user's key goes to the favourites over https only
        for (String sent : new String[]{"POST https://www.tradeportal.example/api/favorites/set",
                "POST https://www.tradeportal.example/api/favorites/unset", "POST https://www.tradehub.example/api/favorites/set",
                "POST https://www.tradehub.example/api/favorites/unset"}) {
            // Set and unset must each have been sent by POST to both hosts the screens use.
            assertTrue(sent, logged(sent) > 0);
        }
    }

    @Test
    public void aFailedCollectFromAListRowClosesItsDialogAndSaysSo() throws Exception {
        login(register("favor2"), "favor2");
        CoalBuyInfoActivity buy = open(CoalBuyInfoActivity.class, new Intent().putExtra(Params.TRADEAREA_ID, "0"));
        ListView list = (ListView) buy.findViewById(R.id.supermarket_listview);
        waitFor("requests", () -> list.getCount() == 10);
        // For both set and unset, the failed tap must leave no dialog, and the retry on the same
        // row must then succeed, so the failure did not flip the row's state.
        for (String path : new String[] {"/api/favorites/set", "/api/favorites/unset"}) {
            failNext(path);
            row(list, 3).findViewById(R.id.buyinfolistitem_collection).performClick();
            waitForToast(buy.getString(R.string.error_tip));
            assertNull(shownDialog());
            ShadowToast.reset();
            row(list, 3).findViewById(R.id.buyinfolistitem_collection).performClick();
            waitForToast(path.endsWith("/set") ? "收藏成功" : "取消收藏成功");
        }
    }

    @Test
    public void collectingLoggedOutGoesToLogin() {
        // When logged out, the collect controls on details and on list rows must lead straight to
        // LoginActivity.
        ProductDetailsActivity details = open(ProductDetailsActivity.class, new Intent().putExtra(Params.PRODUCT_ID, "1"));
        tap(details, R.id.productdetails_collection);
        assertEquals(LoginActivity.class, nextStarted(details));
        CoalSupermarketActivity market = open(CoalSupermarketActivity.class, new Intent().putExtra(Params.TRADEAREA_ID, "0"));
        ListView list = (ListView) market.findViewById(R.id.supermarket_listview);
        waitFor("products", () -> list.getCount() == 10);
        row(list, 0).findViewById(R.id.mainintroduceitem_collection).performClick();
        assertEquals(LoginActivity.class, nextStarted(market));
    }

    @Test
    public void sharesAndCallsTheAgent() {
        ProductDetailsActivity product = open(ProductDetailsActivity.class, new Intent().putExtra(Params.PRODUCT_ID, "1"));
        waitFor("details", () -> text(product, R.id.productdetails_name).equals("大同5500大卡动力煤"));
        tap(product, R.id.title_right);
        // The share dialog text must carry the product name, end with the product's page path and
        // include the logo image line.
        assertTrue(dialogMessage().contains("大同5500大卡动力煤"));
        assertTrue(dialogMessage().endsWith("/#/foot/market-product/1"));
        assertTrue(dialogMessage().contains("图片：http://www.tradeportal.example/img/mblogo.png"));
        tap(product, R.id.productdetails_consultation);
        Intent call = shadowOf(product).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The agent's number from the product data goes into a tel: URI on an ACTION_CALL intent,
        // which works because CALL_PHONE was granted in @Before.
        assertEquals("tel:13911112222", call.getDataString());

        CoalBuyInfoDetailsActivity request = openRequest("4");
        tap(request, R.id.title_right);
        assertTrue(dialogMessage().endsWith("/#/foot/buyspace-product/4"));
        assertTrue(dialogMessage().contains("图片：http://www.trade.example/img/mblogo.png"));
        tap(request, R.id.buyinfodetails_consultation);
        assertEquals("tel:13933334444", shadowOf(request).getNextStartedActivity().getDataString());
    }

    private static CoalBuyInfoDetailsActivity openRequest(String id) {
        CoalBuyInfoDetailsActivity details = open(CoalBuyInfoDetailsActivity.class, new Intent().putExtra(Params.PRODUCT_ID, id));
        // Waits until the name field is non-empty, that is until the details have arrived, before
        // handing the screen back.
        waitFor("request " + id, () -> !text(details, R.id.buyinfodetails_name).isEmpty());
        return details;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row view with no convertView, so it reflects the adapter's current data
        // even for rows off screen.
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    /** Taps a filter tab (0: the popup is already open), picks a row of the popup's list, waits for the reply. */
    private static void choose(Activity a, int tab, int listId, int rowIndex) {
        if (tab != 0) {
            tap(a, tab);
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(listId);
        // Passing the built row as the clicked view gives item listeners a real view; the wait
        // ends when no dialog is shown.
        list.performItemClick(row(list, rowIndex), rowIndex, rowIndex);
        waitFor("reply", () -> shownDialog() == null);
    }
}
