/*
 * Lets the signed-in user view and edit account details (display name, gender, avatar and
 * password) and sign out. On creation it reads the name and gender from spInstance and picks an
 * avatar source: a cropped local file, a cached download, or a fresh download. An avatar change
 * runs as a chain: permission check, a popup to choose camera or gallery, ClipImageActivity for
 * cropping, upload of the cropped file, then a user update request that carries the returned
 * handle. Name and gender edits come back from their own screens through onActivityResult, and
 * sign-out clears the token and stored values before opening login and finishing all activities.
 */
package com.alnevex.bleaudio.mainview.setting;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aispeech.dui.dds.DDS;
import com.aispeech.dui.dds.exceptions.DDSNotInitCompleteException;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.alnevex.bleaudio.CommonApplication;
import com.alnevex.bleaudio.R;
import com.alnevex.bleaudio.mainview.activity.BaseActivity;
import com.alnevex.bleaudio.mainview.activity.LoginActivity;
import com.alnevex.bleaudio.mainview.entity.BaseRs;
import com.alnevex.bleaudio.mainview.entity.HeadFileUpRs;
import com.alnevex.bleaudio.mainview.msgevent.UpdateUserNameEvent;
import com.alnevex.bleaudio.utils.DialogHelper;
import com.alnevex.bleaudio.utils.MyConstants;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @explain 设置页面
 */
public class AccountActivity extends BaseActivity {

