/*
 * Shows and edits the signed-in user's profile: nickname, gender, email and avatar. onCreate loads
 * the profile with a GET keyed by the stored mobile number, and asyncInterface fills the text
 * views and keeps the avatar path in imgsuccess_url. Edits go only into the text views, through
 * dialogs. A new avatar runs camera or gallery, then the system crop, and is saved under filepath
 * and uploaded at once; the server's returned path replaces imgsuccess_url. Tapping complete reads
 * the views back and posts them with imgsuccess_url, and on success stores name and image in
 * shared preferences and opens the home page; the three what constants tag each request so the
 * single callback can tell the replies apart.
 */
package mine;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.prirarex.panyun.HomePageActivity;
import com.prirarex.panyun.MineActivity;
import com.prirarex.panyun.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.AsyncHttpUtils;
import utils.AsyncInterface;
import utils.DialogTool;
import utils.ErrorDialog;
import utils.ExitAppliation;
import utils.LoadingImgUtil;
import utils.Params;
import utils.ToastTip;

public class PersonalDataActivity extends Activity {
    private TextView title_tv;
    private ImageButton back_btn;
    private ImageView header_img;
    private TextView nickName_tv;
    private TextView sex_tv;
    private TextView mail_tv;
    private TextView complete_tv;
    private RelativeLayout modifyheader_layout;
    private RelativeLayout modifynichname_layout;
    private RelativeLayout modifysex_layout;
    private RelativeLayout modifymail_layout;
    private PopupWindow popupWindow;
    private View darkView;

    /**
     * Directory the cropped avatar is written to; onCreate joins it with picname into filepathimg,
     * the file postHeadImg uploads, giving "/sdcard/xbmtmyheader/newpic.jpg".
     */
    private String filepath = "/sdcard/xbmtmyheader";
    private String filepathimg = "";
    private String picname = "newpic";

    /**
     * Server-side avatar path sent as UserHead on update; it is set from the loaded profile's
     * headimg and replaced by the entity of a successful upload, so an unchanged avatar is posted
     * back as it was loaded.
     */
    private String imgsuccess_url;

    /**
     * Request tags passed to AsyncHttpUtils and switched on in both onSuccess and onError, so the
     * three values must stay distinct.
     */
    private final int persondata_waht = 0;
    private final int postheadimg_what = 1;
    private final int postpersondata_what = 2;

    //请求码
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    /**
     * Request codes matched in onActivityResult: a camera or album result goes on to the crop
     * step, and a crop result is stored and uploaded.
     */
    private static final int PHOTO_REQUEST_CUT = 2;// 裁剪
    private static final int PHOTO_REQUEST_ALBUM = 3;//相册


    /**
     * Only this code is handled in onRequestPermissionsResult; any other code is handed to the
     * superclass.
     */
    final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 123;

