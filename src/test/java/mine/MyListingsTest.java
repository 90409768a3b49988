/*
 * Exercises the seeded user's own product and purchase-request screens, each with a listed tab and
 * a checking tab. It covers paging with pull-up, retrying a failed page and reloading page one
 * after a restart. It also covers putting rows up, taking them down and deleting them, opening
 * details or calling the service line, and editing a listing with its quality values. Rows are
 * found by listing id with row and rowView, which scroll the row into view before its child views
 * are read or tapped. tapInRow idles the main looper after each tap so dialogs and started intents
 * are ready to check.
 */
package mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarex.panyun.CoalBuyInfoDetailsActivity;
import com.prirarex.panyun.ProductDetailsActivity;
import com.prirarex.panyun.R;

import infos.MyProductInfo;
import infos.PutProductQualityInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.AppRun;
import utils.Params;

/**
 * My products and my purchase requests (the seed user's listings 901-913 and submissions, which only these tests
 * change): paging, put up, take down, delete, details, contact service, and editing a listing.
 */
public class MyListingsTest extends AppRun {

    /**
     * Both tabs load ten rows and grow after a pull; a stop and restart brings both back to ten,
     * with listing 1 first.
     */
    @Test
    public void myProductsLoadPageByPageAndStartAgainAtPageOne() {
        login("13800000000", "123456");
        // Built with a controller so the test can later drive pause, stop, restart and resume.
        ActivityController<MyProductActivity> screen = Robolectric.buildActivity(MyProductActivity.class).setup();
        MyProductActivity my = screen.get();
        ListView listed = listOf(my, R.id.myproduct_orderfragment);
        waitFor("page 1", () -> listed.getCount() == 10);
        // The list's parent is the pull layout; false asks for the next page.
        pull((View) listed.getParent(), false);
        waitFor("page 2 added", () -> listed.getCount() > 10);
        assertEquals("1", item(listed, 0).getProductId());

        tap(my, R.id.myproduct_checking);
        ListView review = listOf(my, R.id.myproduct_checkingorderfragment);
        waitFor("review page 1", () -> review.getCount() == 10);
        pull((View) review.getParent(), false);
        waitFor("review page 2 added", () -> review.getCount() > 10);

        // The restart makes both tabs reload from page one, dropping the rows added by the pulls.
        screen.pause().stop().restart().resume();
        waitFor("page 1 again", () -> listed.getCount() == 10 && review.getCount() == 10);
        assertEquals("1", item(listed, 0).getProductId());
    }

    @Test
    public void aFailedPageOfMyProductsIsAskedAgainAndTheReviewTabPullsAgainAfterARestart() {
        login("13800000000", "123456");
        ActivityController<MyProductActivity> screen = Robolectric.buildActivity(MyProductActivity.class).setup();
        MyProductActivity my = screen.get();
        ListView listed = listOf(my, R.id.myproduct_orderfragment);
        waitFor("page 1", () -> listed.getCount() == 10);
        // Only the second page of the listed tab is armed to fail.
        failNext("/api/my/product/list/0-2-10");
        // Clears older toasts so the wait matches this failure's error.
        ShadowToast.reset();
        pull((View) listed.getParent(), false);
        waitForToast(my.getString(R.string.error_tip));
        pull((View) listed.getParent(), false);
        waitFor("page 2 asked again", () -> listed.getCount() > 10);

        tap(my, R.id.myproduct_checking);
        ListView review = listOf(my, R.id.myproduct_checkingorderfragment);
        waitFor("review page 1", () -> review.getCount() == 10);
        failNext("/api/my/product/publiclist/0-2-10");
        ShadowToast.reset();
        pull((View) review.getParent(), false);
        waitForToast(my.getString(R.string.error_tip));
        pull((View) review.getParent(), false);
        waitFor("review page 2 asked again", () -> review.getCount() > 10);
        // The total once every page is in, compared after the restart.
        int all = review.getCount();
        // a pull past the last page turns pull-up off; the refresh on coming back turns it on again
        pull((View) review.getParent(), false);
        // If pull-up stayed off after the restart, the count would stay at ten and the final wait
        // would not end.
        screen.pause().stop().restart().resume();
        waitFor("review page 1 again", () -> review.getCount() == 10);
        pull((View) review.getParent(), false);
        waitFor("review page 2 again", () -> review.getCount() == all);
    }

