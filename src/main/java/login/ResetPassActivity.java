/*
 * Lets a user set a new password: the two entered passwords are checked locally, then the mobile
 * number and an MD5 hash of the password are posted asynchronously, and the reply decides where
 * the user goes next. The passflag extra read in onCreate is used only after a successful reply,
 * opening the login screen for "0" and the settings screen for any other value. The request and
 * its callbacks are matched by the resetpass_what id.
 */
package login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import mine.SettingActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.EncryptUtils;
import utils.ErrorDialog;
import utils.ExitAppliation;
import utils.Params;
import utils.ToastTip;

/**
 * 
 *	重置密码
 */
public class ResetPassActivity extends Activity {
	
	private TextView title_tv,complete_btn;
	private ImageButton back_btn;
	private EditText pass_edit,reputpass_edit;
	/**
	 * Request id passed to postAsync and matched in both callbacks; switch labels need a
	 * compile-time constant, so it has to stay final.
	 */
	private final int resetpass_what = 0;
	private Intent intent;
	/**
	 * Read once in onCreate and compared with "0" only after a successful reset, to pick the next
	 * screen.
	 */
	private String get_passflag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpass_layout);
		ExitAppliation.getInstance().addActivity(this);
		intent = getIntent();
		get_passflag = intent.getStringExtra(Params.PASSFLAG);
		initView();
	}
	
	private void initView(){
		title_tv = (TextView) findViewById(R.id.title_center);
		back_btn = (ImageButton) findViewById(R.id.title_left);
		pass_edit = (EditText) findViewById(R.id.resetpass_pass);
		reputpass_edit = (EditText) findViewById(R.id.resetpass_reputpass);
		complete_btn = (TextView) findViewById(R.id.resetpass_btn);
		title_tv.setText(getString(R.string.resetpass_title));
		back_btn.setOnClickListener(onClickListener);
		complete_btn.setOnClickListener(onClickListener);
	}
	
	View.OnClickListener  onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:	//返回
				finish();
				break;
			case R.id.resetpass_btn:	//完成
				modifyComplete();
				break;
			default:
				break;
			}
			
		}
	};
	
	
	
	/**
	 * Both fields are checked before any network call. Equal text of at least 6 characters sends
	 * the request, equal but shorter text shows the short-password toast, and any mismatch shows
	 * the mismatch toast whatever the length; for example "abc12" typed twice has length 5 and
	 * only shows the short-password message.
	 */
	private void modifyComplete(){
		String pass = pass_edit.getText().toString();
		String reput_pass = reputpass_edit.getText().toString();
		if(pass.equals(reput_pass) && pass.length() >= 6){
			RequestParams requestParams = new RequestParams();
			
			String mobile;
			// A mobile number passed in by the starting screen wins; without it the stored user
			// mobile from Params is used.
			if(intent.getStringExtra(Params.PASSMOBULE) != null){
				mobile = intent.getStringExtra(Params.PASSMOBULE);
			}else{
				mobile = Params.getUserMobile(this);
			}
			
			requestParams.put("Mobile", mobile);
			// Only the MD5 hash from EncryptUtils is sent, never the typed password text.
			requestParams.put("NewPwd", EncryptUtils.md5Encode(pass));
			AsyncHttpUtils.getInstence().postAsync(resetpass_what, "https://www.trade-portal.example/api/users/resetpwd", requestParams, asyncInterface);
		}else if(pass.equals(reput_pass) && pass.length() < 6){
			ToastTip.showToast(this, getString(R.string.errorshort_password));
		}else
			ToastTip.showToast(this, getString(R.string.error_pass));
	}
	
	AsyncInterface asyncInterface = new AsyncInterface() {
		
		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			switch (what) {
			case resetpass_what:
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					// Only code "1" counts as success; any other code shows the server message in
					// an error dialog and keeps this screen open for another try.
					if(code.equals("1")){
						/*passflag为"0"时跳转登录界面，否则跳转设置界面*/
						if(get_passflag.equals("0")){
							Intent login_intent = new Intent(ResetPassActivity.this,LoginActivity.class);
							login_intent.putExtra(Params.OVER_PASSFLAG, "0");
							login_intent.putExtra(Params.ISHOMPAGETOLOGIN, "1");
							startActivity(login_intent);
							finish();
						}else{
							Intent setting_intent = new Intent(ResetPassActivity.this,SettingActivity.class);
							startActivity(setting_intent);
							finish();
						}
						// finish() only asks the activity to close, so this toast still runs after
						// the navigation above.
						ToastTip.showToast(ResetPassActivity.this,message);
					}else{
						ErrorDialog.showDialog(ResetPassActivity.this,message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
			
		}
		
		@Override
		public void onError(int what, int statucode) {
			switch (what) {
			case resetpass_what:
				// A failed request shows a generic error toast; the typed passwords remain so the
				// user can retry.
				ToastTip.showToast(ResetPassActivity.this,getString(R.string.error_tip));
				break;
			default:
				break;
			}
			
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen on key-down and consumes the event, so the default
		// handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}else
			return super.onKeyDown(keyCode, event);
	}
	
	
}
