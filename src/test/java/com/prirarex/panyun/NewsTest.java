/*
 * Exercises the news list and article screens. The first page's ten items fall into seven date
 * groups, a pull loads one more item, and a row opens an article only when that article has
 * detail. Failed page and collect requests are injected with failNext and must leave the screen
 * usable, so the next action succeeds. Collecting needs a login: a guest is sent to the login
 * screen. A reused adapter row must refresh its icons and toggle its item's follow flag. children
 * totals rows so paging can be checked whatever group a new item joins.
 */
package com.prirarex.panyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import infos.NewsListInfo;

import java.util.ArrayList;
import java.util.List;

import login.LoginActivity;
import support.AppRun;
import syravo.NewsChildItemAdapter;
import utils.Params;

/** Coal news: the list grouped by date with paging, an article with collect and share. */
public class NewsTest extends AppRun {

    /**
     * Sums child rows over every group, giving 0 when there are no groups; a new item can join an
     * existing date group, so the total is checked rather than the group count.
     */
    private static int children(ExpandableListAdapter a) {
        int n = 0;
        for (int g = 0; g < a.getGroupCount(); g++) n += a.getChildrenCount(g);
        return n;
    }

    @Test
    public void listGroupsByDayPagesAndOpensArticles() {
        NewsListActivity news = open(NewsListActivity.class);
        ExpandableListView list = (ExpandableListView) news.findViewById(R.id.newslist_expandablelistview);
        // Seven groups for ten rows means some dates hold several items; group 4 holds two.
        waitFor("first page", () -> list.getExpandableListAdapter().getGroupCount() == 7);
        ExpandableListAdapter days = list.getExpandableListAdapter();
        assertEquals(10, children(days));
        // Groups are headed by the item date formatted as yyyy-MM-dd, newest first, so after
        // paging the last group holds the oldest item.
        assertEquals(seedDate("yyyy-MM-dd", "2025-03-12"), days.getGroup(0));
        assertEquals(2, days.getChildrenCount(4));

        pull(news.findViewById(R.id.newslist_pulllayout), false);
        // The total going from 10 to 11 shows the second page adds one item.
        waitFor("second page", () -> children(days) == 11);
        assertEquals(seedDate("yyyy-MM-dd", "2025-03-01"), days.getGroup(days.getGroupCount() - 1));

        // Item clicks use flat positions in which group headers count, so position 1 is the first
        // child under group 0, the article with id 1.
        list.performItemClick(null, 1, 0);
        Intent next = shadowOf(news).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra(Params.NEWS_ID));
        // Position 5 is a row whose article has no detail, so nothing starts and the shadow
        // returns null.
        list.performItemClick(null, 5, 0);
        assertNull("an article without detail opens nothing", shadowOf(news).getNextStartedActivity());
    }

    @Test
    public void aFailedPageIsAskedAgainByTheNextPull() {
        NewsListActivity news = open(NewsListActivity.class);
        ExpandableListView list = (ExpandableListView) news.findViewById(R.id.newslist_expandablelistview);
        waitFor("first page", () -> list.getExpandableListAdapter().getGroupCount() == 7);
        ExpandableListAdapter days = list.getExpandableListAdapter();
        // Only page 2 is failed, so the first pull shows the error and must not advance the page;
        // the second pull asks for page 2 again and gets the eleventh row.
        failNext("/api/news/list/2-10");
        pull(news.findViewById(R.id.newslist_pulllayout), false);
        waitForToast(news.getString(R.string.error_tip));
        pull(news.findViewById(R.id.newslist_pulllayout), false);
        waitFor("second page asked again", () -> children(days) == 11);
    }

    @Test
    public void aFailedCollectClosesTheDialogAndSaysSo() throws Exception {
        // Logging in first makes collecting go to the server instead of the login screen.
        login(register("news12"), "news12");
        NewsDetailsActivity article = open(NewsDetailsActivity.class, new Intent().putExtra(Params.NEWS_ID, "2"));
        waitFor("article", () -> ((TextView) article.findViewById(R.id.newsdetail_newstitle)).length() > 0);
        // With the favorites call failing, the progress dialog must still close and the error
        // toast appear; the second tap then succeeds, showing the button was left usable.
        failNext("/api/favorites/set");
        tap(article, R.id.newsdetail_bottoncollection);
        waitFor("dialog closed", () -> shownDialog() == null);
        waitForToast(article.getString(R.string.error_tip));
        tap(article, R.id.newsdetail_bottoncollection);
        waitForToast("收藏成功");
    }

    @Test
    public void articleIsCollectedAndShared() throws Exception {
        login(register("news11"), "news11");
        NewsDetailsActivity article = open(NewsDetailsActivity.class, new Intent().putExtra(Params.NEWS_ID, "2"));
        waitFor("article", () -> ((TextView) article.findViewById(R.id.newsdetail_newstitle)).getText().toString().equals("鄂尔多斯地区煤矿复产进度加快"));
        // The bottom button collects and the title's collection button cancels, so both act on the
        // same favorite.
        tap(article, R.id.newsdetail_bottoncollection);
        waitForToast("收藏成功");
        tap(article, R.id.title_collection);
        waitForToast("取消收藏成功");
        tap(article, R.id.newsdetail_bottonshare);
        // The share dialog must carry the article's web link, and the detail must have been
        // fetched over https.
        assertTrue(dialogMessage().contains("http://www.newsportal.example/#/foot/news/2"));
        assertTrue(logged("GET https://www.newsportal.example/api/news/detail/2") > 0);

        // a list row's star sends the user's key over https too
        NewsListActivity news = open(NewsListActivity.class);
        ExpandableListView list = (ExpandableListView) news.findViewById(R.id.newslist_expandablelistview);
        waitFor("first page", () -> list.getExpandableListAdapter().getGroupCount() == 7);
        String set = "POST https://www.newsportal.example/api/favorites/set";
        // The baseline keeps earlier favorites requests out, so exactly one new request proves the
        // row's star made it.
        long sent = logged(set);
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.newslist_collection).performClick();
        waitFor("collected over https", () -> logged(set) == sent + 1);
    }

    @Test
    public void collectingAsAGuestAsksToLogIn() {
        NewsDetailsActivity article = open(NewsDetailsActivity.class, new Intent().putExtra(Params.NEWS_ID, "1"));
        waitFor("article", () -> ((TextView) article.findViewById(R.id.newsdetail_newstitle)).length() > 0);
        // A guest collecting starts LoginActivity and finishes the article screen.
        tap(article, R.id.newsdetail_bottoncollection);
        assertEquals(LoginActivity.class, nextStarted(article));
        assertTrue(article.isFinishing());
    }

    @Test
    public void aNewsRowReusedShowsItsOwnIconsAndMarksItsCollect() throws Exception {
        login(register("news12"), "news12");
        NewsListActivity news = open(NewsListActivity.class);
        List<NewsListInfo> items = new ArrayList<>();
        for (String id : new String[] {"1", "3"}) {
            NewsListInfo item = new NewsListInfo();
            item.setId(id);
            item.setTitle("news " + id);
            item.setPublishtime("");
            item.setPreviewpic(id.equals("1") ? "/news/1.png" : "");
            item.setIntro(id.equals("1") ? "intro" : "");
            item.setVideourl("null");
            item.setIsfollow("0");
            // Inserting at index 0 reverses the order: position 0 is id 3 with no picture or
            // intro, and position 1 is id 1 with both.
            items.add(0, item);
        }
        ListView list = new ListView(news);
        NewsChildItemAdapter adapter = new NewsChildItemAdapter(news, items);
        list.setAdapter(adapter);
        // Position 0's row is passed back as convertView for position 1, so a row built for the
        // bare item must show the image and state icon once reused.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.newslist_img).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.newslist_newsstateimg).getVisibility());

        row.findViewById(R.id.newslist_collection).performClick();
        waitForToast("收藏成功");
        // The click writes isfollow into the shared list, "0" to "1" on collect and back on
        // cancel; reusing the row again must keep its listener on the same item.
        assertEquals("1", items.get(1).getIsfollow());
        adapter.getView(1, row, list).findViewById(R.id.newslist_collection).performClick();
        waitForToast("取消收藏成功");
        assertEquals("0", items.get(1).getIsfollow());
    }
}
