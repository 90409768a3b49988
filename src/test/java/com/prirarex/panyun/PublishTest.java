/*
 * Walks both publish flows as a logged-in user: the sale form and the buy-need form, each followed
 * by the confirm screen and then the my-products or my-buy list. Validation is checked by tapping
 * next with fields missing and reading the toast. A submit that passes must finish the confirm
 * screen and open the matching list on its reviewing tab. The submission must be listed there with
 * its quality values. qualityValue writes into a laid-out row of the quality list, so the form
 * must be showing first.
 */
package com.prirarex.panyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;


import infos.MyProductInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mine.MyBuyActivity;
import mine.MyProductActivity;
import support.AppRun;
import utils.Params;

/** Publishing coal for sale and a purchase need: the form, its checks, and the submission in my review list. */
public class PublishTest extends AppRun {

    @Test
    public void publishesCoalForSaleIntoMyReviewList() throws Exception {
        login(register("sell01"), "sell01");
        PutProductActivity put = open(PutProductActivity.class, new Intent().putExtra(Params.PUT_PRODUCT, Params.PUT_PRODUCT_TYPE));
        TextView coal = (TextView) put.findViewById(R.id.putapplayproduct_typenamechoose);
        // The type label takes the first fetched type, so this text shows the types have loaded
        // before the popup is opened.
        waitFor("coal types", () -> "动力煤".equals(coal.getText().toString()));
        tap(put, R.id.putapplayproduct_typenamechoose);
        ListView types = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_listview_one);
        // Picking position 2 in the popup replaces the label text.
        types.performItemClick(null, 2, 2);
        assertEquals("无烟煤", coal.getText().toString());

        tap(put, R.id.putapplayproduct_nextstep);
        // With only the type chosen, next refuses with the inputs error.
        assertEquals(put.getString(R.string.error_inputs), toast());
        type(put, R.id.putapplayproduct_priceedit, "880");
        type(put, R.id.putapplayproduct_placeedit, "山西省晋城市城区");
        // The toast shadow is reset so the next check reads a new toast, not the earlier one with
        // the same text.
        ShadowToast.reset();
        tap(put, R.id.putapplayproduct_nextstep);
        assertEquals(put.getString(R.string.error_inputs), toast());
        // Price and place alone still fail, because a quality value is needed too, so nothing
        // starts.
        assertNull(nextStarted(put));
        // Row 0's quality value later appears through getHuifen.
        qualityValue(put, R.id.putapplayproduct_editelist, 0, "82");
        tap(put, R.id.putapplayproduct_nextstep);

        SurePutActivity sure = open(SurePutActivity.class, shadowOf(put).getNextStartedActivity());
        type(sure, R.id.sureput_contactsedite, "王经理");
        // A ten-digit phone number is refused by the confirm screen, and eleven digits pass.
        type(sure, R.id.sureput_teledite, "1380000000");
        tap(sure, R.id.sureput_commit);
        assertEquals(sure.getString(R.string.error_inputs), toast());
        type(sure, R.id.sureput_teledite, "13800000001");
        tap(sure, R.id.sureput_commit);
        waitFor("published", sure::isFinishing);
        assertEquals("发布成功，请等待审核", toast());
        assertTrue(logged("POST https://www.market.example/api/my/product/public") > 0);

        Intent toList = shadowOf(sure).getNextStartedActivity();
        MyProductActivity my = open(MyProductActivity.class, toList);
        // The list opens on the reviewing tab, whose fragment list must hold just the new
        // submission.
        assertTrue(((RadioButton) my.findViewById(R.id.myproduct_checking)).isChecked());
        ListView review = listOf(my, R.id.myproduct_checkingorderfragment);
        waitFor("my submission", () -> review.getCount() == 1);
        MyProductInfo mine = (MyProductInfo) review.getAdapter().getItem(0);
        // Name, price, status and row 0's quality are joined to check them in one comparison.
        assertEquals("无烟煤 880 审核中 固定碳82", mine.getProductName() + " " + mine.getPrice() + " " + mine.getStatue() + " " + mine.getHuifen());
        // The other tab's fragment shows its empty layout, as the only submission is under review.
        View none = my.getSupportFragmentManager().findFragmentById(R.id.myproduct_orderfragment).getView().findViewById(R.id.myproduct_nonelayout);
        waitFor("nothing listed yet", () -> none.getVisibility() == View.VISIBLE);

        PutProductActivity again = open(PutProductActivity.class, new Intent().putExtra(Params.PUT_PRODUCT, Params.PUT_PRODUCT_TYPE));
        View progress = again.findViewById(R.id.putapplayproduct_checkproductlayout);
        // On a second visit the link to my submissions becomes visible once the user has one, and
        // tapping it opens MyProductActivity.
        waitFor("my submissions link", () -> progress.getVisibility() == View.VISIBLE);
        tap(again, R.id.putapplayproduct_checkproductlayout);
        assertEquals(MyProductActivity.class, nextStarted(again));
    }

    @Test
    public void publishesAPurchaseNeedWithItsDeliveryPlace() throws Exception {
        login(register("need01"), "need01");
        PutProductActivity put = open(PutProductActivity.class, new Intent().putExtra(Params.PUT_PRODUCT, Params.PUT_BUY_TYPE));
        TextView coal = (TextView) put.findViewById(R.id.putbuyneedfragment_typenamechoose);
        waitFor("coal types", () -> "动力煤".equals(coal.getText().toString()));
        type(put, R.id.putbuyneedfragment_countedit, "3000");
        // A count with no place or quality values is refused.
        tap(put, R.id.putbuyneedfragment_nextstep);
        assertEquals(put.getString(R.string.error_inputs), toast());
        type(put, R.id.putbuyneedfragment_placeedit, "河北省唐山市路北区");
        // The buy form fills two quality rows; row 0 shows up through getHuifen and row 1 through
        // getG_value.
        qualityValue(put, R.id.putbuyneedfragment_editelist, 0, "5000");
        qualityValue(put, R.id.putbuyneedfragment_editelist, 1, "0.8");
        tap(put, R.id.putbuyneedfragment_nextstep);

        SurePutActivity sure = open(SurePutActivity.class, shadowOf(put).getNextStartedActivity());
        type(sure, R.id.sureput_contactsedite, "李采购");
        type(sure, R.id.sureput_teledite, "13700000001");
        tap(sure, R.id.sureput_commit);
        waitFor("published", sure::isFinishing);

        Intent toList = shadowOf(sure).getNextStartedActivity();
        assertEquals(MyBuyActivity.class.getName(), toList.getComponent().getClassName());
        ListView review = listOf(open(MyBuyActivity.class, toList), R.id.myproduct_checkingorderfragment);
        waitFor("my submission", () -> review.getCount() == 1);
        MyProductInfo mine = (MyProductInfo) review.getAdapter().getItem(0);
        // getPrice carries the entered quantity, 3000, since this form takes a count and no price.
        assertEquals("动力煤 3000 审核中 发热量5000 全硫0.8", mine.getProductName() + " " + mine.getPrice() + " "
                + mine.getStatue() + " " + mine.getHuifen() + " " + mine.getG_value());
    }

    /**
     * getChildAt sees only rows laid out on screen, so row is a visible child index and the list
     * must be drawn.
     */
    private static void qualityValue(PutProductActivity put, int list, int row, String value) {
        ((TextView) ((ListView) put.findViewById(list)).getChildAt(row).findViewById(R.id.qualityedite_valueedite)).setText(value);
    }
}
