/*
 * Runs a sign-up form with phone, password, SMS verification code, optional invite code and an
 * agreement checkbox. The send-code button checks the phone length, starts a countdown on itself
 * and requests a code by GET. The register button checks the inputs locally and posts them with
 * the password hashed once by MD5. It closes the screen when the server answers code "1". Server
 * messages and local validation failures both appear as toasts, and both requests are tagged with
 * this activity.
 */
package login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.prirarex.panyun.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import utils.CountDownButtonHelper;
import utils.EncryptUtils;
import utils.ExitAppliation;
import utils.ToastTip;

public class RegisterActivity extends Activity {
    /**
     * Serves both as the send-code trigger and as the countdown display driven by
     * CountDownButtonHelper.
     */
    private Button button;
    private TextView register_btn, title_tv, agreement_tv;
    private ImageButton back_btn;
    private EditText phone_edit, pass_edit, verificationcode_edit, invite_edit;
    private CheckBox codeishown_btn, agree_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        ExitAppliation.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        button= (Button) findViewById(R.id.register_verificationcodesned);
        title_tv = (TextView) findViewById(R.id.title_center);
        back_btn = (ImageButton) findViewById(R.id.title_left);
        register_btn = (TextView) findViewById(R.id.register_btn);
        phone_edit = (EditText) findViewById(R.id.register_phone);
        pass_edit= (EditText) findViewById(R.id.register_pass);
        codeishown_btn = (CheckBox) findViewById(R.id.register_isshown);
        verificationcode_edit = (EditText) findViewById(R.id.register_verificationcode);
        invite_edit = (EditText) findViewById(R.id.register_invitecode);
        agree_btn = (CheckBox) findViewById(R.id.register_checkbox);
        agreement_tv = (TextView) findViewById(R.id.register_agreement);
        title_tv.setText(getResources().getString(R.string.register));
        button.setOnClickListener(onclickListener);
        back_btn.setOnClickListener(onclickListener);
        register_btn.setOnClickListener(onclickListener);
        agreement_tv.setOnClickListener(onclickListener);

        // Same show/hide toggle as on the login screen, applied to the registration password.
        codeishown_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    pass_edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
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
     * One listener handles back, send code, register and the agreement link, dispatching on view
     * id.
     */
    View.OnClickListener onclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left: {
                    finish();
                    break;
                }
                case R.id.register_verificationcodesned: {
                    String phone_str = phone_edit.getText().toString();
                    // Only the length is checked: any text of exactly 11 characters passes. The
                    // countdown starts before the request, so it runs even when the request fails.
                    if (phone_str.length() == 11) {
                        startCount();
                        getVerificationcode(phone_str);
                    } else {
                        // Any other length, including an empty field, gets the phone-number error
                        // toast, and no request is sent.
                        ToastTip.showToast(RegisterActivity.this, getResources().getString(R.string.error_phonenum));
                    }
                    break;
                }
                case R.id.register_btn: {
                    register();
                    break;
                }
                case R.id.register_agreement: {
                    Intent agreement_Intent = new Intent(RegisterActivity.this, AgreementActivity.class);
                    startActivity(agreement_Intent);
                    break;
                }

            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    //验证码60倒计时
    private void startCount() {

        // A new helper is built on each accepted tap, bound to the same button.
        CountDownButtonHelper helper = new CountDownButtonHelper(button, "", 60, 1);
        helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
            @Override
            public void finish() {
                // Once the count ends, the button shows a resend label in place of the countdown
                // text.
                button.setText("重新发送");
            }
        });
        helper.start();

    }

    //获取验证码
    private void getVerificationcode(String phone) {
        // Tagged with this activity, like the register POST below.
        OkHttpUtils
                .get()
                .tag(this)
                .url("http://www.marketsite.example/api/users/getvalidatecode")
                .addParams("mobile", phone)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastTip.showToast(RegisterActivity.this, getResources().getString(R.string.error_tip));
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            final String reques_code = jsonObject.optString("code");
                            final String reques_message = jsonObject.optString("message");
                            // This branch is empty, so success and failure both end in the
                            // server-message toast below.
                            if (reques_code.equals("1")) {

                            }
                            ToastTip.showToast(RegisterActivity.this, reques_message);

                        } catch (JSONException e) {
                            // An unparsable reply is only logged, and the user sees no toast.
                            e.printStackTrace();
                        }

                    }
                });
    }

    //注册
    private void register(){
       final String phoneNum=phone_edit.getText().toString();
        String nocode_pass=pass_edit.getText().toString();
        // The raw text is kept in nocode_pass only for the length check; the value sent is a
        // single unsalted MD5, unlike the token-salted double hash that login sends.
        final String passWord= EncryptUtils.md5Encode(pass_edit.getText().toString());
        String verificationCode=verificationcode_edit.getText().toString();
        String inviteCode=invite_edit.getText().toString();
        // Posting needs an 11-character phone, a raw password of at least 6 characters, a
        // non-empty code and the agreement ticked; the invite code may be empty.
        if (phoneNum.length()==11&&nocode_pass.length()>=6&&verificationCode.length()>0&&agree_btn.isChecked()) {
            OkHttpUtils
                    .post()
                    .url("https://www.marketsite.example/api/users/register")
                    .addParams("mobile", phoneNum)
                    .addParams("password", passWord)
                    .addParams("ValidateCode", verificationCode)
                    .addParams("PromoCode", inviteCode)
                    .tag(this)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            ToastTip.showToast(RegisterActivity.this, getResources().getString(R.string.error_tip));
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                final String reques_Code = jsonObject.optString("code");
                                final String reques_Message = jsonObject.optString("message");
                                if (reques_Code.equals("1")) {
                                    // Success just finishes, which shows the previous screen on
                                    // the back stack; the server message is not displayed.
                                    finish();
                                } else {
                                    // Any code other than "1" shows the server's message, and the
                                    // form keeps its inputs.
                                    ToastTip.showToast(RegisterActivity.this, reques_Message);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

        } else if (phoneNum.length() == 11 && nocode_pass.length() >= 6 && verificationCode.length() == 0&&agree_btn.isChecked()) {
            ToastTip.showToast(RegisterActivity.this, getResources().getString(R.string.error_verificationcode));
        }else if (phoneNum.length() == 11 && nocode_pass.length()< 6 && verificationCode.length()>0&&agree_btn.isChecked()) {
            ToastTip.showToast(RegisterActivity.this, getResources().getString(R.string.errorshort_password));
        }
        else if (phoneNum.length() < 11 && nocode_pass.length()>=6 && verificationCode.length()>0&&agree_btn.isChecked()) {
            ToastTip.showToast(RegisterActivity.this, getResources().getString(R.string.error_phonenum));
        }
        else if (phoneNum.length() == 11 && nocode_pass.length()>=6 && verificationCode.length()>0&&!agree_btn.isChecked()) {
            ToastTip.showToast(RegisterActivity.this, getResources().getString(R.string.error_agreement));
        }else {
            ToastTip.showToast(RegisterActivity.this, getResources().getString(R.string.error_inputs));
        }
    }

}
