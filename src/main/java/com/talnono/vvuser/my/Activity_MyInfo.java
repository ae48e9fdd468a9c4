/*
 * Shows the signed-in user's profile (avatar, nickname, phone, WeChat binding) and lets the user
 * change the avatar and bind or unbind WeChat. On every resume getDatas posts the token to the
 * profile endpoint, replaces the shared MyApplication.user with the reply, and setting() redraws
 * the views from it. The isFirst and isFinish flags make a spinner appear only when the first load
 * takes longer than 500 ms. Avatar changes start in a popup, go through a permission check and
 * then the camera (then crop) or the gallery, and come back in onActivityResult, which hands a
 * Bitmap to uploadStream; uploadStream compresses it on a worker thread and uploadImg posts the
 * raw JPEG bytes. Binding WeChat sends an SDK auth request, and unbinding posts to another
 * endpoint and then reloads.
 */
package com.talnono.vvuser.my;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talnono.vvuser.ActivityBase;
import com.talnono.vvuser.MyApplication;
import com.talnono.vvuser.R;
import com.talnono.vvuser.entity.User;
import com.talnono.vvuser.tools.BitmapHandler;
import com.talnono.vvuser.tools.MyDialogTools;
import com.talnono.vvuser.tools.MyTost;
import com.talnono.vvuser.tools.PhotoUtils;
import com.talnono.vvuser.tools.WindowBackgroundAlphaUtils;
import com.talnono.vvuser.views.MyPopupwindow;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLContext;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_myinfo)
public class Activity_MyInfo extends ActivityBase implements OnClickListener {
    private static final String IMAGE_UNSPECIFIED = "image/*";
    @ViewInject(R.id.main)
    private View mMain;
    @ViewInject(R.id.storeinfo_logoImg)
    private ImageView mImg;
    /**
     * Screen metrics that initViews fills in; mTargetW and mTargetH hold the display width and
     * height in pixels.
     */
    DisplayMetrics dm;
    int mTargetW;
    int mTargetH;
    @ViewInject(R.id.firstLoading)
    private View mLoading;
    @ViewInject(R.id.mains)
    private View mMains;
    @ViewInject(R.id.headView_title)
    private TextView mTitle;
    @ViewInject(R.id.telTv)
    private TextView mTel;
    @ViewInject(R.id.storeinfo_nameTv)
    private TextView mName;
    private static final int REQ_CAMERA = 333;
    public static final int REQUEST_PERMISSION_CAMERA = 30;
    public static final int REQUEST_PERMISSION_ALBUM = 29;
    @ViewInject(R.id.headView_setting)
    private View mSetting;
    String path;
    /**
     * These popup and dialog views are looked up only when showPop, showWXDialog or
     * showUnBindDialog first builds its container, so they stay null until then; onClick can only
     * receive their ids after that has happened.
     */
    private View mCamera;
    private View mPhoto;
    private View mBindSure;
    private MyPopupwindow mPop;
    private Dialog mHeadDialog;
    private ImageView mHeadDialogImg;
    private Dialog mDialog;
    @ViewInject(R.id.wx)
    private TextView mWX;
    @ViewInject(R.id.item_netwrong)
    private View mNetWrong;
    private Dialog mUnBindDialog;
    private View mUnBindSure;

