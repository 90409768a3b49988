/*
 * Lets the user submit a promo code for their account. The confirm button checks that the entered
 * code has at least four characters, then posts it together with the stored mobile number. A
 * response whose code is "1" stores a flag in shared preferences, opens the settings screen and
 * toasts the server message. Any other code shows that message in an error dialog. The title-bar
 * back button and the hardware back key both just finish the screen.
 */
package mine;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.prirarex.panyun.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.ErrorDialog;
import utils.ExitAppliation;
import utils.Params;
import utils.ToastTip;

public class InviteCodeReputActivity extends Activity {

	private MaterialEditText editText;
	private TextView title_tv;
	private ImageButton back_btn;
	private Button sure_btn;
	/**
	 * Request tag passed to postAsync and matched again in the callbacks, so a response is routed
	 * to the branch for this request.
	 */
	private final int INVITECODE_WHAT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitecode_layout);
		ExitAppliation.getInstance().addActivity(this);
		initView();
	}

	/**
	 * One listener serves both the back and the confirm button and branches on the clicked view's
	 * id; initView attaches it to both.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.invitecode_enter:
				postInviteCode();
				break;
			}
		}
	};

	private void initView() {
		editText = (MaterialEditText) findViewById(R.id.invitecode_edittext);
		title_tv = (TextView) findViewById(R.id.title_center);
		back_btn = (ImageButton) findViewById(R.id.title_left);
		sure_btn = (Button) findViewById(R.id.invitecode_enter);

		title_tv.setText(getResources().getString(R.string.modify_invite));
		editText.setPrimaryColor(getResources().getColor(R.color.titileColor));
		back_btn.setOnClickListener(onClickListener);
		sure_btn.setOnClickListener(onClickListener);
	}

	private void postInviteCode() {
		String inviteCode = editText.getText().toString();
		// The stored mobile number is sent as the UserName field, so the code is applied to the
		// signed-in account.
		String userphone = Params.getUserMobile(this);
		// Short codes never reach the server: "abc" only shows the too-short toast, while "abcd"
		// is posted.
		if (inviteCode.length() >= 4) {
			RequestParams requestParams = new RequestParams();
			requestParams.put("UserName", userphone);
			requestParams.put("PromoCode", inviteCode);
			AsyncHttpUtils.getInstence().postAsync(this, INVITECODE_WHAT,
					"http://www.tradehub.example/api/users/updatepromocode",
					requestParams, asyncInterface);
		} else {
			ToastTip.showToast(this, getString(R.string.errorshort_invite));
		}
	}

	AsyncInterface asyncInterface = new AsyncInterface() {
		@Override
		public void onSuccess(int what, String result, Header[] headers) {
			switch (what) {
			case INVITECODE_WHAT:
				try {
					// A body that is not valid JSON lands in the catch below, which only prints
					// the stack trace, so the user sees no feedback.
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.optString("code");
					String message = jsonObject.optString("message");
					// optString returns an empty string for a missing key, so a response without a
					// code takes the error-dialog branch.
					if (code.equals("1")) {
						// The preferences file and the key inside it share the same name, and the
						// stored value is the string "1".
						SharedPreferences sharedPreferences_invitecodeflag = getSharedPreferences(
								Params.INVITECODEFLAG, Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor_invitecodeflag = sharedPreferences_invitecodeflag
								.edit();
						editor_invitecodeflag.putString(Params.INVITECODEFLAG, "1");
						// commit writes synchronously, so the flag is saved before the settings
						// screen starts.
						editor_invitecodeflag.commit();
						Intent setting_intent = new Intent(
								InviteCodeReputActivity.this,
								SettingActivity.class);
						startActivity(setting_intent);
						ToastTip.showToast(InviteCodeReputActivity.this,
								message);
					} else {
						ErrorDialog.showDialog(InviteCodeReputActivity.this,
								message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}

		@Override
		public void onError(int what, int statucode) {
			switch (what) {
			case INVITECODE_WHAT:
				ToastTip.showToast(InviteCodeReputActivity.this,
						getString(R.string.error_tip));
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key's down event is consumed here and the screen is finished; other keys keep
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}
}
