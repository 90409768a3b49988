/*
 * Shows one manager's profile and lets a logged-in user add or remove that manager as a favorite.
 * On creation it reads the manager id from the launching Intent, then sends asynchronous requests
 * for the profile and for the favorite status. Every reply reaches one shared callback, which
 * switches on the request code passed with the call. The favorite state lives in collection and
 * doCollection, which the status, add and remove replies keep in step with the favorite icon; an
 * icon tap reads doCollection to choose add or remove. A radio group toggles two embedded
 * fragments, and leaving by the title back button or the back key broadcasts the last known
 * favorite state before finishing.
 */
package search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import login.LoginActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.ExitAppliation;
import utils.LoadingImgUtil;
import utils.Params;
import utils.ToastTip;

public class ManagerDetailsActivity extends FragmentActivity {

    private ImageButton back_btn;
    private ImageView head_img, collecton_img, call_btn;
    private TextView title_tv, mangerName_tv, tradeArea_tv, company_tv, joinTime_tv, mangerTel_tv;
    private RadioGroup radioGroup;
    private RadioButton product_btn, buyinfo_btn;
    private String manager_id;                              //经理人id
    /**
     * Request codes passed with each HTTP call and handed back to asyncInterface, so one callback
     * can tell the four replies apart; they must stay distinct.
     */
    private final int MANAGER_WHAT = 0;
    private final int ISCOLLECTION_WHAT = 1;
    private final int SETCOLLECTION_WHAT = 2;
    private final int CANCLECOLLECTION_WHAT = 3;
    /**
     * isCollection mirrors the server's last status reply; doCollection is true when the next icon
     * tap should add the favorite and false when it should remove it.
     */
    private boolean isCollection = false, doCollection = false;
    /**
     * Holds "1" (favorite), "0" (not a favorite) or null before any successful status, add or
     * remove reply; processCustomMessage broadcasts it as is.
     */
    private String collection;
    /**
     * Action of the broadcast sent on leaving, so a listening screen can update its own view of
     * this manager's favorite state.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "manageriscollection";

    /**
     * Index 0 is the product fragment and index 1 the buy-info fragment; the radio listener relies
     * on that order.
     */
    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.managerdetails_layout);

        // Registers the activity with the app-wide ExitAppliation singleton.
        ExitAppliation.getInstance().addActivity(this);

        // initView checks the product button before it attaches the radio listener, so no listener
        // call fires here, before fragments is built; setFragment then shows the product fragment
        // itself.
        initView();
        setFragment();

        // The id must be read before the two requests below, which both send manager_id; called
        // earlier, they would send null.
        getManagerId();
        isCollection();
        getManagerData();
    }

    //初始化控件
    private void initView() {
        title_tv = (TextView) findViewById(R.id.title_center);
        back_btn = (ImageButton) findViewById(R.id.title_left);
        collecton_img = (ImageView) findViewById(R.id.managerdetails_collection);
        head_img = (ImageView) findViewById(R.id.managerdetails_header);
        mangerName_tv = (TextView) findViewById(R.id.managerdetails_name);
        tradeArea_tv = (TextView) findViewById(R.id.managerdetails_tradearea);
        company_tv = (TextView) findViewById(R.id.managerdetails_company);
        joinTime_tv = (TextView) findViewById(R.id.managerdetails_jointime);
        mangerTel_tv = (TextView) findViewById(R.id.managerdetails_tel);
        radioGroup = (RadioGroup) findViewById(R.id.managerdetails_radiogroup);
        product_btn = (RadioButton) findViewById(R.id.managerdetails_product);
        buyinfo_btn = (RadioButton) findViewById(R.id.managerdetails_buyinfo);
        call_btn = (ImageView)findViewById(R.id.managerdetails_telimg);

        product_btn.setChecked(true);
        title_tv.setText(getResources().getString(R.string.manager));

        back_btn.setOnClickListener(onClickListener);
        collecton_img.setOnClickListener(onClickListener);
        call_btn.setOnClickListener(onClickListener);
        radioGroup.setOnCheckedChangeListener(changeListener);
    }

    //判断是否已经被收藏
    private void isCollection() {
        // The login flag is compared as the string "1"; any other value, including a logged-out
        // user, skips the request, so the icon keeps its layout image.
        if (Params.getLoginFlag(ManagerDetailsActivity.this).equals("1")) {
            RequestParams requestParams = new RequestParams();
            requestParams.put("Type", Params.COLLECTION_MANAGER);
            requestParams.put("ObjectId", manager_id);
            // Only logged-in users ("1") ask; otherwise collection stays null and doCollection stays
            // false.
            AsyncHttpUtils.getInstence().postAsync(ManagerDetailsActivity.this, ISCOLLECTION_WHAT, "https://www.tradehub.example/api/favorites/isfollow", requestParams, asyncInterface);
        }

    }

    @Override
    protected void onStart() {
        // Runs after onCreate and again each time the screen returns to the foreground, for
        // example after the login screen opened from the favorite icon, so the status is asked for
        // again.
        super.onStart();
        isCollection();
    }

    //从上页面传过来的数据(经理人id)
    private void getManagerId() {
        Intent intent = getIntent();
        // Null if the launching Intent carries no Params.MANAGER_ID extra.
        manager_id = intent.getStringExtra(Params.MANAGER_ID);
    }

    //获取经理人数据
    private void getManagerData() {
        RequestParams requestParams = new RequestParams();
        // Sent without a login check, so the profile loads for logged-out users too.
        requestParams.put("AgentId", manager_id);
        AsyncHttpUtils.getInstence().getAsync(MANAGER_WHAT, "https://www.tradehub.example/api/agents/get", requestParams, asyncInterface);
    }

    //设置Fragment
    public void setFragment() {
        // Both fragments come from the layout by id, not created here, so the array only holds
        // references.
        fragments = new Fragment[2];
        fragments[0] = getSupportFragmentManager().findFragmentById(R.id.managerdetails_productfragment);
        fragments[1] = getSupportFragmentManager().findFragmentById(R.id.managerdetails_buyinfofragment);
        // Hiding both and then showing one gives the same result whatever was visible before; the
        // radio listener repeats this pattern.
        getSupportFragmentManager().beginTransaction()
                .hide(fragments[0]).hide(fragments[1]).show(fragments[0]).commit();
    }

    //添加收藏
    private void setCollection() {
        // Sends the same Type and ObjectId pair as the status and remove requests; only the
        // endpoint and request code differ.
        RequestParams requestParams = new RequestParams();
        requestParams.put("Type", Params.COLLECTION_MANAGER);
        requestParams.put("ObjectId", manager_id);
        AsyncHttpUtils.getInstence().postAsync(ManagerDetailsActivity.this, SETCOLLECTION_WHAT, "https://www.tradehub.example/api/favorites/set", requestParams, asyncInterface);
    }

    //取消收藏
    private void cancleCollection() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("Type", Params.COLLECTION_MANAGER);
        requestParams.put("ObjectId", manager_id);
        AsyncHttpUtils.getInstence().postAsync(ManagerDetailsActivity.this, CANCLECOLLECTION_WHAT, "https://www.tradehub.example/api/favorites/unset", requestParams, asyncInterface);
    }

    /**
     * Responses are dispatched by the request code passed with each call. A failed set or cancel
     * closes its loading dialog and says so.
     */
    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onError(int what, int statucode) {
            // Failures of the profile and status requests are ignored with no message; only add
            // and remove have an open loading dialog to close.
            if (what == SETCOLLECTION_WHAT || what == CANCLECOLLECTION_WHAT) {
                DialogTool.dissDialog();
                ToastTip.showToast(ManagerDetailsActivity.this, getString(R.string.error_tip));
            }
        }

        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what) {
                case MANAGER_WHAT:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        // Text fields are filled only when code is "1"; otherwise the server
                        // message is shown and the fields keep their layout text.
                        if (code.equals("1")) {
                            String headimg = entityObject.optString("headimg");
                            String name = entityObject.optString("name");
                            String company = entityObject.optString("companyname");
                            String jointime = entityObject.optString("jointime");
                            String phone = entityObject.optString("phone");

                            // headimg is treated as a path and appended to the image host; an
                            // empty value still yields a request to the bare host.
                            LoadingImgUtil.loadimgAnimateOption("https://img.tradehub.example" + headimg, head_img);
                            mangerName_tv.setText(name);
                            company_tv.setText(company);
                            joinTime_tv.setText(jointime);
                            mangerTel_tv.setText(phone);

                            // A missing, JSON null or empty dictlist, or one whose first entry is
                            // no object, is skipped. Only the first entry's dictname is shown.
                            if (entityObject.optJSONArray("dictlist") != null && entityObject.optJSONArray("dictlist").optJSONObject(0) != null) {
                                String dictname = entityObject.optJSONArray("dictlist").optJSONObject(0).optString("dictname");
                                tradeArea_tv.setText(dictname);
                            }
                        } else
                            ToastTip.showToast(ManagerDetailsActivity.this, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case ISCOLLECTION_WHAT:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        // Read before the code check; optBoolean gives false when entity is
                        // missing or not a boolean, but the flag is only acted on below when code
                        // is "1".
                        isCollection = jsonObject.optBoolean("entity");
                        // On any other code, collection, doCollection and the icon all stay as
                        // they were, so a failed status check leaves the last known state.
                        if (code.equals("1")) {
                            if (isCollection) {
                                collection = "1";
                                doCollection = false;
                                collecton_img.setImageDrawable(getResources().getDrawable(R.drawable.collection));
                            } else {
                                collection = "0";
                                doCollection = true;
                                collecton_img.setImageDrawable(getResources().getDrawable(R.drawable.collection_1));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case SETCOLLECTION_WHAT:
                    // The dialog is closed before parsing so that even an unparsable reply does
                    // not leave it open.
                    DialogTool.dissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");

                        if (code.equals("1")) {
                            collection = "1";
                            doCollection = false;
                            collecton_img.setImageDrawable(getResources().getDrawable(R.drawable.collection));
                        }
                        // The server message is shown whether or not code is "1", so a refused add
                        // still tells the user why.
                        ToastTip.showToast(ManagerDetailsActivity.this, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case CANCLECOLLECTION_WHAT:
                    // Mirrors the add branch with the opposite state: on code "1" collection
                    // becomes "0" and the next tap adds again.
                    DialogTool.dissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        if (code.equals("1")) {
                            collection = "0";
                            doCollection = true;
                            collecton_img.setImageDrawable(getResources().getDrawable(R.drawable.collection_1));
                        }
                        ToastTip.showToast(ManagerDetailsActivity.this, message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    //RadioButton点击事件
    RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The button states are read instead of checkedId; since exactly one button is checked
            // after a change, exactly one of these two transactions runs.
            if (product_btn.isChecked()) {
                getSupportFragmentManager().beginTransaction()
                        .hide(fragments[0]).hide(fragments[1]).show(fragments[0]).commit();
            }
            if (buyinfo_btn.isChecked()) {
                getSupportFragmentManager().beginTransaction()
                        .hide(fragments[0]).hide(fragments[1]).show(fragments[1]).commit();
            }
        }
    };

    //点击事件
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    // The broadcast goes out before finish so the listener gets the state as it
                    // stood on this screen.
                    processCustomMessage(ManagerDetailsActivity.this);
                    finish();
                    break;
                case R.id.managerdetails_collection:
                    // A logged-out tap opens the login screen instead; when the user comes back,
                    // onStart asks for the status again.
                    if (Params.getLoginFlag(ManagerDetailsActivity.this).equals("1")) {
                        if (doCollection) {
                            // doCollection is false until a status reply sets it, so a tap before
                            // that reply takes the cancel branch. The dialog is closed by the set
                            // or cancel reply, or by its failure.
                            DialogTool.showDialog(ManagerDetailsActivity.this, "");
                            setCollection();
                        }else{
                            DialogTool.showDialog(ManagerDetailsActivity.this, "");
                            cancleCollection();
                        }
                    } else {
                        Intent login_Intent = new Intent(ManagerDetailsActivity.this, LoginActivity.class);
                        startActivity(login_Intent);
                    }
                    break;
                case R.id.managerdetails_telimg:
                    // The literal "null" is excluded because the phone text can be set from a JSON
                    // null, which optString returns as the string "null".
                    if(!mangerTel_tv.getText().toString().equals("") && !mangerTel_tv.getText().toString().equals("null")){
                        try {
                            // ACTION_CALL dials at once and needs the call permission; without it
                            // startActivity throws SecurityException, caught below, and the tap
                            // does nothing.
                            Intent call_Intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mangerTel_tv.getText().toString()));
                            startActivity(call_Intent);
                        } catch (SecurityException e) {

                        }

                    }
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event is handled, so the broadcast and finish run once per back press
        // rather than again on key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            processCustomMessage(ManagerDetailsActivity.this);
            finish();
            // Returning true consumes the key, so the default back handling does not finish the
            // activity a second time.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void processCustomMessage(Context context) {
        Intent msgIntent = new Intent(MESSAGE_RECEIVED_ACTION);
        // The value may be null if no status reply arrived, for example for a logged-out user, so
        // receivers must handle a missing extra.
        msgIntent.putExtra(Params.ISCOLLECTION, collection);
        context.sendBroadcast(msgIntent);
    }
}
