package mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.prirarex.panyun.CoalBuyInfoDetailsActivity;
import com.prirarex.panyun.HomePageActivity;
import com.prirarex.panyun.NewsDetailsActivity;
import com.prirarex.panyun.ProductDetailsActivity;
import com.prirarex.panyun.R;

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

    private static final int[] COUNTS = {R.id.mycollection_productnum, R.id.mycollection_buyinfonum,
            R.id.mycollection_companynum, R.id.mycollection_managernum, R.id.mycollection_newsnum};

    @Test
    public void countsListsOpensAndUncollects() throws Exception {
        login(register("colle1"), "colle1");
        collect("0", "2");
        collect("1", "4");
        collect("2", "2");
        collect("3", "1");
        for (int news = 1; news <= 11; news++) collect("4", String.valueOf(news));
        MyCollectionListActivity hub = open(MyCollectionListActivity.class);
        waitForCounts(hub, "1", "1", "1", "1", "11");

        ListView products = list(hub, R.id.mycollection_productlayout, ProductCollectionListActivity.class);
        assertOpens(products, 0, ProductDetailsActivity.class, Params.PRODUCT_ID, "2");
        products.getChildAt(0).findViewById(R.id.mainintroduceitem_collection).performClick();
        waitFor("product uncollected", () -> products.getCount() == 0);
        assertEquals("取消收藏成功", toast());

        ListView buys = list(hub, R.id.mycollection_buyinfolayout, BuyInfoCollectionListActivity.class);
        assertOpens(buys, 0, CoalBuyInfoDetailsActivity.class, Params.PRODUCT_ID, "4");
        buys.getChildAt(0).findViewById(R.id.buyinfolistitem_collection).performClick();
        waitFor("buy request uncollected", () -> buys.getCount() == 0);

        ListView companies = list(hub, R.id.mycollection_companylayout, CompanyCollectionListActivity.class);
        Intent toCompany = assertOpens(companies, 0, CompanyDetailsActivity.class, Params.COMPANYCOLLECT_ID, "2");
        CompanyDetailsActivity company = open(CompanyDetailsActivity.class, toCompany);
        waitFor("company", () -> ((TextView) company.findViewById(R.id.companydetails_name)).length() > 0);
        ShadowToast.reset(); // the product's uncollect left the same toast
        tap(company, R.id.companydetails_collection);
        waitForToast("取消收藏成功");
        tap(company, R.id.companydetails_back);
        waitFor("company left the list", () -> companies.getCount() == 0);

        ListView managers = list(hub, R.id.mycollection_managerlayout, ManagerCollectionListActivity.class);
        assertOpens(managers, 0, ManagerDetailsNewActivity.class, Params.MANAGER_ID, "1");

        tap(hub, R.id.mycollection_newslayout);
        NewsCollectionListActivity newsList = open(NewsCollectionListActivity.class, nextIntent(hub));
        ExpandableListView news = (ExpandableListView) newsList.findViewById(R.id.newslist_expandablelistview);
        waitFor("first page", () -> news.getCount() == 17); // 10 articles under their 7 dates
        pull(newsList.findViewById(R.id.newslist_pulllayout), false);
        waitFor("second page", () -> news.getCount() == 19);
        news.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(news, 1, NewsDetailsActivity.class, Params.NEWS_ID, "11");
        news.getChildAt(1).findViewById(R.id.newslist_collection).performClick();
        waitFor("news uncollected", () -> news.getCount() == 17);

        waitForCounts(open(MyCollectionListActivity.class), "0", "0", "0", "1", "10");
    }

    @Test
    public void noCollectionsShowsNoneLoggedOutCountsAskToLogInAndBackShowsTheMineTab() throws Exception {
        MyCollectionListActivity hub = open(MyCollectionListActivity.class);
        waitForToast("请先登录");
        hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = nextIntent(hub);
        HomePageActivity tabs = open(Class.forName(back.getComponent().getClassName()).asSubclass(HomePageActivity.class), back);
        assertTrue(((RadioButton) tabs.findViewById(R.id.homepage_mine)).isChecked());
        assertTrue(tabs.getSupportFragmentManager().findFragmentById(R.id.homepage_minefragment).isVisible());

        login(register("colle2"), "colle2");
        ProductCollectionListActivity none = open(ProductCollectionListActivity.class);
        waitFor("none", () -> none.findViewById(R.id.collectionlist_nonelayout).getVisibility() == View.VISIBLE);
    }

    /** Taps a row of the hub and opens the collection list it starts; answers that list once its first page is shown. */
    private static ListView list(MyCollectionListActivity hub, int row, Class<? extends Activity> screen) {
        tap(hub, row);
        Activity a = open(screen, nextIntent(hub));
        ListView list = (ListView) a.findViewById(R.id.collectionlist_listview);
        waitFor(screen.getSimpleName(), () -> list.getChildCount() > 0);
        return list;
    }

    private static Intent nextIntent(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Taps a row and checks the details screen it starts and the id it names; answers the intent. */
    private static Intent assertOpens(android.widget.AbsListView list, int row, Class<?> screen, String key, String id) {
        list.performItemClick(list.getChildAt(row), row, row);
        Intent next = nextIntent((Activity) list.getContext());
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra(key));
        return next;
    }

    private static void waitForCounts(Activity hub, String... counts) {
        waitFor("counts " + String.join(",", counts), () -> {
            for (int i = 0; i < counts.length; i++) {
                if (!counts[i].equals(((TextView) hub.findViewById(COUNTS[i])).getText().toString())) return false;
            }
            return true;
        });
    }

    /** Collects an item as its details screen does (those screens are other jobs'), for the logged-in user. */
    private static void collect(String type, String id) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.market.example/api/favorites/set").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", Params.getAuthKey(RuntimeEnvironment.getApplication()));
        c.getOutputStream().write(("Type=" + type + "&ObjectId=" + id).getBytes(StandardCharsets.UTF_8));
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("收藏成功"));
    }
}