    @Test
    public void putsUpTakesDownDeletesAndOpensMyProducts() {
        login("13800000000", "123456");
        MyProductActivity my = open(MyProductActivity.class);
        ListView listed = listOf(my, R.id.myproduct_orderfragment);
        // Waits for listing 901 by id rather than by count.
        waitFor("my products", () -> row(listed, "901") >= 0);

        // btn1 puts the listing up, and the status text changes in place.
        tapInRow(listed, "901", R.id.myproductlist_btn1);
        waitForToast("上架成功");
        assertEquals("已上架", text(listed, "901", R.id.myproductlist_statutext));
        // A second, freshly loaded screen shows the same status, so the change was stored and not
        // only drawn.
        ListView stored = listOf(open(MyProductActivity.class), R.id.myproduct_orderfragment);
        waitFor("stored listing", () -> row(stored, "902") >= 0);
        assertEquals("已上架", text(stored, "901", R.id.myproductlist_statutext));
        // btn2 takes 901 down once it is up; on 903 in the edit test the same button opens the
        // editor.
        tapInRow(listed, "901", R.id.myproductlist_btn2);
        waitForToast("下架成功");
        assertEquals("已下架", text(listed, "901", R.id.myproductlist_statutext));

        tapInRow(listed, "902", R.id.myproductlist_delete);
        // Delete asks first; the positive button of the latest dialog confirms.
        assertEquals(my.getString(R.string.issure_delete), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        // The row leaves the open list at once and is also missing from a freshly loaded one.
        assertEquals(-1, row(listed, "902"));
        ListView after = listOf(open(MyProductActivity.class), R.id.myproduct_orderfragment);
        waitFor("stored listings", () -> row(after, "901") >= 0);
        assertEquals(-1, row(after, "902"));

        tapInRow(listed, "903", R.id.myproductlist_btn3);
        // btn3 on a listed product starts its details screen with PRODUCT_ID.
        Intent details = shadowOf(my).getNextStartedActivity();
        assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("903", details.getStringExtra(Params.PRODUCT_ID));
    }

    @Test
    public void reviewTabCallsTheServiceAndDeletesARejectedSubmission() {
        login("13800000000", "123456");
        MyProductActivity my = open(MyProductActivity.class);
        tap(my, R.id.myproduct_checking);
        ListView review = listOf(my, R.id.myproduct_checkingorderfragment);
        // Submission 13 is the rejected one and submission 1 is still being checked.
        waitFor("my submissions", () -> row(review, "13") >= 0);
        assertEquals("审核中", text(review, "1", R.id.myproductlist_statutext));
        assertEquals("审核未通过", text(review, "13", R.id.myproductlist_statutext));

        // For a submission still being checked, btn3 starts a call to the service number from
        // Params.getTel rather than details.
        tapInRow(review, "1", R.id.myproductlist_btn3);
        Intent call = shadowOf(my).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:" + Params.getTel(my)), call.getData());

        tapInRow(review, "13", R.id.myproductlist_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        assertEquals(-1, row(review, "13"));
    }

    @Test
    public void myPurchaseRequestsGoUpDownAwayAndToTheirDetails() {
        login("13800000000", "123456");
        MyBuyActivity my = open(MyBuyActivity.class);
        ListView listed = listOf(my, R.id.myproduct_orderfragment);
        waitFor("my requests", () -> row(listed, "911") >= 0);
        assertEquals("2000", text(listed, "911", R.id.myproductlist_price));

        tapInRow(listed, "911", R.id.myproductlist_btn1);
        waitForToast("上架成功");
        tapInRow(listed, "911", R.id.myproductlist_btn2);
        waitForToast("下架成功");
        assertEquals("已下架", text(listed, "911", R.id.myproductlist_statutext));
        tapInRow(listed, "912", R.id.myproductlist_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        assertEquals(-1, row(listed, "912"));
        tapInRow(listed, "911", R.id.myproductlist_btn3);
        // btn3 on a request opens the buy request details screen.
        assertEquals(CoalBuyInfoDetailsActivity.class, nextStarted(my));

        tap(my, R.id.myproduct_checking);
        ListView review = listOf(my, R.id.myproduct_checkingorderfragment);
        // Both submissions must be loaded before 2 is deleted.
        waitFor("my request submissions", () -> row(review, "14") >= 0 && row(review, "2") >= 0);
        assertEquals("3000", text(review, "14", R.id.myproductlist_price));
        tapInRow(review, "2", R.id.myproductlist_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waited rather than asserted, since this row goes only after the reply.
        waitFor("rejected request deleted", () -> row(review, "2") < 0);
    }

    @Test
    public void editsAProductAndItsQualityValues() {
        login("13800000000", "123456");
        MyProductActivity my = open(MyProductActivity.class);
        ListView listed = listOf(my, R.id.myproduct_orderfragment);
        waitFor("my products", () -> row(listed, "903") >= 0);
        tapInRow(listed, "903", R.id.myproductlist_btn2);
        // The intent btn2 started carries what the editor needs to load listing 903.
        ProductEditActivity edit = open(ProductEditActivity.class, shadowOf(my).getNextStartedActivity());
        TextView quality = (TextView) edit.findViewById(R.id.productedit_quality);
        // Waits for the loaded quality text, then checks the loaded price of 610.
        waitFor("the listing", () -> quality.getText().toString().contains("发热量：5200kcal/kg"));
        assertEquals("610", ((TextView) edit.findViewById(R.id.productedit_priceedit)).getText().toString());

        type(edit, R.id.productedit_priceedit, "");
        tap(edit, R.id.productedit_save);
        // An empty price is refused with the input error toast.
        assertEquals(edit.getString(R.string.error_inputs), toast());
        type(edit, R.id.productedit_priceedit, "666");

        tap(edit, R.id.productedit_quality);
        // The quality editor was started for a result. The test opens it from that request and
        // later hands its result back by hand.
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        QualityEditActivity values = open(QualityEditActivity.class, request.intent);
        ListView rows = (ListView) values.findViewById(R.id.qualityedit_listview);
        TextView first = (TextView) rows.getChildAt(0).findViewById(R.id.qualityedite_valueedite);
        first.setText("");
        tap(values, R.id.title_right);
        // An empty value in the first row is refused as well.
        assertEquals(values.getString(R.string.error_inputs), toast());
        first.setText("5300");
        tap(values, R.id.title_right);
        // Saving finishes the editor.
        assertTrue(values.isFinishing());
        // receiveResult delivers the editor's result code and intent to the product editor as
        // onActivityResult.
        shadowOf(edit).receiveResult(request.intent, shadowOf(values).getResultCode(), shadowOf(values).getResultIntent());
        assertTrue(quality.getText().toString().contains("发热量：5300"));

        tap(edit, R.id.productedit_save);
        // The editor finishes only after the save reply, so the wait is on isFinishing.
        waitFor("saved", edit::isFinishing);
        assertEquals("保存成功", toast());
        ListView again = listOf(open(MyProductActivity.class), R.id.myproduct_orderfragment);
        waitFor("my products again", () -> row(again, "903") >= 0);
        assertEquals("666", text(again, "903", R.id.myproductlist_price));
        // The reloaded row shows the saved price and the first quality value as label and value
        // run together.
        assertEquals("发热量5300", text(again, "903", R.id.myproductlist_huifen));
    }

    @Test
    public void editsAPurchaseRequestsQuantity() {
        login("13800000000", "123456");
        MyBuyActivity my = open(MyBuyActivity.class);
        ListView listed = listOf(my, R.id.myproduct_orderfragment);
        waitFor("my requests", () -> row(listed, "913") >= 0);
        tapInRow(listed, "913", R.id.myproductlist_btn2);
        BuyEditActivity edit = open(BuyEditActivity.class, shadowOf(my).getNextStartedActivity());
        TextView amount = (TextView) edit.findViewById(R.id.productedit_priceedit);
        TextView quality = (TextView) edit.findViewById(R.id.productedit_quality);
        // Waits for the request's quality text, then checks the loaded amount of 2500.
        waitFor("the request", () -> quality.getText().toString().contains("固定碳：78%"));
        assertEquals("2500", amount.getText().toString());

        tap(edit, R.id.productedit_quality);
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        // The first row's value is set to 82% with its percent sign, which the reloaded list later
        // shows as typed.
        BuyQualityEditActivity values = open(BuyQualityEditActivity.class, request.intent);
        ((TextView) ((ListView) values.findViewById(R.id.qualityedit_listview)).getChildAt(0)
                .findViewById(R.id.qualityedite_valueedite)).setText("82%");
        tap(values, R.id.title_right);
        shadowOf(edit).receiveResult(request.intent, shadowOf(values).getResultCode(), shadowOf(values).getResultIntent());
        // The amount is typed after the quality result is in, and both appear in the reloaded
        // list.
        type(edit, R.id.productedit_priceedit, "2800");
        tap(edit, R.id.productedit_save);
        waitFor("saved", edit::isFinishing);

        ListView again = listOf(open(MyBuyActivity.class), R.id.myproduct_orderfragment);
        waitFor("my requests again", () -> row(again, "913") >= 0);
        assertEquals("2800", text(again, "913", R.id.myproductlist_price));
        assertEquals("固定碳82%", text(again, "913", R.id.myproductlist_huifen));
    }

    @Test
    public void aQualityListLongerThanTheScreenKeepsWhatIsTypedInEachRow() {
        // Runs the same check on both quality editors with 15 fields, more than fit on screen, so
        // row views are recycled while scrolling.
        for (Class<? extends android.app.Activity> editor : java.util.Arrays.asList(QualityEditActivity.class, BuyQualityEditActivity.class)) {
            java.util.ArrayList<PutProductQualityInfo> fields = new java.util.ArrayList<>();
            for (int i = 0; i < 15; i++) {
                PutProductQualityInfo field = new PutProductQualityInfo();
                field.setName("指标" + i);
                // Only field 0 is required, so saving with the other fields blank still finishes
                // the editor.
                field.setMustinput(i == 0 ? "1" : "0");
                field.setValue("");
                fields.add(field);
            }
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putSerializable(Params.CATEGORY_QUALITYLIST, fields);
            android.app.Activity values = open(editor, new Intent().putExtra(Params.CATEGORY_QUALITYLIST, bundle));
            ListView rows = (ListView) values.findViewById(R.id.qualityedit_listview);
            typeInRow(rows, 0, "5300");
            typeInRow(rows, 14, "0-50mm");
            // Typing in row 14 scrolls row 0 away. Scrolling back must show 5300 again, as a
            // recycled view's old text would not.
            assertEquals("5300", ((TextView) shownRow(rows, 0).findViewById(R.id.qualityedite_valueedite)).getText().toString());
            tap(values, R.id.title_right);
            assertTrue(values.isFinishing());
            // The result carries the edited list in a bundle under the same key as the input.
            java.util.List<PutProductQualityInfo> edited = (java.util.List<PutProductQualityInfo>) shadowOf(values).getResultIntent()
                    .getBundleExtra(Params.CATEGORY_QUALITYLIST).getSerializable(Params.CATEGORY_QUALITYLIST);
            assertEquals(15, edited.size());
            assertEquals("5300", edited.get(0).getValue());
            // An untouched field keeps its empty string.
            assertEquals("", edited.get(7).getValue());
            assertEquals("0-50mm", edited.get(14).getValue());
        }
    }

    /** The row at that position, scrolled into view. */
    private static View shownRow(ListView list, int position) {
        list.setSelection(position);
        waitFor("row " + position + " shown", () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        // The child index is the position minus the first visible position; for example, position
        // 14 with position 5 first visible is child 9.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void typeInRow(ListView list, int position, String text) {
        ((TextView) shownRow(list, position).findViewById(R.id.qualityedite_valueedite)).setText(text);
    }

    private static MyProductInfo item(ListView list, int position) {
        // Both screens' adapters hold MyProductInfo items, products and requests alike.
        return (MyProductInfo) list.getAdapter().getItem(position);
    }

    private static int row(ListView list, String id) {
        // Searches every adapter item, not only the laid-out rows, and returns -1 when the id is
        // absent.
        for (int i = 0; i < list.getCount(); i++) {
            if (id.equals(item(list, i).getProductId())) return i;
        }
        return -1;
    }

    /** The row of that listing, scrolled into view. */
    private static View rowView(ListView list, String id) {
        int position = row(list, id);
        list.setSelection(position);
        waitFor("row " + id + " shown", () -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tapInRow(ListView list, String id, int view) {
        rowView(list, id).findViewById(view).performClick();
        // Idles the main looper so the click's posted work, such as a dialog or a started intent,
        // is done before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ListView list, String id, int view) {
        return ((TextView) rowView(list, id).findViewById(view)).getText().toString();
    }
}
