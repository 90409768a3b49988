/*
 * Drives the order screens end to end under Robolectric against seeded backend data. Each test
 * logs in as an account, opens a screen either from an intent it builds or from the intent the
 * previous screen started, waits for the asynchronous reply to fill the views, then checks totals,
 * list sizes, badges and navigation. The private helpers at the bottom hold the shared moves:
 * reading and type-checking started intents, rebuilding a fragment's view, waiting on adapter
 * changes, finding the shown record list and driving spinners. Each login call switches the
 * account for the screens opened after it. Each failNext call comes just before the open or pull
 * whose request should fail.
 */
package mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.prirarex.panyun.HomePageActivity;
import com.prirarex.panyun.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import infos.OrderHeaderInfo;
import search.ManagerDetailsNewActivity;
import support.AppRun;
import utils.Params;

/** My orders, their up/downstream records, monthly and company statistics, against the backend stand-in's seed orders. */
public class OrdersTest extends AppRun {

    @Test
    public void myOrdersPageContractsAndPendingOrdersAndReachTheAgent() {
        login("13800000000", "123456");
        // The first account's Mine tab leads to the plain order list; the other accounts used
        // below are led to the trade-company list instead.
        MyOderActivity orders = open(MyOderActivity.class, next(mineOrders(), MyOderActivity.class));
        tap(orders, R.id.myorder_order);
        View contracts = orders.getSupportFragmentManager().findFragmentById(R.id.myorder_orderfragment).getView();
        // The header's order count arrives with the first reply, so it is the signal that the
        // contract fragment has loaded.
        waitFor("contracts", () -> "7笔订单".equals(text(contracts, R.id.myorder_dealitem)));
        assertEquals("9,745,000.00", text(contracts, R.id.tradecompanylist_selftotalvolume));
        assertEquals("10,300.00", text(contracts, R.id.tradecompanylist_selftotalunit));
        // The self-sold unit total (10,300) and the matched total (3,500) are shown apart here;
        // the company screen later shows their sum.
        assertEquals("3,500.00", text(contracts, R.id.tradecompanylist_matchtotalunit));
        ExpandableListView list = contracts.findViewById(R.id.myoder_listview);
        // The header counts 7 orders but only 5 groups are shown: the list is paged five at a
        // time, and the pull at the end brings in the remaining 2.
        assertEquals(5, list.getExpandableListAdapter().getGroupCount());
        // findViewById returns the first matching row, so this checks the newest order's pickup
        // line; seedDate shifts the seed's date into the app's current calendar.
        assertEquals(seedDate("MM月dd日", "03月08日") + "·提货2,400.50吨·67车", text(list, R.id.orderlistitem_upelivery));
        list.findViewById(R.id.orderlistitem_managercall).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so the manager-head
        // click below is read as a fresh start.
        Intent call = shadowOf(orders).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13911112222", call.getDataString());
        list.findViewById(R.id.orderlistitem_managerhead).performClick();
        assertEquals("1", next(orders, ManagerDetailsNewActivity.class).getStringExtra(Params.MANAGER_ID));
        pull(contracts.findViewById(R.id.myoder_pulllayout), false);
        waitFor("page 2", () -> list.getExpandableListAdapter().getGroupCount() == 7);

        tap(orders, R.id.myorder_checking);
        View pending = orders.getSupportFragmentManager().findFragmentById(R.id.myorder_checkingorderfragment).getView();
        ExpandableListView pendingList = pending.findViewById(R.id.myoder_listview);
        // The pending tab has its own fragment and adapter, and its first page is also five
        // groups.
        waitFor("pending orders", () -> pendingList.getExpandableListAdapter().getGroupCount() == 5);
        // newest first, 5 a page: company 1's oldest pending order (placed on product 1's page) is on the last page
        OrderHeaderInfo oldest = null;
        // Each pass pulls one more page and scans only the groups it added. The loop stops at the
        // first order carrying the seed's oldest pending date. If the pages run out before a
        // match, only the wait for growth can end it.
        while (oldest == null) {
            // Captured before the pull so the wait can tell the page arrived, and so the scan
            // starts at the first new group.
            int shown = pendingList.getExpandableListAdapter().getGroupCount();
            pull(pending.findViewById(R.id.myoder_pulllayout), false);
            waitFor("next page", () -> pendingList.getExpandableListAdapter().getGroupCount() > shown);
            for (int i = shown; i < pendingList.getExpandableListAdapter().getGroupCount(); i++) {
                OrderHeaderInfo order = (OrderHeaderInfo) pendingList.getExpandableListAdapter().getGroup(i);
                // Keeps any earlier match, so a later non-matching group does not reset oldest to
                // null.
                oldest = seedDate("yyyy-MM-dd", "2025-03-02").equals(order.getDate()) ? order : oldest;
            }
        }
        assertEquals("大同5500大卡动力煤", oldest.getProductName());
        // The oldest pending order must still be waiting for confirmation, not cancelled or
        // confirmed.
        assertEquals(Params.ORDER_WAITE, oldest.getOrderStatue());
    }

