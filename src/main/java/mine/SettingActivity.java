/*
 * Runs the settings screen: it wires click handlers for sharing, password reset, invite-code
 * entry, version check and logout, and a switch that stops or resumes push delivery and records
 * the choice in shared preferences. Logout clears the login flag and hands a tag set to mHandler,
 * which registers it with the push library; through mTagsCallback it re-posts the same set a
 * minute later on result code 6002 while a network is connected. The version check sends an async
 * GET, and onSuccess compares the returned version string with the installed one and keeps
 * downloadurl in a field. The dialog's update button then posts to handler_update, which starts
 * DownloadServices with that path appended to a fixed host.
 */
package mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.prirarex.panyun.R;

import java.util.LinkedHashSet;
import java.util.Set;

import login.LoginActivity;
import login.ResetPassActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.DownloadServices;
import utils.ExampleUtil;
import utils.ExitAppliation;
import utils.Params;
import utils.ToastTip;

/**
 * 设置界面
 *
 */
public class SettingActivity extends Activity {
    private RelativeLayout modifypass_layout, modifyinvitecode_layout, cache_layout, checkversion_layout;
    private ImageButton back_btn;
    private TextView cache_tv, version_tv, exitlogin_btn, titile_tv, recommend_tv;
    /**
     * Editor for the preferences file named by Params.JPUSH_ISOPEN; it is created in onCreate only
     * after initView, so the switch listener must not fire while initView runs.
     */
    private SharedPreferences.Editor editor;

