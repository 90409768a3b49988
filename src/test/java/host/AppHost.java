package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's host for the README's start command: runs the app in Robolectric as a person uses a phone.
 * Starts the backend stand-in, launches the launcher activity, then reads commands from standard input, one a
 * line, and prints the screen after each: tap ID [ROW] (ROW of a list, grid or spinner), type ID[#ROW] TEXT,
 * pull ID up|down (a list's pull layout), back, open CLASS [KEY=VALUE ...], wait, shot FILE.png, pick FILE.png
 * (answers a request the app sent outside itself, e.g. to the gallery or the cropper, with that picture), quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * Kept index-aligned with stack: requests.get(i) is the intent that started stack entry i for
     * a result, or null.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> requests = new ArrayList<>();
    private Toast lastToast;
    /**
     * The last for-result request that went to an implicit intent. pick answers it once, then it
     * is cleared.
     */
    private Intent outside;

    public static void main(String[] args) throws Exception {
        // The backend runs as its own process on the same classpath, with its log in
        // target/backend.log.
        Process backend = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "stubserver.BackendServer", "stubs/server/seed.json", "target/stub-server.p12", "changeit")
                .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
        new File("/sdcard").mkdirs(); // the phone's shared storage, which the app names by path
        // The fixed 1.5 s pause is all the time the backend gets before the app starts sending
        // requests.
        Thread.sleep(1500);
        // The hook also runs on the System.exit calls here and in settle, so the backend process
        // ends with the host.
        Runtime.getRuntime().addShutdownHook(new Thread(backend::destroy));
        // Running through JUnit lets the Robolectric runner set up the Android environment before
        // run starts. The exit code is 0 only when it passed.
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch, null);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        print();
        String line;
        while ((line = in.readLine()) != null) {
            // At most 3 parts: command, id, rest. A blank line is skipped. A failing command is
            // printed as "! …", and the screen is still settled and printed.
            String[] w = line.trim().split("\\s+", 3);
            try {
                if (w[0].isEmpty()) continue;
                if (w[0].equals("quit")) break;
                command(w, line.trim());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            print();
        }
    }

    private void command(String[] w, String line) throws Exception {
        View root = screen();
        switch (w[0]) {
            case "tap": {
                // row stays -1 when not given. For a view that is not a list, a row above 0 picks
                // the row-th view with that id, for example the same id repeated inside list rows.
                int row = w.length > 2 ? Integer.parseInt(w[2]) : -1;
                View v = find(root, w[1], v0 -> !(v0 instanceof AdapterView) && row > 0 ? row : 0);
                if (v == null) throw new IllegalArgumentException("no view " + w[1]);
                if (v instanceof AbsSpinner && row >= 0) {
                    ((AbsSpinner) v).setSelection(row); // the row picked from the spinner's drop-down
                } else if (v instanceof AdapterView && row >= 0) {
                    AdapterView<?> list = (AdapterView<?>) v;
                    // Children are numbered from the first visible position, so an off-screen row
                    // is clicked with a null child view.
                    View child = list.getChildAt(row - list.getFirstVisiblePosition());
                    list.performItemClick(child, row, list.getItemIdAtPosition(row));
                } else if (!v.isEnabled()) {
                    throw new IllegalStateException(w[1] + " is disabled"); // a finger's tap does nothing
                } else {
                    v.performClick();
                }
                break;
            }
            case "type": {
                // Splits the raw line again so TEXT keeps its inner spaces. With no TEXT the field
                // is cleared. A non-EditText id throws a ClassCastException, which is printed.
                String[] t = line.split("\\s+", 3);
                String[] id = t[1].split("#", 2); // ID#ROW: the ROW-th field with that id
                View v = find(root, id[0], v0 -> id.length > 1 ? Integer.parseInt(id[1]) : 0);
                if (v == null) throw new IllegalArgumentException("no view " + t[1]);
                ((EditText) v).setText(t.length > 2 ? t[2] : "");
                break;
            }
            case "back": {
                // A showing dialog takes back first; otherwise the top activity gets a full
                // down-and-up key pair.
                Dialog d = dialog();
                if (d != null) {
                    d.onBackPressed();
                } else {
                    Activity a = top();
                    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            }
            case "open": {
                String[] t = line.split("\\s+");
                // Extras are always strings. A pair without "=" makes substring throw, and the
                // command is reported as an error.
                Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), activity(t[1])));
                for (int i = 2; i < t.length; i++) {
                    int eq = t[i].indexOf('=');
                    intent.putExtra(t[i].substring(0, eq), t[i].substring(eq + 1));
                }
                start(intent, null);
                break;
            }
            case "pick": {
                byte[] png = java.nio.file.Files.readAllBytes(new File(w[1]).toPath());
                Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
                Intent request = outside;
                outside = null;
                // The result carries both a file Uri and the decoded bitmap under "data".
                shadowOf(top()).receiveResult(request, Activity.RESULT_OK,
                        new Intent().setData(Uri.fromFile(new File(w[1]))).putExtra("data", picture));
                break;
            }
            case "pull":
                // Only "down" pulls down; any other word, or none, pulls up.
                support.AppRun.pull(find(root, w[1], v0 -> 0), w.length > 2 && w[2].equals("down"));
                break;
            case "wait":
                // Thirty 100 ms rounds, about 3 s, let replies from background threads reach the
                // main looper.
                for (int i = 0; i < 30; i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                break;
            case "shot": {
                View v = root.getRootView();
                // Sizes are clamped to 1 because createBitmap rejects a zero width or height.
                Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
                v.draw(new Canvas(b));
                try (FileOutputStream out = new FileOutputStream(w[1])) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + w[1]);
                break;
            }
            default:
                throw new IllegalArgumentException("commands: tap ID [ROW], type ID[#ROW] TEXT, pull ID up|down, back, open CLASS [K=V ...], wait, shot FILE.png, pick FILE.png, quit");
        }
    }

    /** Lets the looper run, then follows what the app did: started activities and services, finished activities. */
    private void settle() throws Exception {
        // Each round idles, then handles at most one started activity and one service, and stops
        // early when nothing changed. A chain longer than 20 steps is finished by the next
        // command's settle.
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = false;
            Application app = RuntimeEnvironment.getApplication();
            if (!stack.isEmpty()) {
                ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
                // An intent with no component leaves the app, for example to the gallery. A plain
                // startActivity reports request code -1, so only for-result requests are kept for
                // pick.
                if (next != null && next.intent.getComponent() == null) {
                    System.out.println("(outside the app: " + next.intent + ")");
                    if (next.requestCode >= 0) outside = next.intent;
                    changed = true;
                } else if (next != null) {
                    start(next.intent, next.requestCode >= 0 ? top() : null);
                    changed = true;
                }
            }
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                Class<? extends Service> cls = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                System.out.println("(service " + cls.getName() + " started: " + service.getExtras() + ")");
                // A service is only created and given one start command; it is never destroyed
                // here.
                Robolectric.buildService(cls, service).create().startCommand(0, 1);
                changed = true;
            }
            // Scanning from the top keeps the lower indexes valid after a removal. Removing from
            // both lists at once keeps them aligned. Only the old top was resumed, so only it is
            // paused. Its result goes to the entry just below, which is restarted if it became the
            // top.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity a = stack.get(i).get();
                if (a.isFinishing()) {
                    ActivityController<? extends Activity> c = stack.remove(i);
                    Intent request = requests.remove(i);
                    if (i == stack.size()) c.pause();
                    c.stop().destroy();
                    if (i > 0 && request != null) {
                        shadowOf(stack.get(i - 1).get()).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                    }
                    if (i == stack.size() && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                    changed = true;
                }
            }
            // An empty stack means the app finished itself, so the host exits and the shutdown
            // hook stops the backend.
            if (stack.isEmpty()) {
                System.out.println("(the app has closed)");
                System.exit(0);
            }
            if (!changed) return;
        }
    }

    /**
     * The previous top is paused and stopped first, so only the top is ever resumed, which settle
     * relies on. The request is recorded before setup so it is aligned even if the activity
     * finishes at once.
     */
    private void start(Intent intent, Activity forResult) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        requests.add(forResult != null ? intent : null);
        c.setup();
    }

    /**
     * Takes a full class name or a suffix after a dot; the first declared match wins.
     */
    private String activity(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.equals(name) || info.name.endsWith("." + name)) return info.name;
        }
        throw new IllegalArgumentException("no declared activity " + name);
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /**
     * Commands and output go to what the user sees on top: a showing dialog, else a showing popup,
     * else the top activity.
     */
    private View screen() {
        Dialog d = dialog();
        if (d != null) return d.getWindow().getDecorView();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (p != null && p.isShowing()) return p.getContentView();
        return top().getWindow().getDecorView();
    }

    interface Nth { int of(View v); }

    /**
     * nth is 0-based and counts visible views with that id in tree order, parent before children.
     * Returns null when there are fewer matches.
     */
    private View find(View root, String name, Nth nth) {
        List<View> all = new ArrayList<>();
        collect(root, all);
        int seen = 0;
        for (View v : all) {
            if (name.equals(idName(v)) && seen++ == nth.of(v)) return v;
        }
        return null;
    }

    /**
     * Hidden or gone subtrees are skipped, so their views can't be found or tapped.
     */
    private void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /**
     * An id with no resource entry name counts as no id.
     */
    private String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    private void print() {
        Toast t = ShadowToast.getLatestToast();
        // A toast is printed once, when a new one appears.
        if (t != null && t != lastToast) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        lastToast = t;
        Dialog d = dialog();
        System.out.println("== " + top().getClass().getName() + (d != null ? " [dialog]" : screen() != top().getWindow().getDecorView() ? " [popup]" : ""));
        dump(screen(), 0);
        System.out.println("--");
        System.out.flush();
    }

    private void dump(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = idName(v);
        String text = null;
        if (v instanceof CompoundButton) {
            text = "\"" + ((TextView) v).getText() + "\" " + (((CompoundButton) v).isChecked() ? "[x]" : "[ ]");
        } else if (v instanceof TextView) {
            TextView tv = (TextView) v;
            // An empty field shows its hint instead, if it has one.
            text = tv.getText().length() > 0 || tv.getHint() == null ? "\"" + tv.getText() + "\"" : "hint \"" + tv.getHint() + "\"";
        }
        // Only views with an id or non-empty text get a line. Unnamed containers add no indent.
        boolean shown = id != null || (text != null && ((TextView) v).getText().length() > 0);
        if (shown) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < depth; i++) sb.append("  ");
            sb.append(id != null ? id : "-").append(' ').append(v.getClass().getSimpleName());
            if (v instanceof AdapterView) sb.append(" rows=").append(((AdapterView<?>) v).getCount());
            if (text != null) sb.append(' ').append(text.replace('\n', ' '));
            System.out.println(sb);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Row numbers are adapter positions: the first visible position plus the child
                // index.
                if (v instanceof AdapterView) System.out.println(indent(depth + 1) + "[row " + (((AdapterView<?>) v).getFirstVisiblePosition() + i) + "]");
                dump(g.getChildAt(i), depth + (shown ? 1 : 0) + (v instanceof AdapterView ? 1 : 0));
            }
        }
    }

    private static String indent(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append("  ");
        return sb.toString();
    }
}
