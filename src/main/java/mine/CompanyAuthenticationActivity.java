/*
 * Loads the current user's company record from the server and shows it, or a not-authenticated
 * message when the reply carries no entity. onCreate shows a loading dialog and starts the GET
 * request, and both callbacks dismiss that dialog before anything else. The message text is set
 * from Params.getStep at startup, and the success callback decides whether that message or the
 * detail layout is visible. COMPANY_WHAT ties the request to its callback branch.
 */
package mine;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.prirarex.panyun.R;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.ExitAppliation;
import utils.LoadingImgUtil;
import utils.Params;
import utils.ToastTip;

/*
    企业认证信息
 */
public class CompanyAuthenticationActivity extends Activity{
    private ImageButton back_btn;
    private TextView titile_tv,noauth_tv,compoanyname_tv,jointime_tv,place_tv,tel_tv;
    private ImageView companylogo_img;
    private LinearLayout isauth_layout;
    /**
     * Request id used as a switch label in both callbacks, so it must remain a compile-time
     * constant.
     */
    private final int COMPANY_WHAT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.companyauthentication_layout);
        ExitAppliation.getInstance().addActivity(this);
        initView();
        // Shown before the request starts; dissDialog in onSuccess or onError closes it.
        DialogTool.showDialog(this, "");
        getCompanyData();
    }

    private void initView(){
        back_btn = (ImageButton) findViewById(R.id.title_left);
        titile_tv = (TextView) findViewById(R.id.title_center);
        noauth_tv = (TextView) findViewById(R.id.companyauthentication_noauth);
        isauth_layout = (LinearLayout) findViewById(R.id.companyauthentication_isauthlayout);
        companylogo_img = (ImageView) findViewById(R.id.companyauthentication_logo);
        compoanyname_tv = (TextView) findViewById(R.id.companyauthentication_name);
        jointime_tv = (TextView) findViewById(R.id.companyauthentication_jointime);
        place_tv = (TextView) findViewById(R.id.companyauthentication_place);
        tel_tv = (TextView) findViewById(R.id.companyauthentication_hotline);
        titile_tv.setText(getString(R.string.company_authentication));
        // Whether this text is visible is decided only by the server reply; it is filled in early
        // for the case where the company has no record.
        noauth_tv.setText(Params.getStep(this));
        back_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
    }

    private void getCompanyData(){
        String companyId = Params.getUserCompanyid(this);
        Log.i("id",companyId);
        RequestParams requestParams = new RequestParams();
        // The stored company id is the only request parameter.
        requestParams.put("companyId", companyId);
        AsyncHttpUtils.getInstence().getAsync(COMPANY_WHAT, "http://www.trade-portal.example/api/company/info", requestParams, asyncInterface);
    }
    AsyncInterface asyncInterface = new AsyncInterface() {

        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what) {
                case COMPANY_WHAT:
                    // Dismissed before parsing, so the dialog closes even when the reply cannot be
                    // read.
                    DialogTool.dissDialog();
                    Log.i("infomation", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        // optJSONObject gives null when entity is missing or not an object, which
                        // is treated below as the not-authenticated case.
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        if (code.equals("1")) {
                            if(entityObject == null){
                                noauth_tv.setVisibility(View.VISIBLE);
                                isauth_layout.setVisibility(View.GONE);
                            }else {
                                String name = entityObject.optString("name");
                                String logo = entityObject.optString("logo");
                                String jointime = entityObject.optString("jointime");
                                String place = entityObject.optString("place");
                                // The logo is a path relative to the image host and is appended to
                                // the host prefix; an empty logo leaves only the prefix.
                                LoadingImgUtil.loadimgAnimateOption2("http://img.trade-portal.example" + logo, companylogo_img);
                                compoanyname_tv.setText(name);
                                jointime_tv.setText(jointime);
                                place_tv.setText(place);
                            }
                        } else {
                            // Any code other than "1" shows the server message and leaves both
                            // views as the layout defined them.
                            ToastTip.showToast(CompanyAuthenticationActivity.this, message);
                        }
                    } catch (JSONException e) {
                        // Parse errors are only logged; the dialog is already gone, so the screen
                        // stays in its initial state.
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
                case COMPANY_WHAT:
                    DialogTool.dissDialog();
                    // A failed request also closes the dialog first, then shows a generic error
                    // toast; no retry is made.
                    ToastTip.showToast(CompanyAuthenticationActivity.this, getString(R.string.error_tip));
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onBackPressed() {
        // The extra finish() after the default back handling closes this activity as well.
        super.onBackPressed();
        finish();
    }
}
