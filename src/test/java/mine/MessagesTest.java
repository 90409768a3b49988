/*
 * Checks the messages screen and the two lists behind it. A seeded buyer's order follow-up
 * messages each open their record's screen with the right extras. A new user's system notices page
 * in, and the unread marks on the messages screen and on the Mine tab's bell clear only once every
 * page has been read. Screens are opened and then polled with waitFor until their replies are
 * handled, and single failures are armed with failNext to test the retry paths.
 */
package mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarex.panyun.MineActivity;
import com.prirarex.panyun.R;

import infos.SysMessageInfo;

import org.junit.Test;

import support.AppRun;
import utils.Params;

/** Notifications: order follow-up messages and system notices, through the app's screens against the backend stand-in. */
public class MessagesTest extends AppRun {

    /**
     * The seeded buyer has four order messages; the newest shows on the messages screen together
     * with its unread mark.
     */
    @Test
    public void showsTheLatestOrderMessageOpensEachRecordAndClearsItsMark() {
        login("13700000000", "123456"); // the seeded buyer whose order messages no other test reads
        TipActivity tip = open(TipActivity.class);
        TextView latest = (TextView) tip.findViewById(R.id.tip_follwtiptext);
        waitFor("latest message", () -> latest.length() > 0);
        assertEquals("您的合同有新的付款记录：FK202501250002", latest.getText().toString());
        waitFor("unread mark", () -> tip.findViewById(R.id.tip_follwtipredbtn).getVisibility() == View.VISIBLE);
        tap(tip, R.id.tip_orderfollowlayout);
        assertEquals(OrderFollowActivity.class, nextStarted(tip));

        // Page one fails for the first screen, which must toast the error; a second screen then
        // loads normally.
        failNext("/api/pushmessage/list/1-10");
        OrderFollowActivity failed = open(OrderFollowActivity.class);
        waitForToast(failed.getString(R.string.error_tip));
        OrderFollowActivity follow = open(OrderFollowActivity.class);
        ListView list = (ListView) follow.findViewById(R.id.orderfollowlist_listview);
        waitFor("messages", () -> list.getChildCount() == 4);
        // Message i must start screens[i], with its extras given as key-value pairs in extras[i].
        Class<?>[] screens = {PayOrderDetailsActivity.class, SettlementOrderDetailsActivity.class,
                DeliveryOrderDetailsActivity.class, MyOderActivity.class};
        String[][] extras = {{Params.PAY_ID, "2", Params.UPDOWN_STREAM, Params.DOWNSTREAM_VALUE},
                {Params.SETTLEMENT_ID, "3", Params.UPDOWN_STREAM, Params.UPSTREAM_VALUE},
                {Params.DELIVERY_ID, "3"}, {Params.ORDER_ID, "2", Params.ORDER_STATUE, "1"}};
        for (int i = 0; i < screens.length; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
            Intent record = shadowOf(follow).getNextStartedActivity();
            assertEquals(screens[i].getName(), record.getComponent().getClassName());
            // Steps through each array two at a time: key, then expected value.
            for (int e = 0; e < extras[i].length; e += 2) {
                assertEquals(extras[i][e + 1], record.getStringExtra(extras[i][e]));
            }
        }

        // After the follow list has been opened, the order mark is gone while the notice mark is
        // still shown.
        TipActivity again = open(TipActivity.class);
        waitFor("unread notices", () -> again.findViewById(R.id.tip_systemfollwtipredbtn).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, again.findViewById(R.id.tip_follwtipredbtn).getVisibility());
    }

    @Test
    public void messagesScreenOpensLoggedOut() {
        // Requests counted before this test, so the waits see only this test's unread queries.
        long asked = logged("/api/notice/unread");
        TipActivity tip = open(TipActivity.class);
        TextView latest = (TextView) tip.findViewById(R.id.tip_follwtiptext);
        waitFor("refusals", () -> logged("/api/notice/unread") > asked && latest.length() > 0);
        assertEquals("暂无消息", latest.getText().toString());
        // a second screen's replies: the first screen's refused counts have been handled by then
        TipActivity again = open(TipActivity.class);
        TextView latestAgain = (TextView) again.findViewById(R.id.tip_follwtiptext);
        // asked + 1 requires two unread queries, one per screen. The first screen's mark is
        // checked only after that.
        waitFor("second refusals", () -> logged("/api/notice/unread") > asked + 1 && latestAgain.length() > 0);
        assertEquals(View.INVISIBLE, tip.findViewById(R.id.tip_follwtipredbtn).getVisibility());
    }

    @Test
    public void systemNoticesPageAndReadingThemClearsTheMarks() throws Exception {
        login(register("notice1"), "notice1");
        MineActivity mine = open(MineActivity.class);
        ImageButton bell = (ImageButton) mine.findViewById(R.id.mine_right);
        // The unread state is shown by swapping the bell image, so the drawable's resource id is
        // compared.
        waitFor("unread icon", () -> shadowOf(bell.getDrawable()).getCreatedFromResId() == R.drawable.xiaoxi);

        TipActivity tip = open(TipActivity.class);
        TextView latest = (TextView) tip.findViewById(R.id.tip_follwtiptext);
        waitFor("no order message", () -> latest.length() > 0);
        assertEquals("暂无消息", latest.getText().toString());
        waitFor("notice mark", () -> tip.findViewById(R.id.tip_systemfollwtipredbtn).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, tip.findViewById(R.id.tip_follwtipredbtn).getVisibility());
        OrderFollowActivity follow = open(OrderFollowActivity.class);
        waitFor("none", () -> follow.findViewById(R.id.orderfollowlist_nonelayout).getVisibility() == View.VISIBLE);

        SystemMessageListActivity notices = open(SystemMessageListActivity.class);
        ListView list = (ListView) notices.findViewById(R.id.orderfollowlist_listview);
        waitFor("first page", () -> list.getCount() == 10);
        TipActivity unread = open(TipActivity.class);
        // Reading page one alone does not clear the notice mark while page two is still unread.
        waitFor("page two still unread", () -> unread.findViewById(R.id.tip_systemfollwtipredbtn).getVisibility() == View.VISIBLE);
        // Page two fails once; the next pull must ask for it again and add the last two notices,
        // 10 to 12.
        failNext("/api/notice/list/2-10");
        pull(notices.findViewById(R.id.orderfollowlist_refreshlayout), false);
        waitForToast(notices.getString(R.string.error_tip));
        pull(notices.findViewById(R.id.orderfollowlist_refreshlayout), false);
        waitFor("second page", () -> list.getCount() == 12);
        assertEquals("平台试运行", ((SysMessageInfo) list.getAdapter().getItem(11)).getTitle());
        // A pull past the last page adds nothing, so the count stays at 12.
        pull(notices.findViewById(R.id.orderfollowlist_refreshlayout), false);
        assertEquals(12, list.getCount());

        TipActivity read = open(TipActivity.class);
        waitFor("replies", () -> ((TextView) read.findViewById(R.id.tip_follwtiptext)).length() > 0);
        // Sleeps and then idles the main looper so replies arriving after the text was filled are
        // handled before the mark is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, read.findViewById(R.id.tip_systemfollwtipredbtn).getVisibility());
    }
}
