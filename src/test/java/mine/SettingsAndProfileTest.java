/*
 * Drives the settings, profile and company screens through Robolectric, using the register, login,
 * open, tap, type and waitFor helpers and the request log that the class inherits from AppRun.
 * Each test starts a screen and acts on its views. It then checks what the screen stored in
 * Params, which activity or service it started next, or which toast or dialog it showed. Tests
 * that need a session log in first. Several tests open the screen again afterwards, to show that a
 * change outlives the live view.
 */
package mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.prirarex.panyun.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;
import login.LoginActivity;
import login.ResetPassActivity;
import support.AppRun;
import utils.DownloadServices;
import utils.Params;

/** Settings, my profile and my company, through the app's screens against the backend stand-in. */
public class SettingsAndProfileTest extends AppRun {

    @Test
    public void changesThePasswordFromSettings() throws Exception {
        // A fresh account keeps the password change away from accounts other tests log in with;
        // register returns the mobile number that login takes.
        String mobile = register("first1");
        login(mobile, "first1");
        SettingActivity setting = open(SettingActivity.class);
        tap(setting, R.id.setting_modifypasslayout);
        // The settings row starts the reset screen with an intent, and that same intent is passed
        // to open, so the reset screen gets whatever extras settings put on it.
        Intent toReset = shadowOf(setting).getNextStartedActivity();
        ResetPassActivity reset = open(ResetPassActivity.class, toReset);
        type(reset, R.id.resetpass_pass, "second2");
        type(reset, R.id.resetpass_reputpass, "second2");
        tap(reset, R.id.resetpass_btn);
        // The reset screen finishes itself once the change succeeds, so polling isFinishing waits
        // for the server's answer.
        waitFor("password changed", reset::isFinishing);
        assertEquals(SettingActivity.class, nextStarted(reset));
        // Logging in again with the new password is what confirms the change took effect.
        login(mobile, "second2");
    }

