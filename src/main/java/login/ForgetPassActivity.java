/*
 * Runs the first step of password recovery: the user types a phone number, requests a verification
 * code, then submits the code for checking. The send button checks the number's length, starts a
 * 90-second countdown on itself and requests a code. The complete button validates both fields and
 * asks the server to verify them. Only a response with code "1" moves on, opening
 * ResetPassActivity with the recovery flag and the phone number. Any other outcome shows a toast
 * or an error dialog and leaves the user on this screen.
 */
package login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import utils.ErrorDialog;
import utils.ExitAppliation;
import utils.Params;
import utils.ToastTip;

public class ForgetPassActivity extends Activity {
    private ImageButton back_btn;
    private TextView title_tv, complet_btn;
    private EditText phone_edit, verificationcode_edit;
    private Button button;
    /**
     * Never changes in this class, and is sent to ResetPassActivity under Params.PASSFLAG with
     * every successful check.
     */
    private String forgetpass_flag = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgetpass_layout);
        ExitAppliation.getInstance().addActivity(this);
        initView();
    }

    /**
     * Must run after setContentView. All three clickable views share one listener, which
     * dispatches on the view id.
     */
    private void initView() {
        title_tv = (TextView) findViewById(R.id.title_center);
        back_btn = (ImageButton) findViewById(R.id.title_left);
        button = (Button) findViewById(R.id.forgetpass_verificationcodesned);
        complet_btn = (TextView) findViewById(R.id.forgetpass_btn);
        phone_edit = (EditText) findViewById(R.id.forgetpass_phone);
        verificationcode_edit = (EditText) findViewById(R.id.forgetpass_verificationcode);
        title_tv.setText(getString(R.string.forgetpass));
        back_btn.setOnClickListener(onClickListener);
        complet_btn.setOnClickListener(onClickListener);
        button.setOnClickListener(onClickListener);
    }

    /**
     * 计数方法
     */
    private void startCount() {
        // A fresh helper drives the button on each tap, and when its countdown ends the button
        // text changes to the resend label.
        CountDownButtonHelper helper = new CountDownButtonHelper(button, "", 90, 1);
        helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
            @Override
            public void finish() {
                button.setText("重新发送");
            }
        });
        helper.start();
    }

    /**
     * 获取验证码
     *
     * @param mobile 手机号
     */
    private void getVerificationcode(String mobile) {
        // Sends the phone number as the mobile parameter, and tag(this) groups the request under
        // this activity within OkHttpUtils.
        OkHttpUtils
                .get()
                .tag(this)
                .url("http://www.service-host.example/api/users/getvalidatecode")
                .addParams("mobile", mobile)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure only shows the generic error tip, and the countdown
                        // started before the request keeps running.
                        ToastTip.showToast(ForgetPassActivity.this, getString(R.string.error_tip));

                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String reques_code = jsonObject.optString("code");
                            String reques_message = jsonObject.optString("message");
                            if (reques_code.equals("1")) {
                            }
                            // The server's message is shown for every response that parses as
                            // JSON, whatever its code. A parse failure is only printed to the log.
                            ToastTip.showToast(ForgetPassActivity.this, reques_message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    //验证验证码
    private void resetComplete() {
        // The phone must be exactly 11 characters and the code non-empty, and the branches below
        // pick the message. A 10-character phone with code "1234" shows error_phonenum. An
        // 11-character phone with an empty code shows error_verificationcode. A 12-character phone
        // with a code, or any bad phone with an empty code, falls through to error_inputs.
        final String phoneNum = phone_edit.getText().toString();
        String verificationCode = verificationcode_edit.getText().toString();
        if (phoneNum.length() != 11 || verificationCode.length() <= 0) {
            if (phoneNum.length() < 11 && verificationCode.length() > 0) {
                ToastTip.showToast(this, getString(R.string.error_phonenum));
            } else if (phoneNum.length() == 11 && verificationCode.length() == 0) {
                ToastTip.showToast(this, getString(R.string.error_verificationcode));
            } else {
                ToastTip.showToast(this, getString(R.string.error_inputs));
            }
            return;
        }

        // Sends Mobile and verifiedCode as query parameters to the checking endpoint.
        OkHttpUtils
                .get()
                .tag(this)
                .url("https://www.service-host.example/api/users/checkverifiedcode")
                .addParams("Mobile", phoneNum)
                .addParams("verifiedCode", verificationCode)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastTip.showToast(ForgetPassActivity.this, getString(R.string.error_tip));
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String code = jsonObject.optString("code");
                            String message = jsonObject.optString("message");
                            if (code.equals("1")) {
                                //跳转到重置密码页面
                                Intent resetpass_intent = new Intent(ForgetPassActivity.this, ResetPassActivity.class);
                                resetpass_intent.putExtra(Params.PASSFLAG, forgetpass_flag);
                                // The number is read again from the field when the response
                                // arrives rather than taken from phoneNum, so it reflects whatever
                                // the field holds at that moment.
                                resetpass_intent.putExtra(Params.PASSMOBULE, phone_edit.getText().toString());
                                // This activity is not finished, so leaving the reset screen
                                // returns here.
                                startActivity(resetpass_intent);
                                ToastTip.showToast(ForgetPassActivity.this, message);
                            } else {
                                // Any code other than "1" shows the server's message in an error
                                // dialog, and the screen does not change.
                                ErrorDialog.showDialog(ForgetPassActivity.this, message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_left:
                    finish();
                    break;
                case R.id.forgetpass_verificationcodesned://验证码发送
                    String phone_str = phone_edit.getText().toString();
                    // Only the length is checked here, so any 11 characters start the countdown
                    // and the request.
                    if (phone_str.length() == 11) {
                        // The countdown begins before the request is sent and runs whatever the
                        // outcome.
                        startCount();//验证码倒计时90秒
                        getVerificationcode(phone_str);
                    } else {
                        ToastTip.showToast(ForgetPassActivity.this, getString(R.string.error_phonenum));

                    }
                    break;
                case R.id.forgetpass_btn://完成
                    resetComplete();

                    break;
            }
        }
    };


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
