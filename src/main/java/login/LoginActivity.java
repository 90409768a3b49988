/*
 * Drives a phone-and-password sign-in screen. On creation it fires a GET to the login endpoint,
 * and the response's Set-Cookie header and "entity" token are stored in a private preferences
 * file. The login button reads both back, sends the cookie as a header and uses the token to salt
 * the double MD5 of the password. A reply with code "1" saves an authKey header, a login flag, the
 * user's profile fields and an invite-code flag across several preference files, then closes the
 * screen. Alongside each login attempt, the phone text is registered as JPush tags through a
 * Handler, which retries on result 6002.
 */
package login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.HomePageActivity;
import com.prirarex.panyun.R;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogTool;
import utils.EncryptUtils;
import utils.ErrorDialog;
import utils.ExampleUtil;
import utils.ExitAppliation;
import utils.LoadingImgUtil;
import utils.Params;
import utils.ToastTip;

public class LoginActivity extends Activity {
    private EditText phonenum_edit, pass_edit;
    private TextView register_tv, forget_btn, login_btn;
    private ImageButton back_btn;
    private CheckBox codeishown_btn;
    private Intent intent;
    private ImageView logo_img;
    /**
     * Shared by getToken() and login(): login() reads the cookie and token that getToken() stored,
     * so it sends the current pair only after that GET has answered.
     */
    SharedPreferences sharedPreferences;
    /**
     * One editor instance is reused for every write to this file, both from getToken's callback
     * and from the login success handler.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        ExitAppliation.getInstance().addActivity(this);
        // The same file holds the session cookie, the login token and the user profile fields
        // saved after a successful login.
        sharedPreferences = getSharedPreferences(Params.XBMT_COOKIE, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Kept for later: its extras decide whether the phone field is prefilled, and whether the
        // back paths and a successful login open the home page.
        intent = getIntent();
        // Started before the views are built; its callback only writes preferences, so it does not
        // need the views to exist.
        getToken();
        initView();

    }

    private void initView() {
        register_tv = (TextView) findViewById(R.id.logintitle_right);
        back_btn = (ImageButton) findViewById(R.id.logintitle_left);
        phonenum_edit = (EditText) findViewById(R.id.login_phone);
        codeishown_btn = (CheckBox) findViewById(R.id.login_isshown);
        pass_edit = (EditText) findViewById(R.id.login_pass);
        forget_btn = (TextView) findViewById(R.id.login_forgetpass);
        login_btn = (TextView) findViewById(R.id.login_btn);
        logo_img = (ImageView) findViewById(R.id.login_logo);
        // Any non-null OVER_PASSFLAG extra prefills the phone field with the mobile number stored
        // by an earlier successful login.
        if (intent.getStringExtra(Params.OVER_PASSFLAG) != null) {
            phonenum_edit.setText(Params.getUserMobile(this));
        }

        // The logo path held in preferences is appended to a fixed image host to build the address
        // that is loaded into the logo view.
        String logo_url = "http://img.marketsite.example" + Params.getLogo(this);
        LoadingImgUtil.loadimgAnimateOption2(logo_url, logo_img);

        register_tv.setOnClickListener(onClickListener);
        back_btn.setOnClickListener(onClickListener);
        forget_btn.setOnClickListener(onClickListener);
        login_btn.setOnClickListener(onClickListener);
        // Checked shows the password as plain text and unchecked masks it again.
        codeishown_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    pass_edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    // Masked mode combines the password variation with TYPE_CLASS_TEXT, while the
                    // visible branch passes the variation flag alone.
                    pass_edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }
                pass_edit.postInvalidate();
                // keep the cursor at the end of the text
                CharSequence charSequence = pass_edit.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }


            }
        });
    }

    /**
     * One listener serves the four clickable views and dispatches on view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.logintitle_left: {
                    // When the screen was opened from the home page (ISHOMPAGETOLOGIN present),
                    // the home page is started with HOMEPAGESTAUE "1" before finishing; otherwise
                    // the screen just finishes.
                    if (intent.getStringExtra(Params.ISHOMPAGETOLOGIN) != null) {
                        Intent back_intent = new Intent(LoginActivity.this, HomePageActivity.class);
                        back_intent.putExtra(Params.HOMEPAGESTAUE, "1");
                        startActivity(back_intent);
                    }
                    finish();
                    break;
                }
                case R.id.logintitle_right: {
                    Intent register_intent = new Intent(LoginActivity.this, RegisterActivity.class);
                    startActivity(register_intent);
                    break;
                }
                case R.id.login_forgetpass: {
                    Intent resetPass_intent = new Intent(LoginActivity.this, ForgetPassActivity.class);
                    startActivity(resetPass_intent);
                    break;
                }
                case R.id.login_btn: {
                    login();
                    break;
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the hardware back key the same route as the title-bar back button; returning true
        // stops the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (intent.getStringExtra(Params.ISHOMPAGETOLOGIN) != null) {
                Intent back_intent = new Intent(this, HomePageActivity.class);
                back_intent.putExtra(Params.HOMEPAGESTAUE, "1");
                startActivity(back_intent);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void login() {
        // Both onSuccess and onFailure dismiss this progress dialog.
        DialogTool.showDialog(this, "");
        // getString returns null for a key that getToken() has not written yet.
        String rawCookies_share = sharedPreferences.getString(Params.LOGIN_COOKIE, null);
        String rawToken_share = sharedPreferences.getString(Params.LOGIN_TOKEN, null);

        // MD5 of the password, salted with the server token and hashed again
        String password = EncryptUtils.md5Encode(EncryptUtils.md5Encode(pass_edit.getText().toString()) + rawToken_share);

        String phonr_mobile = phonenum_edit.getText().toString();

        // Runs before the request is sent, so the tags are registered whatever the login outcome.
        setTag();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // Sends the cookie captured by getToken() so this POST belongs to the session that issued
        // the token used to salt the password.
        asyncHttpClient.addHeader("Cookie", rawCookies_share);
        RequestParams params_post = new RequestParams();
        params_post.put("Password", password);
        params_post.put("username", phonr_mobile);
        params_post.put("Rememberme", true);

        asyncHttpClient.post(this, "https://www.marketsite.example/api/users/login", params_post, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] returnValue) {
                DialogTool.dissDialog();
                // Only a header named exactly "authKey" is stored, in its own preferences file; if
                // several match, the last one written wins.
                for (int j = 0; j < headers.length; j++) {
                    Header header = headers[j];
                    if (header.getName().equals("authKey")) {
                        SharedPreferences sharedPreferencescookie = getSharedPreferences(Params.AUTHKEY, Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorcookie = sharedPreferencescookie.edit();
                        editorcookie.putString(Params.AUTHKEY, header.getValue());
                        editorcookie.commit();
                    }
                }

                String response = new String(returnValue);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String message = jsonObject.optString("message");
                    // Only code "1" is success. optString yields "" for a missing field, so a
                    // reply without a code goes to the error dialog with the server's message.
                    if (code.equals("1")) {
                        SharedPreferences.Editor editor_loginflag = getSharedPreferences(Params.LOGINFLAG, Context.MODE_PRIVATE).edit();
                        editor_loginflag.putString(Params.LOGINFLAG, "1");
                        editor_loginflag.commit();
                        // If a success reply carries no entity object, the login flag is still
                        // set, but no profile is saved and the screen stays open.
                        if (jsonObject.optJSONObject("entity") != null) {
                            JSONObject entityObject = jsonObject.optJSONObject("entity");
                            String userId = entityObject.optString("id");
                            String userMobile = entityObject.optString("mobile");
                            String username = entityObject.optString("username");
                            String headimg = entityObject.optString("headimg");
                            String companyId = entityObject.optString("companyid");
                            String promocode = entityObject.optString("promocode");
                            String isadmin = entityObject.optString("isadmin");
                            editor.putString(Params.USER_ID, userId);
                            editor.putString(Params.USER_MOBILE, userMobile);
                            editor.putString(Params.USER_COMPANYID, companyId);
                            editor.putString(Params.USER_NANME, username);
                            editor.putString(Params.USER_IMG, headimg);
                            editor.putString(Params.USER_ISADMIN, isadmin);
                            editor.commit();

                            SharedPreferences.Editor editor_invitecodeflag = getSharedPreferences(Params.INVITECODEFLAG, Context.MODE_PRIVATE).edit();
                            // Only the presence of a promo code is kept. Android's optString
                            // returns "" for a missing field and "null" for a JSON null, and both
                            // give flag "0"; a value such as "AB12" gives "1".
                            if (promocode.equals("") || promocode.equals("null")) {
                                editor_invitecodeflag.putString(Params.INVITECODEFLAG, "0");
                                editor_invitecodeflag.commit();
                            } else {
                                editor_invitecodeflag.putString(Params.INVITECODEFLAG, "1");
                                editor_invitecodeflag.commit();
                            }
                            // Unlike the back paths, this home-page launch carries no
                            // HOMEPAGESTAUE extra.
                            if (intent.getStringExtra(Params.ISHOMPAGETOLOGIN) != null) {
                                Intent main_intent = new Intent(LoginActivity.this, HomePageActivity.class);
                                startActivity(main_intent);
                            }
                            finish();
                        }
                    } else {
                        ErrorDialog.showDialog(LoginActivity.this, message);
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged; the dialog is already dismissed, so the
                    // user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] returnValue, Throwable httpError) {
                DialogTool.dissDialog();
                // Network errors and non-success HTTP statuses both end here with a generic error
                // toast.
                ToastTip.showToast(LoginActivity.this, getResources().getString(R.string.error_tip));
            }

        });

    }

    /**
     * what value for tag-registration messages; msg.obj must be a Set<String>, because
     * handleMessage casts it without a check.
     */
    private static final int MSG_SET_TAGS = 1002;
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_TAGS:
                    // The alias argument is null, so only the tag set is supplied; the result
                    // reaches mTagsCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj,
                            mTagsCallback);
                    break;
            }
        }
    };

    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                // Only result 6002 leads to a retry; every other code is ignored. The retry
                // reposts the same tag set after 60000 ms, and it repeats while 6002 keeps coming
                // back and the device reports a connection.
                case 6002:
                    // retry after a minute while the network is up
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    }
                    break;
            }
        }

    };

    private void setTag() {
        // The whole phone field is used as the tag text, split on commas, so a plain number such
        // as "13800000000" becomes the single tag {"13800000000"}.
        String tag = phonenum_edit.getText().toString();
        // A text of exactly "0" sends no tags at all.
        if (!tag.equals("0")) {
            String[] sArray = tag.split(",");
            // LinkedHashSet keeps first-seen order and drops repeats, so "a,b,a" yields {a, b}.
            Set<String> tagSet = new LinkedHashSet<String>();
            for (String sTagItme : sArray) {
                if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                    // One invalid piece drops the whole set, and nothing is sent.
                    return;
                }
                tagSet.add(sTagItme);
            }
            // Goes through the handler so the first attempt and the 6002 retries share one path.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
        }

    }

    // fetches the session cookie and the login token
    private void getToken() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // A GET on the same path that login() later POSTs to; the reply supplies the session
        // cookie and the salt token.
        httpClient.get("https://www.marketsite.example/api/users/login", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                for (int j = 0; j < headers.length; j++) {
                    Header header = headers[j];
                    // Matches only the exact name "Set-Cookie" and stores the whole header value;
                    // with several such headers, the last one written wins.
                    if (header.getName().equals("Set-Cookie")) {
                        editor.putString(Params.LOGIN_COOKIE, header.getValue().toString());
                        editor.commit();
                    }
                }

                try {
                    JSONObject jsonObject = new JSONObject(new String(bytes));
                    // optString gives "" when there is no entity, and that value is still stored
                    // as the token.
                    String token = jsonObject.optString("entity");
                    editor.putString(Params.LOGIN_TOKEN, token);
                    editor.commit();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }


}
