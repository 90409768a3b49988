package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import login.LoginActivity;
import login.RegisterActivity;

/** Runs the app's screens against the backend stand-in that the test command started on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    @BeforeClass
    public static void backendUp() throws Exception {
        for (int i = 0; ; i++) {
            try (Socket s = new Socket("127.0.0.1", 80)) {
                return;
            } catch (Exception e) {
                if (i > 100) throw e;
                Thread.sleep(200);
            }
        }
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Lets the main looper run until the condition holds (network replies arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    public static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The text of the shown dialog's message view. */
    public static String dialogMessage() {
        Dialog d = shownDialog();
        TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    public static Class<?> nextStarted(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the login screen; the screen finishes when the backend accepts. */
    public static void login(String mobile, String password) {
        LoginActivity login = open(LoginActivity.class);
        waitFor("login token", () -> login.getSharedPreferences(utils.Params.XBMT_COOKIE, 0).getString(utils.Params.LOGIN_TOKEN, null) != null);
        type(login, com.prirarex.panyun.R.id.login_phone, mobile);
        type(login, com.prirarex.panyun.R.id.login_pass, password);
        tap(login, com.prirarex.panyun.R.id.login_btn);
        waitFor("login", login::isFinishing);
        assertEquals("1", utils.Params.getLoginFlag(login));
    }

    /** Registers a new account through the register screen and answers its mobile. */
    public static String register(String password) throws Exception {
        String mobile = newMobile();
        RegisterActivity register = open(RegisterActivity.class);
        type(register, com.prirarex.panyun.R.id.register_phone, mobile);
        type(register, com.prirarex.panyun.R.id.register_verificationcode,
                sendCode(register, com.prirarex.panyun.R.id.register_verificationcodesned, mobile));
        type(register, com.prirarex.panyun.R.id.register_pass, password);
        register.findViewById(com.prirarex.panyun.R.id.register_checkbox).performClick();
        tap(register, com.prirarex.panyun.R.id.register_btn);
        waitFor("registered", register::isFinishing);
        return mobile;
    }

    public static String newMobile() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Taps the screen's send-code button and reads the code the stand-in sent. */
    public static String sendCode(Activity a, int sendButton, String mobile) throws Exception {
        ShadowToast.reset();
        tap(a, sendButton);
        waitForToast("验证码已发送");
        return smsCode(mobile);
    }

    /** The stand-in can't send SMS: it prints each code on its log, where a tester reads it. */
    public static String smsCode(String mobile) throws Exception {
        String prefix = "SMS code for " + mobile + ": ";
        String code = null;
        for (int i = 0; i < 100 && code == null; i++) {
            List<String> lines = Files.readAllLines(Paths.get("target/backend.log"), StandardCharsets.UTF_8);
            for (String line : lines) {
                if (line.startsWith(prefix)) code = line.substring(prefix.length()).trim();
            }
            if (code == null) Thread.sleep(100);
        }
        if (code == null) fail("no SMS code logged for " + mobile);
        return code;
    }

    /** A finger drag on a pull-to-refresh layout: down from the top (refresh) or up from the bottom (load more). */
    public static void pull(android.view.View layout, boolean down) {
        float x = layout.getWidth() / 2f, from = layout.getHeight() / 2f;
        float step = (down ? 1 : -1) * 150 * layout.getResources().getDisplayMetrics().density;
        long t = android.os.SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, x, from + step / 5, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, x, from + step, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, x, from + step, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls a list to its last row, as a finger would before pulling up for more. */
    public static void scrollToEnd(android.widget.AbsListView list) {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(list.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(list.getHeight(), android.view.View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** How many requests for that path the stand-in has answered so far (its log, one line a request). */
    public static long logged(String path) {
        try {
            return Files.readAllLines(Paths.get("target/backend.log"), StandardCharsets.UTF_8).stream()
                    .filter(l -> l.contains(path + " ->") || l.contains(path + "?")).count();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