    /**
     * Request code passed to getAsync and matched in onSuccess to route the version-check
     * response.
     */
    private final int CHECK_VERSION = 0;
    /**
     * Sent to ResetPassActivity under Params.PASSFLAG when the change-password row is tapped.
     */
    private String forgetpass_flag = "1";//忘记密码传1
    /**
     * Used as both the title link and the page link in showShare.
     */
    private String shareUrl = "http://www.market.example/#/foot/myNominate";//分享地址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        ExitAppliation.getInstance().addActivity(this);
        initView();
        SharedPreferences sharedPreferences = getSharedPreferences(Params.JPUSH_ISOPEN, MODE_PRIVATE);
        // The switch listener writes through this editor, which works only because that listener
        // fires on later user toggles, after this line has run.
        editor = sharedPreferences.edit();
    }

    private SwitchCompat switchCompat;

    private void initView() {
        back_btn = (ImageButton) findViewById(R.id.title_left);
        titile_tv = (TextView) findViewById(R.id.title_center);
        recommend_tv = (TextView) findViewById(R.id.setting_recommend);
        switchCompat = (SwitchCompat) findViewById(R.id.setting_infoswitch);
        cache_layout = (RelativeLayout) findViewById(R.id.setting_cachelayout);
        cache_tv = (TextView) findViewById(R.id.setting_cachesize);
        modifypass_layout = (RelativeLayout) findViewById(R.id.setting_modifypasslayout);
        modifyinvitecode_layout = (RelativeLayout) findViewById(R.id.setting_modifyinvitecodelayout);
        checkversion_layout = (RelativeLayout) findViewById(R.id.setting_versionlayout);
        version_tv = (TextView) findViewById(R.id.setting_version);
        exitlogin_btn = (TextView) findViewById(R.id.setting_exitlogin_btn);
        titile_tv.setText(getString(R.string.setting));
        // The same installed-version string is compared against the server's version in onSuccess.
        version_tv.setText(ExampleUtil.GetVersion(SettingActivity.this));
        back_btn.setOnClickListener(onClickListener);
        recommend_tv.setOnClickListener(onClickListener);
        modifypass_layout.setOnClickListener(onClickListener);
        exitlogin_btn.setOnClickListener(onClickListener);
        modifyinvitecode_layout.setOnClickListener(onClickListener);
        checkversion_layout.setOnClickListener(onClickListener);
        // Only the exact value "1" hides the row; any other stored value leaves it visible.
        if (Params.getInviteCodeFlag(SettingActivity.this).equals("1")) {//传1代表邀请码输入过了
            modifyinvitecode_layout.setVisibility(View.GONE);
        } else {
            modifyinvitecode_layout.setVisibility(View.VISIBLE);
        }
        // The initial switch state comes from the stored push flag, and only "1" counts as on.
        String pushopen = Params.getPushisopen(SettingActivity.this);
        if (pushopen.equals("1"))
            switchCompat.setChecked(true);
        else
            switchCompat.setChecked(false);
        // Attached last so the setChecked calls above do not call stopPush or resumePush or
        // rewrite the preference.
        switchCompat.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Splits a comma-separated tag string into an ordered set without duplicates, so "a,b,a" gives
     * a then b. It returns without sending anything if any piece fails
     * ExampleUtil.isValidTagAndAlias, and otherwise hands the whole set to mHandler for
     * registration on a later pass of the message loop.
     */
    private void releaseTag() {
        String tag_str = "";
        // The string "0" is treated as no tags and skips registration entirely.
        if (!tag_str.equals("0")) {
            String[] sArray = tag_str.split(",");
            Set<String> tagSet = new LinkedHashSet<String>();
            for (String sTagItme : sArray) {
                if (!ExampleUtil.isValidTagAndAlias(sTagItme)) {
                    return;
                }
                tagSet.add(sTagItme);
            }
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
        }
    }


    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each toggle changes push delivery and stores "1" or "0" under Params.JPUSH_OPENED;
            // commit writes synchronously before returning.
            if (isChecked) {
                JPushInterface.resumePush(getApplicationContext());
                editor.putString(Params.JPUSH_OPENED, "1");
                editor.commit();
            } else {
                JPushInterface.stopPush(getApplicationContext());
                editor.putString(Params.JPUSH_OPENED, "0");
                editor.commit();
            }
        }
    };
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All six listeners set in initView share this one object, so it dispatches by view
            // id.
            switch (v.getId()) {
                case R.id.title_left:
                    SettingActivity.this.finish();
                    break;
                case R.id.setting_recommend:
                    showShare();
                    break;
                case R.id.setting_modifypasslayout:
                    Intent resetpass_intent = new Intent(SettingActivity.this, ResetPassActivity.class);
                    resetpass_intent.putExtra(Params.PASSFLAG, forgetpass_flag);
                    startActivity(resetpass_intent);
                    break;
                case R.id.setting_modifyinvitecodelayout:
                    Intent invitecode_intent = new Intent(SettingActivity.this, InviteCodeReputActivity.class);
                    startActivity(invitecode_intent);
                    break;
                case R.id.setting_versionlayout:
                    // The loading dialog shown here is dismissed in asyncInterface, either in
                    // onError or in the CHECK_VERSION branch.
                    DialogTool.showDialog(SettingActivity.this, "");
                    checkVersion();
                    break;
                case R.id.setting_exitlogin_btn:
                    // Logging out writes "0" to the login flag, releases push tags, then opens
                    // LoginActivity with ISHOMPAGETOLOGIN set to "1"; this activity is not
                    // finished here.
                    SharedPreferences sharedPreferences_loginflag = getSharedPreferences(Params.LOGINFLAG, MODE_PRIVATE);
                    SharedPreferences.Editor editor_loginflag = sharedPreferences_loginflag.edit();
                    editor_loginflag.putString(Params.LOGINFLAG, "0");
                    editor_loginflag.commit();
                    releaseTag();
                    Intent homepage_intent = new Intent(SettingActivity.this, LoginActivity.class);
                    homepage_intent.putExtra(Params.ISHOMPAGETOLOGIN, "1");
                    startActivity(homepage_intent);
                    break;
            }
        }
    };
    /**
     * Message code shared by releaseTag, mTagsCallback and mHandler to request a tag registration;
     * the tag set travels in Message.obj.
     */
    private static final int MSG_SET_TAGS = 1002;
    //设置标签回调处理
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {


        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Only code 6002 is acted on, and every other result, success included, falls through.
            // Because the delayed message comes back through mHandler with this same callback, the
            // retry repeats each minute while that code keeps returning and a network is
            // connected.
            switch (code) {
                case 6002://这边在页面做超时处理
                    // 延迟 60 秒来调用 Handler 设置标签
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                    }
                    break;
            }
        }

    };

    //设置标签处理
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Registers the tags with a null alias; the unchecked cast relies on every
            // MSG_SET_TAGS message carrying a Set<String>.
            switch (msg.what) {
                case MSG_SET_TAGS:
                    JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // A back-key press closes the screen and reports the event as consumed; all other keys and
        // actions get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            SettingActivity.this.finish();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    //显示分享对话框
    private void showShare() {

        // ShareSDK is initialized before the OnekeyShare dialog is built, and a fresh dialog is
        // built on each tap of the recommend entry.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle(getResources().getString(R.string.share_introtitle));
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl(shareUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(getResources().getString(R.string.share_introcontent));

        // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-in支持此字段
        oks.setImageUrl("http://www.market.example/img/mblogo.png");

        // The target link is the same shareUrl used for the title link above.
        oks.setUrl(shareUrl);
        // 启动分享GUI
        oks.show(this);
    }

    /**
     * Written by the version-check onSuccess and read later by handler_update, so it holds the
     * path from the most recent response that had an entity.
     */
    private String downloadurl;


    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onError(int what, int statucode) {
            // Any failed request clears the loading dialog and shows the generic error toast.
            DialogTool.dissDialog();
            ToastTip.showToast(SettingActivity.this, getString(R.string.error_tip));
        }

        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            // Only CHECK_VERSION is handled; another request code would leave the loading dialog
            // open.
            switch (what) {
                case CHECK_VERSION:
                    DialogTool.dissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        jsonObject.optString("code");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        // When there is no entity object, nothing is shown after the loading
                        // dialog closes.
                        if (entityObject != null) {
                            String version = entityObject.optString("version");//版本号
                            downloadurl = entityObject.optString("downloadurl");//下载地址
                            String remark = entityObject.optString("remark");//升级备注
                            String publishtime = entityObject.optString("publishtime");//发布时间
                            String currentversion = ExampleUtil.GetVersion(SettingActivity.this);
                            // This is plain string equality, so server "1.2" against installed
                            // "1.2.0" counts as different and opens the update prompt.
                            if (version.equals(currentversion)) {
                                ToastTip.showToast(SettingActivity.this, getString(R.string.no_update));
                            } else {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                                builder.setTitle("发现新版本，是否更新？");
                                // The dialog body is the publish time, a line break, then the
                                // remark.
                                builder.setMessage(publishtime + "\n" + remark);
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }

                                });
                                builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Posts an empty message so the download is started from
                                        // handler_update, outside the dialog callback.
                                        handler_update.obtainMessage().sendToTarget();
                                    }

                                });
                                builder.create();
                                builder.show();
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON only logs the stack trace; the loading dialog was already
                        // dismissed above.
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };


    /**
     * Starts DownloadServices with the full URL under "url" and the notification id under
     * "notifyId"; handler_update always passes 0 as the id.
     */
    public void startDownloadService(int notifyId, String url) {
        Intent intent = new Intent(this, DownloadServices.class);
        intent.putExtra("url", url);
        intent.putExtra("notifyId", notifyId);
        startService(intent);
    }

    private void checkVersion() {
        // The response arrives in asyncInterface with what set to CHECK_VERSION.
        AsyncHttpUtils.getInstence().getAsync(CHECK_VERSION, "https://www.market.example/api/version/android", asyncInterface);
    }

    private Handler handler_update = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The stored path is appended with no separator added, so a path of "/app.apk" yields
            // the host followed by "/app.apk".
            startDownloadService(0, "https://img.market.example" + downloadurl);
        }
    };

}