    @Test
    public void entersAnInviteCodeOnce() throws Exception {
        // A new account starts with the invite row visible.
        login(register("invite1"), "invite1");
        SettingActivity setting = open(SettingActivity.class);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_modifyinvitecodelayout).getVisibility());
        tap(setting, R.id.setting_modifyinvitecodelayout);
        assertEquals(InviteCodeReputActivity.class, nextStarted(setting));

        InviteCodeReputActivity invite = open(InviteCodeReputActivity.class);
        // A two-character code is refused with the short-code toast and four characters are
        // accepted, so the minimum length lies between the two.
        type(invite, R.id.invitecode_edittext, "AB");
        tap(invite, R.id.invitecode_enter);
        assertEquals(invite.getString(R.string.errorshort_invite), toast());
        type(invite, R.id.invitecode_edittext, "ABCD");
        tap(invite, R.id.invitecode_enter);
        // Success shows up through the invite flag kept in Params, which turns to "1".
        waitFor("invite code saved", () -> "1".equals(Params.getInviteCodeFlag(invite)));
        assertEquals(SettingActivity.class, nextStarted(invite));
        // A newly opened settings screen hides the row, so a code can be entered only once.
        assertEquals(View.GONE, open(SettingActivity.class).findViewById(R.id.setting_modifyinvitecodelayout).getVisibility());
    }

    @Test
    public void pushSwitchStopsAndResumesPush() {
        // Push state is held both in Params and in the JPush library, so each toggle is checked in
        // both places.
        Context app = RuntimeEnvironment.getApplication();
        SettingActivity setting = open(SettingActivity.class);
        android.widget.CompoundButton push = (android.widget.CompoundButton) setting.findViewById(R.id.setting_infoswitch);
        // On a fresh install push starts switched on.
        assertTrue(push.isChecked());
        push.performClick();
        assertEquals("0", Params.getPushisopen(app));
        assertTrue(JPushInterface.isPushStopped(app));
        // A new settings instance reads the stored "0" and shows the switch off, so the state
        // persists beyond the live view.
        assertFalse(((android.widget.CompoundButton) open(SettingActivity.class).findViewById(R.id.setting_infoswitch)).isChecked());
        push.performClick();
        assertEquals("1", Params.getPushisopen(app));
        assertFalse(JPushInterface.isPushStopped(app));
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() {
        SettingActivity setting = open(SettingActivity.class);
        tap(setting, R.id.setting_versionlayout);
        // The version request is answered asynchronously, so the test polls until the update
        // AlertDialog is showing.
        waitFor("update offer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the offer starts DownloadServices rather than an activity, and the intent
        // carries the file address as the "url" extra.
        waitFor("download started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadServices.class.getName(), download.getComponent().getClassName());
        // logged counts the matching request entries, so a positive count shows that the version
        // endpoint was queried.
        assertTrue(logged("GET https://www.market.example/api/version/android") > 0);
        assertTrue(download.getStringExtra("url").startsWith("https://img.market.example/"));

        // Robolectric only records that the service was started and does not run it, so the
        // service is built and given the same intent by hand.
        DownloadServices service = Robolectric.buildService(DownloadServices.class, download).create().get();
        service.onStartCommand(download, 0, 1);
        String url = download.getStringExtra("url");
        // The expected file is named after the last url segment and sits in the app's external
        // files directory; an url ending in /app.apk gives app.apk there.
        File file = new File(service.getExternalFilesDir(null), url.substring(url.lastIndexOf('/') + 1));
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test waits until the service's notification with id 0 carries the completion ticker
        // text before it checks the file size.
        waitFor("download done", () -> shadowOf(notifications).getNotification(0) != null
                && "下载完成".equals(String.valueOf(shadowOf(notifications).getNotification(0).tickerText)));
        assertTrue(file.length() > 0);
    }

    @Test
    public void sameVersionSaysSo() {
        Context app = RuntimeEnvironment.getApplication();
        // Setting the installed versionName to 2.0 makes it match the version the server reports,
        // so the second check ends in the no-update toast.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.0";
        SettingActivity setting = open(SettingActivity.class);
        // failNext makes the next request to that path fail once, so the first tap shows the error
        // toast and the second tap gets a normal answer.
        failNext("/api/version/android");
        tap(setting, R.id.setting_versionlayout);
        waitForToast(setting.getString(R.string.error_tip));
        // The failure path must also close the loading dialog.
        assertNull("no loading dialog left", shownDialog());
        tap(setting, R.id.setting_versionlayout);
        waitForToast(setting.getString(R.string.no_update));
    }

    @Test
    public void recommendsTheAppAndLogsOut() throws Exception {
        // This account already exists in the backend data.
        login("13800000000", "123456");
        SettingActivity setting = open(SettingActivity.class);
        tap(setting, R.id.setting_recommend);
        // The recommend dialog's message holds both the share link and the logo picture address.
        assertTrue(dialogMessage().contains("http://www.market.example/#/foot/myNominate"));
        assertTrue(dialogMessage().contains("图片：http://www.market.example/img/mblogo.png"));
        // Dismissing the dialog here stops later dialog lookups from finding it.
        shownDialog().dismiss();

        tap(setting, R.id.setting_exitlogin_btn);
        // Logging out sets the login flag to "0" and sends the user to LoginActivity with the
        // ISHOMPAGETOLOGIN extra set.
        assertEquals("0", Params.getLoginFlag(setting));
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra(Params.ISHOMPAGETOLOGIN));
    }

    @Test
    public void editsTheProfileAndUploadsAnAvatar() throws Exception {
        String mobile = register("profile1");
        login(mobile, "profile1");
        PersonalDataActivity profile = open(PersonalDataActivity.class);
        TextView name = (TextView) profile.findViewById(R.id.personaldata_nickname);
        // The profile loads asynchronously; a new account's nickname is its mobile number, so
        // seeing it marks the load as done.
        waitFor("profile", () -> mobile.equals(name.getText().toString()));

        tap(profile, R.id.personaldata_modifynamelayout);
        // Each field is edited through an AlertDialog, and the latest dialog is fetched right
        // after the tap that opened it.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_edit)).setText("王经理");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(profile, R.id.personaldata_modifysexlayout);
        dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        // Position 1 is the second entry of the sex list, and the reopened profile must show that
        // choice.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(profile, R.id.personaldata_modifymaillayout);
        dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_edit)).setText("wang@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        new File("/sdcard").mkdirs(); // the phone's shared storage, where the screen keeps the picture by path
        tap(profile, R.id.personaldata_modifyheaderlayout);
        // The avatar row opens a popup, and its pic_btn asks the gallery for a picture.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pic_btn).performClick();
        // Two outside requests follow, the gallery pick answered with a content uri and then the
        // crop answered with the bitmap under "data"; the order matters because each answer call
        // takes the next pending request.
        answer(profile, new Intent().setData(Uri.parse("content://media/1")));
        Bitmap picture = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        answer(profile, new Intent().putExtra("data", picture));
        // The upload shows a loading dialog, and its closing marks the upload as finished.
        waitFor("avatar uploaded", () -> shownDialog() == null);

        tap(profile, R.id.personaldata_right);
        waitFor("profile saved", profile::isFinishing);
        assertEquals("王经理", Params.getUserName(profile));
        // The stored avatar is a server upload path, which shows the picture went through the
        // upload rather than being kept as the local file.
        assertTrue(Params.getUserImg(profile).startsWith("/upload/avatar/"));

        PersonalDataActivity again = open(PersonalDataActivity.class);
        // A second instance loads from the server again, so the name, sex and mail are checked
        // against what was saved and not against the edited views.
        waitFor("profile shown again", () -> "王经理".equals(((TextView) again.findViewById(R.id.personaldata_nickname)).getText().toString()));
        assertEquals("女", ((TextView) again.findViewById(R.id.personaldata_sex)).getText().toString());
        assertEquals("wang@example.com", ((TextView) again.findViewById(R.id.personaldata_mail)).getText().toString());
    }

    /** Answers the request the screen sent outside the app (gallery, crop) as that app would. */
    private static void answer(Activity a, Intent result) {
        // Takes the next recorded request for a result, so successive calls answer successive
        // requests.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, result);
    }

    @Test
    public void showsMyCertifiedCompanyOrNone() throws Exception {
        login("13800000000", "123456");
        CompanyAuthenticationActivity company = open(CompanyAuthenticationActivity.class);
        TextView name = (TextView) company.findViewById(R.id.companyauthentication_name);
        // The company name arrives asynchronously, and non-empty text marks it as loaded.
        waitFor("company", () -> name.getText().length() > 0);
        assertEquals("山西晋能煤业有限公司", name.getText().toString());

        // A freshly registered user has no certified company, so the no-auth view shows and the
        // certified layout stays hidden.
        login(register("nocomp1"), "nocomp1");
        CompanyAuthenticationActivity none = open(CompanyAuthenticationActivity.class);
        waitFor("not certified", () -> none.findViewById(R.id.companyauthentication_noauth).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.companyauthentication_isauthlayout).getVisibility());
    }
}
