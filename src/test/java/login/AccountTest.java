/*
 * Covers the account screens: a refused and then an accepted login, registration with an SMS code,
 * the register form's checks in order, and the forgotten-password flow through code check and
 * reset. Each success finishes its screen and starts the next one where the test checks it. Logged
 * requests confirm the calls went out over https. Registration and reset each end by logging in,
 * so the new password is what proves the change.
 */
package login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prirarex.panyun.HomePageActivity;
import com.prirarex.panyun.R;

import org.junit.Test;

import support.AppRun;
import utils.Params;

/** Log in, register and reset a forgotten password, through the app's screens against the backend stand-in. */
public class AccountTest extends AppRun {

    @Test
    public void logsInAndRefusesAWrongPassword() {
        LoginActivity login = open(LoginActivity.class, new Intent().putExtra(Params.ISHOMPAGETOLOGIN, "1"));
        // The login token saved under LOGIN_TOKEN in the cookie preferences must appear before
        // credentials are sent.
        waitFor("login token", () -> login.getSharedPreferences(Params.XBMT_COOKIE, 0).getString(Params.LOGIN_TOKEN, null) != null);
        type(login, R.id.login_phone, "13800000000");
        type(login, R.id.login_pass, "654321");
        tap(login, R.id.login_btn);
        // A wrong password shows a dialog with the server's message and leaves the login flag at
        // "0".
        waitFor("refusal", () -> dialogMessage() != null);
        assertEquals("用户名或密码错误", dialogMessage());
        assertEquals("0", Params.getLoginFlag(login));

        // Dismissing the dialog keeps its message from being read again later.
        shownDialog().dismiss();
        type(login, R.id.login_pass, "123456");
        tap(login, R.id.login_btn);
        // Success finishes the screen, sets the flag to "1", stores the mobile and a non-empty
        // auth key, and starts home.
        waitFor("login", login::isFinishing);
        assertEquals("1", Params.getLoginFlag(login));
        assertEquals("13800000000", Params.getUserMobile(login));
        assertTrue(Params.getAuthKey(login).length() > 0);
        assertEquals(HomePageActivity.class, nextStarted(login));
        assertTrue(logged("POST https://www.marketsite.example/api/users/login") > 0);
    }

    @Test
    public void registersWithTheSmsCodeThenLogsIn() throws Exception {
        String mobile = newMobile();
        RegisterActivity register = open(RegisterActivity.class);
        type(register, R.id.register_phone, mobile);
        String code = sendCode(register, R.id.register_verificationcodesned, mobile);
        // The send button must be disabled once a code has been sent.
        assertTrue(!register.findViewById(R.id.register_verificationcodesned).isEnabled());
        type(register, R.id.register_pass, "secret1");
        // The wrong code is picked to differ from the real one: "111111" when the real code is
        // "000000", otherwise "000000".
        type(register, R.id.register_verificationcode, "000000".equals(code) ? "111111" : "000000");
        // Ticking the agreement leaves the code as the only reason the first attempt fails.
        register.findViewById(R.id.register_checkbox).performClick();
        tap(register, R.id.register_btn);
        waitForToast("验证码错误");

        type(register, R.id.register_verificationcode, code);
        tap(register, R.id.register_btn);
        waitFor("registered", register::isFinishing);
        assertTrue(logged("POST https://www.marketsite.example/api/users/register") > 0);

        login(mobile, "secret1");
    }

    @Test
    public void registerChecksItsInputs() {
        RegisterActivity register = open(RegisterActivity.class);
        // A seven-digit phone fails the check both when sending a code and when registering.
        type(register, R.id.register_phone, "1380000");
        tap(register, R.id.register_verificationcodesned);
        assertEquals(register.getString(R.string.error_phonenum), toast());

        type(register, R.id.register_pass, "secret1");
        type(register, R.id.register_verificationcode, "1234");
        // The agreement is ticked here so each later error comes from the field under test, as
        // each step fixes the field the one before failed on.
        register.findViewById(R.id.register_checkbox).performClick();
        tap(register, R.id.register_btn);
        assertEquals(register.getString(R.string.error_phonenum), toast());

        type(register, R.id.register_phone, "13811112222");
        // Three characters trip the short-password check.
        type(register, R.id.register_pass, "abc");
        tap(register, R.id.register_btn);
        assertEquals(register.getString(R.string.errorshort_password), toast());

        type(register, R.id.register_pass, "secret1");
        // An empty code gives the code error.
        type(register, R.id.register_verificationcode, "");
        tap(register, R.id.register_btn);
        assertEquals(register.getString(R.string.error_verificationcode), toast());

        type(register, R.id.register_verificationcode, "1234");
        // A second click unticks the agreement, so with every field valid only the agreement error
        // is left.
        register.findViewById(R.id.register_checkbox).performClick();
        tap(register, R.id.register_btn);
        assertEquals(register.getString(R.string.error_agreement), toast());
    }

    @Test
    public void resetsAForgottenPasswordThenLogsInWithTheNewOne() throws Exception {
        String mobile = register("oldpass");

        ForgetPassActivity forget = open(ForgetPassActivity.class);
        type(forget, R.id.forgetpass_phone, mobile);
        type(forget, R.id.forgetpass_verificationcode, sendCode(forget, R.id.forgetpass_verificationcodesned, mobile));
        tap(forget, R.id.forgetpass_btn);
        // A one-element array lets the lambda keep the started intent it polls for.
        Intent[] toReset = new Intent[1];
        waitFor("code checked", () -> (toReset[0] = shadowOf(forget).getNextStartedActivity()) != null);
        assertEquals(ResetPassActivity.class.getName(), toReset[0].getComponent().getClassName());
        assertTrue(logged("GET https://www.service-host.example/api/users/checkverifiedcode") > 0);

        ResetPassActivity reset = open(ResetPassActivity.class, toReset[0]);
        type(reset, R.id.resetpass_pass, "newpass");
        // Passwords that do not match are refused with the pass error.
        type(reset, R.id.resetpass_reputpass, "newpas");
        tap(reset, R.id.resetpass_btn);
        assertEquals(reset.getString(R.string.error_pass), toast());
        type(reset, R.id.resetpass_reputpass, "newpass");
        tap(reset, R.id.resetpass_btn);
        waitFor("reset", reset::isFinishing);
        // A reset finishes the screen and returns to login, and the login that follows with the
        // new password proves the change.
        assertEquals(LoginActivity.class, nextStarted(reset));
        assertTrue(logged("POST https://www.trade-portal.example/api/users/resetpwd") > 0);

        login(mobile, "newpass");
    }
}
