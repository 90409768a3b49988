/*
 * Checks the price-index chart screen and the two service pages reached from the home tab. The
 * chart test waits for six index points and three articles. It then checks that the x-axis runs
 * from the earliest day to the latest, that the last point reaches its final value, and that an
 * article row opens its detail. A failed load must close the progress dialog with the error toast.
 * Each service page shows its title and finishes on the title's back button.
 */
package com.prirarex.panyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Test;

import support.AppRun;
import utils.Params;

/** The price-index chart with its articles, and the finance and logistics service pages. */
public class PriceIndexAndServicesTest extends AppRun {

    @Test
    public void chartShowsTheIndexOldestFirstAndOpensArticles() {
        LineChartActivity chart = open(LineChartActivity.class);
        ListView articles = (ListView) chart.findViewById(R.id.linechart_listview);
        LineChartView view = (LineChartView) chart.findViewById(R.id.linechart_view);
        // Values are read only once the article list and the first line's six points are both in.
        waitFor("index and articles", () -> articles.getCount() == 3
                && view.getLineChartData().getLines().get(0).getValues().size() == 6);
        List<PointValue> points = view.getLineChartData().getLines().get(0).getValues();
        List<AxisValue> days = view.getLineChartData().getAxisXBottom().getValues();
        // Label 0 is the earliest day and label 5 the latest, so the series is drawn oldest first.
        assertEquals(seedDate("MM-dd", "02-03"), new String(days.get(0).getLabelAsChars()));
        assertEquals(seedDate("MM-dd", "03-10"), new String(days.get(5).getLabelAsChars()));
        // The last point is polled until it reaches 582.5, while the first is compared with a 0.01
        // tolerance.
        waitFor("points risen", () -> points.get(5).getY() == 582.5f);
        assertEquals(555.0f, points.get(0).getY(), 0.01f);

        // Row 1 is the second article, which passes id "2" in ARTICLE_ID.
        articles.performItemClick(null, 1, 0);
        Intent next = shadowOf(chart).getNextStartedActivity();
        assertEquals("2", next.getStringExtra(Params.ARTICLE_ID));
        ArticleDetailseActivity article = open(ArticleDetailseActivity.class, next);
        waitFor("article", () -> ((TextView) article.findViewById(R.id.articledetails_title)).getText().toString()
                .equals("盘运动力煤价格指数周报（3月第1周）"));
    }

    @Test
    public void failedRequestsCloseTheDialogAndSaySo() {
        // Both the index and the first article page are failed before the screen opens, so the
        // dialog must close whichever failure arrives first.
        failNext("/api/indexno/getindexnolist");
        failNext("/api/indexno/articlelist/1-10");
        LineChartActivity chart = open(LineChartActivity.class);
        waitFor("dialog closed", () -> shownDialog() == null);
        waitForToast(chart.getString(R.string.error_tip));
    }

    @Test
    public void servicePagesOpenFromHomeAndClose() {
        HomePageActivity home = open(HomePageActivity.class);
        // Each home button starts its own service page, read back in order from nextStarted.
        tap(home, R.id.newmain_finance);
        assertEquals(FinanceServiceActivity.class, nextStarted(home));
        tap(home, R.id.newmain_wuliu);
        assertEquals(LogisticsServiceActivity.class, nextStarted(home));

        FinanceServiceActivity finance = open(FinanceServiceActivity.class);
        assertEquals("金融服务", ((TextView) finance.findViewById(R.id.title_center)).getText().toString());
        tap(finance, R.id.title_left);
        assertTrue(finance.isFinishing());
        LogisticsServiceActivity logistics = open(LogisticsServiceActivity.class);
        assertEquals("物流服务", ((TextView) logistics.findViewById(R.id.title_center)).getText().toString());
        tap(logistics, R.id.title_left);
        assertTrue(logistics.isFinishing());
    }
}
