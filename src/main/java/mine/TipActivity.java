package mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirarex.panyun.HomePageActivity;
import com.prirarex.panyun.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.ExitAppliation;

/**
 * Message screen with two rows: order follow-ups and system notices. Each row has a red mark that
 * is shown or hidden from unread counts fetched once in onCreate.
 */
public class TipActivity extends Activity {
    private TextView title_tv;
    private ImageButton back_btn;
    private RelativeLayout order_layout;
    private TextView order_tv;
    private static ImageView orderred_img;
    private RelativeLayout sys_layout;
    private TextView sys_tv;
    private static ImageView sysred_img;
    private final int DATA_WHAT = 0;
    private final int MESSAGE_WHAT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tip_layout);
        ExitAppliation.getInstance().addActivity(this);
        initView();
        getData();
    }

    private void initView() {
        title_tv = (TextView) findViewById(R.id.title_center);
        back_btn = (ImageButton) findViewById(R.id.title_left);
        order_tv = (TextView) findViewById(R.id.tip_follwtiptext);
        orderred_img = (ImageView) findViewById(R.id.tip_follwtipredbtn);
        order_layout = (RelativeLayout) findViewById(R.id.tip_orderfollowlayout);
        sys_tv = (TextView) findViewById(R.id.tip_systemfollwtiptext);
        sysred_img = (ImageView) findViewById(R.id.tip_systemfollwtipredbtn);
        sys_layout = (RelativeLayout) findViewById(R.id.tip_systemlayout);
        back_btn.setOnClickListener(onClickListener);
        order_layout.setOnClickListener(onClickListener);
        sys_layout.setOnClickListener(onClickListener);
        title_tv.setText(getString(R.string.message));
    }

    /**
     * Both requests share one callback, and the what code is the only way onSuccess tells the
     * replies apart. DATA_WHAT and MESSAGE_WHAT must stay distinct. The replies may arrive in
     * either order.
     */
    private void getData() {
        AsyncHttpUtils.getInstence().getAsync(this, DATA_WHAT,
                "https://www.tradeportal.example//api/pushmessage/detaillatest", null,
                asyncInterface);
        AsyncHttpUtils.getInstence().getAsync(this, MESSAGE_WHAT,
                "https://www.tradeportal.example//api/notice/unread", null, asyncInterface);
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The title-bar back button always opens the home page and finishes this screen,
                // whichever screen opened it.
                case R.id.title_left:
                    Intent intent = new Intent(TipActivity.this,
                            HomePageActivity.class);
                    startActivity(intent);
                    TipActivity.this.finish();
                    break;
                case R.id.tip_orderfollowlayout:
                    Intent order_intent = new Intent(TipActivity.this,
                            OrderFollowActivity.class);
                    startActivity(order_intent);
                    // The mark is cleared here, on the tap. Counts are fetched only from onCreate,
                    // so the mark stays hidden until this screen is created again.
                    orderred_img.setVisibility(View.INVISIBLE);
                    break;
                case R.id.tip_systemlayout:
                    Intent sys_intent = new Intent(TipActivity.this,
                            SystemMessageListActivity.class);
                    startActivity(sys_intent);
                    sysred_img.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };

    /**
     * System back behaves the same as the title-bar button and always lands on the home page.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, HomePageActivity.class);
        startActivity(intent);
        finish();
    }

    AsyncInterface asyncInterface = new AsyncInterface() {

        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what) {

                case DATA_WHAT:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject
                                .optJSONObject("entity");
                        // With no entity object, the row shows fixed placeholder text instead of
                        // the previous or layout text. Only content is displayed.
                        if (entityObject != null) {
                            String id = entityObject.optString("id");
                            String status = entityObject.optString("status");
                            String content = entityObject.optString("content");
                            String sendtime = entityObject.optString("sendtime");
                            order_tv.setText(content);
                        } else {
                            order_tv.setText("暂无消息");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_WHAT:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject entityObject = jsonObject
                                .optJSONObject("entity");
                        // a refusal (e.g. logged out) has no counts: the marks stay as they are
                        if (entityObject == null) {
                            break;
                        }
                        String unreadnoticecount = entityObject
                                .optString("unreadnoticecount");
                        String unreadpushcount = entityObject
                                .optString("unreadpushcount");
                        // Only the exact string "0" hides a mark. A missing count, which optString
                        // returns as "", or any other value shows it.
                        if (unreadnoticecount.equals("0")) {
                            sysred_img.setVisibility(View.INVISIBLE);
                        } else {
                            sysred_img.setVisibility(View.VISIBLE);
                        }
                        if (unreadpushcount.equals("0")) {
                            orderred_img.setVisibility(View.INVISIBLE);
                        } else {
                            orderred_img.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onError(int what, int statucode) {

        }
    };
}