    /**
     * Runs 500 ms after getDatas starts a first load. If onFinished has already set isFinish, the
     * spinner is never shown, so a fast reply causes no flicker; the view is shown and rotated
     * only while the request is still pending.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isFinish) { 
                mLoading.setVisibility(View.VISIBLE);
                mLoading.startAnimation(mRotating);
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initViews();
    }

    private void initViews() {
        isDark(true, R.color.colorTrans, R.color.colorDark);
        // Registered with the application's temporary-activity list; onDestroy removes it, so the
        // two calls must stay paired.
        MyApplication.addTempAty(this);
        mTitle.setText("个人信息");
        mSetting.setVisibility(View.VISIBLE);
        // Reads the real display size once. The values stay fixed for the life of the activity.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mTargetW = dm.widthPixels;
        mTargetH = dm.heightPixels;
    }

    /**
     * Reloading on every resume makes changes made in the name, phone and settings screens, or
     * through the WeChat bind flow, show up when the user returns here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getDatas();
    }

    /**
     * Redraws the views from the shared user, or exits the app if there is no user. The avatar
     * rule works like this: an empty value or the literal "null" gives preset 1; a value shorter
     * than 5 characters is parsed as a preset number, so "3" gives profile_3, and any number
     * outside 1–6 falls back to preset 1; any longer value is treated as a URL and loaded by
     * xUtils.
     */
    private void setting() {
        if (MyApplication.user == null) {
            MyApplication.exit(context);
        } else {
            if(TextUtils.isEmpty(MyApplication.user.getWheadurl()) || TextUtils.equals("null", MyApplication.user.getWheadurl())){
                mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
            }else{
                if(MyApplication.user.getWheadurl().length() < 5) {
                    switch (Integer.parseInt(MyApplication.user.getWheadurl())) {
                        case 1:
                            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
                            break;
                        case 2:
                            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_2_140)));
                            break;
                        case 3:
                            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_3_140)));
                            break;
                        case 4:
                            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_4_140)));
                            break;
                        case 5:
                            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_5_140)));
                            break;
                        case 6:
                            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_6_140)));
                            break;
                        default:
                            mImg.setImageBitmap(BitmapHandler.createCircleBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.profile_1_140)));
                            break;
                    }
                }else{
                    x.image().bind(mImg,MyApplication.user.getWheadurl(),MyApplication.imageOptions);
                }
            }
            if (!TextUtils.isEmpty(MyApplication.user.getPhone()))
                mTel.setText(MyApplication.user.getPhone());

            // A getWchat of 0 means not bound. The "未绑定" label written here is also what
            // onClickMethod compares against to choose bind or unbind, so both strings must stay
            // identical.
            if (MyApplication.user.getWchat() == 0) {
                mWX.setText("未绑定");
            } else {
                mWX.setText(MyApplication.user.getWchatname());
            }

            if (!TextUtils.isEmpty(MyApplication.user.getNickname()))
                mName.setText(MyApplication.user.getNickname());
        }
    }

    /**
     * The first load hides the content and network-error views and schedules the delayed spinner;
     * later loads leave the screen as it is and refresh quietly. The token is read from the shared
     * user that an earlier screen set.
     */
    private void getDatas() {
        if (isFirst) {
            isFinish = false;
            mHandler.sendEmptyMessageDelayed(1, 500);
            mNetWrong.setVisibility(View.GONE);
            mMains.setVisibility(View.GONE);
        }

        RequestParams params = new RequestParams("https://vvuser.example/api.php?op=user_info&a=SelfInfo");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // The whole shared user object is replaced by the parsed content, so every
                        // screen that reads MyApplication.user sees the fresh data.
                        MyApplication.user = new Gson().fromJson(object.getString("content"), User.class);

                        // Content is revealed once, on the first successful load. After that,
                        // isFirst stays false for this activity instance.
                        if (isFirst) {
                            isFirst = false;
                            mMains.setVisibility(View.VISIBLE);
                        }

                        setting();
                    } else {
                        String content = object.getString("content");
                        // Three server messages (token missing, account locked, user missing) are
                        // compared with string resources; any of them forces a dialog whose
                        // confirm button logs out. Any other failure text is shown as a toast.
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) ||
                                TextUtils.equals(getResources().getString(R.string.lock), content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist), content)
                                ) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else {
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                MyTost.showCenterToast(context, getResources().getString(R.string.netWrong), 50);
                // The error view, with its retry button item_netWrong_sure, appears only while the
                // first load is pending; later failures only toast.
                if (isFirst) {
                    mNetWrong.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            // Runs after success or error. Setting isFinish stops a pending handler message from
            // showing the spinner, and the spinner is also hidden here in case it was already
            // visible.
            @Override
            public void onFinished() {
                isFinish = true;
                mLoading.clearAnimation();
                mLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * xUtils calls this private method by reflection for each listed id. Buttons created later
     * inside dialogs and the popup go to onClick instead.
     */
    @Event({R.id.headView_back, R.id.myinfo_photo, R.id.myinfo_name, R.id.myinfo_tel, R.id.myinfo_weixin, R.id.item_netWrong_sure, R.id.headView_setting})
    private void onClickMethod(View view) {
        switch (view.getId()) {
            case R.id.headView_back:
                onBackPressed();
                break;
            case R.id.myinfo_photo:
                showPop();
                break;
            case R.id.myinfo_name:
                Intent iName = new Intent(context, Activity_ChangeName.class);
                // Name and phone edits return through onActivityResult under these codes;
                // onResume's reload also refreshes them.
                startActivityForResult(iName, REQUEST_CODE_NAME);
                break;
            case R.id.myinfo_tel:
                Intent iPhone = new Intent(context, Activity_MyPhone.class);
                startActivityForResult(iPhone, REQUEST_CODE_TEL);
                break;
            case R.id.myinfo_weixin:
                //判断是绑定还是解绑,如果未绑定,进行绑定,否则就是解绑
                if (TextUtils.equals(mWX.getText().toString(), "未绑定")) {
                    showWXDialog();
                } else {
                    showUnBindDialog();
                }
                break;
            case R.id.item_netWrong_sure:
                getDatas();
                break;
            case R.id.headView_setting:
                Intent iSetting = new Intent(context, Activity_MySetting.class);
                startActivity(iSetting);
                break;
        }
    }

    /**
     * The dialog and its ImageView are created on the first call and reused afterwards; each show
     * rebinds the current head URL.
     */
    private void showPicDialog() {
        if (mHeadDialog == null) {
            mHeadDialog = new Dialog(context, R.style.dialog);
            mHeadDialogImg = new ImageView(context);
            mHeadDialog.setContentView(mHeadDialogImg);
        }
        x.image().bind(mHeadDialogImg, MyApplication.user.getWheadurl());
        mHeadDialog.show();
    }

    /**
     * Built once and reused. Cancel only dismisses; confirm goes to this activity's onClick as
     * unBind_sure.
     */
    private void showUnBindDialog() {
        if (mUnBindDialog == null) {
            mUnBindDialog = new Dialog(context, R.style.dialog);
            View mViews = LayoutInflater.from(context).inflate(R.layout.dialog_unbindweixin, null);
            mUnBindDialog.setContentView(mViews);

            mViews.findViewById(R.id.unBind_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mUnBindDialog.dismiss();
                }
            });
            mUnBindSure = mViews.findViewById(R.id.unBind_sure);
            mUnBindSure.setOnClickListener(this);
        }
        mUnBindDialog.show();
    }

    /**
     * Built once like the unbind dialog; the confirm button reaches onClick as bind_sure.
     */
    private void showWXDialog() {
        if (mDialog == null) {
            mDialog = new Dialog(context, R.style.dialog);
            View mViews = LayoutInflater.from(context).inflate(R.layout.dialog_weixin, null);
            mDialog.setContentView(mViews);

            mBindSure = mViews.findViewById(R.id.bind_sure);
            mViews.findViewById(R.id.bind_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mBindSure.setOnClickListener(this);
        }
        mDialog.show();
    }

    /**
     * Built once with its camera, album and cancel entries. The window is dimmed to 0.5 each time
     * it opens, and the dismiss listener restores full alpha however the popup closes, including
     * when onClick dismisses it before acting.
     */
    private void showPop() {
        if (mPop == null) {
            View mViews = LayoutInflater.from(context).inflate(R.layout.pop_photo, null);
            mPop = new MyPopupwindow(context, mViews);
            mViews.findViewById(R.id.popm_cancle).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPop.dismiss();
                }
            });
            mCamera = mViews.findViewById(R.id.pop_manager_takephoto);
            mPhoto = mViews.findViewById(R.id.pop_manager_photo);

            mCamera.setOnClickListener(this);
            mPhoto.setOnClickListener(this);
            mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowBackgroundAlphaUtils.backgroundAlpha(Activity_MyInfo.this, 1f);
                }
            });
        }
        WindowBackgroundAlphaUtils.backgroundAlpha(this, 0.5f);
        mPop.showAtLocation(mMain, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Handles the confirm buttons and popup entries that were wired with setOnClickListener(this).
     * Each case dismisses its container first. On API 23 and above, permissions go through
     * PermissionGen, whose answer arrives in onRequestPermissionsResult and then the annotated
     * methods; below that, the action starts directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unBind_sure:
                mUnBindDialog.dismiss();
                unBindWx();
                break;
            case R.id.bind_sure:
                mDialog.dismiss();
                getWxMessage();
                break;
            case R.id.pop_manager_takephoto:
                mPop.dismiss();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    // Only CAMERA is requested here. startCamera writes into the app's own
                    // external cache directory.
                    PermissionGen.needPermission(Activity_MyInfo.this,REQUEST_PERMISSION_CAMERA, new String[]{Manifest.permission.CAMERA});
                }else{
                    startCamera();
                }
                break;
            case R.id.pop_manager_photo:
                mPop.dismiss();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    PermissionGen.needPermission(Activity_MyInfo.this,REQUEST_PERMISSION_ALBUM,Manifest.permission.READ_EXTERNAL_STORAGE);
                }else{
                    PhotoUtils.openPic(this, REQUEST_CODE_ALBUM);
                }
                break;
        }
    }

    //解绑微信
    private void unBindWx() {
        RequestParams params = new RequestParams("https://vvuser.example/api.php?op=user_info&a=UnBang");
        params.addBodyParameter("token", MyApplication.user.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        MyTost.showBigToast(context, "解绑成功", 50, true);
                        getDatas(); 
                    } else {
                        String content = object.getString("content");
                        if (TextUtils.equals(getResources().getString(R.string.noExistToken), content) ||
                                TextUtils.equals(getResources().getString(R.string.lock), content) ||
                                TextUtils.equals(getResources().getString(R.string.userNoExist), content)
                                ) {
                            MyDialogTools.showDialogSingleReturn(context, "账号已在其他设备登录，请重新登录", new MyDialogTools.CilickSure() {
                                @Override
                                public void sure() {
                                    MyApplication.exit(context);
                                }
                            });
                        } else {
                            MyTost.showCenterToast(context, object.getString("content"), 50);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Setting WX_ENTRY to WX_BIND before the request records app-wide that this WeChat
     * authorization is for binding. This screen does not receive the result; the next onResume
     * reload shows the new binding.
     */
    private void getWxMessage() {
        MyApplication.WX_ENTRY = MyApplication.WX_BIND;

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state string is sent with the request and returned by WeChat along with the
        // authorization result.
        req.state = "vvuser_bind";
        MyApplication.api.sendReq(req);
    }


    private static final int REQUEST_CODE_ALBUM = 335;
    private static final int REQUEST_CODE_NAME = 336;
    private static final int REQUEST_CODE_TEL = 337;

    /**
     * Returns true only for MEDIA_MOUNTED; a read-only mount or a missing card gives false.
     */
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    private static final int REQ_CROP = 344;

    /**
     * A fixed file at the root of external storage. The album branch wraps it in cropImageUri.
     */
    private File cropFile = new File(Environment.getExternalStorageDirectory().getPath() + "/crop_photo.jpg");

    private Uri uri;
    private Uri cropImageUri;

    /**
     * The photo is written to img.jpg in the external cache. On Android N and above a FileProvider
     * content URI is required, and its authority must match the provider declared for the app;
     * older versions take a plain file URI. The read grant lets the camera app access that URI.
     */
    private void startCamera() {
        File file = new File(this.getExternalCacheDir(),"img.jpg");
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.talnono.vvuser.fileprovider", file));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQ_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Rebuilds the same cache path that startCamera wrote to, so the two file names must
            // stay in sync, and sends the photo to the crop activity. Any exception is ignored.
            case REQ_CAMERA:
                try {
                    File picture = new File(this.getExternalCacheDir() + "/img.jpg");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(this, "com.talnono.vvuser.fileprovider", picture);
                    startPhotoZoom(uri);
                } else {
                    startPhotoZoom(Uri.fromFile(picture));
                }

                }catch(Exception e){}
                
                break;
            // A picked image is not cropped. Its URI is resolved to a file path, decoded, shown at
            // once as a rounded bitmap and then uploaded.
            case REQUEST_CODE_ALBUM:
                if (data != null) {
                    if (hasSdcard()) {
                        cropImageUri = Uri.fromFile(cropFile);
                        Uri newUri = null;
                        if (data != null) {
                            Uri uri = data.getData();
                            String path = null;
                            // A URI with an authority is a content URI, so the path comes from the
                            // MediaStore DATA column; one without an authority is taken as a file
                            // URI and its path is used directly.
                            if (!TextUtils.isEmpty(uri.getAuthority())) {
                                Cursor cursor = getContentResolver().query(uri,
                                        new String[]{MediaStore.Images.Media.DATA},
                                        null, null, null);
                                // With no cursor the method returns after a toast, skipping the
                                // rest of onActivityResult.
                                if (null == cursor) {
                                    MyTost.showCenterToast(this, "图片没找到", 50);
                                    return;
                                }
                                if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1)
                                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                                cursor.close();
                            } else {
                                path = uri.getPath();
                            }
                            if (!TextUtils.isEmpty(path)) {
                                newUri = Uri.fromFile(new File(path));
                            }
                        }

                        // On N and above, the resolved file path is wrapped again as a
                        // FileProvider URI before decoding; if no path was found, newUri stays
                        // null.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && newUri != null)
                            newUri = FileProvider.getUriForFile(this, "com.talnono.vvuser.fileprovider", new File(newUri.getPath()));

                        Bitmap bitmap = PhotoUtils.getBitmapFromUri(newUri, context);
                        if (bitmap != null) {
                            mImg.setImageBitmap(BitmapHandler.createRoundBitmap(bitmap));
                            uploadStream(bitmap);
                        }
                    } else {
                        MyTost.showCenterToast(context, "设备没有SD卡！", 50);
                    }
                }
                break;
            case REQUEST_CODE_NAME:
                if (data != null) {
                    String name = data.getStringExtra("name");
                    if (!TextUtils.isEmpty(name))
                        mName.setText(name);
                }
                break;
            case REQUEST_CODE_TEL:
                if (data != null) {
                    String tel = data.getStringExtra("tel");
                    // Unlike the name, the phone text is set even when the extra is empty or
                    // absent.
                    mTel.setText(tel);
                }
                break;
            // Because startPhotoZoom asks for return-data, the cropped bitmap arrives under the
            // "data" extra. A copy is saved as head.jpg at quality 70, and the bitmap itself is
            // then uploaded.
            case REQ_CROP:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    File file = new File(this.getExternalCacheDir() + "/head.jpg");
                    if (extras != null && extras.getParcelable("data") != null) {
                        Bitmap photo = extras.getParcelable("data");


                        BufferedOutputStream bos = null;
                        try {
                            bos = new BufferedOutputStream(new FileOutputStream(file));
                            photo.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        uploadStream(photo);
                    }
                }
                break;
        }
    }

    /**
     * The upload runs on a new thread because Android does not allow network I/O on the main
     * thread. The bitmap is compressed again at JPEG quality 50 into memory, so a cropped image
     * gets this second encoding after the quality-70 save.
     */
    public void uploadStream(final Bitmap bitmap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                InputStream isBm = new ByteArrayInputStream(baos.toByteArray());

                try {
                    uploadImg(isBm);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 上传头像图片
     */
    private void uploadImg(InputStream stream) throws IOException {
        // The token goes in the query string and the body is the raw JPEG, sent in 128 KiB chunks.
        // The whole reply is read as text and parsed as JSON; failures at any stage, including
        // JSON errors, are caught and dropped without a message.
        try {
            String uploadUrl = "https://vvuser.example/api.php?op=user_info&a=UploadHeadic&isandroid=1" + "&token=" + MyApplication.user.getToken();
            URL url = new URL(uploadUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            sslcontext.init(null, null, null);

            httpURLConnection.setChunkedStreamingMode(128 * 1024);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", "image/jpeg");

            DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
            int bytes = 0;

            byte[] bufferOut = new byte[8192];

            // Copies the in-memory JPEG to the connection in 8 KiB blocks until read returns -1.
            while ((bytes = stream.read(bufferOut)) != -1) {
                dos.write(bufferOut, 0, bytes);
            }
            stream.close();
            dos.flush();
            dos.close();

            StringBuilder result = new StringBuilder("");

            // Calling getInputStream waits for the server's reply to the finished body.
            InputStreamReader isr = new InputStreamReader(httpURLConnection.getInputStream());   //read the return value
            BufferedReader reader = new BufferedReader(isr);   //get return value with character stream
            String inputLine = null;
            // read return value
            while ((inputLine = reader.readLine()) != null) {
                result.append(inputLine).append("\n");
            }
            reader.close();
            isr.close();
            httpURLConnection.disconnect();

            final String reply = result.toString();
            // An empty reply body counts as a failed upload.
            if (TextUtils.isEmpty(reply)) {
                MyTost.showCenterToast(context, "图片上传失败", 50);
            } else {
                try {
                    JSONObject json = new JSONObject(reply);
                    if (json.getBoolean("success")) {
                        JSONObject content = json.getJSONObject("content");
                        String headPic = content.getString("headpic");
                        if(!TextUtils.isEmpty(headPic) && headPic.length() != 4 && !TextUtils.equals("null",headPic)){
                            MyApplication.user.setWheadurl(headPic);
                            x.image().bind(mImg, headPic,MyApplication.imageOptions);
                        }
                    } else {
                        MyTost.showCenterToast(context, json.getString("content"), 50);
                    }
                } catch (Exception e) {
                }
            }
        }catch(Exception e){}
    }

    /**
     * Asks the system crop activity for a square (1:1) crop, scaled to 200×200 and returned inline
     * as a bitmap, and then receives it under REQ_CROP. On N and above the read grant lets the
     * cropper open the FileProvider URI.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  //添加这一句表示对目标应用临时授权该Uri所代表的文件
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("circleCrop", "true");
        // aspectX aspectY 是宽高的比例，这里设置正方形
        intent.putExtra("aspectY", 1);
        intent.putExtra("aspectX", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQ_CROP);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // PermissionGen matches requestCode to the @PermissionSuccess or @PermissionFail method
        // with the same code and calls it.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * With the storage permission granted, the gallery opens under REQUEST_CODE_ALBUM, just as on
     * pre-M devices.
     */
    @PermissionSuccess(requestCode = REQUEST_PERMISSION_ALBUM)
    private void onAlbumSuccess() {
        //打开图库
        PhotoUtils.openPic(Activity_MyInfo.this, REQUEST_CODE_ALBUM);
    }

    @PermissionFail(requestCode = REQUEST_PERMISSION_ALBUM)
    private void onAlbumFail() {
        MyTost.showCenterToast(context, "您拒绝了访问相册", 50);
    }
    /**
     * With camera access granted, the flow continues exactly as it does on devices below API 23.
     */
    @PermissionSuccess(requestCode = REQUEST_PERMISSION_CAMERA)
    private void onCameraSuccess(){
        startCamera();
    }
    @PermissionFail(requestCode = REQUEST_PERMISSION_CAMERA)
    private void onCameraFail(){
        MyTost.showCenterToast(context, "您拒绝访问相机", 50);
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from the application's temporary list before base teardown,
        // balancing addTempAty in initViews.
        MyApplication.removeTempAty(this);
        super.onDestroy();
    }
}