    @Test
    public void failedOrderPagesAreAskedAgainAndAListAnsweredAfterLeavingIsLeftAlone() {
        login("13800000000", "123456");
        // Counts the order-list requests made so far, so the wait below can tell that a new
        // request went out.
        long asked = logged("/api/Order/list/");
        // The screen is created and destroyed at once, so its list request is answered only after
        // the activity is gone. The test then goes on without a crash.
        Robolectric.buildActivity(MyOderActivity.class).setup().pause().stop().destroy();
        waitFor("the left screen's list answered", () -> logged("/api/Order/list/") > asked);

        MyOderActivity orders = open(MyOderActivity.class);
        tap(orders, R.id.myorder_order);
        View contracts = orders.getSupportFragmentManager().findFragmentById(R.id.myorder_orderfragment).getView();
        ExpandableListView list = contracts.findViewById(R.id.myoder_listview);
        waitFor("contracts", () -> list.getExpandableListAdapter().getGroupCount() == 5);
        // Arms a failure for the next-page request only; the first page above was already
        // answered.
        failNext("/api/order/list");
        ShadowToast.reset();
        // The toast is reset first so that waitForToast cannot match a toast from earlier steps.
        pull(contracts.findViewById(R.id.myoder_pulllayout), false);
        waitForToast(orders.getString(R.string.error_tip));
        pull(contracts.findViewById(R.id.myoder_pulllayout), false);
        // A second pull still yields new groups, so the failed page was requested again rather
        // than skipped.
        waitFor("page 2 asked again", () -> list.getExpandableListAdapter().getGroupCount() > 5);

        tap(orders, R.id.myorder_checking);
        View pending = orders.getSupportFragmentManager().findFragmentById(R.id.myorder_checkingorderfragment).getView();
        ExpandableListView pendingList = pending.findViewById(R.id.myoder_listview);
        waitFor("pending orders", () -> pendingList.getExpandableListAdapter().getGroupCount() == 5);
        // Same check for the pending tab, whose next-page request goes to its own path.
        failNext("/api/order/templist/0-2-5");
        ShadowToast.reset();
        pull(pending.findViewById(R.id.myoder_pulllayout), false);
        waitForToast(orders.getString(R.string.error_tip));
        pull(pending.findViewById(R.id.myoder_pulllayout), false);
        waitFor("pending page 2 asked again", () -> pendingList.getExpandableListAdapter().getGroupCount() > 5);
        // After the pending list had grown past one page, its rebuilt view reloads from the first
        // page. It then shows exactly 5 groups and does not append to the old rows.
        ExpandableListView again = recreate(orders, R.id.myorder_checkingorderfragment).findViewById(R.id.myoder_listview);
        // The observer is registered right after recreate and before the looper runs, so the
        // reload's notification cannot be missed.
        waitForReload(again.getExpandableListAdapter()::registerDataSetObserver);
        assertEquals(5, again.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void readDeliveriesLeaveTheBadgeAndReCreatedRecordListsHoldTheirRowsOnce() {
        login("13800000000", "123456");
        UpDownstreamActivity upstream = newestUpstream();
        ExpandableListView deliveries = upstream.findViewById(R.id.updowmordersfragment_listview);
        // The upstream screen of the newest order groups its deliveries into two months.
        waitFor("deliveries", () -> deliveries.getExpandableListAdapter().getGroupCount() == 2);
        // The badge counts the unread deliveries: 2 here.
        assertEquals("2", upstream.jsBadgeRadioButton.getBadgeViewHelper().getBadgeText());
        // the newest delivery (the seed's 2025-03-09) was read already: opening it leaves the badge as it is
        deliveries.performItemClick(null, 1, 0);
        assertEquals("2", upstream.jsBadgeRadioButton.getBadgeViewHelper().getBadgeText());

        ExpandableListView months = recreate(upstream, R.id.updowmstream_dieliveryfragment).findViewById(R.id.updowmordersfragment_listview);
        waitForReload(months.getExpandableListAdapter()::registerDataSetObserver);
        // If the rebuilt view kept its old rows and appended the reply, the first month would show
        // 6 children instead of 3.
        assertEquals(2, months.getExpandableListAdapter().getGroupCount());
        assertEquals(3, months.getExpandableListAdapter().getChildrenCount(0));

        tap(upstream, R.id.updowmstream_paybtn);
        // The payment and settlement tabs use the same fragment layout, so visibleList picks
        // whichever one is shown.
        waitFor("payments", () -> visibleList(upstream).getCount() == 3);
        ListView payments = recordList(recreate(upstream, R.id.updowmstream_payfragment));
        waitForReload(payments.getAdapter()::registerDataSetObserver);
        assertEquals(3, payments.getCount());
        tap(upstream, R.id.updowmstream_settlebtn);
        waitFor("settlements", () -> visibleList(upstream).getCount() == 2);
        ListView settlements = recordList(recreate(upstream, R.id.updowmstream_settlefragment));
        waitForReload(settlements.getAdapter()::registerDataSetObserver);
        assertEquals(2, settlements.getCount());

        // Status type "0" opens the trace on its delivery records; order 4 has 4 of them.
        OrderStatueActivity trace = open(OrderStatueActivity.class, new Intent().putExtra(Params.ORDER_ID, "4")
                .putExtra(Params.ORDER_STATUETYPE, "0"));
        ListView traced = visibleList(trace);
        waitFor("deliveries", () -> traced.getCount() == 4);
        ListView retraced = recordList(recreate(trace, R.id.orderstatue_deliveryfragment));
        waitForReload(retraced.getAdapter()::registerDataSetObserver);
        assertEquals(4, retraced.getCount());

        // a record list that fails to arrive says so
        failNext("/api/order/pay/list/4-1-10");
        ShadowToast.reset();
        UpDownstreamActivity failed = newestUpstream();
        waitForToast(failed.getString(R.string.error_tip));
    }

    @Test
    public void upstreamGroupsDeliveriesByMonthWithUnreadBadgesAndMatchedOrdersHaveOnlyDeliveries() {
        login("13800000000", "123456");
        UpDownstreamActivity upstream = newestUpstream();
        ExpandableListView deliveries = upstream.findViewById(R.id.updowmordersfragment_listview);
        waitFor("deliveries", () -> deliveries.getExpandableListAdapter().getGroupCount() == 2);
        // Group 0 is the newest month, so the month groups run newest first.
        assertEquals(seedDate("yyyy-MM", "2025-03"), deliveries.getExpandableListAdapter().getGroup(0));
        assertEquals(3, deliveries.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(seedDate("yyyy-MM", "2025-02"), deliveries.getExpandableListAdapter().getGroup(1));
        assertEquals("2", upstream.jsBadgeRadioButton.getBadgeViewHelper().getBadgeText());
        // the 600.5 t delivery of the seed's 2025-03-08 is unread: opening it takes one off the badge
        deliveries.performItemClick(null, 2, 0);
        assertEquals("1", upstream.jsBadgeRadioButton.getBadgeViewHelper().getBadgeText());
        // The click also starts the delivery's detail screen, with that delivery's id.
        assertEquals("6", next(upstream, DeliveryOrderDetailsActivity.class).getStringExtra(Params.DELIVERY_ID));

        tap(upstream, R.id.updowmstream_paybtn);
        ListView payments = visibleList(upstream);
        waitFor("payments", () -> payments.getCount() == 3);
        tap(upstream, R.id.updowmstream_settlebtn);
        ListView settlements = visibleList(upstream);
        waitFor("settlements", () -> settlements.getCount() == 2);

        // Company 3 with IS_MATCH "1" lists only the matched contracts with that company.
        MyOderActivity matched = open(MyOderActivity.class, new Intent().putExtra(Params.COMPANY_ID, "3").putExtra(Params.IS_MATCH, "1")
                .putExtra(Params.ORDER_STATUE, "0"));
        // The matched list hides the tab group, so only contracts are shown.
        assertEquals(View.GONE, matched.findViewById(R.id.myorder_radiogroup).getVisibility());
        View contracts = matched.getSupportFragmentManager().findFragmentById(R.id.myorder_orderfragment).getView();
        waitFor("matched contracts", () -> "2笔订单".equals(text(contracts, R.id.myorder_dealitem)));
        contracts.findViewById(R.id.orderlistitem_uplayout).performClick();
        UpDownstreamActivity order = open(UpDownstreamActivity.class, next(matched, UpDownstreamActivity.class));
        // A matched order's upstream screen turns off its payment and settlement tabs, leaving
        // deliveries as the only records.
        assertFalse(order.payBadgeRadioButton.isEnabled());
        assertFalse(order.settleBadgeRadioButton.isEnabled());
        assertEquals("榆林新兴煤炭贸易有限公司", ((TextView) order.findViewById(R.id.updowmstream_downcompany)).getText().toString());
    }

    @Test
    public void recordsShowTheirDetailsBillsAndLinkedDeliveries() {
        login("13800000000", "123456");
        UpDownstreamActivity upstream = newestUpstream();
        tap(upstream, R.id.updowmstream_settlebtn);
        ListView settlements = visibleList(upstream);
        waitFor("settlements", () -> settlements.getCount() == 2);
        // The second settlement in the list is the one whose number, volume and service amount are
        // checked below.
        settlements.performItemClick(null, 1, 0);
        SettlementOrderDetailsActivity settlement = open(SettlementOrderDetailsActivity.class, next(upstream, SettlementOrderDetailsActivity.class));
        waitFor("settlement", () -> "JS202503050004".equals(text(settlement, R.id.settlementorderdetails_number)));
        assertEquals("1,224,000.00", text(settlement, R.id.settlementorderdetails_volume));
        assertEquals("5,400.00", text(settlement, R.id.settlementorderdetails_servicemount));
        // bills are the buyer's (company 2) or an admin's: this user is the seller
        assertEquals(View.GONE, settlement.findViewById(R.id.settle_billList_layout).getVisibility());

        tap(settlement, R.id.link_delivery);
        DeliveryLinkListActivity linked = open(DeliveryLinkListActivity.class, next(settlement, DeliveryLinkListActivity.class));
        ListView linkedList = linked.findViewById(R.id.deliverylink_listview);
        waitFor("linked deliveries", () -> linkedList.getCount() == 2);
        // The settlement links two deliveries; the second one is opened.
        linkedList.performItemClick(null, 1, 0);
        DeliveryOrderDetailsActivity delivery = open(DeliveryOrderDetailsActivity.class, next(linked, DeliveryOrderDetailsActivity.class));
        waitFor("delivery", () -> "FH202502250004".equals(text(delivery, R.id.deliveryorder_number)));
        assertEquals("提货区间：" + seedDate("yyyy/MM/dd", "2025/02/21") + "至" + seedDate("yyyy/MM/dd", "2025/02/25"), text(delivery, R.id.deliveryorder_section));
        ListView bills = delivery.findViewById(R.id.deliveryorder_initbilllist);
        assertEquals(2, bills.getCount());
        // The second bill row starts the picture preview with that bill's image URL.
        bills.performItemClick(null, 1, 0);
        Intent preview = next(delivery, PicturePreviewActivity.class);
        assertEquals("https://img.fuelhub.example/bill/weigh4.png", preview.getStringExtra(Params.URL));
        PicturePreviewActivity picture = open(PicturePreviewActivity.class, preview);
        tap(picture, R.id.picturepreview_img);
        // Tapping the previewed image closes the preview.
        assertTrue(picture.isFinishing());

        tap(upstream, R.id.updowmstream_paybtn);
        ListView payments = visibleList(upstream);
        waitFor("payments", () -> payments.getCount() == 3);
        payments.performItemClick(null, 0, 0);
        Intent toPay = next(upstream, PayOrderDetailsActivity.class);
        PayOrderDetailsActivity pay = open(PayOrderDetailsActivity.class, toPay);
        waitFor("payment", () -> "FK202503110005".equals(text(pay, R.id.payorder_number)));
        assertEquals("621,000.00", text(pay, R.id.payorder_price));
        assertEquals(View.GONE, pay.findViewById(R.id.pay_billList_layout).getVisibility());
        // The same intent is reopened under the admin account. The same payment then shows its
        // bill list, with one bill.
        login("13900000000", "123456");
        PayOrderDetailsActivity asAdmin = open(PayOrderDetailsActivity.class, toPay);
        waitFor("payment", () -> "FK202503110005".equals(text(asAdmin, R.id.payorder_number)));
        assertEquals(View.VISIBLE, asAdmin.findViewById(R.id.pay_billList_layout).getVisibility());
        assertEquals(1, ((ListView) asAdmin.findViewById(R.id.payorder_initbilllist)).getCount());
    }

    @Test
    public void monthStatisticsSumAMonthOrARangeAndRefuseAStartAfterTheEnd() {
        login("13800000000", "123456");
        UpDownstreamActivity upstream = newestUpstream();
        ExpandableListView deliveries = upstream.findViewById(R.id.updowmordersfragment_listview);
        waitFor("deliveries", () -> deliveries.getExpandableListAdapter().getGroupCount() == 2);
        // Flat position 0 is the first month's header. Clicking it opens that month's statistics
        // with the month passed as an extra.
        deliveries.performItemClick(null, 0, 0);
        Intent toMonth = next(upstream, MonthStatActivity.class);
        assertEquals(seedDate("yyyy-MM", "2025-03"), toMonth.getStringExtra(Params.UPDOWN_MONTH));
        MonthStatActivity month = open(MonthStatActivity.class, toMonth);
        waitFor("march", () -> "1400.50".equals(text(month, R.id.month_stat_qtyall)));
        assertEquals("37", text(month, R.id.month_stat_cars));
        assertEquals("1,800.00", text(month, R.id.month_stat_setunitall));
        // The service amount appears with a minus sign. Its size matches the 5,400.00 service
        // amount of the settlement checked in the previous test.
        assertEquals("-5400", text(month, R.id.month_stat_setserviceamount));
        assertEquals("624000.00", text(month, R.id.month_stat_payall));
        assertEquals(seedDate("yyyy/MM/dd", "2025/03/08"), text(month, R.id.month_stat_lastdeli));
        assertEquals(seedDate("yyyy/MM/dd", "2025/03/05"), text(month, R.id.month_stat_lastsetl));
        assertEquals(seedDate("yyyy/MM/dd", "2025/03/06"), text(month, R.id.month_stat_lastpay));

        tap(month, R.id.month_stat_img);
        // The month picker is a PopupWindow, read from the application shadow as the latest one
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView months = popup.getContentView().findViewById(R.id.pop_listview_one);
        assertEquals(2, months.getCount());
        // Position 1 is the earlier of the two months. Picking it closes the popup and reloads the
        // figures for that month.
        months.performItemClick(null, 1, 0);
        assertFalse(popup.isShowing());
        waitFor("february", () -> "1000.00".equals(text(month, R.id.month_stat_qtyall)));
        // That month has no settlement, so the settlement block is hidden.
        assertEquals(View.GONE, month.findViewById(R.id.month_stat_setlayout).getVisibility());
        assertEquals("600000.00", text(month, R.id.month_stat_payall));

        // The spinners list months newest first. With start at 0 and end at 1, the start is later
        // than the end, so the screen refuses with the date-error toast.
        select(month, R.id.month_stat_endchoose, 1);
        assertEquals("时间选择错误", toast());
        select(month, R.id.month_stat_startchoose, 1);
        select(month, R.id.month_stat_endchoose, 0);
        // Earlier month to newer month sums both: 1000.00 + 1400.50 = 2400.50 tonnes, and
        // 600000.00 + 624000.00 = 1224000.00 paid.
        waitFor("february to march", () -> "2400.50".equals(text(month, R.id.month_stat_qtyall)));
        assertEquals("1224000.00", text(month, R.id.month_stat_payall));
    }

    @Test
    public void tradeCompaniesLeadAdminsAndCompanyAccountsToTheirOrders() {
        login("13900000000", "123456");
        TradeCompanyListActivity admin = open(TradeCompanyListActivity.class, next(mineOrders(), TradeCompanyListActivity.class));
        AdapterView<?> adminGrid = admin.findViewById(R.id.tradecompanylist_gridview);
        // The admin account sees all three trading companies.
        waitFor("companies", () -> adminGrid.getCount() == 3);
        adminGrid.performItemClick(null, 0, 0);
        Intent toAdmin = next(admin, AdminOrderActivity.class);
        // An admin opening a company goes to the admin order screen with IS_MATCH "0".
        assertEquals("0", toAdmin.getStringExtra(Params.IS_MATCH));
        AdminOrderActivity adminOrders = open(AdminOrderActivity.class, toAdmin);
        waitFor("company's orders", () -> text(adminOrders, R.id.myorder_dealitem).endsWith("笔订单"));

        login("13600000000", "123456");
        // The company screen's index request is failed on opening; it must show the error toast
        // and leave no loading dialog behind.
        failNext("/api/order/matchindex");
        TradeCompanyListActivity failed = open(TradeCompanyListActivity.class);
        waitForToast(failed.getString(R.string.error_tip));
        assertNull("no loading dialog left", shownDialog());
        TradeCompanyListActivity company = open(TradeCompanyListActivity.class, next(mineOrders(), TradeCompanyListActivity.class));
        AdapterView<?> grid = company.findViewById(R.id.tradecompanylist_gridview);
        waitFor("companies", () -> "2家企业".equals(text(company, R.id.tradecompanylist_dealcompany)));
        assertEquals("9,745,000.00", text(company, R.id.tradecompanylist_dealmoney));
        // This total is the sum of the self and matched unit totals shown on the contract list:
        // 10,300 + 3,500 = 13,800.
        assertEquals("13,800.00", text(company, R.id.tradecompanylist_dealunit));
        tap(company, R.id.tradecompanylist_match);
        // The match tab narrows the grid to the one company with matched contracts, company 3.
        waitFor("matched companies", () -> "1家企业".equals(text(company, R.id.tradecompanylist_dealcompany)));
        grid.performItemClick(null, 0, 0);
        Intent toOrders = next(company, MyOderActivity.class);
        assertEquals("3", toOrders.getStringExtra(Params.COMPANY_ID));
        assertEquals("1", toOrders.getStringExtra(Params.IS_MATCH));
        MyOderActivity orders = open(MyOderActivity.class, toOrders);
        waitFor("matched orders", () -> "2笔订单".equals(text(orders, R.id.myorder_dealitem)));
        // The matched total equals the 3,500.00 matched units shown on the first test's contract
        // list.
        assertEquals("3,500.00", text(orders, R.id.tradecompanylist_matchtotalunit));
    }

    @Test
    public void statisticsSumAMonthRangeOfTickedCompaniesAndRefuseAStartAfterTheEnd() {
        login("13600000000", "123456");
        TradeCompanyListActivity companies = open(TradeCompanyListActivity.class, next(mineOrders(), TradeCompanyListActivity.class));
        tap(companies, R.id.title_right);
        StatisticsActivity stats = open(StatisticsActivity.class, next(companies, StatisticsActivity.class));
        AdapterView<?> grid = stats.findViewById(R.id.statistics_gridview);
        // Both the totals and the grid of companies arrive with the reply, so the wait checks
        // both.
        waitFor("all-time totals", () -> "9,745,000.00".equals(text(stats, R.id.statistics_selftotal)) && grid.getCount() == 2);
        assertEquals("10,300.00", text(stats, R.id.statistics_selfamount));

        // Ticks the second company, so the range query below sums that company's contracts.
        grid.performItemClick(null, 1, 0);
        select(stats, R.id.statistics_startchoose, 0);
        // Start position 0 is newer than end position 3, so the selection alone is refused.
        select(stats, R.id.statistics_endchoose, 3);
        assertEquals("时间选择错误", toast());
        ShadowToast.reset();
        // Pressing confirm while the range is still wrong repeats the refusal and starts no query,
        // which the dialog check confirms.
        tap(stats, R.id.statistics_sure);
        assertEquals("时间选择错误", toast());
        assertNull("no query for a start after the end", shownDialog());

        // the ticked company's contracts of the seed's 2024/09 to 2025/01: 700,000 self-sold (500 t), 2,335,000 matched
        selectMonth(stats, R.id.statistics_startchoose, "2024/09");
        selectMonth(stats, R.id.statistics_endchoose, "2025/01");
        tap(stats, R.id.statistics_sure);
        // The self total is 700,000 self-sold plus 2,335,000 matched, which gives 3,035,000.
        waitFor("range totals", () -> "3,035,000.00".equals(text(stats, R.id.statistics_selftotal)));
        assertEquals("500.00", text(stats, R.id.statistics_selfamount));
        assertEquals("3,500.00", text(stats, R.id.statistics_matchamount));

        // A failed query from this screen must also end with the error toast and no dialog.
        failNext("/api/order/matchindex");
        tap(stats, R.id.statistics_sure);
        waitForToast(stats.getString(R.string.error_tip));
        assertNull("no loading dialog left", shownDialog());
    }

    @Test
    public void orderDetailsShowTheTraceAndDeleteEndedOrders() {
        login("13800000000", "123456");
        failNext("/api/order/detail/4");
        MyOrderDetailsActivity failed = open(MyOrderDetailsActivity.class, detail("4", "0"));
        // The loading dialog closing marks the end of the failed request.
        waitFor("failed load", () -> shownDialog() == null);
        // Real touches are used so that a layout the screen did not make clickable starts nothing;
        // performClick would fire a listener even when the view is not clickable.
        touch(failed.findViewById(R.id.myorderdetails_sellerlayout));
        touch(failed.findViewById(R.id.myorderdetails_buyerlayout));
        assertNull("no shop without the detail", nextStarted(failed));
        MyOrderDetailsActivity going = open(MyOrderDetailsActivity.class, detail("4", "0"));
        waitFor("order", () -> "4".equals(text(going, R.id.myorderdetails_ordernum)));
        // The document count 4 matches the four delivery records the trace shows below.
        assertEquals("单据(4)", text(going, R.id.myorderdetails_deliveryordernum));
        assertEquals("3300.5", text(going, R.id.myorderdetails_deliverycount));
        assertEquals("1845000", text(going, R.id.myorderdetails_settlementprice));
        assertEquals("付款单 FK202503110005", text(going, R.id.myorderdetails_ordername));
        tap(going, R.id.myorderdetails_deliverylayout);
        Intent toTrace = next(going, OrderStatueActivity.class);
        // The delivery row opens the trace with status type "0", the delivery records.
        assertEquals("0", toTrace.getStringExtra(Params.ORDER_STATUETYPE));
        OrderStatueActivity trace = open(OrderStatueActivity.class, toTrace);
        ListView traceList = visibleList(trace);
        waitFor("deliveries", () -> traceList.getCount() == 4);

        // company 3's ended contract 8, deleted by a user of company 3: gone from the list the screen goes back to
        login("13700000000", "123456");
        // Contract 8 is ended and belongs to the company this account is in, so its action button
        // reads as a delete.
        MyOrderDetailsActivity over = open(MyOrderDetailsActivity.class, detail("8", "0"));
        waitFor("order", () -> "删除".equals(text(over, R.id.myorderdetails_checkstatue)));
        tap(over, R.id.myorderdetails_checkstatue);
        confirm();
        // A successful delete closes the detail screen and starts the order list, which is read
        // from the next started intent.
        waitFor("deleted", over::isFinishing);
        assertEquals("删除成功", toast());
        MyOderActivity list = open(MyOderActivity.class, next(over, MyOderActivity.class));
        // The remaining contract count drops to 3 once the deleted one is gone.
        waitFor("contracts left", () -> "3笔订单".equals(text(list, R.id.myorder_dealitem)));
        MyOrderDetailsActivity deleted = open(MyOrderDetailsActivity.class, detail("8", "0"));
        // Reopening a deleted order answers with a dialog rather than the detail.
        waitFor("deleted order", () -> "该订单已删除".equals(dialogMessage()));

        MyOrderDetailsActivity waiting = open(MyOrderDetailsActivity.class, detail("1", "1"));
        waitFor("pending order", () -> "待确认".equals(text(waiting, R.id.myorderdetails_nonewstatue)));
        // A pending order offers no action button.
        assertEquals(View.GONE, waiting.findViewById(R.id.myorderdetails_checkstatue).getVisibility());
        MyOrderDetailsActivity cancelled = open(MyOrderDetailsActivity.class, detail("3", "1"));
        waitFor("cancelled order", () -> "已取消".equals(text(cancelled, R.id.myorderdetails_nonewstatue)));
        // A cancelled order can be deleted like an ended one, and it also leads back to the order
        // list.
        tap(cancelled, R.id.myorderdetails_checkstatue);
        confirm();
        waitFor("deleted", cancelled::isFinishing);
        next(cancelled, MyOderActivity.class);
    }

    /** A finger's tap on the view (unlike performClick, it does nothing on a view that is not clickable). */
    private static void touch(View v) {
        // DOWN and UP share one timestamp at the view's centre, so the pair reads as a tap and not
        // as a long press.
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, action, v.getWidth() / 2f, v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        // The click a tap triggers is posted to the main looper, so the looper is drained before
        // the caller checks for its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Mine tab's "my orders" row, tapped; answers the tab's activity. */
    private static HomePageActivity mineOrders() {
        // The HOMEPAGESTAUE extra "1" opens the home screen on the Mine tab, where the orders row
        // sits.
        HomePageActivity home = open(HomePageActivity.class, new Intent().putExtra(Params.HOMEPAGESTAUE, "1"));
        tap(home, R.id.mineorder_layout);
        // The home activity is returned so that the caller can read which screen the row started;
        // that screen depends on the logged-in account.
        return home;
    }

    /** User 1's order list, then the upstream of its newest order (order 4). */
    private static UpDownstreamActivity newestUpstream() {
        MyOderActivity orders = open(MyOderActivity.class, new Intent().putExtra(Params.ORDER_STATUE, "0"));
        View contracts = orders.getSupportFragmentManager().findFragmentById(R.id.myorder_orderfragment).getView();
        // The row's upstream layout exists only once the first reply has filled the list, so its
        // presence is the signal.
        waitFor("contracts", () -> contracts.findViewById(R.id.orderlistitem_uplayout) != null);
        contracts.findViewById(R.id.orderlistitem_uplayout).performClick();
        Intent up = next(orders, UpDownstreamActivity.class);
        // The first row is the newest order, whose id is 4; the upstream checks in the tests rely
        // on it.
        assertEquals("4", up.getStringExtra(Params.ORDER_ID));
        return open(UpDownstreamActivity.class, up);
    }

    /**
     * Presses the positive button of the latest dialog, which must be a support AlertDialog or the
     * cast fails.
     */
    private static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Builds a detail intent from an order id and a status string; status "0" is used for
     * contracts and "1" for pending or cancelled orders.
     */
    private static Intent detail(String orderId, String statue) {
        return new Intent().putExtra(Params.ORDER_ID, orderId).putExtra(Params.ORDER_STATUE, statue);
    }

    /** The intent the activity started last, checked to be for cls. */
    private static Intent next(Activity a, Class<?> cls) {
        // Taking the intent removes it from the shadow's queue, so each started screen is read
        // exactly once. If nothing was started, the null intent fails here.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Both overloads read the text of a view found by id, either in an activity or under a view
     * such as a fragment's root.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The list of the shown record tab (the three tabs' fragments share one layout). */
    private static ListView visibleList(FragmentActivity a) {
        // Null entries are skipped, since the support fragment list can hold nulls. The first
        // visible fragment that has a record list wins.
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible() && f.getView().findViewById(R.id.orderstatuefragments_listview) != null) {
                return f.getView().findViewById(R.id.orderstatuefragments_listview);
            }
        }
        // Reaching here means no shown fragment holds a record list.
        throw new AssertionError("no record list shown");
    }

    /**
     * Takes the fragment with that id off its screen and puts the same fragment back into its box, as a back stack or
     * a pager does: its view is created once more. Answers that view.
     */
    private static View recreate(FragmentActivity a, int fragment) {
        // The fragment is found by its own id, and its view's parent serves as the container.
        android.support.v4.app.Fragment f = a.getSupportFragmentManager().findFragmentById(fragment);
        ViewGroup box = (ViewGroup) f.getView().getParent();
        // Adding a fragment needs a container id, so the parent is given a fresh unique id to be
        // found by whatever id it had before.
        box.setId(View.generateViewId());
        // commitNow runs the removal at once, which destroys the old view before the fragment is
        // added again; the add then creates a new view.
        a.getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        a.getSupportFragmentManager().beginTransaction().add(box.getId(), f).commitNow();
        return f.getView();
    }

    /** Waits for the next change of an adapter (given as its observer registration): a reply's rows shown. */
    private static void waitForReload(Consumer<DataSetObserver> register) {
        // A one-element array, because the anonymous observer can only capture an effectively
        // final variable.
        boolean[] changed = {false};
        // The observer is never unregistered; it only sets the flag on the next change
        // notification.
        register.accept(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0] = true;
            }
        });
        waitFor("the list reloaded", () -> changed[0]);
    }

    /** The record list in a record fragment's view. */
    private static ListView recordList(View fragment) {
        return fragment.findViewById(R.id.orderstatuefragments_listview);
    }

    /** Picks a month of the seed, as the stand-in serves it, from the screen's last twelve months. */
    private static void selectMonth(Activity a, int spinner, String seedMonth) {
        // Items are compared to the formatted month with equals, so the spinner must hold Strings.
        // A month that is not listed selects nothing.
        Spinner s = a.findViewById(spinner);
        String month = seedDate("yyyy/MM", seedMonth);
        for (int i = 0; i < s.getCount(); i++) {
            if (month.equals(s.getItemAtPosition(i))) select(a, spinner, i);
        }
    }

    private static void select(Activity a, int spinner, int position) {
        Spinner s = a.findViewById(spinner);
        // setSelection alone does not run the selection listener in the test; idling the main
        // looper delivers it, along with any toast or query it starts.
        s.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
