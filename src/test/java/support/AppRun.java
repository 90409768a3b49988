package support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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

    /**
     * Polls the backend's http port before any test of a subclass runs: up to 102 tries 200 ms
     * apart, about 20 s in all. The last connection error is rethrown.
     */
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

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views can be found and clicked at once.
     */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Lets the main looper run until the condition holds (network replies arrive on other threads). */
    public static void waitFor(String what, BooleanSupplier done) {
        // Deadline 15 s. The condition is checked after each idle, so one last check still happens
        // once time is up; fail() ends the test with an AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // The sleep lets the HTTP threads get on before the next idle.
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
        // Runs what the click posted to the main looper; work on other threads still needs
        // waitFor.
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
        // The latest dialog may already be dismissed; it counts only while showing.
        return d != null && d.isShowing() ? d : null;
    }

    /** The text of the shown dialog's message view. */
    public static String dialogMessage() {
        Dialog d = shownDialog();
        // Null when no dialog is showing or it has no android.R.id.message view, as with a custom
        // layout.
        TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    public static Class<?> nextStarted(Activity a) {
        // getNextStartedActivity takes the intent off the queue, so each call answers the next
        // start, or null when none is left.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // Needs an explicit component; an unknown class name fails the test.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the login screen; the screen finishes when the backend accepts. */
    public static void login(String mobile, String password) {
        LoginActivity login = open(LoginActivity.class);
        // The form is filled and sent only after a login token is stored under XBMT_COOKIE.
        waitFor("login token", () -> login.getSharedPreferences(utils.Params.XBMT_COOKIE, 0).getString(utils.Params.LOGIN_TOKEN, null) != null);
        type(login, com.prirarex.panyun.R.id.login_phone, mobile);
        type(login, com.prirarex.panyun.R.id.login_pass, password);
        tap(login, com.prirarex.panyun.R.id.login_btn);
        waitFor("login", login::isFinishing);
        // The stored login flag must read "1" once the screen has finished.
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
        // A click toggles the box, so this relies on it starting unchecked; the tap below idles
        // for both.
        register.findViewById(com.prirarex.panyun.R.id.register_checkbox).performClick();
        tap(register, com.prirarex.panyun.R.id.register_btn);
        waitFor("registered", register::isFinishing);
        return mobile;
    }

    public static String newMobile() {
        // Eleven digits: "139" and eight zero-padded ones, e.g. 4217 gives "13900004217". Random,
        // so runs rarely hit an existing account.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Taps the screen's send-code button and reads the code the stand-in sent. */
    public static String sendCode(Activity a, int sendButton, String mobile) throws Exception {
        // Drops earlier toasts so an old send-code toast cannot end the wait.
        ShadowToast.reset();
        tap(a, sendButton);
        waitForToast("验证码已发送");
        return smsCode(mobile);
    }

    /** The stand-in can't send SMS: it prints each code on its log, where a tester reads it. */
    public static String smsCode(String mobile) throws Exception {
        String prefix = "SMS code for " + mobile + ": ";
        String code = null;
        // Rereads the whole log up to 100 times, 100 ms apart (about 10 s); the last matching line
        // wins, so a resent code replaces the first.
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

    /**
     * A finger on a pull-to-refresh layout: its content scrolled to the top and dragged down (reload), or its list
     * scrolled to its end and dragged up (load the next page).
     */
    public static void pull(View layout, boolean down) {
        View content = ((PullToRefreshLayout) layout).getPullableView();
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            // On an empty list this selects -1, which the wait below accepts.
            list.setSelection(down ? 0 : list.getCount() - 1);
            waitFor("the list's end shown", () -> list.getCount() == 0
                    || (down ? list.getFirstVisiblePosition() == 0 : list.getLastVisiblePosition() == list.getCount() - 1));
        } else if (down) {
            content.scrollTo(0, 0);
        }
        float x = layout.getWidth() / 2f;
        float y = layout.getHeight() / 2f;
        // 150 dp, e.g. 300 px at density 2, well past the layout's 80 dp trigger; negative for an
        // upward pull.
        float step = (down ? 1 : -1) * 150 * layout.getResources().getDisplayMetrics().density;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The first move, a fifth of the way (30 dp), passes the touch slop so the drag starts;
        // the second reaches the full distance, and UP at the same y releases there.
        float[] ys = {y, y + step / 5, y + step, y + step};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < actions.length; i++) {
            // All events share down time t and come 10 ms apart.
            MotionEvent e = MotionEvent.obtain(t, t + 10 * i, actions[i], x, ys[i], 0);
            layout.dispatchTouchEvent(e);
            // Recycled events go back to the pool and must not be used afterwards.
            e.recycle();
        }
        // Runs main-looper work that the release posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list in the pull layout of the fragment with that id (my products' and my requests' tabs). */
    public static ListView listOf(FragmentActivity a, int fragment) {
        View root = a.getSupportFragmentManager().findFragmentById(fragment).getView();
        View pull = root.findViewById(com.prirarex.panyun.R.id.myproduct_refreshlayout);
        // The products tab's layout id, else the requests tab's; a fragment with neither gives a
        // NullPointerException.
        if (pull == null) pull = root.findViewById(com.prirarex.panyun.R.id.mybuyfragment_refreshlayout);
        return (ListView) ((PullToRefreshLayout) pull).getPullableView();
    }

    /**
     * A date of the seed as the stand-in serves it: moved forward by the whole months that its log names, in the
     * date's own form (e.g. "yyyy-MM-dd", "MM月dd日", "M").
     */
    public static String seedDate(String form, String date) {
        try {
            // Takes the fifth word of the first line starting "seed dates moved by ", e.g. "seed
            // dates moved by 3 ..." gives 3; no such line fails the test.
            String moved = Files.readAllLines(Paths.get("target/backend.log"), StandardCharsets.UTF_8).stream()
                    .filter(l -> l.startsWith("seed dates moved by ")).findFirst().get().split(" ")[4];
            SimpleDateFormat f = new SimpleDateFormat(form);
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(date));
            // Whole months; the day is clamped to the month's last day, and with form "M" a year
            // wrap shows only in the month, e.g. "11" moved by 3 gives "2".
            c.add(Calendar.MONTH, Integer.parseInt(moved));
            return f.format(c.getTime());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in answers the next request for that path (e.g. "/api/store/products/list") with 503. */
    public static void failNext(String path) {
        try {
            // The path goes into the query unencoded, so one holding & or # is cut short; a
            // non-2xx answer throws and fails the test.
            new java.net.URL("http://127.0.0.1/stub/fail?path=" + path).openStream().close();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** How many requests for that path the stand-in has answered so far (its log, one line a request). */
    public static long logged(String path) {
        try {
            // A line counts when the path is followed by " ->" (no query) or "?" (a query), so
            // 503s and errors count as answered; matching is by substring.
            return Files.readAllLines(Paths.get("target/backend.log"), StandardCharsets.UTF_8).stream()
                    .filter(l -> l.contains(path + " ->") || l.contains(path + "?")).count();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
