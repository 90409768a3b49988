/*
 * Shows a screen with a title bar and the agreement text returned by Params.getAgreemtn. The
 * title's left button and the back key both close it.
 */
package login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prirarex.panyun.R;

import utils.ExitAppliation;
import utils.Params;

public class AgreementActivity extends Activity {
    private ImageButton back_btn;
    private TextView title_tv;
    private TextView content_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_layout);
        ExitAppliation.getInstance().addActivity(this);
        initView();
    }

    /**
     * Must run after setContentView, because every findViewById looks up views in the agreement
     * layout.
     */
    private void initView() {
        back_btn = (ImageButton) findViewById(R.id.title_left);
        title_tv = (TextView) findViewById(R.id.title_center);
        content_tv = (TextView) findViewById(R.id.agreement_content);
        title_tv.setText(getString(R.string.agreement_content));
        content_tv.setText(Params.getAgreemtn(this));
        back_btn.setOnClickListener(onClickListener);
    }

    /**
     * The listener is attached only to the back button, so it finishes without checking which view
     * was clicked.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
