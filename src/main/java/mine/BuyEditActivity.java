package mine;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.prirarex.panyun.R;

import utils.Params;

/**
 * Edits one of my buy requests (extra PRODUCT_ID) as ProductEditActivity edits a product, with the
 * quantity in place of the price and the quality values through BuyQualityEditActivity.
 */
public class BuyEditActivity extends ProductEditActivity {

    /**
     * Passed to the quality editor. onActivityResult accepts only a result code equal to this
     * value.
     */
    public static int REQUESTCODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the shared form and starts the detail load. Only the texts are changed here.
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.productedit_title)).setText("编辑求购");
        ((TextView) findViewById(R.id.productedit_amountlabel)).setText("求购量（吨）");
        ((EditText) findViewById(R.id.productedit_priceedit)).setHint("请输入求购量");
    }

    @Override
    protected int requestCode() {
        return REQUESTCODE;
    }

    @Override
    protected Class<?> qualityEditor() {
        return BuyQualityEditActivity.class;
    }

    @Override
    protected String type() {
        return Params.CATEGORYGET;
    }

    @Override
    protected String amountField() {
        return "purchasecount";
    }

    @Override
    protected String amountParam() {
        return "Quantity";
    }
}