    /**
     * Gender picked in the open sex dialog; it reaches sex_tv only when the dialog is confirmed.
     */
    private String sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personaldata_layout);
        ExitAppliation.getInstance().addActivity(this);
        // The loading dialog shown here stays up until asyncInterface gets the persondata_waht
        // reply, on success or on error.
        DialogTool.showDialog(PersonalDataActivity.this, "");
        initView();
        initPop();
        initJurisdiction();
        // Must match where storeImageToSDCARD writes, which joins the same filepath and picname
        // with ".jpg"; set before any upload can run.
        filepathimg = filepath + "/" + picname + ".jpg";

        RequestParams params = new RequestParams();
        params.put("Mobile", Params.getUserMobile(PersonalDataActivity.this));
        AsyncHttpUtils.getInstence().getAsync(PersonalDataActivity.this, persondata_waht, "http://www.tradesite.example/api/users/get", params, asyncInterface);
    }

    /**
     * On Android 6.0 and later, asks at runtime for external storage write access if it is not yet
     * granted; older versions have no runtime check.
     */
    private void initJurisdiction() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int check = ContextCompat.checkSelfPermission(PersonalDataActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (check != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(PersonalDataActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            }

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE: {
                // An empty grantResults means the request was interrupted, and no toast is shown;
                // only an explicit denial warns that avatars cannot be written or read.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(PersonalDataActivity.this, "禁止读取，将无法写入读取头像", Toast.LENGTH_SHORT).show();
                }
            }
            // The break sits outside the case's braces but still ends the case.
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Binds the views and routes the title buttons and every editable row to the one
     * onClickListener, which switches on the view id.
     */
    private void initView() {
        title_tv = (TextView) findViewById(R.id.personaldata_center);
        back_btn = (ImageButton) findViewById(R.id.personaldata_left);
        header_img = (ImageView) findViewById(R.id.personaldata_headerimg);
        nickName_tv = (TextView) findViewById(R.id.personaldata_nickname);
        sex_tv = (TextView) findViewById(R.id.personaldata_sex);
        mail_tv = (TextView) findViewById(R.id.personaldata_mail);
        complete_tv = (TextView) findViewById(R.id.personaldata_right);
        modifyheader_layout = (RelativeLayout) findViewById(R.id.personaldata_modifyheaderlayout);
        modifynichname_layout = (RelativeLayout) findViewById(R.id.personaldata_modifynamelayout);
        modifysex_layout = (RelativeLayout) findViewById(R.id.personaldata_modifysexlayout);
        modifymail_layout = (RelativeLayout) findViewById(R.id.personaldata_modifymaillayout);
        darkView = findViewById(R.id.personaldata_darkview);

        //监听
        back_btn.setOnClickListener(onClickListener);
        complete_tv.setOnClickListener(onClickListener);
        modifyheader_layout.setOnClickListener(onClickListener);
        modifynichname_layout.setOnClickListener(onClickListener);
        modifysex_layout.setOnClickListener(onClickListener);
        modifymail_layout.setOnClickListener(onClickListener);
    }

    /**
     * Builds the avatar source popup once, with camera, gallery and cancel buttons;
     * onClickListener shows or hides it, and it spans the full width at its content's height.
     */
    private void initPop() {
        popupWindow = new PopupWindow(PersonalDataActivity.this);
        View itemView = LayoutInflater.from(PersonalDataActivity.this).inflate(R.layout.getheader_popwindow, null);
        Button take_btn = (Button) itemView.findViewById(R.id.takephone_btn);
        Button gallry_btn = (Button) itemView.findViewById(R.id.pic_btn);
        Button cancle_btn = (Button) itemView.findViewById(R.id.cancel_btn);

        //设置接口及监听
        popupWindow.setContentView(itemView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(20));
        popupWindow.setFocusable(true);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        // Tells the capture app to write the full photo to photopic.jpg in the external storage
        // root; onActivityResult rebuilds the same path, so the two file names must match.
        take_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //直接获取原始图片
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
                        .fromFile(new File(Environment
                                .getExternalStorageDirectory(), "photopic.jpg")));
                startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
            }
        });
        gallry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*"); // 设置文件类型
                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intentFromGallery, PHOTO_REQUEST_ALBUM);

            }
        });
        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                popupWindow.setAnimationStyle(R.style.mypopwindow_style);
            }
        });

        // darkView is shown just before showAtLocation and hidden here, so the dimming also clears
        // when the popup closes by a route other than cancel.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                darkView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Back opens MineActivity and finishes; complete shows the loading dialog before posting,
     * closed by the update reply; the avatar row toggles the popup; the other rows open edit
     * dialogs.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.personaldata_left:
                    Intent main_intent = new Intent(PersonalDataActivity.this, MineActivity.class);
                    startActivity(main_intent);
                    finish();
                    break;
                case R.id.personaldata_right:
                    //完成
                    DialogTool.showDialog(PersonalDataActivity.this, "");
                    postPersonalData();
                    break;
                case R.id.personaldata_modifyheaderlayout:
                    // A second tap on the avatar row closes the open popup instead of showing it
                    // again.
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        popupWindow.setAnimationStyle(R.style.mypopwindow_style);
                    } else {

                        darkView.setVisibility(View.VISIBLE);
                        popupWindow.setAnimationStyle(R.style.mypopwindow_style);
                        // Anchored to the root layout with bottom gravity and zero offsets, so the
                        // popup rises from the screen bottom using mypopwindow_style.
                        popupWindow.showAtLocation((View) findViewById(R.id.personaldata_parent), Gravity.BOTTOM, 0, 0);
                    }
                    break;
                case R.id.personaldata_modifynamelayout:
                    //修改昵称
                    modifyUsername();
                    break;
                case R.id.personaldata_modifysexlayout:
                    //性别
                    modifySex();
                    break;
                case R.id.personaldata_modifymaillayout:
                    //电子邮箱
                    modifyEmail();
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; starting MineActivity as well makes back
        // land on that screen rather than on whatever lay below in the stack.
        super.onBackPressed();
        Intent main_intent = new Intent(PersonalDataActivity.this, MineActivity.class);
        startActivity(main_intent);
        finish();
    }

    //上传头像
    private void postHeadImg() {
        // Sends UserId and the file at filepathimg as multipart fields; if the file is missing,
        // put throws FileNotFoundException, which is only printed, and the request goes out
        // without the File field.
        File user_f = new File(filepathimg);
        String userId = Params.getUserId(PersonalDataActivity.this);
        RequestParams requestParams = new RequestParams();
        requestParams.put("UserId", userId);
        try {
            requestParams.put("File", user_f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The reply arrives in asyncInterface under postheadimg_what, where success stores the
        // returned path in imgsuccess_url for the later profile update.
        AsyncHttpUtils.getInstence().postAsync(PersonalDataActivity.this, postheadimg_what, "http://www.tradesite.example//api/users/useravata", requestParams, asyncInterface);
    }

    //修改昵称
    private void modifyUsername() {
        //点击后的对话框
        View view = LayoutInflater.from(PersonalDataActivity.this).inflate(R.layout.dialogedit_layout, null);
        // Prefills the dialog with the current nickname; confirming changes only nickName_tv, and
        // nothing is sent until complete is tapped.
        final MaterialEditText username_edit = (MaterialEditText) view.findViewById(R.id.dialog_edit);
        username_edit.setPrimaryColor(getResources().getColor(R.color.titileColor));
        username_edit.setText(nickName_tv.getText().toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDataActivity.this);
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.enter), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                nickName_tv.setText(username_edit.getText().toString());
            }
        });
        builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create();
        builder.show();
    }

    //性别
    private void modifySex() {
        LayoutInflater.from(PersonalDataActivity.this).inflate(R.layout.sexchoose_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDataActivity.this);

        // The dialog opens with the first item checked and sex preset to the male string, so
        // confirming without a tap sets male whatever sex_tv held before.
        sex = getString(R.string.male);

        String[] sexarray = {"男", "女"};
        // The choice index maps to a string resource: 0 gives R.string.male and 1 gives
        // R.string.female, while the labels shown come from the literal array.
        builder.setSingleChoiceItems(sexarray, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0://男
                        sex = getString(R.string.male);
                        break;
                    case 1://女
                        sex = getString(R.string.female);
                        break;
                }
            }
        });
        builder.setPositiveButton(getString(R.string.enter), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only confirming copies the pick to sex_tv; cancel leaves the view unchanged,
                // though sex keeps the last pick.
                sex_tv.setText(sex);
            }
        });
        builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create();
        builder.show();
    }

    //邮箱
    private void modifyEmail() {
        View view = LayoutInflater.from(PersonalDataActivity.this).inflate(R.layout.dialogedit_layout, null);
        // Reuses the nickname dialog layout; the text is not checked here, and confirming changes
        // only mail_tv.
        final MaterialEditText email_edit = (MaterialEditText) view.findViewById(R.id.dialog_edit);
        email_edit.setPrimaryColor(getResources().getColor(R.color.titileColor));
        email_edit.setText(mail_tv.getText().toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(PersonalDataActivity.this);
        builder.setView(view);
        builder.setPositiveButton(getString(R.string.enter), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mail_tv.setText(email_edit.getText().toString());
            }
        });
        builder.setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create();
        builder.show();
    }

    //提交个人信息
    private void postPersonalData() {
        // The text views are the only store of pending edits, so the values are read back from
        // them here.
        String userId = Params.getUserId(PersonalDataActivity.this);

        String nickName = nickName_tv.getText().toString();
        String post_sex = sex_tv.getText().toString();
        // Gender is encoded by comparing with R.string.male: equal text gives "1", anything else,
        // including an empty view, gives "0".
        if (post_sex.equals(getString(R.string.male))) {
            post_sex = "1";
        } else {
            post_sex = "0";
        }

        String mail = mail_tv.getText().toString();
        RequestParams requestParams = new RequestParams();

        requestParams.put("UserId", userId);
        // Carries the loaded avatar path, or the uploaded one if an upload succeeded before
        // complete was tapped.
        requestParams.put("UserHead", imgsuccess_url);
        requestParams.put("UserName", nickName);
        requestParams.put("Gender", post_sex);
        requestParams.put("Email", mail);

        AsyncHttpUtils.getInstence().postAsync(PersonalDataActivity.this, postpersondata_what, "http://www.tradesite.example/api/users/update", requestParams, asyncInterface);
    }

    /**
     * 调用系统的裁剪功能
     */
    public void startPhotoZoom(Uri uri) {
        // Hands the image to the crop action; with return-data set, the cropped 300 by 300 bitmap
        // comes back inline in the result extras under "data", which sentPicToNext reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop=true是设置在开启的Intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例，这里设置的是正方形（长宽比为1:1）
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Any result other than a cancel is processed; the request code picks the step, and camera
        // and album both lead into startPhotoZoom.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case PHOTO_REQUEST_CAMERA:
                    //从相机获取
                    File tempFile = new File(Environment.getExternalStorageDirectory(), "photopic.jpg");
                    startPhotoZoom(Uri.fromFile(tempFile));
                    break;
                case PHOTO_REQUEST_CUT:
                    // 读取裁剪后的图片
                    if (data != null) {
                        // Order matters: sentPicToNext must write the bitmap before postHeadImg
                        // reads filepathimg; the dialog shown here is closed by the upload reply,
                        // and the popup is dismissed last.
                        DialogTool.showDialog(PersonalDataActivity.this, "");

                        sentPicToNext(data);
                        //上传
                        postHeadImg();
                        //隐藏pop
                        popupWindow.dismiss();
                    }

                    break;
                case PHOTO_REQUEST_ALBUM:
                    //从相册获取
                    startPhotoZoom(data.getData());
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Takes the cropped bitmap from the "data" extra, shows it at once in header_img and writes it
     * to filepath under picname for upload; with no extras nothing is shown or saved.
     */
    private void sentPicToNext(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            Bitmap photo = bundle.getParcelable("data");
            header_img.setImageBitmap(photo);
            storeImageToSDCARD(photo, picname, filepath);

        }
    }

    /**
     * 保存图片到sdcard
     */
    public void storeImageToSDCARD(Bitmap colorImage, String ImageName, String path) {
        // mkdir creates only the last directory level, so the parent of path must already exist.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();

        }
        // Overwrites any earlier file of that name at full quality; any failure is printed and
        // nothing is thrown to the caller.
        File imagefile = new File(file, ImageName + ".jpg");
        try {
            imagefile.createNewFile();
            FileOutputStream fos = new FileOutputStream(imagefile);
            colorImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One callback serves all three requests by switching on what; every branch closes the loading
     * dialog.
     */
    AsyncInterface asyncInterface = new AsyncInterface() {
        @Override
        public void onSuccess(int what, String result, Header[] headers) {
            switch (what) {
                case persondata_waht:
                    DialogTool.dissDialog();
                    Log.i("pserson", result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        String message = jsonObject.optString("message");
                        JSONObject entityObject = jsonObject.optJSONObject("entity");
                        // A code of "1" means success, and only then is the entity read.
                        if (code.equals("1")) {
                            String username = entityObject.optString("username");
                            String headimg = entityObject.optString("headimg");
                            String email = entityObject.optString("emailaddr");
                            String gender = entityObject.optString("gender");

                            // optString turns a JSON null into the text "null", so those fields
                            // are blanked instead of showing that word.
                            if (username.equals("null")) {
                                username = "";
                            }

                            if (headimg.equals("null")) {
                                headimg = "";
                            }
                            if (email.equals("null")) {
                                email = "";
                            }

                            // Gender "0" shows 女; any other value, including a missing one, shows
                            // 男.
                            if (gender.equals("0")) {
                                gender = "女";
                            } else {
                                gender = "男";
                            }

                            sex_tv.setText(gender);
                            imgsuccess_url = headimg;
                            mail_tv.setText(email);
                            nickName_tv.setText(username);
                            // headimg is a path joined after the site root to form the image URL
                            // that LoadingImgUtil loads into header_img.
                            LoadingImgUtil.loadimgAnimateOption("http://www.tradesite.example/" + headimg, header_img);
                        } else {
                            ToastTip.showToast(PersonalDataActivity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case postheadimg_what:
                    DialogTool.dissDialog();
                    //上传头像
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if (code.equals("1")) {
                            String entity = jsonObject.optString("entity");
                            // The entity is the stored avatar path, kept as UserHead for the next
                            // update; the new image is already shown locally.
                            imgsuccess_url = entity;

                        } else {
                            String message = jsonObject.optString("message");
                            ErrorDialog.showDialog(PersonalDataActivity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case postpersondata_what:
                    //完成
                    Log.i("成功", "GET 方法返回的数据==:   " + result);
                    DialogTool.dissDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String code = jsonObject.optString("code");
                        if (code.equals("1")) {
                            JSONObject entityObject = jsonObject.optJSONObject("entity");
                            String username = entityObject.optString("username");
                            String headimg = entityObject.optString("headimg");

                            //保存起来
                            SharedPreferences sharedPreferences = PersonalDataActivity.this.getSharedPreferences(Params.XBMT_COOKIE, MODE_PRIVATE);
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.putString(Params.USER_NANME, username);
                            edit.putString(Params.USER_IMG, headimg);
                            edit.commit();

                            //回到首页
                            Intent main_intent = new Intent(PersonalDataActivity.this, HomePageActivity.class);
                            startActivity(main_intent);
                            finish();
                        } else {
                            //提示
                            String message = jsonObject.optString("message");
                            ErrorDialog.showDialog(PersonalDataActivity.this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        @Override
        public void onError(int what, int statusCode) {
            // A failed request only closes the loading dialog; no message is shown and the screen
            // keeps its current values.
            switch (what) {
                case persondata_waht:
                    DialogTool.dissDialog();
                    break;
                case postheadimg_what:
                    DialogTool.dissDialog();
                    break;
                case postpersondata_what:
                    DialogTool.dissDialog();
                    break;
            }
        }
    };
}