    /**
     * Request codes tag each startActivityForResult call so onActivityResult can route the result;
     * they only need to be distinct from each other.
     */
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104;
    private static final int REQUEST_SEX = 105;
    private static final int REQUEST_USER_NAME = 10;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.civ_headimage)
    CircleImageView civHeadimage;
    @BindView(R.id.tv_account_username)
    TextView tvAccountUsername;
    @BindView(R.id.tv_account_sex)
    TextView tvAccountSex;
    @BindView(R.id.tv_change_password)
    TextView tvChangePassword;
    @BindView(R.id.tv_sign_out)
    TextView tvSignOut;
    @BindView(R.id.ll_update_head)
    LinearLayout llUpdateHead;
    @BindView(R.id.ll_update_username)
    LinearLayout llUpdateUsername;
    @BindView(R.id.ll_update_sex)
    LinearLayout llUpdateSex;
    @BindView(R.id.ll_change_password)
    LinearLayout llChangePassword;
    @BindView(R.id.ll_sign_out)
    LinearLayout llSignOut;

    private Gson mGson;
    /**
     * Target file the camera writes into. It is taken from the saved-state key "tempFile" when the
     * bundle has it, otherwise it is headImage/headImage.jpg under external storage.
     */
    private File tempFile;
    private String ncName;
    /**
     * All three permissions are checked together, so the avatar popup opens only when every one is
     * granted.
     */
    private String[] stringsPermission = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Directory for the downloaded avatar. It is set in attemptGetHeadImg, and judgeUpdateHead
     * recomputes the same path if it is still null before emptying that directory.
     */
    private String headPath;
    /**
     * Sent unchanged as the "type" extra to ClipImageActivity.
     */
    private int type = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ButterKnife.bind(this);
        // Must come after ButterKnife.bind because initData writes into the bound views.
        initData(savedInstanceState);
    }

    private void initData(Bundle savedInstanceState) {
        mGson = new Gson();
        // Run first so tempFile exists before any click can start the camera.
        createCameraTempFile(savedInstanceState);

        tvTitle.setText("账户设置");
        // Name fallback order is userName, then userMobile, then userFullName, and the first
        // non-empty one wins. For example, an empty userName with userMobile "abc" shows "abc". If
        // all three are empty, ncName stays null and the label shows the login text.
        if (!TextUtils.isEmpty(spInstance.getString("userName"))) {
            ncName = spInstance.getString("userName", "");
        } else if (!TextUtils.isEmpty(spInstance.getString("userMobile"))) {
            ncName = spInstance.getString("userMobile", "");
        } else if (!TextUtils.isEmpty(spInstance.getString("userFullName"))) {
            ncName = spInstance.getString("userFullName", "");
        }
        if (!TextUtils.isEmpty(ncName)) {
            tvAccountUsername.setText(ncName);
        } else {
            tvAccountUsername.setText("登录");
        }

        // Only "m" and "w" map to the two gender labels; any other value, including null, leaves
        // the layout's default text.
        String gender = spInstance.getString("userGender");
        if ("m".equals(gender)) {
            tvAccountSex.setText("男");
        } else if ("w".equals(gender)) {
            tvAccountSex.setText("女");
        }
        attemptGetHeadImg();
    }

    /**
     * Avatar priority: a non-empty USER_HEAD_PATH (set after a crop) is decoded directly.
     * Otherwise, if there is a face-image handle and the cached download exists, the cache is
     * shown. Otherwise a handle alone triggers a download. With no handle, nothing is loaded.
     */
    private void attemptGetHeadImg() {
        headPath = Environment.getExternalStorageDirectory().getPath() + "/headImage";
        if (!TextUtils.isEmpty(MyConstants.USER_HEAD_PATH)) {
            setHeadImg(MyConstants.USER_HEAD_PATH);
        } else if (!TextUtils.isEmpty(MyConstants.USER_FACE_IMAGE) && FileUtils.isFileExists(headPath + "/headImage.jpg")) {
            // A fresh timestamp signature gives Glide a new cache key on every call, so the file
            // on disk is read again instead of an older cached copy of the same path.
            String updateTime = String.valueOf(System.currentTimeMillis());
            Glide.with(this)
                    .load(headPath + "/headImage.jpg")
                    .signature(new StringSignature(updateTime))
                    .into(civHeadimage);
        } else if (!TextUtils.isEmpty(MyConstants.USER_FACE_IMAGE)) {
            submitGetHeadImg(headPath);
        }
    }

    /**
     * 请求头像图片网络数据
     *
     * @param headPath
     */
    private void submitGetHeadImg(String headPath) {
        // FileCallback writes the body to headPath/headImage.jpg, which is exactly the file
        // attemptGetHeadImg checks for on the next visit. The request sends the token and the
        // USER_FACE_IMAGE handle.
        OkGo.<File>get("https://api.headset-service.example/filecloud/filedown/down")
                .tag(this)
                .params("r", 1)
                .params("token", MyConstants.USER_TOKEN)
                .params("dsshandle", MyConstants.USER_FACE_IMAGE)
                .execute(new FileCallback(headPath, "headImage.jpg") {  //文件下载时需要指定下载的文件目录和文件名
                    @Override
                    public void onSuccess(Response<File> response) {
                        //下载成功之后调用的方法
                        LogUtils.d("response:" + response.body() + "|" + response.isSuccessful());
                        if (response.body() != null) {
                            // Loads through the application context so the Glide request is not
                            // bound to this activity's lifecycle.
                            Glide.with(CommonApplication.mApplication)
                                    .load(response.body())
                                    .into(civHeadimage);
                        }
                    }
                });
    }

    @OnClick({R.id.ll_sign_out, R.id.iv_back, R.id.ll_update_head, R.id.ll_update_username, R.id.ll_update_sex, R.id.ll_change_password})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_update_head:
                // If any permission is missing, the request is started and the click ends here;
                // onGranted in requestCamaraPermissions opens the popup afterwards.
                if (!PermissionUtils.isGranted(stringsPermission)) {
                    requestCamaraPermissions();
                    return;
                }
                uploadHeadImage();
                break;
            case R.id.ll_update_username:
                Intent updateNameIntent = new Intent(this, UpdateNameActivity.class);
                startActivityForResult(updateNameIntent, REQUEST_USER_NAME);
                break;
            case R.id.ll_update_sex:
                Intent updateSexIntent = new Intent(this, UpdateSexActivity.class);
                // The "sex" extra is true unless the stored gender is "w", so a null or unknown
                // gender is sent as true, the same as "m".
                updateSexIntent.putExtra("sex", !"w".equals(spInstance.getString("userGender")));
                startActivityForResult(updateSexIntent, REQUEST_SEX);
                break;
            case R.id.ll_change_password:
                Intent updatePasswordIntent = new Intent(this, UpdatePasswordActivity.class);
                startActivity(updatePasswordIntent);
                break;
            case R.id.ll_sign_out:
                showSignOutDialog();
                break;
        }
    }

    /**
     * 退出登录
     */
    private void submitSignOut() {
        // The analytics sign-off is recorded before the logout request. The response only produces
        // a toast, and the caller does not wait for it.
        MobclickAgent.onProfileSignOff();
        OkGo.<String>post("https://api.headset-service.example/appserver/api/user/logout")
                .tag(this)
                .params("isNev", 2)
                .params("token", MyConstants.USER_TOKEN)
                .params("mapType", "GCJ02")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.d("response:" + response.body());
                        // The body is parsed before isSuccessful is checked, and the toast
                        // branches run only for a successful response.
                        BaseRs baseRs = mGson.fromJson(response.body(), BaseRs.class);
                        if (response.isSuccessful()) {
                            if (baseRs.isSuccess()) {
                                ToastUtils.showShort("注销成功");
                            } else {
                                ToastUtils.showShort(baseRs.getMsg());
                            }
                        }
                    }
                });
    }

    private void uploadHeadImage() {

        View view = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow, null);
        TextView btnCarema = view.findViewById(R.id.btn_camera);
        TextView btnPhoto = view.findViewById(R.id.btn_photo);
        TextView btnCancel = view.findViewById(R.id.btn_cancel);
        // The popup fills the width, wraps its height, and is shown at the bottom. Outside touches
        // dismiss it.
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        View parent = LayoutInflater.from(this).inflate(R.layout.fragment_setting, null);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // Each option launches its intent first and then dismisses the popup; Cancel only
        // dismisses.
        btnCarema.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoCarema();
                popupWindow.dismiss();
            }
        });

        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPhoto();
                popupWindow.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 打开相册
     */
    private void gotoPhoto() {
        // The chooser result returns to onActivityResult under REQUEST_PICK with the picked
        // image's URI in the intent data.
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(
                Intent.createChooser(intentFromGallery, "请选择图片"),
                REQUEST_PICK
        );
    }

    /**
     * 打开相机
     */
    private void gotoCarema() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri tempUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tempUri = FileProvider.getUriForFile(this, "com.alnevex.bleaudio", tempFile);
        } else {
            tempUri = Uri.fromFile(tempFile);
        }
        // With EXTRA_OUTPUT the camera writes the full image into tempFile. That is why the
        // REQUEST_CAPTURE branch builds its URI from tempFile instead of reading the result
        // intent.
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
        startActivityForResult(intentFromCapture, REQUEST_CAPTURE);
    }

    /**
     * 创建调用照相机传入图片保存路径的临时文件
     */
    private void createCameraTempFile(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("tempFile")) {
            tempFile = (File) savedInstanceState.getSerializable("tempFile");
        } else {
            tempFile = new File(checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/headImage/"), "headImage.jpg");
        }
    }

    /**
     * Creates the directory if it is missing, ignoring the mkdirs result, and returns the input
     * unchanged. An empty input returns "".
     */
    private static String checkDirPath(String dirPath) {
        if (TextUtils.isEmpty(dirPath)) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Avatar results chain here: REQUEST_CAPTURE or REQUEST_PICK goes to gotoClipActivity, and
        // its REQUEST_CROP_PHOTO result leads to the upload. The intent is read only under
        // RESULT_OK.
        switch (requestCode) {
            case REQUEST_USER_NAME:
                if (resultCode == RESULT_OK) {
                    String userName = intent.getStringExtra("setting_update_userName");

                    // The new name is stored, posted on EventBus so screens listening for
                    // UpdateUserNameEvent can refresh, and shown here.
                    spInstance.put("userName", userName);
                    //eventbus主页的名字数据
                    EventBus.getDefault().post(new UpdateUserNameEvent(userName));
                    tvAccountUsername.setText(userName);

                }
                break;
            case REQUEST_CAPTURE: //调用相机后返回
                if (resultCode == RESULT_OK) {
                    // The camera result intent carries no image because EXTRA_OUTPUT was set, so
                    // tempFile is the source.
                    Uri uri = Uri.fromFile(tempFile);
                    gotoClipActivity(uri);
                }
                break;
            case REQUEST_PICK:  //调用相册后返回
                if (resultCode == RESULT_OK) {
                    // The gallery returns the image URI as the intent data; a null URI is dropped
                    // inside gotoClipActivity.
                    Uri uri = intent.getData();
                    gotoClipActivity(uri);
                }
                break;
            case REQUEST_CROP_PHOTO:  //剪切图片返回

                if (resultCode == RESULT_OK) {
                    final Uri uri = intent.getData();
                    if (uri == null) {
                        return;
                    }
                    // The crop URI is turned into a file path. That path is stored in
                    // USER_HEAD_PATH so the next attemptGetHeadImg shows it first, is posted on
                    // EventBus as a plain String, and is shown before the upload starts.
                    String cropImagePath = getRealFilePathFromUri(getApplicationContext(), uri);
                    MyConstants.USER_HEAD_PATH = cropImagePath;
                    EventBus.getDefault().post(cropImagePath);
                    setHeadImg(cropImagePath);
                    //获取截图的具体图，进行下一步上传到后台服务器操作
                    final File headFile = new File(cropImagePath);
                    // The returned flag is only logged; the upload goes ahead either way.
                    boolean orExistsFile = FileUtils.createOrExistsFile(headFile);
                    LogUtils.d("orExistsFile:" + orExistsFile + "cropImagePath:" + cropImagePath);
                    attemptUploadHead(headFile, cropImagePath);
                }
                break;
            case REQUEST_SEX:
                if (resultCode == RESULT_OK) {
                    // A missing extra defaults to true, which is stored as "m".
                    boolean choseSex = intent.getBooleanExtra("setting_chose_sex", true);
                    if (choseSex) {
                        tvAccountSex.setText("男");
                        spInstance.put("userGender", "m");
                    } else {
                        tvAccountSex.setText("女");
                        spInstance.put("userGender", "w");
                    }
                }
                break;
        }
    }

    /**
     * 设置头像照片
     *
     * @param cropImagePath
     */
    private void setHeadImg(String cropImagePath) {
        // decodeFile returns null when the file cannot be decoded, and that null is passed to the
        // view as is.
        Bitmap bitMap = BitmapFactory.decodeFile(cropImagePath);
        civHeadimage.setImageBitmap(bitMap);
    }

    /**
     * 头像需要先把图片转成二进制数据，再通过文件上传接口上传，然后上传得到的url，把url通过个人信息的编辑接口上传上去
     */
    private void attemptUploadHead(File headFile, String headimage) {
        LogUtils.d("token empty:", TextUtils.isEmpty(MyConstants.USER_TOKEN));
        // Without a token nothing is uploaded; the user only sees the re-login toast.
        if (TextUtils.isEmpty(MyConstants.USER_TOKEN)) {
            ToastUtils.showShort("token过期，请重新登录");
            return;
        }
        // The token travels in the URL query, while the image goes as the "file" form part.
        OkGo.<String>post("https://api.headset-service.example/filecloud/fileup/up?dsssysid=InternetofVehicles&dsspath=headimage&token=" + MyConstants.USER_TOKEN)
                .tag(this)
                .params("file", headFile)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.d("response:" + response.body() + ",response.message():" + response.message());
                        // Every square bracket is stripped so a one-element JSON array parses as a
                        // single object, for example "[{...}]" becomes "{...}".
                        String json = response.body().replace("[", "").replace("]", "");
                        LogUtils.d(json);
                        HeadFileUpRs headFileUpRs = mGson.fromJson(json, HeadFileUpRs.class);
                        // The result string from a successful upload is sent as faceImg in the
                        // user update request.
                        if (headFileUpRs.isSucFlag()) {
                            String result = headFileUpRs.getResult();
                            judgeUpdateHead(result);
                        }
                    }
                });
    }

    private void judgeUpdateHead(String result) {
        OkGo.<String>post("https://api.headset-service.example/appserver/api/user/update")
                .tag(this)
                .params("faceImg", result)
                .params("isNev", 2)
                .params("token", MyConstants.USER_TOKEN)
                .params("deviceId", "")
                .params("mapType", "GCJ02")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.d("judgeUpdateHead---response:" + response.body());
                        BaseRs baseRs = mGson.fromJson(response.body(), BaseRs.class);
                        // Once the server accepts the new avatar, the "sp_user_token" and
                        // "sp_user_face_image" entries are emptied and everything in headPath is
                        // deleted, including the cached download and tempFile, which share that
                        // directory.
                        if (baseRs.isSuccess()) {
                            if (headPath == null) {
                                headPath = Environment.getExternalStorageDirectory().getPath() + "/headImage";
                            }
                            spInstance.put("sp_user_token", "");
                            spInstance.put("sp_user_face_image", "");
                            FileUtils.deleteAllInDir(headPath);
                            ToastUtils.showShort("头像上传成功");
                        }
                    }
                });
    }

    /**
     * 启动ClipImageActivity
     *
     * @param uri
     */
    public void gotoClipActivity(Uri uri) {
        LogUtils.d("---gotoClipActivity---uri:" + uri);
        // A null URI, for example an empty gallery result, returns without opening the crop
        // screen.
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        // The source image goes in as the intent data; the cropped result returns under
        // REQUEST_CROP_PHOTO.
        intent.putExtra("type", type);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }

    /**
     * uri转path 路径
     *
     * @param context
     * @param uri
     * @return
     */
    public static String getRealFilePathFromUri(final Context context, final Uri uri) {
        // Resolves a path by scheme. A missing scheme or a file scheme uses the URI path directly.
        // A content scheme reads the DATA column of the first row, giving null when the cursor is
        // null, empty or lacks the column. Any other scheme returns null.
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // The cursor is closed whenever the query returned one, whether or not a row was
                // read.
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 动态授权
     */
    private void requestCamaraPermissions() {
        // The rationale dialog receives shouldRequest so it can continue or abort the request.
        // onGranted opens the avatar popup, denial is only logged, and the permission screen is
        // made full screen.
        PermissionUtils.permission(stringsPermission)
                .rationale(new PermissionUtils.OnRationaleListener() {
                    @Override
                    public void rationale(final PermissionUtils.OnRationaleListener.ShouldRequest shouldRequest) {
                        DialogHelper.showInitPermissionDialog("需要访问相机权限", shouldRequest);
                    }
                })
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        LogUtils.d("获取到权限：" + permissionsGranted);
                        uploadHeadImage();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever,
                                         List<String> permissionsDenied) {
                        if (!permissionsDeniedForever.isEmpty()) {
                        }
                        LogUtils.d(permissionsDeniedForever, permissionsDenied);
                    }
                })
                .theme(new PermissionUtils.ThemeCallback() {
                    @Override
                    public void onActivityCreate(final Activity activity) {
                        ScreenUtils.setFullScreen(activity);
                    }
                })
                .request();
    }

    public void showSignOutDialog() {
        new AlertDialog.Builder(this)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage("是否退出登录？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The logout request runs first because its params read USER_TOKEN when it
                        // is built, before the token is blanked below.
                        submitSignOut();

                        // The exception from stopDialog is caught and printed so the rest of
                        // sign-out still runs.
                        try {
                            DDS.getInstance().getAgent().stopDialog();
                        } catch (DDSNotInitCompleteException e) {
                            e.printStackTrace();
                        }
                        MyConstants.USER_TOKEN = "";
                        MyConstants.USER_FACE_IMAGE = "";
                        // The in-memory token, the face-image handle and all spInstance entries
                        // are cleared, so the next screen starts with no stored account.
                        spInstance.clear();
                        Intent loginIntent = new Intent(AccountActivity.this, LoginActivity.class);
                        startActivity(loginIntent);
                        // Login is started before ActivityUtils finishes the tracked activities.
                        ActivityUtils.finishAllActivities();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

}
